/*
 * Shows the users picked in the copy-select screen as a single horizontal row of avatar-and-name
 * cells in a GridView. Both getCount and getView read the same selection list from the logic's
 * tree data, and each entry is a user id that is resolved to a StaffItem held by the application.
 * onShowNumColumns must be called after the selection changes so that the column count and the
 * container width match the new count before the grid redraws. Avatars load through the shared
 * ImageLoader, and the inner listener applies each finished bitmap to the view it finds in the
 * grid.
 */
package com.quadalix.cn.apply.selectuser;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.PictureLogic;

class AddGroupAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private TeamApplication mApplication;
	private CopySelectUserLogic mLogic;
	private PictureLogic mPictureLogic;
	private GridView mGridView;
	/**
	 * Cell width and per-cell gap in pixels, converted once from 70dp and 2dp for the activity's
	 * screen density.
	 */
	private final int ItemWidth;
	private final int Itempin;
	
	private AddGroupListener listener;
	
	protected AddGroupAdapter(CopySelectUserActivity mCopySelect,CopySelectUserLogic mLogic,GridView mGridView){
		this.mLogic = mLogic;
		this.mGridView = mGridView;
		this.mApplication = (TeamApplication) mCopySelect.getApplication();
		inflater = LayoutInflater.from(mCopySelect);
		mPictureLogic = new PictureLogic();
		ItemWidth = mPictureLogic.dip2px(mCopySelect, 70);
		Itempin = mPictureLogic.dip2px(mCopySelect, 2);
		listener = new AddGroupListener();
	}
	
	/**
	 * Sets one column per selected user so the grid never wraps to a second row, then calls
	 * notifyDataSetChanged so cells are rebuilt for the new count.
	 */
	public void onShowNumColumns(LinearLayout pic_data_layout){ 	
		int size=getCount();  
		mGridView.setNumColumns(size); 
		// Widen the container so all selected users fit in a single row
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pic_data_layout.getLayoutParams(); 
		// For example, with 3 users on a screen where dip2px gives 140 and 4, the width is 140*3 +
		// 4*3 = 432px; with no users the width is 0.
		params.width =ItemWidth*size + Itempin*size;  
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		pic_data_layout.setLayoutParams(params); 
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mLogic.getTreeData().getSelectListSize();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder mViewHolder;
		if(view == null){
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.gallery_pic_item, null);
			mViewHolder.pic_data_image = (ImageView) view.findViewById(R.id.pic_data_image);
			mViewHolder.name_text = (TextView) view.findViewById(R.id.name_text);
			view.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) view.getTag();
		}
		// The position indexes the selection list, which holds user ids; the id is then looked up
		// in the application's department staff map.
		int m_uid = mLogic.getTreeData().getSelectListItem(position);
		StaffItem mItem = mApplication.getDepartData().getStaffMap(m_uid);
		displayImage(mViewHolder.pic_data_image, mItem.getUserUrl());
		mViewHolder.name_text.setText(mItem.getUserName());
		return view;
	}
	
	/**
	 * The url serves as cache key, tag and only uri. RGB_565 stores 2 bytes per pixel instead of
	 * the 4 used by ARGB_8888. The default head image appears while loading, on failure and for an
	 * empty url.
	 */
	private void displayImage(ImageView item_pic_image, String url){
		DisplayImageData data = new DisplayImageData.Builder().setKey(url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[]{url}).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default).showStubImage(R.drawable.user_head_default)
				.cacheOnDisc(true)
				.build();	
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}
	
	private class ViewHolder{
		ImageView pic_data_image;
		TextView name_text;
	}
	
	private class AddGroupListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String Tag) {
		}

		@Override
		public void onLoadingFailed(String Tag) {
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap mBitmap) {
			// Finds the grid child whose tag equals the loader's tag string; if the grid currently
			// holds no such view, the bitmap is dropped.
			ImageView mImageView = (ImageView) mGridView.findViewWithTag(Tag);
			if(mImageView != null){
				mImageView.setImageBitmap(mBitmap);
			}
		}

		@Override
		public void onLoadingDefault(ImageView mView, Bitmap bitmap,
				int default_id) {
			// The loader either supplies a bitmap directly or falls back to the given default
			// resource id.
			if(bitmap != null){
				mView.setImageBitmap(bitmap);
			}else{
				mView.setImageResource(default_id);
			}
		}

		@Override
		public void onProgressUpdate(String Tag, int current, int total) {
		}
	}
}
