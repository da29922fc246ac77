/*
 * Builds the list screen's body: for each class held by StaffStarListLogic it inflates a section
 * with a title, an optional new badge and a grid of star cells. Cell sizes are computed once in
 * the constructor from the screen width. Each grid gets its own adapter, kept in adapterList so
 * notifyDataSetChanged can refresh them all. Adapters read counts and stars from the logic on each
 * call, so changed stars appear after a refresh, but a change in the class list needs
 * addListItemView again. Tapping a cell opens StaffStarInfoActivity for that star.
 */
package com.quadalix.cn.staffstar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.view.MyGridView;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.PictureLogic;

class StaffStarListItem {

	private StaffStarListActivity star;
	private StaffStarListLogic mLogic;
	private TeamApplication ta;

	private LinearLayout container;
	private final LinearLayout.LayoutParams params;
	/**
	 * itemWidth is one grid column; itemWidth2 and imgWidth are 4 dp and 8 dp narrower and size
	 * the cell's contents and picture.
	 */
	private final int itemWidth;
	private final int itemWidth2;
	private final int imgWidth;

	private ArrayList<MyAdpater> adapterList;

	public StaffStarListItem(StaffStarListActivity star, StaffStarListLogic mLogic, LinearLayout container) {
		this.star = star;
		this.mLogic = mLogic;
		this.container = container;
		adapterList = new ArrayList<StaffStarListItem.MyAdpater>();
		ta = (TeamApplication) star.getApplicationContext();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int numClus = 3;
		PictureLogic mPictureLogic = new PictureLogic();
		int space = mPictureLogic.dip2px(star, 6 * 3);
		int padding = mPictureLogic.dip2px(star, 11.0F);
		int sw = star.getResources().getDisplayMetrics().widthPixels;
		// Three columns share the screen width less 18 dp of gaps and 11 dp of padding on each
		// side. Example: on a 1080 px screen where the gaps come to 54 px and each padding to 33
		// px, itemWidth = (1080 - 54 - 66) / 3 = 320, and integer division drops any remainder.
		itemWidth = (sw - space - padding * 2) / numClus;
		itemWidth2 = itemWidth - mPictureLogic.dip2px(star, 4.0F);
		imgWidth = itemWidth - mPictureLogic.dip2px(star, 8.0F);
	}

	public void addListItemView() {
		// Clearing both the views and adapterList first keeps exactly one adapter per visible
		// section, so a rebuild leaves no stale adapters behind.
		container.removeAllViews();
		adapterList.clear();
		for (int i = 0; i < mLogic.getStaffStarClassSize(); i++) {
			addItem(i);
		}
	}

	public void notifyDataSetChanged() {
		for (int i = 0; i < adapterList.size(); i++) {
			adapterList.get(i).notifyDataSetChanged();
		}
	}

	private void addItem(int position) {
		View view = View.inflate(star, R.layout.include_staffstar_list_item, null);
		container.addView(view, params);
		if (position != 0) {
			view.findViewById(R.id.top_img).setVisibility(View.VISIBLE);
		}

		TextView item_title = (TextView) view.findViewById(R.id.item_title);
		StaffStarClassData clsData = mLogic.getStaffStarClassData(position);
		item_title.setText(clsData.getClass_name());
		long sysTime = ta.getSystermTime();
		// Both times are treated as seconds: a difference of 259200 gives 3.0 days and shows the
		// badge, while 6 days gives 6.0 and hides it. An update time later than the system time
		// gives a negative difference, which also shows the badge.
		long diffTime = sysTime - clsData.getUpdate_time();
		// mark the class as new when updated within the last 5 days
		if ((diffTime * 1.0 / 86400.0) <= 5.0) {
			view.findViewById(R.id.item_new).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.item_new).setVisibility(View.GONE);
		}

		MyGridView item_grid = (MyGridView) view.findViewById(R.id.item_grid);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = mLogic.getStaffStarSize(clsData.getClass_id());
		// Fewer than three stars shrink the grid to fit: 2 stars give a width of 2 * itemWidth
		// plus 12 dp and two columns, and 0 stars give zero width and zero columns. Three or more
		// stars always use three columns.
		if (size < 3) {
			int space = new PictureLogic().dip2px(star, size * 6);
			params.width = (itemWidth * size) + space;
			item_grid.setNumColumns(size);
		} else {
			int space = new PictureLogic().dip2px(star, 6 * 3.0F);
			params.width = (itemWidth * 3) + space;
			item_grid.setNumColumns(3);
		}
		item_grid.setLayoutParams(params);
		item_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The listener keeps the section index, not the class id, and reads the class again from
		// the logic when a cell is tapped.
		item_grid.setOnItemClickListener(new MyListener(position));

