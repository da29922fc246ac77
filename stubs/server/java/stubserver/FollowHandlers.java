/* Stand-in server (stubs/server): customer progresses (follow records) and their replies (PROTOCOL.md "CRM: follow records"). */
package stubserver;

import static stubserver.Replies.dec;
import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FollowHandlers implements HandlerGroup {

    /** Follow types 1..5 by their label (the record's lebel). */
    static final String[] TYPES = { "拜访记录", "电话记录", "邮件记录", "短信记录", "快速记录" };

    @Override
    public void register(Registry r) {
        // 209/210 with client_flag 1 and 212 with a con_id stay the contract handlers'.
        final Map<Integer, Handler> contract = new HashMap<Integer, Handler>();
        new ContractHandlers().register((id, h) -> contract.put(id, h));
        r.on(201, FollowHandlers::create);
        r.on(208, FollowHandlers::idList);
        r.on(209, (s, id, req, data) -> {
            if (req.optInt("client_flag") == 1) {
                contract.get(209).handle(s, id, req, data);
                return;
            }
            JSONArray list = new JSONArray();
            JSONArray ids = req.optJSONArray("pro_id_list");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject p = data.find("follow_records", "pro_id", ids.getJSONObject(i).optInt("pro_id"));
                if (p != null && visible(data, p, s.getUserId())) {
                    list.put(progress(data, p).put("reply_list", replies(data, p.getInt("pro_id"), 0, s.getUserId())));
                }
            }
            Replies.sendList(s, id, Replies.echo(req, Replies.reply(req, Replies.OK), "client_flag"), "progress_list", list);
        });
        r.on(210, (s, id, req, data) -> {
            if (req.optInt("client_flag") == 1) {
                contract.get(210).handle(s, id, req, data);
                return;
            }
            JSONArray list = new JSONArray();
            JSONArray pros = req.optJSONArray("pro_list");
            for (int i = 0; pros != null && i < pros.length(); i++) {
                JSONObject p = data.find("follow_records", "pro_id", pros.getJSONObject(i).optInt("pro_id"));
                if (p != null && visible(data, p, s.getUserId())) {
                    list.put(new JSONObject().put("pro_id", p.getInt("pro_id")).put("reply_list",
                            replies(data, p.getInt("pro_id"), pros.getJSONObject(i).optInt("reply_time"), s.getUserId())));
                }
            }
            s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "client_flag").put("progress_list", list));
        });
        r.on(212, (s, id, req, data) -> {
            if (req.optInt("con_id") != 0) {
                contract.get(212).handle(s, id, req, data);
            } else {
                reply(s, id, req, data);
            }
        });
        r.on(340, FollowHandlers::counts);
        r.on(341, FollowHandlers::filtered);
    }

    /** A progress is seen by whoever sees its customer. */
    private static boolean visible(StubData data, JSONObject p, int userId) throws JSONException {
        JSONObject c = data.find("customers", "customer_id", p.optInt("customer_id"));
        return c != null && CrmBusinessHandlers.relation(data, c, userId) != 0;
    }

    /** Replies to the user not yet delivered to him, on a customer (businessId 0) or one business. */
    static int unread(StubData data, int userId, int customerId, int businessId) throws JSONException {
        int n = 0;
        JSONArray a = data.list("progress_replies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.optInt("receiver_id") == userId && o.optInt("is_read") == 0 && o.optInt("con_id") == 0
                    && o.optInt("customer_id") == customerId && (businessId == 0 || o.optInt("business_id") == businessId)) {
                n++;
            }
        }
        return n;
    }

    static String name(StubData data, int userId) throws JSONException {
        JSONObject u = data.staff(userId);
        return u == null ? "" : u.optString("nick_name");
    }

    private static JSONArray pics(JSONObject p) throws JSONException {
        JSONArray pics = new JSONArray();
        JSONArray a = p.optJSONArray("pic_list");
        for (int i = 0; a != null && i < a.length(); i++) {
            pics.put(new JSONObject().put("small_pic", enc(a.getJSONObject(i).optString("small_pic")))
                    .put("big_pic", enc(a.getJSONObject(i).optString("big_pic"))));
        }
        return pics;
    }

    private static JSONObject progress(StubData data, JSONObject p) throws JSONException {
        JSONObject u = data.staff(p.optInt("submit_id"));
        return new JSONObject().put("pro_id", p.getInt("pro_id")).put("con_id", 0)
                .put("customer_id", p.optInt("customer_id")).put("business_id", p.optInt("business_id"))
                .put("submit_id", p.optInt("submit_id")).put("submit_name", enc(name(data, p.optInt("submit_id"))))
                .put("submit_head", enc(u == null ? "" : u.optString("head_pic_url")))
                .put("lebel", enc(p.optString("lebel"))).put("content", enc(p.optString("content")))
                .put("voice_url", enc(p.optString("voice_url"))).put("vseconds", p.optInt("vseconds"))
                .put("addr", enc(p.optString("addr"))).put("latitude", enc(p.optString("latitude")))
                .put("longitude", enc(p.optString("longitude"))).put("create_time", p.optInt("create_time"))
                .put("update_time", p.optInt("update_time", p.optInt("create_time"))).put("pic_info_list", pics(p));
    }

    /** The reply as the app reads it; is_read is the receiver's flag, for him. */
    private static JSONObject replyRow(StubData data, JSONObject r, int userId) throws JSONException {
        return new JSONObject().put("reply_id", r.getInt("reply_id")).put("pro_id", r.optInt("pro_id")).put("con_id", 0)
                .put("customer_id", r.optInt("customer_id")).put("business_id", r.optInt("business_id"))
                .put("reply_uid", r.optInt("reply_uid")).put("reply_uname", enc(name(data, r.optInt("reply_uid"))))
                .put("receiver_id", r.optInt("receiver_id")).put("receiver_name", enc(name(data, r.optInt("receiver_id"))))
                .put("reply_type", r.optInt("reply_type", 1)).put("reply_time", r.optInt("reply_time"))
                .put("reply_content", enc(r.optString("reply_content")))
                .put("is_read", r.optInt("receiver_id") == userId ? r.optInt("is_read", 1) : 1);
    }

    /** The progress's replies after since, oldest first; those to the user count as delivered. */
    private static JSONArray replies(StubData data, int proId, int since, int userId) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray a = data.list("progress_replies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.optInt("pro_id") == proId && o.optInt("con_id") == 0 && o.optInt("reply_time") > since) {
                r.put(replyRow(data, o, userId));
                if (o.optInt("receiver_id") == userId) {
                    o.put("is_read", 1);
                }
            }
        }
        return r;
    }

    /** 201: a follow record of a customer the user sees (and of one of its businesses). */
    private static void create(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject c = data.find("customers", "customer_id", req.optInt("customer_id"));
        String content = dec(req.optString("content")).trim();
        JSONObject r = Replies.reply(req, Replies.FAIL).put("con_id", 0).put("customer_id", req.optInt("customer_id"));
        if (c == null || content.isEmpty() || CrmBusinessHandlers.relation(data, c, s.getUserId()) == 0) {
            s.send(id, r.put("pro_id", 0));
            return;
        }
        int now = Replies.now();
        JSONArray pics = new JSONArray();
        JSONArray a = req.optJSONArray("pic_info_list");
        for (int i = 0; a != null && i < a.length(); i++) {
            pics.put(new JSONObject().put("small_pic", dec(a.getJSONObject(i).optString("small_pic")))
                    .put("big_pic", dec(a.getJSONObject(i).optString("big_pic"))));
        }
        JSONObject p = new JSONObject().put("customer_id", c.getInt("customer_id"))
                .put("business_id", req.optInt("business_id")).put("submit_id", s.getUserId())
                .put("lebel", dec(req.optString("lebel"))).put("content", content)
                .put("voice_url", dec(req.optString("voice_url"))).put("vseconds", req.optInt("vseconds"))
                .put("addr", dec(req.optString("addr"))).put("longitude", dec(req.optString("longitude")))
                .put("latitude", dec(req.optString("latitude"))).put("pic_list", pics)
                .put("create_time", now).put("update_time", now);
        int proId = data.add("follow_records", "pro_id", p);
        c.put("update_time", now);
        JSONObject b = data.find("businesses", "business_id", req.optInt("business_id"));
        if (b != null) {
            b.put("update_time", now);
        }
        s.send(id, r.put("result", Replies.OK).put("pro_id", proId));
    }

    /** 208: the ids of a customer's (or one business's) follow records, newest first. */
    private static void idList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = data.list("follow_records");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            if (p.optInt("customer_id") == req.optInt("customer_id") && visible(data, p, s.getUserId())
                    && (req.optInt("business_id") == 0 || p.optInt("business_id") == req.optInt("business_id"))) {
                list.add(p);
            }
        }
        list.sort((x, y) -> y.optInt("create_time") - x.optInt("create_time"));
        JSONArray ids = new JSONArray();
        for (JSONObject p : list) {
            ids.put(new JSONObject().put("pro_id", p.getInt("pro_id")).put("update_time", p.optInt("update_time")));
        }
        Replies.sendList(s, id, Replies.echo(req, Replies.reply(req, Replies.OK).put("con_id", 0), "customer_id",
                "business_id"), "pro_list", ids);
    }

    /** 212 (customer): stores the reply and pushes it (213) to its receiver and the record's author. */
    private static void reply(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject p = data.find("follow_records", "pro_id", req.optInt("pro_id"));
        String content = dec(req.optString("reply_content")).trim();
        JSONObject r = Replies.echo(req, new JSONObject(), "client_flag", "pro_id", "customer_id", "business_id", "is_clue")
                .put("con_id", 0);
        if (p == null) {
            s.send(id, r.put("result", Replies.DELETED).put("reply_id", 0).put("last_reply_time", 0));
            return;
        }
        if (content.isEmpty() || !visible(data, p, s.getUserId())) {
            s.send(id, r.put("result", Replies.FAIL).put("reply_id", 0).put("last_reply_time", 0));
            return;
        }
        int now = Replies.now();
        JSONObject o = new JSONObject().put("pro_id", p.getInt("pro_id")).put("con_id", 0)
                .put("customer_id", p.optInt("customer_id")).put("business_id", p.optInt("business_id"))
                .put("reply_uid", s.getUserId()).put("receiver_id", req.optInt("receiver_id"))
                .put("reply_type", req.optInt("reply_type", 1)).put("reply_time", now).put("reply_content", content)
                .put("is_read", 0);
        int replyId = data.add("progress_replies", "reply_id", o);
        s.send(id, r.put("result", Replies.OK).put("customer_id", p.optInt("customer_id"))
                .put("business_id", p.optInt("business_id")).put("reply_id", replyId).put("last_reply_time", now));
        Set<Integer> to = new HashSet<Integer>();
        to.add(req.optInt("receiver_id"));
        to.add(p.optInt("submit_id"));
        to.remove(s.getUserId());
        for (int user : to) {
            if (s.getServer().push(user, 213, replyRow(data, o, user)) > 0 && user == o.optInt("receiver_id")) {
                o.put("is_read", 1);
            }
        }
    }

    private static int type(JSONObject p) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(p.optString("lebel"))) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The users whose records the user sees in the lists: himself and the staff of the departments he manages. */
    private static Set<Integer> users(StubData data, int userId, int keyType, int keyId) throws JSONException {
        List<Integer> managed = CrmBusinessHandlers.managed(data, userId);
        List<Integer> departs = new ArrayList<Integer>();
        if (keyType == 1) {
            departs.add(keyId);
            JSONArray d = data.list("departs");
            for (int k = 0; k < departs.size(); k++) {
                for (int i = 0; i < d.length(); i++) {
                    if (d.getJSONObject(i).optInt("parent_did") == departs.get(k)) {
                        departs.add(d.getJSONObject(i).getInt("did"));
                    }
                }
            }
        }
        Set<Integer> r = new HashSet<Integer>();
        JSONArray staff = data.list("staff");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject u = staff.getJSONObject(i);
            int uid = u.getInt("user_id");
            boolean seen = uid == userId || managed.contains(u.optInt("department_id"));
            boolean key = keyType == 0 || (keyType == 1 && departs.contains(u.optInt("department_id")))
                    || (keyType == 2 && uid == keyId);
            if (seen && key) {
                r.add(uid);
            }
        }
        return r;
    }

    private static List<JSONObject> inPeriod(StubData data, JSONObject req, Set<Integer> users) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        JSONArray a = data.list("follow_records");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            int t = p.optInt("create_time");
            if (users.contains(p.optInt("submit_id")) && t >= req.optLong("start_time") && t <= req.optLong("end_time")) {
                r.add(p);
            }
        }
        return r;
    }

    /** 340: per type and user, how many records in the period and how many customers they concern. */
    private static void counts(Session s, int id, JSONObject req, StubData data) throws JSONException {
        List<JSONObject> records = inPeriod(data, req, users(data, s.getUserId(), 0, 0));
        JSONArray list = new JSONArray();
        for (int type = 1; type <= TYPES.length; type++) {
            Map<Integer, Integer> times = new HashMap<Integer, Integer>();
            Map<Integer, Set<Integer>> customers = new HashMap<Integer, Set<Integer>>();
            for (JSONObject p : records) {
                if (type(p) == type) {
                    int uid = p.optInt("submit_id");
                    times.put(uid, times.containsKey(uid) ? times.get(uid) + 1 : 1);
                    customers.computeIfAbsent(uid, k -> new HashSet<Integer>()).add(p.optInt("customer_id"));
                }
            }
            JSONArray visits = new JSONArray();
            for (int uid : times.keySet()) {
                visits.put(new JSONObject().put("user_id", uid).put("times", times.get(uid))
                        .put("relate", customers.get(uid).size()));
            }
            list.put(new JSONObject().put("type", type).put("visit_info_list", visits));
        }
        s.send(id, Replies.echo(req, new JSONObject().put("is_first_pkt", 1).put("is_finish_pkt", 1), "start_time",
                "end_time").put("progress_info_list", list));
    }

    /** 341: one page of the records of a type (key_words) in the period, of everyone/a department/a user. */
    private static void filtered(Session s, int id, JSONObject req, StubData data) throws JSONException {
        String type = dec(req.optString("key_words"));
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (JSONObject p : inPeriod(data, req, users(data, s.getUserId(), req.optInt("type"), req.optInt("key_id")))) {
            if (type.equals(p.optString("lebel"))) {
                records.add(p);
            }
        }
        records.sort((x, y) -> y.optInt("create_time") - x.optInt("create_time"));
        JSONArray items = new JSONArray();
        for (JSONObject p : records) {
            JSONObject u = data.staff(p.optInt("submit_id"));
            items.put(new JSONObject().put("log_id", p.getInt("pro_id")).put("creator", p.optInt("submit_id"))
                    .put("creator_name", enc(name(data, p.optInt("submit_id"))))
                    .put("creator_head", enc(u == null ? "" : u.optString("head_pic_url")))
                    .put("content", enc(p.optString("content"))).put("longitude", enc(p.optString("longitude")))
                    .put("latitude", enc(p.optString("latitude"))).put("detailed_address", enc(p.optString("addr")))
                    .put("voice_url", enc(p.optString("voice_url"))).put("vseconds", p.optInt("vseconds"))
                    .put("create_time", p.optInt("create_time")).put("pic_info_list", pics(p)));
        }
        int start = req.optInt("start_idx");
        int num = req.optInt("get_num", 20);
        s.send(id, Replies.echo(req, new JSONObject(), "start_idx", "get_num", "start_time", "end_time", "key_words",
                "key_id", "type").put("is_finish_pkt", 1).put("progress_info_list", Replies.page(items, start, num)));
    }
}
