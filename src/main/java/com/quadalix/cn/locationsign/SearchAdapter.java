/*
 * Fills the search result list. Each row shows one staff id from LocSignUserLogic's search list
 * with its name, position, avatar and a selected or unselected mark; a row counts as selected when
 * its id equals the logic's UserId. Avatars load through ImageLoader, keyed and tagged by their
 * url, and MyListener applies each finished bitmap to whichever view in the list carries that tag.
 */
package com.quadalix.cn.locationsign;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;

class SearchAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private LocSignUserLogic mLogic;
	private ListView mListView;
	private MyListener listener;
	private TeamApplication mApplication;
	
	protected SearchAdapter(LocSignUserActivity mSign, LocSignUserLogic mLogic, ListView mListView){
		this.mLogic = mLogic;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mSign);
		mApplication = (TeamApplication) mSign.getApplication();
		listener = new MyListener();
	}

	@Override
	public int getCount() {
		// Reads the shared list live, so calling notifyDataSetChanged after onSearchList is enough
		// to refresh.
		return mLogic.getSearchList().size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		
		// Rows are recycled: inflation and view lookup happen once per row view, and after that
		// the holder stored in the tag is reused.
		if(convertView == null){
			
			mViewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.list_add_depart_item, null);
			
			mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			convertView.setTag(mViewHolder);
			
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every search-list id must have a staff entry, since the row reads it without a null
		// check.
		StaffItem mItem = mApplication.getDepartData().getStaffMap(mLogic.getSearchList().get(position));
		
		mViewHolder.item_select_image.setVisibility(View.VISIBLE);
		if(mItem.getUserId() == mLogic.getUserId()){
			mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
    	}else{
    		mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
    	}
		mViewHolder.item_position_text.setVisibility(View.VISIBLE);
		mViewHolder.item_name_text.setText(mItem.getUserName());
		mViewHolder.item_position_text.setText(mItem.getUserPosition());
		
		displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
		
		return convertView;
	}
	
	/**
	 * Uses the url as cache key, as tag and as the only source. The default head picture shows
	 * while loading, on failure and for an empty url, and decoding uses RGB_565.
	 */
	private void displayImage(ImageView item_pic_image, String url){
		DisplayImageData data = new DisplayImageData.Builder()
		                   .setKey(url)
		                   .setPictureType(DisplayImageData.PictureType.PREVIEW)
		                   .setTag(url)
		                   .setUri(new String[]{url}).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		                    .bitmapConfig(Bitmap.Config.RGB_565)
		                    .showImageOnFail(R.drawable.user_head_default)
		                    .showImageForEmptyUri(R.drawable.user_head_default)
		                    .showStubImage(R.drawable.user_head_default)
		                    .cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	class ViewHolder{
		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;		
	}
	
	class MyListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String Tag) {
			
		}

		@Override
		public void onLoadingFailed(String Tag) {
			
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			
			// Finds the view in the list carrying the tag the loader reports, which displayImage
			// set to the url; if no such view is attached now, null comes back and the bitmap is
			// not applied.
			ImageView imageView = (ImageView) mListView.findViewWithTag(Tag);
			if(imageView != null){
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int Resid) {
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(Resid);
			}
		}

		@Override
		public void onProgressUpdate(String Tag, int total, int current) {
			
		}
	}
}
