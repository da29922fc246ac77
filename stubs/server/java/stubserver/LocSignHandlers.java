/* Stand-in server (stubs/server): location-sign records (see PROTOCOL.md "Location sign"). */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 241 (times of the days with signs), 242 and 350 (sign records of a span) from the {@code sign_ins}
 * kind. A user sees their own signs; a system admin (the location managers of 240) everyone's; a
 * department leader those of the staff of that department and the departments under it. Seeded
 * pictures and voice notes are files in data/files, served from the HTTP side.
 */
class LocSignHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(241, LocSignHandlers::timeList);
        r.on(242, LocSignHandlers::signList);
        r.on(350, LocSignHandlers::signList);
    }

    /** 241: start_time and end_time are the starts of the first and last day asked. */
    private static void timeList(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int userId = req.optInt("user_id", s.getUserId());
        JSONObject reply = Replies.echo(req, Replies.reply(req, Replies.OK), "start_time", "end_time").put("user_id", userId);
        if (!canSee(s, data, userId)) {
            s.send(id, reply.put("result", Replies.FAIL));
            return;
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : signs(data, userId, req.optLong("start_time"), req.optLong("end_time") + 86400)) {
            list.put(new JSONObject().put("sign_time", o.optLong("sign_time")));
        }
        s.send(id, reply.put("time_list", list));
    }

    /** 242 / 350: the signs from start_time to before end_time, newest first, over packets. */
    private static void signList(Session s, int id, JSONObject req, StubData data) throws Exception {
        int userId = req.optInt("user_id", s.getUserId());
        JSONObject head = Replies.echo(req, Replies.reply(req, Replies.OK), "start_time", "end_time").put("user_id", userId);
        if (!canSee(s, data, userId)) {
            s.send(id, head.put("result", Replies.FAIL).put("is_first_pkt", 1).put("is_finish_pkt", 1));
            return;
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : signs(data, userId, req.optLong("start_time"), req.optLong("end_time"))) {
            JSONArray pics = new JSONArray();
            JSONArray names = o.optJSONArray("pics");
            for (int i = 0; names != null && i < names.length(); i++) {
                String url = Replies.enc(fileUrl(s, o, names.getString(i)));
                pics.put(new JSONObject().put("small_pic", url).put("big_pic", url));
            }
            String audio = o.optString("audio");
            list.put(new JSONObject().put("sign_log_id", o.optInt("sign_log_id")).put("sign_time", o.optLong("sign_time"))
                    .put("latitude", o.optDouble("latitude", 0)).put("longitude", o.optDouble("longitude", 0))
                    .put("address", Replies.enc(o.optString("address")))
                    .put("audio_url", Replies.enc(audio.isEmpty() ? "" : fileUrl(s, o, audio)))
                    .put("audio_time", audio.isEmpty() ? 0 : o.optInt("audio_time")).put("pic_info_list", pics));
        }
        Replies.sendList(s, id, head, "sign_list", list);
    }

    /** The user's signs with start <= sign_time < end, newest first. */
    private static List<JSONObject> signs(StubData data, int userId, long start, long end) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : MgrHandlers.items(data, "sign_ins")) {
            long t = o.optLong("sign_time");
            if (o.optInt("user_id") == userId && t >= start && t < end) {
                list.add(o);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.optLong("sign_time"), a.optLong("sign_time")));
        return list;
    }

    /** Self, a system admin, or the leader of the user's department or of one above it. */
    private static boolean canSee(Session s, StubData data, int userId) throws JSONException {
        JSONObject me = data.staff(s.getUserId());
        JSONObject staff = data.staff(userId);
        if (me == null || staff == null) {
            return false;
        }
        if (userId == s.getUserId() || me.optInt("is_system_admin") == 1) {
            return true;
        }
        for (JSONObject d = data.depart(staff.optInt("department_id")); d != null; d = data.depart(d.optInt("parent_did"))) {
            if (d.optInt("leader_id") == s.getUserId()) {
                return true;
            }
            if (d.optInt("parent_did") == 0) {
                break;
            }
        }
        return false;
    }

    /** The URL of a seeded file (data/files/NAME), stored on the HTTP side once per sign. */
    private static String fileUrl(Session s, JSONObject sign, String name) throws Exception {
        JSONObject urls = sign.optJSONObject("file_urls");
        if (urls == null) {
            urls = new JSONObject();
            sign.put("file_urls", urls);
        }
        if (!urls.has(name)) {
            InputStream in = LocSignHandlers.class.getResourceAsStream("/files/" + name);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0;) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            urls.put(name, s.getServer().putFile(name, buf.toByteArray()));
        }
        return urls.getString(name);
    }
}
