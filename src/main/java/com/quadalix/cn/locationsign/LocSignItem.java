/*
 * Plain holder for one sign record. LocationSignJsonManager fills it from a 242 or 350 reply and
 * stores it, and LocSignData keeps it by id.
 */
package com.quadalix.cn.locationsign;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One location sign of a user: when (seconds), where (coordinates and address), its pictures and
 * its voice note (url and length in seconds; "" and 0 when there is none).
 */
public class LocSignItem {

	/**
	 * Key of LocSignData's map and the value kept in its id list.
	 */
	private int signLogId;
	private int userId;
	/**
	 * Seconds; readers multiply by 1000L to get milliseconds.
	 */
	private int signTime;
	private double signLatitude;
	private double signLongitude;
	/**
	 * Both strings start as "" and their setters turn null into "", so their getters never return
	 * null.
	 */
	private String signAddress = "";
	private String signAudioUrl = "";
	private int signAudioTime;
	/**
	 * There is no setter; the list is filled in place through getSignPicList, as paserPicList
	 * does.
	 */
	private ArrayList<ImageUrlItem> signPicList = new ArrayList<ImageUrlItem>();

	public int getSignLogId() {
		return signLogId;
	}

	public void setSignLogId(int signLogId) {
		this.signLogId = signLogId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSignTime() {
		return signTime;
	}

	public void setSignTime(int signTime) {
		this.signTime = signTime;
	}

	public double getSignLatitude() {
		return signLatitude;
	}

	public void setSignLatitude(double signLatitude) {
		this.signLatitude = signLatitude;
	}

	public double getSignLongitude() {
		return signLongitude;
	}

	public void setSignLongitude(double signLongitude) {
		this.signLongitude = signLongitude;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress == null ? "" : signAddress;
	}

	public String getSignAudioUrl() {
		return signAudioUrl;
	}

	public void setSignAudioUrl(String signAudioUrl) {
		this.signAudioUrl = signAudioUrl == null ? "" : signAudioUrl;
	}

	public int getSignAudioTime() {
		return signAudioTime;
	}

	public void setSignAudioTime(int signAudioTime) {
		this.signAudioTime = signAudioTime;
	}

	public ArrayList<ImageUrlItem> getSignPicList() {
		return signPicList;
	}

	public int getSignPicListSize() {
		return signPicList.size();
	}
}
