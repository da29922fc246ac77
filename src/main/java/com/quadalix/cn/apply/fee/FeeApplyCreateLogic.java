/*
 * Does the non-view work of the fee application screen: it checks the fields, builds and sends the
 * submission, handles the server reply, and keeps a draft per team and user in ConfigManager. It
 * owns the picture list shared by the activity's uploader and grid, and reads values back through
 * the activity's getters. Submission runs in order: judgeApplyInfo, then submitApply after the
 * upload, then submitResult on the reply. On success, submitResult clears the draft, stores the
 * new application locally and closes the screen with result 242. Text values are URL-encoded by
 * TextLogic both in the submitted JSON and in the draft.
 */
package com.quadalix.cn.apply.fee;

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

class FeeApplyCreateLogic {

	private FeeApplyCreateActivity activity;
	/**
	 * One list instance for the whole screen; parserApplyCache clears and refills it rather than
	 * replacing it, so the uploader and adapter holding the reference stay in step.
	 */
	private ArrayList<ImageUrlItem> imageUrls;
	private TeamApplication mApplication;
	private ApplyJsonManager jsonManager;
	private ApplyCreateJudgePerson judgePerson;
	private TextLogic textLogic;

	/**
	 * JSON of the last submission, kept so saveApply stores the same content with the local
	 * record.
	 */
	private String jsonContent;

	protected FeeApplyCreateLogic(FeeApplyCreateActivity activity) {
		this.activity = activity;
		imageUrls = new ArrayList<ImageUrlItem>();
		mApplication = (TeamApplication) activity.getApplication();
		jsonManager = new ApplyJsonManager(mApplication.getClientAPI());
		judgePerson = new ApplyCreateJudgePerson(activity);
		textLogic = new TextLogic();
	}

