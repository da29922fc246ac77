/*
 * Holds one follow record as plain fields with getters and setters, with no logic beyond the
 * picture list. insertProgress fills one from a 209 packet and stores it in SQLite, while the
 * managers create empty ones keyed by id with only proId set. The picture URLs live in a list this
 * object owns and hands out live, and proPicJson is their JSON text, which nothing here keeps in
 * step with the list.
 */
package com.quadalix.cn.customer.infodata;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * One customer progress (a follow record): who wrote it, for which customer and business, its label,
 * text or voice (ProMsgType 1), place and pictures. Texts start as "" (callers trim them);
 * ProCreateTimeStr is the formatted time the lists cache (null until formatted); ProContentLineCount
 * caches the text's line count for the expand switch (0 until measured).
 */
public class CustomerProgressData {

	private int customerId;
	private int proBusinessId;
	private String proBusinessName = "";
	/**
	 * The key the managers' maps use; insertProgress sets it from pro_id.
	 */
	private int proId;
	private String proLebel = "";
	private String proContent = "";
	private String proLocationStr = "";
	private String proLongitude = "";
	private String proLatitude = "";
	private int proCreateTime;
	/**
	 * insertProgress sets it to create_time when the packet has none.
	 */
	private int proUpdateTime;
	private String proCreateTimeStr;
	private int proSubmitterId;
	private String proSubmitterName = "";
	private String proSubmitterHead = "";
	private String proAudioPath = "";
	private int proAudioTimeLen;
	/**
	 * 0 text, 1 voice; insertProgress derives it from the audio path and length.
	 */
	private int proMsgType;
	private int proContentLineCount;
	/**
	 * Set to 1 by insertProgress for progresses stored from a full fetch.
	 */
	private int isRead;
	/**
	 * 1 once the full progress has been fetched, as insertProgress sets it.
	 */
	private int isGetDetail;
	/**
	 * Changing proImgUrls does not update this string; insertProgress rebuilds it after adding the
	 * URLs.
	 */
	private String proPicJson = "";
	/**
	 * Starts empty; setProImgUrls replaces it with a copy, so the list stays this object's own.
	 */
	private ArrayList<ImageUrlItem> proImgUrls = new ArrayList<ImageUrlItem>();

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getProBusinessId() {
		return proBusinessId;
	}

	public void setProBusinessId(int proBusinessId) {
		this.proBusinessId = proBusinessId;
	}

	public String getProBusinessName() {
		return proBusinessName;
	}

	public void setProBusinessName(String proBusinessName) {
		this.proBusinessName = proBusinessName;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public String getProLebel() {
		return proLebel;
	}

	public void setProLebel(String proLebel) {
		this.proLebel = proLebel;
	}

	public String getProContent() {
		return proContent;
	}

	public void setProContent(String proContent) {
		this.proContent = proContent;
	}

	public String getProLocationStr() {
		return proLocationStr;
	}

	public void setProLocationStr(String proLocationStr) {
		this.proLocationStr = proLocationStr;
	}

	public String getProLongitude() {
		return proLongitude;
	}

	public void setProLongitude(String proLongitude) {
		this.proLongitude = proLongitude;
	}

	public String getProLatitude() {
		return proLatitude;
	}

	public void setProLatitude(String proLatitude) {
		this.proLatitude = proLatitude;
	}

	public int getProCreateTime() {
		return proCreateTime;
	}

	public void setProCreateTime(int proCreateTime) {
		this.proCreateTime = proCreateTime;
	}

	public int getProUpdateTime() {
		return proUpdateTime;
	}

	public void setProUpdateTime(int proUpdateTime) {
		this.proUpdateTime = proUpdateTime;
	}

	public String getProCreateTimeStr() {
		return proCreateTimeStr;
	}

	public void setProCreateTimeStr(String proCreateTimeStr) {
		this.proCreateTimeStr = proCreateTimeStr;
	}

	public int getProSubmitterId() {
		return proSubmitterId;
	}

	public void setProSubmitterId(int proSubmitterId) {
		this.proSubmitterId = proSubmitterId;
	}

	public String getProSubmitterName() {
		return proSubmitterName;
	}

	public void setProSubmitterName(String proSubmitterName) {
		this.proSubmitterName = proSubmitterName;
	}

	public String getProSubmitterHead() {
		return proSubmitterHead;
	}

	public void setProSubmitterHead(String proSubmitterHead) {
		this.proSubmitterHead = proSubmitterHead;
	}

	public String getProAudioPath() {
		return proAudioPath;
	}

	public void setProAudioPath(String proAudioPath) {
		this.proAudioPath = proAudioPath;
	}

	public int getProAudioTimeLen() {
		return proAudioTimeLen;
	}

	public void setProAudioTimeLen(int proAudioTimeLen) {
		this.proAudioTimeLen = proAudioTimeLen;
	}

	public int getProMsgType() {
		return proMsgType;
	}

	public void setProMsgType(int proMsgType) {
		this.proMsgType = proMsgType;
	}

	public int getProContentLineCount() {
		return proContentLineCount;
	}

	public void setProContentLineCount(int proContentLineCount) {
		this.proContentLineCount = proContentLineCount;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsGetDetail() {
		return isGetDetail;
	}

	public void setIsGetDetail(int isGetDetail) {
		this.isGetDetail = isGetDetail;
	}

	public String getProPicJson() {
		return proPicJson;
	}

	public void setProPicJson(String proPicJson) {
		this.proPicJson = proPicJson;
	}

	public ArrayList<ImageUrlItem> getProImgUrls() {
		// Returns the live list, so changes made through it change this record.
		return proImgUrls;
	}

	/** Keeps a copy of the list, so the caller may go on changing its own. */
	public void setProImgUrls(ArrayList<ImageUrlItem> list) {
		// A null list throws NullPointerException from the ArrayList copy constructor.
		proImgUrls = new ArrayList<ImageUrlItem>(list);
	}

	public int getProImgUrlsSize() {
		return proImgUrls.size();
	}

	public ImageUrlItem getProImgUrlsItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
		return proImgUrls.get(index);
	}

	public void addProImgUrls(ImageUrlItem item) {
		// Appends without checking for duplicates and leaves proPicJson as it is.
		proImgUrls.add(item);
	}

	public void clearProImgUrls() {
		proImgUrls.clear();
	}
}
