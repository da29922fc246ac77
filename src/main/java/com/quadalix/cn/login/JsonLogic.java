/*
 * Routes each message the server delivers, given as a numeric request id plus its JSON text, to
 * the matching feature parser, then tells the rest of the app through a broadcast on the shared
 * client action. switchJson is the single entry point. It logs the message, clears the heartbeat
 * counter, drops some pushes based on the team's pay type, and dispatches by id; any id without a
 * case is rebroadcast untouched. Handlers share state through the application object: user info
 * counters, the SQLite helper, the in-memory depart, group and customer data, and the TCP
 * manager's send queue. Many replies queue follow-up requests, so responses chain; for example, an
 * id-list reply asks for the details of the ids it lists. A successful login reply runs
 * onRevLoginData, which loads local data and queues the first batch of requests, and their replies
 * come back through switchJson.
 */
package com.quadalix.cn.login;

import android.content.Context;
import android.content.Intent;

import com.quadalix.R;
import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.community.BBSJsonManager;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.repay.RepayJsonManager;
import com.quadalix.cn.depart.DepartJsonManager;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.group.GroupItem;
import com.quadalix.cn.group.GroupJsonManager;
import com.quadalix.cn.locationsign.LocationSignJsonManager;
import com.quadalix.cn.memorandum.MemorandumJsonManager;
import com.quadalix.cn.nb.NBJsonManager;
import com.quadalix.cn.news.NewJsonManager;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.cn.pubnotice.PublicNoticeJsonManager;
import com.quadalix.cn.push.PushNotification;
import com.quadalix.cn.relation.RelationJsonManager;
import com.quadalix.cn.report.daily.DailyJsonManager;
import com.quadalix.cn.sign.SignJsonManager;
import com.quadalix.cn.sign.WorkDayConfig;
import com.quadalix.cn.task.TaskJsonManager;
import com.quadalix.cn.teammanager.TeamJsonManager;
import com.quadalix.cn.track.TrackJsonManager;
import com.quadalix.cn.track.TrackManage;
import com.quadalix.net.Heartbeat;
import com.quadalix.versionmodul.VersionFactory;

import java.util.ArrayList;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.MicroCollaborationJsonManager;
import org.talbenor.json.NbPlusTipsJsonManager;
import org.talbenor.log.TeamLog;
import org.talbenor.system.AndroidSystem;
import org.talbenor.system.SystemConfig;
import org.talbenor.system.SystemInfo;
import org.talbenor.system.UserConfig;

/**
 * Holds one parser and request builder per feature. All of them are created once in the
 * constructor and reused for every message. Apart from the constructor, switchJson is the only
 * non-private member, so every reply enters through it and every handler below is reached only
 * from its switch.
 */
public class JsonLogic {

    /**
     * Log tag for the per-message trace written at the top of switchJson.
     */
    private final static String Tag = "JsonLogic";

    /**
     * Application object that every handler goes through for user info, the login item, the
     * database helper, the TCP manager, configuration and sendBroadcast. It must already supply a
     * client API and a base context when the constructor runs, because the parsers are built from
     * one or the other.
     */
    private TeamApplication mApplication;

    /**
     * Parsers and request builders, one per feature. Handlers call their parse methods on replies,
     * while onRevLoginData, onRevOnlineInfoChange and the id-list handlers call their builders to
     * get the byte packets they queue on the TCP manager.
     */
    private LoginJsonManager mLoginJsonManager;
    private DepartJsonManager mDepartJsonManager;
    private DailyJsonManager mDailyJsonManager;
    private GroupJsonManager mGroupJsonManager;
    private TaskJsonManager mTaskJsonManager;
    private NewJsonManager mNewJsonManager;
    private RelationJsonManager mRelationJsonManager;
    private ApplyJsonManager applyJsonManager;
    private SignJsonManager mSignJsonManager;
    private MemorandumJsonManager memorandumJsonManager;
    private TrackJsonManager mTrackJsonManager;
    private CustomerJsonManager mCustomerJsonManager;
    private LocationSignJsonManager locSignJsonManager;
    private CustomerProgressJsonManager progressJsonManager;
    private TeamJsonManager mTeamJsonManager;
    private BBSJsonManager bbsJsonManager;
    private PublicNoticeJsonManager pubNoticeJsonManager;
    private NBJsonManager mNBJsonManager;
    private NbPlusTipsJsonManager nbPlusTipsJsonManager;
    private MicroCollaborationJsonManager microJsonManager;
    private RepayJsonManager repayJsonManager;

    /**
     * A second notice manager, built from the application object rather than the base context. It
     * serves only the notice-manager-list request queued in onRevLoginData and its reply, id 454.
     * pubNoticeJsonManager handles unread sums and online notices.
     */
    private PublicNoticeJsonManager mPublicNoticeJsonManager;

    /**
     * Builds every parser eagerly. Each one receives either the application object or its base
     * context, as its constructor requires, so creating a JsonLogic costs the setup of all of them
     * even if only a few message kinds arrive.
     */
    public JsonLogic(TeamApplication mApplication) {
        super();
        this.mApplication = mApplication;
        // The login parser is the only one built from the client API object instead of a context
        // or the application.
        mLoginJsonManager = new LoginJsonManager(mApplication.getClientAPI());
        mDepartJsonManager = new DepartJsonManager(mApplication);
        mDailyJsonManager = new DailyJsonManager(mApplication.getBaseContext());
        mGroupJsonManager = new GroupJsonManager(mApplication);
        mTaskJsonManager = new TaskJsonManager(mApplication);
        mNewJsonManager = new NewJsonManager(mApplication);
        mRelationJsonManager = new RelationJsonManager(mApplication);
        applyJsonManager = new ApplyJsonManager(mApplication.getBaseContext());
        mSignJsonManager = new SignJsonManager(mApplication);
        memorandumJsonManager = new MemorandumJsonManager(mApplication.getBaseContext());
        mTrackJsonManager = new TrackJsonManager(mApplication);
        mCustomerJsonManager = new CustomerJsonManager(mApplication);
        locSignJsonManager = new LocationSignJsonManager(mApplication);
        progressJsonManager = new CustomerProgressJsonManager(mApplication);
        mTeamJsonManager = new TeamJsonManager(mApplication);
        bbsJsonManager = new BBSJsonManager(mApplication.getBaseContext());
        pubNoticeJsonManager = new PublicNoticeJsonManager(mApplication.getBaseContext());
        mNBJsonManager = new NBJsonManager(mApplication);
        nbPlusTipsJsonManager = new NbPlusTipsJsonManager(mApplication.getBaseContext());
        microJsonManager = new MicroCollaborationJsonManager(mApplication.getBaseContext());
        repayJsonManager = new RepayJsonManager(mApplication.getBaseContext());
        mPublicNoticeJsonManager = new PublicNoticeJsonManager(mApplication);
    }

    // Some online pushes are dropped depending on the team's pay type
    private boolean isCanRecvMsg(int Requst_id, String json){

        // Reads the team pay type once per message and starts from true, so any request id not
        // named in the switch below is accepted.
        int payType = mApplication.getUserInfo().getTeam_pay_type();
        boolean canRecv = true;
        switch (Requst_id){
            // These six ids are dropped when the pay type is 10 or 50. They route to the online
            // apply, apply reply, public notice, cooperation count and cooperation create and
            // reply handlers. For the same two pay types, onRevLoginData also skips the
            // apply-list, BBS-manager and cooperation-count requests.
            case 158:
            case 160:
            case 301:
            case 428:
            case 437:
            case 438:
                if(payType == 10 || payType == 50){
                    canRecv = false;
                }
                break;
            // Id 213 is dropped only when its JSON carries a non-zero contract id and the pay type
            // is 10 or 30. For example, pay type 30 with contract id 0 passes, while pay type 30
            // with contract id 7 is dropped. Progress replies tied to no contract pass for every
            // pay type.
            case 213:
                int con_id = mCustomerJsonManager.getContract_id(json);
                if(con_id!=0 && (payType == 10 || payType == 30)){
                    canRecv = false;
                }
                break;
        }
        return canRecv;
    }

    /**
     * Runs the message alert for the signed-in user. It fetches the UserConfig instance for the
     * current team and user, then calls its shake tip followed by its sound tip. Whether either
     * one actually vibrates or plays is decided inside UserConfig. Every caller in this class runs
     * it before sending its broadcast.
     */
    private void shakeAndSound(){
        int teamId = mApplication.getUserInfo().getTeamId();
        int userId = mApplication.getUserInfo().getUserId();
        Context context = mApplication.getBaseContext();
        UserConfig.getIntence(context, teamId, userId).msgTipsShake();
        UserConfig.getIntence(context, teamId, userId).msgTipsSound();
    }

