/*
 * Drives the holiday-application form: it checks the entered fields, builds the request JSON,
 * sends it over the app's TCP manager, and on a successful reply stores a local copy in SQLite and
 * closes the activity. A per-team, per-user draft is kept in ConfigManager, written by
 * saveApplyCache and read back into the activity's views by parserApplyCache. The imageUrls list
 * is one shared instance that the activity edits, and that submission, caching and restoring all
 * read or refill. submitApply must run before submitResult, because saveApply stores the
 * jsonContent built during submission.
 */
package com.quadalix.cn.apply.holiday;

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

class HolidayApplyCreateLogic {

	private HolidayApplyCreateActivity activity;
	private TeamApplication mApplication;
	private ApplyJsonManager jsonManager;
	private ApplyCreateJudgePerson judgePerson;
	/**
	 * Returned by reference from getImageUrls, so changes the activity makes to this list are seen
	 * by submitApply and saveApplyCache.
	 */
	private ArrayList<ImageUrlItem> imageUrls;
	/**
	 * Set by submitApply and read later by saveApply when the server reply arrives.
	 */
	private String jsonContent;
	private TextLogic textLogic;
	
	protected HolidayApplyCreateLogic(HolidayApplyCreateActivity activity){
		this.activity = activity;
		imageUrls = new ArrayList<ImageUrlItem>();
		mApplication = (TeamApplication) activity.getApplication();
		jsonManager = new ApplyJsonManager(mApplication.getClientAPI());
		judgePerson = new ApplyCreateJudgePerson(activity);
		textLogic = new TextLogic();
	}
	
	protected ArrayList<ImageUrlItem> getImageUrls(){
		return imageUrls;
	}
	
