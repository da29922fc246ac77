/*
 * Validates, builds and submits a business-trip application for the activity it serves, and keeps
 * a per-team, per-user draft of the form. judgeApplyInfo checks the input first. submitApply then
 * turns the fields into URL-encoded JSON, keeps it in jsonContent and queues it on the TCP manager
 * with model type 400. The server reply reaches submitResult, which on success clears the draft,
 * stores the application locally through saveApply using that same jsonContent, and closes the
 * activity. saveApplyCache and parserApplyCache write and restore the draft, including the shared
 * imageUrls list.
 */
package com.quadalix.cn.apply.businesstrip;

import android.text.TextUtils;

import com.quadalix.R;
import com.quadalix.cn.apply.ApplyCreateJudgePerson;
import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.pic.PicJsonManager;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.TextLogic;
import org.talbenor.system.ConfigManager;

class BusinessTripApplyCreateLogic {

	private BusinessTripApplyCreateActivity activity;

	private ApplyCreateJudgePerson judgePerson;

	private TeamApplication mApplication;

	/**
	 * Attached pictures: getImageUrls hands out this same list, it is sent with the submission and
	 * written into the draft, and it is cleared and refilled when a draft is restored.
	 */
	private ArrayList<ImageUrlItem> imageUrls;

	private ApplyJsonManager jsonManager;

	/**
	 * Set by submitApply and read later by saveApply, so a submitResult must follow a submitApply
	 * on this instance for the stored record to carry the submitted content.
	 */
	private String jsonContent;

	private TextLogic textLogic;

	protected BusinessTripApplyCreateLogic(BusinessTripApplyCreateActivity activity) {
		this.activity = activity;
		this.imageUrls = new ArrayList<>();
		mApplication = (TeamApplication) activity.getApplication();
		this.jsonManager = new ApplyJsonManager(mApplication.getClientAPI());
		judgePerson = new ApplyCreateJudgePerson(activity);
		textLogic = new TextLogic();
	}

