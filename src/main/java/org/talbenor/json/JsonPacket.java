package org.talbenor.json;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.logic.TextLogic;

/**
 * The packet and JSON steps every JsonManager repeats: build a request packet, read a reply that
 * may be malformed (an empty object then, so each field reads as absent), read id lists.
 */
public class JsonPacket {

	/** Returns the packet bytes, or null when onCreatePacket fails. */
	public static byte[] create(ClientAPI api, int requestId, JSONObject person) {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (api != null && api.onCreatePacket(outData, requestId, person.toString())) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	/** Builds a packet from name/value pairs, e.g. create(api, 133, "type", 1, "user_id", 7). */
	public static byte[] create(ClientAPI api, int requestId, Object... pairs) {
		try {
			JSONObject person = new JSONObject();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				person.put((String) pairs[i], pairs[i + 1]);
			}
			return create(api, requestId, person);
		} catch (Exception e) {
		}
		return null;
	}

	public static JSONObject parse(String json) {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
		} catch (Exception e) {
		}
		return new JSONObject();
	}

	public static int getInt(JSONObject person, String name, int def) {
		try {
			if (!person.isNull(name)) {
				return person.getInt(name);
			}
		} catch (Exception e) {
		}
		return def;
	}

	public static int getInt(String json, String name, int def) {
		return getInt(parse(json), name, def);
	}

	/** A URL-encoded text field, decoded; "" when absent. */
	public static String getText(JSONObject person, String name) {
		try {
			if (!person.isNull(name)) {
				return TextLogic.getIntent().deCodeUrl(person.getString(name));
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** The objects of a list field; empty when absent. */
	public static ArrayList<JSONObject> getList(JSONObject person, String listName) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		try {
			if (!person.isNull(listName)) {
				JSONArray array = person.getJSONArray(listName);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/** The idName values of a list field's objects, in order; objects without one are skipped. */
	public static ArrayList<Integer> getIdList(JSONObject person, String listName, String idName) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (JSONObject item : getList(person, listName)) {
			if (!item.isNull(idName)) {
				ids.add(getInt(item, idName, 0));
			}
		}
		return ids;
	}

	public static int[] toArray(ArrayList<Integer> list) {
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}

	/** A list field of {idName: id} objects, for requests. */
	public static JSONArray toIdArray(ArrayList<Integer> ids, String idName) throws Exception {
		JSONArray array = new JSONArray();
		for (int id : ids) {
			array.put(new JSONObject().put(idName, id));
		}
		return array;
	}
}
