/*
 * Backs a ListView that shows one business-trip application. Position 0 is a detail row for the
 * application, and each later position is one reply. getView inflates one of two layouts by view
 * type, keeps the widgets in a ViewHolder stored as the view's tag, then fills the row through
 * onShowInfo or onShowReply. Application data is read from the application object by the
 * activity's row id, and replies are read from the activity's reply data. Thumbnails load through
 * ImageLoader with this adapter as listener, and each finished bitmap is matched back to its view
 * by the URL tag. The handle menu is built with this adapter, so its ok, back and cc items call
 * onClick.
 */
package com.quadalix.cn.apply.businesstrip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.apply.ApplyHandleMenu;
import com.quadalix.cn.apply.ApplyLogic;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.apply.reply.ApplyReplyActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageData.PictureType;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class BusinessTripApplyDetailAdapter extends BaseAdapter implements
		ImageLoadingListener, OnClickListener {

	/**
	 * Built with this adapter as its click target; onClick and onDismissMenu both close it.
	 */
	private ApplyHandleMenu mHandleMenu;
	private BusinessTripApplyDetailActivity activity;
	
	/**
	 * The activity's Application object cast to TeamApplication; it supplies apply data, staff
	 * data, the current user and the current system time.
	 */
	private TeamApplication ta;
	
	/**
	 * Searched by tag in onLoadingComplete to find which ImageView a finished image belongs to.
	 */
	private ListView mListView;
	
	private DateLogic dateLogic;
	
	/**
	 * getViewTypeCount returns 2, and the type values 0 and 1 must stay within 0 to typeCount - 1
	 * so the ListView can recycle info rows and reply rows in separate pools.
	 */
	private final int typeCount = 2;
	private final int typeInfo = 0;
	private final int typeReply = 1;
	
	protected BusinessTripApplyDetailAdapter(BusinessTripApplyDetailActivity activity, ListView mListView){
		this.activity = activity;
		this.mListView = mListView;
		this.ta = (TeamApplication) activity.getApplication();
		dateLogic = new DateLogic(ta);
		mHandleMenu = new ApplyHandleMenu(activity, mListView, this);
	}

	@Override
	public int getCount() {
		// The extra 1 is the info row; with 3 replies the count is 4, and positions 1 to 3 map to
		// reply indices 0 to 2.
		return activity.getReplyData().getReplyListSize() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data straight from the activity and application, so no item object or id
		// is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? typeInfo : typeReply;
	}
	
	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Views are recycled only within their own view type, so a reused convertView's holder
		// already has the widgets that this position needs.
		if(convertView == null){
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case typeInfo:
				convertView = View.inflate(activity,
						R.layout.activity_apply_work_detail_item, null);
				holder.apply_userName = (TextView) convertView.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);

				holder.time_lebel = (TextView) convertView.findViewById(R.id.time_lebel);
				holder.time_text = (TextView) convertView.findViewById(R.id.time_text);

				holder.apply_start_time = (TextView) convertView.findViewById(R.id.apply_start_time);
				holder.apply_end_time = (TextView) convertView.findViewById(R.id.apply_end_time);

				holder.apply_approval_label = (TextView) convertView.findViewById(R.id.apply_approval_superior_label);
				holder.apply_approval = (TextView) convertView.findViewById(R.id.apply_approval_superior);
				holder.approval_status = (TextView) convertView.findViewById(R.id.approval_superior_status);

				holder.confirm_layout = (LinearLayout) convertView.findViewById(R.id.approval_confirm_layout);
				holder.apply_closer = (TextView) convertView.findViewById(R.id.apply_approval_confirm);
				holder.closer_status = (TextView) convertView.findViewById(R.id.approval_confirm_status);

				holder.apply_note_text = (TextView) convertView.findViewById(R.id.apply_notice_text);
				holder.apply_pic_layout = (LinearLayout) convertView.findViewById(R.id.apply_pic_layout);
				holder.apply_pic_image_1 = (ImageView) convertView.findViewById(R.id.apply_pic_image_1);
				holder.apply_pic_image_2 = (ImageView) convertView.findViewById(R.id.apply_pic_image_2);
				holder.apply_pic_image_3 = (ImageView) convertView.findViewById(R.id.apply_pic_image_3);

				holder.handle_image = (ImageView) convertView.findViewById(R.id.handle_image);
				
				// The label never changes, so it is set once when the view is inflated and not on
				// each bind.
				holder.time_lebel.setText(R.string.apply_business_day);
				break;
			case typeReply:
				convertView = View.inflate(activity,
						R.layout.list_task_progress_item, null);
				holder.reply_content = (TextView) convertView.findViewById(R.id.task_progress_text);
				holder.replyer_name = (TextView) convertView.findViewById(R.id.task_progress_name_text);
				holder.reply_time = (TextView) convertView.findViewById(R.id.task_progress_time_text);
				break;
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case typeInfo:
			onShowInfo(holder);
			break;
		case typeReply:
			// Subtracting 1 skips the info row to give the index into the reply list.
			onShowReply(holder, position - 1);
			break;
		}
		return convertView;
	}
	
	/**
	 * Each missing display name is resolved the same way: take the staff entry's name, fall back
	 * to the numeric user id, then store the result on the item so later binds skip the lookup.
	 */
	private void onShowInfo(ViewHolder holder) {
		final ApplyItem mItem = ta.getApplyData().getItemMap(activity.getApplyRowId());
		String applyerName = mItem.getApplyUserName();
		if (applyerName == null || applyerName.trim().length() == 0) {
			int userId = mItem.getApplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			applyerName = sItem.getUserName();
			if (applyerName == null || applyerName.trim().length() == 0) {
				applyerName = "" + userId;
			}
			mItem.setApplyUserName(applyerName);
		}
		holder.apply_userName.setText(applyerName);
		String timeStr = mItem.getApplyDayTimeStr();
		
		// The text form of the day count is preferred; if it is blank, the integer count is shown
		// only when positive, e.g. 3 gives "3天".
		if (TextUtils.isEmpty(timeStr.trim())) {
			int dayNum = mItem.getApplyDayTime();
			if (dayNum > 0) {
				holder.time_text.setText(dayNum + "天");
			}
		} else {
			holder.time_text.setText(timeStr + "天");
		}
		// Start and end times are stored in seconds; multiplying by the long 1000L gives
		// milliseconds in long arithmetic, since a value near 1.7e9 seconds times 1000 would
		// overflow an int.
		if (mItem.getApplyStartTime() > 0) {
			holder.apply_start_time.setText(ApplyLogic.getApplyDate(mItem
					.getApplyStartTime() * 1000L));
		}
		if (mItem.getApplyEndTime() > 0) {
			holder.apply_end_time.setText(ApplyLogic.getApplyDate(mItem
					.getApplyEndTime() * 1000L));
		}
		String approvalName = mItem.getApprovalName();
		if (approvalName == null || approvalName.trim().length() == 0) {
			int userId = mItem.getApprovalId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			approvalName = sItem.getUserName();
			if (approvalName == null || approvalName.trim().length() == 0) {
				approvalName = "" + userId;
			}
			mItem.setApprovalName(approvalName);
		}
		holder.apply_approval.setText(approvalName);
		int approvalStatus = mItem.getApprovalStatus();
		showStatusImg(holder.approval_status, approvalStatus, true);
		// The confirm row appears only when the approval status is 1 and a closer id is set.
		// Otherwise it is hidden, and the superior label shows only while the approval status is
		// 0.
		if (approvalStatus == 1 && mItem.getCloserId() != 0) {
			String closerName = mItem.getCloserName();
			if (closerName == null || closerName.trim().length() == 0) {
				int userId = mItem.getCloserId();
				StaffItem sItem = ta.getDepartData().getStaffMap(userId);
				closerName = sItem.getUserName();
				if (closerName == null
						|| closerName.trim().length() == 0) {
					closerName = "" + userId;
				}
				mItem.setCloserName(closerName);
			}
			holder.apply_closer.setText(closerName);
			showStatusImg(holder.closer_status,
					mItem.getCloserStatus(), false);
			holder.confirm_layout.setVisibility(View.VISIBLE);
			holder.apply_approval_label.setText("");
		} else {
			holder.confirm_layout.setVisibility(View.GONE);
			if (approvalStatus == 0) {
				holder.apply_approval_label
						.setText(R.string.apply_approval_superior);
			} else {
				holder.apply_approval_label
						.setText("");
			}
		}

		// arr[0] is the status string resource and arr[1] is the drawable placed to the left of
		// the text.
		int[] arr = getStatusResId(mItem);
		holder.apply_status.setText(arr[0]);
		holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);

		holder.apply_note_text.setText(mItem.getApplyContent());

		// One listener serves all three thumbnails; it turns the clicked view's id into an index 0
		// to 2 within this item's image list.
		MyListener listener = new MyListener(mItem.getApplyImgs());
		holder.apply_pic_image_1.setOnClickListener(listener);
		holder.apply_pic_image_2.setOnClickListener(listener);
		holder.apply_pic_image_3.setOnClickListener(listener);

		// Every bind starts with all thumbnails hidden and their tags cleared, so only slots
		// filled by the switch below become visible.
		holder.apply_pic_image_1.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_2.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_3.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_1.setTag("");
		holder.apply_pic_image_2.setTag("");
		holder.apply_pic_image_3.setTag("");
		
		// Slots that have no image keep a null entry, and that null is what displayImage receives
		// for them.
		String[] Small_pic_url = new String[3];
		
		// Cases fall through so every image up to the count is shown
		switch (mItem.getApplyImgs().size()) {
		// A size above 3 matches no case, so all three images stay invisible and the layout's
		// visibility is not changed here.
		case 3:
			Small_pic_url[2] = mItem.getApplyImgs().get(2).getSmall_pic_url();
			holder.apply_pic_image_3
					.setVisibility(View.VISIBLE);
		case 2:
			Small_pic_url[1] = mItem.getApplyImgs().get(1).getSmall_pic_url();
			holder.apply_pic_image_2
					.setVisibility(View.VISIBLE);
		case 1:
			Small_pic_url[0] = mItem.getApplyImgs().get(0).getSmall_pic_url();
			holder.apply_pic_image_1
					.setVisibility(View.VISIBLE);
			holder.apply_pic_layout.setVisibility(View.VISIBLE);
			break;
		case 0:
			holder.apply_pic_layout.setVisibility(View.GONE);
			break;
		}
		
		// All three slots are passed to displayImage, including the empty ones; the URL given as
		// the tag is what onLoadingComplete later looks up.
		displayImage(holder.apply_pic_image_3, Small_pic_url[2]);
		displayImage(holder.apply_pic_image_2, Small_pic_url[1]);
		displayImage(holder.apply_pic_image_1, Small_pic_url[0]);


		// mItem is final so this anonymous listener can pass the bound item, the clicked view and
		// the activity's only-copy flag to the menu.
		holder.handle_image
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandleMenu.onShowMenu(mItem, v, activity.isOnlyCopy());
					}
				});
	}

	/**
	 * Maps the apply status to text and icon. Status 0 means waiting for approval and status 3
	 * means waiting for confirmation, each worded by whether the current user is the approver or
	 * the closer. For example, status 0 with the approver id equal to my id gives
	 * apply_status_approval. Status 1 maps to ok, status 2 to back, and any other value is treated
	 * as status 0 for a non-approver.
	 */
	private int[] getStatusResId(ApplyItem applyItem) {
		int status = applyItem.getApplyStatus();
		int myId = ta.getUserInfo().getUserId();
		int[] arr = new int[2];
		switch (status) {
		case 0:
			if (applyItem.getApprovalId() == myId) {
				arr[0] = R.string.apply_status_approval;
			} else {
				arr[0] = R.string.apply_status_approvaling;
			}
			arr[1] = R.drawable.apply_ing;
			break;
		case 1:
			arr[0] = R.string.apply_status_ok;
			arr[1] = R.drawable.apply_ok;
			break;
		case 2:
			arr[0] = R.string.apply_status_back;
			arr[1] = R.drawable.apply_no;
			break;
		case 3:
			if (applyItem.getCloserId() == myId) {
				arr[0] = R.string.apply_status_confirm;
			} else {
				arr[0] = R.string.apply_status_confirming;
			}
			arr[1] = R.drawable.apply_ing;
			break;
		default:
			arr[0] = R.string.apply_status_approvaling;
			arr[1] = R.drawable.apply_ing;
			break;
		}
		return arr;
	}

	/**
	 * Status 0 hides the text but keeps its space. Status 1 shows an ok text with the ok icon, and
	 * any other status shows a not text with the no icon. isApproval chooses between approval and
	 * confirm wording.
	 */
	private void showStatusImg(TextView statusTv, int status,
			boolean isApproval) {
		if (status != 0) {
			statusTv.setVisibility(View.VISIBLE);
			if (status == 1) {
				if (isApproval) {
					statusTv.setText(R.string.apply_approval_ok);
				} else {
					statusTv.setText(R.string.apply_confirm_ok);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.apply_ok, 0, 0, 0);
			} else {
				if (isApproval) {
					statusTv.setText(R.string.apply_approval_not);
				} else {
					statusTv.setText(R.string.apply_confirm_not);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.apply_no, 0, 0, 0);
			}
		} else {
			statusTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Holds fields for both layouts; only the group for the inflated view type is assigned, and
	 * the others stay null.
	 */
	private class ViewHolder{
		private TextView apply_userName;
		private TextView apply_status;
		
		private TextView time_lebel;
		private TextView time_text;
		
		private TextView apply_start_time;
		private TextView apply_end_time;
		
		private TextView apply_approval_label;
		private TextView apply_approval;
		private TextView approval_status;
		
		private LinearLayout confirm_layout;
		private TextView apply_closer;
		private TextView closer_status;
		
		private TextView apply_note_text;
		private LinearLayout apply_pic_layout;
		private ImageView apply_pic_image_1;
		private ImageView apply_pic_image_2;
		private ImageView apply_pic_image_3;
		
		private ImageView handle_image;
		
		private TextView reply_content;
		private TextView replyer_name;
		private TextView reply_time;
	}
	
	/**
	 * index is a position in the reply list. It is turned into a reply row id, which is then
	 * looked up in the reply map; the name fallback matches the info row.
	 */
	private void onShowReply(ViewHolder holder, int index) {
		long _id = activity.getReplyData().getReplyListItem(index);
		ApplyReplyItem mItem = activity.getReplyData().getReplyMap(_id);

		holder.reply_content.setText(mItem.getReplyContent());
		
		String replyUserName = mItem.getReplyUserName();
		if (replyUserName == null || replyUserName.trim().length() == 0) {
			int userId = mItem.getReplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			replyUserName = sItem.getUserName();
			if (replyUserName == null || replyUserName.trim().length() == 0) {
				replyUserName = "" + userId;
			}
			mItem.setReplyUserName(replyUserName);
		}
		holder.replyer_name.setText(replyUserName);
		
		// Reply time is formatted relative to the application's current system time by ApplyLogic.
		String timeStr = ApplyLogic.getReplyTime(dateLogic, mItem.getReplyTime(),
				ta.getCurrSystermTime());
		holder.reply_time.setText(timeStr);
	}

	private void displayImage(ImageView item_pic_image, String url) {

		// The key, the tag and the only URI are all the same URL, so the cache entry and the later
		// tag lookup share one string.
		DisplayImageData data = new DisplayImageData.Builder().setKey(url)
				.setPictureType(PictureType.PREVIEW).setTag(url)
				.setUri(new String[] { url }).build();

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. The default picture is used
		// as the stub, on failure and for an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.pic_down_default)
				.showImageForEmptyUri(R.drawable.pic_down_default)
				.showStubImage(R.drawable.pic_down_default).cacheOnDisc(true)
				.build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options,
				this);
	}

	@Override
	public void onLoadingStarted(String Tag) {
	}

	@Override
	public void onLoadingFailed(String Tag) {
	}

	@Override
	public void onLoadingComplete(String tag, Bitmap loadedImage) {
		// If no view in the list carries this URL as its tag, for example because the row scrolled
		// away, the bitmap is not shown.
		ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
		if (imageView != null) {
			imageView.setImageBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,
			int imageRes) {
		// Uses the supplied bitmap when there is one, otherwise the resource id.
		if (mBitmap != null) {
			imageView.setImageBitmap(mBitmap);
		} else {
			imageView.setImageResource(imageRes);
		}
	}

	@Override
	public void onProgressUpdate(String Tag, int offset, int len) {

	}

	@Override
	public void onClick(View v) {
		// The cc item opens the CC screen for this application; any other id opens the reply
		// screen, and the result returns to the activity under request code 2817.
		if (v.getId() == R.id.cc_text) {
			ApplyLogic.gotoCC(activity, activity.getApplyRowId());
		} else {
			// Defaults to 1, so any id other than ok_text and back_text also sends status 1, the
			// same as ok.
			int status = 1;
			switch (v.getId()) {
			case R.id.ok_text:
				status = 1;
				break;
			case R.id.back_text:
				status = 2;
				break;
			}
			Intent intent = new Intent(activity,
					ApplyReplyActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("rowId", activity.getApplyRowId());
			activity.startActivityForResult(intent, 2817);
		}
		// Reached on both paths, so the menu closes after any choice.
		mHandleMenu.onDismissMenu();
	}

	/**
	 * Holds the image list of the bound application; the clicked index and the list travel to the
	 * gallery inside a Parcelable PicData under the key "picData".
	 */
	private class MyListener implements OnClickListener {
		private ArrayList<ImageUrlItem> imageUrls;

		private MyListener(ArrayList<ImageUrlItem> replyImgs) {
			imageUrls = replyImgs;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.apply_pic_image_1:
				startActivity(imageUrls, 0);
				break;
			case R.id.apply_pic_image_2:
				startActivity(imageUrls, 1);
				break;
			case R.id.apply_pic_image_3:
				startActivity(imageUrls, 2);
				break;
			}
		}

		private void startActivity(ArrayList<ImageUrlItem> imageUrls, int index) {
			Intent intent = new Intent(activity,
					ShowBigGalleryActivity.class);
			PicData data = new PicData();
			data.setImageUrls(imageUrls);
			data.setIndex(index);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", data);
			intent.putExtras(mBundle);
			activity.startActivity(intent);
		}
	}

    /**
     * Lets the owning activity close the handle menu from outside the adapter.
     */
    protected void onDismissMenu(){
    	mHandleMenu.onDismissMenu();
    }

}