		MyAdpater adpater = new MyAdpater(position, item_grid);
		adapterList.add(adpater);
		item_grid.setAdapter(adpater);
	}

	class MyListener implements AdapterView.OnItemClickListener {

		private int clsPosition;

		public MyListener(int clsPosition) {
			super();
			this.clsPosition = clsPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			StaffStarClassData clsData = mLogic.getStaffStarClassData(clsPosition);
			int classId = clsData.getClass_id();
			String className = clsData.getClass_name();
			// The grid position indexes that class's stars in the same order the adapter used to
			// draw them.
			StaffStarData starData = mLogic.getStaffStarData(classId, position);
			int staffId = starData.getStar_id();
			Intent intent = new Intent(star, StaffStarInfoActivity.class);
			intent.putExtra(StaffStarInfoActivity.Value_ClassId, classId);
			intent.putExtra(StaffStarInfoActivity.Value_ClassName, className);
			intent.putExtra(StaffStarInfoActivity.Value_StaffId, staffId);
			// Started for a result so this screen can reload when the detail screen reports the
			// star deleted.
			star.startActivityForResult(intent, StaffStarInfoActivity.request_code);
		}
	}

	private void displayImage(ImageView item_pic_image, String url, int classId, ImageLoadingListener listener) {
		// The tag appends the class id to the URL, so the same picture in two classes' grids gets
		// different tags; the cache key stays the bare URL. imgWidth is passed as the display
		// width.
		DisplayImageData data = new DisplayImageData.Builder().setKey(url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(new StringBuilder(String.valueOf(url)).append("_").append(classId).toString()).setUri(new String[] { url })
				.build();
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ygzx_default_head)
				.showImageForEmptyUri(R.drawable.ygzx_default_head).showStubImage(R.drawable.ygzx_default_head).cacheOnDisc(true).setShowWidth(imgWidth)
				.build();

		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	class MyPicLoadListener implements ImageLoadingListener {
		private MyGridView item_grid;

		public MyPicLoadListener(MyGridView item_grid) {
			super();
			this.item_grid = item_grid;
		}

		@Override
		public void onProgressUpdate(String tag, int curProgress, int maxProgress) {
		}

		@Override
		public void onLoadingStarted(String tag) {
		}

		@Override
		public void onLoadingFailed(String tag) {
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// Looks up, inside this grid only, the view carrying the finished load's tag; when no
			// such view is found, the bitmap is dropped.
			ImageView imageView = (ImageView) item_grid.findViewWithTag(tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}
	}

	class MyAdpater extends BaseAdapter {

		private MyGridView item_grid;
		private final int classId;

		public MyAdpater(int clsPosition, MyGridView item_grid) {
			super();
			this.item_grid = item_grid;
			// The class id is fixed at construction; the position is used only to look it up here.
			classId = mLogic.getStaffStarClassData(clsPosition).getClass_id();
		}

		@Override
		public int getCount() {
			return mLogic.getStaffStarSize(classId);
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listener reads stars from the
			// logic directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizes are applied only when a cell is inflated; recycled views keep them and only
			// get new text and a new picture.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(star, R.layout.list_item_staffstar_list, null);
				holder.item_layout = (FrameLayout) convertView.findViewById(R.id.item_layout);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.img_layout = (LinearLayout) convertView.findViewById(R.id.img_layout);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);

				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.item_layout.getLayoutParams();
				params1.width = itemWidth;
				holder.item_layout.setLayoutParams(params1);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.item_title.getLayoutParams();
				params2.width = itemWidth2;
				holder.item_title.setLayoutParams(params2);

				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.img_layout.getLayoutParams();
				params3.width = itemWidth2;
				params3.height = itemWidth2;
				holder.img_layout.setLayoutParams(params3);

				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) holder.item_img.getLayoutParams();
				params4.width = imgWidth;
				params4.height = imgWidth;
				holder.item_img.setLayoutParams(params4);

				LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) holder.item_name.getLayoutParams();
				params5.width = itemWidth2;
				holder.item_name.setLayoutParams(params5);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StaffStarData starData = mLogic.getStaffStarData(classId, position);
			holder.item_title.setText(starData.getTag_name());
			holder.item_name.setText(starData.getUser_name());

			// A new listener is created for each bind and tied to this grid, because completion
			// looks up the image view by tag within it.
			displayImage(holder.item_img, starData.getSmall_pic(), classId, new MyPicLoadListener(item_grid));
			return convertView;
		}

	}

	class ViewHolder {
		FrameLayout item_layout;
		TextView item_title;
		LinearLayout img_layout;
		ImageView item_img;
		TextView item_name;
	}
}