	/**
	 * Checks fields in a fixed order and toasts only the first failure, so at most one message
	 * shows. Zero times count as unset, matching the cache, which also omits zero times. Trimming
	 * rejects a leader name or note made only of spaces.
	 */
	protected boolean judgeApplyInfo(String type, long startTime, long endTime, String leader_name, String note, String dayTime){
		boolean isOK = false;
		if(TextUtils.isEmpty(type)){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_type_holiday);
		}else if(TextUtils.isEmpty(dayTime)){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_timelen_holiday);
		}else if(startTime == 0){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_startTime);
		}else if(endTime == 0){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_endTime);
		}else if(TextUtils.isEmpty(leader_name.trim())){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_superior);
		}else if(TextUtils.isEmpty(note.trim())){
			TeamToast.getToast(activity).showToast(R.string.apply_input_error_note_holiday);
		}else{
			isOK = true;
		}
		return isOK;
	}
	
	protected void submitApply(String leave_type, long startTime, long endTime, String leader_name, String note, String dayTime){
		int closerId = activity.getCloserId();
		// A closer with no user name falls back to the numeric id, so closer_name is never empty
		// in the request.
		StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
		String closerName = si.getUserName();
		if(TextUtils.isEmpty(closerName)){
			closerName = "" + closerId;
		}
		jsonContent = createModelJson(leave_type, startTime, endTime, leader_name, closerName, note, dayTime);
		// Model type 100 is also used by saveApply and by the detail screen's refresh request.
		byte[] data = jsonManager.sendJsonSubmitApply(100, activity.getApprovalId(), jsonContent, imageUrls);
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	private String createModelJson(String leave_type, long start_time, long end_time, String leader_name, String closer_name, String note, String dayTime){
		String s = null;
		try{
			JSONObject person = new JSONObject();
			// All text values are URL-encoded before they are put into the JSON.
			person.put("leave_type", textLogic.enCodeUrl(leave_type));
			// Example: "1.5" gives time 2 and time_length_str "1.5", while "2" gives time 2 and
			// "2". Comparing time with t keeps a whole value from being written as "2.0".
			float t = Float.valueOf(dayTime);
			// round partial days up to a whole day
			int time = (int) t;
			if(t - time != 0){
				time += 1;
			}
			person.put("time_length", time);
			person.put("time_length_str", textLogic.enCodeUrl(time == t ? "" + time : "" + t));
			person.put("start_time", start_time);
			person.put("end_time", end_time);
			person.put("leader_name", textLogic.enCodeUrl(leader_name));
			person.put("closer_name", textLogic.enCodeUrl(closer_name));
			person.put("note", textLogic.enCodeUrl(note));
			s = person.toString();
		}catch(Exception e){
			
		}
		return s;
	}
	
	/**
	 * The parsed id -2 means the team space limit was hit and -1 means failure; any other value is
	 * the new application id.
	 */
	protected void submitResult(String json){
		int applyId = jsonManager.parserJsonSubmitApply(json);
		if(applyId == -2){
			TeamToast.getToast(activity).showToast(R.string.team_space_limit);
		}else if(applyId != -1){
			// The draft is cleared only on success, so after a failure the form can be restored on
			// the next visit.
			clearApplyCache();
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_ok);
			saveApply(applyId);
			// The activity is finished with result code 242 for whichever screen started it.
			activity.setResult(242);
			activity.finish();
		}else{
			TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_not);
		}
	}
	
	/**
	 * Builds the local record from the submitted jsonContent, with closer and approval status both
	 * 0, the record marked as read, and the current time stamp. The row id returned by the insert
	 * is then written back onto the item.
	 */
	private void saveApply(int applyId){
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
		if(TextUtils.isEmpty(closerName)){
			closerName = "" + closerId;
		}
		mItem.setCloserName(closerName);
		mItem.setCloserStatus(0);
		mItem.setIsRead(1);
		mItem.setModelType(100);
		// Images are attached both as a picture JSON string and as an item list, only when at
		// least one exists.
		if(imageUrls != null && imageUrls.size() > 0){
			mItem.setPicJson(new PicJsonManager().getPicUrlJson(imageUrls));
			mItem.addApplyImgs(imageUrls);
		}
		mItem.setApprovalId(activity.getApprovalId());
		StaffItem sItem = mApplication.getDepartData().getStaffMap(mItem.getApprovalId());
		String approvalName = sItem.getUserName();
		if(TextUtils.isEmpty(approvalName)){
			approvalName = "" + mItem.getApprovalId();
		}
		mItem.setApprovalName(approvalName);
		mItem.setApprovalStatus(0);
		mItem.setUpdate_time(mApplication.getCurrSystermTime());
		long _id = mApplication.getSQLiteHelper().insertApproval(activity, teamId, userId, mItem);
		mItem.setRowId(_id);
	}
	
	/**
	 * Writes only the fields that are set (non-empty strings, non-zero numbers), so a restore
	 * fills just what the user had entered. The leader name is not part of the draft; the approver
	 * id is stored instead.
	 */
	protected void saveApplyCache(String type, long startTime, long endTime, int approval, String note, String dayTime){
		try{
			JSONObject person = new JSONObject();
			if(!TextUtils.isEmpty(type)){
				person.put("leave_type", textLogic.enCodeUrl(type));
			}
			if(!TextUtils.isEmpty(dayTime)){
				person.put("time_length_str", dayTime);
			}
			if(startTime != 0){
				person.put("start_time", startTime);
			}
			if(endTime != 0){
				person.put("end_time", endTime);
			}
			if(approval != 0){
				person.put("approve_id", approval);
			}
			if(!TextUtils.isEmpty(note)){
				person.put("note", textLogic.enCodeUrl(note));
			}
			if(imageUrls.size() > 0){
				JSONArray picList = new JSONArray();
				for(int i = 0; i < imageUrls.size(); i++){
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
			// The draft is keyed by team and user, so each account keeps its own holiday draft.
			ConfigManager.getIntence(activity, teamId, userId).saveApplyHolidayCacheContent(jsonContent);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * A blank draft (also the state clearApplyCache leaves) falls back to preselecting an approver
	 * when judgePerson finds one, that is, when it returns anything other than -1.
	 */
	protected void parserApplyCache(){
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		String jsonContent = ConfigManager.getIntence(activity, teamId, userId).getApplyHolidayCacheContent();
		if(!TextUtils.isEmpty(jsonContent.trim())){
			parserApplyCache(jsonContent);
		}else{
			int approve_id = judgePerson.getOnePerson();
			if(approve_id != -1){
				activity.showApplyApproval(approve_id);
			}
		}
	}
	
	/**
	 * Each key is optional and applied to the activity as it is read. If parsing throws, the
	 * fields after that point are not restored.
	 */
	private void parserApplyCache(String json){
		try{			
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			if(!object.isNull("leave_type")){
				String leave_type = textLogic.deCodeUrl(object.getString("leave_type"));
				activity.showApplyType(leave_type);
			}
			if(!object.isNull("time_length_str")){
				String time = textLogic.deCodeUrl(object.getString("time_length_str"));
				activity.showDayTime(time);
			}
			if(!object.isNull("start_time")){
				long start_time = object.getLong("start_time");
				activity.showStartTime(start_time);
			}
			if(!object.isNull("end_time")){
				long end_time = object.getLong("end_time");
				activity.showEndTime(end_time);
			}
			if(!object.isNull("approve_id")){
				int approve_id = object.getInt("approve_id");
				activity.showApplyApproval(approve_id);
			}else{
				int approve_id = judgePerson.getOnePerson();
				if(approve_id != -1){
					activity.showApplyApproval(approve_id);
				}
			}
			if(!object.isNull("note")){
				String note = textLogic.deCodeUrl(object.getString("note"));
				activity.showApplyNote(note);
			}
			// The shared list is emptied before refilling, so restoring twice does not duplicate
			// images.
			imageUrls.clear();
			if(!object.isNull("pic_info_list")){
				JSONArray array = object.getJSONArray("pic_info_list");
				for(int i = 0; i < array.length(); i++){
					JSONObject itemObject = array.getJSONObject(i);
					ImageUrlItem urlItem = new ImageUrlItem();
					if(!itemObject.isNull("small_pic")){
						String samllPic = textLogic.deCodeUrl(itemObject.getString("small_pic"));
						urlItem.setSmall_pic_url(samllPic);
					}
					if(!itemObject.isNull("big_pic")){
						String bigPic = textLogic.deCodeUrl(itemObject.getString("big_pic"));
						urlItem.setBig_pic_url(bigPic);
					}
					imageUrls.add(urlItem);
				}
			}
			// Called once after the list is rebuilt so the picture view matches imageUrls.
			activity.onUpdatePicShowUI();
		}catch(Exception e){
			
		}
	}
	
	private void clearApplyCache(){
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		// Saving an empty string is what makes the next parserApplyCache take the no-draft branch.
		ConfigManager.getIntence(activity, teamId, userId).saveApplyHolidayCacheContent("");
	}
	
	/**
	 * Runs only when an approver is already chosen (id above 0); it reloads the options and shows
	 * the person judgePerson resolves for that id.
	 */
	protected void onGetTeamEmployeeList(){
		int approval_id = activity.getApprovalId();
		if(approval_id > 0){
			judgePerson.loadTempOptionList();
			activity.showApplyApproval(judgePerson.judgeOnePerson(approval_id));
		}
	}
	
}
