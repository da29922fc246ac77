package org.talbenor.sql;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.locationsign.LocSignData;
import com.quadalix.cn.locationsign.LocSignItem;
import com.quadalix.cn.locationsign.LocationSignJsonManager;
import org.talbenor.data.TeamApplication;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.salerecord.SaleRecordData;
import com.quadalix.cn.customer.salerecord.SaleRecordDataManager;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.group.GroupItem;
import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.staffstar.StaffStarClassData;
import com.quadalix.cn.staffstar.StaffStarData;
import com.quadalix.cn.staffstar.StarDataManager;

import java.util.ArrayList;
import java.util.Map;

import org.talbenor.data.DepartData;
import org.talbenor.data.GroupData;
import org.talbenor.system.ConfigManager;

/**
 * The app's one database. Rows of a team member's data carry team_id and user_id (the logged-in
 * user), so several accounts share the device. One instance; SQLiteDatabase serialises access,
 * so the network threads and the screens may call it at the same time.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "team.db";
	private static final int DB_VERSION = 1;

	/** Handed the last boolean argument of a query once the data is loaded (on the caller's thread). */
	public interface OnSqlHelperListener {
		void onSqlHelper(Object object);
	}

	public SQLiteHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login_info (account TEXT PRIMARY KEY, password TEXT, team_id INTEGER,"
				+ " user_id INTEGER, time INTEGER, department_id INTEGER, team_name TEXT)");
		db.execSQL("CREATE TABLE frist_time (team_id INTEGER, user_id INTEGER, type INTEGER, time INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, type))");
		db.execSQL("CREATE TABLE depart (team_id INTEGER, user_id INTEGER, did INTEGER, depart_name TEXT,"
				+ " parent_did INTEGER, leader_id INTEGER, sort INTEGER, PRIMARY KEY (team_id, user_id, did))");
		db.execSQL("CREATE TABLE staff (team_id INTEGER, user_id INTEGER, staff_id INTEGER, nick_name TEXT,"
				+ " department_id INTEGER, position TEXT, head_pic_url TEXT, sprll1 TEXT, sprll2 TEXT,"
				+ " PRIMARY KEY (team_id, user_id, staff_id))");
		db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER, user_id INTEGER,"
				+ " name TEXT, staff_id INTEGER, send_id INTEGER, group_id INTEGER, type INTEGER, is_read INTEGER,"
				+ " is_send INTEGER, time INTEGER, content TEXT, sequence TEXT)");
		db.execSQL("CREATE TABLE group_chat (team_id INTEGER, user_id INTEGER, group_id INTEGER, group_name TEXT,"
				+ " creater_id INTEGER, PRIMARY KEY (team_id, user_id, group_id))");
		db.execSQL("CREATE TABLE customer (team_id INTEGER, user_id INTEGER, customer_id INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, customer_id))");
		db.execSQL("CREATE TABLE work_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " user_id INTEGER, report_id INTEGER)");
		db.execSQL("CREATE TABLE apply (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " user_id INTEGER, apply_id INTEGER" + APPLY_COLUMNS + ")");
		db.execSQL("CREATE TABLE lebel (team_id INTEGER, user_id INTEGER, kind INTEGER, sort INTEGER,"
				+ " name TEXT)");
		onCreateStaffStar(db);
		onCreateLocSign(db);
		createSaleRecordTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	// ---------------------------------------------------------------- saved logins

	/** Saved accounts, the newest login first. */
	public void queryLoginInfo(Context context, LoginData data) {
		Cursor c = getReadableDatabase().query("login_info", null, null, null, null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				LoginItem item = new LoginItem();
				item.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
				item.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
				item.setTeamId(c.getInt(c.getColumnIndexOrThrow("team_id")));
				item.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
				item.setTime(c.getInt(c.getColumnIndexOrThrow("time")));
				item.setDepartment_id(c.getInt(c.getColumnIndexOrThrow("department_id")));
				item.setTeam_name(c.getString(c.getColumnIndexOrThrow("team_name")));
				data.addEmailList(item);
			}
		} finally {
			c.close();
		}
	}

	public void insertLoginInfo(Context context, LoginItem item) {
		ContentValues values = new ContentValues();
		values.put("account", item.getAccount());
		values.put("password", item.getPassword());
		values.put("team_id", item.getTeamId());
		values.put("user_id", item.getUserId());
		values.put("time", item.getTime());
		values.put("department_id", item.getDepartment_id());
		values.put("team_name", item.getTeam_name());
		getWritableDatabase().insertWithOnConflict("login_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteLoginInfo(Context context, LoginItem item) {
		getWritableDatabase().delete("login_info", "account=?", args(item.getAccount()));
	}

	public void updateLoginPassword(Context context, LoginItem item) {
		ContentValues values = new ContentValues();
		values.put("password", item.getPassword());
		getWritableDatabase().update("login_info", values, "account=?", args(item.getAccount()));
	}

	/** True when this account (in this team) has logged in on this device before. */
	public boolean queryIsLogin(Context context, LoginItem item) {
		Cursor c = getReadableDatabase().query("login_info", new String[]{"account"},
				"account=? AND team_id=?", args(item.getAccount(), item.getTeamId()), null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- per-user times

	/**
	 * The time stored for type: 1 = the team organisation's update time, 3/4/5 = start time of the
	 * apply lists 1/2/3. 0 when none.
	 */
	public int queryFristTime(Context context, int teamId, int userId, int type) {
		Cursor c = getReadableDatabase().query("frist_time", new String[]{"time"},
				"team_id=? AND user_id=? AND type=?", args(teamId, userId, type), null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void insertFristTime(Context context, int teamId, int userId, int time, int type) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("type", type);
		values.put("time", time);
		getWritableDatabase().insertWithOnConflict("frist_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------- departments and staff

	public void queryDepart(Context context, int teamId, int userId, DepartData data) {
		Cursor c = getReadableDatabase().query("depart", null, "team_id=? AND user_id=?",
				args(teamId, userId), null, null, "sort, did");
		try {
			data.clearDepart();
			while (c.moveToNext()) {
				DepartItem item = new DepartItem();
				item.setDepartId(c.getInt(c.getColumnIndexOrThrow("did")));
				item.setDepartName(c.getString(c.getColumnIndexOrThrow("depart_name")));
				item.setDepartUpId(c.getInt(c.getColumnIndexOrThrow("parent_did")));
				item.setStaffId(c.getInt(c.getColumnIndexOrThrow("leader_id")));
				item.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
				data.putDepartMap(item);
			}
		} finally {
			c.close();
		}
	}

	public void queryStaff(Context context, int teamId, int userId, DepartData data) {
		Cursor c = getReadableDatabase().query("staff", null, "team_id=? AND user_id=?",
				args(teamId, userId), null, null, "staff_id");
		try {
			data.clearStaff();
			while (c.moveToNext()) {
				data.putStaffMap(readStaff(c));
			}
		} finally {
			c.close();
		}
	}

	private StaffItem readStaff(Cursor c) {
		StaffItem item = new StaffItem();
		item.setUserId(c.getInt(c.getColumnIndexOrThrow("staff_id")));
		item.setUserName(c.getString(c.getColumnIndexOrThrow("nick_name")));
		item.setDepart_Id(c.getInt(c.getColumnIndexOrThrow("department_id")));
		item.setUserPosition(c.getString(c.getColumnIndexOrThrow("position")));
		item.setUserUrl(c.getString(c.getColumnIndexOrThrow("head_pic_url")));
		item.setSprll1(c.getString(c.getColumnIndexOrThrow("sprll1")));
		item.setSprll2(c.getString(c.getColumnIndexOrThrow("sprll2")));
		return item;
	}

	public void insertDepart(Context context, int teamId, int userId, DepartItem item) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("did", item.getDepartId());
		values.put("depart_name", item.getDepartName());
		values.put("parent_did", item.getDepartUpId());
		values.put("leader_id", item.getStaffId());
		values.put("sort", item.getSort());
		getWritableDatabase().insertWithOnConflict("depart", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertStaff(Context context, int teamId, int userId, StaffItem item) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("staff_id", item.getUserId());
		values.put("nick_name", item.getUserName());
		values.put("department_id", item.getDepart_Id());
		values.put("position", item.getUserPosition());
		values.put("head_pic_url", item.getUserUrl());
		values.put("sprll1", item.getSprll1());
		values.put("sprll2", item.getSprll2());
		getWritableDatabase().insertWithOnConflict("staff", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Drops the stored organisation (departments and staff) before it is fetched again. */
	public void deleteDepart(Context context, int teamId, int userId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("depart", "team_id=? AND user_id=?", args(teamId, userId));
		db.delete("staff", "team_id=? AND user_id=?", args(teamId, userId));
	}

	// ---------------------------------------------------------------- recent news

	public long insertNews(Context context, int teamId, int userId, String name, NewsItem item) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("name", name);
		values.put("staff_id", item.getStaffId());
		values.put("send_id", item.getSendId());
		values.put("group_id", item.getGroupId());
		values.put("type", item.getType());
		values.put("is_read", item.getIsRead());
		values.put("is_send", item.getIsSend());
		values.put("time", item.getTime());
		values.put("content", item.getContent());
		values.put("sequence", item.getSequence());
		return getWritableDatabase().insert("news", null, values);
	}

	/** state: 1 sent, 2 failed. */
	public void updateNewsSend(Context context, int rowId, int state) {
		ContentValues values = new ContentValues();
		values.put("is_send", state);
		getWritableDatabase().update("news", values, "_id=?", args(rowId));
	}

	/** Messages still sending when the last session ended have failed. */
	public void updateNewsSendFailedAll(Context context) {
		ContentValues values = new ContentValues();
		values.put("is_send", 2);
		getWritableDatabase().update("news", values, "is_send=?", args(0));
	}

	public void deleteRecentNews(Context context, int teamId, int userId, int staffId, int type) {
		getWritableDatabase().delete("news", "team_id=? AND user_id=? AND staff_id=? AND type=?",
				args(teamId, userId, staffId, type));
	}

	/** The recent news of a team and user, newest first; names gets the name each row was stored under. */
	public void queryRecentNews(Context context, int teamId, int userId, ArrayList<NewsItem> list,
			ArrayList<String> names) {
		Cursor c = getReadableDatabase().query("news", null, "team_id=? AND user_id=?", args(teamId, userId), null,
				null, "time DESC, _id DESC");
		while (c.moveToNext()) {
			NewsItem item = new NewsItem();
			item.setStaffId(c.getInt(c.getColumnIndexOrThrow("staff_id")));
			item.setSendId(c.getInt(c.getColumnIndexOrThrow("send_id")));
			item.setGroupId(c.getInt(c.getColumnIndexOrThrow("group_id")));
			item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
			item.setIsRead(c.getInt(c.getColumnIndexOrThrow("is_read")));
			item.setIsSend(c.getInt(c.getColumnIndexOrThrow("is_send")));
			item.setTime(c.getInt(c.getColumnIndexOrThrow("time")));
			item.setContent(c.getString(c.getColumnIndexOrThrow("content")));
			item.setSequence(c.getString(c.getColumnIndexOrThrow("sequence")));
			list.add(item);
			names.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
	}

	public int queryNewsUnreadSize(Context context, int teamId, int userId) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM news WHERE team_id=? AND user_id=? AND is_read=?", args(teamId, userId, 0));
		int size = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return size;
	}

	// ---------------------------------------------------------------- group chats

	public void queryGroup(Context context, int teamId, int userId, GroupData data) {
		Cursor c = getReadableDatabase().query("group_chat", null, "team_id=? AND user_id=?",
				args(teamId, userId), null, null, "group_id");
		try {
			data.clear();
			while (c.moveToNext()) {
				GroupItem item = new GroupItem();
				item.setGroupId(c.getInt(c.getColumnIndexOrThrow("group_id")));
				item.setGroupName(c.getString(c.getColumnIndexOrThrow("group_name")));
				item.setCreater_id(c.getInt(c.getColumnIndexOrThrow("creater_id")));
				data.putGroupMap(item);
			}
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- customers

	public void queryCustomer(Context context, int teamId, int userId, CustomerData data,
			OnSqlHelperListener listener, boolean flag) {
		Cursor c = getReadableDatabase().query("customer", null, "team_id=? AND user_id=?",
				args(teamId, userId), null, null, "customer_id");
		try {
			data.clearCustomerList();
			while (c.moveToNext()) {
				CustomerItem item = new CustomerItem();
				item.setCustomer_id(c.getInt(c.getColumnIndexOrThrow("customer_id")));
				data.putCustomerMap(item.getCustomer_id(), item);
				data.addCustomerList(item.getCustomer_id());
			}
		} finally {
			c.close();
		}
		if (listener != null) {
			listener.onSqlHelper(flag);
		}
	}

	// ---------------------------------------------------------------- one-time cleanup, labels

	public void deleteWorkReport(Context context, int teamId, int userId) {
		getWritableDatabase().delete("work_report", "team_id=? AND user_id=?", args(teamId, userId));
	}

	public void deleteApply(Context context, int teamId, int userId) {
		getWritableDatabase().delete("apply", "team_id=? AND user_id=?", args(teamId, userId));
	}

	/** The default memorandum labels, once per user. */
	public void initMemorandumLebel(Context context, int teamId, int userId) {
		if (!ConfigManager.getIntence(context, teamId, userId).isInitMemorandumLebel()) {
			insertLebels(teamId, userId, 1, context.getResources().getStringArray(R.array.memorandum_lebel_default));
		}
	}

	/** The default work report labels, when the user has none. */
	public void initReporyLebel(Context context, int teamId, int userId) {
		Cursor c = getReadableDatabase().query("lebel", new String[]{"name"}, "team_id=? AND user_id=? AND kind=?",
				args(teamId, userId, 2), null, null, null);
		try {
			if (c.getCount() > 0) {
				return;
			}
		} finally {
			c.close();
		}
		insertLebels(teamId, userId, 2, context.getResources().getStringArray(R.array.report_lebel_default));
	}

	private void insertLebels(int teamId, int userId, int kind, String[] names) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < names.length; i++) {
			ContentValues values = new ContentValues();
			values.put("team_id", teamId);
			values.put("user_id", userId);
			values.put("kind", kind);
			values.put("sort", i);
			values.put("name", names[i]);
			db.insert("lebel", null, values);
		}
	}

	// --- added for JsonLogic's managers ---

	/** Stores or replaces a group chat's info (replies 261, 112, 122). */
	public void insertGroup(Context context, int teamId, int userId, GroupItem item) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("group_id", item.getGroupId());
		values.put("group_name", item.getGroupName());
		values.put("creater_id", item.getCreater_id());
		getWritableDatabase().insertWithOnConflict("group_chat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// --- staff stars and leaders ---
	// Star classes and their stars as the star screens show them (issue 9), kept per team; and a
	// department's changed leader.

	static void onCreateStaffStar(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS staff_star_class (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " class_id INTEGER, class_name TEXT, create_time INTEGER, update_time INTEGER,"
				+ " last_get_time INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS staff_star (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " class_id INTEGER, star_id INTEGER, tag_name TEXT, user_name TEXT, small_pic TEXT, big_pic TEXT,"
				+ " note TEXT)");
	}

	/** Stores the department's name, parent and leader. */
	public void updateDepart(Context context, int teamId, int userId, DepartItem item) {
		ContentValues values = new ContentValues();
		values.put("depart_name", item.getDepartName());
		values.put("parent_did", item.getDepartUpId());
		values.put("leader_id", item.getStaffId());
		getWritableDatabase().update("depart", values, "team_id=? AND user_id=? AND did=?",
				args(teamId, userId, item.getDepartId()));
	}

	/** Inserts the class or updates its name and times; its last_get_time stays. */
	public void insertStaffStarClass(Context context, int teamId, StaffStarClassData data) {
		ContentValues values = new ContentValues();
		values.put("class_name", data.getClass_name());
		values.put("create_time", data.getCreate_time());
		values.put("update_time", data.getUpdate_time());
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("staff_star_class", values, "team_id=? AND class_id=?", args(teamId, data.getClass_id())) == 0) {
			values.put("team_id", teamId);
			values.put("class_id", data.getClass_id());
			db.insert("staff_star_class", null, values);
		}
	}

	/** The class's stars were fetched as of its update time {@code time}. */
	public void updateStaffStarClassGetTime(Context context, int teamId, int classId, int time) {
		ContentValues values = new ContentValues();
		values.put("last_get_time", time);
		getWritableDatabase().update("staff_star_class", values, "team_id=? AND class_id=?", args(teamId, classId));
	}

	/** Deletes the classes, and their stars, whose ids are not in {@code ids} ("(1,2,3)"); null deletes all. */
	public void deleteStaffStarClass(Context context, int teamId, String ids) {
		String where = "team_id=?";
		String[] parts = ids == null ? new String[0] : ids.replace("(", "").replace(")", "").split(",");
		String[] whereArgs = new String[parts.length + 1];
		whereArgs[0] = String.valueOf(teamId);
		for (int i = 0; i < parts.length; i++) {
			where += (i == 0 ? " AND class_id NOT IN (?" : ",?") + (i == parts.length - 1 ? ")" : "");
			whereArgs[i + 1] = parts[i].trim();
		}
		SQLiteDatabase db = getWritableDatabase();
		db.delete("staff_star_class", where, whereArgs);
		db.delete("staff_star", where, whereArgs);
	}

	/** Hands each stored class of the team to the manager, in class id order. */
	public void queryStaffStarClass(Context context, int teamId, StarDataManager manager) {
		Cursor c = getReadableDatabase().query("staff_star_class", null, "team_id=?", args(teamId), null, null,
				"class_id");
		try {
			while (c.moveToNext()) {
				StaffStarClassData data = new StaffStarClassData();
				data.setRow_id(c.getInt(c.getColumnIndexOrThrow("_id")));
				data.setClass_id(c.getInt(c.getColumnIndexOrThrow("class_id")));
				data.setClass_name(c.getString(c.getColumnIndexOrThrow("class_name")));
				data.setCreate_time(c.getInt(c.getColumnIndexOrThrow("create_time")));
				data.setUpdate_time(c.getInt(c.getColumnIndexOrThrow("update_time")));
				data.setLast_getTime(c.getInt(c.getColumnIndexOrThrow("last_get_time")));
				manager.addClassData(data);
			}
		} finally {
			c.close();
		}
	}

	/** Inserts the star or updates its stored row. */
	public void insertStaffStarInfo(Context context, int teamId, StaffStarData data) {
		ContentValues values = new ContentValues();
		values.put("tag_name", data.getTag_name());
		values.put("user_name", data.getUser_name());
		values.put("small_pic", data.getSmall_pic());
		values.put("big_pic", data.getBig_pic());
		values.put("note", data.getNote());
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("staff_star", values, "team_id=? AND class_id=? AND star_id=?",
				args(teamId, data.getClass_id(), data.getStar_id())) == 0) {
			values.put("team_id", teamId);
			values.put("class_id", data.getClass_id());
			values.put("star_id", data.getStar_id());
			db.insert("staff_star", null, values);
		}
	}

	private void readStaffStar(Cursor c, StaffStarData data) {
		data.setRowId(c.getLong(c.getColumnIndexOrThrow("_id")));
		data.setClass_id(c.getInt(c.getColumnIndexOrThrow("class_id")));
		data.setStar_id(c.getInt(c.getColumnIndexOrThrow("star_id")));
		data.setTag_name(c.getString(c.getColumnIndexOrThrow("tag_name")));
		data.setUser_name(c.getString(c.getColumnIndexOrThrow("user_name")));
		data.setSmall_pic(c.getString(c.getColumnIndexOrThrow("small_pic")));
		data.setBig_pic(c.getString(c.getColumnIndexOrThrow("big_pic")));
		data.setNote(c.getString(c.getColumnIndexOrThrow("note")));
	}

	/** Hands each stored star of the team to the manager, class by class. */
	public void queryStaffStarInfoList(Context context, int teamId, StarDataManager manager) {
		Cursor c = getReadableDatabase().query("staff_star", null, "team_id=?", args(teamId), null, null,
				"class_id, star_id");
		try {
			while (c.moveToNext()) {
				StaffStarData data = new StaffStarData();
				readStaffStar(c, data);
				manager.addStaffData(data);
			}
		} finally {
			c.close();
		}
	}

	/** Fills data from the stored star of its class_id and star_id, when there is one. */
	public void queryStaffStarInfo(Context context, int teamId, StaffStarData data) {
		Cursor c = getReadableDatabase().query("staff_star", null, "team_id=? AND class_id=? AND star_id=?",
				args(teamId, data.getClass_id(), data.getStar_id()), null, null, null);
		try {
			if (c.moveToFirst()) {
				readStaffStar(c, data);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * In each class fetched again (the manager's classIdListTemp), deletes the stars the server no
	 * longer sent (those not among the manager's temp ids).
	 */
	public void deleteStaffStarInfoList(Context context, int teamId, StarDataManager manager) {
		SQLiteDatabase db = getWritableDatabase();
		for (Integer classId : manager.getClassIdListTemp()) {
			java.util.ArrayList<Integer> starIds = manager.getStaffTempId().get(classId);
			int size = starIds == null ? 0 : starIds.size();
			String where = "team_id=? AND class_id=?";
			String[] whereArgs = new String[size + 2];
			whereArgs[0] = String.valueOf(teamId);
			whereArgs[1] = String.valueOf(classId);
			for (int i = 0; i < size; i++) {
				where += (i == 0 ? " AND star_id NOT IN (?" : ",?") + (i == size - 1 ? ")" : "");
				whereArgs[i + 2] = String.valueOf(starIds.get(i));
			}
			db.delete("staff_star", where, whereArgs);
		}
	}

	public void deleteStaffStarInfo(Context context, int teamId, int classId, int starId) {
		getWritableDatabase().delete("staff_star", "team_id=? AND class_id=? AND star_id=?",
				args(teamId, classId, starId));
	}

	// --- location sign ---

	/** Days with signs (day starts, s) and the sign records of the users the logged-in user looked at. */
	static void onCreateLocSign(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS locsign_time (team_id INTEGER, user_id INTEGER, target_id INTEGER,"
				+ " time INTEGER, PRIMARY KEY (team_id, user_id, target_id, time))");
		db.execSQL("CREATE TABLE IF NOT EXISTS locsign_log (team_id INTEGER, user_id INTEGER, sign_log_id INTEGER,"
				+ " target_id INTEGER, sign_time INTEGER, latitude REAL, longitude REAL, address TEXT, audio_url TEXT,"
				+ " audio_time INTEGER, pic_json TEXT, PRIMARY KEY (team_id, user_id, sign_log_id))");
	}

	/** The days of targetUserId with signs from start to end (day starts, s), oldest first. */
	public void queryLocSignTimeList(TeamApplication ta, int teamId, int userId, int targetUserId, long start,
			long end, LocSignData data) {
		Cursor c = getReadableDatabase().query("locsign_time", new String[] { "time" },
				"team_id=? AND user_id=? AND target_id=? AND time>=? AND time<=?",
				args(teamId, userId, targetUserId, start, end), null, null, "time ASC");
		try {
			data.clearTimeList();
			while (c.moveToNext()) {
				data.addTimeList(c.getInt(0));
			}
		} finally {
			c.close();
		}
	}

	/** Replaces the days of targetUserId from start to end (day starts, s) by times. */
	public void replaceLocSignTimeList(Context context, int teamId, int userId, int targetUserId, long start,
			long end, ArrayList<Integer> times) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("locsign_time", "team_id=? AND user_id=? AND target_id=? AND time>=? AND time<=?",
					args(teamId, userId, targetUserId, start, end));
			for (int time : times) {
				ContentValues values = new ContentValues();
				values.put("team_id", teamId);
				values.put("user_id", userId);
				values.put("target_id", targetUserId);
				values.put("time", time);
				db.insertWithOnConflict("locsign_time", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Drops the records of targetUserId signed from start to before end (s). */
	public void deleteLocSignLog(Context context, int teamId, int userId, int targetUserId, long start, long end) {
		getWritableDatabase().delete("locsign_log", "team_id=? AND user_id=? AND target_id=? AND sign_time>=? AND sign_time<?",
				args(teamId, userId, targetUserId, start, end));
	}

	public void insertLocSignLog(Context context, int teamId, int userId, LocSignItem item, String picJson) {
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("sign_log_id", item.getSignLogId());
		values.put("target_id", item.getUserId());
		values.put("sign_time", item.getSignTime());
		values.put("latitude", item.getSignLatitude());
		values.put("longitude", item.getSignLongitude());
		values.put("address", item.getSignAddress());
		values.put("audio_url", item.getSignAudioUrl());
		values.put("audio_time", item.getSignAudioTime());
		values.put("pic_json", picJson);
		getWritableDatabase().insertWithOnConflict("locsign_log", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Adds the records of targetUserId signed from start to before end (s) to data, newest first. */
	public void queryLocSignLog(Context context, int teamId, int userId, int targetUserId, long start, long end,
			LocSignData data) {
		Cursor c = getReadableDatabase().query("locsign_log", null,
				"team_id=? AND user_id=? AND target_id=? AND sign_time>=? AND sign_time<?",
				args(teamId, userId, targetUserId, start, end), null, null, "sign_time DESC, sign_log_id DESC");
		try {
			while (c.moveToNext()) {
				LocSignItem item = new LocSignItem();
				item.setSignLogId(c.getInt(c.getColumnIndexOrThrow("sign_log_id")));
				item.setUserId(c.getInt(c.getColumnIndexOrThrow("target_id")));
				item.setSignTime(c.getInt(c.getColumnIndexOrThrow("sign_time")));
				item.setSignLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
				item.setSignLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
				item.setSignAddress(c.getString(c.getColumnIndexOrThrow("address")));
				item.setSignAudioUrl(c.getString(c.getColumnIndexOrThrow("audio_url")));
				item.setSignAudioTime(c.getInt(c.getColumnIndexOrThrow("audio_time")));
				LocationSignJsonManager.paserPicList(c.getString(c.getColumnIndexOrThrow("pic_json")), item.getSignPicList());
				data.addLocSign(item);
			}
		} finally {
			c.close();
		}
	}

	// --- applications ---

	/** The apply table's columns after _id, team_id, user_id, apply_id. */
	private static final String APPLY_COLUMNS = ", list_type INTEGER, model_type INTEGER, apply_user_id INTEGER,"
			+ " apply_user_name TEXT, approval_id INTEGER, approval_name TEXT, approval_status INTEGER,"
			+ " closer_id INTEGER, closer_name TEXT, closer_status INTEGER, content TEXT, pic_json TEXT,"
			+ " is_read INTEGER, update_time INTEGER";

	/**
	 * Stores an application of the user: a new row, or the row that already holds its apply id
	 * (its read mark kept). Returns the row id.
	 */
	public synchronized long insertApproval(Context context, int teamId, int userId, ApplyItem item) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("user_id", userId);
		values.put("apply_id", item.getApplyId());
		values.put("list_type", item.getListType());
		values.put("model_type", item.getModelType());
		values.put("apply_user_id", item.getApplyUserId());
		values.put("apply_user_name", item.getApplyUserName());
		values.put("approval_id", item.getApprovalId());
		values.put("approval_name", item.getApprovalName());
		values.put("approval_status", item.getApprovalStatus());
		values.put("closer_id", item.getCloserId());
		values.put("closer_name", item.getCloserName());
		values.put("closer_status", item.getCloserStatus());
		values.put("content", item.getApplyJsonContent());
		values.put("pic_json", item.getPicJson());
		values.put("update_time", item.getUpdate_time());
		Cursor c = db.query("apply", new String[]{"_id"}, "team_id=? AND user_id=? AND apply_id=?",
				args(teamId, userId, item.getApplyId()), null, null, null);
		try {
			if (c.moveToFirst()) {
				db.update("apply", values, "_id=?", args(c.getLong(0)));
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		values.put("is_read", item.getIsRead());
		return db.insert("apply", null, values);
	}

	/** The user's applications of one list (1 mine, 2 to approve, 3 copied to me), newest first. */
	public ArrayList<ApplyItem> queryApprovalList(Context context, int teamId, int userId, int listType) {
		ArrayList<ApplyItem> list = new ArrayList<ApplyItem>();
		Cursor c = getReadableDatabase().query("apply", null, "team_id=? AND user_id=? AND list_type=?",
				args(teamId, userId, listType), null, null, "update_time DESC, _id DESC");
		try {
			while (c.moveToNext()) {
				ApplyItem item = new ApplyItem();
				item.setRowId(c.getLong(c.getColumnIndex("_id")));
				item.setApplyId(c.getInt(c.getColumnIndex("apply_id")));
				item.setListType(c.getInt(c.getColumnIndex("list_type")));
				item.setModelType(c.getInt(c.getColumnIndex("model_type")));
				item.setApplyUserId(c.getInt(c.getColumnIndex("apply_user_id")));
				item.setApplyUserName(c.getString(c.getColumnIndex("apply_user_name")));
				item.setApprovalId(c.getInt(c.getColumnIndex("approval_id")));
				item.setApprovalName(c.getString(c.getColumnIndex("approval_name")));
				item.setApprovalStatus(c.getInt(c.getColumnIndex("approval_status")));
				item.setCloserId(c.getInt(c.getColumnIndex("closer_id")));
				item.setCloserName(c.getString(c.getColumnIndex("closer_name")));
				item.setCloserStatus(c.getInt(c.getColumnIndex("closer_status")));
				item.setApplyJsonContent(c.getString(c.getColumnIndex("content")));
				item.setPicJson(c.getString(c.getColumnIndex("pic_json")));
				item.parsePicJson();
				item.setIsRead(c.getInt(c.getColumnIndex("is_read")));
				item.setUpdate_time(c.getInt(c.getColumnIndex("update_time")));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// --- sale records ---
	// sale_record: the sale records this account has seen (team_id, user_id = the account),
	// content filled in (is_get 1) once 337 brought it; sale_record_reply: their replies.

	private static final String SALE_RECORD = "sale_record";
	private static final String SALE_RECORD_REPLY = "sale_record_reply";

	private static void createSaleRecordTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SALE_RECORD + " (team_id INTEGER, user_id INTEGER, log_id INTEGER,"
				+ " creator_id INTEGER, creator_name TEXT, ctime INTEGER, ctime_date INTEGER, content1 TEXT,"
				+ " content2 TEXT, is_get INTEGER, PRIMARY KEY (team_id, user_id, log_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SALE_RECORD_REPLY + " (team_id INTEGER, user_id INTEGER,"
				+ " reply_id INTEGER, log_id INTEGER, replyer_id INTEGER, replyer_name TEXT, recver_id INTEGER,"
				+ " recver_name TEXT, reply_type INTEGER, reply_time INTEGER, reply_content TEXT,"
				+ " PRIMARY KEY (team_id, user_id, reply_id))");
	}

	/** Drops the local records (and their replies) whose ids the server no longer lists. */
	public void deleteSaleRecord(Context context, int teamId, int userId, ArrayList<Integer> keepIdList) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = args(teamId, userId);
		ArrayList<Integer> gone = new ArrayList<Integer>();
		Cursor c = db.query(SALE_RECORD, new String[]{"log_id"}, "team_id=? AND user_id=?", args, null, null, null);
		try {
			while (c.moveToNext()) {
				if (!keepIdList.contains(c.getInt(0))) {
					gone.add(c.getInt(0));
				}
			}
		} finally {
			c.close();
		}
		db.beginTransaction();
		try {
			for (int logId : gone) {
				String[] a = args(teamId, userId, logId);
				db.delete(SALE_RECORD, "team_id=? AND user_id=? AND log_id=?", a);
				db.delete(SALE_RECORD_REPLY, "team_id=? AND user_id=? AND log_id=?", a);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** A record the user just wrote, stored whole. */
	public void insertSaleRecord(Context context, int teamId, int userId, SaleRecordData data) {
		ContentValues cv = saleRecordKey(teamId, userId, data.getLog_id());
		cv.put("creator_id", data.getCreator_Id());
		cv.put("creator_name", data.getCreator_Name());
		cv.put("ctime", data.getCreateTime());
		cv.put("ctime_date", data.getCreateTimeDate());
		cv.put("content1", data.getContent1());
		cv.put("content2", data.getContent2());
		cv.put("is_get", data.getIsGet());
		getWritableDatabase().insertWithOnConflict(SALE_RECORD, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Ids, creators and times from 336; the content of a known record stays. */
	public void insertSaleRecordIdList(Context context, int teamId, int userId, ArrayList<SaleRecordData> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (SaleRecordData data : list) {
				ContentValues cv = new ContentValues();
				cv.put("creator_id", data.getCreator_Id());
				cv.put("ctime", data.getCreateTime());
				cv.put("ctime_date", data.getCreateTimeDate());
				if (db.update(SALE_RECORD, cv, "team_id=? AND user_id=? AND log_id=?",
						args(teamId, userId, data.getLog_id())) == 0) {
					cv.putAll(saleRecordKey(teamId, userId, data.getLog_id()));
					cv.put("is_get", 0);
					db.insert(SALE_RECORD, null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Summaries and plans from 337; the records count as fetched from then on. */
	public void insertSaleRecordInfoList(Context context, int teamId, int userId, ArrayList<SaleRecordData> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (SaleRecordData data : list) {
				ContentValues cv = new ContentValues();
				cv.put("content1", data.getContent1());
				cv.put("content2", data.getContent2());
				cv.put("is_get", data.getIsGet());
				if (db.update(SALE_RECORD, cv, "team_id=? AND user_id=? AND log_id=?",
						args(teamId, userId, data.getLog_id())) == 0) {
					cv.putAll(saleRecordKey(teamId, userId, data.getLog_id()));
					db.insert(SALE_RECORD, null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertSaleReocrdReply(Context context, int teamId, int userId, ReportReplyItem item) {
		insertSaleRecordReply(getWritableDatabase(), teamId, userId, item);
	}

	/** Replies from 338, by record id. */
	public void insertSaleReocrdReply(Context context, int teamId, int userId,
			Map<Integer, ArrayList<ReportReplyItem>> replyMap) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ArrayList<ReportReplyItem> list : replyMap.values()) {
				for (ReportReplyItem item : list) {
					insertSaleRecordReply(db, teamId, userId, item);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void insertSaleRecordReply(SQLiteDatabase db, int teamId, int userId, ReportReplyItem item) {
		ContentValues cv = new ContentValues();
		cv.put("team_id", teamId);
		cv.put("user_id", userId);
		cv.put("reply_id", item.getReplyId());
		cv.put("log_id", item.getReportId());
		cv.put("replyer_id", item.getReplyerId());
		cv.put("replyer_name", item.getReplyerName());
		cv.put("recver_id", item.getReplyRecverId());
		cv.put("recver_name", item.getReplyRecverName());
		cv.put("reply_type", item.getReplyType());
		cv.put("reply_time", item.getReplyTime());
		cv.put("reply_content", item.getReplyContent());
		db.insertWithOnConflict(SALE_RECORD_REPLY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * A page (newest first) of the records of one day (createTimeDate, local midnight in seconds)
	 * or of all days (0) into the manager, with their replies; returns their ids.
	 */
	public ArrayList<Integer> querySaleRecordInfoAndReplyList(Context context, int teamId, int userId,
			int createTimeDate, SaleRecordDataManager dataManager, int start, int num) {
		ArrayList<Integer> idList = querySaleRecordInfoList(context, teamId, userId, createTimeDate, dataManager, start, num);
		querySaleRecordReplyList(context, teamId, userId, dataManager, idList);
		return idList;
	}

	/** As querySaleRecordInfoAndReplyList without the replies. */
	public ArrayList<Integer> querySaleRecordInfoList(Context context, int teamId, int userId,
			int createTimeDate, SaleRecordDataManager dataManager, int start, int num) {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		String where = "team_id=? AND user_id=?";
		String[] args = args(teamId, userId);
		if (createTimeDate > 0) {
			where += " AND ctime_date=?";
			args = args(teamId, userId, createTimeDate);
		}
		Cursor c = getReadableDatabase().query(SALE_RECORD, null, where, args, null, null,
				"ctime DESC, log_id DESC", start + "," + num);
		try {
			while (c.moveToNext()) {
				SaleRecordData data = readSaleRecord(c);
				dataManager.addRecordData(data, userId, createTimeDate > 0);
				idList.add(data.getLog_id());
			}
		} finally {
			c.close();
		}
		return idList;
	}

	/** One record put at the top of the manager's lists (the one the user just wrote). */
	public void querySaleRecordInfoByLogId(Context context, int teamId, int userId, int logId,
			SaleRecordDataManager dataManager) {
		Cursor c = getReadableDatabase().query(SALE_RECORD, null, "team_id=? AND user_id=? AND log_id=?",
				args(teamId, userId, logId), null, null, null);
		try {
			if (c.moveToFirst()) {
				dataManager.addRecordData(readSaleRecord(c), userId, 0);
			}
		} finally {
			c.close();
		}
	}

	/** The replies of the given records, oldest first, replacing those the manager held. */
	public void querySaleRecordReplyList(Context context, int teamId, int userId,
			SaleRecordDataManager dataManager, ArrayList<Integer> logIdList) {
		SQLiteDatabase db = getReadableDatabase();
		for (int logId : logIdList) {
			dataManager.clearRecordReplyIdList(logId);
			Cursor c = db.query(SALE_RECORD_REPLY, null, "team_id=? AND user_id=? AND log_id=?",
					args(teamId, userId, logId), null, null, "reply_time ASC, reply_id ASC");
			try {
				while (c.moveToNext()) {
					ReportReplyItem item = new ReportReplyItem();
					item.setReplyId(c.getInt(c.getColumnIndexOrThrow("reply_id")));
					item.setReportId(logId);
					item.setReplyerId(c.getInt(c.getColumnIndexOrThrow("replyer_id")));
					item.setReplyerName(c.getString(c.getColumnIndexOrThrow("replyer_name")));
					item.setReplyRecverId(c.getInt(c.getColumnIndexOrThrow("recver_id")));
					item.setReplyRecverName(c.getString(c.getColumnIndexOrThrow("recver_name")));
					item.setReplyType(c.getInt(c.getColumnIndexOrThrow("reply_type")));
					item.setReplyTime(c.getInt(c.getColumnIndexOrThrow("reply_time")));
					item.setReplyContent(c.getString(c.getColumnIndexOrThrow("reply_content")));
					dataManager.addRecordReplyData(item);
				}
			} finally {
				c.close();
			}
		}
	}

	/** The time of a record's latest stored reply, 0 when it has none. */
	public int querySaleRecordReplyLastTime(Context context, int teamId, int userId, int logId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(reply_time) FROM " + SALE_RECORD_REPLY
				+ " WHERE team_id=? AND user_id=? AND log_id=?", args(teamId, userId, logId));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The number of records of each day (of one creator, or of all when creator is 0), for the calendar. */
	public void querySaleReocrdNumOfDate(Context context, int teamId, int userId, int creator,
			SaleRecordDataManager dataManager) {
		String where = "team_id=? AND user_id=?";
		String[] args = args(teamId, userId);
		if (creator > 0) {
			where += " AND creator_id=?";
			args = args(teamId, userId, creator);
		}
		dataManager.clearRecordDateNum();
		Cursor c = getReadableDatabase().query(SALE_RECORD, new String[]{"ctime_date", "COUNT(*)"}, where, args,
				"ctime_date", null, null);
		try {
			while (c.moveToNext()) {
				dataManager.addRecordDateHas(c.getInt(0), c.getInt(1));
			}
		} finally {
			c.close();
		}
	}

	private ContentValues saleRecordKey(int teamId, int userId, int logId) {
		ContentValues cv = new ContentValues();
		cv.put("team_id", teamId);
		cv.put("user_id", userId);
		cv.put("log_id", logId);
		return cv;
	}

	private SaleRecordData readSaleRecord(Cursor c) {
		SaleRecordData data = new SaleRecordData();
		data.setLog_id(c.getInt(c.getColumnIndexOrThrow("log_id")));
		data.setCreator_Id(c.getInt(c.getColumnIndexOrThrow("creator_id")));
		String name = c.getString(c.getColumnIndexOrThrow("creator_name"));
		data.setCreator_Name(name == null ? "" : name);
		data.setCreateTime(c.getInt(c.getColumnIndexOrThrow("ctime")));
		data.setCreateTimeDate(c.getInt(c.getColumnIndexOrThrow("ctime_date")));
		String content1 = c.getString(c.getColumnIndexOrThrow("content1"));
		String content2 = c.getString(c.getColumnIndexOrThrow("content2"));
		data.setContent1(content1 == null ? "" : content1);
		data.setContent2(content2 == null ? "" : content2);
		data.setIsGet(c.getInt(c.getColumnIndexOrThrow("is_get")));
		return data;
	}
}
