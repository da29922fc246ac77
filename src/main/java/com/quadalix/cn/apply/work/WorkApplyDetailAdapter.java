/*
 * Binds a single work application's detail screen into a ListView: row 0 shows the application
 * itself and each later row shows one reply. Application data comes from the application-wide
 * apply store, keyed by the activity's row id, and the replies come from the activity's reply
 * data. Missing names for the applicant, approver, closer or replier are filled from the staff
 * directory, falling back to the numeric id, and are written back onto the item. Thumbnails go
 * through ImageLoader with this adapter as the loading listener. The adapter also handles clicks
 * from the handle menu, opening a CC screen or a reply screen.
 */
package com.quadalix.cn.apply.work;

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

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class WorkApplyDetailAdapter extends BaseAdapter implements ImageLoadingListener, View.OnClickListener {

	/**
	 * Built with this adapter as its click listener, so taps on the menu's entries arrive in
	 * onClick at the bottom of the class.
	 */
	private ApplyHandleMenu mHandleMenu;
	
	private WorkApplyDetailActivity activity;
	private TeamApplication ta;
	private DateLogic dateLogic;
	private ListView mListView;

	/**
	 * getViewTypeCount returns this value, and it must match the two values getItemViewType can
	 * return, so the ListView hands back only recycled rows of the same layout.
	 */
	private final int typeCount = 2;
	private final int typeInfo = 0;
	private final int typeReply = 1;

	protected WorkApplyDetailAdapter(WorkApplyDetailActivity activity, ListView mListView) {
		super();

		this.activity = activity;
		this.mListView = mListView;
		this.ta = (TeamApplication) activity.getApplication();
		this.dateLogic = new DateLogic(ta);
		
		mHandleMenu = new ApplyHandleMenu(activity, mListView, this);
	}

	@Override
	public int getCount() {
		// One info row plus one row per reply: for example, 3 replies give 4 rows, and no replies
		// still gives the single info row.
		return activity.getReplyData().getReplyListSize() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved by position inside getView, so no item object or stable id is exposed.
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
		if(convertView == null)
		{
			holder = new ViewHolder();
			// Each holder is filled for one layout only, leaving the other type's fields null.
			// This works because recycling is per view type, so a reused convertView always has
			// the same layout as the row being bound.
			switch(getItemViewType(position))
			{
			case typeInfo:
				convertView = View.inflate(activity, R.layout.activity_apply_work_detail_item, null);
				holder.apply_userName = (TextView) convertView.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);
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
				break;
			case typeReply:
				convertView = View.inflate(activity, R.layout.list_task_progress_item, null);
				holder.reply_content = (TextView) convertView.findViewById(R.id.task_progress_text);
				holder.replyer_name = (TextView) convertView.findViewById(R.id.task_progress_name_text);
				holder.reply_time = (TextView) convertView.findViewById(R.id.task_progress_time_text);
				break;
			}

			convertView.setTag(holder);			//通过setTag，将ViewHolder对象与convertView进行绑定
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		switch(getItemViewType(position))
		{
		case typeInfo:
			onShowInfo(holder);
			break;
		case typeReply:
			// Row positions are shifted by one for the info row, so list row 1 shows reply index
			// 0.
			onShowReply(holder, position - 1);
			break;
		}

		return convertView;
	}

	private void onShowInfo(ViewHolder holder) {
		ApplyItem mItem = ta.getApplyData().getItemMap(activity.getApplyRowId());
		
		// Name resolution order is the stored applicant name, then the staff entry's name, then
		// the user id as text (id 42 with no name anywhere shows "42"). The result is cached on
		// the item so later rebinds skip the lookup.
		String applyerName = mItem.getApplyUserName();
		if(applyerName == null || applyerName.trim().length() == 0){
			int userId = mItem.getApplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			applyerName = sItem.getUserName();
			if(applyerName == null || applyerName.trim().length() == 0){
				applyerName = "" + userId;
			}
			mItem.setApplyUserName(applyerName);
		}
		holder.apply_userName.setText(applyerName);

		// The hour text is only written for a positive count, and the start and end times only for
		// positive timestamps.
		int hourNum = mItem.getApplyDayTime();
		if(hourNum > 0){
			holder.time_text.setText(hourNum + "小时");
		}
		if(mItem.getApplyStartTime() > 0){
			// Stored times are multiplied by 1000L before formatting, so the date helper receives
			// milliseconds computed as a long.
			holder.apply_start_time.setText(ApplyLogic.getApplyDate(mItem.getApplyStartTime() * 1000L));
		}
		if(mItem.getApplyEndTime() > 0){
			holder.apply_end_time.setText(ApplyLogic.getApplyDate(mItem.getApplyEndTime() * 1000L));
		}

		String approvalName = mItem.getApprovalName();
		if(approvalName == null || approvalName.trim().length() == 0){
			int userId = mItem.getApprovalId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			approvalName = sItem.getUserName();
			if(approvalName == null || approvalName.trim().length() == 0){
				approvalName = "" + userId;
			}
			mItem.setApprovalName(approvalName);
		}
		holder.apply_approval.setText(approvalName);

		// The approval line shows a status only when the status is non-zero (see showStatusImg).
		int approvalStatus = mItem.getApprovalStatus();
		showStatusImg(holder.approval_status, approvalStatus, true);
		
		// The confirmation block appears only when approval status is 1 and a closer is set, and
		// the approval label is then blanked. Otherwise the block is gone, and the label reads the
		// superior-approval text only while the approval status is 0.
		if(approvalStatus == 1 && mItem.getCloserId() != 0){
			String closerName = mItem.getCloserName();
			if(closerName == null || closerName.trim().length() == 0){
				int userId = mItem.getCloserId();
				StaffItem sItem = ta.getDepartData().getStaffMap(userId);
				closerName = sItem.getUserName();
				if(closerName == null || closerName.trim().length() == 0){
					closerName = "" + userId;
				}
				mItem.setCloserName(closerName);
			}
			holder.apply_closer.setText(closerName);
			
			showStatusImg(holder.closer_status, mItem.getCloserStatus(), false);
			
			holder.confirm_layout.setVisibility(View.VISIBLE);
			holder.apply_approval_label.setText("");
		}else{
			holder.confirm_layout.setVisibility(View.GONE);
			if(approvalStatus == 0){
				holder.apply_approval_label.setText(R.string.apply_approval_superior);
			}else{
				holder.apply_approval_label.setText("");
			}
		}

		// arr[0] is the status string resource and arr[1] the drawable placed left of it.
		int[] arr = getStatusResId(mItem);
		holder.apply_status.setText(arr[0]);
		holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);

		holder.apply_note_text.setText(mItem.getApplyContent());

		// A single listener serves all three thumbnails; it tells them apart by view id.
		MyListener listener = new MyListener(mItem.getApplyImgs());
		holder.apply_pic_image_1.setOnClickListener(listener);
		holder.apply_pic_image_2.setOnClickListener(listener);
		holder.apply_pic_image_3.setOnClickListener(listener);

		// All three slots are reset to invisible with empty tags before the count decides which
		// ones reappear.
		holder.apply_pic_image_1.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_2.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_3.setVisibility(View.INVISIBLE);

		holder.apply_pic_image_1.setTag("");
		holder.apply_pic_image_2.setTag("");
		holder.apply_pic_image_3.setTag("");

		String[] Small_pic_url = new String[3];
		// The cases fall through on purpose: 3 images fill slots 2, 1 and 0, and 2 images fill
		// slots 1 and 0. A count above 3 matches no case, so every URL stays null, every slot
		// stays invisible and the layout's visibility is left as it was.
		switch (mItem.getApplyImgs().size()) {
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
		}

		// Each slot is passed to displayImage even when its URL stayed null.
		displayImage(holder.apply_pic_image_3, Small_pic_url[2]);
		displayImage(holder.apply_pic_image_2, Small_pic_url[1]);
		displayImage(holder.apply_pic_image_1, Small_pic_url[0]);
		
		holder.handle_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the item, the tapped view and the activity's only-copy flag, which lets
				// the menu choose its entries.
				mHandleMenu.onShowMenu(mItem, v, activity.isOnlyCopy());
			}
		});
	}
	
	/**
	 * Maps the application status to a label and icon. For pending (0) and confirming (3), the
	 * label depends on whether the current user is the approver or the closer. Any unknown status
	 * is shown like pending.
	 */
	private int[] getStatusResId(ApplyItem applyItem){
		int status = applyItem.getApplyStatus();
		int myId = ta.getUserInfo().getUserId();
		//0审批中 1通过 2驳回 3确认中
		int[] arr = new int[2];
		switch (status) {
		case 0:
			if(applyItem.getApprovalId() == myId){
				arr[0] = R.string.apply_status_approval;
			}else{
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
			if(applyItem.getCloserId() == myId){
				arr[0] = R.string.apply_status_confirm;
			}else{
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
	 * A status of 0 hides the text but keeps its space, 1 shows the ok text and icon, and any
	 * other value shows the rejected text and icon. isApproval chooses between the approval and
	 * the confirmation wording.
	 */
	private void showStatusImg(TextView statusTv, int status, boolean isApproval){
		if(status != 0){
			statusTv.setVisibility(View.VISIBLE);
			if(status == 1){
				if(isApproval){
					statusTv.setText(R.string.apply_approval_ok);
				}else{
					statusTv.setText(R.string.apply_confirm_ok);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
			}else{
				if(isApproval){
					statusTv.setText(R.string.apply_approval_not);
				}else{
					statusTv.setText(R.string.apply_confirm_not);
				}
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
			}
		}else{
			statusTv.setVisibility(View.INVISIBLE);
		}
	}

	private class MyListener implements View.OnClickListener {

		private ArrayList<ImageUrlItem> imageUrls;

		private MyListener(ArrayList<ImageUrlItem> replyImgs) {
			super();
			this.imageUrls = replyImgs;
		}

		@Override
		public void onClick(View v) {

			// The view id picks the starting index in the gallery: image 1 opens at 0 and image 3
			// at 2. The full list is always passed.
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

		/**
		 * The gallery receives the URL list and start index inside a PicData parcelable under the
		 * "picData" key.
		 */
		private void startActivity(ArrayList<ImageUrlItem> imageUrls, int index) {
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

	private void onShowReply(ViewHolder holder, int index) {
		// The reply list holds row ids in display order; the id is then resolved to the reply
		// through the reply map.
		long _id = activity.getReplyData().getReplyListItem(index);

		ApplyReplyItem mItem = activity.getReplyData().getReplyMap(_id);

		holder.reply_content.setText(mItem.getReplyContent());

		String replyUserName = mItem.getReplyUserName();
		if(replyUserName == null || replyUserName.trim().length() == 0){
			int userId = mItem.getReplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			replyUserName = sItem.getUserName();
			if(replyUserName == null || replyUserName.trim().length() == 0){
				replyUserName = "" + userId;
			}
			mItem.setReplyUserName(replyUserName);
		}
		holder.replyer_name.setText(replyUserName);

		// The displayed time is derived from the reply time and the application's current system
		// time, not the device clock.
		String timeStr = ApplyLogic.getReplyTime(dateLogic, mItem.getReplyTime(), ta.getCurrSystermTime());
		holder.reply_time.setText(timeStr);
	}

	private void displayImage(ImageView item_pic_image, String url) {
		// The URL serves as cache key, tag and the single source URI, so onLoadingComplete can
		// match the result back to a view by this tag.
		DisplayImageData data = new DisplayImageData.Builder()
		.setKey(url)
		.setPictureType(DisplayImageData.PictureType.PREVIEW)
		.setTag(url)
		.setUri(new String[]{url}).build();

		// RGB_565 uses two bytes per pixel instead of four, and the same default picture serves as
		// placeholder, empty-URI and failure image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.pic_down_default)
		.showImageForEmptyUri(R.drawable.pic_down_default)
		.showStubImage(R.drawable.pic_down_default)
		.cacheOnDisc(true)
		.build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, this);

	}

	@Override
	public void onLoadingStarted(String tag) {

	}

	@Override
	public void onLoadingFailed(String tag) {

	}

	@Override
	public void onLoadingComplete(String tag, Bitmap loadedImage) {

		// The bitmap is applied only if a view carrying this tag is still in the list; if none is
		// found, the result is dropped.
		ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
		if(imageView != null)
		{
			imageView.setImageBitmap(loadedImage);		
		}
	}

	@Override
	public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
		// Used for the default image: a ready bitmap is preferred, otherwise the given drawable
		// resource is shown.
		if(mBitmap != null){
			imageView.setImageBitmap(mBitmap);
		}else{
			imageView.setImageResource(imageRes);
		}
	}

	@Override
	public void onProgressUpdate(String tag, int offset, int len) {

	}

	/**
	 * Holds the views of both row layouts, but each instance has only one group filled, depending
	 * on its row type.
	 */
	private class ViewHolder{

		private TextView apply_userName;//申请人
		private TextView apply_status;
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
	 * The CC entry opens the carbon-copy screen. Every other entry opens the reply screen for
	 * result with request code 2817, carrying a status: ok_text gives 1, back_text gives 2, and
	 * any other id keeps the default of 1. The menu is dismissed in every case.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.cc_text){
			ApplyLogic.gotoCC(activity, activity.getApplyRowId());
		}else{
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
			activity.startActivityForResult(intent, 2817);
		}
		mHandleMenu.onDismissMenu();
	}
	
	/**
	 * Lets code outside the adapter close the handle menu.
	 */
	protected void onDismissMenu(){
		mHandleMenu.onDismissMenu();
	}

}
