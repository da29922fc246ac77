/*
 * Builds outgoing request packets and parses the JSON replies for sale record commands: create,
 * reply, mark as uped, and fetch ids, contents, replies and uped users. Each getJson method fills
 * a JSONObject, hands it with a fixed command code to ClientAPI.onCreatePacket, and returns the
 * packet bytes, or null when building fails. Each parseJson method reads one reply, treats a
 * result below 20000 as success, and stores what it finds through the application's SQLite helper.
 * List replies can arrive in several packets, so their parsers return is_finish_pkt for the caller
 * to decide whether more are coming. Parsing a reply acknowledgement can itself queue a follow-up
 * request on the TCP manager.
 */
package com.quadalix.cn.customer.salerecord;

import android.content.Context;

import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.UserItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

public class SaleRecordJsonManager {

    /**
     * Application object shared by every parser, giving access to the user info, the SQLite
     * helper, the report data manager and the TCP manager.
     */
    private TeamApplication ta = null;
    /**
     * Packet builder used by every getJson method; taken once from the application in the
     * constructor.
     */
    private ClientAPI mClientAPI = null;
    /**
     * Text codec; free text is passed through enCodeUrl before sending and through deCodeUrl after
     * receiving, so the two directions stay symmetric.
     */
    private TextLogic logic = null;

    /**
     * The application context must be a TeamApplication, otherwise the cast throws a
     * ClassCastException and no manager is created.
     */
    public SaleRecordJsonManager(Context mContext) {
        this.ta = (TeamApplication) mContext.getApplicationContext();
        this.mClientAPI = ta.getClientAPI();
        this.logic = TextLogic.getIntent();
    }

