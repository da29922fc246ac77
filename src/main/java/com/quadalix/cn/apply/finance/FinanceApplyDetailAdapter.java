/*
 * Builds the rows of the finance detail list. Position 0 is the application itself and every later
 * position is one reply, so the count is replies plus one and a reply's index is its position
 * minus one. Both row kinds read live state through the activity and the application's shared
 * maps. When a stored user name is blank, they fill it from the staff map and write it back into
 * the item. Up to three attachment thumbnails load through ImageLoader with this adapter as
 * listener. ApplyHandleMenu receives this adapter, whose onClick either opens the CC flow or
 * starts ApplyReplyActivity with request code 2817 for the activity to handle.
 */
package com.quadalix.cn.apply.finance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class FinanceApplyDetailAdapter extends BaseAdapter implements View.OnClickListener, ImageLoadingListener{
	
	private FinanceApplyDetailActivity activity;
	private TeamApplication ta;
	private DateLogic dateLogic;
	
	/**
	 * Must equal the number of distinct values getItemViewType returns, so the ListView only hands
	 * back a recycled view of the same layout.
	 */
	private final int typeCount = 2;
	private final int typeInfo = 0;
	private final int typeReply = 1;
	
	private ListView mListView;
	private ApplyHandleMenu mHandleMenu;
	
	protected FinanceApplyDetailAdapter(FinanceApplyDetailActivity activity, ListView mListView) {
		this.activity = activity;
		this.mListView = mListView;
		ta = (TeamApplication) activity.getApplication();
		dateLogic = new DateLogic(ta);
		mHandleMenu = new ApplyHandleMenu(activity, mListView, this);
	}

	@Override
	public int getCount() {
		// Plus one for the header row; with no replies the list still shows the application.
		return activity.getReplyData().getReplyListSize() + 1;
	}

	@Override
	public Object getItem(int position) {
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
		ViewHolder holder = null;
		// Inflate only when nothing is recycled; because the view types are kept apart, a recycled
		// view's holder always has the fields for its row kind.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case typeInfo:
				convertView = View.inflate(activity, R.layout.activity_apply_fee_detail_item, null);
				holder.apply_userName = (TextView) convertView.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);
				holder.fee_type_lebel = (TextView) convertView.findViewById(R.id.fee_type_lebel);
				holder.fee_type = (TextView) convertView.findViewById(R.id.fee_type);
				holder.fee_money_lebel = (TextView) convertView.findViewById(R.id.fee_money_lebel);
				holder.fee_money = (TextView) convertView.findViewById(R.id.fee_money);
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
				// These labels never change per row, so they are set once at inflation.
				holder.fee_type_lebel.setText(R.string.finance_type);
				holder.fee_money_lebel.setText(R.string.finance_money);
				break;
			case typeReply:
				convertView = View.inflate(activity, R.layout.list_task_progress_item, null);
				holder.reply_content = (TextView) convertView.findViewById(R.id.task_progress_text);
				holder.replyer_name = (TextView) convertView.findViewById(R.id.task_progress_name_text);
				holder.reply_time = (TextView) convertView.findViewById(R.id.task_progress_time_text);
				break;
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case typeInfo:
			onShowInfo(holder);
			break;
		case typeReply:
			// Shift by one to skip the header row; position 1 shows reply index 0.
			onShowReply(holder, position - 1);
			break;
		}
		return convertView;
	}
	
	private void onShowInfo(ViewHolder holder) {
		// Final so the menu click handler below can capture the same item.
		final ApplyItem mItem = ta.getApplyData().getItemMap(activity.getApplyRowId());
		String applyerName = mItem.getApplyUserName();
		// Name fallback order: stored name, then the staff map name, then the user id as text; for
		// example, user 42 with neither name shows "42". The resolved name is stored back so later
		// redraws skip the lookup.
		if (applyerName == null || applyerName.trim().length() == 0) {
			int userId = mItem.getApplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			applyerName = sItem.getUserName();
			if (applyerName == null || applyerName.trim().length() == 0) {
				applyerName = userId + "";
			}
			mItem.setApplyUserName(applyerName);
		}
		holder.apply_userName.setText(applyerName);
		holder.fee_type.setText(mItem.getApplyType());
		// Text that cannot be parsed as a number leaves 0 and shows "0.00"; "1234.5" shows
		// "1,234.50" with this pattern.
		double money = 0;
		try {
			money = Double.valueOf(mItem.getApplyMoney());
		} catch (NumberFormatException e) {
		}
		Format mFormat = new DecimalFormat("#,##0.00");
		holder.fee_money.setText(mFormat.format(money));
		
		String approvalName = mItem.getApprovalName();
		if (approvalName == null || approvalName.trim().length() == 0) {
			int userId = mItem.getApprovalId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			approvalName = sItem.getUserName();
			if (approvalName == null || approvalName.trim().length() == 0) {
				approvalName = userId + "";
			}
			mItem.setApprovalName(approvalName);
		}
		holder.apply_approval.setText(approvalName);
		int approvalStatus = mItem.getApprovalStatus();
		showStatusImg(holder.approval_status, approvalStatus, true);
		// The confirm section appears only when approval status is 1 and a closer is set, and the
		// approver label is then blanked. Otherwise the section is hidden, and the label shows
		// only while approval is still 0.
		if (approvalStatus == 1 && mItem.getCloserId() != 0) {
			String closerName = mItem.getCloserName();
			if (closerName == null || closerName.trim().length() == 0) {
				int userId = mItem.getCloserId();
				StaffItem sItem = ta.getDepartData().getStaffMap(userId);
				closerName = sItem.getUserName();
				if (closerName == null || closerName.trim().length() == 0) {
					closerName = userId + "";
				}
				mItem.setCloserName(closerName);
			}
			holder.apply_closer.setText(closerName);
			showStatusImg(holder.closer_status, mItem.getCloserStatus(), false);
			holder.confirm_layout.setVisibility(View.VISIBLE);
			holder.apply_approval_label.setText("");
		}else {
			holder.confirm_layout.setVisibility(View.GONE);
			if (approvalStatus == 0) {
				holder.apply_approval_label.setText(R.string.apply_approval_superior);
			}else {
				holder.apply_approval_label.setText("");
			}
		}
		// arr[0] is the status text resource and arr[1] the drawable shown to its left.
		int[] arr = getStatusResId(mItem);
		holder.apply_status.setText(arr[0]);
		holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
		holder.apply_note_text.setText(mItem.getApplyContent());
		
		MyListener listener = new MyListener(mItem.getApplyImgs());
		holder.apply_pic_image_1.setOnClickListener(listener);
		holder.apply_pic_image_2.setOnClickListener(listener);
		holder.apply_pic_image_3.setOnClickListener(listener);
		// Every thumbnail is reset to invisible with an empty tag first, so a reused view keeps no
		// earlier image visible and no tag matching an old URL.
		holder.apply_pic_image_1.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_2.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_3.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_1.setTag("");
		holder.apply_pic_image_2.setTag("");
		holder.apply_pic_image_3.setTag("");
		String[] Small_pic_url = new String[3];
		// Cases fall through: three images fill slots 2, 1 and 0; two images fill 1 and 0; one
		// fills slot 0 and shows the layout; zero hides the layout. A size above 3 matches no
		// case, so every thumbnail stays invisible.
		switch (mItem.getApplyImgs().size()) {
		case 3:
			Small_pic_url[2] = mItem.getApplyImgs().get(2).getSmall_pic_url();
			holder.apply_pic_image_3.setVisibility(View.VISIBLE);
		case 2:
			Small_pic_url[1] = mItem.getApplyImgs().get(1).getSmall_pic_url();
			holder.apply_pic_image_2.setVisibility(View.VISIBLE);
		case 1:
			Small_pic_url[0] = mItem.getApplyImgs().get(0).getSmall_pic_url();
			holder.apply_pic_image_1.setVisibility(View.VISIBLE);
			holder.apply_pic_layout.setVisibility(View.VISIBLE);
			break;
		case 0:
			holder.apply_pic_layout.setVisibility(View.GONE);
			break;
		}
		// Called for all three slots; slots left unfilled above pass a null URL.
		displayImage(holder.apply_pic_image_3, Small_pic_url[2]);
		displayImage(holder.apply_pic_image_2, Small_pic_url[1]);
		displayImage(holder.apply_pic_image_1, Small_pic_url[0]);
		holder.handle_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu gets the item, the tapped view as anchor and the copy-only flag.
				mHandleMenu.onShowMenu(mItem, v, activity.isOnlyCopy());
			}
		});
	}
	
	/**
	 * Maps apply status to a text and icon pair. For 0 (approval) and 3 (confirmation), the
	 * wording depends on whether the current user is the approver or the closer. Unknown statuses
	 * fall back to the in-progress pair.
	 */
	private int[] getStatusResId(ApplyItem applyItem) {
		int status = applyItem.getApplyStatus();
		int myId = ta.getUserInfo().getUserId();
		int[] arr = new int[2];
		switch (status) {
		case 1:
			arr[0] = R.string.apply_status_ok;
			arr[1] = R.drawable.apply_ok;
			break;
		case 2:
			arr[0] = R.string.apply_status_back;
			arr[1] = R.drawable.apply_no;
			break;
		case 0:
			if (applyItem.getApprovalId() == myId) {
				arr[0] = R.string.apply_status_approval;
			}else {
				arr[0] = R.string.apply_status_approvaling;
			}
			arr[1] = R.drawable.apply_ing;
			break;
		case 3:
			if (applyItem.getCloserId() == myId) {
				arr[0] = R.string.apply_status_confirm;
			}else {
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
	 * Status 0 hides the view but keeps its space. 1 shows the ok text and icon. Any other nonzero
	 * value shows the rejected pair. isApproval picks between the approval wording and the confirm
	 * wording.
	 */
	private void showStatusImg(TextView statusTv, int status, boolean isApproval) {
		if (status != 0) {
			statusTv.setVisibility(View.VISIBLE);
			if (status == 1) {
				if (isApproval) {
					statusTv.setText(R.string.apply_approval_ok);
				}else {
					statusTv.setText(R.string.apply_confirm_ok);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
			}else {
				if (isApproval) {
					statusTv.setText(R.string.apply_approval_not);
				}else {
					statusTv.setText(R.string.apply_confirm_not);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
			}
		}else {
			statusTv.setVisibility(View.INVISIBLE);
		}
	}
	
	private void onShowReply(ViewHolder holder, int index) {
		// The reply list holds ids in display order; the content comes from the reply map keyed by
		// that id.
		long _id = activity.getReplyData().getReplyListItem(index);
		ApplyReplyItem mItem = activity.getReplyData().getReplyMap(_id);
		holder.reply_content.setText(mItem.getReplyContent());
		String replyUserName = mItem.getReplyUserName();
		if (replyUserName == null || replyUserName.trim().length() == 0) {
			int userId = mItem.getReplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			replyUserName = sItem.getUserName();
			if (replyUserName == null || replyUserName.trim().length() == 0) {
				replyUserName = userId + "";
			}
			mItem.setReplyUserName(replyUserName);
		}
		holder.replyer_name.setText(replyUserName);
		// Formatted relative to the application's current system time, not the device clock.
		String timeStr = ApplyLogic.getReplyTime(dateLogic, mItem.getReplyTime(), ta.getCurrSystermTime());
		holder.reply_time.setText(timeStr);
	}
	
	private void displayImage(ImageView item_pic_image, String url) {
		// The URL serves as cache key, tag and the only URI; onLoadingComplete later finds the
		// target view by this same string.
		String[] uris = {url};
		DisplayImageData mCacheKey = new DisplayImageData.Builder().setKey(url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(uris).build();
		DisplayImageOptions diOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.pic_down_default)
				.showImageForEmptyUri(R.drawable.pic_down_default)
				.showStubImage(R.drawable.pic_down_default)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(mCacheKey, item_pic_image, diOptions, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cc_text) {
			ApplyLogic.gotoCC(activity, activity.getApplyRowId());
		}else {
			// Defaults to 1, so any id other than back_text opens the reply screen as an approval;
			// back_text sends 2.
			int status = 1;
			switch (v.getId()) {
			case R.id.ok_text:
				status = 1;
				break;
			case R.id.back_text:
				status = 2;
				break;
			}
			Intent intent = new Intent(activity, ApplyReplyActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("rowId", activity.getApplyRowId());
			// 2817 is matched in the activity's onActivityResult, which reloads the data when the
			// reply screen returns 2818.
			activity.startActivityForResult(intent, 2817);
		}
		// The menu is closed after every handled click, including the CC branch.
		mHandleMenu.onDismissMenu();
	}
	
	/**
	 * One holder serves both row kinds; only the fields of the inflated layout are set, and the
	 * rest stay null.
	 */
	private class ViewHolder{
		private TextView apply_userName;//用户名称
		private TextView apply_status;
		private TextView fee_type_lebel;
		private TextView fee_type;
		private TextView fee_money_lebel;
		private TextView fee_money;
		private TextView apply_approval_label;
		private TextView apply_approval;
		private TextView approval_status;
		private TextView apply_closer;
		private LinearLayout confirm_layout;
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
	
	@Override
	public void onLoadingStarted(String tag) {
	}

	@Override
	public void onLoadingFailed(String tag) {
	}

	@Override
	public void onLoadingComplete(String tag, Bitmap loadedImage) {
		// If the row has scrolled away or been reused for another URL, no view carries the tag and
		// the bitmap is dropped.
		ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
		if (imageView != null) {
			imageView.setImageBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
		// Without a bitmap, the resource id supplied by the loader is shown instead.
		if (mBitmap != null) {
			imageView.setImageBitmap(mBitmap);
		}else {
			imageView.setImageResource(imageRes);
		}
	}

	@Override
	public void onProgressUpdate(String tag, int offset, int len) {
	}
	
	protected void onDismissMenu() {
		mHandleMenu.onDismissMenu();
	}
	
	/**
	 * Opens the full-size gallery at the index of the tapped thumbnail, sharing the item's whole
	 * image list.
	 */
	private class MyListener implements View.OnClickListener {
	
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
			Intent intent = new Intent(activity, ShowBigGalleryActivity.class);
			PicData data = new PicData();
			data.setImageUrls(imageUrls);
			data.setIndex(index);
			Bundle mBundle = new Bundle();
			// The gallery reads the list and start index from the "picData" parcelable.
			mBundle.putParcelable("picData", data);
			intent.putExtras(mBundle);
			activity.startActivity(intent);
		}
	}
}
