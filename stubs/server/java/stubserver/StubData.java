/* Stand-in server (stubs/server): the in-memory data, loaded from stubs/server/data/seed.json. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The seed's JSON kept in memory and changed in place. {@code team} is one object; every other
 * kind is an array of objects under its name ({@code departs}, {@code staff}, {@code customers},
 * ...). Handlers run holding the lock on this object, so plain access is safe inside them.
 */
public class StubData {

    private final JSONObject root;

    public StubData(JSONObject root) {
        this.root = root;
    }

    /** Loads seed.json from the class path (stubs/server/data), else from that folder. */
    public static StubData load() throws IOException, JSONException {
        InputStream in = StubData.class.getResourceAsStream("/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/data/seed.json"));
        }
        return load(in);
    }

    public static StubData load(InputStream in) throws IOException, JSONException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            return new StubData(new JSONObject(buf.toString("UTF-8")));
        } finally {
            in.close();
        }
    }

    public JSONObject team() throws JSONException {
        return root.getJSONObject("team");
    }

    /** The array of one kind; created empty when the seed has none. */
    public JSONArray list(String kind) throws JSONException {
        JSONArray a = root.optJSONArray(kind);
        if (a == null) {
            a = new JSONArray();
            root.put(kind, a);
        }
        return a;
    }

    /** The item of {@code kind} whose {@code idKey} equals {@code id}, or null. */
    public JSONObject find(String kind, String idKey, long id) throws JSONException {
        JSONArray a = list(kind);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.optLong(idKey) == id) {
                return o;
            }
        }
        return null;
    }

    /** Adds {@code item} to {@code kind}, giving it the next free {@code idKey}; returns the id. */
    public int add(String kind, String idKey, JSONObject item) throws JSONException {
        JSONArray a = list(kind);
        int max = 0;
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, a.getJSONObject(i).optInt(idKey));
        }
        item.put(idKey, max + 1);
        a.put(item);
        return max + 1;
    }

    /** Removes the item of {@code kind} whose {@code idKey} equals {@code id}; false if absent. */
    public boolean remove(String kind, String idKey, long id) throws JSONException {
        JSONArray a = list(kind);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optLong(idKey) == id) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    public JSONObject staff(int userId) throws JSONException {
        return find("staff", "user_id", userId);
    }

    public JSONObject depart(int did) throws JSONException {
        return find("departs", "did", did);
    }
}
