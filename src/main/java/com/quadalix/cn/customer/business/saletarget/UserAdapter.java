/*
 * Feeds the department list: row 0 is a header holding the search entry and the group views built
 * by UserLogic.addGroupView, and every later row draws one entry of mLogic's tree data. Each tree
 * entry's id is resolved in the application's department data as either a department or a staff
 * member. Staff avatars are loaded through ImageLoader; on completion, TrackListener finds the
 * ImageView in the list by tag and sets the bitmap. TrackListener also sends group-name taps to
 * UserLogic and search-row taps to UserActivity.onShowTopAnimation.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;

class UserAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private TeamApplication mApplication;
	private UserActivity mTrack;
	private UserLogic mLogic;
	private TrackListener listener;
	/**
	 * The group container from the last bind of row 0, kept so onChangedGroupView can rebuild the
	 * groups without a rebind; it stays null until row 0 is first drawn.
	 */
	private LinearLayout group_layout;
	private ListView mListView;
	
	
	protected UserAdapter(UserActivity mTrack,UserLogic mLogic,ListView mListView){
		
		this.mTrack = mTrack;
		this.mLogic = mLogic;
		this.mListView = mListView;
		inflater = LayoutInflater.from(mTrack);
		mApplication = (TeamApplication) mTrack.getApplication();
		listener = new TrackListener();
	}

	@Override
	public int getCount() {
		// Adds the header row to the tree size; for example, 5 tree ids give 6 rows.
		int index = mLogic.getTreeData().getTreeIdListSize();
		// one extra row at the top for the search and group views
		return index + 1;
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
		
		// Position 0 is type 0 (header) and all others are type 1, so recycled views never cross
		// types; this must stay in step with getViewTypeCount returning 2.
		int type = 0;
		switch(position){
		case 0:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		
		// Each type fills only its own holder fields; the other type's fields stay null.
		if(convertView == null){
			
			mViewHolder = new ViewHolder();
			
			switch(getItemViewType(position)){
			case 0:
				
				convertView = inflater.inflate(R.layout.list_track_top_item, null);
				mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
				
				break;
			default:
				
				convertView = inflater.inflate(R.layout.list_add_depart_item, null);
				mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
				
				break;
			}
			
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		switch(getItemViewType(position)){
		case 0:
			
			group_layout = mViewHolder.group_layout;
			
			mViewHolder.search_layout.setOnClickListener(listener);
			
			// The group views are rebuilt every time the header is bound.
			mLogic.addGroupView(mViewHolder.group_layout, listener);
			
			break;
		default:
			
			// Skips the header; for example, list row 3 draws tree index 2.
			onDepartItem(mViewHolder, position - 1);
			
			break;
		}
		
		return convertView;
	}

	
	
	private void onDepartItem(ViewHolder mViewHolder,int position){
		
		TreeItem treeItem = mLogic.getTreeData().getTreeIdListItem(position);
		// Departments show a fixed logo with no position or selection mark; staff show a selection
		// mark, position text and a loaded avatar.
		if(treeItem.isDepart()){
			DepartItem mItem = mApplication.getDepartData().getDepartMap(treeItem.getId());
			
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			// Clears the view's tag so that a bitmap arriving later for a staff URL cannot find
			// this recycled view through findViewWithTag.
			mViewHolder.item_pic_image.setTag("");
			mViewHolder.item_pic_image.setImageResource(R.drawable.depart_logo);
			mViewHolder.item_select_image.setVisibility(View.GONE);
			
		}else{
			StaffItem mItem = mApplication.getDepartData().getStaffMap(treeItem.getId());
			
			mViewHolder.item_select_image.setVisibility(View.VISIBLE);
			
			// Only the staff member whose id equals mLogic's staff id is shown as selected.
			if(treeItem.getId() == mLogic.getStaffId()){
				mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
			}else{
				mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
			}
			
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
		}
	}

	/**
	 * Uses the URL as the load key, tag and only URI; the default head image is shown while
	 * loading, on failure and for an empty URI, and results are decoded as RGB_565 and cached on
	 * disk.
	 */
	private void displayImage(ImageView item_pic_image,String url){
		DisplayImageData mDisplayImageData = new DisplayImageData.Builder()
		.setKey(url)
		.setPictureType(DisplayImageData.PictureType.PREVIEW)
		.setTag(url)
		.setUri(new String[]{url}).build();

		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.user_head_default)
		.showImageForEmptyUri(R.drawable.user_head_default).showStubImage(R.drawable.user_head_default)
		.cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(mDisplayImageData, item_pic_image, mDisplayImageOptions, listener);
	}

	protected void onChangedGroupView(){
		if(group_layout != null){
			mLogic.addGroupView(group_layout, listener);
		}
	}
	
	
	class TrackListener implements ImageLoadingListener,View.OnClickListener{
		
		@Override
		public void onLoadingStarted(String Tag) {
			
		}

		@Override
		public void onLoadingFailed(String Tag) {
			
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			// If no view in the list carries this tag, for example because the row was recycled
			// for another item, the bitmap is dropped.
			ImageView mImageView = (ImageView) mListView.findViewWithTag(Tag);
			if(mImageView != null ){
				mImageView.setImageBitmap(loadedImage);
			}
		}
		
		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,int imageRes) {
			// Uses the supplied bitmap when there is one, and otherwise falls back to the given
			// resource.
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(imageRes);
			}

		}

		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {
			
		}

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			
			case R.id.group_name_text:
				
				// The clicked view's tag, as a string, identifies the group for mLogic, so
				// group-name views need a non-null tag.
				mLogic.onClickGroupView(v.getTag().toString());
				
				break;
			case R.id.search_layout:
				
				// Starts the upward slide, whose end opens the search layout in UserActivity.
				mTrack.onShowTopAnimation();
				
				break;
			}
			
		}
		
	}
	
	/**
	 * Holds the header fields (group_layout, search_layout) and the item fields; only the set
	 * matching the row's type is filled.
	 */
	class ViewHolder{
		LinearLayout group_layout;
		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;
		LinearLayout search_layout;
	}
}