    /**
     * Handles each decoded server message in a fixed order: log, clear the heartbeat counter,
     * apply the pay-type filter, then dispatch. A filtered message gets no handler call and no
     * broadcast, so receivers never learn it arrived. Handlers run on whatever thread calls this
     * method, and each may queue further TCP requests or start LoginActivity.
     */
    public void switchJson(int request_id, String json) {
        // Logs the id and the full JSON text of every message through TeamLog at error level.
        // Logging happens before filtering, so dropped pushes still appear in the log.
        TeamLog.showErrorLog(Tag, "Requst_id is " + request_id + " json is " + json);
        // Resets the Heartbeat counter for every incoming message before the pay-type filter, so
        // even a push that is then dropped resets it.
        Heartbeat.getIntent(mApplication).clearHeartbeatSize();
        if(isCanRecvMsg(request_id, json)){
            switch (request_id) {
                // Id 1 is consumed with no parsing and no broadcast; unlike an unknown id, it
                // never reaches the default branch.
                case 1:
                    break;
                case 11:
                    onRevLoginLogic(request_id, json);
                    break;
                // Ids 96 and 99 both end the session and reopen LoginActivity. Id 96 does so only
                // when the JSON type field is 1; id 99 does so unconditionally and may also erase
                // stored credentials.
                case 96:
                    onRevMoveExistLog(request_id, json);
                    break;
                case 97:
                    onRevSystemTime(request_id, json);
                    break;
                case 99:
                    onRevMoveExistUser(request_id, json);
                    break;
                case 100:
                    onRevLoginVerify(request_id, json);
                    break;
                case 102:
                    onRevTeamOrganization(request_id, json);
                    break;
                case 104:
                    onRevMiscInfo(request_id, json);
                    break;
                case 105:
                    onRevOnlineInfoChange(request_id, json);
                    break;
                case 106:
                    onRevEmployeeInfo(request_id, json);
                    break;
                case 108:
                    onRevOfflineMessageList(request_id, json);
                    break;
                // Ids 109 and 118 share one handler. Both carry a send result whose client flag
                // holds the local row id of the outgoing message.
                case 109:
                    onRevSendMessage(request_id, json);
                    break;
                case 110:
                    onRevOnlineMessage(request_id, json);
                    break;
                case 112:
                    onRevGroupChatInfoChanged(request_id, json);
                    break;
                // The position reply goes straight to the TrackManage singleton; this class sends
                // no broadcast for it.
                case 114:
                    onRevGroupChatIdList(request_id, json);
                    break;
                case 118:
                    onRevSendMessage(request_id, json);
                    break;
                case 119:
                    onRevOnlineGroupMessage(request_id, json);
                    break;
                case 120:
                    onRevOfflineGroupMessageList(request_id, json);
                    break;
                case 122:
                    OnlineGroupChatNameChanged(request_id, json);
                    break;
                case 124:
                    onRevOnlineCreatedMssion(request_id, json);
                    break;
                case 126:
                    onRevOnlineReplyMssion(request_id, json);
                    break;
                case 130:
                    onRecvDailyReportOnline(request_id, json);
                    break;
                case 131:
                    onReplyDailyReport(request_id, json);
                    break;
                case 132:
                    onRecvDailyReplyOnline(request_id, json);
                    break;
                case 133:
                    onGetDailyReportIDList(request_id, json);
                    break;
                case 134:
                    onGetDailyReportListByIdArr(request_id, json);
                    break;
                case 135:
                    onGetDailyReplyListByUTime(request_id, json);
                    break;
                case 136:
                    onGetNewlyDailyReportReplyList(request_id, json);
                    break;
                case 146:
                    onRevBeKickOutFromGroupChat(request_id, json);
                    break;
                case 150:
                    onRevBeAddRelatedUser(request_id, json);
                    break;
                case 152:
                    onRevBeDeleteRelatedUser(request_id, json);
                    break;
                case 153:
                    onRevGetRelatedUserList(request_id, json);
                    break;
                case 154:
                    onRevRelatedUserMsgNotice(request_id, json);
                    break;
                case 155:
                    onRevRelatedUserLoginNotify(request_id, json);
                    break;
                case 156:
                    onGetApplyModelList(request_id, json);
                    break;
                case 158:
                    onRecvApplyOnline(request_id, json);
                    break;
                case 160:
                    onRecvApplyReplyOnline(request_id, json);
                    break;
                case 161:
                    onGetApplyList(request_id, json);
                    break;
                case 162:
                    onGetApplyDetailInfo(request_id, json);
                    break;
                case 163:
                    onRevGetHandleGroupChatLogList(request_id, json);
                    break;
                case 164:
                    onRevRelatedUserLogin(request_id, json);
                    break;
                case 172:
                    onGetAvailableMemorandumIdList(request_id, json);
                    break;
                case 179:
                    onRevGetUnprocessedSignedLog(request_id, json);
                    break;
                case 180:
                    onRevGetUserTrackStatusList(request_id, json);
                    break;
                case 182:
                    onRevGetUserTrackLog(request_id, json);
                    break;
                case 184:
                    TrackManage.getIntent(mApplication).onReceiveGetMyPostion(json);
                    break;
                case 187:
                    onRevDepartSignedStatusList(request_id, json);
                    break;
                case 189:
                    onRevExperienceUserLogin(request_id, json);
                    break;
                case 190:
                    onRevGetTrackTimeList(request_id, json);
                    break;
                case 191:
                    onRevGetTrackManagerList(request_id, json);
                    break;
                case 192:
                    onRevGetCustomerIDList(request_id, json);
                    break;
                case 193:
                    onRevGetCustomerInfoByIDList(request_id, json);
                    break;
                case 196:
                    onRevGetCustomerInfo(request_id, json);
                    break;
                case 199:
                    onRevGetCustomerContacterList(request_id, json);
                    break;
                case 201:
                    onCreateCustomerProgress(request_id, json);
                    break;
                case 203:
                    onRevGetBusinessInfo(request_id, json);
                    break;
                case 207:
                    onRevGetCustomerBusinessList(request_id, json);
                    break;
                case 208:
                    onGetProgressIDList(request_id, json);
                    break;
                case 209:
                    onGetProgressInfoByIDList(request_id, json);
                    break;
                case 210:
                    onGetNewReplyProgressByIDList(request_id, json);
                    break;
                case 211:
                    onGetUnreadReplyProgressList(request_id, json);
                    break;
                case 212:
                    onReplyProgressRet(request_id, json);
                    break;
                case 213:
                    onLineReceiveReplyProgress(request_id, json);
                    break;
                case 214:
                    onRevAddOrCancelMarkCustomer(request_id, json);
                    break;
                case 220:
                    onGetCustomerBusinessUnreadNum(request_id, json);
                    break;
                case 221:
                    onRevGetBusinessIDList(request_id, json);
                    break;
                case 222:
                    onRevGetBusinessInfoByIDList(request_id, json);
                    break;
                case 223:
                    onRevAddOrCancelMarkBusiness(request_id, json);
                    break;
                case 240:
                    onGetLocationManagerUserList(request_id, json);
                    break;
                case 241:
                    onGetLocationUserTimeList(request_id, json);
                    break;
                case 242:
                    onGetUserLocSignLog(request_id, json);
                    break;
                case 243:
                    onSendUserLocSign(request_id, json);
                    break;
                case 244:
                    onDeleteUserLocSign(request_id, json);
                    break;
                case 245:
                    onRevGetTeamManagerList(request_id, json);
                    break;
                case 260:
                    onRevTeamEmployeeList(request_id, json);
                    break;
                case 261:
                    onRevGroupChatInfo(request_id, json);
                    break;
                case 265:
                    onRevGetContractInfo(request_id, json);
                    break;
                case 266:
                    onRevGetContractIDList(request_id, json);
                    break;
                case 267:
                    onRevGetContractInfoByIDList(request_id, json);
                    break;
                case 271:
                    onRevGetCustomerContractList(request_id, json);
                    break;
                case 274:
                    onRevGetContractRepayPlanList(request_id, json);
                    break;
                case 291:
                    onRevGetContacterIdList(request_id, json);
                    break;
                case 292:
                    onRevGetContacterInfoByIDList(request_id, json);
                    break;
                case 293:
                    onRevGetContractContacterList(request_id, json);
                    break;
                case 294:
                    onRevSignManagerUserList(request_id, json);
                    break;
                case 298:
                    onRevGetUnReadPublicMsgSum(request_id, json);
                    break;
                case 301:
                    onRevOnlineReceivePublicNotice(request_id, json);
                    break;
                case 311:
                    onRevGetBBSDelete(request_id, json);
                    break;
                case 314:
                    onRevGetBBSManagerList(request_id, json);
                    break;
                case 323:
                    onRevGetManageDepartList(request_id, json);
                    break;
                case 324:
                    onRevGetCrmManageDepartList(request_id, json);
                    break;
                case 328:
                    onRevGetCustomerClueInfo(request_id, json);
                    break;
                case 331:
                    onRevGetCustomerClueIdList(request_id, json);
                    break;
                case 332:
                    onRevGetClueInfoByIdList(request_id, json);
                    break;
                case 350:
                    onRevGetUserLocalSignLogList(request_id, json);
                    break;
                case 360:
                    onRevGetWorkDayConfig(request_id, json);
                    break;
                case 361:
                    onRevUserWorkSigned(request_id, json);
                    break;
                case 362:
                    onRevGetTodaySignedInfo(request_id, json);
                    break;
                case 363:
                    onRevGetDailySignedList(request_id, json);
                    break;
                case 364:
                    onDeleteMissionInfo(request_id, json);
                    break;
                case 365:
                    onDeleteApplication(request_id, json);
                    break;
                case 366:
                    onRevGetMissionIdList(request_id, json);
                    break;
                case 367:
                    onRevGetMissionInfoByIdList(request_id, json);
                    break;
                case 368:
                    onRevGetUnreadMissionIdCount(request_id, json);
                    break;
                case 369:
                    onRevGetDepartmentSignedList(request_id, json);
                    break;
                case 371:
                    onOnlineRecvInviteForNBusiness(request_id, json);
                    break;
                case 372:
                    onRevGetNBusinessTeamList(request_id, json);
                    break;
                case 374:
                    onOnliveRecvHandleInviteNBusiness(request_id, json);
                    break;
                case 376:
                    onOnlineRecvInviteNBCusRecheck(request_id, json);
                    break;
                case 379:
                    onOnliveRecvHandleInviteCusRecheck(request_id, json);
                    break;
                case 382:
                    onOnlineRecvCreateReportForms(request_id, json);
                    break;
                case 385:
                    onOnlineRecvNBAdminCheckNewForm(request_id, json);
                    break;
                case 386:
                    onOnlineRecvToBeReporterForm(request_id, json);
                    break;
                case 387:
                    onRevGetMyNeedReportForms(request_id, json);
                    break;
                case 388:
                    onRevGetMyManageReportForms(request_id, json);
                    break;
                case 395:
                    onOnlineRecvInviteForReportForm(request_id, json);
                    break;
                case 396:
                    onGetUnhandleInviteForReportForm(request_id, json);
                    break;
                case 398:
                    onOnlineRecvHandleInviteForForm(request_id, json);
                    break;
                case 400:
                    onOnlineRecvCancleInviteForForm(request_id, json);
                    break;
                case 408:
                    onGetAllNeedCheckForms(request_id, json);
                    break;
                case 409:
                    onOnlineRecvToBeAdministratorForm(request_id, json);
                    break;
                case 411:
                    onGetAllNotSetFormsList(request_id, json);
                    break;
                case 412:
                    onGetAllNotHandleNBInviteList(request_id, json);
                    break;
                case 413:
                    onGetAllNotHandleNBCusInviteList(request_id, json);
                    break;
                case 416:
                    onRevGetUserJoinTeamRequestList(request_id, json);
                    break;
                case 428:
                    onGetNewCooperationCount(request_id, json);
                    break;
                case 437:
                    onOnlineRecvCreateCooperation(request_id, json);
                    break;
                case 438:
                    onOnlineRecvCreateCooperationReply(request_id, json);
                    break;
                case 444:
                    onOnlineRecvNeedCheckContractRepay(request_id, json);
                    break;
                case 445:
                    OnlineRecvCheckRepayLogResult(request_id, json);
                    break;
                case 454:
                    onRevGetPublicNoticeManagerList(request_id, json);
                    break;
                // Any id without a case is rebroadcast as is: the id goes under the type extra and
                // the raw JSON under the json extra, so receivers can consume new message kinds
                // without a handler here. Adding a case removes an id from this default, so the
                // new handler must send its own broadcast if receivers still need one.
                default:
                    Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                    intent.putExtra("org.talbenor.data.JsonClient.type", request_id);
                    intent.putExtra("org.talbenor.data.JsonClient.json", json);
                    mApplication.sendBroadcast(intent);
                    break;
            }
        }
    }

    /**
     * Parsed by the notice manager built from the application object, not by the base-context one
     * used for unread sums and online notices. No broadcast follows, so receivers get nothing
     * directly from this reply.
     */
    private void onRevGetPublicNoticeManagerList(int requst_id,String json){
        mPublicNoticeJsonManager.onRevGetPublicNoticeManagerList(json);
    }


