/* Stand-in server (stubs/server): staff stars (319, 320, 321) and a department's leader (248); see PROTOCOL.md. */
package stubserver;

import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StarHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(319, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray classes = data.list("star_classes");
            for (int i = 0; i < classes.length(); i++) {
                JSONObject c = classes.getJSONObject(i);
                list.put(new JSONObject().put("class_id", c.getInt("class_id"))
                        .put("class_name", enc(c.optString("class_name")))
                        .put("create_time", c.optInt("create_time")).put("update_time", c.optInt("update_time")));
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "class_list", list);
        });
        r.on(320, (s, id, req, data) -> {
            JSONArray ids = req.optJSONArray("class_id_list");
            JSONArray list = new JSONArray();
            JSONArray stars = data.list("stars");
            for (int i = 0; i < stars.length(); i++) {
                JSONObject star = stars.getJSONObject(i);
                if (MgrHandlers.contains(ids, star.optInt("class_id"))) {
                    list.put(starFields(star, data, new JSONObject()));
                }
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "star_list", list);
        });
        r.on(321, (s, id, req, data) -> {
            JSONObject star = data.find("stars", "star_id", req.optInt("star_id"));
            if (star == null || star.optInt("class_id") != req.optInt("class_id")) {
                s.send(id, Replies.echo(req, Replies.reply(req, Replies.DELETED), "class_id", "star_id"));
                return;
            }
            s.send(id, starFields(star, data, Replies.reply(req, Replies.OK)));
        });
        r.on(248, StarHandlers::updateDepart);
    }

    /** 248: a team manager (reply 245: the system admins) sets the department's name, parent and leader. */
    private static void updateDepart(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int did = req.optInt("did");
        JSONObject depart = data.depart(did);
        JSONObject user = data.staff(s.getUserId());
        JSONObject leader = data.staff(req.optInt("leader_id"));
        JSONObject reply = Replies.echo(req, Replies.reply(req, Replies.OK), "did");
        if (depart == null) {
            s.send(id, reply.put("result", Replies.DELETED));
            return;
        }
        if (user == null || user.optInt("is_system_admin") != 1 || leader == null || leader.optInt("department_id") != did) {
            s.send(id, reply.put("result", Replies.FAIL));
            return;
        }
        if (req.has("depart_name")) {
            depart.put("depart_name", Replies.dec(req.optString("depart_name")));
        }
        depart.put("parent_did", req.optInt("parent_did", depart.optInt("parent_did")));
        depart.put("leader_id", leader.getInt("user_id"));
        data.team().put("update_time", Replies.now());
        s.send(id, reply);
    }

    private static JSONObject starFields(JSONObject star, StubData data, JSONObject to) throws JSONException {
        JSONObject user = data.staff(star.optInt("user_id"));
        String name = user == null ? "" : user.optString("nick_name");
        String pic = star.optString("small_pic", user == null ? "" : user.optString("head_pic_url"));
        return to.put("class_id", star.getInt("class_id")).put("star_id", star.getInt("star_id"))
                .put("user_id", star.optInt("user_id")).put("user_name", enc(name))
                .put("tag_name", enc(star.optString("tag_name"))).put("note", enc(star.optString("note")))
                .put("small_pic", enc(pic)).put("big_pic", enc(star.optString("big_pic", pic)));
    }
}
