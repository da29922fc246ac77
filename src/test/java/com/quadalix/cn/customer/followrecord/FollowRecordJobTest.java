/*
 * Runs the follow-record screens end to end under Robolectric, against a fresh stub server for
 * each test, logging in through the login screen. Tests seed the server's tables where needed and
 * tap through screens with SaleBusinessJobTest's helpers: next builds the started screen, result
 * hands its answer back, waitFinish waits for it to close. Checks read the server's stored rows,
 * the phone's data and the drawn texts. The business field is set only by openRepliedFollowUp,
 * which the reply tests use to reach the business screen afterwards.
 */
package com.quadalix.cn.customer.followrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.Screens;
import com.quadalix.cn.customer.business.BusinessDetailActivity;
import com.quadalix.cn.customer.business.SaleBusinessJobTest;
import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.cn.customer.info.CustomerCreateFollow;
import com.quadalix.cn.customer.info.CustomerProgressNewlyInfoReply;
import com.quadalix.cn.customer.info.CustomerProgressNewlyReply;
import com.quadalix.cn.customer.info.LeaderUserActivity;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.Replies;
import stubserver.StubServer;

/**
 * The follow-record jobs from the start, as 刘强 (manages 华东销售组 with 陈静): this week's records by
 * type and one type's list with a record's place on the map; a record written from the list's "+"
 * (customer, type, text, current place); a new customer's leader chosen from the picker's "new"; a
 * follow-up written from a business's menu; the replies to his follow-ups, opened from the
 * business, with his reply and one pushed by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRecordJobTest {

	private StubServer server;
	private TeamApplication app;
	/**
	 * Set by openRepliedFollowUp; null in tests that do not call it.
	 */
	private BusinessDetailActivity business;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		// Every login in the test reaches this local server.
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		app.getTcpManager().onDestroyTcp();
		// The app's TCP teardown gets 300 ms before the server stops.
		Thread.sleep(300);
		server.stop();
	}

	/**
	 * Seeds one follow record on the server, stamped a minute before now so it falls in the recent
	 * period. It has no business (0) and fixed coordinates. The lebel key and its values are
	 * stored as given.
	 */
	private void record(int userId, int customerId, String lebel, String content, String addr) throws Exception {
		server.getData().add("follow_records", "pro_id", new JSONObject().put("customer_id", customerId)
				.put("business_id", 0).put("submit_id", userId).put("lebel", lebel).put("content", content)
				.put("addr", addr).put("longitude", "121.5").put("latitude", "31.2")
				.put("create_time", Replies.now() - 60).put("update_time", Replies.now() - 60));
	}

	@Test
	public void thisWeeksRecordsByTypeAndOneTypesList() throws Exception {
		// Two visits by two users and one call: the visit count reads 2, the call count 1, and
		// customers 1 and 3 make "关联客户2个".
		record(10004, 1, "拜访记录", "今天拜访了采购经理", "上海市浦东新区张江路88号");
		record(10005, 3, "拜访记录", "陈静拜访建材客户", "南京市鼓楼区");
		record(10005, 3, "电话记录", "电话跟进报价", "");
		final CustomerFollowRecord record = openFollowRecords();
		Logins.waitFor("this week's counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits on the visit count, as the counts arrive after the screen opens.
				return "2".equals(((TextView) record.findViewById(R.id.num_text_visit)).getText().toString());
			}
		});
		assertEquals("1", ((TextView) record.findViewById(R.id.num_text_phone)).getText().toString());
		assertTrue(Screens.texts(record).contains("关联客户2个"));

		record.findViewById(R.id.visit_layout).performClick();
		CustomerFollowRecordDetail detail = (CustomerFollowRecordDetail) SaleBusinessJobTest.next(app, record);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		SaleBusinessJobTest.waitRows(list, "the visits", "今天拜访了采购经理", "陈静拜访建材客户");
		String rows = SaleBusinessJobTest.rows(list);
		// The call stays off the visits list, and the other user's visit is shown with her name.
		assertTrue(rows, !rows.contains("电话跟进报价") && rows.indexOf("陈静") >= 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a place view are passed over.
			TextView place = row == null ? null : (TextView) row.findViewById(R.id.location_text);
			if (place != null && "上海市浦东新区张江路88号".equals(place.getText().toString())) {
				place.performClick();
			}
		}
		// Read from the detail's shadow and not built; only the target and address are checked.
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("上海市浦东新区张江路88号", map.getStringExtra("addressName"));
	}

	@Test
	public void writeARecordForACustomerAtTheCurrentPlace() throws Exception {
		// A fake GPS fix: permission granted, provider on, and a last known location stamped now.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2799);
		here.setLongitude(120.1305);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		CreateFollowRecord create = openCreateFollowRecord();
		Activity picker = openCustomerPicker(create);
		ListView customers = (ListView) picker.findViewById(R.id.list_view);
		SaleBusinessJobTest.waitRows(customers, "the customers", "杭州云帆科技有限公司");
		SaleBusinessJobTest.click(customers, "杭州云帆科技有限公司");
		// The picker closes on its own after the tap; its result is then handed back.
		SaleBusinessJobTest.waitFinish(picker);
		SaleBusinessJobTest.result(create, picker);
		assertEquals("杭州云帆科技有限公司", ((TextView) create.findViewById(R.id.ctm_text)).getText().toString());
		GridView labels = (GridView) create.findViewById(R.id.follow_lebel_grid);
		// Grid position 0 is the visit label, stored below as "拜访记录".
		labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
		SaleBusinessJobTest.type(create, R.id.follow_edit, "拜访技术总监，确认续费");
		create.findViewById(R.id.follow_location).performClick();
		Activity place = SaleBusinessJobTest.next(app, create);
		// Accepts the place screen's current location, whose latitude is stored below.
		place.findViewById(R.id.complete_text).performClick();
		SaleBusinessJobTest.result(create, place);
		create.findViewById(R.id.complete_text).performClick();
		SaleBusinessJobTest.waitFinish(create);
		assertEquals(CreateFollowRecord.resultCode_create, shadowOf(create).getResultCode());
		JSONArray records = server.getData().list("follow_records");
		// add appends, so the last row is the new record.
		JSONObject stored = records.getJSONObject(records.length() - 1);
		assertEquals(2, stored.getInt("customer_id"));
		assertEquals("拜访记录", stored.getString("lebel"));
		assertEquals("拜访技术总监，确认续费", stored.getString("content"));
		// The latitude is stored as a string and parsed for the check.
		assertEquals(30.2799, Double.parseDouble(stored.getString("latitude")), 0.0001);
	}

	@Test
	public void aNewCustomersLeaderChosenInTheDepartmentTree() throws Exception {
		Activity picker = openCustomerPicker(openCreateFollowRecord());
		// new_text opens the create-customer form.
		picker.findViewById(R.id.new_text).performClick();
		CreateCustomerActivity customer = (CreateCustomerActivity) SaleBusinessJobTest.next(app, picker);
		// The leader defaults to the logged-in user.
		assertEquals("刘强", ((TextView) customer.findViewById(R.id.leader_text)).getText().toString());
		SaleBusinessJobTest.type(customer, R.id.customer_name_edit, "宁波海通物流有限公司");
		customer.findViewById(R.id.leader_layout).performClick();
		LeaderUserActivity leader = (LeaderUserActivity) SaleBusinessJobTest.next(app, customer);
		ListView tree = (ListView) leader.findViewById(R.id.depart_data_list);
		SaleBusinessJobTest.waitRows(tree, "华东销售组's staff", "刘强", "陈静");
		SaleBusinessJobTest.click(tree, "陈静");
		// The picker sets its code on the tap, before finishing.
		assertEquals(10011, shadowOf(leader).getResultCode());
		SaleBusinessJobTest.result(customer, leader);
		assertEquals("陈静", ((TextView) customer.findViewById(R.id.leader_text)).getText().toString());
		customer.findViewById(R.id.submit_text).performClick();
		SaleBusinessJobTest.waitFinish(customer);
		JSONArray all = server.getData().list("customers");
		JSONObject stored = all.getJSONObject(all.length() - 1);
		assertEquals("宁波海通物流有限公司", stored.getString("customer_name"));
		// 10005 is the staff member picked in the tree.
		assertEquals(10005, stored.getInt("leader_id"));
		// The phone's customer map already holds the new customer, with getUnder of 1.
		assertEquals(1, app.getCustomerData().getCustomerMap(stored.getInt("customer_id")).getUnder());
	}

	@Test
	public void replyToAFollowUpAndSeeTheAnswerPushed() throws Exception {
		final CustomerProgressNewlyInfoReply info = openRepliedFollowUp();
		info.findViewById(R.id.handle_image).performClick();
		((EditText) info.findViewById(R.id.reply_edit)).setText("报价单今天发出");
		info.findViewById(R.id.reply_send_text).performClick();
		waitReply(info, "报价单今天发出");
		JSONArray replies = server.getData().list("progress_replies");
		// The last reply row is the one just sent.
		assertEquals("报价单今天发出", replies.getJSONObject(replies.length() - 1).getString("reply_content"));

		// 陈静 answers; the server pushes her reply (213), stamped with its time as the phone reckons it
		JSONObject answer = new JSONObject().put("pro_id", 1).put("con_id", 0).put("customer_id", 1)
				.put("business_id", 1).put("reply_uid", 10005).put("receiver_id", 10004).put("reply_type", 2)
				.put("reply_time", app.getCurrSystermTime()).put("reply_content", "收到，我来跟进").put("is_read", 1);
		// Stored first, so the server's data agrees with what it pushes.
		server.getData().add("progress_replies", "reply_id", answer);
		// A re-parsed copy takes the encoded fields, leaving the stored answer plain.
		server.push(10004, 213, new JSONObject(answer.toString()).put("reply_uname", Replies.enc("陈静"))
				.put("receiver_name", Replies.enc("刘强")).put("reply_content", Replies.enc("收到，我来跟进")));
		waitReply(info, "收到，我来跟进");
		// the stored, the sent and the pushed reply show their times; the open business counts the pushed one
		String listed = Screens.texts(info);
		// "Just now" is shown and "sending" is not: all replies carry confirmed times.
		assertTrue(listed, listed.contains(app.getString(R.string.time_just_now)) && !listed.contains(app.getString(R.string.reply_sending)));
		// Its earlier reply was read, so the bar counts only the pushed one.
		assertEquals(business.getString(R.string.follow_unread_reply_text, 1),
				((TextView) business.findViewById(R.id.unread_reply_text)).getText().toString());
		assertEquals(View.VISIBLE, business.findViewById(R.id.unread_reply_text).getVisibility());
	}

	@Test
	public void followUpFromTheBusinessMenuAndItsReplies() throws Exception {
		openRepliedFollowUp();

		// write a follow-up from the business's menu
		business.findViewById(R.id.menu_image).performClick();
		// Taps the follow-up entry in the business's popup menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.business_follow).performClick();
		CustomerCreateFollow follow = (CustomerCreateFollow) SaleBusinessJobTest.next(app, business);
		GridView labels = (GridView) follow.findViewById(R.id.follow_lebel_grid);
		// Grid position 1 is the call label, which the form shows at once.
		labels.performItemClick(labels.getAdapter().getView(1, null, labels), 1, 0);
		assertEquals("电话记录", ((TextView) follow.findViewById(R.id.follow_type)).getText().toString());
		SaleBusinessJobTest.type(follow, R.id.follow_edit, "电话沟通了付款方式");
		follow.findViewById(R.id.complete_text).performClick();
		SaleBusinessJobTest.waitFinish(follow);
		assertEquals(10021, shadowOf(follow).getResultCode());
		JSONObject stored = server.getData().find("follow_records", "pro_id",
				shadowOf(follow).getResultIntent().getIntExtra("progress_Id", 0));
		assertEquals("电话沟通了付款方式", stored.getString("content"));
		// Written from business 1's menu, so the record belongs to business 1.
		assertEquals(1, stored.getInt("business_id"));
		assertEquals("电话记录", stored.getString("lebel"));
	}

	/** Logs in as 刘强 and opens 销售动态 from the main screen's work tab. */
	private CustomerFollowRecord openFollowRecords() throws Exception {
		MainFragmentActivity main = (MainFragmentActivity) Logins.login(
				Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000004", "123456");
		main.findViewById(R.id.tab_work_text).performClick();
		// Runs pending main-thread work, so the work tab's items exist before find searches them.
		ShadowLooper.idleMainLooper();
		// performClick is true only if a click listener ran.
		assertTrue(find(main.findViewById(R.id.work_layout), main.getString(R.string.crm_sale_chance_dynamic)).performClick());
		return (CustomerFollowRecord) SaleBusinessJobTest.next(app, main);
	}

	private CreateFollowRecord openCreateFollowRecord() throws Exception {
		CustomerFollowRecord record = openFollowRecords();
		record.findViewById(R.id.create_image).performClick();
		return (CreateFollowRecord) SaleBusinessJobTest.next(app, record);
	}

	private Activity openCustomerPicker(CreateFollowRecord create) throws Exception {
		create.findViewById(R.id.ctm_layout).performClick();
		return SaleBusinessJobTest.next(app, create);
	}

	/** Logs in as 刘强, opens business 1 from 销售机会's list and, from its unread bar, his visit with 陈静's reply. */
	private CustomerProgressNewlyInfoReply openRepliedFollowUp() throws Exception {
		// Logs in and opens business 1 from the sale opportunities list.
		business = SaleBusinessJobTest.openBusiness(app, "13800000004", "办公设备年度采购");
		// 陈静's reply to his visit of this business is unread: the bar opens the replies
		final TextView unread = (TextView) business.findViewById(R.id.unread_reply_text);
		Logins.waitFor("the unread reply", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// the list reads the replies stored on the phone once: they must have come
				return unread.getVisibility() == View.VISIBLE && app.getSQLiteHelper()
						.queryCustomerProgressReplyNewlyNUMByCustomerId(app, 10004, 1001, 1, 1, 0)[0] == 1;
			}
		});
		// The unread bar opens the replies list.
		unread.performClick();
		CustomerProgressNewlyReply replies = (CustomerProgressNewlyReply) SaleBusinessJobTest.next(app, business);
		// read there: back on the business, its bar is gone
		SaleBusinessJobTest.result(business, replies);
		assertEquals(View.GONE, unread.getVisibility());
		ListView list = (ListView) replies.findViewById(R.id.daily_data_list);
		SaleBusinessJobTest.waitRows(list, "the reply", "客户下周要报价单");
		SaleBusinessJobTest.click(list, "客户下周要报价单");
		final CustomerProgressNewlyInfoReply info = (CustomerProgressNewlyInfoReply) SaleBusinessJobTest.next(app, replies);
		// Waits for both the follow-up's text and its reply, as they load after the screen opens.
		Logins.waitFor("the follow-up with its reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = Screens.texts(info);
				return t.contains("上门演示了新款复印机") && t.contains("客户下周要报价单");
			}
		});
		return info;
	}

	/**
	 * Polls until the reply area's dumped texts contain the given text.
	 */
	private static void waitReply(final CustomerProgressNewlyInfoReply info, final String text) throws Exception {
		Logins.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StringBuilder listed = new StringBuilder();
				Screens.dump(info.findViewById(R.id.reply_layout), "", listed);
				return listed.toString().contains(text);
			}
		});
	}

	/**
	 * Depth-first search for an item_layout whose item_text equals the label. The first match in
	 * child order is returned, and null if none matches.
	 */
	private static View find(View v, String label) {
		if (v.getId() == R.id.item_layout
				&& label.equals(((TextView) v.findViewById(R.id.item_text)).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