    /**
     * Alerts first, then parses the result into an int array. It raises the unread repay counter
     * by one and broadcasts the array under the Result extra. The same counter is added into the
     * total checked by onGetCustomerBusinessUnreadNum, so each push here raises that total by one.
     */
    private void OnlineRecvCheckRepayLogResult(int request_id,String json){
        shakeAndSound();
        int []ret = repayJsonManager.paserJsonOnlineRecvCheckRepayLogResult(json);
        int unReadNum = mApplication.getUserInfo().getUnread_repay_count();
        mApplication.getUserInfo().setUnread_repay_count(unReadNum+1);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", request_id);
        intent.putExtra("org.talbenor.data.JsonClient.Result", ret);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Raises the unread repay counter by one without parsing and forwards the raw JSON, so
     * receivers must read the details from the text themselves. For example, a counter at 2
     * becomes 3 after one push.
     */
    private void onOnlineRecvNeedCheckContractRepay(int requst_id,String json){
        shakeAndSound();

        int unReadNum = mApplication.getUserInfo().getUnread_repay_count();
        mApplication.getUserInfo().setUnread_repay_count(unReadNum+1);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Parses the count and broadcasts only the type, so receivers must read the parsed value from
     * wherever the collaboration parser stored it, not from the intent. Pay types 10 and 50 never
     * reach here, because isCanRecvMsg drops id 428 for them.
     */
    private void onGetNewCooperationCount(int requst_id,String json){
        microJsonManager.paserJsonGetNewCooperationCount(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Reply push for a cooperation: increments the unread cooperation counter and forwards the raw
     * JSON. Nothing is parsed or stored here.
     */
    private void onOnlineRecvCreateCooperationReply(int requst_id,String json){
        shakeAndSound();

        int unReadNum = mApplication.getUserInfo().getUnread_cooperation_count();
        mApplication.getUserInfo().setUnread_cooperation_count(unReadNum+1);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
	    intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
	    intent.putExtra("org.talbenor.data.JsonClient.json", json);
	    mApplication.sendBroadcast(intent);
    }

    /**
     * New-cooperation push. It uses the same counter and raw forwarding as the reply case, so each
     * kind adds one; for example, two new cooperations and one reply raise the counter by three.
     */
    private void onOnlineRecvCreateCooperation(int requst_id,String json){
        shakeAndSound();
        int unReadNum = mApplication.getUserInfo().getUnread_cooperation_count();
        mApplication.getUserInfo().setUnread_cooperation_count(unReadNum+1);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Parses the join requests and also forwards the raw JSON. onRevLoginData queues the matching
     * request only for system admins.
     */
    private void onRevGetUserJoinTeamRequestList(int requst_id, String json) {
        mTeamJsonManager.onRevGetUserJoinTeamRequestList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Tips-style push: alert, hand the JSON to the tips parser, then broadcast only the type. The
     * parsed result stays with the parser or its data manager.
     */
    private void onOnlineRecvToBeAdministratorForm(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvToBeAdministratorForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Same pattern for being made a reporter on a form: alert, parse, type-only broadcast.
     */
    private void onOnlineRecvToBeReporterForm(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvToBeReporterForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * The parser returns a row id, which is sent as the long RowId extra together with the raw
     * JSON. Receivers can then match the row to the pushed text without parsing it again.
     */
    private void onOnlineRecvNBAdminCheckNewForm(int requst_id,String json){
        shakeAndSound();
        long rowId = nbPlusTipsJsonManager.paserJsonOnlineRecvNBAdminCheckNewForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        intent.putExtra("org.talbenor.data.JsonClient.RowId", rowId);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same as the new-form check: the row id from the parser goes out under RowId along with the
     * JSON.
     */
    private void onOnlineRecvHandleInviteForForm(int requst_id,String json){
        shakeAndSound();
        long rowId = nbPlusTipsJsonManager.paserJsonOnlineRecvHandleInviteForForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", rowId);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * The parser returns a long array. The whole array goes under Result, and its third element,
     * index 2, also goes separately under RowId, so the parser's array needs at least three
     * entries. The raw JSON is attached as well.
     */
    private void onOnliveRecvHandleInviteNBusiness(int requst_id,String json){
        shakeAndSound();
        long [] arr = nbPlusTipsJsonManager.paserJsonOnliveRecvHandleInviteNBusiness(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", arr[2]);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Cancelled form invite: the form id returned by the parser travels under the ReportId extra,
     * the same key the daily-report handlers use for a report id.
     */
    private void onOnlineRecvCancleInviteForForm(int requst_id,String json){
        shakeAndSound();

        int form_id = nbPlusTipsJsonManager.paserJsonOnlineRecvCancleInviteForForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.ReportId", form_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Alert, parse, type-only broadcast. This handler and the next two differ only in the tips
     * parser method they call.
     */
    private void onOnlineRecvInviteNBCusRecheck(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvInviteNBCusRecheck(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    private void onOnlineRecvInviteForNBusiness(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvInviteForNBusiness(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    private void onOnlineRecvCreateReportForms(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvCreateReportForms(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Replies for this list arrive in packets, and the parser returns 1 on the last one. Only then
     * is tips list 4 in the data manager checked, and a broadcast goes out only if it holds at
     * least one entry. An intermediate packet or an empty final result produces nothing. The
     * sibling handlers follow the same rule with lists 5, 3, 1 and 2.
     */
    private void onGetAllNotHandleNBCusInviteList(int requst_id,String json){
        int is_finish = nbPlusTipsJsonManager.paserJsonGetAllNotHandleNBCusInviteList(json);
        if(is_finish ==1){
            int size = mApplication.getNbPulsTipsDataManager().getListSize(4);
            if(size>0){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
				intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
				mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same final-packet and non-empty rule, checking tips list 5.
     */
    private void onGetAllNotHandleNBInviteList(int requst_id,String json){
        int is_finish = nbPlusTipsJsonManager.paserJsonGetAllNotHandleNBInviteList(json);
        if(is_finish == 1){
            int size = mApplication.getNbPulsTipsDataManager().getListSize(5);
            if(size > 0){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
				intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
				mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same rule, checking tips list 3.
     */
    private void onGetAllNotSetFormsList(int requst_id,String json){
        int is_finish = nbPlusTipsJsonManager.paserJsonGetAllNotSetFormsList(json);
        if(is_finish == 1){
            int size = mApplication.getNbPulsTipsDataManager().getListSize(3);
            if(size >0){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
				intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
				mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same rule, checking tips list 1. onRevLoginData queues the starting request, together with
     * the four sibling requests, only when the user is an NB admin.
     */
    private void onGetAllNeedCheckForms(int requst_id,String json){
        int is_finish = nbPlusTipsJsonManager.paserJsonGetAllNeedCheckForms(json);
        if(is_finish == 1){
            int size = mApplication.getNbPulsTipsDataManager().getListSize(1);
            if(size > 0){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		        mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same rule, checking tips list 2.
     */
    private void onGetUnhandleInviteForReportForm(int requst_id,String json){
        int is_finish = nbPlusTipsJsonManager.paserJsonGetUnhandleInviteForReportForm(json);
        if(is_finish == 1){
            int size = mApplication.getNbPulsTipsDataManager().getListSize(2);
            if(size > 0){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
				intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
				mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Alert, parse, type-only broadcast, as with the other form-invite pushes.
     */
    private void onOnlineRecvInviteForReportForm(int requst_id,String json){
        shakeAndSound();
        nbPlusTipsJsonManager.paserJsonOnlineRecvInviteForReportForm(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Parses the forms this user manages and also forwards the raw JSON, so receivers can use
     * either the parsed store or the text.
     */
    private void onRevGetMyManageReportForms(int requst_id,String json){
        mNBJsonManager.onRevGetMyManageReportForms(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same as the managed-forms reply, for the forms this user has to report on.
     */
    private void onRevGetMyNeedReportForms(int requst_id,String json){
        mNBJsonManager.onRevGetMyNeedReportForms(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same array layout as the NB business invite handler: the array goes under Result and index 2
     * under RowId. No raw JSON is attached here, so the array needs at least three entries.
     */
    private void onOnliveRecvHandleInviteCusRecheck(int requst_id,String json){
        shakeAndSound();
        long [] arr = nbPlusTipsJsonManager.paserJsonOnliveRecvHandleInviteCusRecheck(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result",arr);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", arr[2]);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Parses the NB business team list and forwards the raw JSON.
     */
    private void onRevGetNBusinessTeamList(int Requst_id,String json){
        mNBJsonManager.onRevGetNBusinessTeamList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The parser returns two ints: the first is sent under Result and the second under ReportId,
     * so the array needs at least two entries.
     */
    private void onDeleteMissionInfo(int requst_id,String json){
        int [] arr = mTaskJsonManager.paserJsonDeleteMissionInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.Result", arr[0]);
        intent.putExtra("org.talbenor.data.JsonClient.ReportId", arr[1]);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same two-element layout as mission deletion, parsed by the apply manager instead.
     */
    private void onDeleteApplication(int requst_id,String json){
        int [] arr = applyJsonManager.parseJsonDeleteApplication(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", arr[0]);
		intent.putExtra("org.talbenor.data.JsonClient.ReportId", arr[1]);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Saves the raw JSON into the per-team, per-user track-manage cache before parsing, so the
     * cache holds the server text rather than the parsed form. The parse is given the application
     * object, and the JSON is also broadcast. The request is queued at login and again when an
     * online change of type 1020 arrives.
     */
    private void onRevGetManageDepartList(int requst_id, String json){
        UserConfig.getIntence(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId()).saveTrackManageCache(json);
        mLoginJsonManager.onRevGetManageDepartList(json,mApplication);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * CRM counterpart of the manage-depart reply: cached under the CRM key, parsed, then
     * broadcast. It is re-requested on online change type 1010.
     */
    private void onRevGetCrmManageDepartList(int requst_id, String json){
        UserConfig.getIntence(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId()).saveCRMManageCache(json);
        mLoginJsonManager.onRevGetCrmManageDepartList(json,mApplication);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Single clue detail: parsed into customer data and forwarded with the JSON.
     */
    private void onRevGetCustomerClueInfo(int requst_id,String json){
        mCustomerJsonManager.onRevGetCustomerClueInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Clue details for a batch of ids. This reply ends the chain started by the clue id-list
     * handler, whose request it answers.
     */
    private void onRevGetClueInfoByIdList(int requst_id,String json){
        mCustomerJsonManager.onRevGetClueInfoByIdList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * First step of a two-request fetch: the customer parser fills the list with clue ids whose
     * details are needed. If any were found, one request for all of them is queued and nothing is
     * broadcast yet, because the detail reply arrives later as id 332. If none were found, the
     * broadcast goes out at once so receivers are not left waiting. Example: ids 5 and 9 give one
     * request for both; no ids give an immediate broadcast.
     */
    private void onRevGetCustomerClueIdList(int requst_id,String json){
        ArrayList<Integer>mClueList = new ArrayList<>();
        byte []data ;
        mCustomerJsonManager.onRevGetCustomerClueIdList(json,mClueList);
        if(mClueList.size()>0){
            data = mCustomerJsonManager.getClueInfoByIdList(mClueList);
            mApplication.getTcpManager().onAddSendData(true, data);
        }else{
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
			intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
			intent.putExtra("org.talbenor.data.JsonClient.json", json);
			mApplication.sendBroadcast(intent);
        }
    }

    /**
     * BBS manager list, broadcast by type only. It is requested at login for pay types other than
     * 10 and 50, and again on online change type 1000.
     */
    private void onRevGetBBSManagerList(int requst_id,String json){
        bbsJsonManager.paserJsonGetBBSManagerList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The parser returns the creator's user id. When the current user created the notice, nothing
     * else happens: no counter change, no alert and no broadcast. Otherwise the unread notice
     * counter goes up by one, the alert runs and a type-only broadcast is sent. If the app is not
     * in the foreground, PushNotification also posts the online-notice text stamped with the
     * current server time.
     */
    private void onRevOnlineReceivePublicNotice(int requst_id,String json){
        int userId = mApplication.getUserInfo().getUserId();
        int creator = pubNoticeJsonManager.paserJsonOnlineReceivePublicNotice(json);
        if(userId!=creator){

            int unreadNum = mApplication.getUserInfo().getUnread_pubnotice_count();
            mApplication.getUserInfo().setUnread_pubnotice_count(unreadNum+1);

            shakeAndSound();
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            mApplication.sendBroadcast(intent);
            SystemInfo si = new SystemInfo();
            if(!si.isAppOnForeground(mApplication)){
                PushNotification mNotification = new PushNotification(mApplication);
                mNotification.infoNotify(mApplication,
                        mApplication.getString(R.string.notice_tips_online_pubnotice),
                        mApplication.getCurrSystermTime(), 0, 0);
            }
        }
    }

    /**
     * Whether to broadcast depends on the unread notice count in user info as it stands after the
     * parse, not on a value returned by the parser. Zero sends nothing.
     */
    private void onRevGetUnReadPublicMsgSum(int requst_id,String json){
        pubNoticeJsonManager.paserJsonGetUnReadPublicMsgSum(json);
        int size = mApplication.getUserInfo().getUnread_pubnotice_count();
        if(size >0){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * The BBS delete result is parsed into an int array and broadcast whole under Result.
     */
    private void onRevGetBBSDelete(int requst_id,String json){
        int [] arr = bbsJsonManager.paserJsonBBSDelete(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Sign manager list, broadcast by type only. It is requested at login and again on online
     * change type 900.
     */
    private void onRevSignManagerUserList(int requst_id,String json){
        mSignJsonManager.parseJsonSignManagerUserList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Contacter details for a batch of ids. This reply ends the chain started by the contacter
     * id-list handler.
     */
    private void onRevGetContacterInfoByIDList(int requst_id,String json){
        mCustomerJsonManager.onRevGetContacterInfoByIDList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same two-step pattern as clues. Contacter ids that need details are fetched with one request
     * whose reply is id 292, and an empty list broadcasts immediately.
     */
    private void onRevGetContacterIdList(int requst_id,String json){
        ArrayList<Integer>mContactsList = new ArrayList<>();
        byte[]data;
        mCustomerJsonManager.onRevGetContacterIdList(json, mContactsList);
        if(mContactsList.size()>0){
            data = mCustomerJsonManager.getContacterInfoByIDList(mContactsList);
            mApplication.getTcpManager().onAddSendData(true, data);
        }else{
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Contacters of a contract, parsed into customer data and forwarded with the JSON.
     */
    private void onRevGetContractContacterList(int requst_id,String json){
        mCustomerJsonManager.onRevGetContractContacterList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The repayment plan arrives in packets; the parser returns 1 on the last one, and only that
     * packet is broadcast.
     */
    private void onRevGetContractRepayPlanList(int requst_id,String json){
        int is_finish = mCustomerJsonManager.onRevGetContractRepayPlanList(json);
        if(is_finish == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }
    /**
     * Contracts of one customer. Contract ids that need refreshing go into the list and are
     * fetched with the contract-info-by-id request, whose reply is id 267. An empty list
     * broadcasts immediately.
     */
    private void onRevGetCustomerContractList(int requst_id,String json){
        byte[]data;
        ArrayList<Integer>mUpdateContractList = new ArrayList<>();
        mCustomerJsonManager.onRevGetCustomerContractList(json, mUpdateContractList);
        if (mUpdateContractList.size() > 0) {
            data = mCustomerJsonManager.getContractInfoByIDList(mUpdateContractList);
            mApplication.getTcpManager().onAddSendData(true, data);
        } else {
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Contract details for a batch of ids. This reply ends the chains started by ids 266 and 271.
     */
    private void onRevGetContractInfoByIDList(int requst_id,String json){
        mCustomerJsonManager.onRevContractInfoByIDList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Single contract detail, parsed and forwarded.
     */
    private void onRevGetContractInfo(int requst_id,String json){
        mCustomerJsonManager.onRevGetContractInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same two-step pattern: listed contract ids are fetched through the id-267 request, and an
     * empty list broadcasts now.
     */
    private void onRevGetContractIDList(int requst_id,String json){
        ArrayList<Integer>mContractList = new ArrayList<>();
        byte[]data;
        mCustomerJsonManager.onRevContractIDList(json, mContractList);
        if (mContractList.size() > 0) {
            data = mCustomerJsonManager.getContractInfoByIDList(mContractList);
            mApplication.getTcpManager().onAddSendData(true, data);
        } else {
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Result of marking or unmarking a business, parsed and forwarded with the JSON.
     */
    private void onRevAddOrCancelMarkBusiness(int requst_id,String json){
        mCustomerJsonManager.onRevAddOrCancelMarkBusiness(json);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Business details for a batch of ids. This reply ends the chains started by ids 221 and 207.
     */
    private void onRevGetBusinessInfoByIDList(int requst_id,String json){
        mCustomerJsonManager.onRevGetBusinessInfoByIDList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same two-step pattern: business ids that need details are fetched through the id-222
     * request, and an empty list broadcasts at once.
     */
    private void onRevGetBusinessIDList(int requst_id,String json){
        ArrayList<Integer>mBusinessList = new ArrayList<>();
        byte[]data ;
        mCustomerJsonManager.onRevGetBusinessIDList(json, mBusinessList);
        if (mBusinessList.size() > 0) {
            data = mCustomerJsonManager.getBusinessInfoByIDList(mBusinessList);
            mApplication.getTcpManager().onAddSendData(true, data);
        } else {
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		    intent.putExtra("org.talbenor.data.JsonClient.json", json);
		    mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Team manager list. onRevLoginData requests it at every successful login, whatever the pay
     * type.
     */
    private void onRevGetTeamManagerList(int Requst_id,String json){
        mTeamJsonManager.onRevGetTeamManagerList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    // Contract-related replies are broadcast with a negated type
    private void onGetUnreadReplyProgressList(int requst_id,String json){
        // A contract id of zero means the reply is not tied to a contract; it is dropped here with
        // no parsing and no broadcast. A non-zero id is parsed by the customer manager and
        // broadcast with the type negated; for example, 211 becomes -211.
        int con_id = mCustomerJsonManager.getContract_id(json);
        if(con_id != 0){
            mCustomerJsonManager.onRevGetUnreadReplyProgressList(json);
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", -requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Parses the unread number, then adds the customer and repay counters from user info. A
     * broadcast goes out only if the sum is above zero. Example: 0 customer and 2 repay give 2 and
     * broadcast; 0 and 0 send nothing. onRevLoginData skips the request when the pay type is 30.
     */
    private void onGetCustomerBusinessUnreadNum(int requst_id,String json){
        progressJsonManager.parserJsonGetCustomerBusinessUnreadNum(json);
        int size = mApplication.getUserInfo().getUnread_ctm_count()+mApplication.getUserInfo().getUnread_repay_count();
        if(size>0){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Result of marking or unmarking a customer, parsed and forwarded with the JSON.
     */
    private void onRevAddOrCancelMarkCustomer(int requst_id, String json){
        mCustomerJsonManager.onRevAddOrCancelMarkCustomer(json);
		Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Result of a progress reply sent by this user. With contract id 0, the progress parser
     * returns an int array, sent under Result with the positive type 212. With a non-zero id,
     * nothing is parsed here, and the raw JSON goes out as -212 for contract-side receivers.
     */
    private void onReplyProgressRet(int requst_id, String json){
        int con_id = mCustomerJsonManager.getContract_id(json);
        if(con_id == 0){
            int[] arr = progressJsonManager.parserJsonReplyProgress(json);
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
            mApplication.sendBroadcast(intent);
        }else{
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", -requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Online progress reply. With contract id 0, it is parsed by the progress manager, the alert
     * runs, and the array goes out under the array extra (not Result) with type 213. With a
     * non-zero id, it is parsed by the customer manager and sent as -213 with the raw JSON and no
     * alert. Contract-bound pushes for pay types 10 and 30 were already dropped by isCanRecvMsg.
     */
    private void onLineReceiveReplyProgress(int requst_id,String json){
        int con_id = mCustomerJsonManager.getContract_id(json);
        if(con_id == 0){
            int [] arr = progressJsonManager.parserJsonOnlineReceiveReplyProgress(json);
            shakeAndSound();
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.array", arr);
            mApplication.sendBroadcast(intent);
        }else{
            mCustomerJsonManager.onRevOnlineReceiveReplyProgress(json);
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", -requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Create-progress result. Contract id 0 gives a single int result under Result with type 201;
     * otherwise the JSON is forwarded unparsed as -201.
     */
    private void onCreateCustomerProgress(int requst_id,String json){
        int con_id = mCustomerJsonManager.getContract_id(json);
        if(con_id == 0){
            int ret = progressJsonManager.parserCreateCustomerProgress(json);
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.Result", ret);
            mApplication.sendBroadcast(intent);
        }else{
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", -requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Single business detail, parsed and forwarded.
     */
    private void onRevGetBusinessInfo(int requst_id,String json){
        mCustomerJsonManager.onRevGetBusinessInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
	    intent.putExtra("org.talbenor.data.JsonClient.json", json);
	    mApplication.sendBroadcast(intent);
    }

    /**
     * Chooses the parser by client flag: 1 goes to the customer manager, and any other value goes
     * to the progress manager. Unlike the contract-id handlers, the broadcast type stays positive
     * either way, so receivers cannot tell the two paths apart by type alone.
     */
    private void onGetNewReplyProgressByIDList(int requst_id,String json){
        if(mCustomerJsonManager.getClient_flag(json) ==1){
            mCustomerJsonManager.onRevGetNewReplyProgressByIDList(json);
        }else{
            progressJsonManager.parserJsonGetNewReplyProgressByIDList(json);
        }
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same client-flag split. Each parser returns 1 on the last packet, and only that packet is
     * broadcast, with the JSON attached.
     */
    private void onGetProgressInfoByIDList(int requst_id,String json){
        int is_finish_pkt ;
        if(mCustomerJsonManager.getClient_flag(json)==1){
            is_finish_pkt = mCustomerJsonManager.onRevGetProgressInfoByIDList(json);
        }else{
            is_finish_pkt = progressJsonManager.parserJsonGetProgressInfoByIDList(json);
        }
        if(is_finish_pkt == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * With contract id 0, the progress parser is used, and a type-only broadcast goes out on the
     * final packet. With a non-zero id, the customer manager parses it, and every packet, finished
     * or not, is broadcast as -208 with the JSON.
     */
    private void onGetProgressIDList(int requst_id,String json){
        int con_id = mCustomerJsonManager.getContract_id(json);
        if(con_id == 0){
            int is_finish = progressJsonManager.parserJsonGetProgressIDList(json);
            if(is_finish==1){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                mApplication.sendBroadcast(intent);
            }
        }else{
            mCustomerJsonManager.onRevGetProgressIDList(json);
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", -requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }

    }

    /**
     * The generic result parser gives one int, sent under Result.
     */
    private void onDeleteUserLocSign(int requst_id,String json){
        int ret = locSignJsonManager.parserJsonResault(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.Result", ret);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The send-location-sign parser gives one int result, sent under Result.
     */
    private void onSendUserLocSign(int requst_id,String json){
        int ret = locSignJsonManager.parserJsonSendUserLocSign(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", ret);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Location-sign log packets: only the one the parser marks final (1) produces a type-only
     * broadcast.
     */
    private void onGetUserLocSignLog(int requst_id,String json){
        int is_finish = locSignJsonManager.parserJsonGetUserLocSignLog(json);
        if(is_finish == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Same final-packet rule, but the JSON is attached to the broadcast.
     */
    private void onRevGetUserLocalSignLogList(int requst_id,String json){
        int is_finish = locSignJsonManager.onRevGetUserLocalSignLogList(json);
        if(is_finish == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Parsed, then a type-only broadcast.
     */
    private void onGetLocationUserTimeList(int requst_id,String json){
        locSignJsonManager.parserJsonGetLocationUserTimeList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Parsed only, with no broadcast. It is requested at login and again on online change type
     * 700.
     */
    private void onGetLocationManagerUserList(int requst_id,String json){
        locSignJsonManager.parserJsonGetLocationManagerUserList(json);
    }

    /**
     * Business ids for one customer are fetched with the same business-info request as the
     * business id list, whose reply is id 222. An empty list broadcasts immediately.
     */
    private void onRevGetCustomerBusinessList(int requst_id,String json){
        ArrayList<Integer>mBusinessList = new ArrayList<>();
        byte[] data;
        mCustomerJsonManager.onRevGetCustomerBusinessList(json, mBusinessList);
        if (mBusinessList.size() > 0) {
            data = mCustomerJsonManager.getBusinessInfoByIDList(mBusinessList);
            mApplication.getTcpManager().onAddSendData(true, data);
        } else {
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Single customer detail, parsed and forwarded.
     */
    private void onRevGetCustomerInfo(int requst_id,String json){
        mCustomerJsonManager.onRevGetCustomerInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Contacters of a customer, parsed and forwarded.
     */
    private void onRevGetCustomerContacterList(int requst_id,String json){
        mCustomerJsonManager.onRevGetCustomerContacterList(json);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Customer details for a batch of ids. This reply ends the chain started by the customer
     * id-list handler.
     */
    private void onRevGetCustomerInfoByIDList(int requst_id,String json){
        mCustomerJsonManager.onRevGetCustomerInfoByIDList(json);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Same two-step pattern: customer ids that need details are fetched through the id-193
     * request, and an empty list broadcasts immediately.
     */
    private void onRevGetCustomerIDList(int requst_id,String json){
        ArrayList<Integer>mCustomerList = new ArrayList<>();
        byte[] data;
        mCustomerJsonManager.onRevGetCustomerIDList(json, mCustomerList);
        if (mCustomerList.size() > 0) {
            data = mCustomerJsonManager.getCustomerInfoByIDList(mCustomerList);
            mApplication.getTcpManager().onAddSendData(true, data);
        } else {
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Track manager list, parsed with no broadcast. It is requested at login and again on online
     * change type 600.
     */
    private void onRevGetTrackManagerList(int requst_id,String json){
        mTrackJsonManager.onRevGetTrackManagerList(json);
    }

    /**
     * Track time list, parsed and forwarded.
     */
    private void onRevGetTrackTimeList(int requst_id,String json){
        mTrackJsonManager.onRevGetTrackTimeList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Parses the server time into user info, then has TrackManage save the current system time.
     * The save runs after the parse, and nothing is broadcast.
     */
    private void onRevSystemTime(int Requst_id,String json){
        mLoginJsonManager.onRevSystemTime(json, mApplication.getUserInfo());
        TrackManage.getIntent(mApplication).saveCurrSystermTime();
    }

    /**
     * User track log, parsed and forwarded.
     */
    private void onRevGetUserTrackLog(int requst_id, String json){
        mTrackJsonManager.onRevGetUserTrackLog(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Track status list, parsed and forwarded.
     */
    private void onRevGetUserTrackStatusList(int requst_id, String json){
        mTrackJsonManager.onRevGetUserTrackStatusList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Department sign status list, parsed and forwarded.
     */
    private void onRevDepartSignedStatusList(int requst_id,String json){
        mSignJsonManager.onRevDepartSignedStatusList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * The WorkDayConfig singleton parses the workday configuration, then a type-only broadcast
     * follows. getWorkDayConfig sends the request.
     */
    private void onRevGetWorkDayConfig(int requst_id, String json){
        WorkDayConfig.getIntence(mApplication).onRevGetWorkdaysConfigInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Unprocessed sign log, parsed and forwarded.
     */
    private void onRevGetUnprocessedSignedLog(int requst_id,String json){
        mSignJsonManager.onRevGetUnprocessedSignedLog(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Department sign list in packets: only the packet the parser marks final (1) is broadcast.
     */
    private void onRevGetDepartmentSignedList(int requst_id,String json){
        int is_finish = mSignJsonManager.onRevGetDepartmentSignedList(json);
        if(is_finish == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		    intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		    intent.putExtra("org.talbenor.data.JsonClient.json", json);
		    mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Result of a work sign-in, parsed and forwarded.
     */
    private void onRevUserWorkSigned(int requst_id,String json){
        mSignJsonManager.onRevUserWorkSigned(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Memorandum ids, parsed with the application object, then a type-only broadcast.
     */
    private void onGetAvailableMemorandumIdList(int requst_id,String json){
        memorandumJsonManager.parserJsonGetAvailableMemorandumIdList(json, mApplication);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Daily sign list, parsed and forwarded.
     */
    private void onRevGetDailySignedList(int requst_id,String json){
        mSignJsonManager.onRevGetDailySignedList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Today's sign info, parsed and forwarded. It is requested at login.
     */
    private void onRevGetTodaySignedInfo(int requst_id,String json){
        mSignJsonManager.onRevGetTodaySignedInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Saves the raw apply-model JSON into SystemConfig, which is looked up by context alone rather
     * than per team and user as UserConfig is. It then parses and sends a type-only broadcast. The
     * models are requested at login and again on online change type 400.
     */
    private void onGetApplyModelList(int requst_id, String json){
        SystemConfig.getIntence(mApplication.getBaseContext()).saveApplyModelJson(json);
        applyJsonManager.parseJsonApplyModelList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Apply list in packets: a type-only broadcast only when the parser returns 1. onRevLoginData
     * sends three of these requests.
     */
    private void onGetApplyList(int requst_id,String json){
        int is_finish = applyJsonManager.parserJsonGetApplyList(json);
        if(is_finish == 1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Apply detail, parsed into an int array and broadcast whole under Result.
     */
    private void onGetApplyDetailInfo(int requst_id,String json){
        int [] arr = applyJsonManager.parserJsonGetApplyDetailInfo(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Online apply reply: alert, parse, forward the raw JSON. It is blocked for pay types 10 and
     * 50.
     */
    private void onRecvApplyReplyOnline(int requst_id,String json){
        shakeAndSound();
        applyJsonManager.parserJsonRecvApplyReplyOnline(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Online apply: alert, parse, type-only broadcast. It is blocked for the same pay types.
     */
    private void onRecvApplyOnline(int requst_id,String json){
        shakeAndSound();
        applyJsonManager.parserJsonRecvApplyOnline(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Handle-log list for group chats. The group id-list handler queues this request on success.
     */
    private void onRevGetHandleGroupChatLogList(int requst_id,String json){
        mGroupJsonManager.onRevGetHandleGroupChatLogList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Being added as a related user: parsed and forwarded.
     */
    private void onRevBeAddRelatedUser(int requst_id,String json){
        mRelationJsonManager.onRevBeAddRelatedUser(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Being removed as a related user: parsed and forwarded.
     */
    private void onRevBeDeleteRelatedUser(int requst_id,String json){
        mRelationJsonManager.onRevBeDeleteRelatedUser(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Calls the relation parser's onRevRelatedUserLogin, which shares its name with this class's
     * handler for id 164 but is a different method on a different object.
     */
    private void onRevRelatedUserLoginNotify(int requst_id,String json){
        mRelationJsonManager.onRevRelatedUserLogin(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Related-user message notice: alert, parse, forward the raw JSON.
     */
    private void onRevRelatedUserMsgNotice(int requst_id,String json){
        shakeAndSound();
        mRelationJsonManager.getJsonRelatedUserMsgNotice(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Related user list, parsed and forwarded. It is requested at login.
     */
    private void onRevGetRelatedUserList(int requst_id,String json){
        mRelationJsonManager.getJsonGetRelatedUserList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * The group entry is fetched before it is removed from the group data, and its name and
     * creator id are used after the removal. The creator is looked up in the depart data to fill
     * the removal text, so both the group entry and that staff entry must be present. A news item
     * of type 2, already marked read and stamped with server time, is stored under the group name,
     * and its row id goes out under RowId.
     */
    private void onRevBeKickOutFromGroupChat(int requst_id,String json){
        int GroupId = mGroupJsonManager.getJsonGroupId(json);

        GroupItem item = mApplication.getGroupData().getGroupMap(GroupId);
        mApplication.getGroupData().removeGroupList(GroupId);

        NewsItem mItem = new NewsItem();
        mItem.setTime(mApplication.getCurrSystermTime());
        mItem.setType(2);
        mItem.setIsRead(1);
        mItem.setGroupId(GroupId);

        StaffItem mStaffItem = mApplication.getDepartData().getStaffMap(item.getCreater_id());

        String content = mApplication.getString(R.string.group_remove_me_team, mStaffItem.getUserName());
        mItem.setContent(content);

        long RowId = mApplication.getSQLiteHelper().insertNews(mApplication, mApplication.getUserInfo().getTeamId(),
                mApplication.getUserInfo().getUserId(), item.getGroupName(), mItem);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", RowId);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Parsed only, with no broadcast. The three report id-list requests queued at login all arrive
     * here.
     */
    private void onGetDailyReportIDList(int requst_id,String json){
        mDailyJsonManager.parseJsonGetReportIDList(json);
    }

    /**
     * Reports for a batch of ids, parsed into an int array and sent under Result.
     */
    private void onGetDailyReportListByIdArr(int requst_id, String json){
        int [] arr = mDailyJsonManager.parseJsonGetReportListByIdArr(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
		mApplication.sendBroadcast(intent);
    }

    /**
     * The parser returns the client flag echoed back in the reply, sent under the flag extra so
     * the requester can match it.
     */
    private void onGetDailyReplyListByUTime(int requst_id, String json){
        int client_flag = mDailyJsonManager.parseJsonGetReplyListByUTime(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.flag", client_flag);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Broadcast only when the parser reports at least one new report reply.
     */
    private void onGetNewlyDailyReportReplyList(int requst_id,String json){
        int size = mDailyJsonManager.parseJsonGetNewlyReportReplyList(json);
        if(size > 0){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
			intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
			mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Reply-to-report result: the report id returned by the parser goes under ReportId.
     */
    private void onReplyDailyReport(int requst_id, String json){
        int reportId = mDailyJsonManager.parseJsonReplyReport(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.ReportId", reportId);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Online report reply: alert, then the report id goes under ReportId.
     */
    private void onRecvDailyReplyOnline(int requst_id,String json){
        shakeAndSound();
        int reportId = mDailyJsonManager.parseJsonRecvReplyOnline(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.ReportId", reportId);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Online report: alert, then the parsed int array goes under Result.
     */
    private void onRecvDailyReportOnline(int requst_id,String json){
        shakeAndSound();
        int [] arr = mDailyJsonManager.parseJsonRecvReportOnline(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.Result", arr);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Paged offline messages. A parse result below 20000 means the page was accepted; anything
     * else ends the handling silently. While the server marks the page unfinished (0), the next
     * page of 20 for this user is queued and nothing is broadcast. Only the finished page
     * broadcasts. Example: three pages produce two follow-up requests and one broadcast.
     */
    private void onRevOfflineMessageList(int requst_id, String json){
        if(mNewJsonManager.onRevOfflineMessageList(json) < 20000){
            if(mNewJsonManager.getJsonIsFinished(json) ==0){
                byte[]data = mNewJsonManager.getOfflineMessageListJson(mApplication.getUserInfo().getUserId(), 20);
                mApplication.getTcpManager().onAddSendData(true, data);
            }else{
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                intent.putExtra("org.talbenor.data.JsonClient.json", json);
                mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * The reply's client flag holds the local row id of the sent message. A result below 20000
     * marks the row state 1, and anything else marks it 2; for example, result 0 gives 1 and
     * result 20005 gives 2. The row is updated before the broadcast, so receivers reading the
     * database see the new state.
     */
    private void onRevSendMessage(int requst_id, String json){
        int rowId = mNewJsonManager.getJsonClientFlag(json);
        int state = mNewJsonManager.getJsonResult(json)<20000?1:2;
        mApplication.getSQLiteHelper().updateNewsSend(mApplication, rowId, state);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Alert, then the parser stores the message and returns its row id, sent under RowId with the
     * JSON.
     */
    private void onRevOnlineMessage(int requst_id,String json){
        shakeAndSound();
        long RowId = mNewJsonManager.onRevOnlineMessage(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", RowId);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Group counterpart of the online message: alert, store, then RowId and JSON in the broadcast.
     */
    private void onRevOnlineGroupMessage(int requst_id, String json){
        shakeAndSound();
        long RowId = mNewJsonManager.onRevOnlineGroupMessage(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", RowId);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Group name change: the parser returns a row id sent under RowId. No alert runs.
     */
    private void OnlineGroupChatNameChanged(int requst_id, String json){
        long RowId = mGroupJsonManager.onRevOnlineGroupChatNameChanged(json);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        intent.putExtra("org.talbenor.data.JsonClient.RowId", RowId);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Online mission reply: alert, parse, forward.
     */
    private void onRevOnlineReplyMssion(int requst_id,String json){
        shakeAndSound();
        mTaskJsonManager.onRevOnlineReplyMssion(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Online mission creation: alert, parse, forward.
     */
    private void onRevOnlineCreatedMssion(int requst_id, String json){
        shakeAndSound();
        mTaskJsonManager.onRevOnlineCreatedMssion(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Paged offline group messages. They follow the same rule as the personal list, but the next
     * page of 20 is requested for the group id read from this reply, so each group pages
     * independently.
     */
    private void onRevOfflineGroupMessageList(int requst_id, String json){
        if(mNewJsonManager.onRevOfflineGroupMessageList(json) < 20000){
            if(mNewJsonManager.getJsonIsFinished(json) ==0){
                int groupId = mNewJsonManager.getJsonGroupId(json);
                byte[]data = mNewJsonManager.getOfflineGroupMessageListJson(groupId, 20);
                mApplication.getTcpManager().onAddSendData(true, data);
            }else{
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                intent.putExtra("org.talbenor.data.JsonClient.json", json);
                mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same two-step pattern: mission ids that need details are fetched through the id-367 request,
     * and an empty list broadcasts immediately.
     */
    private void onRevGetMissionIdList(int requst_id,String json){
        ArrayList<Integer>mIntegers = new ArrayList<>();
        byte[]data;
        mTaskJsonManager.onRevGetMissionIdList(json,mIntegers);
        if(mIntegers.size()>0){
            data = mTaskJsonManager.getMissionInfoByIdListJson(mIntegers);
            mApplication.getTcpManager().onAddSendData(true, data);
        }else{
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
		    mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Mission details for a batch of ids, parsed and forwarded.
     */
    private void onRevGetMissionInfoByIdList(int requst_id, String json){
        mTaskJsonManager.onRevGetMissionInfoByIdList(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Stores the unread mission count in user info and sends no broadcast. Receivers learn of it
     * only by reading user info.
     */
    private void onRevGetUnreadMissionIdCount(int requst_id,String json){
        mApplication.getUserInfo().setTask_count(mTaskJsonManager.getTaskCount(json));
    }

    /**
     * Group info change: the parser returns a row id sent under RowId with the JSON.
     */
    private void onRevGroupChatInfoChanged(int requst_id, String json){
        long RowId = mGroupJsonManager.onRevGroupChatInfoChanged(json);

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		intent.putExtra("org.talbenor.data.JsonClient.RowId", RowId);
		mApplication.sendBroadcast(intent);
    }

    /**
     * Group chat info is parsed into the in-memory group data. The broadcast goes out only if the
     * result is below 20000 and this is the final packet; a failed parse or an intermediate packet
     * is silent.
     */
    private void onRevGroupChatInfo(int requst_id, String json){
        if(mGroupJsonManager.getJsonGroupChatInfo(json, mApplication.getGroupData()) < 20000){
            if(mGroupJsonManager.getIs_finish_pkt(json)==1){
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                intent.putExtra("org.talbenor.data.JsonClient.json", json);
                mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * On success, queues the handle-log request first, then one request for 20 offline messages
     * per group id in the second list. It then reloads groups from the database into the group
     * data. If the first list holds ids, their info is requested, and the id-261 handler
     * broadcasts later; otherwise the broadcast is sent now. Example: lists [3] and [3, 8] queue
     * one log request, two offline requests and one info request.
     */
    private void onRevGroupChatIdList(int requst_id, String json){
        ArrayList<Integer>mIntegers = new ArrayList<>();
        ArrayList<Integer>mGroupMsgList = new ArrayList<>();
        byte[]data;

        if(mGroupJsonManager.getJsonGroupChatIdList(json, mIntegers,mGroupMsgList) < 20000){
            data = mGroupJsonManager.getGetHandleGroupChatLogListJson();
            mApplication.getTcpManager().onAddSendData(true, data);

            for(int i=0;i<mGroupMsgList.size();i++){
                int groupId = mGroupMsgList.get(i);
                byte[]groupMsgData = mNewJsonManager.getOfflineGroupMessageListJson(groupId, 20);
                mApplication.getTcpManager().onAddSendData(true, groupMsgData);
            }

            mApplication.getSQLiteHelper().queryGroup(mApplication, mApplication.getUserInfo().getTeamId(),
                    mApplication.getUserInfo().getUserId(), mApplication.getGroupData());

            if(mIntegers.size()>0){
                data = mGroupJsonManager.getGroupChatInfoJson(mIntegers);
                mApplication.getTcpManager().onAddSendData(true, data);
            }else{
                Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                intent.putExtra("org.talbenor.data.JsonClient.json", json);
                mApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * Server push saying some piece of team data changed. The change type picks which data to drop
     * or re-request, and most branches only queue a fresh request whose reply is handled by its
     * own case in switchJson. Type 800 does nothing. Type 1030 ends the session. Any unlisted type
     * is rebroadcast with the raw JSON.
     */
    private void onRevOnlineInfoChange(int requst_id,String json){
        int change_info_type = mLoginJsonManager.getJsonChangeInfoType(json);
        switch (change_info_type) {
            case 100:
                mApplication.getSQLiteHelper().deleteDepart(mApplication,
                        mApplication.getUserInfo().getTeamId(),
                        mApplication.getUserInfo().getUserId());
                // The data variable declared in this case is in scope for the whole switch block,
                // so the later cases reuse it. Each of them assigns it before sending.
                byte[] data = mDepartJsonManager.getTeamOrganizationJson();
                mApplication.getTcpManager().onAddSendData(true, data);

                data = mDepartJsonManager.getTeamEmployeeListJson();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 400:
                data = applyJsonManager.getJsonApplyModelList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 500:
                // Marks the workday config as a first fetch for this team and user, then asks for
                // the current year's configuration.
                int teamId = mApplication.getUserInfo().getTeamId();
                int userId = mApplication.getUserInfo().getUserId();
                UserConfig.getIntence(mApplication.getBaseContext(),teamId,userId).saveWorkConfigFirstGet(true);
                getWorkDayConfig();
                break;
            case 600:
                data = mTrackJsonManager.getTrackManagerList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 700:
                data = locSignJsonManager.getJsonGetLocationManagerUserList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 800:
                break;
            case 900:
                data = mSignJsonManager.getJsonSignManagerUserList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 1000:
                data = bbsJsonManager.getJsonGetBBSManagerList();
                mApplication.getTcpManager().onAddSendData(true,data);
                break;
            case 1010:
                data = mLoginJsonManager.getCrmManageDepartList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 1020:
                data = mLoginJsonManager.getManageDepartList();
                mApplication.getTcpManager().onAddSendData(true, data);
                break;
            case 1030:
                // The intent declared here is reused by the default branch, which assigns a new
                // broadcast intent to it before use.
                Intent intent = new Intent(mApplication, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the change type, which is always 1030 on this path, so LoginActivity can
                // tell this exit from a kick.
                intent.putExtra("Login_Json_Type", change_info_type);
                mApplication.getExitOrAnnul().onAnnulToLogin();
                mApplication.startActivity(intent);
                break;
            default:
                intent = new Intent("org.talbenor.data.JsonClient.Action");
                intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
                intent.putExtra("org.talbenor.data.JsonClient.json", json);
                mApplication.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Requests the workday configuration for the calendar year that contains the current server
     * time, converted to milliseconds and read in the device's default time zone.
     */
    private void getWorkDayConfig(){
        Calendar calendar = Calendar.getInstance();
        // The long multiplier keeps the seconds-to-milliseconds product from overflowing int; for
        // example, 3,000,000 seconds times 1000 is 3,000,000,000, above the int maximum of
        // 2,147,483,647.
        calendar.setTimeInMillis(mApplication.getCurrSystermTime()*1000L);
        int year = calendar.get(Calendar.YEAR);
        byte[] data = mSignJsonManager.getWorkDayConfigJson(year);
        // Queued with the three-argument overload, the same one used for the login-time requests
        // in onRevLoginData.
        mApplication.getTcpManager().onAddSendData(true,false, data);
    }

    /**
     * Parses this user's own employee record into user info, then forwards the JSON. The request
     * is queued at login.
     */
    private void onRevEmployeeInfo(int requst_id,String json){
        mDepartJsonManager.getJsonMyEmployeeInfo(json, mApplication.getUserInfo());
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * The employee list arrives in packets; each packet is parsed, and only the final one is
     * broadcast.
     */
    private void onRevTeamEmployeeList(int requst_id,String json){
        mDepartJsonManager.getJsonTeamEmployeeList(json);
        if(mDepartJsonManager.getIs_finish_pkt(json)==1){
            Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
            intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
            intent.putExtra("org.talbenor.data.JsonClient.json", json);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Team organization, parsed into depart data and forwarded.
     */
    private void onRevTeamOrganization(int requst_id,String json){
        mDepartJsonManager.getJsonTeamOrganization(json);
        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Parses help, latest-version and user info. It then compares the team update time from the
     * server with the stored first-time record 1; if the server's is newer, the local departments
     * are deleted and the organization and employee list are requested again. The update time is
     * stored in user info either way, and the broadcast always goes out.
     */
    private void onRevMiscInfo(int requst_id,String json){
        mLoginJsonManager.getJsonMiscInfo(json, mApplication.getHelpInfo(), mApplication.getLastVersionInfo(), mApplication.getUserInfo());
        int update_time = mDepartJsonManager.getJsonUpdateTeamTime(json);
        int time = mApplication.getSQLiteHelper().queryFristTime(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), 1);
        mApplication.getUserInfo().setTeam_update_time(update_time);

        // Example: a stored 100 and a server 150 trigger the refresh, while equal values keep the
        // local copy.
        if(update_time > time){
            mApplication.getSQLiteHelper().deleteDepart(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId());
            byte[] data = mDepartJsonManager.getTeamOrganizationJson();
            mApplication.getTcpManager().onAddSendData(true, data);

            data = mDepartJsonManager.getTeamEmployeeListJson();
            mApplication.getTcpManager().onAddSendData(true, data);
        }

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Kicked out of the session. The session is annulled first, then the notification service's
     * login is stopped. Kick type 2 deletes the saved login record, kick type 1 blanks the stored
     * password, and any other type keeps both. LoginActivity then opens with the raw JSON.
     */
    private void onRevMoveExistUser(int requst_id,String json){
		mApplication.getExitOrAnnul().onAnnulToLogin();
		// Any exception from stopping the notification service, including a missing service, is
		// swallowed so the return to login still happens.
		try {
			mApplication.getConnection().getNotificationService().stopLogin();
		} catch (Exception e) {
		}
		int kick_type = mLoginJsonManager.getJsonKickType(json);
		if(kick_type == 2){
			mApplication.getSQLiteHelper().deleteLoginInfo(mApplication, mApplication.getLoginItem());
		}else if(kick_type == 1){
			mApplication.getLoginItem().setPassword("");
			mApplication.getSQLiteHelper().updateLoginPassword(mApplication, mApplication.getLoginItem());
		}
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity; CLEAR_TOP removes activities stacked above an existing login
		// screen.
		Intent intent = new Intent(mApplication, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Login_Json", json);
		mApplication.startActivity(intent);
	}

    /**
     * Only a type-1 reply ends the session, with the same steps as onRevMoveExistUser except that
     * stored credentials are not touched. Any other type is ignored, with no broadcast.
     */
    private void onRevMoveExistLog(int Requst_id, String json) {
		if (mLoginJsonManager.getJsonType(json) == 1) {
			mApplication.getExitOrAnnul().onAnnulToLogin();
			try {
				mApplication.getConnection().getNotificationService()
						.stopLogin();
			} catch (Exception e) {
			}
			Intent intent = new Intent(mApplication, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Login_Json", json);
			mApplication.startActivity(intent);
		} 
	}

    /**
     * First login step. The parser stores the logic server address into the login item and user
     * info. On a result below 20000, a client flag of 0 builds a normal login packet, and any
     * other flag builds a related-user switch login packet. Either packet is handed to the TCP
     * manager, which connects to the logic server with it. The broadcast is sent even when the
     * address parse fails.
     */
    private void onRevLoginLogic(int Requst_id, String json){
        if(mLoginJsonManager.getJsonLoginAddr(json, mApplication.getLoginItem(), mApplication.getUserInfo()) < 20000){

            if(mLoginJsonManager.getJsonClientFlag(json)==0){

                // The normal login carries account, team id, password, app version code, device
                // MAC address, IMSI and a net-type code. Net type 4 maps to 2, and any other value
                // maps to 1.
                byte[] data = mLoginJsonManager.getLoginJson(mApplication.getLoginItem().getAccount(),
                        mApplication.getLoginItem().getTeamId(), mApplication.getLoginItem().getPassword(),
                        AndroidSystem.getIntent().getiVersionCode(mApplication),
                        AndroidSystem.getIntent().getLocalMacAddress(mApplication),
                        AndroidSystem.getIntent().getimsi(mApplication),
                        AndroidSystem.getIntent().getNetType(mApplication)==4?2:1);
                mApplication.getTcpManager().onLogicConnect(
                        mApplication.getLoginItem().getLogic_server_ip(),
                        mApplication.getLoginItem().getLogic_server_port(), data, true);
            }else{
                // The switch login uses this account's and the peer's team and user ids plus the
                // related login key in place of the password; the device fields are the same.
                byte[] data = mRelationJsonManager.getSwitchLoginJson(
                        mApplication.getLoginItem().getTeamId(),mApplication.getLoginItem().getUserId(),
                        mApplication.getLoginItem().getPeer_team_id(), mApplication.getLoginItem().getPeer_user_id(),
                        mApplication.getLoginItem().getAccount(), mApplication.getLoginItem().getRelated_login_key(),
                        AndroidSystem.getIntent().getiVersionCode(mApplication),
                        AndroidSystem.getIntent().getLocalMacAddress(mApplication),
                        AndroidSystem.getIntent().getimsi(mApplication),
                        AndroidSystem.getIntent().getNetType(mApplication)==4?2:1);
                mApplication.getTcpManager().onLogicConnect(mApplication.getLoginItem()
                        .getLogic_server_ip(), mApplication.getLoginItem()
                        .getLogic_server_port(), data, true);
            }
        }

        Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
        intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
        intent.putExtra("org.talbenor.data.JsonClient.json", json);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Prepares local data after a successful login. It may add a welcome message, saves the login
     * record, marks unsent news as failed and loads departments, groups, staff and customers into
     * memory. It also runs a one-time cleanup per team and user and sets up memorandum and report
     * labels. Called only from onRevLoginData, before any startup request is queued.
     */
    private void initSQLData(boolean is_first_login, boolean isExperience){

        // The welcome news from the fixed sender 10000 is added only when this login item is not
        // yet recorded and the server marks the login as the first one.
        if(!mApplication.getSQLiteHelper().queryIsLogin(mApplication, mApplication.getLoginItem())){
            if(is_first_login){
                NewsItem item = new NewsItem();
    		    item.setStaffId(10000);
    		    item.setSendId(10000);
    		    item.setType(10);
    		    String content = mApplication.getString(R.string.welcome_back_text, mApplication.getUserInfo().getNick_name());
                item.setContent(content);
                item.setSequence(content);
                item.setTime(mApplication.getCurrSystermTime());
                item.setIsSend(1);
                mApplication.getSQLiteHelper().insertNews(mApplication, mApplication.getUserInfo().getTeamId(),
                        mApplication.getUserInfo().getUserId(), mApplication.getString(R.string.administrator_text), item);
            }
        }

        // Experience logins are not saved as a login record.
        if(!isExperience){
            mApplication.getSQLiteHelper().insertLoginInfo(mApplication, mApplication.getLoginItem());
        }
		// Any news still pending from an earlier session is marked failed, so nothing stays shown
		// as sending.
		mApplication.getSQLiteHelper().updateNewsSendFailedAll(mApplication);
		// Departments load before staff, and both go into the same depart data object.
		mApplication.getSQLiteHelper().queryDepart(mApplication, mApplication.getUserInfo().getTeamId(), 
                mApplication.getUserInfo().getUserId(), mApplication.getDepartData());
		mApplication.getSQLiteHelper().queryGroup(mApplication, mApplication.getUserInfo().getTeamId(),
                mApplication.getUserInfo().getUserId(), mApplication.getGroupData());
		mApplication.getSQLiteHelper().queryStaff(mApplication, mApplication.getUserInfo().getTeamId(),
                mApplication.getUserInfo().getUserId(), mApplication.getDepartData());
        mApplication.getSQLiteHelper().queryCustomer(mApplication, mApplication.getUserInfo().getTeamId(),
                mApplication.getUserInfo().getUserId(),mApplication.getCustomerData(), null, false);
        int teamId = mApplication.getUserInfo().getTeamId();
        int userId = mApplication.getUserInfo().getUserId();
        UserConfig cf = UserConfig.getIntence(mApplication.getBaseContext(), teamId, userId);
        // Flags the workday config as a first fetch; onRevLoginData requests the configuration
        // right after.
        cf.saveWorkConfigFirstGet(true);

        // The flag is saved before the cleanup, so the cleanup runs once per team and user. It
        // deletes stored work reports and applies, resets first-time records 3, 4 and 5 to 0, and
        // deletes recent news for 10001.
        if(!cf.getDeleteApplyReportFlag()){
            cf.saveDeleteApplyReportFlag();
            mApplication.getSQLiteHelper().deleteWorkReport(mApplication.getBaseContext(),teamId, userId);
            mApplication.getSQLiteHelper().deleteApply(mApplication.getBaseContext(),teamId, userId);
            // onRevLoginData reads records 3, 4 and 5 as the start times of the three apply-list
            // requests, so after this reset those lists are fetched starting from 0.
            mApplication.getSQLiteHelper().insertFristTime(mApplication, teamId, userId, 0,
                    3);
            mApplication.getSQLiteHelper().insertFristTime(mApplication, teamId, userId, 0,
                    4);
            mApplication.getSQLiteHelper().insertFristTime(mApplication, teamId, userId, 0,
                    5);
            mApplication.getSQLiteHelper().deleteRecentNews(mApplication,
                    teamId, userId, 10001,0);
        }

        // Sets up the memorandum and report label tables for this team and user.
        mApplication.getSQLiteHelper().initMemorandumLebel(mApplication.getBaseContext(),teamId,userId);
        mApplication.getSQLiteHelper().initReporyLebel(mApplication.getBaseContext(),teamId,userId);

    }

	/**
	 * Login verification reply. It succeeds only when the result is above 0 and below 20000; for
	 * example, 5 succeeds, while 0 or 20001 fail. On success, it marks the TCP link as logged in
	 * and copies user id, time, department and team name into the login item. It then copies the
	 * team id back from the login item into user info, runs onRevLoginData, registers the alarm,
	 * heartbeat and track receivers, and saves experience off and login on. On failure, the TCP
	 * thread is stopped. The broadcast goes out either way, and the boolean return is ignored by
	 * switchJson.
	 */
	private boolean onRevLoginVerify(int Requst_id, String json){
		int result = mLoginJsonManager.getJsonLogin(json, mApplication.getUserInfo(), mApplication);
		if (result < 20000 && result >0) {

            mApplication.getTcpManager().setLogin(true);

			mApplication.getLoginItem().setUserId(mApplication.getUserInfo().getUserId());

			mApplication.getLoginItem().setTime(mApplication.getCurrSystermTime());
			mApplication.getLoginItem().setDepartment_id(mApplication.getUserInfo().getDepartment_id());
			mApplication.getLoginItem().setTeam_name(mApplication.getUserInfo().getTeam_name());

            // The team id flows from the login item into user info, so the team chosen at login
            // wins over any value the parser put there; onRevLoginData reads user info.
            mApplication.getUserInfo().setTeamId(mApplication.getLoginItem().getTeamId());
            onRevLoginData(mLoginJsonManager.getJsonIsFirstLogin(json) == 1 ? true : false, false);
            AlarmLogic.getInstance(mApplication).onRegisterReceiver();
            Heartbeat.getIntent(mApplication).onRegisterReceiver();
            TrackManage.getIntent(mApplication).onRegisterReceiver();
            SystemConfig.getIntence(mApplication).saveExperience(false);
            SystemConfig.getIntence(mApplication).saveLogin(true);
		} else {
			mApplication.getTcpManager().onStopTcpThread();
		}

		Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
		return result >= 20000 ? false : result >0?true:false;
	}

	/**
	 * Related-user login result, handled like onRevLoginVerify with the same success range. It
	 * differs in that the result comes from the relation parser and the TCP manager's setLogin is
	 * not called here.
	 */
	private boolean onRevRelatedUserLogin(int Requst_id, String json){
		int result = mRelationJsonManager.getJsonRelatedUserLogin(json, mApplication);
		if (result < 20000 && result >0) {

			mApplication.getLoginItem().setUserId(mApplication.getUserInfo().getUserId());

			mApplication.getLoginItem().setTime(mApplication.getCurrSystermTime());
			mApplication.getLoginItem().setDepartment_id(mApplication.getUserInfo().getDepartment_id());
			mApplication.getLoginItem().setTeam_name(mApplication.getUserInfo().getTeam_name());

            mApplication.getUserInfo().setTeamId(mApplication.getLoginItem().getTeamId());
            onRevLoginData(mLoginJsonManager.getJsonIsFirstLogin(json) == 1 ? true : false, false);
            AlarmLogic.getInstance(mApplication).onRegisterReceiver();
            Heartbeat.getIntent(mApplication).onRegisterReceiver();
            TrackManage.getIntent(mApplication).onRegisterReceiver();
            SystemConfig.getIntence(mApplication).saveExperience(false);
            SystemConfig.getIntence(mApplication).saveLogin(true);
		} else {
            mApplication.getTcpManager().onStopTcpThread();
		}

		Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
		return result >= 20000 ? false : result >0?true:false;
	}

	/**
	 * Experience login result, with the same success range. It passes true to onRevLoginData, so
	 * no login record is saved, and it saves the experience flag as true.
	 */
	private boolean onRevExperienceUserLogin(int Requst_id, String json){
		int result = mLoginJsonManager.onRevExperienceUserLogin(json, mApplication.getUserInfo(), mApplication);
		if (result < 20000 && result >0) {

			mApplication.getTcpManager().setLogin(true);

			mApplication.getLoginItem().setUserId(mApplication.getUserInfo().getUserId());

			mApplication.getLoginItem().setTime(mApplication.getCurrSystermTime());
			mApplication.getLoginItem().setDepartment_id(mApplication.getUserInfo().getDepartment_id());
			mApplication.getLoginItem().setTeam_name(mApplication.getUserInfo().getTeam_name());

            mApplication.getUserInfo().setTeamId(mApplication.getLoginItem().getTeamId());
            onRevLoginData(mLoginJsonManager.getJsonIsFirstLogin(json) == 1 ? true : false, true);
            AlarmLogic.getInstance(mApplication).onRegisterReceiver();
            Heartbeat.getIntent(mApplication).onRegisterReceiver();
            TrackManage.getIntent(mApplication).onRegisterReceiver();
            SystemConfig.getIntence(mApplication).saveExperience(true);
            SystemConfig.getIntence(mApplication).saveLogin(true);
		} else {
			mApplication.getTcpManager().onStopTcpThread();
		}

		Intent intent = new Intent("org.talbenor.data.JsonClient.Action");
		intent.putExtra("org.talbenor.data.JsonClient.type", Requst_id);
		intent.putExtra("org.talbenor.data.JsonClient.json", json);
		mApplication.sendBroadcast(intent);
		return result >= 20000 ? false : result>0?true:false;
	}

	/**
	 * Shared success path for the three login handlers. It loads local data first, then connects
	 * the notification service with this user's ids, password and server time. Next it starts a
	 * background thread that initializes the version modules for the team pay type and broadcasts
	 * the version action. Finally it queues the startup requests, whose replies come back through
	 * switchJson.
	 */
	private void onRevLoginData(boolean is_first_login, boolean isExperience){

	    initSQLData(is_first_login, isExperience);

	    // A failure to connect the notification service is ignored, so the startup requests below
	    // are still queued.
	    try {
			mApplication.getConnection().getNotificationService()
					.connectLogin(mApplication.getUserInfo().getTeamId(),
						mApplication.getUserInfo().getUserId(), mApplication.getLoginItem().getPassword(), mApplication.getCurrSystermTime());
		} catch (Exception e) {}

        // Copied into final locals because the anonymous Runnable can only read effectively final
        // variables; the thread uses these values as they were at this moment.
        final int userId = mApplication.getUserInfo().getUserId();
        final int teamId = mApplication.getUserInfo().getTeamId();
        final int payType = mApplication.getUserInfo().getTeam_pay_type();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = mApplication.getBaseContext();
                UserConfig config = UserConfig.getIntence(context,teamId,userId);
                VersionFactory factory = VersionFactory.getIntence(context);
                factory.initModul(payType, config);
                Intent iit = new Intent("org.talbenor.data.version.paser.Action");
                mApplication.sendBroadcast(iit);
            }
        }).start();

        // Each startup request is queued with the three-argument overload, so the replies arrive
        // in no order that this class relies on.
        byte[] data = applyJsonManager.getJsonApplyModelList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mSignJsonManager.getJsonSignManagerUserList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mLoginJsonManager.getManageDepartList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mLoginJsonManager.getCrmManageDepartList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        // The workday config is fetched here for the current year; initSQLData has just set the
        // first-fetch flag.
        getWorkDayConfig();

        data = mRelationJsonManager.getRelatedUserListJson();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mSignJsonManager.getTodaySignedInfo();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mLoginJsonManager.getMiscInfo(AndroidSystem.getIntent().getiVersionCode(mApplication));
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mDepartJsonManager.getStaffInfoJson(userId);
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mGroupJsonManager.getGroupChatIdListJson();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mTaskJsonManager.getUnreadMissionIdCountJson();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        // Asks for the first page of 20 offline messages. onRevOfflineMessageList keeps paging
        // until the server marks the list finished.
        data = mNewJsonManager.getOfflineMessageListJson(userId, 20);
        mApplication.getTcpManager().onAddSendData(true, false, data);

        // Three report id-list requests that differ only in their first argument; all three
        // replies are handled by onGetDailyReportIDList.
        data = mDailyJsonManager.sendJsonGetReportIDList(1, userId, 0,200);
	    mApplication.getTcpManager().onAddSendData(true, false, data);

	    data = mDailyJsonManager.sendJsonGetReportIDList(2, userId, 0,200);
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mDailyJsonManager.sendJsonGetReportIDList(3, userId, 0,200);
        mApplication.getTcpManager().onAddSendData(true, false, data);

        // Pay types 10 and 50 skip the three apply lists, the BBS manager list and the cooperation
        // count. These requests match the pushes that isCanRecvMsg drops for the same types.
        if(payType!=10
                && payType!=50){
            // Each apply-list request starts from its own stored first-time record (3, 4 or 5),
            // which initSQLData may have just reset to 0.
            int start_time = mApplication.getSQLiteHelper().queryFristTime(mApplication, teamId,
                    userId, 3);
            data = applyJsonManager.sendJsonGetApplyList(0, 1, start_time,20);
            mApplication.getTcpManager().onAddSendData(true, false, data);

            start_time = mApplication.getSQLiteHelper().queryFristTime(mApplication, teamId,
                    userId, 4);
            data = applyJsonManager.sendJsonGetApplyList(0, 2, start_time,20);
            mApplication.getTcpManager().onAddSendData(true, false, data);

            start_time = mApplication.getSQLiteHelper().queryFristTime(mApplication, teamId,
                    userId, 5);
            data = applyJsonManager.sendJsonGetApplyList(0, 3, start_time,20);
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = bbsJsonManager.getJsonGetBBSManagerList();
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = microJsonManager.getJsonGetNewCooperationCount();
            mApplication.getTcpManager().onAddSendData(true, false, data);
        }

        // Unread public notice sum, answered by onRevGetUnReadPublicMsgSum for every pay type.
        data = pubNoticeJsonManager.getJsonGetUnReadPublicMsgSum();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mDailyJsonManager.sendJsonGetNewlyReportReplyList(userId);
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = memorandumJsonManager.sendJsonGetAvailableMemorandumIdList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = mTrackJsonManager.getTrackManagerList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        data = locSignJsonManager.getJsonGetLocationManagerUserList();
        mApplication.getTcpManager().onAddSendData(true, false, data);

        // The customer-business unread count is skipped for pay type 30. The pay type is read
        // again from user info here rather than from the captured local; both come from the same
        // user info object.
        if(mApplication.getUserInfo().getTeam_pay_type()!=30){
            data = progressJsonManager.getJsonGetCustomerBusinessUnreadNum();
            mApplication.getTcpManager().onAddSendData(true, false, data);
        }

        // NB admins get five tips-list requests, answered by the handlers that check tips lists 1,
        // 2, 3, 4 and 5.
        if(mApplication.getUserInfo().getIs_nb_admin()==1){
            data = nbPlusTipsJsonManager.getJsonGetAllNeedCheckForms();
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = nbPlusTipsJsonManager.getJsonGetUnhandleInviteForReportForm();
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = nbPlusTipsJsonManager.getJsonGetAllNotSetFormsList();
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = nbPlusTipsJsonManager.getJsonGetAllNotHandleNBCusInviteList();
            mApplication.getTcpManager().onAddSendData(true, false, data);

            data = nbPlusTipsJsonManager.getJsonGetAllNotHandleNBInviteList();
            mApplication.getTcpManager().onAddSendData(true, false, data);
        }

        // Only system admins ask for pending join-team requests.
        if(mApplication.getUserInfo().getIs_system_admin() == 1){
            data = mTeamJsonManager.getUserJoinTeamRequestList();
            mApplication.getTcpManager().onAddSendData(true,false,data);
        }

        // The team manager list and the public notice manager list are requested for every user.
        data = mTeamJsonManager.getTeamManagerList();
        mApplication.getTcpManager().onAddSendData(true,false,data);

        data = mPublicNoticeJsonManager.getJsonGetPublicNoticeManagerList();
        mApplication.getTcpManager().onAddSendData(true,false,data);

        // The last request uses the two-argument overload, unlike the startup requests above it.
        data = mLoginJsonManager.updateUserAppType();
	    mApplication.getTcpManager().onAddSendData(false, data);
	}
}
