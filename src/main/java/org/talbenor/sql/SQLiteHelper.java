package org.talbenor.sql;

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

import java.util.ArrayList;

import org.talbenor.data.DepartData;
import org.talbenor.data.GroupData;
import org.talbenor.system.ConfigManager;

import java.util.ArrayList;
import java.util.Map;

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
				+ " user_id INTEGER, apply_id INTEGER)");
		db.execSQL("CREATE TABLE lebel (team_id INTEGER, user_id INTEGER, kind INTEGER, sort INTEGER,"
				+ " name TEXT)");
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
