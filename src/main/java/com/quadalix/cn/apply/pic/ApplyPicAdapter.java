/*
 * Grid adapter showing picked images plus a trailing add tile, with square cells sized so numClus
 * columns fill the screen width. getCount adds the add tile only while there are fewer images than
 * maxCount. getView fills image positions through the shared image loader and the last position
 * with the add drawable. Loaded bitmaps are applied by looking up the grid child whose tag matches
 * the tag the loader reports, and the URL is passed as that tag.
 */
package com.quadalix.cn.apply.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadalix.R;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.logic.PictureLogic;

public class ApplyPicAdapter extends BaseAdapter {

	private ArrayList<ImageUrlItem> imageUrls;
	private LayoutInflater inflater;
	private int maxCount;
	private AddGroupListener listener;
	private LinearLayout.LayoutParams params;
	private GridView mGridView;

	public ApplyPicAdapter(Context mContext, ArrayList<ImageUrlItem> imageUrls, int maxCount, GridView mGridView, int numClus) {
		initValue(mContext, imageUrls, maxCount, mGridView, numClus);
	}

	public ApplyPicAdapter(Context mContext, ArrayList<ImageUrlItem> imageUrls, GridView mGridView, int numClus) {
		// Defaults to a cap of 9 images.
		initValue(mContext, imageUrls, 9, mGridView, numClus);
	}

	private void initValue(Context mContext, ArrayList<ImageUrlItem> imageUrls, int maxCount, GridView mGridView, int numClus) {
		this.mGridView = mGridView;
		this.imageUrls = imageUrls;
		this.maxCount = maxCount;
		// A transparent selector removes the grid's press highlight.
		mGridView.setSelector(new ColorDrawable(0));

		inflater = LayoutInflater.from(mContext);
		PictureLogic mPictureLogic = new PictureLogic();
		// Worked example: with numClus 3 the gaps are (3+1)*11 = 44 dp; if dip2px gives 132 px on
		// a 1080 px screen, each cell is (1080-132)/3 = 316 px square.
		int space = mPictureLogic.dip2px(mContext, (numClus + 1) * 11);
		int sw = mContext.getResources().getDisplayMetrics().widthPixels;
		int ItemWidth = (sw - space) / numClus;
		params = new LinearLayout.LayoutParams(ItemWidth, ItemWidth);
		listener = new AddGroupListener();
	}
	
	public void setMaxCount(int maxCount){
		this.maxCount = maxCount;
		// Redraws so the add tile appears or disappears under the new cap at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = imageUrls.size();
		// With maxCount 9, four images give 5 cells and nine images give exactly 9 cells with no
		// add tile.
		if (size < maxCount) {
			size += 1;
		}
		return size;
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
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// Layout params are set only when a cell is inflated; recycled cells keep them.
			convertView = inflater.inflate(R.layout.gallery_work_pic_item, null);
			mViewHolder.picImg = (ImageView) convertView.findViewById(R.id.pic_data_image);
			mViewHolder.picImg.setLayoutParams(params);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions below the list size are images, and the one extra position is the add tile.
		if (position < imageUrls.size()) {
			displayImage(mViewHolder.picImg, imageUrls.get(position).getSmall_pic_url());
		} else {
			// Writing a fixed tag replaces whatever tag a recycled image cell carried.
			mViewHolder.picImg.setTag("1");
			mViewHolder.picImg.setImageResource(R.drawable.reply_add_pic_selecteor);
		}

		return convertView;
	}
	
	private void displayImage(ImageView item_pic_image, String url) {
		// Key, tag and URI are all the small-picture URL, so one URL identifies the cache entry
		// and the target view.
		DisplayImageData data = new DisplayImageData.Builder()
				.setKey(url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(url).setUri(new String[] {url})
				.build();

		// RGB_565 uses half the memory per pixel of ARGB_8888. One default drawable covers the
		// stub, empty-URI and failure states.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.pic_down_default)
				.showImageForEmptyUri(R.drawable.pic_down_default)
				.showStubImage(R.drawable.pic_down_default)
				.cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	private class AddGroupListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String Tag) {

		}

		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {

		}

		@Override
		public void onLoadingFailed(String Tag) {

		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			// Gives null once the cell has been rebound to another URL or has left the grid; the
			// bitmap is then dropped.
			ImageView imageView = (ImageView) mGridView.findViewWithTag(Tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			// Prefers a bitmap the loader already has and otherwise falls back to the given
			// resource.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}

	}

	private class ViewHolder {
		ImageView picImg;
	}

}
