/*
 * Keeps one shared, lazily created store of attendance rules: late and early-leave limits,
 * clock-in and clock-out times as seconds of the day, a location interval, a weekday-to-work-type
 * map, and per-year lists of rest and adjusted work dates. Each parse method reads a JSON object
 * into this state, and each create method writes the state back as JSON. The two directions use
 * different key names for the times. Errors are swallowed: parsing stops at the first failure but
 * keeps what it already set, and create methods return an empty string.
 */
package com.quadalix.cn.sign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.logic.TextLogic;

public class WorkDayManager {
	
	private int lateLimitMinute;
	private int leaveLimitMinute;
	private int system_in_time;
	private int system_out_time;
	/**
	 * Maps a weekday number to a work type; weekdays never added read back as type 1 through
	 * getWeekDayConfig.
	 */
	private LinkedHashMap<Integer, Integer> weekDayMap = new LinkedHashMap<Integer, Integer>();
	private LinkedHashMap<Integer, WorkDayConfigItem> configItem = new LinkedHashMap<Integer, WorkDayConfigItem>();
	
	/**
	 * Starts at 30. A parsed "locate_lbs_gap" is multiplied by 60, while a parsed "sysLbsTime" is
	 * stored unchanged.
	 */
	private int locate_lbs_gap = 30;
	private static WorkDayManager manager;
	
	public static synchronized WorkDayManager getIntence() {
		if(manager == null) {
			manager = new WorkDayManager();
		}
		return manager;
	}
	
	private WorkDayManager() {
		
	}
	
	public void addWeekDayConfig(int weekDay, int workType) {
		weekDayMap.put(weekDay, workType);
	}
	
	public int getWeekDayConfig(int weekDay) {
		// Example: if weekday 3 was never added, this returns 1.
		return weekDayMap.containsKey(weekDay) ? weekDayMap.get(weekDay) : 1;
	}
	
