/*
 * Turns a list of staff ids into picker rows. Each row looks up the staff member in the
 * application's department data, then shows the name, the position and the avatar, and marks the
 * row selected when the tree data's select list holds the id. Avatars are loaded through
 * ImageLoader with the url as key and tag. A single listener puts each finished bitmap into
 * whatever ImageView in the list view still carries that tag.
 */
package com.quadalix.cn.customer.info;

import android.app.Activity;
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
import com.quadalix.cn.depart.TreeData;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Lists staff ids from mList (LeaderUserActivity's search). A row is marked selected when its id is
 * in the tree data's select list.
 */
public class SearchAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so changes the caller makes to this list show once the
	 * adapter is notified.
	 */
	private ArrayList<Integer> mList;
	private TreeData mTreeData;
	private LayoutInflater inflater;
	private TeamApplication mApplication;
	private ListView mListView;
	/**
	 * One listener is shared by every row's image load.
	 */
	private SearchDepartListener listener;

	public SearchAdapter(Activity mActivity, ArrayList<Integer> mList,
			TreeData mTreeData, ListView mListView) {
		this.mList = mList;
		this.mTreeData = mTreeData;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mActivity);
		mApplication = (TeamApplication) mActivity.getApplication();
		listener = new SearchDepartListener();
	}

	@Override
	public int getCount() {
		return mList.size();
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
		// Only a new row inflates its views; a recycled row reuses the holder stored in its tag.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_add_depart_item,null);
			mViewHolder.item_select_image = (ImageView)convertView.findViewById(R.id.item_select_image);
			mViewHolder.item_pic_image = (ImageView)convertView.findViewById(R.id.item_pic_image);
			mViewHolder.item_name_text = (TextView)convertView.findViewById(R.id.item_name_text);
			mViewHolder.item_position_text = (TextView)convertView.findViewById(R.id.item_position_text);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// Every bind looks the row's data up again by its id, so a renamed staff member shows once
		// the list redraws.
		StaffItem mItem = mApplication.getDepartData().getStaffMap(mList.get(position));
		mViewHolder.item_position_text.setVisibility(View.VISIBLE);
		mViewHolder.item_name_text.setText(mItem.getUserName());
		mViewHolder.item_position_text.setText(mItem.getUserPosition());
		displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
		// The mark is read from the tree data on every bind, so a selection change shows after
		// notifyDataSetChanged.
		if(mTreeData.containsSelectList(mList.get(position))){
			mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
		}else{
			mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView item_select_image, item_pic_image;
		TextView item_name_text, item_position_text;
	}
	
	private void displayImage(ImageView item_pic_image,String url){
		// The url serves as the cache key, the tag and the only uri, so two rows with the same
		// avatar share one cached preview.
		DisplayImageData image = new DisplayImageData.Builder()
				.setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(url).setUri(new String[] { url }).build();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. The default head
		// shows while loading, on failure and for an empty url.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showStubImage(R.drawable.user_head_default).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(image, item_pic_image, option,listener);
	}

	class SearchDepartListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String Tag) {

		}

		@Override
		public void onLoadingFailed(String Tag) {

		}

		@Override
		public void onLoadingComplete(String Tag, android.graphics.Bitmap loadedImage) {
			// A recycled row may now show another person, so the bitmap is only set if some view
			// still has this url as its tag.
			ImageView imageView = (ImageView) mListView.findViewWithTag(Tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}
		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {

		}
		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,
				int imageRes) {
			// The loader supplies either a ready bitmap or a resource id for the row's placeholder
			// image.
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(imageRes);
			}
		}
	}

}
