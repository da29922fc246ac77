/*
 * Holds the state and rules behind the finance application screen: field validation, building and
 * sending the submit request, handling the result, and the per-user draft. The activity calls
 * judgeApplyInfo before a submit, submitApply after the pictures are uploaded, and submitResult
 * with the reply. A successful result stores the application locally, clears the draft and
 * finishes the screen. The draft is a JSON object of URL-encoded fields kept per team and user by
 * ConfigManager, and imageUrls is shared with the activity's picture uploader and adapter.
 */
package com.quadalix.cn.apply.finance;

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

class FinanceApplyCreateLogic {

    private FinanceApplyCreateActivity activity;
    private ApplyJsonManager jsonManager;
    private TeamApplication mApplication;
    /**
     * This one list instance is handed to the picture uploader and adapter, so it is only cleared
     * and refilled, never replaced.
     */
    private ArrayList<ImageUrlItem> imageUrls;
    private ApplyCreateJudgePerson judgePerson;
    private TextLogic textLogic;

    /**
     * Set by submitApply and read later by saveApply, so the locally stored row carries the exact
     * JSON that was sent.
     */
    private String jsonContent;

    protected FinanceApplyCreateLogic(FinanceApplyCreateActivity activity){
        this.activity = activity;
        this.imageUrls = new ArrayList<ImageUrlItem>();
        this.mApplication = (TeamApplication) activity.getApplication();
        this.jsonManager = new ApplyJsonManager(mApplication.getClientAPI());
        judgePerson = new ApplyCreateJudgePerson(activity);
        textLogic = new TextLogic();
    }

    protected ArrayList<ImageUrlItem> getImageUrls(){
        return imageUrls;
    }

