/*
 * Carries a picture's two address strings between Android components through a Parcel.
 * writeToParcel writes the small address and then the big one, and CREATOR reads them back in that
 * same order, so the two must always change together.
 */
package com.quadalix.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attached picture: its thumbnail and full-size addresses. Before upload both are local file
 * paths (BitmapLogic); UpFileLogic replaces them with the server's urls.
 */
public class ImageUrlItem implements Parcelable {

	/**
	 * Both addresses start as empty strings, not null, for an item built with the constructor.
	 */
	private String small_pic_url = "";
	private String big_pic_url = "";

	public String getSmall_pic_url() {
		return small_pic_url;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public String getBig_pic_url() {
		return big_pic_url;
	}

	public void setBig_pic_url(String big_pic_url) {
		this.big_pic_url = big_pic_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(small_pic_url);
		dest.writeString(big_pic_url);
	}

	public static final Parcelable.Creator<ImageUrlItem> CREATOR = new Parcelable.Creator<ImageUrlItem>() {
		@Override
		public ImageUrlItem createFromParcel(Parcel source) {
			ImageUrlItem item = new ImageUrlItem();
			// The read order must match writeToParcel; swapping it would swap the thumbnail and
			// full-size addresses.
			item.small_pic_url = source.readString();
			item.big_pic_url = source.readString();
			return item;
		}

		@Override
		public ImageUrlItem[] newArray(int size) {
			return new ImageUrlItem[size];
		}
	};
}
