/* Stand-in server (stubs/server): the daily sales log, requests 333-339 (see PROTOCOL.md "Sale records"). */
package stubserver;

import static stubserver.FollowHandlers.name;
import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Kinds: {@code sale_records} {log_id, create_uid, ctime, summary, plan, up_uids[]} and
 * {@code sale_record_replies} {reply_id, log_id, reply_uid, receiver_id, reply_type, reply_time,
 * reply_content}. A user sees his own records and those of the staff of the departments he leads
 * (and their sub-departments); a system admin sees all.
 */
class SaleRecordHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(333, SaleRecordHandlers::create);
        r.on(334, SaleRecordHandlers::reply);
        r.on(335, SaleRecordHandlers::up);
        r.on(336, SaleRecordHandlers::idList);
        r.on(337, SaleRecordHandlers::infoList);
        r.on(338, SaleRecordHandlers::replyList);
        r.on(339, SaleRecordHandlers::upList);
    }

    /** 333: today's summary and tomorrow's plan become a new record of the user's. */
    private static void create(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject rec = new JSONObject().put("create_uid", s.getUserId()).put("ctime", Replies.now())
                .put("summary", Replies.dec(req.optString("today_summary")))
                .put("plan", Replies.dec(req.optString("tomorrow_plan")))
                .put("up_uids", new JSONArray());
        int logId = data.add("sale_records", "log_id", rec);
        s.send(id, Replies.reply(req, Replies.OK).put("log_id", logId));
    }

    /** 334: a reply to a record (type 1) or to one of its repliers (type 2). */
    private static void reply(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int logId = req.optInt("log_id");
        JSONObject r = Replies.reply(req, Replies.OK).put("log_id", logId).put("reply_id", 0);
        if (data.find("sale_records", "log_id", logId) == null) {
            s.send(id, r.put("result", Replies.DELETED));
            return;
        }
        int lastTime = 0;
        for (JSONObject o : replies(data, logId)) {
            lastTime = Math.max(lastTime, o.optInt("reply_time"));
        }
        JSONObject reply = new JSONObject().put("log_id", logId).put("reply_uid", s.getUserId())
                .put("receiver_id", req.optInt("receiver")).put("reply_type", req.optInt("reply_type"))
                .put("reply_time", Replies.now())
                .put("reply_content", Replies.dec(req.optString("reply_content")));
        int replyId = data.add("sale_record_replies", "reply_id", reply);
        s.send(id, r.put("reply_id", replyId).put("reply_type", reply.getInt("reply_type"))
                .put("reply_time", reply.getInt("reply_time")).put("last_reply_time", lastTime));
    }

    /** 335: is_uped 1 adds the user to the record's ups, 0 takes him off. */
    private static void up(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int logId = req.optInt("log_id");
        int isUped = req.optInt("is_uped");
        JSONObject rec = data.find("sale_records", "log_id", logId);
        if (rec == null) {
            s.send(id, Replies.reply(req, Replies.DELETED).put("log_id", logId).put("is_uped", isUped));
            return;
        }
        JSONArray ups = rec.optJSONArray("up_uids");
        JSONArray kept = new JSONArray();
        for (int i = 0; ups != null && i < ups.length(); i++) {
            if (ups.getInt(i) != s.getUserId()) {
                kept.put(ups.getInt(i));
            }
        }
        if (isUped == 1) {
            kept.put(s.getUserId());
        }
        rec.put("up_uids", kept);
        s.send(id, Replies.reply(req, Replies.OK).put("log_id", logId).put("is_uped", isUped));
    }

    /** 336: the ids of the records the user sees, newest first. */
    private static void idList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        List<JSONObject> recs = new ArrayList<JSONObject>();
        List<Integer> uids = visibleUsers(s, data);
        JSONArray all = data.list("sale_records");
        for (int i = 0; i < all.length(); i++) {
            if (uids.contains(all.getJSONObject(i).optInt("create_uid"))) {
                recs.add(all.getJSONObject(i));
            }
        }
        Collections.sort(recs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int t = Integer.compare(b.optInt("ctime"), a.optInt("ctime"));
                return t != 0 ? t : Integer.compare(b.optInt("log_id"), a.optInt("log_id"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject o : recs) {
            list.put(new JSONObject().put("log_id", o.getInt("log_id")).put("create_uid", o.optInt("create_uid"))
                    .put("ctime", o.optInt("ctime")));
        }
        Replies.sendList(s, id, new JSONObject(), "sale_id_list", list);
    }

    /** 337: summary and plan of the asked records. */
    private static void infoList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject rec : asked(req, data)) {
            list.put(new JSONObject().put("log_id", rec.getInt("log_id"))
                    .put("summary", enc(rec.optString("summary"))).put("plan", enc(rec.optString("plan"))));
        }
        Replies.sendList(s, id, Replies.reply(req, Replies.OK), "sale_info_list", list);
    }

    /** 338: each asked record's replies from rtime on (seconds; 0 = all), oldest first. */
    private static void replyList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray asked = req.optJSONArray("sale_id_list");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            int logId = asked.getJSONObject(i).optInt("log_id");
            int rtime = asked.getJSONObject(i).optInt("rtime");
            JSONArray replies = new JSONArray();
            for (JSONObject o : replies(data, logId)) {
                if (o.optInt("reply_time") >= rtime) {
                    replies.put(new JSONObject().put("reply_id", o.getInt("reply_id"))
                            .put("reply_uid", o.optInt("reply_uid")).put("reply_uname", enc(name(data, o.optInt("reply_uid"))))
                            .put("receiver_id", o.optInt("receiver_id"))
                            .put("receiver_name", enc(name(data, o.optInt("receiver_id"))))
                            .put("reply_type", o.optInt("reply_type")).put("reply_time", o.optInt("reply_time"))
                            .put("reply_content", enc(o.optString("reply_content"))));
                }
            }
            if (replies.length() > 0 && data.find("sale_records", "log_id", logId) != null) {
                list.put(new JSONObject().put("log_id", logId).put("reply_info_list", replies));
            }
        }
        Replies.sendList(s, id, Replies.reply(req, Replies.OK), "sale_info_list", list);
    }

    /** 339: who upped each asked record (records nobody upped are left out). */
    private static void upList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject rec : asked(req, data)) {
            JSONArray ups = rec.optJSONArray("up_uids");
            if (ups != null && ups.length() > 0) {
                JSONArray users = new JSONArray();
                for (int j = 0; j < ups.length(); j++) {
                    users.put(new JSONObject().put("user_id", ups.getInt(j)).put("user_name", enc(name(data, ups.getInt(j)))));
                }
                list.put(new JSONObject().put("log_id", rec.getInt("log_id")).put("uped_user_list", users));
            }
        }
        Replies.sendList(s, id, Replies.reply(req, Replies.OK), "sale_info_list", list);
    }

    /** The records named in the request's sale_id_list that exist. */
    private static List<JSONObject> asked(JSONObject req, StubData data) throws JSONException {
        List<JSONObject> recs = new ArrayList<JSONObject>();
        JSONArray asked = req.optJSONArray("sale_id_list");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject rec = data.find("sale_records", "log_id", asked.getJSONObject(i).optInt("log_id"));
            if (rec != null && !recs.contains(rec)) {
                recs.add(rec);
            }
        }
        return recs;
    }

    /** A record's replies, oldest first. */
    private static List<JSONObject> replies(StubData data, int logId) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = data.list("sale_record_replies");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("log_id") == logId) {
                list.add(all.getJSONObject(i));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("reply_time"), b.optInt("reply_time"));
            }
        });
        return list;
    }

    /** The user and the staff of the departments he leads, with their sub-departments; all for an admin. */
    private static List<Integer> visibleUsers(Session s, StubData data) throws JSONException {
        List<Integer> dids = CrmBusinessHandlers.managed(data, s.getUserId());
        List<Integer> uids = new ArrayList<Integer>();
        uids.add(s.getUserId());
        JSONArray staff = data.list("staff");
        for (int i = 0; i < staff.length(); i++) {
            if (dids.contains(staff.getJSONObject(i).optInt("department_id"))) {
                uids.add(staff.getJSONObject(i).getInt("user_id"));
            }
        }
        return uids;
    }
}
