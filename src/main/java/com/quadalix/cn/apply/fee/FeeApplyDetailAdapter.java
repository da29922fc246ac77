/*
 * Renders the fee application screen as two row kinds. Position 0 is the application summary, and
 * every later position is one reply, offset by one. The adapter reads the item from the
 * application's shared apply data by the activity's row id, and reads replies from the activity's
 * replyData. Blank person names fall back to the staff directory and then to the numeric id, and
 * the result is written back into the item so later renders reuse it. The same object listens for
 * image loads and for handle-menu clicks. A click on ok_text or back_text opens ApplyReplyActivity
 * with request code 2817, and the activity's onActivityResult handles that code.
 */
package com.quadalix.cn.apply.fee;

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

class FeeApplyDetailAdapter extends BaseAdapter implements View.OnClickListener, ImageLoadingListener {
	
	/**
	 * Must equal the number of distinct values getItemViewType can return, so that list recycling
	 * keeps the two layouts apart.
	 */
	private final int typeCount = 2;
	
	private final int typeInfo = 0;

	private final int typeReply = 1;
	
	private FeeApplyDetailActivity activity;
	private TeamApplication ta;
	private DateLogic dateLogic;
	private ListView mListView;
	
	private ApplyHandleMenu mHandleMenu;

	protected FeeApplyDetailAdapter(FeeApplyDetailActivity activity, ListView mListView) {
		super();
		this.activity = activity;
		this.mListView = mListView;
		ta = (TeamApplication) activity.getApplication();
		dateLogic = new DateLogic(ta);
		mHandleMenu = new ApplyHandleMenu(activity, mListView, this);
	}

