package com.quadalix.cn.locationsign;

import com.quadalix.cn.pic.PicJsonManager;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * Location-sign requests JsonLogic handles. The login sequence asks for the location managers
 * (240), kept by LocSignUserManager. The sign screens ask for the days with signs of a user (241)
 * and for the records of a day (242) or of a month or year (350); their replies are stored in
 * SQLiteHelper, where LocSignLogic and SignCalendarAdapter read them after the broadcast.
 */
public class LocationSignJsonManager {

	private TeamApplication ta;

	public LocationSignJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getJsonGetLocationManagerUserList() {
		return JsonPacket.create(ta.getClientAPI(), 240, new JSONObject());
	}

	public void parserJsonGetLocationManagerUserList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			LocSignUserManager.getIntence().setUserList(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}

	/** 241: the days of userId from the day of start to the day of end (day starts, s) that have signs. */
	public byte[] getJsonGetLocationUserTimeList(int userId, long start, long end) {
		return JsonPacket.create(ta.getClientAPI(), 241, "user_id", userId, "start_time", start, "end_time", end);
	}

	/** 241: the reply's sign times become the day starts kept for the asked days. */
	public void parserJsonGetLocationUserTimeList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ArrayList<Integer> times = new ArrayList<Integer>();
			Calendar calendar = Calendar.getInstance();
			for (JSONObject item : JsonPacket.getList(person, "time_list")) {
				calendar.setTimeInMillis(item.optLong("sign_time") * 1000L);
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				times.add((int) (calendar.getTimeInMillis() / 1000));
			}
			ta.getSQLiteHelper().replaceLocSignTimeList(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
					person.optInt("user_id"), person.optLong("start_time"), person.optLong("end_time"), times);
		}
	}

	/** 242: the records of userId signed from start to before end (s), over several packets. */
	public byte[] getJsonGetUserLocSignLog(int userId, long start, long end) {
		return JsonPacket.create(ta.getClientAPI(), 242, "user_id", userId, "start_time", start, "end_time", end);
	}

	/** 242: returns is_finish_pkt. */
	public int parserJsonGetUserLocSignLog(String json) {
		return onSaveLocSignLog(json);
	}

	/** 243: returns result. */
	public int parserJsonSendUserLocSign(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	/** 244: returns result. */
	public int parserJsonResault(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	/** 350: as 242, for the month or year the counts are shown of. */
	public byte[] getJsonGetUserLocalSignLogList(int userId, long start, long end) {
		return JsonPacket.create(ta.getClientAPI(), 350, "user_id", userId, "start_time", start, "end_time", end);
	}

	/** 350: returns is_finish_pkt. */
	public int onRevGetUserLocalSignLogList(String json) {
		return onSaveLocSignLog(json);
	}

	/**
	 * 242 and 350: the first packet clears the asked span of the user, each packet's records are
	 * stored. Returns is_finish_pkt.
	 */
	private int onSaveLocSignLog(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) >= 20000) {
			return 1;
		}
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		if (JsonPacket.getInt(person, "is_first_pkt", 1) == 1) {
			ta.getSQLiteHelper().deleteLocSignLog(ta, teamId, userId, person.optInt("user_id"),
					person.optLong("start_time"), person.optLong("end_time"));
		}
		TextLogic textLogic = TextLogic.getIntent();
		for (JSONObject sign : JsonPacket.getList(person, "sign_list")) {
			LocSignItem item = new LocSignItem();
			item.setSignLogId(sign.optInt("sign_log_id"));
			item.setUserId(person.optInt("user_id"));
			item.setSignTime(sign.optInt("sign_time"));
			item.setSignLatitude(sign.optDouble("latitude", 0));
			item.setSignLongitude(sign.optDouble("longitude", 0));
			item.setSignAddress(textLogic.deCodeUrl(sign.optString("address")));
			item.setSignAudioUrl(textLogic.deCodeUrl(sign.optString("audio_url")));
			item.setSignAudioTime(sign.optInt("audio_time"));
			JSONArray pics = sign.optJSONArray("pic_info_list");
			paserPicList(pics == null ? "[]" : pics.toString(), item.getSignPicList());
			ta.getSQLiteHelper().insertLocSignLog(ta, teamId, userId, item,
					new PicJsonManager().getPicUrlJson(item.getSignPicList()));
		}
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	/** Reads a pic_info_list ([{"small_pic":enc,"big_pic":enc}]) into list. */
	public static void paserPicList(String json, ArrayList<ImageUrlItem> list) {
		TextLogic textLogic = TextLogic.getIntent();
		try {
			JSONArray array = new JSONArray(json == null || json.isEmpty() ? "[]" : json);
			for (int i = 0; i < array.length(); i++) {
				ImageUrlItem item = new ImageUrlItem();
				item.setSmall_pic_url(textLogic.deCodeUrl(array.getJSONObject(i).optString("small_pic")));
				item.setBig_pic_url(textLogic.deCodeUrl(array.getJSONObject(i).optString("big_pic")));
				list.add(item);
			}
		} catch (Exception e) {
		}
	}
}
