/* Stand-in server (stubs/server): applications (submit 157; the 161 list's items; see PROTOCOL.md "Applications"). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class ApplyHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(157, ApplyHandlers::submit);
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
