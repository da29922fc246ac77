/*
 * Holds one application as it comes from the server or from SQLite. The String setters turn null
 * into "", so those getters return null only if a null is passed to the constructor-free defaults.
 * Form fields are read lazily: getContent parses applyJsonContent once and caches it in content,
 * and setApplyJsonContent clears that cache. getContentText URL-decodes a field. Pictures travel
 * as picJson, and parsePicJson turns it into applyImgs.
 */
package com.quadalix.cn.apply.data;

import android.text.TextUtils;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.logic.TextLogic;

/**
 * One application (leave 100, fee 200, finance 300, business trip 400, work 500). The form fields
 * travel as applyJsonContent, the JSON the create screens build (strings URL-encoded); the
 * derived getters read them from there. Approval and closer statuses: 0 pending, 1 ok, 2 sent back.
 */
public class ApplyItem {

	/**
	 * SQLite row id, the key under which the list screen registers the item and its replies are
	 * stored; 0 until set.
	 */
	private long rowId;
	private int applyId;
	private int modelType;
	private int listType = 1;
	private String applyJsonContent = "";
	private int applyUserId;
	private String applyUserName = "";
	private int approvalId;
	private String approvalName = "";
	private int approvalStatus;
	private int closerId;
	private String closerName = "";
	private int closerStatus;
	private int isRead;
	private String picJson = "";
	private int update_time;
	private ArrayList<ImageUrlItem> applyImgs = new ArrayList<ImageUrlItem>();
	/**
	 * Parsed form of applyJsonContent; null until a derived getter first needs it.
	 */
	private JSONObject content;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public int getApplyId() {
		return applyId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	/** Which list of 161 the item came in: 1 mine, 2 to approve, 3 copied to me. */
	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public String getApplyJsonContent() {
		return applyJsonContent;
	}

	public void setApplyJsonContent(String applyJsonContent) {
		this.applyJsonContent = applyJsonContent == null ? "" : applyJsonContent;
		// Clearing the cache makes the next derived getter parse the new JSON rather than return
		// the old fields.
		content = null;
	}

	public int getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName == null ? "" : applyUserName;
	}

	public int getApprovalId() {
		return approvalId;
	}

	public void setApprovalId(int approvalId) {
		this.approvalId = approvalId;
	}

	public String getApprovalName() {
		return approvalName;
	}

	public void setApprovalName(String approvalName) {
		this.approvalName = approvalName == null ? "" : approvalName;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public int getCloserId() {
		return closerId;
	}

	public void setCloserId(int closerId) {
		this.closerId = closerId;
	}

	public String getCloserName() {
		return closerName;
	}

	public void setCloserName(String closerName) {
		this.closerName = closerName == null ? "" : closerName;
	}

	public int getCloserStatus() {
		return closerStatus;
	}

	public void setCloserStatus(int closerStatus) {
		this.closerStatus = closerStatus;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getPicJson() {
		return picJson;
	}

	public void setPicJson(String picJson) {
		this.picJson = picJson == null ? "" : picJson;
	}

	/** Fills the pictures from picJson ([{small_pic, big_pic}], URL-encoded), as stored. */
	public void parsePicJson() {
		// Cleared first, so calling this again does not duplicate pictures. Malformed JSON is
		// swallowed and keeps whatever entries were added before the failure.
		applyImgs.clear();
		if (TextUtils.isEmpty(picJson)) {
			return;
		}
		try {
			TextLogic textLogic = TextLogic.getIntent();
			JSONArray array = new JSONArray(picJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ImageUrlItem urlItem = new ImageUrlItem();
				urlItem.setSmall_pic_url(textLogic.deCodeUrl(object.optString("small_pic")));
				urlItem.setBig_pic_url(textLogic.deCodeUrl(object.optString("big_pic")));
				applyImgs.add(urlItem);
			}
		} catch (Exception e) {
		}
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public ArrayList<ImageUrlItem> getApplyImgs() {
		return applyImgs;
	}

	public void addApplyImgs(ArrayList<ImageUrlItem> imgs) {
		// Appends without clearing; a later parsePicJson drops these pictures.
		applyImgs.addAll(imgs);
	}

	/** 0 approving, 1 done, 2 sent back, 3 approved and waiting for the closer. */
	public int getApplyStatus() {
		// A send-back by either person wins. For example, approval 1 with closer 2 gives 2.
		// Approval 1 with closerId 7 and closerStatus 0 gives 3, but the same with closerId 0
		// gives 1.
		if (approvalStatus == 2 || closerStatus == 2) {
			return 2;
		}
		if (approvalStatus == 0) {
			return 0;
		}
		if (closerId > 0 && closerStatus == 0) {
			return 3;
		}
		return 1;
	}

	/** Leave type (100) or fee/finance type (200/300). */
	public String getApplyType() {
		// Every model type other than 100 reads fee_type.
		return getContentText(modelType == 100 ? "leave_type" : "fee_type");
	}

	public String getApplyDayTimeStr() {
		return getContentText("time_length_str");
	}

	public int getApplyDayTime() {
		// A missing or non-numeric field gives 0.
		return getContent().optInt("time_length", 0);
	}

	public long getApplyStartTime() {
		return getContent().optLong("start_time", 0);
	}

	public long getApplyEndTime() {
		return getContent().optLong("end_time", 0);
	}

	public String getApplyMoney() {
		return getContentText("fee_number");
	}

	public String getApplyContent() {
		return getContentText("note");
	}

	private String getContentText(String key) {
		// A missing key decodes from "", and a null result from decoding is turned into "".
		String text = TextLogic.getIntent().deCodeUrl(getContent().optString(key, ""));
		return text == null ? "" : text;
	}

	private JSONObject getContent() {
		if (content == null) {
			try {
				// An empty or malformed applyJsonContent throws, and the empty object that
				// replaces it makes every derived getter return its default.
				content = new JSONObject(applyJsonContent);
			} catch (Exception e) {
				content = new JSONObject();
			}
		}
		return content;
	}
}
