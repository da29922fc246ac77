/* Stand-in server (stubs/server): the login sequence's other replies (see PROTOCOL.md "Login sequence: managers"). */
package stubserver;

import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class MgrHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(156, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : items(data, "apply_models")) {
                list.put(new JSONObject().put("model_type", m.optInt("model_type")).put("model_name", enc(m.optString("model_name")))
                        .put("closer_id", m.optInt("closer_id")));
            }
            s.send(id, Replies.reply(req, Replies.OK).put("model_list", list));
        });
        r.on(294, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK)
                .put("manage_user_list", users(managedStaff(s, data)))));
        r.on(360, MgrHandlers::workDayConfig);
        r.on(153, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, "related_users")) {
                if (o.optInt("user_id") == s.getUserId()) {
                    list.put(new JSONObject().put("team_id", o.optInt("peer_team_id")).put("user_id", o.optInt("peer_user_id"))
                            .put("team_name", enc(o.optString("peer_team_name"))).put("nick_name", enc(o.optString("peer_nick_name"))));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("related_user_list", list));
        });
        r.on(362, MgrHandlers::todaySign);
        // 163: the group chats this user was removed from ("group_logs" kind; handle_type 2 = removed)
        r.on(163, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject l : items(data, "group_logs")) {
                if (l.optInt("user_id") == s.getUserId()) {
                    list.put(l);
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("log_list", list));
        });
        r.on(114, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : items(data, "groups")) {
                if (contains(g.optJSONArray("member_ids"), s.getUserId())) {
                    int msgs = 0;
                    for (JSONObject m : items(data, "group_messages")) {
                        if (m.optInt("group_id") == g.optInt("group_id") && !contains(m.optJSONArray("read_ids"), s.getUserId())) {
                            msgs++;
                        }
                    }
                    list.put(new JSONObject().put("group_id", g.optInt("group_id")).put("update_time", g.optInt("update_time"))
                            .put("msg_count", msgs));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("group_list", list));
        });
        r.on(368, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : items(data, "missions")) {
                if (contains(m.optJSONArray("receiver_ids"), s.getUserId()) && !contains(m.optJSONArray("read_ids"), s.getUserId())) {
                    list.put(new JSONObject().put("mission_id", m.optInt("mission_id")));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("mission_id_list", list));
        });
        r.on(108, MgrHandlers::offlineMessages);
        r.on(133, (s, id, req, data) -> {
            int type = req.optInt("type");
            int userId = req.optInt("user_id", s.getUserId());
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, "daily_reports")) {
                if ((type == 1 && o.optInt("creator") == userId) || (type == 2 && contains(o.optJSONArray("receiver_ids"), userId))
                        || (type == 3 && contains(o.optJSONArray("copy_ids"), userId))) {
                    list.put(new JSONObject().put("report_id", o.optInt("report_id")).put("update_time", o.optInt("update_time")));
                }
            }
            s.send(id, Replies.putPage(req, Replies.echo(req, Replies.reply(req, Replies.OK), "type"), "report_id_list", list));
        });
        r.on(161, MgrHandlers::applyList);
        r.on(314, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK).put("manager_list", users(admins(data)))));
        r.on(245, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK).put("manager_list", users(admins(data)))));
        r.on(454, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK).put("manager_list", users(admins(data)))));
        r.on(240, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK).put("manager_list", users(admins(data)))));
        r.on(191, (s, id, req, data) -> s.send(id, Replies.reply(req, Replies.OK).put("manager_list", users(trackManagers(s, data)))));
        r.on(428, (s, id, req, data) -> {
            int n = 0;
            for (JSONObject c : items(data, "cooperations")) {
                if (contains(c.optJSONArray("member_ids"), s.getUserId()) && !contains(c.optJSONArray("read_ids"), s.getUserId())) {
                    n++;
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("new_count", n));
        });
        r.on(298, (s, id, req, data) -> {
            int n = 0;
            for (JSONObject c : items(data, "public_notices")) {
                if (c.optInt("creator_id") != s.getUserId() && !contains(c.optJSONArray("read_ids"), s.getUserId())) {
                    n++;
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("unread_sum", n));
        });
        r.on(136, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, "daily_report_replies")) {
                if (o.optInt("receiver_id") == req.optInt("user_id", s.getUserId()) && o.optInt("is_read") == 0) {
                    list.put(new JSONObject().put("report_id", o.optInt("report_id")).put("reply_id", o.optInt("reply_id")));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("reply_info_list", list));
        });
        r.on(172, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, "memorandums")) {
                if (o.optInt("creator") == s.getUserId()) {
                    list.put(new JSONObject().put("memo_id", o.optInt("memo_id")));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("memo_id_list", list));
        });
        r.on(220, MgrHandlers::crmUnread);
        nbList(r, 408, "nb_forms", "checker_id", "need_check");
        nbList(r, 396, "nb_form_invites", "invitee_id", "unhandled");
        nbList(r, 411, "nb_forms", "admin_id", "not_set");
        nbList(r, 413, "nb_cus_invites", "invitee_id", "unhandled");
        nbList(r, 412, "nb_invites", "invitee_id", "unhandled");
        r.on(416, (s, id, req, data) -> {
            JSONObject me = data.staff(s.getUserId());
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, "join_requests")) {
                if (me != null && me.optInt("is_system_admin") == 1 && o.optInt("status") == 0) {
                    list.put(new JSONObject().put("request_id", o.optInt("request_id")).put("account", enc(o.optString("account")))
                            .put("nick_name", enc(o.optString("nick_name"))).put("time", o.optInt("time")));
                }
            }
            s.send(id, Replies.reply(req, Replies.OK).put("request_list", list));
        });
    }

    static List<JSONObject> items(StubData data, String kind) throws JSONException {
        JSONArray a = data.list(kind);
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    static boolean contains(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray users(List<Integer> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int id : ids) {
            list.put(new JSONObject().put("user_id", id));
        }
        return list;
    }

    private static List<Integer> admins(StubData data) throws JSONException {
        List<Integer> ids = new ArrayList<Integer>();
        for (JSONObject o : items(data, "staff")) {
            if (o.optInt("is_system_admin") == 1) {
                ids.add(o.getInt("user_id"));
            }
        }
        return ids;
    }

    /** Staff in the departments the user leads and those under them; a system admin's: everyone. */
    private static List<Integer> managedStaff(Session s, StubData data) throws JSONException {
        JSONObject me = data.staff(s.getUserId());
        boolean admin = me != null && me.optInt("is_system_admin") == 1;
        List<Integer> dids = new ArrayList<Integer>();
        for (JSONObject d : items(data, "departs")) {
            if (admin || d.optInt("leader_id") == s.getUserId()) {
                dids.add(d.getInt("did"));
            }
        }
        for (int k = 0; k < dids.size(); k++) {
            for (JSONObject d : items(data, "departs")) {
                if (d.optInt("parent_did") == dids.get(k) && !dids.contains(d.getInt("did"))) {
                    dids.add(d.getInt("did"));
                }
            }
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (JSONObject o : items(data, "staff")) {
            if (dids.contains(o.optInt("department_id")) && o.getInt("user_id") != s.getUserId()) {
                ids.add(o.getInt("user_id"));
            }
        }
        return ids;
    }

    /** Who may see my track: the leaders of my department and those above it, and the system admins. */
    private static List<Integer> trackManagers(Session s, StubData data) throws JSONException {
        List<Integer> ids = admins(data);
        JSONObject me = data.staff(s.getUserId());
        JSONObject d = me == null ? null : data.depart(me.optInt("department_id"));
        for (int guard = 0; d != null && guard < 100; guard++) {
            int leader = d.optInt("leader_id");
            if (leader != 0 && leader != s.getUserId() && !ids.contains(leader)) {
                ids.add(leader);
            }
            d = d.optInt("parent_did") == 0 ? null : data.depart(d.optInt("parent_did"));
        }
        ids.remove(Integer.valueOf(s.getUserId()));
        return ids;
    }

    /** 360: the team's work rules and the requested year's holidays and adjusted work days. */
    private static void workDayConfig(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject team = data.team();
        int year = req.optInt("get_year");
        JSONObject r = Replies.reply(req, Replies.OK).put("get_year", year)
                .put("late_length", team.optInt("late_length")).put("leave_length", team.optInt("leave_length"))
                .put("system_in_time", enc(team.optString("system_in_time", "09:00")))
                .put("system_out_time", enc(team.optString("system_out_time", "18:00")))
                .put("locate_lbs_gap", team.optInt("locate_lbs_gap", 30));
        JSONArray week = new JSONArray();
        JSONArray rules = team.optJSONArray("weekday_config_list");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject o = rules.getJSONObject(i);
            week.put(new JSONObject().put("weekday", o.optInt("weekday")).put("type", o.optInt("type")));
        }
        r.put("weekday_config_list", week);
        JSONArray rest = new JSONArray();
        JSONArray adjust = new JSONArray();
        for (JSONObject o : items(data, "work_days")) {
            String date = o.optString("date");
            if (date.startsWith(year + "-")) {
                if (o.optInt("type") == 2) {
                    adjust.put(new JSONObject().put("adjust_date", enc(date)));
                } else {
                    rest.put(new JSONObject().put("rest_date", enc(date)));
                }
            }
        }
        s.send(id, r.put("holidays_list", rest).put("adjust_work_list", adjust));
    }

    /** 362: the first sign-in and last sign-out of today (0 = none). */
    private static void todaySign(Session s, int id, JSONObject req, StubData data) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Replies.now() * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis() / 1000;
        int in = 0;
        int out = 0;
        for (JSONObject o : items(data, "sign_ins")) {
            long t = o.optLong("sign_time");
            if (o.optInt("user_id") == s.getUserId() && t >= start && t < start + 86400) {
                if (o.optInt("sign_type", 1) == 2) {
                    out = (int) Math.max(out, t);
                } else if (in == 0 || t < in) {
                    in = (int) t;
                }
            }
        }
        s.send(id, Replies.reply(req, Replies.OK).put("sign_in_time", in).put("sign_out_time", out));
    }

    /** 108: up to get_num undelivered messages to me, marked delivered; is_finish 0 while more wait. */
    private static void offlineMessages(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int num = Math.max(1, req.optInt("get_num", 20));
        JSONArray list = new JSONArray();
        int left = 0;
        for (JSONObject m : items(data, "messages")) {
            if (m.optInt("receiver_id") == s.getUserId() && m.optInt("delivered") == 0) {
                if (list.length() < num) {
                    list.put(new JSONObject().put("msg_id", m.optInt("msg_id")).put("send_id", m.optInt("send_id"))
                            .put("content", enc(m.optString("content"))).put("time", m.optInt("time")));
                    m.put("delivered", 1);
                } else {
                    left++;
                }
            }
        }
        s.send(id, Replies.reply(req, Replies.OK).put("is_finish", left == 0 ? 1 : 0).put("msg_list", list));
    }

    /** 161: type 1 mine, 2 waiting for my approval, 3 copied to me; updated after start_time. */
    private static void applyList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int type = req.optInt("type");
        int since = req.optInt("start_time");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : items(data, "applications")) {
            boolean mine = (type == 1 && a.optInt("creator") == s.getUserId())
                    || (type == 2 && a.optInt("approver") == s.getUserId())
                    || (type == 2 && a.optInt("closer_id") == s.getUserId() && a.optInt("approval_status") == 1)
                    || (type == 3 && contains(a.optJSONArray("copy_ids"), s.getUserId()));
            if (mine && a.optInt("update_time") > since) {
                found.add(a);
            }
        }
        found.sort((x, y) -> x.optInt("update_time") - y.optInt("update_time"));
        JSONArray list = new JSONArray();
        for (JSONObject a : found) {
            list.put(ApplyHandlers.applyJson(data, a));
        }
        Replies.sendList(s, id, Replies.echo(req, Replies.reply(req, Replies.OK), "type", "start_idx", "get_num"), "apply_list", list,
                req.optInt("get_num", Replies.ITEMS_PER_PACKET));
    }

    /** 220: unread follow-up replies to me by what they follow, and repay logs waiting for my check. */
    private static void crmUnread(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int ctm = 0;
        int bus = 0;
        int con = 0;
        for (JSONObject o : items(data, "progress_replies")) {
            if (o.optInt("receiver_id") == s.getUserId() && o.optInt("is_read") == 0) {
                if (o.optInt("con_id") != 0) {
                    con++;
                } else if (o.optInt("business_id") != 0) {
                    bus++;
                } else {
                    ctm++;
                }
            }
        }
        int repay = 0;
        for (JSONObject o : items(data, "repay_logs")) {
            if (o.optInt("checker_id") == s.getUserId() && o.optInt("check_status") == 0) {
                repay++;
            }
        }
        s.send(id, Replies.reply(req, Replies.OK).put("unread_ctm_count", ctm).put("unread_bus_count", bus)
                .put("unread_con_count", con).put("unread_repay_count", repay));
    }

    /** An NB tips list: the kind's items for me (userKey) whose flag is 1, as form ids over packets. */
    private static void nbList(Registry r, int requestId, String kind, String userKey, String flag) {
        r.on(requestId, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : items(data, kind)) {
                if (o.optInt(userKey) == s.getUserId() && o.optInt(flag) == 1) {
                    list.put(new JSONObject().put("form_id", o.optInt("form_id")));
                }
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "form_list", list);
        });
    }
}
