/*
 * Works on its own copy of the picture list, taken from saved state when the screen is recreated
 * and otherwise from the intent, so removals never change the caller's PicData. The removed flag
 * is saved along with the list, so a result is still returned after recreation. Every exit passes
 * through the overridden finish, which attaches the shortened list only when a picture was
 * actually removed; the start index comes only from the intent.
 */
package com.quadalix.cn.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * The pictures of a record, one a page, from "picData" (list and start index). With "add" (the
 * picture grid of a create screen) a picture can be removed; the screen then returns 1003 with
 * the remaining list as "picData".
 */
public class ShowBigGalleryActivity extends MyActivity {

	private static final int RESULT_PIC_CHANGED = 1003;

	private ArrayList<ImageUrlItem> imageUrls;
	private ViewPager pager;
	private TextView titleText;
	private boolean removed;
	private MyListener listener = new MyListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_gallery);
		PicData data = getIntent().getParcelableExtra("picData");
		// Saved state wins because its list may already be shorter than the one in the intent.
		PicData saved = savedInstanceState != null ? (PicData) savedInstanceState.getParcelable("picData") : null;
		if (saved != null) {
			imageUrls = new ArrayList<ImageUrlItem>(saved.getImageUrls());
		} else {
			imageUrls = data != null ? new ArrayList<ImageUrlItem>(data.getImageUrls()) : new ArrayList<ImageUrlItem>();
		}
		removed = savedInstanceState != null && savedInstanceState.getBoolean("removed");
		boolean canRemove = getIntent().getBooleanExtra("add", false);

		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_image).setOnClickListener(listener);
		View deleteImage = findViewById(R.id.delete_image);
		deleteImage.setVisibility(canRemove ? View.VISIBLE : View.GONE);
		deleteImage.setOnClickListener(listener);

		pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new GalleryAdapter());
		pager.setOnPageChangeListener(listener);
		// Index 0 needs no move and an index past the list is ignored: a start of 5 with 3
		// pictures stays on the first page.
		int index = data != null ? data.getIndex() : 0;
		if (index > 0 && index < imageUrls.size()) {
			pager.setCurrentItem(index);
		}
		// Called after setCurrentItem so the counter matches the starting page.
		showTitle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PicData data = new PicData();
		data.setImageUrls(imageUrls);
		outState.putParcelable("picData", data);
		outState.putBoolean("removed", removed);
	}

	private void showTitle() {
		// The counter is 1-based: current item 1 of 3 pictures shows 2/3, and an empty list shows
		// nothing.
		titleText.setText(imageUrls.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + imageUrls.size());
	}

	private void removeCurrent() {
		if (imageUrls.isEmpty()) {
			return;
		}
		imageUrls.remove(pager.getCurrentItem());
		removed = true;
		if (imageUrls.isEmpty()) {
			// Removing the last picture ends the screen; removed is already true, so the caller
			// gets 1003 with an empty list.
			finish();
			return;
		}
		pager.getAdapter().notifyDataSetChanged();
		showTitle();
	}

	@Override
	public void finish() {
		// Without a removal no result is set, so the caller receives the default RESULT_CANCELED.
		if (removed) {
			PicData data = new PicData();
			data.setImageUrls(imageUrls);
			Intent intent = new Intent();
			intent.putExtra("picData", data);
			setResult(RESULT_PIC_CHANGED, intent);
		}
		super.finish();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a removal.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ShowBigGalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The big picture's url serves as the cache key, as the request uri and as the tag
			// that onLoadingComplete gets back and looks for in the pager.
			String url = imageUrls.get(position).getBig_pic_url();
			DisplayImageData data = new DisplayImageData.Builder().setKey(url)
					.setPictureType(DisplayImageData.PictureType.ORIGINAL).setTag(url).setUri(new String[] { url })
					.build();
			// RGB_565 stores 2 bytes per pixel instead of 4, and the same default drawable stands
			// in while loading, on failure and for an empty uri.
			DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnFail(R.drawable.pic_down_default).showImageForEmptyUri(R.drawable.pic_down_default)
					.showStubImage(R.drawable.pic_down_default).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(data, image, options, listener);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class MyListener implements View.OnClickListener, ViewPager.OnPageChangeListener, ImageLoadingListener {

		@Override
		public void onClick(View v) {
			// One listener serves both header buttons, told apart by view id.
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.delete_image:
				removeCurrent();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			showTitle();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onLoadingStarted(String tag) {
		}

		@Override
		public void onLoadingFailed(String tag) {
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The bitmap is set only if some view in the pager carries that tag; otherwise it is
			// dropped.
			View view = pager.findViewWithTag(tag);
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap bitmap, int resId) {
			// A bitmap, when one is given, is used in place of the resource id.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(resId);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int current, int total) {
		}
	}
}
