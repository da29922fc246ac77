package org.talbenor.sql;

import com.quadalix.cn.customer.salerecord.SaleRecordData;
import com.quadalix.cn.customer.salerecord.SaleRecordDataManager;
import java.util.Map;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quadalix.R;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.customer.ContacterItem;
import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.InfoProgressData;
import com.quadalix.cn.customer.contract.InfoProgressItem;
import com.quadalix.cn.customer.contract.repayplan.InvoiceItem;
import com.quadalix.cn.customer.contract.repayplan.PaymentData;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.customer.infodata.CustomerProgressNewlyManager;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.group.GroupItem;
import com.quadalix.cn.locationsign.LocSignData;
import com.quadalix.cn.locationsign.LocSignItem;
import com.quadalix.cn.locationsign.LocationSignJsonManager;
import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.news.NewsItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.staffstar.StaffStarClassData;
import com.quadalix.cn.staffstar.StaffStarData;
import com.quadalix.cn.staffstar.StarDataManager;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.data.DepartData;
import org.talbenor.data.GroupData;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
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
		db.execSQL("CREATE TABLE work_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " user_id INTEGER, report_id INTEGER)");
		db.execSQL("CREATE TABLE apply (_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER,"
				+ " user_id INTEGER, apply_id INTEGER" + APPLY_COLUMNS + ")");
		db.execSQL("CREATE TABLE apply_reply (_id INTEGER PRIMARY KEY AUTOINCREMENT, apply_row_id INTEGER,"
				+ " reply_user_id INTEGER, reply_user_name TEXT, content TEXT, status INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE lebel (team_id INTEGER, user_id INTEGER, kind INTEGER, sort INTEGER,"
				+ " name TEXT)");
		onCreateStaffStar(db);
		onCreateLocSign(db);
		onCreateCrmBusiness(db);
		onCreateContracts(db);
		onCreateCustomerProgress(db);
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
		queryCustomer(context, teamId, userId, data);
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
	// Star classes and their stars as the star screens show them, kept per team; and a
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
				readApproval(c, item);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Fills the item in place from its row (by its row id); a missing row leaves it as it is. */
	public void queryApprovalDetailInfo(Context context, int teamId, int userId, ApplyItem item) {
		Cursor c = getReadableDatabase().query("apply", null, "_id=? AND team_id=? AND user_id=?",
				args(item.getRowId(), teamId, userId), null, null, null);
		try {
			if (c.moveToFirst()) {
				readApproval(c, item);
			}
		} finally {
			c.close();
		}
	}

	private static void readApproval(Cursor c, ApplyItem item) {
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
	}

	/** Writes the item's statuses, names, content, pictures, read mark and time to its row. */
	public void updateApproval(Context context, ApplyItem item) {
		ContentValues values = new ContentValues();
		values.put("apply_user_name", item.getApplyUserName());
		values.put("approval_id", item.getApprovalId());
		values.put("approval_name", item.getApprovalName());
		values.put("approval_status", item.getApprovalStatus());
		values.put("closer_id", item.getCloserId());
		values.put("closer_name", item.getCloserName());
		values.put("closer_status", item.getCloserStatus());
		values.put("content", item.getApplyJsonContent());
		values.put("pic_json", item.getPicJson());
		values.put("is_read", item.getIsRead());
		values.put("update_time", item.getUpdate_time());
		getWritableDatabase().update("apply", values, "_id=?", args(item.getRowId()));
	}

	/** Replaces the replies of the application in row applyRowId by these, in order. */
	public synchronized void insertApprovalReply(Context context, long applyRowId, ArrayList<ApplyReplyItem> replies) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("apply_reply", "apply_row_id=?", args(applyRowId));
			for (ApplyReplyItem reply : replies) {
				ContentValues values = new ContentValues();
				values.put("apply_row_id", applyRowId);
				values.put("reply_user_id", reply.getReplyUserId());
				values.put("reply_user_name", reply.getReplyUserName());
				values.put("content", reply.getReplyContent());
				values.put("status", reply.getReplyStatus());
				values.put("time", reply.getReplyTime());
				db.insert("apply_reply", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The replies of the application in row applyRowId, oldest first, in place of the data's. */
	public void queryApprovalReply(Context context, long applyRowId, ApplyReplyData data) {
		data.clearReply();
		Cursor c = getReadableDatabase().query("apply_reply", null, "apply_row_id=?", args(applyRowId), null,
				null, "time, _id");
		try {
			while (c.moveToNext()) {
				ApplyReplyItem reply = new ApplyReplyItem();
				reply.setRowId(c.getLong(c.getColumnIndex("_id")));
				reply.setReplyUserId(c.getInt(c.getColumnIndex("reply_user_id")));
				reply.setReplyUserName(c.getString(c.getColumnIndex("reply_user_name")));
				reply.setReplyContent(c.getString(c.getColumnIndex("content")));
				reply.setReplyStatus(c.getInt(c.getColumnIndex("status")));
				reply.setReplyTime(c.getInt(c.getColumnIndex("time")));
				data.addReply(reply);
			}
		} finally {
			c.close();
		}
	}

	// --- CRM business ---
	// Customers, their contacts and businesses as the business screens and the pickers read them
	// back. Rows are the user's own copy (team_id, user_id); a row is replaced whole.

	static void onCreateCrmBusiness(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_customer (team_id INTEGER, user_id INTEGER, customer_id INTEGER,"
				+ " customer_name TEXT, leader_id INTEGER, status INTEGER, responsible INTEGER, joined INTEGER,"
				+ " under INTEGER, mark_flag INTEGER, unread INTEGER, update_time INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, customer_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_business (team_id INTEGER, user_id INTEGER, business_id INTEGER,"
				+ " customer_id INTEGER, customer_name TEXT, business_name TEXT, presell TEXT, deal_date INTEGER,"
				+ " sell_step INTEGER, business_note TEXT, leader_id INTEGER, responsible INTEGER, joined INTEGER,"
				+ " under INTEGER, mark_flag INTEGER, unread INTEGER, create_time INTEGER, update_time INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, business_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_business_contacter (team_id INTEGER, user_id INTEGER,"
				+ " business_id INTEGER, contacter_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_contacter (team_id INTEGER, user_id INTEGER, contacter_id INTEGER,"
				+ " customer_id INTEGER, contacter_name TEXT, job TEXT, mobile TEXT,"
				+ " PRIMARY KEY (team_id, user_id, contacter_id))");
	}

	private static String[] crmArgs(int teamId, int userId, Object... more) {
		String[] args = new String[2 + more.length];
		args[0] = String.valueOf(teamId);
		args[1] = String.valueOf(userId);
		for (int i = 0; i < more.length; i++) {
			args[2 + i] = String.valueOf(more[i]);
		}
		return args;
	}

	/** Loads the user's customers with their fields into data, newest first (the customer picker). */
	public synchronized void queryCustomer(Context context, int teamId, int userId, CustomerData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT customer_id, customer_name, leader_id, status, responsible,"
				+ " joined, under, mark_flag, unread, update_time FROM crm_customer WHERE team_id = ? AND user_id = ?"
				+ " ORDER BY update_time DESC", crmArgs(teamId, userId));
		data.clearCustomerList();
		while (c.moveToNext()) {
			CustomerItem item = data.getCustomerMap(c.getInt(0));
			item.setCustomer_id(c.getInt(0));
			item.setCustomer_name(c.getString(1));
			item.setLeader_id(c.getInt(2));
			item.setStatus(c.getInt(3));
			item.setResponsible(c.getInt(4));
			item.setJoined(c.getInt(5));
			item.setUnder(c.getInt(6));
			item.setMark_flag(c.getInt(7));
			item.setUnread(c.getInt(8));
			item.setUpdate_time(c.getInt(9));
			data.addCustomerList(item.getCustomer_id());
		}
		c.close();
	}

	public synchronized void insertCustomer(Context context, int teamId, int userId, CustomerItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("customer_id", item.getCustomer_id());
		v.put("customer_name", item.getCustomer_name());
		v.put("leader_id", item.getLeader_id());
		v.put("status", item.getStatus());
		v.put("responsible", item.getResponsible());
		v.put("joined", item.getJoined());
		v.put("under", item.getUnder());
		v.put("mark_flag", item.getMark_flag());
		v.put("unread", item.getUnread());
		v.put("update_time", item.getUpdate_time());
		getWritableDatabase().replace("crm_customer", null, v);
	}

	private static final String CRM_BUSINESS_COLUMNS = "business_id, customer_id, customer_name, business_name, presell,"
			+ " deal_date, sell_step, business_note, leader_id, responsible, joined, under, mark_flag, unread,"
			+ " create_time, update_time";

	/** Fills data's business map from the rows and returns their ids in row order. */
	private ArrayList<Integer> readBusiness(Cursor c, CustomerData data) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		while (c.moveToNext()) {
			BusinessItem item = data.getBusinessMap(c.getInt(0));
			item.setBusiness_id(c.getInt(0));
			item.setCustomer_id(c.getInt(1));
			item.setCustomer_name(c.getString(2));
			item.setBusiness_name(c.getString(3));
			item.setPresell(c.getString(4));
			item.setDeal_date(c.getLong(5));
			item.setSell_step(c.getInt(6));
			item.setBusiness_note(c.getString(7));
			item.setLeader(c.getInt(8));
			item.setResponsible(c.getInt(9));
			item.setJoined(c.getInt(10));
			item.setUnder(c.getInt(11));
			item.setMark_flag(c.getInt(12));
			item.setUnread(c.getInt(13));
			item.setCreate_time(c.getInt(14));
			item.setUpdate_time(c.getInt(15));
			CustomerItem customer = data.getCustomerMap(item.getCustomer_id());
			if (TextUtils.isEmpty(customer.getCustomer_name())) {
				customer.setCustomer_name(item.getCustomer_name());
			}
			ids.add(item.getBusiness_id());
		}
		c.close();
		return ids;
	}

	/** Loads all the user's businesses into data (newest first); the listener then gets flag. */
	public synchronized void queryBusinessAllList(Context context, int teamId, int userId, CustomerData data,
			OnSqlHelperListener listener, Object flag) {
		ArrayList<Integer> ids = readBusiness(getReadableDatabase().rawQuery("SELECT " + CRM_BUSINESS_COLUMNS
				+ " FROM crm_business WHERE team_id = ? AND user_id = ? ORDER BY update_time DESC",
				crmArgs(teamId, userId)), data);
		data.clearBusinessList();
		for (int i = 0; i < ids.size(); i++) {
			data.addBusinessList(i, ids.get(i));
		}
		if (listener != null) {
			listener.onSqlHelper(flag);
		}
	}

	/** Loads one customer's businesses into data and the customer's business list. */
	public synchronized void queryBusiness(Context context, int teamId, int userId, int customerId,
			CustomerData data, OnSqlHelperListener listener, Object flag) {
		ArrayList<Integer> ids = readBusiness(getReadableDatabase().rawQuery("SELECT " + CRM_BUSINESS_COLUMNS
				+ " FROM crm_business WHERE team_id = ? AND user_id = ? AND customer_id = ? ORDER BY update_time DESC",
				crmArgs(teamId, userId, customerId)), data);
		CustomerItem customer = data.getCustomerMap(customerId);
		customer.getBusinessList().clear();
		customer.getBusinessList().addAll(ids);
		if (listener != null) {
			listener.onSqlHelper(flag);
		}
	}

	public synchronized void insertBusiness(Context context, int teamId, int userId, int customerId, BusinessItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("business_id", item.getBusiness_id());
		v.put("customer_id", customerId);
		v.put("customer_name", item.getCustomer_name());
		v.put("business_name", item.getBusiness_name());
		v.put("presell", item.getPresell());
		v.put("deal_date", item.getDeal_date());
		v.put("sell_step", item.getSell_step());
		v.put("business_note", item.getBusiness_note());
		v.put("leader_id", item.getLeader());
		v.put("responsible", item.getResponsible());
		v.put("joined", item.getJoined());
		v.put("under", item.getUnder());
		v.put("mark_flag", item.getMark_flag());
		v.put("unread", item.getUnread());
		v.put("create_time", item.getCreate_time());
		v.put("update_time", item.getUpdate_time());
		getWritableDatabase().replace("crm_business", null, v);
	}

	public void updateBusinessInfo(Context context, int teamId, int userId, BusinessItem item) {
		insertBusiness(context, teamId, userId, item.getCustomer_id(), item);
	}

	public synchronized void deleteBusiness(Context context, int teamId, int userId, int businessId) {
		getWritableDatabase().delete("crm_business", "team_id = ? AND user_id = ? AND business_id = ?",
				crmArgs(teamId, userId, businessId));
		deleteBusinessContacter(context, teamId, userId, businessId);
	}

	/** Loads the business's linked contact ids into its BusinessItem. */
	public synchronized void queryBusinessContacter(Context context, int teamId, int userId, int businessId,
			CustomerData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT contacter_id FROM crm_business_contacter"
				+ " WHERE team_id = ? AND user_id = ? AND business_id = ? ORDER BY rowid", crmArgs(teamId, userId, businessId));
		BusinessItem item = data.getBusinessMap(businessId);
		item.clearContacterList();
		while (c.moveToNext()) {
			item.addContacterList(c.getInt(0));
		}
		c.close();
	}

	public synchronized void deleteBusinessContacter(Context context, int teamId, int userId, int businessId) {
		getWritableDatabase().delete("crm_business_contacter", "team_id = ? AND user_id = ? AND business_id = ?",
				crmArgs(teamId, userId, businessId));
	}

	public synchronized void insertBusinessContacter(Context context, int teamId, int userId, int businessId,
			int contacterId) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("business_id", businessId);
		v.put("contacter_id", contacterId);
		getWritableDatabase().insert("crm_business_contacter", null, v);
	}

	/** Loads one customer's contacts into data and the customer's contact list. */
	public synchronized void queryContacter(Context context, int teamId, int userId, int customerId, CustomerData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT contacter_id, contacter_name, job, mobile FROM crm_contacter"
				+ " WHERE team_id = ? AND user_id = ? AND customer_id = ? ORDER BY contacter_id", crmArgs(teamId, userId, customerId));
		CustomerItem customer = data.getCustomerMap(customerId);
		customer.clearContacterList();
		while (c.moveToNext()) {
			ContacterItem item = data.getContacterMap(c.getInt(0));
			item.setContacter_id(c.getInt(0));
			item.setCustomer_id(customerId);
			item.setContacter_name(c.getString(1));
			item.setJob(c.getString(2));
			item.setMobile(c.getString(3));
			customer.addContacterList(item.getContacter_id());
		}
		c.close();
	}

	public synchronized void insertContacter(Context context, int teamId, int userId, ContacterItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("contacter_id", item.getContacter_id());
		v.put("customer_id", item.getCustomer_id());
		v.put("contacter_name", item.getContacter_name());
		v.put("job", item.getJob());
		v.put("mobile", item.getMobile());
		getWritableDatabase().replace("crm_contacter", null, v);
	}

	public void updateCustomerInfo(Context context, int teamId, int userId, CustomerItem item) {
		insertCustomer(context, teamId, userId, item);
	}

	public synchronized void updateCustomerUnReadNum(Context context, int teamId, int userId, int customerId, int unread) {
		ContentValues v = new ContentValues();
		v.put("unread", unread);
		getWritableDatabase().update("crm_customer", v, "team_id = ? AND user_id = ? AND customer_id = ?",
				crmArgs(teamId, userId, customerId));
	}

	public synchronized void updateBusinessUnReadNum(Context context, int teamId, int userId, int businessId, int unread) {
		ContentValues v = new ContentValues();
		v.put("unread", unread);
		getWritableDatabase().update("crm_business", v, "team_id = ? AND user_id = ? AND business_id = ?",
				crmArgs(teamId, userId, businessId));
	}

	/** The business picker's link of a contract to a business: the cached contract row replaced. */
	public void updateContractInfo(Context context, int teamId, int userId, ContractItem item) {
		insertContract(context, teamId, userId, item);
	}

	// --- contracts ---
	// Contracts with their contacts, repay plans, repayments and invoices, and the contract
	// progresses with their replies. Rows are the user's own copy (team_id, user_id).

	static void onCreateContracts(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_contract (team_id INTEGER, user_id INTEGER, con_id INTEGER,"
				+ " customer_id INTEGER, business_id INTEGER, con_name TEXT, con_status INTEGER, total_money REAL,"
				+ " sprll2 TEXT, unread INTEGER, create_time INTEGER, update_time INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, con_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_contract_contacter (team_id INTEGER, user_id INTEGER,"
				+ " con_id INTEGER, contacter_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_repay_plan (team_id INTEGER, user_id INTEGER, con_id INTEGER,"
				+ " plan_id INTEGER, plan_times INTEGER, plan_money REAL, back_money REAL, invoice_money REAL,"
				+ " plan_time INTEGER, note TEXT, is_repay INTEGER, PRIMARY KEY (team_id, user_id, plan_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_repay_log (team_id INTEGER, user_id INTEGER, con_id INTEGER,"
				+ " plan_id INTEGER, repay_id INTEGER, repay_time INTEGER, repay_money REAL, repay_note TEXT,"
				+ " is_open_invoice INTEGER, pay_type INTEGER, PRIMARY KEY (team_id, user_id, repay_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_invoice_log (team_id INTEGER, user_id INTEGER, con_id INTEGER,"
				+ " plan_id INTEGER, invoice_id INTEGER, invoice_time INTEGER, invoice_money REAL, invoice_note TEXT,"
				+ " is_open_invoice INTEGER, PRIMARY KEY (team_id, user_id, invoice_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_contract_progress (team_id INTEGER, user_id INTEGER,"
				+ " pro_id INTEGER, con_id INTEGER, submit_id INTEGER, submit_name TEXT, submit_head TEXT, lebel TEXT,"
				+ " content TEXT, voice_url TEXT, vseconds INTEGER, addr TEXT, latitude REAL, longitude REAL,"
				+ " create_time INTEGER, pic_json TEXT, PRIMARY KEY (team_id, user_id, pro_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_contract_reply (team_id INTEGER, user_id INTEGER,"
				+ " reply_id INTEGER, pro_id INTEGER, con_id INTEGER, replyer_id INTEGER, replyer_name TEXT,"
				+ " recver_id INTEGER, recver_name TEXT, reply_type INTEGER, reply_time INTEGER, content TEXT,"
				+ " is_read INTEGER, PRIMARY KEY (team_id, user_id, reply_id))");
	}

	public synchronized void insertContract(Context context, int teamId, int userId, ContractItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("con_id", item.getCon_id());
		v.put("customer_id", item.getCtm_id());
		v.put("business_id", item.getBus_id());
		v.put("con_name", item.getCon_name());
		v.put("con_status", item.getCon_status());
		v.put("total_money", item.getTotal_money());
		v.put("sprll2", item.getSprll2());
		v.put("unread", item.getUnread());
		v.put("create_time", item.getCreate_time());
		v.put("update_time", item.getUpdate_time());
		getWritableDatabase().replace("crm_contract", null, v);
	}

	/** Loads the contracts of one business into data and the business's contract list (newest first). */
	public synchronized void queryBusinessContract(Context context, int userId, int teamId, int customerId,
			int businessId, CustomerData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT con_id, customer_id, business_id, con_name, con_status,"
				+ " total_money, sprll2, unread, create_time, update_time FROM crm_contract WHERE team_id = ?"
				+ " AND user_id = ? AND customer_id = ? AND business_id = ? ORDER BY update_time DESC",
				crmArgs(teamId, userId, customerId, businessId));
		BusinessItem business = data.getBusinessMap(businessId);
		business.clearContractList();
		while (c.moveToNext()) {
			ContractItem item = data.getContractMap(c.getInt(0));
			item.setCon_id(c.getInt(0));
			item.setCtm_id(c.getInt(1));
			item.setBus_id(c.getInt(2));
			item.setCon_name(c.getString(3));
			item.setCon_status(c.getInt(4));
			item.setTotal_money(c.getDouble(5));
			item.setSprll2(c.getString(6));
			item.setUnread(c.getInt(7));
			item.setCreate_time(c.getInt(8));
			item.setUpdate_time(c.getInt(9));
			business.addContractList(item.getCon_id());
		}
		c.close();
	}

	/** The contract's unread reply count. */
	public synchronized void updateContractInfoSize(Context context, int teamId, int userId, int conId, int size) {
		ContentValues v = new ContentValues();
		v.put("unread", size);
		getWritableDatabase().update("crm_contract", v, "team_id = ? AND user_id = ? AND con_id = ?",
				crmArgs(teamId, userId, conId));
	}

	/** Stores the item's read state (its unread count). */
	public void updateContractInfoRead(Context context, int teamId, int userId, ContractItem item) {
		updateContractInfoSize(context, teamId, userId, item.getCon_id(), item.getUnread());
	}

	/** The contract's contact ids become exactly ids. */
	public synchronized void insertContractContacter(Context context, int teamId, int userId, int conId,
			ArrayList<Integer> ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("crm_contract_contacter", "team_id = ? AND user_id = ? AND con_id = ?", crmArgs(teamId, userId, conId));
		for (int id : ids) {
			ContentValues v = new ContentValues();
			v.put("team_id", teamId);
			v.put("user_id", userId);
			v.put("con_id", conId);
			v.put("contacter_id", id);
			db.insert("crm_contract_contacter", null, v);
		}
	}

	/** Loads the contract's contacts (ids into its ContractItem, names into data). */
	public synchronized void queryContractContacter(Context context, int teamId, int userId, int conId,
			CustomerData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT l.contacter_id, t.contacter_name, t.job, t.mobile,"
				+ " t.customer_id FROM crm_contract_contacter l LEFT JOIN crm_contacter t ON t.team_id = l.team_id"
				+ " AND t.user_id = l.user_id AND t.contacter_id = l.contacter_id WHERE l.team_id = ?"
				+ " AND l.user_id = ? AND l.con_id = ? ORDER BY l.rowid", crmArgs(teamId, userId, conId));
		ContractItem contract = data.getContractMap(conId);
		contract.clearContacterList();
		while (c.moveToNext()) {
			contract.addContacterList(c.getInt(0));
			if (!c.isNull(1)) {
				ContacterItem item = data.getContacterMap(c.getInt(0));
				item.setContacter_id(c.getInt(0));
				item.setContacter_name(c.getString(1));
				item.setJob(c.getString(2));
				item.setMobile(c.getString(3));
				item.setCustomer_id(c.getInt(4));
			}
		}
		c.close();
	}

	/** One contact, or null when not stored. */
	public synchronized ContacterItem queryContacterItem(Context context, int teamId, int userId, int contacterId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT customer_id, contacter_name, job, mobile FROM crm_contacter"
				+ " WHERE team_id = ? AND user_id = ? AND contacter_id = ?", crmArgs(teamId, userId, contacterId));
		ContacterItem item = null;
		if (c.moveToFirst()) {
			item = new ContacterItem();
			item.setContacter_id(contacterId);
			item.setCustomer_id(c.getInt(0));
			item.setContacter_name(c.getString(1));
			item.setJob(c.getString(2));
			item.setMobile(c.getString(3));
		}
		c.close();
		return item;
	}

	public synchronized void insertRepayPlan(Context context, int teamId, int userId, PlanItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("con_id", item.getCon_id());
		v.put("plan_id", item.getPlan_id());
		v.put("plan_times", item.getPlan_times());
		v.put("plan_money", item.getPlan_money());
		v.put("back_money", item.getBack_money());
		v.put("invoice_money", item.getInvoice_money());
		v.put("plan_time", item.getPlan_time());
		v.put("note", item.getNote());
		v.put("is_repay", item.getIs_repay());
		getWritableDatabase().replace("crm_repay_plan", null, v);
	}

	/** Drops the contract's stored plans (before a fresh list from the server). */
	public synchronized void deleteRepayPlan(Context context, int teamId, int userId, int conId) {
		getWritableDatabase().delete("crm_repay_plan", "team_id = ? AND user_id = ? AND con_id = ?",
				crmArgs(teamId, userId, conId));
	}

	private static final String PLAN_COLUMNS = "con_id, plan_id, plan_times, plan_money, back_money, invoice_money,"
			+ " plan_time, note, is_repay";

	private static PlanItem readPlan(Cursor c) {
		PlanItem item = new PlanItem();
		item.setCon_id(c.getInt(0));
		item.setPlan_id(c.getInt(1));
		item.setPlan_times(c.getInt(2));
		item.setPlan_money(c.getDouble(3));
		item.setBack_money(c.getDouble(4));
		item.setInvoice_money(c.getDouble(5));
		item.setPlan_time(c.getLong(6));
		item.setNote(c.getString(7));
		item.setIs_repay(c.getInt(8));
		return item;
	}

	/** Loads the contract's plans into data, by period. */
	public synchronized void queryRepayPlan(Context context, int teamId, int userId, int conId, PaymentData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + PLAN_COLUMNS + " FROM crm_repay_plan WHERE team_id = ?"
				+ " AND user_id = ? AND con_id = ? ORDER BY plan_times", crmArgs(teamId, userId, conId));
		data.clearPlanList();
		while (c.moveToNext()) {
			data.addPlanList(readPlan(c));
		}
		c.close();
	}

	/** One plan; an empty one (its ids set) when not stored. */
	public synchronized PlanItem queryRepayPlanItem(Context context, int teamId, int userId, int conId, int planId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + PLAN_COLUMNS + " FROM crm_repay_plan WHERE team_id = ?"
				+ " AND user_id = ? AND con_id = ? AND plan_id = ?", crmArgs(teamId, userId, conId, planId));
		PlanItem item;
		if (c.moveToFirst()) {
			item = readPlan(c);
		} else {
			item = new PlanItem();
			item.setCon_id(conId);
			item.setPlan_id(planId);
		}
		c.close();
		return item;
	}

	/** The plan's repaid and invoiced totals. */
	public synchronized void updateRepayPlanMoney(Context context, int teamId, int userId, PlanItem item) {
		ContentValues v = new ContentValues();
		v.put("back_money", item.getBack_money());
		v.put("invoice_money", item.getInvoice_money());
		getWritableDatabase().update("crm_repay_plan", v, "team_id = ? AND user_id = ? AND plan_id = ?",
				crmArgs(teamId, userId, item.getPlan_id()));
	}

	/** Drops the plan's stored repayments and invoices (before a fresh list from the server). */
	public synchronized void deleteRepayPlanLog(Context context, int teamId, int userId, int planId) {
		getWritableDatabase().delete("crm_repay_log", "team_id = ? AND user_id = ? AND plan_id = ?",
				crmArgs(teamId, userId, planId));
		getWritableDatabase().delete("crm_invoice_log", "team_id = ? AND user_id = ? AND plan_id = ?",
				crmArgs(teamId, userId, planId));
	}

	public synchronized void insertRepayLog(Context context, int teamId, int userId, RepayItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("con_id", item.getCon_id());
		v.put("plan_id", item.getPlan_id());
		v.put("repay_id", item.getRepay_id());
		v.put("repay_time", item.getRepay_time());
		v.put("repay_money", item.getRepay_money());
		v.put("repay_note", item.getRepay_note());
		v.put("is_open_invoice", item.getIs_open_invoice());
		v.put("pay_type", item.getPay_type());
		getWritableDatabase().replace("crm_repay_log", null, v);
	}

	public void updateRepayLog(Context context, int teamId, int userId, RepayItem item) {
		insertRepayLog(context, teamId, userId, item);
	}

	public synchronized void deleteRepayLogItem(Context context, int teamId, int userId, int conId, int planId,
			int repayId) {
		getWritableDatabase().delete("crm_repay_log", "team_id = ? AND user_id = ? AND con_id = ? AND plan_id = ?"
				+ " AND repay_id = ?", crmArgs(teamId, userId, conId, planId, repayId));
	}

	/** Loads the plan's repayments into its repay list. */
	public synchronized void queryRepayLog(Context context, int teamId, int userId, PlanItem plan) {
		Cursor c = getReadableDatabase().rawQuery("SELECT repay_id, repay_time, repay_money, repay_note,"
				+ " is_open_invoice, pay_type FROM crm_repay_log WHERE team_id = ? AND user_id = ? AND plan_id = ?"
				+ " ORDER BY repay_time DESC", crmArgs(teamId, userId, plan.getPlan_id()));
		plan.getRepayList().clear();
		while (c.moveToNext()) {
			RepayItem item = new RepayItem();
			item.setCon_id(plan.getCon_id());
			item.setPlan_id(plan.getPlan_id());
			item.setRepay_id(c.getInt(0));
			item.setRepay_time(c.getLong(1));
			item.setRepay_money(c.getDouble(2));
			item.setRepay_note(c.getString(3));
			item.setIs_open_invoice(c.getInt(4));
			item.setPay_type(c.getInt(5));
			plan.getRepayList().add(item);
		}
		c.close();
	}

	public synchronized void insertInvoiceLog(Context context, int teamId, int userId, InvoiceItem item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("con_id", item.getCon_id());
		v.put("plan_id", item.getPlan_id());
		v.put("invoice_id", item.getInvoice_id());
		v.put("invoice_time", item.getInvoice_time());
		v.put("invoice_money", item.getInvoice_money());
		v.put("invoice_note", item.getInvoice_note());
		v.put("is_open_invoice", item.getIs_open_invoice());
		getWritableDatabase().replace("crm_invoice_log", null, v);
	}

	public void updateInvoiceLog(Context context, int teamId, int userId, InvoiceItem item) {
		insertInvoiceLog(context, teamId, userId, item);
	}

	public synchronized void deleteInvoiceLogItem(Context context, int teamId, int userId, int conId, int planId,
			int invoiceId) {
		getWritableDatabase().delete("crm_invoice_log", "team_id = ? AND user_id = ? AND con_id = ? AND plan_id = ?"
				+ " AND invoice_id = ?", crmArgs(teamId, userId, conId, planId, invoiceId));
	}

	/** Loads the plan's invoices into its invoice list. */
	public synchronized void queryInvoiceLog(Context context, int teamId, int userId, PlanItem plan) {
		Cursor c = getReadableDatabase().rawQuery("SELECT invoice_id, invoice_time, invoice_money, invoice_note,"
				+ " is_open_invoice FROM crm_invoice_log WHERE team_id = ? AND user_id = ? AND plan_id = ?"
				+ " ORDER BY invoice_time DESC", crmArgs(teamId, userId, plan.getPlan_id()));
		plan.getInvoiceList().clear();
		while (c.moveToNext()) {
			InvoiceItem item = new InvoiceItem();
			item.setCon_id(plan.getCon_id());
			item.setPlan_id(plan.getPlan_id());
			item.setInvoice_id(c.getInt(0));
			item.setInvoice_time(c.getLong(1));
			item.setInvoice_money(c.getDouble(2));
			item.setInvoice_note(c.getString(3));
			item.setIs_open_invoice(c.getInt(4));
			plan.getInvoiceList().add(item);
		}
		c.close();
	}

	/** Stores a contract progress; its pictures as pic_json ([{small_pic, big_pic}]). */
	public synchronized void insertContractProgress(Context context, int teamId, int userId, InfoProgressItem item) {
		JSONArray pics = new JSONArray();
		try {
			for (ImageUrlItem url : item.getImageList()) {
				pics.put(new JSONObject().put("small_pic", url.getSmall_pic_url()).put("big_pic", url.getBig_pic_url()));
			}
		} catch (JSONException e) {
		}
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("pro_id", item.getPro_id());
		v.put("con_id", item.getCon_id());
		v.put("submit_id", item.getSubmit_id());
		v.put("submit_name", item.getSubmit_name());
		v.put("submit_head", item.getSubmit_head());
		v.put("lebel", item.getLebel());
		v.put("content", item.getContent());
		v.put("voice_url", item.getVoice_url());
		v.put("vseconds", item.getVseconds());
		v.put("addr", item.getAddr());
		v.put("latitude", item.getLatitude());
		v.put("longitude", item.getLongitude());
		v.put("create_time", item.getCreate_time());
		v.put("pic_json", pics.toString());
		getWritableDatabase().replace("crm_contract_progress", null, v);
	}

	/** One contract progress with its reply ids (oldest first), or null when not stored. */
	public synchronized InfoProgressItem queryContractProgressItem(Context context, int userId, int teamId, int proId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT con_id, submit_id, submit_name, submit_head, lebel, content,"
				+ " voice_url, vseconds, addr, latitude, longitude, create_time, pic_json FROM crm_contract_progress"
				+ " WHERE team_id = ? AND user_id = ? AND pro_id = ?", crmArgs(teamId, userId, proId));
		InfoProgressItem item = null;
		if (c.moveToFirst()) {
			item = new InfoProgressItem();
			item.setPro_id(proId);
			item.setCon_id(c.getInt(0));
			item.setSubmit_id(c.getInt(1));
			item.setSubmit_name(c.getString(2));
			item.setSubmit_head(c.getString(3));
			item.setLebel(c.getString(4));
			item.setContent(c.getString(5));
			item.setVoice_url(c.getString(6));
			item.setVseconds(c.getInt(7));
			item.setAddr(c.getString(8));
			item.setLatitude(c.getDouble(9));
			item.setLongitude(c.getDouble(10));
			item.setCreate_time(c.getInt(11));
			try {
				JSONArray pics = new JSONArray(c.getString(12));
				for (int i = 0; i < pics.length(); i++) {
					ImageUrlItem url = new ImageUrlItem();
					url.setSmall_pic_url(pics.getJSONObject(i).optString("small_pic"));
					url.setBig_pic_url(pics.getJSONObject(i).optString("big_pic"));
					item.getImageList().add(url);
				}
			} catch (JSONException e) {
			}
		}
		c.close();
		if (item != null) {
			Cursor r = getReadableDatabase().rawQuery("SELECT reply_id FROM crm_contract_reply WHERE team_id = ?"
					+ " AND user_id = ? AND pro_id = ? ORDER BY reply_time, reply_id", crmArgs(teamId, userId, proId));
			while (r.moveToNext()) {
				item.addReplyList(r.getInt(0));
			}
			r.close();
		}
		return item;
	}

	private static final String REPLY_COLUMNS = "reply_id, pro_id, replyer_id, replyer_name, recver_id, recver_name,"
			+ " reply_type, reply_time, content";

	private static ReportReplyItem readReply(Cursor c) {
		ReportReplyItem item = new ReportReplyItem();
		item.setReplyId(c.getInt(0));
		item.setReportId(c.getInt(1));
		item.setReplyerId(c.getInt(2));
		item.setReplyerName(c.getString(3));
		item.setReplyRecverId(c.getInt(4));
		item.setReplyRecverName(c.getString(5));
		item.setReplyType(c.getInt(6));
		item.setReplyTime(c.getInt(7));
		item.setReplyContent(c.getString(8));
		return item;
	}

	/** Loads the progress's replies into data (by id) and into its progress item's reply list. */
	public synchronized void queryContractProgressReplyToProId(Context context, int teamId, int userId, int proId,
			InfoProgressData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + REPLY_COLUMNS + " FROM crm_contract_reply"
				+ " WHERE team_id = ? AND user_id = ? AND pro_id = ? ORDER BY reply_time, reply_id",
				crmArgs(teamId, userId, proId));
		InfoProgressItem progress = data.getProgressMap(proId);
		while (c.moveToNext()) {
			ReportReplyItem item = readReply(c);
			data.putReplyMap(item.getReplyId(), item);
			progress.addReplyList(item.getReplyId());
		}
		c.close();
	}

	public synchronized ReportReplyItem queryContractProgressReplyItem(Context context, int userId, int teamId,
			int replyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + REPLY_COLUMNS + " FROM crm_contract_reply"
				+ " WHERE team_id = ? AND user_id = ? AND reply_id = ?", crmArgs(teamId, userId, replyId));
		ReportReplyItem item = c.moveToFirst() ? readReply(c) : null;
		c.close();
		return item;
	}

	/**
	 * Stores a reply of a contract progress (its ReportId is the progress id) unless it is stored
	 * already; a new one is unread (newly) unless the user wrote it. Returns true when it was new.
	 */
	public synchronized boolean insertContractProgressReply(Context context, int userId, int teamId,
			ReportReplyItem item) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT reply_id FROM crm_contract_reply WHERE team_id = ? AND user_id = ?"
				+ " AND reply_id = ?", crmArgs(teamId, userId, item.getReplyId()));
		boolean stored = c.moveToFirst();
		c.close();
		if (stored) {
			return false;
		}
		int conId = 0;
		c = db.rawQuery("SELECT con_id FROM crm_contract_progress WHERE team_id = ? AND user_id = ? AND pro_id = ?",
				crmArgs(teamId, userId, item.getReportId()));
		if (c.moveToFirst()) {
			conId = c.getInt(0);
		}
		c.close();
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("reply_id", item.getReplyId());
		v.put("pro_id", item.getReportId());
		v.put("con_id", conId);
		v.put("replyer_id", item.getReplyerId());
		v.put("replyer_name", item.getReplyerName());
		v.put("recver_id", item.getReplyRecverId());
		v.put("recver_name", item.getReplyRecverName());
		v.put("reply_type", item.getReplyType());
		v.put("reply_time", item.getReplyTime());
		v.put("content", item.getReplyContent());
		v.put("is_read", item.getReplyerId() == userId ? 1 : 0);
		db.insert("crm_contract_reply", null, v);
		return true;
	}

	/** Adds the contract's replies with is_read (0 newly, 1 read) to data's newly list, newest first. */
	public synchronized boolean queryContractProgressReplyNewly(Context context, int teamId, int userId, int conId,
			int isRead, InfoProgressData data) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + REPLY_COLUMNS + " FROM crm_contract_reply"
				+ " WHERE team_id = ? AND user_id = ? AND con_id = ? AND is_read = ? ORDER BY reply_time DESC, reply_id DESC",
				crmArgs(teamId, userId, conId, isRead));
		while (c.moveToNext()) {
			ReportReplyItem item = readReply(c);
			data.putReplyMap(item.getReplyId(), item);
			data.addNewlyList(item.getReplyId());
		}
		c.close();
		return true;
	}

	public synchronized int queryContractProgressReplyNewlySize(Context context, int userId, int teamId, int conId,
			int isRead) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM crm_contract_reply WHERE team_id = ?"
				+ " AND user_id = ? AND con_id = ? AND is_read = ?", crmArgs(teamId, userId, conId, isRead));
		int size = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return size;
	}

	/** Marks all the contract's replies read. */
	public synchronized void updateContractProgressReplyNewly(Context context, int userId, int teamId, int conId) {
		ContentValues v = new ContentValues();
		v.put("is_read", 1);
		getWritableDatabase().update("crm_contract_reply", v, "team_id = ? AND user_id = ? AND con_id = ?",
				crmArgs(teamId, userId, conId));
	}

	// --- customer progress ---
	// Follow-ups of customers, businesses and clues (is_clue 1: customer_id is the clue's id) and
	// their replies. is_read of a reply is the user's own flag: the replies of others
	// arrive unread when they were meant for the user and not yet seen.

	static void onCreateCustomerProgress(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_progress (team_id INTEGER, user_id INTEGER, pro_id INTEGER,"
				+ " customer_id INTEGER, business_id INTEGER, business_name TEXT, submit_id INTEGER, submit_name TEXT,"
				+ " submit_head TEXT, lebel TEXT, content TEXT, voice_url TEXT, vseconds INTEGER, addr TEXT,"
				+ " longitude TEXT, latitude TEXT, pic_json TEXT, create_time INTEGER, update_time INTEGER,"
				+ " PRIMARY KEY (team_id, user_id, pro_id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS crm_progress_reply (team_id INTEGER, user_id INTEGER, reply_id INTEGER,"
				+ " pro_id INTEGER, customer_id INTEGER, business_id INTEGER, is_clue INTEGER, replyer_id INTEGER,"
				+ " replyer_name TEXT, recver_id INTEGER, recver_name TEXT, reply_type INTEGER, reply_time INTEGER,"
				+ " content TEXT, is_read INTEGER, PRIMARY KEY (team_id, user_id, reply_id))");
	}

	public synchronized void insertCustomerProgress(Context context, int userId, int teamId, CustomerProgressData item) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("pro_id", item.getProId());
		v.put("customer_id", item.getCustomerId());
		v.put("business_id", item.getProBusinessId());
		v.put("business_name", item.getProBusinessName());
		v.put("submit_id", item.getProSubmitterId());
		v.put("submit_name", item.getProSubmitterName());
		v.put("submit_head", item.getProSubmitterHead());
		v.put("lebel", item.getProLebel());
		v.put("content", item.getProContent());
		v.put("voice_url", item.getProAudioPath());
		v.put("vseconds", item.getProAudioTimeLen());
		v.put("addr", item.getProLocationStr());
		v.put("longitude", item.getProLongitude());
		v.put("latitude", item.getProLatitude());
		v.put("pic_json", item.getProPicJson());
		v.put("create_time", item.getProCreateTime());
		v.put("update_time", item.getProUpdateTime());
		getWritableDatabase().replace("crm_progress", null, v);
	}

	public synchronized boolean isCustomerProgressStored(Context context, int teamId, int userId, int proId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT pro_id FROM crm_progress WHERE team_id = ? AND user_id = ?"
				+ " AND pro_id = ?", crmArgs(teamId, userId, proId));
		boolean stored = c.moveToFirst();
		c.close();
		return stored;
	}

	/**
	 * Loads one progress (when stored) with its replies into the manager; its id becomes the
	 * manager's only source id either way, so a progress not stored yet is asked for by id.
	 */
	public synchronized void queryCustomerProgressByProId(Context context, int teamId, int userId, int customerId,
			int proId, CustomerProgressDataManager manager) {
		Cursor c = getReadableDatabase().rawQuery("SELECT customer_id, business_id, business_name, submit_id,"
				+ " submit_name, submit_head, lebel, content, voice_url, vseconds, addr, longitude, latitude, pic_json,"
				+ " create_time, update_time FROM crm_progress WHERE team_id = ? AND user_id = ? AND pro_id = ?",
				crmArgs(teamId, userId, proId));
		manager.clearSrcProIdList();
		manager.addSrcProId(proId);
		CustomerProgressData item = manager.getCustomerProgressData(proId);
		if (c.moveToFirst()) {
			item.setCustomerId(c.getInt(0));
			item.setProBusinessId(c.getInt(1));
			item.setProBusinessName(c.getString(2));
			item.setProSubmitterId(c.getInt(3));
			item.setProSubmitterName(c.getString(4));
			item.setProSubmitterHead(c.getString(5));
			item.setProLebel(c.getString(6));
			item.setProContent(c.getString(7));
			item.setProAudioPath(c.getString(8));
			item.setProAudioTimeLen(c.getInt(9));
			item.setProMsgType(!TextUtils.isEmpty(item.getProAudioPath()) && item.getProAudioTimeLen() > 0 ? 1 : 0);
			item.setProLocationStr(c.getString(10));
			item.setProLongitude(c.getString(11));
			item.setProLatitude(c.getString(12));
			item.setProPicJson(c.getString(13));
			item.setProCreateTime(c.getInt(14));
			item.setProUpdateTime(c.getInt(15));
			item.setIsGetDetail(1);
			item.clearProImgUrls();
			try {
				JSONArray pics = new JSONArray(c.getString(13));
				for (int i = 0; i < pics.length(); i++) {
					ImageUrlItem url = new ImageUrlItem();
					url.setSmall_pic_url(TextLogic.getIntent().deCodeUrl(pics.getJSONObject(i).optString("small_pic")));
					url.setBig_pic_url(TextLogic.getIntent().deCodeUrl(pics.getJSONObject(i).optString("big_pic")));
					item.addProImgUrls(url);
				}
			} catch (JSONException e) {
			}
		} else {
			item.setCustomerId(customerId);
		}
		c.close();
		queryCustomerProgressReply(context, userId, teamId, proId, manager);
	}

	private static final String PROGRESS_REPLY_COLUMNS = "reply_id, pro_id, replyer_id, replyer_name, recver_id,"
			+ " recver_name, reply_type, reply_time, content";

	private static void readProgressReply(Cursor c, ReportReplyItem item) {
		item.setReplyId(c.getInt(0));
		item.setReportId(c.getInt(1));
		item.setReplyerId(c.getInt(2));
		item.setReplyerName(c.getString(3));
		item.setReplyRecverId(c.getInt(4));
		item.setReplyRecverName(c.getString(5));
		item.setReplyType(c.getInt(6));
		item.setReplyTime(c.getInt(7));
		item.setReplyContent(c.getString(8));
	}

	/** Loads the progress's replies, oldest first, into the manager's reply list. */
	public synchronized void queryCustomerProgressReply(Context context, int userId, int teamId, int proId,
			CustomerProgressDataManager manager) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + PROGRESS_REPLY_COLUMNS + " FROM crm_progress_reply"
				+ " WHERE team_id = ? AND user_id = ? AND pro_id = ? ORDER BY reply_time, reply_id",
				crmArgs(teamId, userId, proId));
		ArrayList<Integer> list = manager.getReplyList(proId);
		list.clear();
		while (c.moveToNext()) {
			ReportReplyItem item = manager.getReplyItem(c.getInt(0));
			readProgressReply(c, item);
			item.setReplyNameCS(null);
			item.setReplyContentCS(null);
			list.add(item.getReplyId());
		}
		c.close();
	}

	/** Stores a reply with isRead; a reply already stored keeps its is_read. */
	public synchronized void insertCustomerProgressReply(Context context, int userId, int teamId, int customerId,
			int businessId, int isClue, ReportReplyItem item, int isRead) {
		ContentValues v = new ContentValues();
		v.put("team_id", teamId);
		v.put("user_id", userId);
		v.put("reply_id", item.getReplyId());
		v.put("pro_id", item.getReportId());
		v.put("customer_id", customerId);
		v.put("business_id", businessId);
		v.put("is_clue", isClue);
		v.put("replyer_id", item.getReplyerId());
		v.put("replyer_name", item.getReplyerName());
		v.put("recver_id", item.getReplyRecverId());
		v.put("recver_name", item.getReplyRecverName());
		v.put("reply_type", item.getReplyType());
		v.put("reply_time", item.getReplyTime());
		v.put("content", item.getReplyContent());
		v.put("is_read", isRead);
		SQLiteDatabase db = getWritableDatabase();
		if (db.insertWithOnConflict("crm_progress_reply", null, v, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			v.remove("is_read");
			db.update("crm_progress_reply", v, "team_id = ? AND user_id = ? AND reply_id = ?",
					crmArgs(teamId, userId, item.getReplyId()));
		}
	}

	private static String newlyWhere(int businessId) {
		return "team_id = ? AND user_id = ? AND customer_id = ? AND replyer_id != ? AND is_read = ?"
				+ (businessId != 0 ? " AND business_id = ?" : "");
	}

	private static String[] newlyArgs(int teamId, int userId, int customerId, int businessId, int isRead) {
		return businessId != 0 ? crmArgs(teamId, userId, customerId, userId, isRead, businessId)
				: crmArgs(teamId, userId, customerId, userId, isRead);
	}

	/**
	 * Appends the replies of others on a customer's (or business's, or clue's) progresses with that
	 * is_read to the manager, newest first; all of them at once, so the list is then complete.
	 */
	public synchronized boolean queryCustomerProgressReplyNewlyByCustomerId(Context context, int userId, int teamId,
			int customerId, int businessId, int isRead, CustomerProgressNewlyManager manager, int isClue) {
		String[] args = newlyArgs(teamId, userId, customerId, businessId, isRead);
		String[] withClue = new String[args.length + 1];
		System.arraycopy(args, 0, withClue, 0, args.length);
		withClue[args.length] = String.valueOf(isClue);
		Cursor c = getReadableDatabase().rawQuery("SELECT " + PROGRESS_REPLY_COLUMNS + " FROM crm_progress_reply WHERE "
				+ newlyWhere(businessId) + " AND is_clue = ? ORDER BY reply_time DESC, reply_id DESC", withClue);
		while (c.moveToNext()) {
			ReportReplyItem item = new ReportReplyItem();
			readProgressReply(c, item);
			manager.addReply(item.getReportId(), item);
		}
		c.close();
		return true;
	}

	/** {how many such replies, the replier of the newest}. */
	public synchronized int[] queryCustomerProgressReplyNewlyNUMByCustomerId(Context context, int userId, int teamId,
			int customerId, int businessId, int isRead) {
		Cursor c = getReadableDatabase().rawQuery("SELECT replyer_id FROM crm_progress_reply WHERE "
				+ newlyWhere(businessId) + " ORDER BY reply_time DESC", newlyArgs(teamId, userId, customerId, businessId, isRead));
		int[] ret = { c.getCount(), c.moveToFirst() ? c.getInt(0) : 0 };
		c.close();
		return ret;
	}

	/** Marks the replies on the customer's (or business's) progresses read. */
	public synchronized void updateCustomerProgressReplyNewlyStatusByCustomerId(Context context, int userId, int teamId,
			int customerId, int businessId) {
		ContentValues v = new ContentValues();
		v.put("is_read", 1);
		getWritableDatabase().update("crm_progress_reply", v, "team_id = ? AND user_id = ? AND customer_id = ?"
				+ (businessId != 0 ? " AND business_id = ?" : ""), businessId != 0
				? crmArgs(teamId, userId, customerId, businessId) : crmArgs(teamId, userId, customerId));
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
