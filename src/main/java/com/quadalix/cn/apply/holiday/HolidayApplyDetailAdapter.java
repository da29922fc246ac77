/*
 * Renders a holiday application detail list in which position 0 is one info row and every later
 * position is one reply. The info row is built from the ApplyItem found in the application's apply
 * data by the activity's row id. Reply rows come from the activity's reply data. Views are
 * inflated per view type and cached in a ViewHolder tag, then rebound on every getView call. Blank
 * user names are filled from the department staff map and written back onto the item. Thumbnails
 * load through the ImageLoader with this adapter as listener, and menu clicks also arrive here.
 */
package com.quadalix.cn.apply.holiday;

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

class HolidayApplyDetailAdapter extends BaseAdapter implements OnClickListener, ImageLoadingListener{

	/**
	 * There are two row layouts, and getViewTypeCount returns this count so the list hands a
	 * recycled view only to rows of the same layout.
	 */
	private final int typeCount = 2;
	private final int typeInfo = 0;
	private final int typeReply = 1;
	
	private HolidayApplyDetailActivity activity;
	
	private TeamApplication ta;
	
	private DateLogic dateLogic;
	
	private ListView mListView;
	
	private ApplyHandleMenu mHandleMenu;
	
	/**
	 * The cast requires the activity's Application to be a TeamApplication, or a
	 * ClassCastException is thrown. The handle menu receives this adapter, which implements
	 * OnClickListener.
	 */
	protected HolidayApplyDetailAdapter(HolidayApplyDetailActivity activity, ListView mListView) {
		
		this.activity = activity;
		this.mListView = mListView;
		ta = (TeamApplication) activity.getApplication();
		dateLogic = new DateLogic(ta);
		mHandleMenu = new ApplyHandleMenu(activity, mListView, this);
	}

	@Override
	public int getCount() {
		
		// The extra row is the info row, so zero replies give a count of 1. For example, 3 replies
		// give 4 rows, and positions 1..3 show reply indexes 0..2.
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
		
		ViewHolder holder;
		// Only a fresh view inflates a layout and looks up its children. A recycled view already
		// carries the holder for its own type, and that holder's fields for the other type stay
		// null.
		if(convertView == null){
			
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case typeInfo:
				convertView = View.inflate(activity, R.layout.activity_apply_holiday_detail_item, null);
				holder.apply_userName = (TextView) convertView.findViewById(R.id.apply_userName);
				holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);
				holder.holiday_type = (TextView) convertView.findViewById(R.id.holiday_type);
				holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
				holder.apply_start_time = (TextView) convertView.findViewById(R.id.apply_start_time);
				holder.apply_end_time = (TextView) convertView.findViewById(R.id.apply_end_time);
				//审批上级
				holder.apply_approval_label = (TextView) convertView.findViewById(R.id.apply_approval_superior_label);
				holder.apply_approval = (TextView) convertView.findViewById(R.id.apply_approval_superior);
				holder.approval_status = (TextView) convertView.findViewById(R.id.approval_superior_status);
				//最终审批人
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
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		switch (getItemViewType(position)) {
		case typeInfo:
			onShowInfo(holder);
			break;
		case typeReply:
			
			// The index is shifted down by one because position 0 is the info row.
			onShowReply(holder, position - 1);
			break;
		}
		
		return convertView;
	}

