/*
 * Parcelable pair of a picture list and a start index; writeToParcel and createFromParcel must
 * keep the same order, list first and index second.
 */
package com.quadalix.cn.pic;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * The pictures handed to ShowBigGalleryActivity ("picData") and back: the list and the picture
 * to start at.
 */
public class PicData implements Parcelable {

	/**
	 * Starts non-null so createFromParcel can read straight into it.
	 */
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
	private int index;

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<ImageUrlItem> imageUrls) {
		// Stores the given list itself, not a copy.
		this.imageUrls = imageUrls;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(imageUrls);
		dest.writeInt(index);
	}

	public static final Parcelable.Creator<PicData> CREATOR = new Parcelable.Creator<PicData>() {
		@Override
		public PicData createFromParcel(Parcel source) {
			PicData data = new PicData();
			// Reads in the order writeToParcel wrote.
			source.readTypedList(data.imageUrls, ImageUrlItem.CREATOR);
			data.index = source.readInt();
			return data;
		}

		@Override
		public PicData[] newArray(int size) {
			return new PicData[size];
		}
	};
}