    /**
     * Both texts are URL-encoded before being put into the JSON, so arbitrary characters survive
     * the packet format. Returns null if encoding, JSON building or packet creation fails.
     */
    public byte[] getJsonCreateSaleRecord(String content1, String content2) {
        try {
            JSONObject person = new JSONObject();
            person.put("today_summary", logic.enCodeUrl(content1));
            person.put("tomorrow_plan", logic.enCodeUrl(content2));

            OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
            // A false result from onCreatePacket falls through to the null return below, so
            // callers must check for null before sending.
            if (mClientAPI.onCreatePacket(outData, 333, person.toString()))
                return outData.GetByteBufferBytes();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the new log id on success, -2 when the server reports result 20048, and -1 in all
     * other cases: a missing result, any other result of 20000 or above, a success without log_id,
     * or unparseable input.
     */
    public int parseJsonCreateSaleRecord(String json) {
        int log_id = -1;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            // The cast assumes the top-level value is an object; an array or bare value throws
            // ClassCastException, which the catch turns into the default return value.
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (!person.isNull("result")) {
                int ret = person.getInt("result");
                // 20048 is checked before the success range so it gets its own return code rather
                // than falling into the generic -1.
                if (ret == 20048) {
                    log_id = -2;

                } else if (ret < 20000) {
                    if (!person.isNull("log_id")) {
                        log_id = person.getInt("log_id");
                    }
                }
            }
        } catch (Exception e) {
        }
        return log_id;
    }

    /**
     * client_flag is a client-chosen key echoed back by the server; parseJsonReplySaleRecord uses
     * it to find the pending reply item that this request created.
     */
    public byte[] getJsonReplySaleRecord(int log_id, int receiver, String reply_content,
                                         int reply_type, int client_flag) {
        try {
            JSONObject person = new JSONObject();
            person.put("log_id", log_id);
            person.put("receiver", receiver);
            person.put("reply_content", logic.enCodeUrl(reply_content));
            person.put("reply_type", reply_type);
            person.put("client_flag", client_flag);

            OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
            if (mClientAPI.onCreatePacket(outData, 334, person.toString()))
                return outData.GetByteBufferBytes();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the log id on success, -3 for result 20047, -2 for result 20048, and -1 otherwise.
     * All four keys result, client_flag, log_id and reply_id must be present and non-null, or
     * nothing is processed and -1 is returned even when the result shows success.
     */
    public int parseJsonReplySaleRecord(String json) {
        int log_id = -1;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (!person.isNull("result") && !person.isNull("client_flag") && !person.isNull("log_id") && !person.isNull("reply_id")) {
                int ret = person.getInt("result");
                if (ret == 20047) {
                    log_id = -3;
                } else if (ret == 20048) {
                    log_id = -2;
                } else if (ret < 20000) {
                    log_id = person.getInt("log_id");
                    int client_flag = person.getInt("client_flag");
                    int replyId = person.getInt("reply_id");
                    // Takes the pending reply out of the report data manager by its client_flag,
                    // then fills it with the server-assigned ids; reply status 0 is written onto
                    // the item before it is stored.
                    ReportReplyItem mItem = ta.getReportDataManger().removeTempReplyData(client_flag);
                    mItem.setReportId(log_id);
                    mItem.setReplyStatus(0);
                    mItem.setReplyId(replyId);


                    if (!person.isNull("reply_type")) {
                        int replyType = person.getInt("reply_type");
                        mItem.setReplyType(replyType);
                    }
                    if (!person.isNull("reply_time")) {
                        int reply_time = person.getInt("reply_time");
                        mItem.setReplyTime(reply_time);
                    }

                    // lastTime stays 0 when the server omits last_reply_time, and since the local
                    // value is compared with it using less-than, no catch-up request is sent in
                    // that case unless the local value is negative.
                    int lastTime = 0;
                    if (!person.isNull("last_reply_time")) {
                        lastTime = person.getInt("last_reply_time");
                    }

                    int teamId = ta.getUserInfo().getTeamId();
                    int userId = ta.getUserInfo().getUserId();

                    // Compares the newest reply time stored locally for this record with the
                    // server's newest. For example, a local time of 100 against a server time of
                    // 250 queues a reply-list request for this log id with rtime 100, so the
                    // replies between the two times can be fetched.
                    int last_time = ta.getSQLiteHelper().querySaleRecordReplyLastTime(ta, teamId, userId, mItem.getReportId());
                    if (last_time < lastTime) {
                        byte[] data = getJsonGetSaleRecordReplyListByIdAndTime(new int[]{mItem.getReportId()}, new int[]{last_time});
                        // The request is queued before this reply is inserted, so the local last
                        // time used for the request is the one from before this insert.
                        ta.getTcpManager().onAddSendData(true, data);
                    }
                    // The reply is stored whether or not a catch-up request was queued.
                    ta.getSQLiteHelper().insertSaleReocrdReply(ta, teamId, userId, mItem);
                }
            }
        } catch (Exception e) {
        }
        return log_id;
    }

    /**
     * Sends the uped flag together with the record id under command 335; the value of is_uped is
     * passed through unchanged.
     */
    public byte[] getJsonUpSaleRecord(int is_uped, int log_id) {
        try {
            JSONObject person = new JSONObject();
            person.put("is_uped", is_uped);
            person.put("log_id", log_id);

            OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
            if (mClientAPI.onCreatePacket(outData, 335, person.toString()))
                return outData.GetByteBufferBytes();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns a two-element array holding log_id at index 0 and is_uped at index 1. Either slot
     * stays 0 when its key is missing, the result is 20000 or above, or the input cannot be
     * parsed, so callers cannot tell a zero value apart from a failure.
     */
    public int[] parseJsonUpSaleRecord(String json) {
        int[] arr = new int[2];
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (!person.isNull("result")) {
                int ret = person.getInt("result");
                if (ret < 20000) {
                    if (!person.isNull("log_id")) {
                        int log_id = person.getInt("log_id");
                        arr[0] = log_id;
                    }
                    if (!person.isNull("is_uped")) {
                        int is_uped = person.getInt("is_uped");
                        arr[1] = is_uped;
                    }
                }
            }
        } catch (Exception e) {
        }
        return arr;
    }

    /**
     * Sends an empty JSON object under command 336; the request carries no parameters.
     */
    public byte[] getJsonGetSaleRecordIdList() {
        try {
            JSONObject person = new JSONObject();
            OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
            if (mClientAPI.onCreatePacket(outData, 336, person.toString()))
                return outData.GetByteBufferBytes();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Accumulates record ids across packets into the caller's list and returns is_finish_pkt,
     * which is 0 when the key is missing or parsing fails. This parser does not look at a result
     * field.
     */
    public int parseJsonGetSaleRecordIdList(String json, ArrayList<Integer> logIdlist) {
        int is_finish_pkt = 0;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (!person.isNull("is_first_pkt")) {
                int is_first_pkt = person.getInt("is_first_pkt");
                // A value of 1 in is_first_pkt clears the caller's list, so a new sequence of
                // packets starts from empty rather than mixing with ids kept from an earlier
                // sequence.
                if (is_first_pkt == 1) {
                    logIdlist.clear();
                }
            }

            if (!person.isNull("is_finish_pkt")) {
                is_finish_pkt = person.getInt("is_finish_pkt");
            }
            if (!person.isNull("sale_id_list")) {

                JSONArray jsonArray = person.getJSONArray("sale_id_list");
                ArrayList<SaleRecordData> list = new ArrayList<SaleRecordData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    SaleRecordData mData = new SaleRecordData();
                    if (!object.isNull("log_id")) {
                        int log_id = object.getInt("log_id");
                        mData.setLog_id(log_id);
                        // contains is a linear search, so ids repeated within or across packets
                        // are added to the caller's list only once.
                        if (!logIdlist.contains(log_id)) {
                            logIdlist.add(log_id);
                        }
                    }
                    if (!object.isNull("create_uid")) {
                        int create_uid = object.getInt("create_uid");
                        mData.setCreator_Id(create_uid);
                    }
                    // ctime is in seconds. The calendar resets the time of day to midnight in the
                    // device's default time zone; for example, a ctime at 15:30:20 local time
                    // gives ctime minus 55820 seconds, on a day without a clock change.
                    // Milliseconds are already zero because ctime holds whole seconds.
                    if (!object.isNull("ctime")) {
                        int ctime = object.getInt("ctime");
                        mData.setCreateTime(ctime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(mData.getCreateTime() * 1000l);
                        int year = calendar.get(Calendar.YEAR);
                        int month_idx = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        calendar.set(year, month_idx, day, 0, 0, 0);
                        mData.setCreateTimeDate((int) (calendar.getTimeInMillis() / 1000));
                    }
                    // Entries are kept even when log_id is missing; such entries reach the
                    // database with whatever default SaleRecordData holds.
                    list.add(mData);
                }
                if (list.size() > 0) {
                    // All entries of one packet are written in a single call under the current
                    // team and user ids.
                    ta.getSQLiteHelper().insertSaleRecordIdList(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), list);
                    list.clear();
                }
            }
        } catch (Exception e) {
        }
        return is_finish_pkt;
    }

    /**
     * Returns null for a null or empty list, without building a packet. Each id becomes an object
     * holding only log_id inside sale_id_list.
     */
    public byte[] getJsonGetSaleRecordInfoListById(ArrayList<Integer> logIdList) {
        try {
            if (logIdList != null && logIdList.size() > 0) {
                JSONObject person = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < logIdList.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("log_id", logIdList.get(i));
                    array.put(item);
                }
                person.put("sale_id_list", array);
                OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
                if (mClientAPI.onCreatePacket(outData, 337, person.toString()))
                    return outData.GetByteBufferBytes();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stores the summary and plan of each listed record and returns is_finish_pkt. That value is
     * read before the result check, so a failing result still returns the server's finish flag.
     */
    public int parseJsonGetSaleRecordInfoListById(String json) {
        int is_finish_pkt = 0;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (!person.isNull("is_finish_pkt")) {
                is_finish_pkt = person.getInt("is_finish_pkt");
            }
            if (!person.isNull("result")) {
                int ret = person.getInt("result");
                if (ret < 20000) {
                    if (!person.isNull("sale_info_list")) {
                        JSONArray jsonArray = person.getJSONArray("sale_info_list");
                        ArrayList<SaleRecordData> list = new ArrayList<SaleRecordData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            SaleRecordData mData = new SaleRecordData();
                            // Each entry parsed here has its IsGet flag set to 1 before being
                            // stored, whether or not its text fields are present.
                            mData.setIsGet(1);
                            if (!object.isNull("log_id")) {
                                int log_id = object.getInt("log_id");
                                mData.setLog_id(log_id);
                            }
                            if (!object.isNull("summary")) {
                                // summary and plan were URL-encoded on the way out in
                                // getJsonCreateSaleRecord, so they are decoded here before
                                // storage.
                                String summary = logic.deCodeUrl(object.getString("summary"));
                                mData.setContent1(summary);
                            }
                            if (!object.isNull("plan")) {
                                String plan = logic.deCodeUrl(object.getString("plan"));
                                mData.setContent2(plan);
                            }
                            list.add(mData);
                        }
                        if (list.size() > 0) {
                            ta.getSQLiteHelper().insertSaleRecordInfoList(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), list);
                            list.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return is_finish_pkt;
    }

    /**
     * Pairs ids[i] with times[i] as log_id and rtime. Only the shorter length is used, so three
     * ids with two times send two entries, and a null or empty array on either side returns null.
     */
    public byte[] getJsonGetSaleRecordReplyListByIdAndTime(int[] ids, int[] times) {
        try {
            if (ids != null && ids.length > 0 && times != null && times.length > 0) {
                int min = Math.min(ids.length, times.length);
                JSONObject person = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < min; i++) {
                    JSONObject item = new JSONObject();
                    item.put("log_id", ids[i]);
                    item.put("rtime", times[i]);
                    array.put(item);
                }
                person.put("sale_id_list", array);
                OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
                if (mClientAPI.onCreatePacket(outData, 338, person.toString()))
                    return outData.GetByteBufferBytes();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Groups the received replies by log id and stores them in one database call, returning
     * is_finish_pkt. The finish flag is read before the result check, as in
     * parseJsonGetSaleRecordInfoListById.
     */
    public int parseJsonGetSaleRecordReplyListByIdAndTime(String json) {
        int is_finish_pkt = 0;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject object = (JSONObject) jsonParser.nextValue();
            if (!object.isNull("is_finish_pkt")) {
                is_finish_pkt = object.getInt("is_finish_pkt");
            }
            if (!object.isNull("result")) {
                int ret = object.getInt("result");
                if (ret < 20000) {
                    if (!object.isNull("sale_info_list")) {
                        // A LinkedHashMap keeps the log ids in the order they appear in the reply
                        // when they are handed to the database.
                        LinkedHashMap<Integer, ArrayList<ReportReplyItem>> replyMap = new LinkedHashMap<Integer, ArrayList<ReportReplyItem>>();
                        JSONArray rootArray = object.getJSONArray("sale_info_list");
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject rootItem = rootArray.getJSONObject(i);
                            if (!rootItem.isNull("log_id")) {
                                int log_id = rootItem.getInt("log_id");
                                ArrayList<ReportReplyItem> rList = new ArrayList<ReportReplyItem>();
                                if (!rootItem.isNull("reply_info_list")) {
                                    JSONArray replyArray = rootItem.getJSONArray("reply_info_list");
                                    for (int j = 0; j < replyArray.length(); j++) {
                                        JSONObject replyItem = replyArray.getJSONObject(j);
                                        // Replies without reply_id are skipped entirely; the other
                                        // fields are optional and are set only when present.
                                        if (!replyItem.isNull("reply_id")) {
                                            int replyId = replyItem.getInt("reply_id");
                                            ReportReplyItem dri = new ReportReplyItem();
                                            dri.setReplyId(replyId);
                                            dri.setReportId(log_id);
                                            if (!replyItem.isNull("reply_uid")) {
                                                int replyerId = replyItem.getInt("reply_uid");
                                                dri.setReplyerId(replyerId);
                                            }
                                            if (!replyItem.isNull("reply_uname")) {
                                                String name = logic.deCodeUrl(replyItem.getString("reply_uname"));
                                                dri.setReplyerName(name);
                                            }
                                            if (!replyItem.isNull("receiver_id")) {
                                                int replyRecverId = replyItem.getInt("receiver_id");
                                                dri.setReplyRecverId(replyRecverId);
                                            }
                                            if (!replyItem.isNull("receiver_name")) {
                                                String name = logic.deCodeUrl(replyItem.getString("receiver_name"));
                                                dri.setReplyRecverName(name);
                                            }
                                            if (!replyItem.isNull("reply_type")) {
                                                int replyType = replyItem.getInt("reply_type");
                                                dri.setReplyType(replyType);
                                            }
                                            if (!replyItem.isNull("reply_time")) {
                                                int replyTime = replyItem.getInt("reply_time");
                                                dri.setReplyTime(replyTime);
                                            }
                                            if (!replyItem.isNull("reply_content")) {
                                                String replyContent = logic.deCodeUrl(replyItem.getString("reply_content"));
                                                dri.setReplyContent(replyContent);
                                            }
                                            rList.add(dri);
                                        }
                                    }
                                }
                                // Records whose reply list is empty or missing add no key to the
                                // map, so they cause no database write of their own.
                                if (rList.size() > 0) {
                                    // If the same log_id appears twice in one packet, put keeps
                                    // only the later list.
                                    replyMap.put(log_id, rList);
                                }
                            }
                        }
                        if (replyMap.size() > 0) {
                            ta.getSQLiteHelper().insertSaleReocrdReply(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), replyMap);
                            replyMap.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return is_finish_pkt;
    }

    /**
     * Returns null for a null or empty array; otherwise sends every id, each wrapped in an object
     * with log_id, under command 339.
     */
    public byte[] getJsonGetSaleRecordUpListById(int[] logIds) {
        try {
            if (logIds != null && logIds.length > 0) {
                JSONObject person = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < logIds.length; i++) {
                    JSONObject item = new JSONObject();
                    item.put("log_id", logIds[i]);
                    array.put(item);
                }
                person.put("sale_id_list", array);
                OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
                if (mClientAPI.onCreatePacket(outData, 339, person.toString()))
                    return outData.GetByteBufferBytes();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Fills the caller's map with one UserItem per record that has an uped_user_list, and returns
     * is_finish_pkt. The finish flag is read before the result is checked.
     */
    public int parseJsonGetSaleRecordUpListById(String json, LinkedHashMap<Integer, UserItem> upUserMap) {
        int is_finish_pkt = 0;
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject object = (JSONObject) tokener.nextValue();
            if (!object.isNull("is_finish_pkt")) {
                is_finish_pkt = object.getInt("is_finish_pkt");
            }
            if (!object.isNull("result")) {
                int ret = object.getInt("result");
                if (ret < 20000) {

                    // The current user's id is the only one copied into the UserItem; it is set
                    // only when that user is in the list, which lets callers tell whether the
                    // current user is among those who uped the record.
                    int myUserId = ta.getUserInfo().getUserId();
                    if (!object.isNull("sale_info_list")) {
                        JSONArray jsonArray = object.getJSONArray("sale_info_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rootObj = jsonArray.getJSONObject(i);
                            if (!rootObj.isNull("log_id")) {
                                int log_id = rootObj.getInt("log_id");
                                if (!rootObj.isNull("uped_user_list")) {
                                    UserItem item = new UserItem();
                                    JSONArray userArray = rootObj.getJSONArray("uped_user_list");
                                    // User names are joined with ", " between entries; for
                                    // example, the names A and B become "A, B". Users without a
                                    // name add nothing to the text.
                                    StringBuffer buffer = new StringBuffer();
                                    for (int j = 0; j < userArray.length(); j++) {
                                        JSONObject userObj = userArray.getJSONObject(j);
                                        if (!userObj.isNull("user_id")) {
                                            int userId = userObj.getInt("user_id");
                                            if (myUserId == userId) {
                                                item.setUserId(myUserId);
                                            }
                                        }
                                        if (!userObj.isNull("user_name")) {
                                            String user_name = logic.deCodeUrl(userObj.getString("user_name"));
                                            buffer.append(user_name);
                                            if (j != userArray.length() - 1) {
                                                buffer.append(", ");
                                            }
                                        }
                                    }
                                    item.setUserName(buffer.toString());
                                    // put replaces any entry already in the caller's map for this
                                    // log id, so later packets overwrite earlier ones for the same
                                    // record.
                                    upUserMap.put(log_id, item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return is_finish_pkt;
    }
}
