/*
 * Stand-in server (stubs/server): applications (submit 157, detail 162, approve or send back 159,
 * copy to 165; the 161 list's items; see PROTOCOL.md "Applications").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class ApplyHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(157, ApplyHandlers::submit);
        r.on(162, ApplyHandlers::detail);
        r.on(159, ApplyHandlers::handle);
        r.on(165, ApplyHandlers::copy);
    }

    /**
     * 157: stores the application with its model's closer and tells the approver (push 158, list
     * type 2). Fails for an unknown model or approver, or the applicant as his own approver.
     */
    private static void submit(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int modelType = req.optInt("model_type");
        int approver = req.optInt("approve_id");
        JSONObject model = data.find("apply_models", "model_type", modelType);
        JSONObject content = req.optJSONObject("content");
        if (model == null || data.staff(approver) == null || approver == s.getUserId() || content == null) {
            s.send(id, Replies.reply(req, Replies.FAIL).put("apply_id", -1));
            return;
        }
        JSONArray pics = new JSONArray();
        JSONArray sent = req.optJSONArray("pic_info_list");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            pics.put(code(sent.getJSONObject(i), false));
        }
        int now = Replies.now();
        JSONObject a = new JSONObject().put("model_type", modelType).put("creator", s.getUserId())
                .put("approver", approver).put("approval_status", 0)
                .put("closer_id", model.optInt("closer_id")).put("closer_status", 0)
                .put("content", code(content, false)).put("pic_info_list", pics).put("copy_ids", new JSONArray())
                .put("create_time", now).put("update_time", now);
        int applyId = data.add("applications", "apply_id", a);
        s.send(id, Replies.reply(req, Replies.OK).put("apply_id", applyId));
        s.getServer().push(approver, 158, new JSONObject().put("type", 2).put("apply_id", applyId));
    }

    /** The list an application is in for the user: 1 mine, 2 to approve or confirm, 3 copied; 0 none. */
    private static int listType(JSONObject a, int userId) {
        if (a.optInt("creator") == userId) {
            return 1;
        }
        if (a.optInt("approver") == userId || (a.optInt("closer_id") == userId && a.optInt("approval_status") == 1)) {
            return 2;
        }
        return MgrHandlers.contains(a.optJSONArray("copy_ids"), userId) ? 3 : 0;
    }

    /** Puts the application and its replies as the user sees them (162, 159, 165, push 160). */
    private static JSONObject detailJson(StubData data, JSONObject reply, JSONObject a, int userId) throws JSONException {
        JSONArray replies = new JSONArray();
        JSONArray stored = a.optJSONArray("replies");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject r = stored.getJSONObject(i);
            replies.put(new JSONObject().put("user_id", r.optInt("user_id"))
                    .put("user_name", Replies.enc(name(data, r.optInt("user_id"))))
                    .put("content", Replies.enc(r.optString("content"))).put("status", r.optInt("status"))
                    .put("time", r.optInt("time")));
        }
        return reply.put("apply_id", a.optInt("apply_id")).put("type", listType(a, userId))
                .put("apply", applyJson(data, a)).put("reply_list", replies);
    }

    /** 162: the application and its replies, for those who see it; 20047 when it is gone. */
    private static void detail(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject a = data.find("applications", "apply_id", req.optInt("apply_id"));
        if (a == null || listType(a, s.getUserId()) == 0) {
            s.send(id, Replies.reply(req, a == null ? Replies.DELETED : Replies.FAIL).put("apply_id", req.optInt("apply_id")));
            return;
        }
        s.send(id, detailJson(data, Replies.reply(req, Replies.OK), a, s.getUserId()));
    }

    /**
     * 159: the approver approves (status 1) or sends back (2) a pending application, or the closer
     * confirms or sends back an approved one, with a reply text. The applicant is pushed 160 and,
     * once approved, the closer 158 (list 2).
     */
    private static void handle(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int me = s.getUserId();
        int status = req.optInt("status");
        String content = Replies.dec(req.optString("content")).trim();
        JSONObject a = data.find("applications", "apply_id", req.optInt("apply_id"));
        String key = null;
        if (a != null && a.optInt("approval_status") == 0 && a.optInt("approver") == me) {
            key = "approval_status";
        } else if (a != null && a.optInt("approval_status") == 1 && a.optInt("closer_status") == 0
                && a.optInt("closer_id") == me) {
            key = "closer_status";
        }
        if (key == null || (status != 1 && status != 2) || content.isEmpty()) {
            s.send(id, Replies.reply(req, Replies.FAIL).put("apply_id", req.optInt("apply_id")));
            return;
        }
        a.put(key, status);
        addReply(a, me, content, status);
        s.send(id, detailJson(data, Replies.reply(req, Replies.OK), a, me));
        pushToApplicant(s, data, a);
        if (key.equals("approval_status") && status == 1 && a.optInt("closer_id") > 0) {
            s.getServer().push(a.optInt("closer_id"), 158, new JSONObject().put("type", 2).put("apply_id", a.optInt("apply_id")));
        }
    }

    /**
     * 165: copies the application to colleagues new to it (each pushed 158, list 3); the copy stands
     * in its replies as "抄送给 …" by the sender. Fails when no one new is named.
     */
    private static void copy(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject a = data.find("applications", "apply_id", req.optInt("apply_id"));
        JSONArray users = req.optJSONArray("user_list");
        StringBuilder names = new StringBuilder();
        JSONArray added = new JSONArray();
        for (int i = 0; a != null && listType(a, s.getUserId()) != 0 && users != null && i < users.length(); i++) {
            int userId = users.getJSONObject(i).optInt("user_id");
            if (data.staff(userId) != null && userId != a.optInt("creator")
                    && !MgrHandlers.contains(a.optJSONArray("copy_ids"), userId) && !MgrHandlers.contains(added, userId)) {
                added.put(userId);
                names.append(names.length() == 0 ? "" : "、").append(name(data, userId));
            }
        }
        if (added.length() == 0) {
            s.send(id, Replies.reply(req, Replies.FAIL).put("apply_id", req.optInt("apply_id")));
            return;
        }
        for (int i = 0; i < added.length(); i++) {
            a.getJSONArray("copy_ids").put(added.getInt(i));
        }
        addReply(a, s.getUserId(), "抄送给 " + names, 3);
        s.send(id, detailJson(data, Replies.reply(req, Replies.OK), a, s.getUserId()));
        for (int i = 0; i < added.length(); i++) {
            s.getServer().push(added.getInt(i), 158, new JSONObject().put("type", 3).put("apply_id", a.optInt("apply_id")));
        }
        pushToApplicant(s, data, a);
    }

    /** A reply (status 1 approved, 2 sent back, 3 copied) at the end of the application's; it is updated now. */
    private static void addReply(JSONObject a, int userId, String content, int status) throws JSONException {
        int now = Replies.now();
        if (a.optJSONArray("replies") == null) {
            a.put("replies", new JSONArray());
        }
        a.getJSONArray("replies").put(new JSONObject().put("user_id", userId).put("content", content)
                .put("status", status).put("time", now));
        a.put("update_time", now);
    }

    /** Push 160 (list 1) with the application as the applicant sees it, unless he answered himself. */
    private static void pushToApplicant(Session s, StubData data, JSONObject a) throws JSONException {
        int creator = a.optInt("creator");
        if (creator != s.getUserId()) {
            s.getServer().push(creator, 160, detailJson(data, new JSONObject().put("result", Replies.OK), a, creator));
        }
    }

    /** An application as a 161 list carries it (names and texts URL-encoded). */
    static JSONObject applyJson(StubData data, JSONObject a) throws JSONException {
        JSONArray pics = new JSONArray();
        JSONArray stored = a.optJSONArray("pic_info_list");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            pics.put(code(stored.getJSONObject(i), true));
        }
        JSONObject content = a.optJSONObject("content");
        return new JSONObject().put("apply_id", a.optInt("apply_id")).put("model_type", a.optInt("model_type"))
                .put("apply_user_id", a.optInt("creator")).put("apply_user_name", Replies.enc(name(data, a.optInt("creator"))))
                .put("approve_id", a.optInt("approver")).put("approval_name", Replies.enc(name(data, a.optInt("approver"))))
                .put("approval_status", a.optInt("approval_status"))
                .put("closer_id", a.optInt("closer_id")).put("closer_name", Replies.enc(name(data, a.optInt("closer_id"))))
                .put("closer_status", a.optInt("closer_status"))
                .put("content", content == null ? new JSONObject() : code(content, true)).put("pic_info_list", pics)
                .put("create_time", a.optInt("create_time")).put("update_time", a.optInt("update_time"));
    }

    private static String name(StubData data, int userId) throws JSONException {
        JSONObject staff = data.staff(userId);
        return staff == null ? "" : staff.optString("nick_name");
    }

    /** A copy whose string values are URL-encoded (encode) or decoded; numbers stay. */
    private static JSONObject code(JSONObject o, boolean encode) throws JSONException {
        JSONObject r = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            Object v = o.get(k);
            if (v instanceof String) {
                v = encode ? Replies.enc((String) v) : Replies.dec((String) v);
            }
            r.put(k, v);
        }
        return r;
    }
}
