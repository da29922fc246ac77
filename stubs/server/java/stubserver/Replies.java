/* Stand-in server (stubs/server): helpers for replies: result codes, URL-encoding, paging. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

public final class Replies {

    public static final int OK = 1;
    public static final int FAIL = 20001;
    public static final int WRONG_LOGIN = 20002;
    public static final int DELETED = 20047;

    /** Items per packet in {@link #sendList}; kept small so lists really span several packets. */
    public static final int ITEMS_PER_PACKET = 20;
    private static final int MAX_BODY = 60000;

    private Replies() {
    }

    /** URL-encodes (UTF-8) as TextLogic.enCodeUrl; null gives "". */
    public static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL-decodes (UTF-8) as TextLogic.deCodeUrl; null gives "". */
    public static String dec(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply with {@code result} and, when the request has one, {@code client_flag} echoed. */
    public static JSONObject reply(JSONObject req, int result) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("result", result);
        if (req.has("client_flag")) {
            r.put("client_flag", req.get("client_flag"));
        }
        return r;
    }

    /** Copies {@code keys} of {@code from} (when present) into {@code to}. */
    public static JSONObject echo(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) {
            if (from.has(k)) {
                to.put(k, from.get(k));
            }
        }
        return to;
    }

    /**
     * Sends {@code items} under {@code listKey} over as many packets as needed, each a copy of
     * {@code head} plus {@code is_first_pkt}/{@code is_finish_pkt}. An empty list is one packet
     * with both flags 1.
     */
    public static void sendList(Session s, int id, JSONObject head, String listKey, JSONArray items)
            throws JSONException {
        sendList(s, id, head, listKey, items, ITEMS_PER_PACKET);
    }

    /** As {@link #sendList(Session, int, JSONObject, String, JSONArray)}, at most {@code perPacket} items a packet. */
    public static void sendList(Session s, int id, JSONObject head, String listKey, JSONArray items, int perPacket)
            throws JSONException {
        int n = items.length();
        int i = 0;
        boolean first = true;
        do {
            JSONArray part = new JSONArray();
            int bytes = head.toString().length();
            while (i < n && part.length() < Math.max(1, perPacket)) {
                String one = items.get(i).toString();
                if (part.length() > 0 && bytes + one.length() > MAX_BODY) {
                    break;
                }
                part.put(items.get(i));
                bytes += one.length() + 1;
                i++;
            }
            JSONObject pkt = copy(head);
            pkt.put("is_first_pkt", first ? 1 : 0);
            pkt.put("is_finish_pkt", i >= n ? 1 : 0);
            pkt.put(listKey, part);
            s.send(id, pkt);
            first = false;
        } while (i < n);
    }

    /** The page {@code start_idx}..{@code start_idx + get_num} of {@code items}. */
    public static JSONArray page(JSONArray items, int startIdx, int getNum) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = Math.max(0, startIdx); i < items.length() && r.length() < getNum; i++) {
            r.put(items.get(i));
        }
        return r;
    }

    /**
     * Offset paging: echoes {@code start_idx}/{@code get_num} in {@code reply}, puts the page under
     * {@code listKey} and sets {@code is_finish_pkt} (1 when the page is the last).
     */
    public static JSONObject putPage(JSONObject req, JSONObject reply, String listKey, JSONArray items)
            throws JSONException {
        int start = req.optInt("start_idx", 0);
        int num = req.optInt("get_num", 20);
        JSONArray page = page(items, start, num);
        reply.put("start_idx", start);
        reply.put("get_num", num);
        reply.put("is_finish_pkt", start + page.length() >= items.length() ? 1 : 0);
        reply.put(listKey, page);
        return reply;
    }

    public static JSONObject copy(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            r.put(k, o.get(k));
        }
        return r;
    }

    /** Now in seconds, the protocol's time unit. */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
