/*
 * Checks the funnel and target screens by recomputing the expected figures from the server's
 * seeded businesses and targets and polling until the screen shows the same strings. openWorkItem
 * logs in, waits for staff, work modules and the CRM manager state to load, and then opens a work
 * item by its label. clickPopupRow drives the period and scope menus. stages sums the leaders'
 * business amounts per sell step within a range of epoch seconds, expected formats those sums as
 * the funnel does, and shown reads the funnel's seven fields in the same order, so the two lists
 * compare as strings. The server's data is read while holding its monitor.
 */
package com.quadalix.cn.customer.business.saletarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.customer.ranking.SelectedDepartActivity;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.versionmodul.VersionFactory;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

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

import stubserver.StubServer;

/**
 * The sale funnel and the sale targets from the program's start: log in, open the work item, pick
 * a period in the screen's own menus; the stand-in server runs in-process and computes the figures
 * from its seeded businesses and targets.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleFunnelAndTargetTest {

	/**
	 * Started before each test with its seeded businesses and targets, and read by stages and the
	 * target check.
	 */
	private StubServer server;
	private TeamApplication ta;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		ta = (TeamApplication) RuntimeEnvironment.getApplication();
		SystemConfig.getIntence(ta).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 刘强 leads 华东销售组: the whole funnel holds his and 陈静's businesses, "mine" only his. */
	@Test
	public void funnelOfAYearMatchesTheSeededBusinesses() throws Exception {
		// true: this account has to load as a CRM manager before the dashboard is opened.
		final Activity funnel = openWorkItem("13800000004", R.string.crm_sale_dashboard, true);
		assertEquals(SaleFunnelActivity.class, funnel.getClass());
		// The first reply has arrived once the total is non-empty, so later comparisons do not run
		// against the initial blank screen.
		Logins.waitFor("the month's funnel", () -> text(funnel, R.id.target_total_text).length() > 0);

		funnel.findViewById(R.id.year_layout).performClick();
		clickPopupRow("2026年");
		funnel.findViewById(R.id.month_layout).performClick();
		clickPopupRow("全年");
		// The year is fixed at 2026 to match the menu choice above; yearRange gives its first and
		// last second.
		long[] year = yearRange(2026);
		// The whole funnel covers leaders 10004 and 10005; the "mine" view below covers 10004
		// only.
		final String all = expected(year, 10004, 10005);
		Logins.waitFor("the year's funnel", () -> all.equals(shown(funnel)));
		assertEquals("全部销售漏斗", text(funnel, R.id.title_text));

		funnel.findViewById(R.id.title_layout).performClick();
		clickPopupRow("我的销售漏斗");
		final String mine = expected(year, 10004);
		Logins.waitFor("my funnel", () -> mine.equals(shown(funnel)));
		assertEquals("2026年", text(funnel, R.id.year_text));

		// By department: the tree picker opens at his own group; its select mark answers the funnel.
		funnel.findViewById(R.id.title_layout).performClick();
		clickPopupRow("按部门查看");
		// The department picker is started for a result, so it is taken from that queue; its
		// intent is kept so the result can be routed back.
		Intent pick = shadowOf(funnel).getNextStartedActivityForResult().intent;
		Activity depart = Robolectric.buildActivity(SelectedDepartActivity.class, pick).setup().get();
		ListView rows = (ListView) depart.findViewById(R.id.depart_data_list);
		// Lays the adapter's rows out as children, so getChildAt can reach them.
		shadowOf(rows).populateItems();
		assertEquals(1, rows.getChildCount());
		assertNotNull(findText(rows.getChildAt(0), "华东销售组"));
		rows.getChildAt(0).findViewById(R.id.item_select_image).performClick();
		// The picker closes after a delay, so the clock is moved on 300 ms before isFinishing is
		// checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(depart.isFinishing());
		shadowOf(funnel).receiveResult(pick, shadowOf(depart).getResultCode(), shadowOf(depart).getResultIntent());
		Logins.waitFor("the group's funnel", () -> all.equals(shown(funnel)));
		// The title is expected in its shortened form, with the department name cut and followed
		// by an ellipsis.
		assertEquals("华东销售...的销售漏斗", text(funnel, R.id.title_text));
	}

	/** 李娜 sets this month's target; the target screen shows the year's targets and her won business. */
	@Test
	public void targetSetIsShownWithItsCompletion() throws Exception {
		// false: this account has to load without CRM manager rights.
		final Activity target = openWorkItem("13800000003", R.string.crm_target_ranking, false);
		assertEquals(BusniessSaleTargetActivity.class, target.getClass());
		Logins.waitFor("this month's target", () -> text(target, R.id.target_text).length() > 0);
		assertEquals("李娜", text(target, R.id.name_text));

		target.findViewById(R.id.set_text).performClick();
		Intent open = shadowOf(target).getNextStartedActivityForResult().intent;
		final Activity mine = Robolectric.buildActivity(BusniessSaleMyTargetActivity.class, open).setup().get();
		Logins.waitFor("my targets of the year", () -> text(mine, R.id.target_year_text).length() > 0);
		Calendar now = Calendar.getInstance();
		// getCurrSystermTime is in seconds, hence the factor of 1000; Calendar months start at 0,
		// hence the +1 below, so in March the field looked up is target_month_3_edit.
		now.setTimeInMillis(ta.getCurrSystermTime() * 1000L);
		int month = now.get(Calendar.MONTH) + 1;
		// The edit control is tapped once to unlock the month fields and a second time to save
		// them.
		mine.findViewById(R.id.edit_text).performClick();
		EditText edit = (EditText) mine.findViewById(mine.getResources().getIdentifier(
				"target_month_" + month + "_edit", "id", mine.getPackageName()));
		edit.setText("65000");
		mine.findViewById(R.id.edit_text).performClick();
		Logins.waitFor("the saved targets", () -> shadowOf(mine).getResultCode() == BusniessSaleMyTargetActivity.resultCode);
		String yearTotal = text(mine, R.id.target_year_text);
		// Sums under the data object's monitor, the same lock that stages takes.
		synchronized (server.getData()) {
			int stored = 0;
			JSONArray targets = server.getData().list("sale_targets");
			for (int i = 0; i < targets.length(); i++) {
				JSONObject t = targets.getJSONObject(i);
				if (t.getInt("user_id") == 10003 && t.getInt("year") == now.get(Calendar.YEAR)) {
					stored += t.getInt("money");
				}
			}
			// The screen's year total must equal the sum of this user's stored monthly targets for
			// the year.
			assertEquals(yearTotal, String.valueOf(stored));
		}
		mine.finish();
		shadowOf(target).receiveResult(open, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());

		target.findViewById(R.id.date_layout).performClick();
		clickPopupRow(now.get(Calendar.YEAR) + "年");
		clickPopupRow("全年");
		long[] year = yearRange(now.get(Calendar.YEAR));
		// #,##0 adds grouping without decimals, so a year total of 780000 would be expected as
		// 780,000.
		final String objective = new DecimalFormat("#,##0").format(Integer.parseInt(yearTotal));
		// Index 4 is sell step 5, the completed amount; the cast drops any fraction before
		// formatting.
		final String complete = new DecimalFormat("#,##0").format((int) stages(year, 10003)[4]);
		Logins.waitFor("the year's target and completion", () -> objective.equals(text(target, R.id.target_text))
				&& complete.equals(text(target, R.id.target_profit_text)));
		assertEquals(now.get(Calendar.YEAR) + "年全年", text(target, R.id.target_date_text));

		// She switches to 刘强; a late reply of hers for the same range and flag must not show under his name.
		target.findViewById(R.id.name_layout).performClick();
		// The name picker is answered directly with result code 1000 and a UserId extra, which
		// selects user 10004 without building that screen.
		shadowOf(target).receiveResult(shadowOf(target).getNextStartedActivityForResult().intent, 1000,
				new Intent().putExtra("UserId", 10004));
		// His completion counts his own businesses and those of 10005 together.
		final String his = new DecimalFormat("#,##0").format((int) stages(year, 10004, 10005)[4]);
		Logins.waitFor("his completion", () -> his.equals(text(target, R.id.target_profit_text)));
		Calendar range = Calendar.getInstance();
		// Month 0 is January, so the pushed range runs from 1 January to 31 December of this year,
		// in seconds.
		range.set(now.get(Calendar.YEAR), 0, 1, 0, 0, 0);
		JSONObject late = new JSONObject().put("result", 1).put("user_id", 10003).put("include_under", 1)
				.put("start_time", range.getTimeInMillis() / 1000L).put("complete_value", 999999);
		range.set(now.get(Calendar.YEAR), 11, 31, 0, 0, 0);
		// The push has to report 1 before the screen is checked again.
		assertEquals(1, server.push(10003, 225, late.put("end_time", range.getTimeInMillis() / 1000L)));
		// Gives the pushed reply time to be processed; the name and value must still be his
		// afterwards.
		Logins.settle(500);
		assertEquals("刘强", text(target, R.id.name_text));
		assertEquals(his, text(target, R.id.target_profit_text));
	}

	/** Logs in and opens the work item with this label; a CRM manager's departments (324) are awaited. */
	private Activity openWorkItem(String account, int label, final boolean crmManager) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity main = Logins.login(login, account, "123456");
		// Screens that branch on staff, modules or manager rights would open wrongly if they were
		// still loading, so the test waits until all three match.
		Logins.waitFor("staff and work modules", () -> ta.getDepartData().getDepartStaffSize() > 0
				&& !VersionFactory.getIntence(ta).getModulList().isEmpty()
				&& (ta.getUserInfo().getCrmManageListSize() > 0) == crmManager);
		main.findViewById(R.id.tab_work_text).performClick();
		ShadowLooper.idleMainLooper();
		// The match is the label's TextView; the loop below climbs its parents up to the
		// item_layout cell that takes the click.
		View item = findText(main.findViewById(R.id.work_layout), main.getString(label));
		assertNotNull(main.getString(label), item);
		while (item.getId() != R.id.item_layout) {
			item = (View) item.getParent();
		}
		item.performClick();
		// The work item's start is taken from the application's queue of started intents.
		Intent next = shadowOf(ta).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Taps the row with this text in the menu last opened. */
	private static void clickPopupRow(String text) {
		View row = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		assertNotNull(text, row);
		row.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first and last second of the year in local time; for 2026 that is 1 January
	 * 00:00:00 to 31 December 23:59:59. Dividing by 1000 drops the milliseconds that set leaves in
	 * place.
	 */
	private static long[] yearRange(int year) {
		Calendar c = Calendar.getInstance();
		c.set(year, 0, 1, 0, 0, 0);
		long start = c.getTimeInMillis() / 1000;
		c.set(year + 1, 0, 1, 0, 0, 0);
		return new long[] { start, c.getTimeInMillis() / 1000 - 1 };
	}

	/** The seeded amounts of these leaders' businesses dealt in the range, by stage 1-5. */
	private double[] stages(long[] range, Integer... leaders) throws Exception {
		// sell_step runs from 1 to 5 and is stored at index sell_step - 1; presell is a string
		// that is parsed as a double.
		double[] sums = new double[5];
		synchronized (server.getData()) {
			JSONArray a = server.getData().list("businesses");
			for (int i = 0; i < a.length(); i++) {
				JSONObject b = a.getJSONObject(i);
				long deal = b.getLong("deal_date");
				// A business counts only when its leader is listed and its deal_date falls within
				// the range, both ends included.
				if (Arrays.asList(leaders).contains(b.getInt("leader_id")) && deal >= range[0] && deal <= range[1]) {
					sums[b.getInt("sell_step") - 1] += Double.parseDouble(b.getString("presell"));
				}
			}
		}
		return sums;
	}

	/** The five stages, the total and the completed amount as the funnel writes them. */
	private String expected(long[] range, Integer... leaders) throws Exception {
		double[] s = stages(range, leaders);
		DecimalFormat f = new DecimalFormat("#,##0");
		// The order of the five steps, then the total, then step 5 as completed, matches the field
		// order in shown.
		return Arrays.asList(f.format(s[0]), f.format(s[1]), f.format(s[2]), f.format(s[3]), f.format(s[4]),
				f.format(s[0] + s[1] + s[2] + s[3] + s[4]), f.format(s[4])).toString();
	}

	private static String shown(Activity a) {
		return Arrays.asList(text(a, R.id.item_money_1), text(a, R.id.item_money_2), text(a, R.id.item_money_3),
				text(a, R.id.item_money_4), text(a, R.id.item_money_5), text(a, R.id.target_total_text),
				text(a, R.id.target_complet_text)).toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static TextView findText(View v, String text) {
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
}
