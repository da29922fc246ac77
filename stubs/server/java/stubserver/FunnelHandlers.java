/* Stand-in server (stubs/server): sale funnel and sale targets (PROTOCOL.md "CRM: sale funnel and sale targets"). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class FunnelHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(218, FunnelHandlers::setTargets);
        r.on(219, FunnelHandlers::targetList);
        r.on(225, FunnelHandlers::countInfo);
        r.on(347, FunnelHandlers::funnel);
    }

    /** The user and, with subordinates, the staff of the departments he manages in CRM (as 324 answers). */
    private static List<Integer> users(StubData data, int userId, boolean under) throws JSONException {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(userId);
        List<Integer> dids = under ? CrmBusinessHandlers.managed(data, userId) : new ArrayList<Integer>();
        JSONArray staff = data.list("staff");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject o = staff.getJSONObject(i);
            if (dids.contains(o.optInt("department_id")) && !ids.contains(o.getInt("user_id"))) {
                ids.add(o.getInt("user_id"));
            }
        }
        return ids;
    }

    /** Stage amounts of the businesses the user leads whose deal date lies in the range: [0..3] steps 1-4, [4] won (5). */
    private static double[] stages(StubData data, int userId, long start, long end) throws JSONException {
        double[] sums = new double[5];
        JSONArray a = data.list("businesses");
        for (int i = 0; i < a.length(); i++) {
            JSONObject b = a.getJSONObject(i);
            int step = b.optInt("sell_step");
            long deal = b.optLong("deal_date");
            if (b.optInt("leader_id") == userId && step >= 1 && step <= 5 && deal >= start && deal <= end) {
                sums[step - 1] += Double.parseDouble(b.optString("presell", "0"));
            }
        }
        return sums;
    }

    /** Start (s) of a month (1-12) in the server's time zone, the app's on this machine. */
    private static long monthTime(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1, 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static JSONObject target(StubData data, int userId, int year, int month) throws JSONException {
        JSONArray a = data.list("sale_targets");
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            if (t.optInt("user_id") == userId && t.optInt("year") == year && t.optInt("month") == month) {
                return t;
            }
        }
        return null;
    }

    /** 218: the session user's targets of a year, month by month. */
    private static void setTargets(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int year = req.optInt("year");
        JSONArray list = req.optJSONArray("objective_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            JSONObject t = target(data, s.getUserId(), year, m.optInt("month"));
            if (t == null) {
                t = new JSONObject().put("user_id", s.getUserId()).put("year", year).put("month", m.optInt("month"));
                data.list("sale_targets").put(t);
            }
            t.put("money", m.optInt("money"));
        }
        s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "year"));
    }

    /** 219: a user's targets whose month starts in the range. */
    private static void targetList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int userId = req.optInt("user_id");
        long start = req.optLong("start_time");
        long end = req.optLong("end_time");
        JSONArray list = new JSONArray();
        JSONArray a = data.list("sale_targets");
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            long time = monthTime(t.optInt("year"), t.optInt("month"));
            if (t.optInt("user_id") == userId && time >= start && time <= end) {
                list.put(new JSONObject().put("user_id", userId).put("month_time", time).put("money", t.optInt("money")));
            }
        }
        s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "user_id", "start_time", "end_time", "type")
                .put("objective_list", list));
    }

    /** 225: targets of the months starting in the range and the businesses' stages, for the user (and subordinates). */
    private static void countInfo(Session s, int id, JSONObject req, StubData data) throws JSONException {
        long start = req.optLong("start_time");
        long end = req.optLong("end_time");
        double objective = 0;
        double[] sums = new double[5];
        JSONArray a = data.list("sale_targets");
        for (int userId : users(data, req.optInt("user_id"), req.optInt("include_under") == 1)) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject t = a.getJSONObject(i);
                long time = monthTime(t.optInt("year"), t.optInt("month"));
                if (t.optInt("user_id") == userId && time >= start && time <= end) {
                    objective += t.optInt("money");
                }
            }
            double[] own = stages(data, userId, start, end);
            for (int k = 0; k < sums.length; k++) {
                sums[k] += own[k];
            }
        }
        s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "user_id", "start_time", "end_time", "include_under")
                .put("objective_value", objective).put("first_step_value", sums[0]).put("second_step_value", sums[1])
                .put("third_step_value", sums[2]).put("fourth_step_value", sums[3]).put("complete_value", sums[4]));
    }

    /** 347: for the session user and the staff he manages in CRM, each one's department and stage amounts. */
    private static void funnel(Session s, int id, JSONObject req, StubData data) throws JSONException {
        long start = req.optLong("start_time");
        long end = req.optLong("end_time");
        JSONArray list = new JSONArray();
        for (int userId : users(data, s.getUserId(), true)) {
            double[] sums = stages(data, userId, start, end);
            JSONObject staff = data.staff(userId);
            list.put(new JSONObject().put("user_id", userId).put("did", staff == null ? 0 : staff.optInt("department_id"))
                    .put("first_step", sums[0]).put("second_step", sums[1]).put("third_step", sums[2])
                    .put("fourth_step", sums[3]).put("complete", sums[4]));
        }
        s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "start_time", "end_time").put("user_list", list));
    }
}
