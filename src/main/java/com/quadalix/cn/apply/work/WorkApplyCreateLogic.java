/*
 * Backs the work-time application form: it checks the entered fields, builds a JSON model of them,
 * queues it on the app's TCP connection and, when the server replies with an id, stores the new
 * application in the local SQLite database. It also keeps a draft of the form per team and user in
 * ConfigManager, restores that draft into the activity on open, and clears it after a successful
 * submit. jsonContent is written by submitApply and read by saveApply, so submitResult must follow
 * a submitApply on the same instance. imageUrls is shared with the activity through getImageUrls
 * and is emptied and refilled when a draft is restored.
 */
package com.quadalix.cn.apply.work;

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

class WorkApplyCreateLogic {

    private ApplyCreateJudgePerson judgePerson;
    private ApplyJsonManager jsonManager;
    private WorkApplyCreateActivity activity;
    /**
     * The same list object is handed out by getImageUrls, so pictures the activity adds here are
     * what submitApply sends and saveApplyCache stores.
     */
    private ArrayList<ImageUrlItem> imageUrls;
    private TeamApplication mApplication;
    private TextLogic textLogic;
    /**
     * Last model JSON built by submitApply and copied into the local record by saveApply; it stays
     * null until a submit has happened.
     */
    private String jsonContent;