	protected ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first one that is missing, with a
	 * time of 0 counted as unset. Returns true only when all five checks pass.
	 */
	protected boolean judgeApplyInfo(long startTime, long endTime, String leader_name, String note, String dayTime) {
		boolean is = false;
		if(TextUtils.isEmpty(dayTime)){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_timelen_business);
		}else if(startTime == 0){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_startTime);
		}else if(endTime == 0){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_endTime);
		}else if(TextUtils.isEmpty(leader_name)){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_superior);
		}else if(TextUtils.isEmpty(note)){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_note_business);
		}else{
			is = true;
		}
		return is;
	}

	protected void submitApply(long startTime, long endTime, String leader_name, String note, String dayTime) {
		// If the staff entry has no user name, the closer id is used as text instead, so id 57
		// becomes "57".
		int closerId = activity.getCloserId();
		StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
		String closerName = si.getUserName();
		if (TextUtils.isEmpty(closerName)) {
			closerName = "" + closerId;
		}
		jsonContent = createModelJson(startTime, endTime, leader_name, closerName, note, dayTime);
		// 400 is the model type for this form; saveApply stores the same value and the detail
		// screen requests details with it.
		byte[] data = jsonManager.sendJsonSubmitApply(400, activity.getApprovalId(), jsonContent, imageUrls);
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	private String createModelJson(long startTime, long endTime, String leader_name,String closer_name,
								   String note, String dayTime) {
		String s = null;
		try {
			JSONObject person = new JSONObject();
			// time_length is dayTime rounded up to a whole number, while time_length_str keeps the
			// entered value. "2.5" gives 3 and "2.5"; "3.0" gives 3 and "3". A dayTime that is not
			// numeric throws, the catch swallows it, and the method returns null.
			float t = Float.valueOf(dayTime);
			int time = (int) t;
			if(t - time != 0) time++;
			person.put("time_length",time);
			person.put("time_length_str",textLogic.enCodeUrl(time == t ? "" + time : "" + t));
			person.put("start_time",startTime);
			person.put("end_time",endTime);
			person.put("leader_name",textLogic.enCodeUrl(leader_name));
			person.put("closer_name",textLogic.enCodeUrl(closer_name));
			person.put("note",textLogic.enCodeUrl(note));
			s = person.toString();
		} catch (Exception e) {
		}
		return s;
	}

	protected void submitResult(String json) {
		int applyId = jsonManager.parserJsonSubmitApply(json);
		// -2 shows the team-space-limit toast and -1 the failure toast; any other value is taken
		// as the id of the new application.
		if (applyId == -2) {
			TeamToast.getToast(activity).showToast(R.string.team_space_limit);
		} else if (applyId != -1) {
			// The draft is cleared before the activity finishes, so the submitted form is not
			// restored next time. The caller then receives result code 0xf2.
			clearApplyCache();
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_ok);
			saveApply(applyId);
			activity.setResult(0xf2);
			activity.finish();
		} else {
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_not);
		}
	}

	/**
	 * Builds a local record marked read, with closer and approval status 0 and the current system
	 * time. It inserts the record through the SQLite helper and keeps the returned row id on the
	 * item.
	 */
	private void saveApply(int applyId) {
		int userId = mApplication.getUserInfo().getUserId();
		String userName = mApplication.getUserInfo().getNick_name();
		int teamId = mApplication.getUserInfo().getTeamId();
		ApplyItem mItem = new ApplyItem();
		mItem.setApplyId(applyId);
		mItem.setApplyJsonContent(jsonContent);
		mItem.setApplyUserId(userId);
		mItem.setApplyUserName(userName);

		int closerId = activity.getCloserId();
		mItem.setCloserId(closerId);
		StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
		String closerName = si.getUserName();
		if (TextUtils.isEmpty(closerName)) {
			closerName = "" + closerId;
		}
		mItem.setCloserName(closerName);
		mItem.setCloserStatus(0);
		mItem.setIsRead(1);
		mItem.setModelType(400);

		// Picture JSON and images are attached only when at least one picture exists.
		if (imageUrls != null && imageUrls.size() > 0) {
			mItem.setPicJson(new PicJsonManager().getPicUrlJson(imageUrls));
			mItem.addApplyImgs(imageUrls);
		}
		mItem.setApprovalId(activity.getApprovalId());
		StaffItem sItem = mApplication.getDepartData().getStaffMap(mItem.getApprovalId());
		String approvalName = sItem.getUserName();
		if (TextUtils.isEmpty(approvalName)) {
			approvalName = "" + mItem.getApprovalId();
		}
		mItem.setApprovalName(approvalName);
		mItem.setApprovalStatus(0);
		mItem.setUpdate_time(mApplication.getCurrSystermTime());

		long _id = mApplication.getSQLiteHelper().insertApproval(activity, teamId, userId, mItem);
		mItem.setRowId(_id);
	}

	/**
	 * Writes only fields that are non-empty or non-zero, so a restore leaves the other form fields
	 * alone. dayTime is stored as entered, while the note and picture URLs are URL-encoded. Any
	 * exception is swallowed and nothing is saved.
	 */
	protected void saveApplyCache(long startTime, long endTime,int approval,String note,String dayTime) {
		try {
			JSONObject person = new JSONObject();
			if (!TextUtils.isEmpty(dayTime))
				person.put("time_length_str",dayTime);
			if (startTime != 0)
				person.put("start_time",startTime);
			if (endTime != 0)
				person.put("end_time", endTime);
			if (approval != 0)
				person.put("approve_id",approval);
			if (!TextUtils.isEmpty(note))
				person.put("note",textLogic.enCodeUrl(note));
			if (imageUrls.size() > 0) {
				JSONArray picList = new JSONArray();
				for (int i = 0; i < imageUrls.size(); i++) {
					JSONObject picItem = new JSONObject();
					ImageUrlItem item = imageUrls.get(i);
					picItem.put("small_pic", textLogic.enCodeUrl(item.getSmall_pic_url()));
					picItem.put("big_pic", textLogic.enCodeUrl(item.getBig_pic_url()));
					picList.put(picItem);
				}
				person.put("pic_info_list", picList);
			}
			int teamId = mApplication.getUserInfo().getTeamId();
			int userId = mApplication.getUserInfo().getUserId();
			String jsonContent = person.toString();
			ConfigManager.getIntence(activity, teamId, userId).saveApplyBusinessTripCacheContent(jsonContent);
		} catch (Exception e) {
		}
	}

	protected void parserApplyCache() {
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		String jsonContent = ConfigManager.getIntence(activity, teamId, userId).getApplyBusinessTripCacheContent();
		// An empty or whitespace-only draft, as clearApplyCache writes, counts as no draft. In
		// that case the approver from getOnePerson is shown unless it returns -1.
		if (!TextUtils.isEmpty(jsonContent.trim())) {
			parserApplyCache(jsonContent);
		} else {
			int approve_id = judgePerson.getOnePerson();
			if(approve_id != -1)
				activity.showApplyApproval(approve_id);
		}
	}

	private void parserApplyCache(String json) {
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject object = (JSONObject) tokener.nextValue();
			// Each key is applied only when it is present; a missing approve_id falls back to
			// getOnePerson, as when there is no draft.
			if (!object.isNull("time_length_str")) {
				String time = textLogic.deCodeUrl(object.getString("time_length_str"));
				activity.showDayTime(time);
			}
			if (!object.isNull("start_time")) {
				long start_time = object.getLong("start_time");
				activity.showStartTime(start_time);
			}
			if (!object.isNull("end_time")) {
				long end_time = object.getLong("end_time");
				activity.showEndTime(end_time);
			}
			if (!object.isNull("approve_id")) {
				int approve_id = object.getInt("approve_id");
				activity.showApplyApproval(approve_id);
			}else{
				int approve_id = judgePerson.getOnePerson();
				if(approve_id != -1)
					activity.showApplyApproval(approve_id);
			}
			if (!object.isNull("note")) {
				String note = textLogic.deCodeUrl(object.getString("note"));
				activity.showApplyNote(note);
			}
			// The list is cleared before it is refilled, so restoring twice does not duplicate
			// pictures. The picture UI refresh runs even when no pictures are stored, but a parse
			// error stops at the failing step and skips it.
			imageUrls.clear();
			if (!object.isNull("pic_info_list")) {
				JSONArray array = object.getJSONArray("pic_info_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject itemObject = array.getJSONObject(i);
					ImageUrlItem urlItem = new ImageUrlItem();
					if (!itemObject.isNull("small_pic")) {
						String samllPic = textLogic.deCodeUrl(itemObject.getString("small_pic"));
						urlItem.setSmall_pic_url(samllPic);
					}
					if (!itemObject.isNull("big_pic")) {
						String bigPic = textLogic.deCodeUrl(itemObject.getString("big_pic"));
						urlItem.setBig_pic_url(bigPic);
					}
					imageUrls.add(urlItem);
				}
			}
			activity.onUpdatePicShowUI();
		} catch (Exception e) {
		}
	}

	/**
	 * Stores an empty string rather than removing the entry; parserApplyCache treats that as no
	 * draft.
	 */
	private void clearApplyCache() {
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		ConfigManager.getIntence(activity, teamId, userId).saveApplyBusinessTripCacheContent("");
	}

	protected void onGetTeamEmployeeList() {
		int approval_id = activity.getApprovalId();
		// Acts only when a positive approver id is already chosen: it reloads the options and
		// shows the approver as resolved by judgeOnePerson.
		if (approval_id > 0) {
			judgePerson.loadTempOptionList();
			activity.showApplyApproval(judgePerson.judgeOnePerson(approval_id));
		}
	}
}
