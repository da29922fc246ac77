/*
 * Adapts the newly list of an InfoProgressData to the rows of the reply list. Each row turns a
 * reply id into its ReportReplyItem, looks up the replier in the staff data, and fills in the
 * name, content, time and avatar. The name and display content are computed on first use and
 * written back into the item, so later redraws reuse them. Avatars go through ImageLoader, and
 * NewReplyListener puts each finished bitmap into whichever image view in the list currently
 * carries the request's tag.
 */
package com.quadalix.cn.customer.contract;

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

class ProgressNewlyReplyAdapter extends BaseAdapter{
	
	private ProgressNewlyReplyActivity reply;
	private ProgressNewlyReplyLogic mLogic;
	private TeamApplication ta;
	private NewReplyListener listener;
	private DateLogic mDateLogic;
	
	/**
	 * Kept so the image listener can search the list for the view that matches a finished load.
	 */
	private ListView listView;
	
	protected ProgressNewlyReplyAdapter(ProgressNewlyReplyActivity reply, 
			ProgressNewlyReplyLogic mLogic, ListView listView) {
		this.reply = reply;
		this.mLogic = mLogic;	
		this.listView = listView;
		ta = (TeamApplication) reply.getApplication();
		listener = new NewReplyListener();
		mDateLogic = new DateLogic(reply);
	}
	
	@Override
	public int getCount() {
		// The row count is the newly list size, so records added by getLocalReplyData appear after
		// notifyDataSetChanged.
		return mLogic.getProgressData().getNewlyListSize();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, and rows are resolved by position in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Row views are recycled: a new view is inflated, and its child views cached in a
		// ViewHolder, only when no view is passed in.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(reply, R.layout.list_new_daily_item, null);
			
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);				
			mViewHolder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);		
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);		
			mViewHolder.item_content_text = (TextView) convertView.findViewById(R.id.item_content_text);			
			convertView.setTag(mViewHolder);
			
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();	
		}
		// The position indexes the newly list, which holds reply ids; the reply itself comes from
		// the reply map.
		int reply_id = mLogic.getProgressData().getNewlyListItem(position);
		ReportReplyItem mItem = mLogic.getProgressData().getReplyMap(reply_id);
		StaffItem mStaffItem = ta.getDepartData().getStaffMap(mItem.getReplyerId());
		String replyerName = mItem.getReplyerName();
		// The name falls back from the reply's own name to the staff user name and then to the
		// user id as text, so user 42 with neither name shows "42". The chosen name is stored back
		// in the item.
		if(replyerName == null || replyerName.trim().length() == 0){
			replyerName = mStaffItem.getUserName();
			if(replyerName == null || replyerName.trim().length() == 0){
				replyerName = "" + mStaffItem.getUserId();
			}
			mItem.setReplyerName(replyerName);
		}	
		mViewHolder.item_name_text.setText(replyerName);		
		CharSequence contentCS = mItem.getReplyContentCS();
		// SendReplyLogic builds the display content once from the raw reply content, and the
		// result is cached on the item.
		if(contentCS == null){
			contentCS = SendReplyLogic.getReplyShowContent(ta, mItem.getReplyContent());
			mItem.setReplyContentCS(contentCS);
		}		
		mViewHolder.item_content_text.setText(contentCS);
		
		// The stored reply time is multiplied by 1000 before it is formatted as month, day, hour
		// and minute.
		mViewHolder.item_time_text.setText(mDateLogic.getDate(mItem.getReplyTime() * 1000l, "MM月dd日  HH:mm"));
		
		displayImage(mViewHolder.item_pic_image, mStaffItem.getUserUrl());
		
		return convertView;
	}
	
	private void displayImage(ImageView item_pic_image, String url) {
		// The url serves as the cache key, the tag and the only source of the request.
		DisplayImageData data = new DisplayImageData.Builder()
				.setKey(url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(url)
				.setUri(new String[]{url})
				.build();
		
		ImageLoadingListener itemListener = listener;
		
		// The default avatar stands in while loading, on failure and for an empty url; RGB_565
		// bitmaps drop alpha and use two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showStubImage(R.drawable.user_head_default)
				.cacheOnDisc(true)
				.build();
		
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage( data, item_pic_image, options, itemListener);			
	}

	private class ViewHolder {	
		private ImageView item_pic_image;	
		private TextView item_time_text;
		private TextView item_name_text;
		private TextView item_content_text;	
	}
	
	private class NewReplyListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String Tag) {}

		@Override
		public void onLoadingFailed(String Tag) {}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			// Finds the view in the list by the request tag; when no view carries that tag any
			// more, the bitmap is not set.
			ImageView imageView = (ImageView) listView.findViewWithTag(Tag);        
	        if (imageView != null) {  
	        	imageView.setImageBitmap(loadedImage);        
	        }
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {	
			// Uses a ready bitmap when the loader supplies one, and otherwise the resource id.
			if(mBitmap != null)
				imageView.setImageBitmap(mBitmap);
			else
				imageView.setImageResource(imageRes);
		}

		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {}
		
	}
}