	protected ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Checks type, amount, approver name and note in that order and shows a toast only for the
	 * first blank one; returns true only when all four are non-blank.
	 */
	protected boolean judgeApplyInfo(String type, String money, String leader_name, String note) {
		boolean result = false;
		if (TextUtils.isEmpty(type.trim())) {
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_type_fee);
		} else if (TextUtils.isEmpty(money.trim())) {
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_money_fee);
		} else if (TextUtils.isEmpty(leader_name.trim())) {
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_superior);
		} else if (TextUtils.isEmpty(note.trim())) {
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_note_fee);
		} else {
			result = true;
		}
		return result;
	}
	
	protected void submitApply(String type,String money,String leader_name,String note){
		// The closer's name falls back to its id as text when blank, e.g. closer 12 with no name
		// becomes "12".
		int closerId = activity.getCloserId();
		StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
		String closerName = si.getUserName();
		if (TextUtils.isEmpty(closerName)) {
			closerName = "" + closerId;
		}
		jsonContent = createModelJson(type, money, leader_name, closerName, note);
		// 200 is the fee model type; the approver goes out as an id here, while the JSON carries
		// the approver's shown name.
		byte[] data = jsonManager.sendJsonSubmitApply(200, activity.getApprovalId(),
				jsonContent, imageUrls);
		// The data is queued on the TCP manager; the reply is handled later by submitResult
		// through the activity's onSubmitApplyRet.
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	private String createModelJson(String fee_type, String fee_number, String leader_name, String closer_name,
			String note) {
		// If building the JSON throws, json stays null and null is what gets returned and sent.
		String json = null;
		try {
			JSONObject person = new JSONObject();
			person.put("fee_type", textLogic.enCodeUrl(fee_type));
			person.put("fee_number", textLogic.enCodeUrl(fee_number));
			person.put("leader_name", textLogic.enCodeUrl(leader_name));
			person.put("closer_name", textLogic.enCodeUrl(closer_name));
			person.put("note", textLogic.enCodeUrl(note));
			json = person.toString();
		} catch (Exception e) {

		}
		return json;
	}

	protected void submitResult(String json) {
		int applyId = jsonManager.parserJsonSubmitApply(json);
		// -2 shows the space-limit message and -1 the failure message; any other value is treated
		// as the new application's id.
		if (applyId == -2) {
			TeamToast.getToast(activity).showToast(R.string.team_space_limit);
		} else if (applyId != -1) {
			this.clearApplyCache();
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_ok);
			saveApply(applyId);
			// Result code 242 is set only on this success path, before the screen closes.
			activity.setResult(242);
			activity.finish();
		} else {
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_not);
		}
	}

	/**
	 * Builds a local record of the submitted application, with closer and approval status 0 and
	 * marked as read, then inserts it through the SQLite helper and stores the returned row id on
	 * the item.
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
		mItem.setModelType(200);

		// Picture JSON and image entries are attached only when at least one picture exists.
		if (imageUrls != null && imageUrls.size() > 0) {

			mItem.setPicJson(new PicJsonManager().getPicUrlJson(imageUrls));
			mItem.addApplyImgs(imageUrls);
		}

		// The approver name uses the same fallback as the closer: the id as text when the name is
		// blank.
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
	 * Writes only non-blank fields, a non-zero approver and a non-empty picture list, so missing
	 * keys tell parserApplyCache what to skip; if an exception is thrown, nothing is saved.
	 */
	protected void saveApplyCache(String type, String money, int approval, String note) {
		try {
			JSONObject person = new JSONObject();
			if (!TextUtils.isEmpty(type.trim())) {
				person.put("fee_type", textLogic.enCodeUrl(type));
			}
			if (!TextUtils.isEmpty(money.trim())) {
				person.put("fee_number", textLogic.enCodeUrl(money));
			}
			if (approval != 0) {
				person.put("approve_id", approval);
			}
			if (!TextUtils.isEmpty(note.trim())) {
				person.put("note", textLogic.enCodeUrl(note));
			}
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
			String jsonContent = person.toString();
			int teamId = mApplication.getUserInfo().getTeamId();
			int userId = mApplication.getUserInfo().getUserId();
			ConfigManager.getIntence(activity, teamId, userId).saveApplyFeeCacheContent(jsonContent);
		} catch (Exception e) {

		}
	}

	/**
	 * With no stored draft, the approver defaults to judgePerson's choice, unless that returns -1.
	 */
	protected void parserApplyCache() {
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		String jsonContent = ConfigManager.getIntence(activity, teamId, userId).getApplyFeeCacheContent();
		if (!TextUtils.isEmpty(jsonContent.trim())) {
			parserApplyCache(jsonContent);
		} else {
			int approve_id = judgePerson.getOnePerson();
			if (approve_id != -1) {
				activity.showApplyApproval(approve_id);
			}
		}
	}

	/**
	 * Writes each present field into the activity through its show methods; a draft without
	 * approve_id still gets the default approver.
	 */
	private void parserApplyCache(String json) {
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject object = (JSONObject) tokener.nextValue();
			if (!object.isNull("fee_type")) {
				String fee_type = textLogic.deCodeUrl(object.getString("fee_type"));
				activity.showApplyType(fee_type);
			}
			if (!object.isNull("fee_number")) {
				String fee_number = textLogic.deCodeUrl(object.getString("fee_number"));
				activity.showApplyMoney(fee_number);
			}
			if (!object.isNull("approve_id")) {
				int approve_id = object.getInt("approve_id");
				activity.showApplyApproval(approve_id);
			} else {
				int approve_id = judgePerson.getOnePerson();
				if (approve_id != -1) {
					activity.showApplyApproval(approve_id);
				}
			}
			if (!object.isNull("note")) {
				String note = textLogic.deCodeUrl(object.getString("note"));
				activity.showApplyNote(note);
			}
			// The list is cleared even when the draft has no pictures and then refilled;
			// onUpdatePicShowUI redraws the grid with the result.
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

	private void clearApplyCache() {
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		// An empty string counts as no draft in parserApplyCache.
		ConfigManager.getIntence(activity, teamId, userId).saveApplyFeeCacheContent("");
	}

	/**
	 * When an approver is set, reloads judgePerson's options and shows whatever id judgeOnePerson
	 * returns for it; a returned id of 0 or less clears the approver.
	 */
	protected void onGetTeamEmployeeList() {
		int approval_id = activity.getApprovalId();
		if (approval_id > 0) {
			judgePerson.loadTempOptionList();
			activity.showApplyApproval(judgePerson.judgeOnePerson(approval_id));
		}
	}

}