    protected WorkApplyCreateLogic(WorkApplyCreateActivity activity){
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
     * Checks fields in a fixed order and toasts only the first failure, returning true only when
     * all pass; for example dayTime 0 with an empty note shows just the time-length message.
     * leader_name and note must not be null, since trim is called on them.
     */
    protected boolean judgeApplyInfo(long startTime, long endTime, String leader_name, String note, int dayTime){
        boolean judge = false;
        if (dayTime <= 0) {
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_timelen_work);
        }else if(startTime == 0){
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_startTime);
        }else if(endTime == 0){
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_endTime);
        }else if(TextUtils.isEmpty(leader_name.trim())){
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_superior);
        }else if(TextUtils.isEmpty(note.trim())){
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_note_work);
        }else {
            judge = true;
        }
        return judge;
    }
    
    protected void submitApply(long startTime, long endTime, String leader_name, String note, int dayTime){
        // The staff entry for closerId is dereferenced directly, so it must exist; an empty user
        // name falls back to the id as text, so id 100 becomes "100".
        int closerId = activity.getCloserId();
        StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
        String closerName = si.getUserName();
        if (TextUtils.isEmpty(closerName)) {
            closerName = "" + closerId;
        }
        jsonContent = createModelJson(startTime, endTime, leader_name, closerName, note, dayTime);
        // 500 is the model type, the same value saveApply records and the detail screen requests;
        // the reply arrives later and is handled by submitResult.
        byte[] data = jsonManager.sendJsonSubmitApply(500, activity.getApprovalId(), jsonContent, imageUrls);
        mApplication.getTcpManager().onAddSendData(true, data);
    }
    
    private String createModelJson(long startTime, long endTime, String leader_name, String closer_name, String note, int dayTime){
        // Any exception from put is swallowed, so the method then returns null; only the three
        // text fields are URL-encoded, the numbers go in as they are.
        String json = null;
        try {
            JSONObject person = new JSONObject();
            person.put("time_length", dayTime);
            person.put("start_time", startTime);
            person.put("end_time", endTime);
            person.put("leader_name", textLogic.enCodeUrl(leader_name));
            person.put("closer_name", textLogic.enCodeUrl(closer_name));
            person.put("note", textLogic.enCodeUrl(note));
            json = person.toString();
        } catch (Exception e) {}
        return json;
    }

    protected void submitResult(String json){
        // -2 shows the space-limit toast, -1 the failure toast, and any other value is taken as
        // the new application id.
        int applyId = jsonManager.parserJsonSubmitApply(json);
        if (applyId == -2) {
            TeamToast.getToast(activity).showToast(R.string.team_space_limit);
        } else if (applyId != -1) {
            // The draft is cleared before the screen closes, so reopening the form does not
            // restore the application just submitted.
            clearApplyCache();
            TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_ok);
            saveApply(applyId);
            activity.setResult(242);
            activity.finish();
        } else {
            TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_not);
        }
    }

    /**
     * Builds a local ApplyItem mirroring what was sent, marked as read with closer and approval
     * status 0, so the list can show it before any server sync.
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
        // Closer name is derived exactly as in submitApply, with the same id-as-text fallback.
        StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
        String closerName = si.getUserName();
        if (TextUtils.isEmpty(closerName)) {
            closerName = "" + closerId;
        }
        mItem.setCloserName(closerName);

        mItem.setCloserStatus(0);
        mItem.setIsRead(1);
        mItem.setModelType(500);
        // Picture JSON and images are set only when at least one picture was attached.
        if (imageUrls != null && imageUrls.size() > 0) {
            mItem.setPicJson(new PicJsonManager().getPicUrlJson(imageUrls));
            mItem.addApplyImgs(imageUrls);
        }

        mItem.setApprovalId(activity.getApprovalId());

        // Same lookup and fallback for the approver, using the approval id just set on the item.
        StaffItem sItem = mApplication.getDepartData().getStaffMap(mItem.getApprovalId());
        String approvalName = sItem.getUserName();
        if (TextUtils.isEmpty(approvalName)) {
            approvalName = "" + mItem.getApprovalId();
        }
        mItem.setApprovalName(approvalName);

        mItem.setApprovalStatus(0);
        mItem.setUpdate_time(mApplication.getCurrSystermTime());
        // insertApproval returns the new row id, which is then stored on the item.
        long _id = mApplication.getSQLiteHelper().insertApproval(activity, teamId, userId, mItem);
        mItem.setRowId(_id);
    }

    /**
     * Writes only the fields that hold something: a non-positive dayTime, zero times, a zero
     * approver and a blank note are left out, so a restore fills in only what was entered. Unlike
     * the submit model it keeps the approver id rather than a leader name, and it includes the
     * pictures; any exception leaves the earlier draft unchanged.
     */
    protected void saveApplyCache(long startTime, long endTime, int approval, String note, int dayTime){
        try {
            JSONObject person = new JSONObject();
            if(dayTime > 0){
                person.put("time_length", dayTime);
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
            if(!TextUtils.isEmpty(note.trim())){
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
            int userId = mApplication.getUserInfo().getUserId();
            int teamId = mApplication.getUserInfo().getTeamId();
            ConfigManager.getIntence(activity, teamId, userId)
                    .saveApplyWorkCacheContent(jsonContent);
        } catch (Exception e) {}
    }

    /**
     * jsonContent is trimmed, so the stored draft must not be null; with no draft, an approver
     * from judgePerson.getOnePerson is preselected unless it returns -1.
     */
    protected void parserApplyCache(){
        int userId = mApplication.getUserInfo().getUserId();
        int teamId = mApplication.getUserInfo().getTeamId();
        String jsonContent = ConfigManager.getIntence(activity, teamId,
                userId).getApplyWorkCacheContent();
        if (!TextUtils.isEmpty(jsonContent.trim())) {
            parserApplyCache(jsonContent);
        } else {
            int approve_id = judgePerson.getOnePerson();
            if(approve_id != -1){
                activity.showApplyApproval(approve_id);
            }
        }
    }

    /**
     * Every key is optional and shown only when present; a missing approve_id falls back to
     * getOnePerson as in the no-draft case.
     */
    private void parserApplyCache(String json){
        //{"time_length":50,"start_time":1498896000,"end_time":1500019200,"approve_id":100000,"note":"fsdfsdf","pic_info_list":[{"small_pic":"sdfsdfdsf","big_pic":"sdfsdfsdf"},{"small_pic":"sdfsdfdsf","big_pic":"sdfsdfsdf"}]}
        try {
            JSONTokener tokener = new JSONTokener(json);
            // A draft that is valid JSON but not an object fails the cast, and the exception is
            // caught below.
            JSONObject object = (JSONObject) tokener.nextValue();
            if(!object.isNull("time_length")){
                int time_length = object.getInt("time_length");
                activity.showDayTime(time_length);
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
            }else {
                int approve_id = judgePerson.getOnePerson();
                if(approve_id != -1){
                    activity.showApplyApproval(approve_id);
                }
            }
            if(!object.isNull("note")){
                String note = textLogic.deCodeUrl(object.getString("note"));
                activity.showApplyNote(note);
            }
            // Cleared first, so restoring replaces the picture list instead of appending to it.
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
            // Called even when the draft had no pictures, so the picture area reflects the
            // now-empty list.
            activity.onUpdatePicShowUI();
        } catch (Exception e) {
        }
    }

    /**
     * The empty string marks "no draft", matching the trim-empty check in parserApplyCache.
     */
    private void clearApplyCache(){
        int userId = mApplication.getUserInfo().getUserId();
        int teamId = mApplication.getUserInfo().getTeamId();
        ConfigManager.getIntence(activity, teamId, userId)
                .saveApplyWorkCacheContent("");
    }

    /**
     * Runs only when an approver is already selected (id above 0); the option list is reloaded
     * before judgeOnePerson resolves that id.
     */
    protected void onGetTeamEmployeeList(){
        int approval_id = activity.getApprovalId();
        if (approval_id > 0) {
            judgePerson.loadTempOptionList();
            activity.showApplyApproval(judgePerson.judgeOnePerson(approval_id));
        }
    }
}
