package com.quadalix.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callbacks of ImageLoader.displayImage. All of them come on the UI thread.
 */
public interface ImageLoadingListener {

	public void onLoadingStarted(String tag);

	public void onLoadingFailed(String tag);

	/** The picture is loaded; the view to show it in is found by findViewWithTag(tag). */
	public void onLoadingComplete(String tag, Bitmap loadedImage);

	/**
	 * Called at once from displayImage: bitmap is the cached picture, or null with resId the
	 * placeholder to show meanwhile (stub, empty-uri or fail image).
	 */
	public void onLoadingDefault(ImageView imageView, Bitmap bitmap, int resId);

	public void onProgressUpdate(String tag, int current, int total);
}