	/**
	 * The item is looked up again on every bind, so changes to the stored item appear on the next
	 * refresh. Each name falls back from the stored name to the staff map name, then to the
	 * numeric user id as text. The chosen name is then stored on the item so later binds skip the
	 * lookup.
	 */
	private void onShowInfo(ViewHolder holder){
		
		final ApplyItem mItem = ta.getApplyData().getItemMap(activity.getApplyRowId());
		String applyerName = mItem.getApplyUserName();
		if(applyerName == null || applyerName.trim().length() == 0)
		{
			int userId = mItem.getApplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			applyerName = sItem.getUserName();
			if(applyerName == null || applyerName.trim().length() == 0) applyerName = "" + userId;
			mItem.setApplyUserName(applyerName);
		}
		holder.apply_userName.setText(applyerName);
		holder.holiday_type.setText(mItem.getApplyType());
		
		// Calling trim here requires the day string to be non-null. When it is blank, the integer
		// day count is used only if positive. For example, a blank string with 2 shows "2天", while
		// 0 leaves the field unchanged.
		String timeStr = mItem.getApplyDayTimeStr();
		if(TextUtils.isEmpty(timeStr.trim())){
			int dayNum = mItem.getApplyDayTime();
			if(dayNum > 0)
				holder.time_text.setText(dayNum + "天");
		}else{
			holder.time_text.setText(timeStr + "天");
		}
		
		
		// Start and end times are stored in seconds. Multiplying by 1000L gives milliseconds in
		// long arithmetic, so 1,000,000,000 s becomes 1,000,000,000,000 ms without int overflow.
		if(mItem.getApplyStartTime() > 0){
			holder.apply_start_time.setText(ApplyLogic.getApplyDate(mItem.getApplyStartTime() * 1000L));
		}
		if(mItem.getApplyEndTime() > 0){
			holder.apply_end_time.setText(ApplyLogic.getApplyDate(mItem.getApplyEndTime() * 1000L));
		}
		
		String approvalName = mItem.getApprovalName();
		if(approvalName == null || approvalName.trim().length() == 0)
		{
			int userId = mItem.getApprovalId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			approvalName = sItem.getUserName();
			if(approvalName == null || approvalName.trim().length() == 0) approvalName = "" + userId;
			mItem.setApprovalName(approvalName);
		}
		holder.apply_approval.setText(approvalName);
		int approvalStatus = mItem.getApprovalStatus();//审批上级审批状态
		showStatusImg(holder.approval_status, approvalStatus, true);
		// The closer section appears only when the superior has approved (status 1) and a closer
		// id is set, and then the approval label is blanked. Otherwise the section is hidden, and
		// the label shows the superior text only while the approval status is 0.
		if(approvalStatus == 1 && mItem.getCloserId() != 0){//审批上级确认  且 有抄送人 显示抄送人
			String closerName = mItem.getCloserName();
			if(closerName == null || closerName.trim().length() == 0)
			{
				int userId = mItem.getCloserId();
				StaffItem sItem = ta.getDepartData().getStaffMap(userId);
				closerName = sItem.getUserName();
				if(closerName == null || closerName.trim().length() == 0) closerName = "" + userId;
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
		// Element 0 is the status string resource and element 1 is its left drawable.
		int[] arr = getStatusResId(mItem);
		holder.apply_status.setText(arr[0]);
		holder.apply_status.setCompoundDrawablesWithIntrinsicBounds(arr[1], 0, 0, 0);
		holder.apply_note_text.setText(mItem.getApplyContent());
		
		// One listener is shared by all three thumbnails, and it maps the clicked view's id to an
		// index into this same image list.
		MyListener listener = new MyListener(mItem.getApplyImgs());
		holder.apply_pic_image_1.setOnClickListener(listener);
		holder.apply_pic_image_2.setOnClickListener(listener);
		holder.apply_pic_image_3.setOnClickListener(listener);
		
		// Visibility and tags are reset before filling, so a rebind with fewer images does not
		// keep earlier thumbnails shown. The empty tags also stop onLoadingComplete from matching
		// these views by an old URL.
		holder.apply_pic_image_1.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_2.setVisibility(View.INVISIBLE);
		holder.apply_pic_image_3.setVisibility(View.INVISIBLE);
		
		holder.apply_pic_image_1.setTag("");
		holder.apply_pic_image_2.setTag("");
		holder.apply_pic_image_3.setTag("");
		
		String[] smallPicUrl = new String[3];
		// The cases fall through, so size 3 fills slots 2, 1 and 0, size 2 fills slots 1 and 0,
		// and size 1 fills slot 0 and shows the layout. Size 0 hides the whole picture layout.
		switch (mItem.getApplyImgs().size()) {
		case 3:
			smallPicUrl[2] = mItem.getApplyImgs().get(2).getSmall_pic_url();
			holder.apply_pic_image_3.setVisibility(View.VISIBLE);
		case 2:
			smallPicUrl[1] = mItem.getApplyImgs().get(1).getSmall_pic_url();
			holder.apply_pic_image_2.setVisibility(View.VISIBLE);
		case 1:
			smallPicUrl[0] = mItem.getApplyImgs().get(0).getSmall_pic_url();
			holder.apply_pic_image_1.setVisibility(View.VISIBLE);
			holder.apply_pic_layout.setVisibility(View.VISIBLE);
			break;
		case 0:
			holder.apply_pic_layout.setVisibility(View.GONE);
			break;
		}
		// All three slots are requested, including null ones for images that are absent.
		displayImage(holder.apply_pic_image_3, smallPicUrl[2]);
		displayImage(holder.apply_pic_image_2, smallPicUrl[1]);
		displayImage(holder.apply_pic_image_1, smallPicUrl[0]);
		
		// A new listener is attached on each bind, so the menu always receives the item read in
		// this bind together with the activity's copy-only flag.
		holder.handle_image.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				
				mHandleMenu.onShowMenu(mItem, v, activity.isOnlyCopy());
			}
		});
	}
	
	private class MyListener implements OnClickListener{

		private ArrayList<ImageUrlItem> imageUrls;
		
		private MyListener(ArrayList<ImageUrlItem> replyImgs) {
			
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
			}
		}
		
		/**
		 * The image list and the selected index are packed into a parcelable PicData under the key
		 * "picData". The gallery activity must read that same key.
		 */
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
	 * Status 0 and status 3 choose their wording by whether the current user is the approver or
	 * the closer. For example, status 0 with an approval id equal to the user's id gives
	 * apply_status_approval, and any other user sees apply_status_approvaling. Unlisted statuses
	 * fall back to the in-progress label and icon.
	 */
	private int[] getStatusResId(ApplyItem applyItem){
		
		int status = applyItem.getApplyStatus();
		int myId = ta.getUserInfo().getUserId();
		int[] arr = new int[2];
		switch (status) {
		case 1://审批完成
			arr[0] = R.string.apply_status_ok;
			arr[1] = R.drawable.apply_ok;
			break;
		case 0://进行中 + 待审批
			if(applyItem.getApprovalId() == myId)
				arr[0] = R.string.apply_status_approval;
			else
				arr[0] = R.string.apply_status_approvaling;
			arr[1] = R.drawable.apply_ing;
			break;
		case 3://待抄送人确认
			if(applyItem.getCloserId() == myId)
				arr[0] = R.string.apply_status_confirm;
			else
				arr[0] = R.string.apply_status_confirming;
			arr[1] = R.drawable.apply_ing;
			break;
		case 2://退回
			arr[0] = R.string.apply_status_back;
			arr[1] = R.drawable.apply_no;
			break;
		default://进行中 + 待审批
			arr[0] = R.string.apply_status_approvaling;
			arr[1] = R.drawable.apply_ing;
			break;
		}
		
		return arr;
	}
	
	/**
	 * Status 0 hides the view but keeps its space, because INVISIBLE is used and not GONE. Status
	 * 1 shows the approved text with the ok icon, and any other non-zero value shows the rejected
	 * text with the no icon. The isApproval flag chooses between the approval strings and the
	 * confirm strings.
	 */
	private void showStatusImg(TextView statusTv, int status, boolean isApproval){
		
		if(status != 0){
			statusTv.setVisibility(View.VISIBLE);
			if(status == 1){
				if(isApproval) statusTv.setText(R.string.apply_approval_ok);
				else statusTv.setText(R.string.apply_confirm_ok);
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_ok, 0, 0, 0);
			}else{
				if(isApproval) statusTv.setText(R.string.apply_approval_not);
				else statusTv.setText(R.string.apply_confirm_not);
				statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.apply_no, 0, 0, 0);
			}
		}else{
			statusTv.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The index is zero-based in list order. It is first turned into a reply id, and that id is
	 * then resolved through the reply map. The replier's name uses the same staff map fallback and
	 * write-back as the info row.
	 */
	private void onShowReply(ViewHolder holder, int index){
		
		long _id = activity.getReplyData().getReplyListItem(index);
		ApplyReplyItem mItem = activity.getReplyData().getReplyMap(_id);
		holder.reply_content.setText(mItem.getReplyContent());
		
		String replyUserName = mItem.getReplyUserName();
		if(replyUserName == null || replyUserName.trim().length() == 0)
		{
			int userId = mItem.getReplyUserId();
			StaffItem sItem = ta.getDepartData().getStaffMap(userId);
			replyUserName = sItem.getUserName();
			if(replyUserName == null || replyUserName.trim().length() == 0) replyUserName = "" + userId;
			mItem.setReplyUserName(replyUserName);
		}
		holder.replyer_name.setText(replyUserName);
		// The reply time is formatted relative to the application's current system time, not the
		// device clock.
		String timeStr = ApplyLogic.getReplyTime(dateLogic, mItem.getReplyTime(), ta.getCurrSystermTime());
		holder.reply_time.setText(timeStr);
	}
	
	/**
	 * The URL serves as the cache key, the tag and the single URI. The tag is what lets
	 * onLoadingComplete find the target view again. RGB_565 uses two bytes per pixel, half of
	 * ARGB_8888. The same default drawable covers the stub, failure and empty-URI cases.
	 */
	private void displayImage(ImageView item_pic_image, String url){
		
		DisplayImageData data = new DisplayImageData.Builder().
				setKey(url).
				setPictureType(PictureType.PREVIEW).
				setTag(url).
				setUri(new String[]{
					url
					}).
				build();

		DisplayImageOptions options = new DisplayImageOptions.Builder().
				bitmapConfig(Bitmap.Config.RGB_565).
				showImageOnFail(R.drawable.pic_down_default).
				showImageForEmptyUri(R.drawable.pic_down_default).
				showStubImage(R.drawable.pic_down_default).
				cacheOnDisc(true).
				build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, this);
	}
	
	/**
	 * Holds the views for both row layouts, but a given holder only has the fields of its own row
	 * type set.
	 */
	private class ViewHolder{
		
		private TextView apply_userName, apply_status, holiday_type,
		
		time_text, apply_start_time, apply_end_time, 
		
		apply_approval_label,apply_approval,approval_status,
		
		apply_closer, closer_status,
		
		apply_note_text, reply_content, replyer_name, reply_time;

		private LinearLayout apply_pic_layout, confirm_layout;
		
		private ImageView apply_pic_image_1, apply_pic_image_2, apply_pic_image_3, handle_image;
		
	}

	/**
	 * The cc_text view opens the CC screen for the current row. Any other id opens the reply
	 * screen with status 2 for back_text, or status 1 for ok_text and for unmatched ids. Request
	 * code 2817 identifies the reply screen's result in the activity. The menu is dismissed in
	 * every case.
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

	@Override
	public void onLoadingStarted(String tag) {
		
	}

	@Override
	public void onLoadingFailed(String tag) {
		
	}

	/**
	 * The view is located by its tag, which is the URL set in displayImage. If the row has
	 * scrolled away or its tag was reset, nothing matches and the bitmap is not applied.
	 */
	@Override
	public void onLoadingComplete(String tag, Bitmap loadedImage) {
		
		ImageView imageView = (ImageView)mListView.findViewWithTag(tag);
		if(imageView != null){
			imageView.setImageBitmap(loadedImage);
		}
		
	}

	@Override
	public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int defaultImageResId) {
		
		// A supplied bitmap takes priority, and otherwise the given default resource is shown.
		if(mBitmap != null){
			imageView.setImageBitmap(mBitmap);
		}else{
			imageView.setImageResource(defaultImageResId);
		}
	}

	@Override
	public void onProgressUpdate(String tag, int current, int total) {
		
	}
	
	/**
	 * Lets the activity that holds this adapter close the handle menu.
	 */
	protected void onDismissMenu(){
		
		mHandleMenu.onDismissMenu();
	}

}
