/*
 * Binds one list row per new reply from the logic, showing the replier name, the rendered content,
 * the reply time and the replier's avatar. Each row's views are cached in a ViewHolder stored as
 * the row tag. The replier name and the rendered content are computed on first display and written
 * back onto the reply item, so later binds reuse them. Avatars load through the shared
 * ImageLoader, and its callbacks place bitmaps into list views found by tag.
 */
package com.quadalix.cn.customer.info;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class CustomerProgressNewlyReplyAdapter extends BaseAdapter{
	
	private TeamApplication ta;
	private DateLogic mDateLogic;
	private CustomerProgressNewlyReply reply;
	private CustomerProgressNewlyReplyLogic mLogic;
	private ListView listView;
	
	private NewReplyListener listener;

	protected CustomerProgressNewlyReplyAdapter(
			CustomerProgressNewlyReply reply,
			CustomerProgressNewlyReplyLogic mLogic,
			ListView listView) {
		
		this.reply = reply;
		this.mLogic = mLogic;
		this.listView = listView;
		ta = (TeamApplication) reply.getApplication();
		listener = new NewReplyListener();
		
		mDateLogic = new DateLogic(reply);
	}

	@Override
	public int getCount() {

		// The row count comes straight from the logic, so it changes whenever the logic loads more
		// replies and notifyDataSetChanged is called.
		return mLogic.getNewlyMsgSize();
	}

	@Override
	public Object getItem(int position) {
		
		// Rows are not looked up through getItem or getItemId; getView reads the reply item from
		// the logic by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		// A new row is inflated and its child views are cached only when no recycled view is
		// offered; otherwise the holder is taken from the tag.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = View.inflate(reply, R.layout.list_new_daily_item, null);
			
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_content_text = (TextView) convertView.findViewById(R.id.item_content_text);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		ReportReplyItem mItem = mLogic.getReplyItem(position);
		StaffItem mStaffItem = ta.getDepartData().getStaffMap(mItem.getReplyerId());
		
		String replyerName = mItem.getReplyerName();
		// The name falls back from the reply's own name to the staff name, then to the staff id as
		// text: a blank name and a null staff name with id 42 gives "42". The result is saved on
		// the item.
		if(replyerName == null || replyerName.trim().length() == 0){
			replyerName = mStaffItem.getUserName();
			if(replyerName == null || replyerName.trim().length() == 0)
				replyerName = mStaffItem.getUserId() + "";
			mItem.setReplyerName(replyerName);
		}
		mViewHolder.item_name_text.setText(replyerName);
		
		CharSequence contentCS = mItem.getReplyContentCS();
		// The rendered content is built once from the raw text and cached on the item, so
		// rebinding a row skips the rebuild.
		if(contentCS == null){
			contentCS = SendReplyLogic.getReplyShowContent(ta, mItem.getReplyContent());
			mItem.setReplyContentCS(contentCS);
		}
		mViewHolder.item_content_text.setText(contentCS);
		
		// Reply times are held in seconds and are multiplied by 1000 to give the milliseconds the
		// formatter expects.
		mViewHolder.item_time_text.setText(mDateLogic.getDate(mItem.getReplyTime() * 1000l, "MM月dd日  HH:mm"));
		displayImage(mViewHolder.item_pic_image, mStaffItem.getUserUrl());
		return convertView;
	}
	
	private void displayImage(ImageView item_pic_image, String url) {
		
		// The url serves as key, tag and sole uri, and the default head image stands in while the
		// image loads, when the url is empty, and when loading fails.
		DisplayImageData imageData = new DisplayImageData.Builder()
		.setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW)
		.setTag(url).setUri(new String[]{url}).build();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.user_head_default)
		.showImageForEmptyUri(R.drawable.user_head_default).
		showStubImage(R.drawable.user_head_default).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageData, item_pic_image, imageOptions, listener);
	}
	
	private class NewReplyListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String Tag) {
			
		}
		@Override
		public void onLoadingFailed(String Tag) {
			
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			
			// The bitmap goes only to a view in this list whose tag equals Tag; if no such view is
			// found, the bitmap is not set on any view.
			ImageView imageView = (ImageView) listView.findViewWithTag(Tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,
				int imageRes) {
			
			// A supplied bitmap is used when present; otherwise the given drawable resource is
			// set.
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(imageRes);
			}
		}
		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {
			
		}
	}
	
	private class ViewHolder{
		ImageView item_pic_image;
		TextView item_time_text;
		TextView item_name_text;
		TextView item_content_text;
	}

}
