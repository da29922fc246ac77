/* Stand-in server (stubs/server): the login sequence's core replies (see PROTOCOL.md "Login sequence"). */
package stubserver;

import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LoginHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(1, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK)));
        r.on(11, LoginHandlers::loginAddr);
        r.on(100, LoginHandlers::login);
        r.on(104, LoginHandlers::miscInfo);
        r.on(106, LoginHandlers::staffInfo);
        r.on(102, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray departs = data.list("departs");
            for (int i = 0; i < departs.length(); i++) {
                JSONObject d = departs.getJSONObject(i);
                list.put(new JSONObject().put("did", d.getInt("did")).put("depart_name", enc(d.optString("depart_name")))
                        .put("parent_did", d.optInt("parent_did")).put("leader_id", d.optInt("leader_id"))
                        .put("sort", d.optInt("sort")));
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "depart_list", list);
        });
        r.on(260, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray staff = data.list("staff");
            for (int i = 0; i < staff.length(); i++) {
                list.put(staffFields(staff.getJSONObject(i), new JSONObject()));
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "staff_list", list);
        });
        r.on(107, (s, id, req, data) -> {
            JSONObject user = data.staff(s.getUserId());
            if (user != null) {
                user.put("app_type", req.optInt("app_type"));
            }
            s.send(id, Replies.reply(req, user != null ? Replies.OK : Replies.FAIL));
        });
        r.on(323, LoginHandlers::manageDeparts);
        r.on(324, LoginHandlers::manageDeparts);
    }

    /** 11: the logic server is this same listener. */
    private static void loginAddr(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int teamId = req.optInt("team_id");
        boolean known = teamId == 0 || teamId == data.team().getInt("team_id");
        JSONObject r = Replies.reply(req, known ? Replies.OK : Replies.FAIL);
        if (known) {
            r.put("logic_server_ip", enc("127.0.0.1")).put("logic_server_port", s.getServer().getPort());
        }
        s.send(id, r);
    }

    /** 100: checks account and password; marks the connection as the user's, then pushes 97. */
    private static void login(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject team = data.team();
        int teamId = req.optInt("team_id");
        String account = Replies.dec(req.optString("account"));
        String password = Replies.dec(req.optString("password"));
        JSONObject user = null;
        JSONArray staff = data.list("staff");
        for (int i = 0; i < staff.length() && user == null; i++) {
            JSONObject o = staff.getJSONObject(i);
            if (o.optString("account").equals(account)) {
                user = o;
            }
        }
        if (user == null || !user.optString("password").equals(password)
                || (teamId != 0 && teamId != team.getInt("team_id"))) {
            s.send(id, Replies.reply(req, Replies.WRONG_LOGIN));
            return;
        }
        int userId = user.getInt("user_id");
        int logins = user.optInt("login_count");
        user.put("login_count", logins + 1);
        s.login(team.getInt("team_id"), userId);
        JSONObject r = Replies.reply(req, userId);
        r.put("is_first_login", logins == 0 ? 1 : 0)
                .put("user_id", userId)
                .put("nick_name", enc(user.optString("nick_name")))
                .put("team_id", team.getInt("team_id"))
                .put("team_name", enc(team.optString("team_name")))
                .put("team_pay_type", team.optInt("pay_type"))
                .put("department_id", user.optInt("department_id"))
                .put("is_nb_admin", user.optInt("is_nb_admin"))
                .put("is_system_admin", user.optInt("is_system_admin"))
                .put("head_pic_url", enc(user.optString("head_pic_url")))
                .put("locked_notice_url", enc(team.optString("locked_notice_url")))
                .put("file_server_url", enc(s.getServer().getFileServerUrl()));
        s.send(id, r);
        s.send(97, new JSONObject().put("system_time", Replies.now()));
    }

    private static void miscInfo(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject team = data.team();
        s.send(id, Replies.reply(req, Replies.OK)
                .put("team_update_time", team.optInt("update_time"))
                .put("last_version_code", team.optInt("last_version_code"))
                .put("last_version_url", enc(team.optString("last_version_url")))
                .put("help_url", enc(team.optString("help_url"))));
    }

    private static void staffInfo(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject user = data.staff(req.optInt("user_id", s.getUserId()));
        if (user == null) {
            s.send(id, Replies.reply(req, Replies.FAIL));
            return;
        }
        s.send(id, staffFields(user, Replies.reply(req, Replies.OK)));
    }

    /** 323/324: the departments the user leads and those under them; a system admin manages all. */
    private static void manageDeparts(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject user = data.staff(s.getUserId());
        boolean admin = user != null && user.optInt("is_system_admin") == 1;
        JSONArray departs = data.list("departs");
        List<Integer> managed = new ArrayList<Integer>();
        for (int i = 0; i < departs.length(); i++) {
            JSONObject d = departs.getJSONObject(i);
            if (admin || (s.getUserId() != 0 && d.optInt("leader_id") == s.getUserId())) {
                managed.add(d.getInt("did"));
            }
        }
        for (int k = 0; k < managed.size(); k++) { // add sub-departments, breadth first
            for (int i = 0; i < departs.length(); i++) {
                JSONObject d = departs.getJSONObject(i);
                if (d.optInt("parent_did") == managed.get(k) && !managed.contains(d.getInt("did"))) {
                    managed.add(d.getInt("did"));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int did : managed) {
            list.put(new JSONObject().put("did", did));
        }
        s.send(id, Replies.reply(req, Replies.OK).put("depart_list", list));
    }

    static JSONObject staffFields(JSONObject user, JSONObject to) throws JSONException {
        return to.put("user_id", user.getInt("user_id"))
                .put("nick_name", enc(user.optString("nick_name")))
                .put("department_id", user.optInt("department_id"))
                .put("phone", enc(user.optString("phone")))
                .put("email", enc(user.optString("email")))
                .put("position", enc(user.optString("position")))
                .put("head_pic_url", enc(user.optString("head_pic_url")));
    }

    /** 99 pushed to the user's connections. */
    static int kick(StubServer server, int userId, int kickType, String content) throws JSONException {
        return server.push(userId, 99, new JSONObject().put("kick_type", kickType).put("content", enc(content)));
    }
}