    /**
     * Fields are checked in order: type, money, approver name, note. Only the first empty one gets
     * a toast, and true means all four are present.
     */
    protected boolean judgeApplyInfo(String type, String money, String leader_name, String note){
        boolean result = false;
        if(TextUtils.isEmpty(type.trim())){
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_type_finance);
        }else if(TextUtils.isEmpty(money.trim())) {
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_money_finance);
        }else if(TextUtils.isEmpty(leader_name.trim())) {
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_superior);
        }else if(TextUtils.isEmpty(note.trim())) {
            TeamToast.getToast(activity).showToast(R.string.apply_input_error_note_finance);
        }else{
            result = true;
        }
        return result;
    }

    /**
     * A closer with an empty name falls back to its id as text. The request is built for model 300
     * with the approver id and images, and queued on the TCP manager.
     */
    protected void submitApply(String type, String money, String leader_name, String note){
        int closerId = activity.getCloserId();
        StaffItem si = mApplication.getDepartData().getStaffMap(closerId);
        String closerName = si.getUserName();
        if (TextUtils.isEmpty(closerName)) {
            closerName = "" + closerId;
        }
        jsonContent = createModelJson(type, money, leader_name, closerName, note);
        byte[] data = jsonManager.sendJsonSubmitApply(300,
                activity.getApprovalId(), jsonContent, imageUrls);
        mApplication.getTcpManager().onAddSendData(true, data);
    }

    /**
     * Every value is URL-encoded through TextLogic. Any exception is swallowed and null is
     * returned.
     */
    private String createModelJson(String fee_type, String fee_number, String leader_name, String closer_name, String note){
        String s = null;
        try {
            JSONObject person = new JSONObject();
            person.put("fee_type", textLogic.enCodeUrl(fee_type));
            person.put("fee_number", textLogic.enCodeUrl(fee_number));
            person.put("leader_name", textLogic.enCodeUrl(leader_name));
            person.put("closer_name", textLogic.enCodeUrl(closer_name));
            person.put("note", textLogic.enCodeUrl(note));
            s = person.toString();
        } catch (Exception e) {}
        return s;
    }

    protected void submitResult(String json){
        int applyId = jsonManager.parserJsonSubmitApply(json);
        // -2 is checked first and shows the team space limit. Any id other than -1 or -2 counts as
        // success, and -1 shows the failure toast.
        if(applyId == -2){
            TeamToast.getToast(activity).showToast(R.string.team_space_limit);
        }else if(applyId != -1){
            clearApplyCache();
            TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_ok);
            // The draft is cleared and the row is saved before finish, so the saved draft cannot
            // refill the form next time.
            saveApply(applyId);
            activity.setResult(242);
            activity.finish();
        }else{
            TeamToast.getToast(activity).showToast(R.string.apply_submit_ret_not);
        }
    }

    /**
     * Builds the local copy of the submitted application from the current user, the closer and the
     * approver. Empty names fall back to the numeric ids, and both statuses start at 0. The row id
     * returned by insertApproval is set on the item.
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
        mItem.setModelType(300);
        // Picture JSON and images are attached only when at least one image exists.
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
     * Only fields that are not empty are written, so restoring skips whatever was blank. For
     * example, only a note gives {"note": ...}.
     */
    protected void saveApplyCache(String type, String money, int approval, String note){
        try{
            JSONObject person = new JSONObject();
            if(!TextUtils.isEmpty(type.trim())){
                person.put("fee_type", textLogic.enCodeUrl(type));
            }
            if(!TextUtils.isEmpty(money.trim())){
                person.put("fee_number", textLogic.enCodeUrl(money));
            }
            // An approver of 0 means none chosen, so the key is omitted and restoring falls back
            // to the default person.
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
            int teamId = mApplication.getUserInfo().getTeamId();
            int userId = mApplication.getUserInfo().getUserId();
            // Any failure while building or saving is swallowed, and the previous draft stays as
            // it was.
            ConfigManager.getIntence(activity, teamId, userId).saveApplyFinanceCacheContent(jsonContent);
        }catch (Exception e){}
    }

    protected void parserApplyCache(){
        int teamId = mApplication.getUserInfo().getTeamId();
        int userId = mApplication.getUserInfo().getUserId();
        String jsonContent = ConfigManager.getIntence(activity, teamId, userId).getApplyFinanceCacheContent();
        // An empty or blank cache means no draft; the approver is then taken from
        // judgePerson.getOnePerson, unless it returns -1.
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
     * Fields are restored one by one, so an exception partway keeps what was already shown and
     * skips the rest.
     */
    private void parserApplyCache(String json){
        try{
            JSONTokener tokener = new JSONTokener(json);
            JSONObject object = (JSONObject) tokener.nextValue();
            if(!object.isNull("fee_type")){
                String fee_type = textLogic.deCodeUrl(object.getString("fee_type"));
                activity.showApplyType(fee_type);
            }
            if(!object.isNull("fee_number")){
                String fee_number = textLogic.deCodeUrl(object.getString("fee_number"));
                activity.showApplyMoney(fee_number);
            }
            // A draft without approve_id still gets the default approver, the same as when there
            // is no draft.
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
            // Cleared in place before refilling, so the uploader and adapter that share this list
            // see the draft's pictures.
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
            // Refreshes the picture grid, including when the draft has no pictures and the list is
            // left empty.
            activity.onUpdatePicShowUI();
        }catch (Exception e){}
    }

    /**
     * Overwrites the draft with an empty string, which parserApplyCache treats as no draft.
     */
    private void clearApplyCache(){
        int teamId = mApplication.getUserInfo().getTeamId();
        int userId = mApplication.getUserInfo().getUserId();
        ConfigManager.getIntence(activity, teamId, userId).saveApplyFinanceCacheContent("");
    }

    /**
     * Runs when the employee list arrives. Only a chosen approver with id > 0 is re-checked, and
     * showApplyApproval then shows whatever judgeOnePerson returns.
     */
    protected void onGetTeamEmployeeList(){
        int approval_id = activity.getApprovalId();
        if(approval_id > 0){
            judgePerson.loadTempOptionList();
            activity.showApplyApproval(judgePerson.judgeOnePerson(approval_id));
        }
    }

}
