/*
 * Binds a list of user ids to rows that show each staff member's name, position and avatar. Rows
 * reuse their inflated views through ViewHolder, and only the last row draws the full-width bottom
 * line. Avatars load asynchronously through ImageLoader using the picture URL as the tag.
 * SearchDepartListener then finds the matching view in the ListView by that tag and sets the
 * bitmap, so loads that finish late land on whatever view still carries that URL.
 */
package com.quadalix.cn.customer;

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
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class SearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference, so getCount follows any change the caller makes before
	 * notifying.
	 */
	private ArrayList<Integer> mList;
	private TeamApplication mApplication;
	private SearchDepartListener listener;
	private ListView mListView;

	/**
	 * The ListView is kept so that the completion callback can search it by tag.
	 */
	public SearchAdapter(Activity mActivity, ArrayList<Integer> mList, ListView mListView) {
		this.mList = mList;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_depart_item, null);
			holder.item_pic_image = (ImageView) convertView
					.findViewById(R.id.item_pic_image);
			holder.item_name_text = (TextView) convertView
					.findViewById(R.id.item_name_text);
			holder.item_position_text = (TextView) convertView
					.findViewById(R.id.item_position_text);
			holder.item_margin_line = (ImageView) convertView
					.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView
					.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With three rows, positions 0 and 1 show the margin line and position 2 shows the bottom
		// line.
		if (position == getCount() - 1) {
			holder.item_bottom_line.setVisibility(View.VISIBLE);
			holder.item_margin_line.setVisibility(View.GONE);
		} else {
			holder.item_bottom_line.setVisibility(View.GONE);
			holder.item_margin_line.setVisibility(View.VISIBLE);
		}

		int user_id = mList.get(position);
		// Each id is assumed to resolve in the application's staff map.
		StaffItem mItem = mApplication.getDepartData().getStaffMap(user_id);
		holder.item_position_text.setVisibility(View.VISIBLE);
		holder.item_name_text.setText(mItem.getUserName());
		holder.item_position_text.setText(mItem.getUserPosition());

		displayImage(holder.item_pic_image, mItem.getUserUrl());

		return convertView;
	}

	/**
	 * The URL is the cache key, the tag and the only URI. Failed, empty and pending loads all show
	 * the default head drawable, and loaded images are decoded as RGB_565 and cached on disc.
	 */
	private void displayImage(ImageView item_pic_image, String picUrl) {
		DisplayImageData dData = new DisplayImageData.Builder().setKey(picUrl)
				.setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(picUrl).setUri(new String[] { picUrl }).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showStubImage(R.drawable.user_head_default).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(dData, item_pic_image, options,
				listener);
	}

	class SearchDepartListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String Tag) {
		}

		@Override
		public void onLoadingFailed(String Tag) {
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			// findViewWithTag returns the first match or null, so an image is dropped when no row
			// carries the tag any longer. When two rows share a URL, only the first one found gets
			// the image.
			ImageView imageView = (ImageView) mListView.findViewWithTag(Tag);
			if (imageView != null)
				imageView.setImageBitmap(loadedImage);
		}

		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,
				int ResId) {
			// A null bitmap falls back to the resource id.
			if (mBitmap != null)
				imageView.setImageBitmap(mBitmap);
			else
				imageView.setImageResource(ResId);
		}

	}

	/**
	 * Caches the child views on the row so that rebinding skips findViewById.
	 */
	class ViewHolder {

		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;
		ImageView item_bottom_line;
		ImageView item_margin_line;

	}

}
