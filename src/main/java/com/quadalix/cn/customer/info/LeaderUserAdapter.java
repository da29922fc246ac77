/*
 * Feeds the department tree list. Row 0 is a header holding a group layout and a search entry, and
 * each later row shows the tree item at position - 1. A department row shows its name and a fixed
 * logo. A staff row shows name, position, an avatar loaded through ImageLoader and a selected or
 * not-selected marker taken from the logic. TrackListener puts loaded bitmaps into rows found by
 * tag and routes clicks: group names go to the logic, and the search entry goes to the activity's
 * slide-up animation. The header's group_layout is kept after binding so onChangedGroupView can
 * rebuild it without a full refresh.
 */
package com.quadalix.cn.customer.info;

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

class LeaderUserAdapter extends BaseAdapter {

	private LeaderUserActivity mTrack;
	private LeaderUserLogic mLogic;
	/**
	 * The header's group layout from its most recent bind; it stays null until row 0 has been
	 * drawn.
	 */
	private LinearLayout group_layout;
	private TrackListener listener;
	private TeamApplication mApplication;
	private ListView mListView;
	private LayoutInflater inflater;

	protected LeaderUserAdapter(LeaderUserActivity mTrack, LeaderUserLogic mLogic, ListView mListView) {
		this.mTrack = mTrack;
		this.mLogic = mLogic;
		this.mListView = mListView;
		this.inflater = LayoutInflater.from(mTrack);
		this.mApplication = (TeamApplication) mTrack.getApplication();
		this.listener = new TrackListener();
	}

	@Override
	public int getCount() {
		// One extra row for the header; five tree items give six rows.
		return mLogic.getTreeData().getTreeIdListSize() + 1;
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
		// Two view types keep the header and tree rows from being recycled into each other, so a
		// convertView always matches its position's layout.
		int type;
		switch (position) {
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
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.list_track_top_item, null);
				mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
				mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
				break;
			default:
				convertView = inflater.inflate(R.layout.list_track_depart_item, null);
				mViewHolder.item_status_image = (ImageView) convertView.findViewById(R.id.item_status_image);
				mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
				// Starts visible; onDepartItem then hides or shows it for each item.
				mViewHolder.item_position_text.setVisibility(View.VISIBLE);
				break;
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		switch (getItemViewType(position)) {
		case 0:
			group_layout = mViewHolder.group_layout;
			// The click listener and the group views are reapplied on every header bind, since the
			// header view may be recycled.
			mViewHolder.search_layout.setOnClickListener(listener);
			mLogic.addGroupView(mViewHolder.group_layout, listener);
			break;
		default:
			// Skips the header: position 1 maps to tree item 0.
			onDepartItem(mViewHolder, position - 1);
			break;
		}
		return convertView;
	}

	private void onDepartItem(ViewHolder mViewHolder, int position) {
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		if (item.isDepart()) {
			DepartItem mItem = mApplication.getDepartData().getDepartMap(item.getId());
			mViewHolder.item_status_image.setVisibility(View.GONE);
			mViewHolder.item_position_text.setVisibility(View.GONE);
			mViewHolder.item_name_text.setText(mItem.getDepartName());
			// An empty tag replaces any earlier one on a recycled view, so onLoadingComplete,
			// which looks views up by tag, matches this one only for an empty tag.
			mViewHolder.item_pic_image.setTag("");
			mViewHolder.item_pic_image.setImageResource(R.drawable.depart_logo);
		} else {
			mViewHolder.item_status_image.setVisibility(View.VISIBLE);
			StaffItem mItem = mApplication.getDepartData().getStaffMap(item.getId());
			mViewHolder.item_position_text.setVisibility(View.VISIBLE);
			mViewHolder.item_name_text.setText(mItem.getUserName());
			mViewHolder.item_position_text.setText(mItem.getUserPosition());
			displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
			// Selection state is read from the logic on every bind, so the marker changes after
			// the activity calls notifyDataSetChanged.
			if (mLogic.isStaffSelect(mItem.getUserId())) {
				mViewHolder.item_status_image.setImageResource(R.drawable.selected_logo);
			} else {
				mViewHolder.item_status_image.setImageResource(R.drawable.not_selected_logo);
			}
		}

	}

	private void displayImage(ImageView item_pic_image, String url) {
		// The URL serves as cache key, tag and only URI. RGB_565 stores 2 bytes per pixel,
		// compared with 4 for ARGB_8888, and the default head image covers stub, empty-URI and
		// failure cases.
		DisplayImageData data = new DisplayImageData.Builder().setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[] { url }).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default).showStubImage(R.drawable.user_head_default).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	/**
	 * Rebuilds only the cached header's group views, and does nothing if the header has never been
	 * bound.
	 */
	protected void onChangedGroupView() {
		if (group_layout != null) {
			mLogic.addGroupView(group_layout, listener);
		}
	}

	class TrackListener implements ImageLoadingListener, View.OnClickListener {

		@Override
		public void onLoadingStarted(String Tag) {
		}

		@Override
		public void onLoadingFailed(String Tag) {
		}

		@Override
		public void onLoadingComplete(String Tag, Bitmap loadedImage) {
			// The row is looked up by tag within this list at completion time; if no view carries
			// that tag any more, the bitmap is not applied.
			ImageView imageView = (ImageView) mListView.findViewWithTag(Tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			// A bitmap handed over directly is used if present; otherwise the given drawable
			// resource is shown.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String Tag, int offset, int len) {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_name_text:
				// Group name views carry a tag whose string form identifies the group for the
				// logic.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			case R.id.search_layout:
				// Starts the slide-up; the search panel opens when that animation ends.
				mTrack.onShowTopAnimation();
				break;
			}
		}

	}

	class ViewHolder {
		ImageView item_pic_image, item_status_image;
		TextView item_name_text, item_position_text;
		LinearLayout group_layout;
		LinearLayout search_layout;
	}

}