	@Override
	public int getCount() {
		// The extra 1 is the summary row, so the list has one row even with no replies. For
		// example, three replies give a count of four.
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
		int type = getItemViewType(position);
		ViewHolder holder;
		// Android only hands back a convertView of the same view type, so a recycled holder always
		// has the fields of the matching layout. The fields of the other layout stay null.
		if (null == convertView) {
			holder = new ViewHolder();
			switch (type) {
			case typeInfo:
				
				convertView = View.inflate(activity, R.layout.activity_apply_fee_detail_item, null);
				holder.apply_userName = (TextView) convertView.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);
				holder.fee_type = (TextView) convertView.findViewById(R.id.fee_type);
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
				break;
			case typeReply:
				
				convertView = View.inflate(activity, R.layout.list_task_progress_item, null);
				holder.reply_content = (TextView) convertView.findViewById(R.id.task_progress_text);
				holder.replyer_name = (TextView) convertView.findViewById(R.id.task_progress_name_text);
				holder.reply_time = (TextView) convertView.findViewById(R.id.task_progress_time_text);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		}else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		switch (type) {
		case typeInfo:
			
			onShowInfo(holder);
			break;
		case typeReply:
			
			onShowReply(holder, position - 1);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	private void onShowInfo(ViewHolder holder){
		
		// Each of the three name lookups follows the same order: the stored name, then the staff
		// map entry's name, then the id as text. The chosen name is cached on the item.
		final ApplyItem mItem = ta.getApplyData().getItemMap(activity.getApplyRowId());
		String str = mItem.getApplyUserName();
		if (str == null || str.trim().length() == 0) {
			int staffId = mItem.getApplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(staffId);
			str = sItem.getUserName();
			if (str == null || str.trim().length() == 0) {
				str = staffId+"";
			}
			mItem.setApplyUserName(str);
		}
		holder.apply_userName.setText(str);
		String type = mItem.getApplyType();
		holder.fee_type.setText(type);
		double money = 0;
		// The amount is stored as a string. For example, "1234.5" is parsed to 1234.5 and
		// formatted by the pattern below as "1,234.50".
		try {
			money = Double.valueOf(mItem.getApplyMoney());
		} catch (NumberFormatException e) {
			// an unparsable amount is shown as 0.00
		}
		Format mFormat = new DecimalFormat("#,##0.00");
		holder.fee_money.setText(mFormat.format(Double.valueOf(money)));
		
		str = mItem.getApprovalName();
		if (str == null || str.trim().length() == 0) {
			int staffId = mItem.getApprovalId();
			StaffItem sItem = ta.getDepartData().getStaffMap(staffId);
			str = sItem.getUserName();
			if (str == null || str.trim().length() == 0) {
				str = staffId+"";
			}
			mItem.setApprovalName(str);
		}
		holder.apply_approval.setText(str);
		
		int status = mItem.getApprovalStatus();
		showStatusImg(holder.approval_status, status, true);
		
		// The confirmation block appears only when the approval status is 1 and a closer id is
		// set. Otherwise it is hidden, and the superior label is shown only while the approval
		// status is 0.
		if (status == 1 && mItem.getCloserId() != 0) {
			
			str = mItem.getCloserName();
			if (str == null || str.trim().length() == 0) {
				int staffId = mItem.getCloserId();
				StaffItem sItem = ta.getDepartData().getStaffMap(staffId);
				str = sItem.getUserName();
				if (str == null || str.trim().length() == 0) {
					str = staffId+"";
				}
				mItem.setCloserName(str);
			}
			holder.apply_closer.setText(str);	
			
			showStatusImg(holder.closer_status, mItem.getCloserStatus(), false);
			holder.confirm_layout.setVisibility(View.VISIBLE);
			holder.apply_approval_label.setText("");
		}else {
			
			holder.confirm_layout.setVisibility(View.GONE);
			if (status == 0) {
				
				holder.apply_approval_label.setText(R.string.apply_approval_superior);
			}else {
				
				holder.apply_approval_label.setText("");
			}
		}
		
		int[] arr = getStatusResId(mItem);
		holder.apply_status.setText(arr[0]);
		holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
		holder.apply_note_text.setText(mItem.getApplyContent());
		
		// One listener serves all three thumbnails and tells them apart by view id. It gets the
		// full image list so the gallery can page through every image.
		MyListener listener = new MyListener(mItem.getApplyImgs());
		holder.apply_pic_image_1.setOnClickListener(listener);
		holder.apply_pic_image_2.setOnClickListener(listener);
		holder.apply_pic_image_3.setOnClickListener(listener);
		// All three thumbnails are reset first, because a recycled row may still show images from
		// a previous bind. Clearing the tags removes any earlier tag from these views.
		holder.apply_pic_image_1.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_2.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_3.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_1.setTag("");
		holder.apply_pic_image_2.setTag("");
		holder.apply_pic_image_3.setTag("");

		String[] Small_pic_url = new String[3];
		int size = mItem.getApplyImgs().size();
		// The cases fall through on purpose. A size of 3 fills slots 2, 1 and 0, and a size of 2
		// fills slots 1 and 0. Sizes above 3 reach default and leave all three thumbnails hidden.
		switch (size) {
		case 0:
			holder.apply_pic_layout.setVisibility(View.GONE);
			break;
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
		default:
			break;
		}

		// Slots that have no image are passed a null url.
		displayImage(holder.apply_pic_image_3, Small_pic_url[2]);
		displayImage(holder.apply_pic_image_2, Small_pic_url[1]);
		displayImage(holder.apply_pic_image_1, Small_pic_url[0]);
		
		holder.handle_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandleMenu.onShowMenu(mItem, v, activity.isOnlyCopy());
			}
		});
	}
	
	/**
	 * Returns a pair: index 0 is a string resource and index 1 is a drawable for the status text.
	 * For example, status 3 with the closer equal to the current user gives apply_status_confirm
	 * with apply_ing. Status 0 and 3 choose their text by whether the current user is the approver
	 * or the closer, and unknown statuses are treated like a pending status 0.
	 */
	private int[] getStatusResId(ApplyItem applyItem){
		
		int status = applyItem.getApplyStatus();
		
		int resId = 0;
		int iconId = 0;
		
		int myId = ta.getUserInfo().getUserId();
		
		int[] arr = new int[2];

		switch (status) {
		case 0:

			if (applyItem.getApprovalId() == myId) {
				resId = R.string.apply_status_approval;
			}else {
				
				resId = R.string.apply_status_approvaling;
			}

			iconId = R.drawable.apply_ing;
			break;
		case 1:
			resId = R.string.apply_status_ok;

			iconId = R.drawable.apply_ok;
			break;
		case 2:
			resId = R.string.apply_status_back;

			iconId = R.drawable.apply_no;
			break;
		case 3:
			if (applyItem.getCloserId() == myId) {
				
				resId = R.string.apply_status_confirm;
			}else {
				
				resId = R.string.apply_status_confirming;
			}

			iconId = R.drawable.apply_ing;
			break;
		default:

			resId = R.string.apply_status_approvaling;

			iconId = R.drawable.apply_ing;
			break;
		}
		
		arr[0] = resId;
		arr[1] = iconId;

		return arr;
	}
	
	/**
	 * Status 0 makes the view INVISIBLE rather than GONE, so it keeps its space. Status 1 shows
	 * the ok text and icon. Any other nonzero value shows the "not" text with apply_no. isApproval
	 * picks between the approval and confirmation wording.
	 */
	private void showStatusImg(TextView statusTv, int status, boolean isApproval){
		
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
	
	private void onShowReply(ViewHolder holder, int position){

		// position is already the reply index, because getView subtracted the summary row. The
		// list gives a reply id, and the map turns that id into the item.
		long _id = activity.getReplyData().getReplyListItem(position);
		ApplyReplyItem mItem = activity.getReplyData().getReplyMap(_id);
		holder.reply_content.setText(mItem.getReplyContent());

		String str = mItem.getReplyUserName();
		if (str == null || str.trim().length() == 0) {
			int staffId = mItem.getReplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(staffId);
			str = sItem.getUserName();
			if (str == null || str.trim().length() == 0) {
				str = ""+staffId;
			}
			mItem.setReplyUserName(str);
		}
		holder.replyer_name.setText(str);
		
		str = ApplyLogic.getReplyTime(dateLogic, mItem.getReplyTime(), ta.getCurrSystermTime());
		holder.reply_time.setText(str);
	}
	
	private void displayImage(ImageView item_pic_image, String url) {

		// The url serves as the cache key and as the tag. onLoadingComplete later finds the target
		// view by that tag within the list.
		DisplayImageData data = new DisplayImageData.Builder()
		.setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW)
		.setTag(url).setUri(new String[]{url}).build();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.pic_down_default)
		.showImageForEmptyUri(R.drawable.pic_down_default)
		.showStubImage(R.drawable.pic_down_default)
		.cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, this);
	}

	@Override
	public void onClick(View v) {
		// cc_text opens the CC flow. Every other id opens the reply screen with a status: 1 for
		// ok_text, 2 for back_text, and 1 for any other id. The menu is dismissed in both
		// branches.
		if (v.getId() == R.id.cc_text) {
			
			ApplyLogic.gotoCC(activity, activity.getApplyRowId());
		}else {

			int status = 1;
			switch (v.getId()) {
			case R.id.ok_text:

				status = 1;
				break;
			case R.id.back_text:

				status = 2;
				break;

			default:
				break;
			}
			
			Intent intent = new Intent(activity, ApplyReplyActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("rowId", activity.getApplyRowId());
			activity.startActivityForResult(intent, 2817);
	    }
		mHandleMenu.onDismissMenu();
	}

	@Override
	public void onLoadingStarted(String tag) {
		
	}

	@Override
	public void onLoadingFailed(String tag) {
		
	}

	@Override
	public void onLoadingComplete(String tag, Bitmap loadedImage) {
		// If the row has been recycled to show a different url, no view carries this tag, and the
		// bitmap is dropped.
		ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
		if (imageView != null) {
			
			imageView.setImageBitmap(loadedImage);
		}
	}
	
	@Override
	public void onProgressUpdate(String tag, int offset, int len) {
		
	}

	@Override
	public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
		// A ready bitmap wins. Otherwise the given drawable resource is shown.
		if (mBitmap != null) {

			imageView.setImageBitmap(mBitmap);
		}else {

			imageView.setImageResource(imageRes);
		}
	}
	
	protected void onDismissMenu(){
		
		mHandleMenu.onDismissMenu();
	}
	
	/**
	 * Each of the three thumbnail ids maps to gallery start index 0, 1 or 2. The whole list is
	 * passed in a PicData parcelable under "picData".
	 */
	private class MyListener implements View.OnClickListener{
		
		private ArrayList<ImageUrlItem> imageUrls;
		
		private MyListener(ArrayList<ImageUrlItem> replyImgs) {  
			super();
			this.imageUrls = replyImgs;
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

			default:
				break;
			}
		}

		private void startActivity(ArrayList<ImageUrlItem> imageUrls, int index){
			
			Intent intent = new Intent(activity, ShowBigGalleryActivity.class);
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
	 * One holder class serves both row layouts. For each row, only the fields of the inflated
	 * layout are assigned.
	 */
	private class ViewHolder{
		
		private TextView apply_userName;
		private TextView apply_status;
		private TextView fee_type;
		private TextView fee_money;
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
		
		private TextView reply_content;
		private TextView replyer_name;
		private TextView reply_time;
		
		private ImageView handle_image;
	}
}
