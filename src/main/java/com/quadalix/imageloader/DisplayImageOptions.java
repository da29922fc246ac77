package com.quadalix.imageloader;

import android.graphics.Bitmap;

/**
 * How ImageLoader decodes and what it shows meanwhile. showWidth 0 keeps the picture's size,
 * otherwise it is scaled to that width (px) keeping its aspect; roundPixels rounds the corners.
 */
public class DisplayImageOptions {

	private Bitmap.Config bitmapConfig;
	private int imageOnFail;
	private int imageForEmptyUri;
	private int stubImage;
	private boolean cacheOnDisc;
	private float showWidth;
	private int roundPixels;

	private DisplayImageOptions(Builder builder) {
		bitmapConfig = builder.bitmapConfig;
		imageOnFail = builder.imageOnFail;
		imageForEmptyUri = builder.imageForEmptyUri;
		stubImage = builder.stubImage;
		cacheOnDisc = builder.cacheOnDisc;
		showWidth = builder.showWidth;
		roundPixels = builder.roundPixels;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public int getImageOnFail() {
		return imageOnFail;
	}

	public int getImageForEmptyUri() {
		return imageForEmptyUri;
	}

	public int getStubImage() {
		return stubImage;
	}

	public boolean isCacheOnDisc() {
		return cacheOnDisc;
	}

	public float getShowWidth() {
		return showWidth;
	}

	public int getRoundPixels() {
		return roundPixels;
	}

	public static class Builder {
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private int imageOnFail;
		private int imageForEmptyUri;
		private int stubImage;
		private boolean cacheOnDisc;
		private float showWidth;
		private int roundPixels;

		public Builder bitmapConfig(Bitmap.Config config) {
			bitmapConfig = config;
			return this;
		}

		public Builder showImageOnFail(int res) {
			imageOnFail = res;
			return this;
		}

		public Builder showImageForEmptyUri(int res) {
			imageForEmptyUri = res;
			return this;
		}

		public Builder showStubImage(int res) {
			stubImage = res;
			return this;
		}

		public Builder cacheOnDisc(boolean cache) {
			cacheOnDisc = cache;
			return this;
		}

		public Builder setShowWidth(float width) {
			showWidth = width;
			return this;
		}

		public Builder setRoundPixels(int pixels) {
			roundPixels = pixels;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
