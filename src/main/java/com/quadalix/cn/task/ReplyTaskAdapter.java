/*
 * Feeds a single-row GridView of reply pictures. It shows one cell per image URL held by
 * ReplyTaskLogic, plus an add-picture cell while there are fewer than three images.
 * onShowNumColumns sets the column count to the cell count and widens the parent layout so the row
 * fits. Pictures load through the shared ImageLoader, and the listener places each finished bitmap
 * on the grid view whose tag matches.
 */
package com.quadalix.cn.task;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadalix.R;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import org.talbenor.logic.PictureLogic;

public class ReplyTaskAdapter extends BaseAdapter {

	/**
	 * Cell width of 60dp and spacing of 5dp are converted to pixels once, so the row width can be
	 * computed from the count.
	 */
	private final int ItemWidth;
	private final int Itempin;
	private GridView mGridView;
	private ReplyTaskLogic mLogic;
	private PictureLogic mPictureLogic;
	private LayoutInflater inflater;
	private AddGroupListener listener;

	public ReplyTaskAdapter(ReplyTaskActivity mReplyTask, ReplyTaskLogic mLogic, GridView mGridView) {
		this.mLogic = mLogic;
		this.mGridView = mGridView;
		inflater = LayoutInflater.from(mReplyTask);
		mPictureLogic = new PictureLogic();
		ItemWidth = mPictureLogic.dip2px(mReplyTask, 60.0F);
		Itempin = mPictureLogic.dip2px(mReplyTask, 5.0F);
		listener = new AddGroupListener();
	}

	protected void onShowNumColumns(LinearLayout pic_data_layout) {

		int size = getCount();
		mGridView.setNumColumns(size);

		// The cast requires the layout's parent to give it FrameLayout parameters; any other type
		// throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pic_data_layout.getLayoutParams();

		// For example, two images give three cells, so the width is 3 × 60dp + 3 × 5dp = 195dp in
		// pixels.
		params.width = ItemWidth * size + Itempin * size;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;

		pic_data_layout.setLayoutParams(params);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		int size = mLogic.getImageUrls().size();
		// 图片不足3张时多出一个添加按钮
		if (size < 3) {
			size++;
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

		// Reuses recycled rows through the ViewHolder so the layout is inflated only for new
		// views.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_work_pic_item, null);
			mViewHolder.pic_data_image = (ImageView) convertView.findViewById(R.id.pic_data_image);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions past the last URL can only be the single add cell.
		if (position < mLogic.getImageUrls().size()) {
			displayImage(mViewHolder.pic_data_image, ((ImageUrlItem) mLogic.getImageUrls().get(position)).getSmall_pic_url());
		} else {
			// The add cell's image view is tagged "1" and shows the add-picture drawable instead
			// of a loaded image.
			mViewHolder.pic_data_image.setTag("1");
			mViewHolder.pic_data_image.setImageResource(R.drawable.reply_add_pic_selecteor);
		}
		return convertView;
	}

	private void displayImage(ImageView item_pic_image, String url) {

		DisplayImageData data = new DisplayImageData.Builder().setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url)
				.setUri(new String[] { url }).build();
		// RGB_565 stores two bytes per pixel instead of four; the default picture covers the
		// loading, failed and empty-URL cases.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.pic_down_default)
				.showImageForEmptyUri(R.drawable.pic_down_default).showStubImage(R.drawable.pic_down_default).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	class AddGroupListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String Tag) {

		}

		@Override
		public void onLoadingFailed(String Tag) {

		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {

			// The lookup may return null, for example when no view in the grid carries that tag,
			// and the bitmap is then dropped.
			ImageView imageView = (ImageView) mGridView.findViewWithTag(Tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			// Shows the bitmap it is given, or falls back to the resource id when it is null.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String uri, int current, int total) {

		}

	}

	class ViewHolder {

		ImageView pic_data_image;
	}
}