	public String createWeekDayJson() {
		String s = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("late_length", lateLimitMinute);
			jsonObject.put("leave_length", leaveLimitMinute);
			jsonObject.put("sysInTime", system_in_time);
			jsonObject.put("sysOutTime", system_out_time);
			jsonObject.put("sysLbsTime", locate_lbs_gap);
			
			JSONArray jsonArray = new JSONArray();
			// Writes weekdays 1 through the map size, not the map's own keys. With keys 1, 2 and 5
			// it writes 1, 2 and 3; weekday 3 gets the default type 1 and weekday 5 is left out.
			for (int i = 1; i <= weekDayMap.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("weekday", i);
				item.put("type", getWeekDayConfig(i));
				jsonArray.put(item);
			}
			jsonObject.put("weekday_config_list", jsonArray);
			s = jsonObject.toString();
		} catch (Exception e) {
			
		}
		return s;
	}
	
	public void parserWeekDayJson(String json) {
		try {
			JSONTokener token = new JSONTokener(json);
			// If the top-level JSON value is not an object, the cast throws and the catch below
			// returns with the state unchanged.
			JSONObject person = (JSONObject) token.nextValue();
			
			if(!person.isNull("late_length")) {
				setLateLimitMinute(person.getInt("late_length"));
			}
			
			if(!person.isNull("leave_length")) {
				setLeaveLimitMinute(person.getInt("leave_length"));
			}
			
			// "system_in_time" holds "HH:mm" text, run through deCodeUrl and turned into seconds
			// of the day. "sysInTime", read further down, holds the number directly, overrides
			// this when both are present, and is the form createWeekDayJson writes.
			if(!person.isNull("system_in_time")) {
				String sysInTime = TextLogic.getIntent().deCodeUrl(person.getString("system_in_time"));
				setSystem_in_time(sysInTime);
			}
			
			if(!person.isNull("system_out_time")) {
				String sysOutTime = TextLogic.getIntent().deCodeUrl(person.getString("system_out_time"));
				setSystem_out_time(sysOutTime);
			}
			
			// Multiplied by 60 before storing; a "sysLbsTime" value read below replaces it when
			// both keys are present.
			if(!person.isNull("locate_lbs_gap")) {
				int lbsTime = person.getInt("locate_lbs_gap");
				setLocate_lbs_gap(lbsTime * 60);
			}

			if(!person.isNull("sysInTime")) {
				system_in_time = person.getInt("sysInTime");
			}

			if(!person.isNull("sysOutTime")) {
				system_out_time = person.getInt("sysOutTime");
			}
			
			if(!person.isNull("sysLbsTime")) {
				locate_lbs_gap = person.getInt("sysLbsTime");
			}
			
			if(!person.isNull("weekday_config_list")) {
				JSONArray array = person.getJSONArray("weekday_config_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// Entries lacking either field are skipped; a weekday already in the map gets
					// its type overwritten.
					if(!item.isNull("weekday") && !item.isNull("type")) {
						int weekDay = item.getInt("weekday");
						int workType = item.getInt("type");
						addWeekDayConfig(weekDay, workType);
					}
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	

	/**
	 * Returns "" when the year has no entry. A date list that is empty is left out of the JSON
	 * rather than written as an empty array, and dates are written in the form they were stored.
	 */
	public String createRestAdjustDayJson(int year) {
		String s = "";
		try {
			if(containYearData(year)) {
				// This local shadows the configItem map field for the rest of the block.
				WorkDayConfigItem configItem = getWorkDayConfigItem(year);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("get_year", year);

				// Reused for the adjusted work list below after the holiday list has been put into
				// the object.
				JSONArray restArray;
				if(configItem.getRestDateSize() > 0) {
					restArray = new JSONArray();
					for (int i = 0; i < configItem.getRestDateSize(); i++) {
						JSONObject item = new JSONObject();
						item.put("rest_date", configItem.getRestDateItem(i));
						restArray.put(item);
					}
					jsonObject.put("holidays_list", restArray);
				}
				
				if(configItem.getAdjustDateSize() > 0) {
					restArray = new JSONArray();
					for (int i = 0; i < configItem.getAdjustDateSize(); i++) {
						JSONObject item = new JSONObject();
						item.put("adjust_date", configItem.getAdjustDateItem(i));
						restArray.put(item);
					}
					jsonObject.put("adjust_work_list", restArray);
				}
				s = jsonObject.toString();
			}
		} catch (Exception e) {
			
		}
		return s;
	}
	
	public void parserRestAdjustJson(String json) {
		try {
			JSONTokener token = new JSONTokener(json);
			JSONObject person = (JSONObject) token.nextValue();
			// Without "get_year" nothing changes. With it, the year's entry is created if needed
			// and both lists are emptied before refilling, so each reply replaces that year's
			// dates instead of merging with them.
			if(!person.isNull("get_year")) {
				int year = person.getInt("get_year");
				getWorkDayConfigItem(year).clearRestDate();
				getWorkDayConfigItem(year).clearAdjustDate();

				JSONArray array;
				if(!person.isNull("holidays_list")) {
					array = person.getJSONArray("holidays_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						if(!item.isNull("rest_date")) {
							// The date is stored after deCodeUrl; addRestData drops a date already
							// in the list.
							String time = TextLogic.getIntent().deCodeUrl(item.getString("rest_date"));
							getWorkDayConfigItem(year).addRestData(time);
						}
					}
				}

				if(!person.isNull("adjust_work_list")) {
					array = person.getJSONArray("adjust_work_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						if(!item.isNull("adjust_date")) {
							String time = TextLogic.getIntent().deCodeUrl(item.getString("adjust_date"));
							getWorkDayConfigItem(year).addAdjustData(time);
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	public int getLateLimitMinute() {
		return lateLimitMinute;
	}

	public void setLateLimitMinute(int lateLimitMinute) {
		this.lateLimitMinute = lateLimitMinute;
	}

	public int getLeaveLimitMinute() {
		return leaveLimitMinute;
	}

	public void setLeaveLimitMinute(int earlyLimitMinute) {
		this.leaveLimitMinute = earlyLimitMinute;
	}
	
	public int getSystem_in_time() {
		return system_in_time;
	}
	
	public int getLocate_lbs_gap() {
		return locate_lbs_gap;
	}

	public void setLocate_lbs_gap(int locate_lbs_gap) {
		this.locate_lbs_gap = locate_lbs_gap;
	}

	/**
	 * Parses local 08:00 on 1970-01-01 and compares its epoch seconds to 8 hours to get the zone
	 * offset. Example in UTC+8: 08:00 is epoch 0, so TIME is 28800; "09:30" parses to 5400, giving
	 * 34200 seconds, which is 9.5 hours.
	 */
	public void setSystem_in_time(String system_in_time) {
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse("1970-01-01 08:00");
			calendar.setTime(date);
			// offset that turns a local "HH:mm" into seconds of the day regardless of time zone
			int TIME = 8 * 60 * 60 - (int)(calendar.getTimeInMillis() / 1000);
			date = sdf.parse("1970-01-01 " + system_in_time);
			calendar.clear();
			calendar.setTime(date);
			this.system_in_time = (int)(calendar.getTimeInMillis()/1000) + TIME;
		} catch (ParseException e) {
			// Text that does not parse as "HH:mm" falls back to 9:00, stored as 32400 seconds.
			this.system_in_time = 9 * 60 * 60;
		}
	}

	public int getSystem_out_time() {
		return system_out_time;
	}

	/**
	 * Same conversion as setSystem_in_time; a parse failure falls back to 18:00, stored as 64800
	 * seconds. Within this class it is called only from parserWeekDayJson.
	 */
	private void setSystem_out_time(String system_out_time) {
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse("1970-01-01 08:00");
			calendar.setTime(date);
			// offset that turns a local "HH:mm" into seconds of the day regardless of time zone
			int TIME = 8 * 60 * 60 - (int)(calendar.getTimeInMillis() / 1000);
			date = sdf.parse("1970-01-01 " + system_out_time);
			calendar.clear();
			calendar.setTime(date);
			this.system_out_time = (int)(calendar.getTimeInMillis()/1000) + TIME;
		} catch (ParseException e) {
			this.system_out_time = 18 * 60 * 60;
		}
	}
	
	public boolean containYearData(int year) {
		return configItem.containsKey(year);
	}
	
	public void clearData() {
		configItem.clear();
	}
	
	/**
	 * The first request for a year stores an empty entry, so after even a read-only lookup
	 * containYearData(year) returns true.
	 */
	public WorkDayConfigItem getWorkDayConfigItem(int year) {
		if(!configItem.containsKey(year)) {
			WorkDayConfigItem item = new WorkDayConfigItem();
			configItem.put(year, item);
		}
		return configItem.get(year);
	}
	
	/**
	 * Holds one year's rest dates and adjusted work dates as strings, in insertion order and
	 * without duplicates.
	 */
	public class WorkDayConfigItem {

		private ArrayList<String> restDate = new ArrayList<String>();
		private ArrayList<String> adjustDate = new ArrayList<String>();

		public void clearRestDate() {
			restDate.clear();
		}

		private int getRestDateSize() {
			return restDate.size();
		}

		private String getRestDateItem(int idx) {
			// An out-of-range index returns "" instead of throwing.
			return idx >= 0 && idx < getRestDateSize() ? restDate.get(idx) : "";
		}

		public void addRestData(String time) {
			if(!restDate.contains(time)) {
				restDate.add(time);
			}
		}

		/**
		 * Matches exact strings, so the query must use the same text form as the stored dates.
		 */
		public boolean judgeRestData(String time) {
			return restDate.contains(time);
		}

		public void clearAdjustDate() {
			adjustDate.clear();
		}

		private int getAdjustDateSize() {
			return adjustDate.size();
		}

		private String getAdjustDateItem(int idx) {
			return idx >= 0 && idx < getAdjustDateSize() ? adjustDate.get(idx) : "";
		}

		public void addAdjustData(String time) {
			if(!adjustDate.contains(time)) {
				adjustDate.add(time);
			}
		}

		public boolean judgeAdjustData(String time) {
			return adjustDate.contains(time);
		}
		
	}
}
