/*
 * Holds one progress entry as plain fields plus two lists it owns: its pictures and its reply ids.
 * String fields start empty rather than null, so readers can show them without a null check unless
 * a setter stores null. Both lists are final and handed out live, so callers add pictures through
 * getImageList and replies through addReplyList, and the size and item accessors read those same
 * instances.
 */
package com.quadalix.cn.customer.contract;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One progress (follow-up) of a contract with its pictures and the ids of its replies, as
 * queryContractProgressItem returns it. Times are in seconds; createTime caches the shown text.
 */
public class InfoProgressItem {

	private int pro_id;
	private int con_id;
	private int submit_id;
	private String submit_name = "";
	private String submit_head = "";
	private String lebel = "";
	private String content = "";
	private String voice_url = "";
	private int vseconds;
	private String addr = "";
	private double latitude;
	private double longitude;
	/**
	 * Whole seconds as an int; the formatted text for display is kept apart in createTime.
	 */
	private int create_time;
	private String createTime = "";
	/**
	 * Returned as is by getImageList, so pictures a caller adds show up in getImageListSize and
	 * getImageListItem.
	 */
	private final ArrayList<ImageUrlItem> mImageList = new ArrayList<ImageUrlItem>();
	private final ArrayList<Integer> mReplyList = new ArrayList<Integer>();

	public int getPro_id() {
		return pro_id;
	}

	public void setPro_id(int pro_id) {
		this.pro_id = pro_id;
	}

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public int getSubmit_id() {
		return submit_id;
	}

	public void setSubmit_id(int submit_id) {
		this.submit_id = submit_id;
	}

	public String getSubmit_name() {
		return submit_name;
	}

	public void setSubmit_name(String submit_name) {
		this.submit_name = submit_name;
	}

	public String getSubmit_head() {
		return submit_head;
	}

	public void setSubmit_head(String submit_head) {
		this.submit_head = submit_head;
	}

	public String getLebel() {
		return lebel;
	}

	public void setLebel(String lebel) {
		this.lebel = lebel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public int getVseconds() {
		return vseconds;
	}

	public void setVseconds(int vseconds) {
		this.vseconds = vseconds;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ArrayList<ImageUrlItem> getImageList() {
		return mImageList;
	}

	public int getImageListSize() {
		return mImageList.size();
	}

	public ImageUrlItem getImageListItem(int index) {
		return mImageList.get(index);
	}

	public ArrayList<Integer> getReplyList() {
		return mReplyList;
	}

	/**
	 * Keeps ids unique and in first-added order: adding 5, 7 and then 5 again leaves [5, 7].
	 */
	public void addReplyList(int replyId) {
		if (!mReplyList.contains(replyId)) {
			mReplyList.add(replyId);
		}
	}

	public int getReplyListSize() {
		return mReplyList.size();
	}

	/**
	 * Unboxes the stored Integer; an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public int getReplyListItem(int index) {
		return mReplyList.get(index);
	}
}
