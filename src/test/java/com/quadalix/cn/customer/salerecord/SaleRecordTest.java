/*
 * Drives the sales-record screens end to end under Robolectric. Each test starts a StubServer on a
 * free port, logs in through the real LoginActivity, taps the work page's 工作日志 entry and builds
 * CustomerSaleRecord from the intent that tap started. Assertions compare the list rows, calendar
 * cells, popups and toasts with the server's own data, read back through record() or
 * server.getData(). Steps that wait on server replies go through waitFor. Local UI work is flushed
 * with idle(). The helpers at the bottom turn adapter positions into fresh row views and find
 * views by id or by shown text.
 */
package com.quadalix.cn.customer.salerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.view.CustomListView;
import com.quadalix.view.calender.CalendarData;
import com.quadalix.view.calender.CalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The daily sales log from the program's start: log in, the work page's 工作日志 item, then the
 * list, its calendar, writing a record, replying, liking and paging; the stand-in server runs
 * in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaleRecordTest {

	/**
	 * One server per test, created in setUp and stopped in tearDown so no port or stored data
	 * carries over between tests.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server choose a free port; login() reads it back with getPort() and
		// saves it as the login server.
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test failed, so the server is stopped in every case.
		server.stop();
	}

	/** A manager sees his staff's records by day on the calendar, then only his own, then one staff member's. */
	@Test
	public void seeRecordsByDay() throws Exception {
		CustomerSaleRecord screen = openSaleRecords("13800000002");
		final CustomListView list = (CustomListView) screen.findViewById(R.id.listView);
		// Header and footer views of the list are subtracted, the same arithmetic rows() uses, so
		// 20 counts only record rows.
		waitFor("the first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		assertEquals("全部日志", text(screen, R.id.title_text));
		// The record with log_id 1 is expected to be the newest and so the first row.
		JSONObject newest = record(1);
		assertEquals(newest.getString("summary"), text(row(list, 0), R.id.summary_text));
		assertEquals(newest.getString("plan"), text(row(list, 0), R.id.plan_text));

		// The calendar marks the days with records; picking one lists that day's records only.
		screen.findViewById(R.id.calendar_image).performClick();
		View menu = latestPopup().getContentView();
		Calendar day = Calendar.getInstance();
		// ctime is in seconds; the long literal 1000L makes the product a long, so large second
		// counts cannot overflow int.
		day.setTimeInMillis(newest.getInt("ctime") * 1000L);
		// Calendar.MONTH is zero-based while showMonth takes 1 to 12, hence the +1.
		CalendarView month = showMonth(menu, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
		int pos = cell(month, day.get(Calendar.DAY_OF_MONTH));
		// The cell view is built fresh with no convert view, so its mark comes from the grid's
		// current data.
		assertEquals(View.VISIBLE, month.getAdapter().getView(pos, null, month).findViewById(R.id.sign_status_image).getVisibility());
		// The following day serves as a day with no mark; it is only checked inside the same
		// month, because cell() matches only cells whose isNowDate() is true in the grid shown.
		Calendar empty = (Calendar) day.clone();
		empty.add(Calendar.DAY_OF_MONTH, 1);
		if (empty.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
			assertEquals(View.GONE, month.getAdapter().getView(cell(month, empty.get(Calendar.DAY_OF_MONTH)), null, month)
					.findViewById(R.id.sign_status_image).getVisibility());
		}
		// The cell is clicked with no view and with its position also passed as the id.
		month.performItemClick(null, pos, pos);
		// No waitFor here: once the main looper is idle, the list must already hold only that
		// day's single row.
		idle();
		assertEquals(1, rows(list));
		assertEquals(newest.getString("summary"), text(row(list, 0), R.id.summary_text));

		// Back to all days, then "mine": only the manager's own records.
		screen.findViewById(R.id.calendar_image).performClick();
		// The all-dates check in the calendar popup drops the day filter, so the full first page
		// of 20 rows is expected again.
		latestPopup().getContentView().findViewById(R.id.all_date_check).performClick();
		idle();
		assertEquals(20, rows(list));
		// The title layout opens the popup holding the view choices such as 我的日志 and 按员工查看.
		screen.findViewById(R.id.title_layout).performClick();
		clickText(latestPopup().getContentView(), "我的日志");
		idle();
		assertEquals("我的日志", text(screen, R.id.title_text));
		assertTrue(rows(list) > 0);
		for (int i = 0; i < rows(list); i++) {
			// Every row of "mine" must carry the manager's own name, not only the first.
			assertEquals("王芳", text(row(list, i), R.id.user_name_text));
		}

		// A staff member's records, picked in the staff search.
		screen.findViewById(R.id.title_layout).performClick();
		clickText(latestPopup().getContentView(), "按员工查看");
		// The staff search is built from the intent the screen started, with its class read from
		// that intent, so the test works with whatever activity the screen launches.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick)
				.setup().get();
		idle();
		clickText(search.getWindow().getDecorView(), "李娜");
		idle();
		// Robolectric does not pass results between activities by itself, so the search's result
		// code and intent are handed to the list screen by hand.
		shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
		assertEquals("李娜", text(screen, R.id.title_text));
		assertTrue(rows(list) > 0);
		for (int i = 0; i < rows(list); i++) {
			assertEquals("李娜", text(row(list, i), R.id.user_name_text));
		}
	}

	/** A salesman writes today's record; it is stored, listed first and today is marked. */
	@Test
	public void writeTodaysRecord() throws Exception {
		// For this account the screen opens on 我的日志 with six rows; the stored record below shows
		// this account creates as user 10005.
		CustomerSaleRecord screen = openSaleRecords("13800000005");
		final CustomListView list = (CustomListView) screen.findViewById(R.id.listView);
		waitFor("her records", () -> rows(list) == 6);
		assertEquals("我的日志", text(screen, R.id.title_text));

		screen.findViewById(R.id.create_image).performClick();
		Intent create = shadowOf(screen).getNextStartedActivity();
		assertEquals(CreateSaleRecord.class.getName(), create.getComponent().getClassName());
		final CreateSaleRecord write = Robolectric.buildActivity(CreateSaleRecord.class, create).setup().get();
		// Submitting with both fields empty must be refused with the toast checked next.
		write.findViewById(R.id.submit_text).performClick();
		assertEquals("请填写今日总结和明日计划", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.content_1)).setText("拜访宁波客户，演示新产品");
		((EditText) write.findViewById(R.id.content_2)).setText("整理演示反馈，准备报价");
		write.findViewById(R.id.submit_text).performClick();
		// Submitting goes through the server, so the test polls until the activity finishes
		// instead of checking at once.
		waitFor("the record to be stored", write::isFinishing);
		assertEquals(CreateSaleRecord.result_code, shadowOf(write).getResultCode());
		// The result intent carries the new record's log_id under key_logId; 0 is only the default
		// used when the extra is absent.
		int logId = shadowOf(write).getResultIntent().getIntExtra(CreateSaleRecord.key_logId, 0);
		JSONObject stored = record(logId);
		assertEquals(10005, stored.getInt("create_uid"));
		assertEquals("拜访宁波客户，演示新产品", stored.getString("summary"));
		assertEquals("整理演示反馈，准备报价", stored.getString("plan"));

		// The create screen's result is handed back by hand, as with the staff search.
		shadowOf(screen).receiveResult(create, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		idle();
		// Six earlier rows plus the new one, which is listed first.
		assertEquals(7, rows(list));
		assertEquals("拜访宁波客户，演示新产品", text(row(list, 0), R.id.summary_text));
		screen.findViewById(R.id.calendar_image).performClick();
		Calendar today = Calendar.getInstance();
		CalendarView month = showMonth(latestPopup().getContentView(), today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		// Today's cell must now be marked, because the new record's day is today.
		View cell = month.getAdapter().getView(cell(month, today.get(Calendar.DAY_OF_MONTH)), null, month);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.sign_status_image).getVisibility());
	}

	/** A manager replies to a record, likes another, and loads the next page with its replies. */
	@Test
	public void replyLikeAndLoadMore() throws Exception {
		CustomerSaleRecord screen = openSaleRecords("13800000002");
		final CustomListView list = (CustomListView) screen.findViewById(R.id.listView);
		// The condition also waits for the first row's two replies, so the reply checks below do
		// not run before the replies are shown.
		waitFor("the first page", () -> rows(list) == 20 && replies(row(list, 0)).size() == 2);
		assertEquals("好的，明天上午发出", replies(row(list, 0)).get(1));

		View first = row(list, 0);
		first.findViewById(R.id.reply_button).performClick();
		// The reply box belongs to the list screen, not to the row; the row's reply button makes
		// it shown.
		EditText edit = (EditText) screen.findViewById(R.id.reply_edit);
		assertTrue(edit.isShown());
		edit.setText("报价单抄送我一份");
		screen.findViewById(R.id.reply_send_text).performClick();
		waitFor("the reply to be listed", () -> replies(row(list, 0)).size() == 3);
		assertEquals("报价单抄送我一份", replies(row(list, 0)).get(2));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The reply must also be stored: the last entry of the server's sale_record_replies list
		// is the one just sent.
		JSONArray stored = server.getData().list("sale_record_replies");
		assertEquals("报价单抄送我一份", stored.getJSONObject(stored.length() - 1).getString("reply_content"));

		// Liker names follow six leading spaces and are joined by a comma and a space; row 1 is
		// record 2, whose up_uids are checked below.
		assertEquals("      李娜, 刘强", text(row(list, 1), R.id.up_user_text));
		row(list, 1).findViewById(R.id.up_button).performClick();
		// The liking user's name is put in front of the earlier likers.
		waitFor("the like", () -> text(row(list, 1), R.id.up_user_text).contains("王芳"));
		assertEquals("      王芳, 李娜, 刘强", text(row(list, 1), R.id.up_user_text));
		// The check searches the JSON text of up_uids for the manager's id 10002.
		assertTrue(record(2).getJSONArray("up_uids").toString().contains("10002"));
		// A second like by the same user gets the toast at once, with no wait.
		row(list, 1).findViewById(R.id.up_button).performClick();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		// The next page comes with its own replies (record 22 has one).
		list.setSelection(list.getCount() - 1);
		idle();
		list.onScrollStateChanged(list, 0);
		// 20 rows plus the second page's 4 give 24; row 21 is record 22, whose single reply must
		// be listed too.
		waitFor("the second page", () -> rows(list) == 24 && replies(row(list, 21)).size() == 1);
		assertEquals(record(22).getString("summary"), text(row(list, 21), R.id.summary_text));
		assertEquals("报价单注意折扣权限", replies(row(list, 21)).get(0));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in with the account (password 123456) and opens 工作日志 on the work page. */
	private CustomerSaleRecord openSaleRecords(String account) throws Exception {
		Activity main = login(account);
		// The work page fills in only after the login data arrive, so the entry is waited for.
		waitFor("the work page", () -> findText(main.getWindow().getDecorView(), "工作日志") != null);
		clickText(main.getWindow().getDecorView(), "工作日志");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(CustomerSaleRecord.class.getName(), open.getComponent().getClassName());
		// visible() attaches the activity's window; isShown() checks such as the reply box's
		// depend on it.
		return Robolectric.buildActivity(CustomerSaleRecord.class, open).setup().visible().get();
	}

	/** The real login screen against the stand-in; returns the main screen it starts. */
	private Activity login(String account) throws Exception {
		// Saved before the login activity is built, so the login uses this test's server port.
		SystemConfig.getIntence(RuntimeEnvironment.getApplication()).saveLoginServer("127.0.0.1", server.getPort());
		final Activity a = Logins.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "123456");
		// Logging in is treated as done once the team data gives a non-empty name for user 10005.
		waitFor("the team's staff", () -> ((TeamApplication) a.getApplication()).getDepartData().getStaffMap(10005)
				.getUserName().length() > 0);
		return a;
	}

	private JSONObject record(int logId) throws Exception {
		// Looks the record up in the server's data by log_id, so assertions compare with what the
		// server holds.
		return server.getData().find("sale_records", "log_id", logId);
	}

	/** Switches the calendar menu to the month (1-12) and returns the grid showing it. */
	private CalendarView showMonth(View menu, int year, int month) {
		idle();
		TextView title = (TextView) menu.findViewById(R.id.month_text);
		String want = year + "年" + month + "月";
		// Steps one month per click toward the target, with at most 240 clicks, rereading the
		// title each time. The title Y年M月 becomes Y*12+M, so month 12 of one year (Y*12+12) is
		// earlier than month 1 of the next (Y*12+13), and next_image is clicked when the shown
		// value is smaller.
		for (int i = 0; i < 240 && !want.equals(title.getText().toString()); i++) {
			String[] ym = title.getText().toString().replace("月", "").split("年");
			boolean later = Integer.parseInt(ym[0]) * 12 + Integer.parseInt(ym[1]) < year * 12 + month;
			menu.findViewById(later ? R.id.next_image : R.id.last_image).performClick();
			idle();
		}
		assertEquals(want, title.getText().toString());
		// The pager holds more than one month grid as children, so the grid is picked by its shown
		// year and month, not by its position.
		ViewGroup pager = (ViewGroup) menu.findViewById(R.id.calendar_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarView v = (CalendarView) pager.getChildAt(i);
			if (v.getShowYear() == year && v.getShowMonth() == month) {
				return v;
			}
		}
		throw new AssertionError("no grid shows " + want);
	}

	private static int cell(CalendarView month, int day) {
		// Maps a day number to a grid index; only cells whose isNowDate() is true are matched, so
		// a day number appearing twice in the grid resolves to the flagged cell.
		CalendarData data = month.getCalendarData();
		for (int i = 0; i < data.getCalendarsSize(); i++) {
			if (data.getCalendarsItem(i).isNowDate() && data.getCalendarsItem(i).getSpecialDay() == day) {
				return i;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	private static PopupWindow latestPopup() {
		// Robolectric keeps the most recently shown popup window for the whole application; the
		// non-null assertion makes an absent popup fail clearly.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup;
	}

	/** Rows of the list's adapter (without its header and footer). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		// Positions are shifted past the header views so position 0 is the first record row; each
		// call builds a new view with no convert view.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The reply texts under a row. */
	private static List<String> replies(View row) {
		List<String> texts = new ArrayList<String>();
		ListView replies = (ListView) row.findViewById(R.id.reply_listView);
		Adapter adapter = replies.getAdapter();
		// The loop condition yields an empty list when the reply list is hidden or has no adapter.
		for (int i = 0; replies.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, replies), R.id.reply_content_text));
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static TextView findText(View v, String text) {
		// Depth-first search in child order; the first match wins, and hidden views are searched
		// too.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view showing the text, or its nearest clickable parent, or its list row. */
	private static void clickText(View root, String text) {
		TextView found = findText(root, text);
		assertNotNull("no view shows " + text, found);
		View v = found;
		// Walks up from the matched text until a view with a click listener is found. If the walk
		// reaches an AdapterView first, the row's item click is performed instead, since list rows
		// react through their adapter view.
		while (v != null && !v.hasOnClickListeners()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> parent = (android.widget.AdapterView<?>) v.getParent();
				int position = parent.getPositionForView(v);
				parent.performItemClick(v, position, parent.getItemIdAtPosition(position));
				idle();
				return;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		// Reaching the root without any listener fails the test.
		assertNotNull("nothing to click for " + text, v);
		v.performClick();
		idle();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper.
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Delegates to the shared Logins.waitFor; the label names what is awaited.
		Logins.waitFor(what, condition);
	}
}
