/*
 * Drives the sale-opportunity screens end to end under Robolectric, against an in-process
 * StubServer whose port setUp saves as the login server. Static helpers log in and walk the work
 * tab to the list screen. Each started activity's intent is handed to Robolectric, so the next
 * screen is built as the platform would build it, and result() passes a finished child's result
 * back to its parent. Rows are matched by dumping each adapter view's text with Screens.dump, so
 * every lookup goes by visible text rather than position. After each write the tests read the
 * server's stored data, so they confirm that a change was saved and not only shown.
 */
package com.quadalix.cn.customer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.Screens;
import com.quadalix.cn.customer.business.saletarget.SaleBusinessActivity;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;

import java.util.concurrent.Callable;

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
 * The sale-opportunity jobs from the start, logged in as 刘强 (leads businesses 1-3, joined 4 of
 * his staff member 陈静; business 5 belongs to another department): the list with its filters and
 * search, a business's detail, creating a business for a picked customer, linking contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleBusinessJobTest {

	/**
	 * Started before each test and stopped after it; the tests also read its stored data to check
	 * what the app wrote.
	 */
	private StubServer server;
	private TeamApplication app;

	@Before
	public void setUp() throws Exception {
		// The port the server actually uses is read back with getPort, so the app connects
		// wherever the server listens.
		server = StubServer.start(0);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		// This must happen before any login, because LoginActivity connects to the server saved
		// here.
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		// The app's TCP connection is closed and given a short pause before the server stops, so
		// the steps happen in that order.
		app.getTcpManager().onDestroyTcp();
		Thread.sleep(300);
		server.stop();
	}

	/** Logs in and opens 销售机会 from the main screen's work tab. */
	static SaleBusinessActivity openSaleBusiness(TeamApplication app, String account) throws Exception {
		// Logins.login returns the activity reached after logging in, which is cast to the main
		// screen.
		MainFragmentActivity main = (MainFragmentActivity) Logins.login(
				Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "123456");
		main.findViewById(R.id.tab_work_text).performClick();
		// Runs pending main-thread work so the work tab's items exist before they are searched.
		ShadowLooper.idleMainLooper();
		// The item is found by its label from resources rather than by position in the grid.
		View item = findItem(main.findViewById(R.id.work_layout), main.getString(R.string.crm_sale_chance));
		// performClick returns true only when a click listener ran, so an item that does nothing
		// fails here.
		assertTrue(item.performClick());
		return (SaleBusinessActivity) next(app, main);
	}

	/** Logs in, opens 销售机会 and there the business of that name by its row. */
	public static BusinessDetailActivity openBusiness(TeamApplication app, String account, String name) throws Exception {
		SaleBusinessActivity sale = openSaleBusiness(app, account);
		ListView list = (ListView) sale.findViewById(R.id.listView);
		waitRows(list, "the user's businesses", name);
		click(list, name);
		return (BusinessDetailActivity) next(app, sale);
	}

	/** Taps the row showing the text. */
	public static void click(ListView list, String text) {
		// Each row is built fresh with a null convertView, so rows scrolled out of view are
		// checked too; the first row whose dump contains the text is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				Screens.dump(row, "", sb);
			}
			if (sb.toString().contains(text)) {
				// The position is what the list's item click listener receives; the view passed is
				// the freshly built row.
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/**
	 * Depth-first search for a work-grid cell, meaning a view with id item_layout whose item_text
	 * child reads exactly the label; returns the first match in child order, or null.
	 */
	private static View findItem(View v, String label) {
		if (v.getId() == R.id.item_layout
				&& label.equals(((TextView) v.findViewById(R.id.item_text)).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findItem(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity the given one started last, created as Android would. */
	public static Activity next(TeamApplication app, Activity from) throws Exception {
		// Looks in the activity's queue of started intents first and falls back to the
		// application's queue when the activity has none.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(app).peekNextStartedActivity();
		}
		assertTrue("nothing started", intent != null);
		// Peeking left the intent queued, so it is popped here; otherwise a later call to next
		// would see the same start again.
		shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's explicit component and is checked to be an Activity
		// subclass.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the new activity through create, start and resume, with this intent as its
		// getIntent.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	public static void result(Activity parent, Activity child) {
		// ShadowActivity uses the child's starting intent to find the request code it was started
		// with, then delivers the child's result code and data to the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Types into a field the way a user does: it takes the focus first. */
	public static void type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		// Taking focus first means any focus handling runs before setText triggers the field's
		// text watchers.
		edit.requestFocus();
		edit.setText(text);
	}

	/** Waits for the activity to finish, letting the looper's clock run (pickers close after a delay). */
	public static void waitFinish(final Activity a) throws Exception {
		// The message names the activity class, so a timeout shows which screen did not close.
		Logins.waitFor(a.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll moves the looper clock on by 50 ms; without advancing time, runnables
				// posted with a delay would never run.
				ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
				return a.isFinishing();
			}
		});
	}

	/**
	 * Concatenates the dumps of all adapter rows, built with a null convertView; returns an empty
	 * string for an empty adapter.
	 */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				Screens.dump(row, "", out);
			}
		}
		return out.toString();
	}

	/**
	 * Waits for the texts and, as a user does, for the list's head refresh to end: some screens
	 * ignore taps until then.
	 */
	public static void waitRows(final ListView list, final String what, final String... texts) throws Exception {
		Logins.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String r = rows(list);
				// The refresh text is searched for in the same dump of adapter rows, so the list
				// counts as not ready while it shows, even when the wanted texts are already
				// there.
				if (r.contains("正在刷新...")) {
					return false;
				}
				// Every text must be present; if none are passed, only the refresh check applies.
				for (String t : texts) {
					if (!r.contains(t)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Clicks the entry with that text in the popup menu last shown. */
	static void pickInPopup(String text) {
		// Takes the popup shown most recently, so the menu has to be opened just before this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = findText(popup.getContentView(), text);
		// Fails both when the entry is missing and when the entry has no click listener.
		assertTrue(text + " not in the menu", item != null && item.performClick());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Exact-text, depth-first search; returns the first matching TextView in child order, or null.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The account sees four businesses but not the fifth; each filter and the search then narrow
	 * what is listed.
	 */
	@Test
	public void listFilterAndSearchSaleOpportunities() throws Exception {
		SaleBusinessActivity sale = openSaleBusiness(app, "13800000004");
		ListView list = (ListView) sale.findViewById(R.id.listView);
		waitRows(list, "the user's businesses", "办公设备年度采购", "仓储系统升级", "云服务器续费", "建材展会合作");
		assertTrue(!rows(list).contains("培训教室装修"));

		// mine: the businesses he is responsible for and the one he joined, as its count says
		sale.findViewById(R.id.title_layout).performClick();
		// The menu label includes the count, so matching its exact text also checks that the count
		// is 4.
		pickInPopup("我负责的 (4)");
		assertTrue(rows(list).contains("建材展会合作") && rows(list).contains("云服务器续费"));

		// stage 需求确定 (sell_step 2)
		sale.findViewById(R.id.stage_layout).performClick();
		pickInPopup("需求确定");
		String shown = rows(list);
		assertTrue(shown, shown.contains("办公设备年度采购") && !shown.contains("仓储系统升级")
				&& !shown.contains("云服务器续费"));

		// search in the shown list
		sale.findViewById(R.id.stage_layout).performClick();
		// Resets the stage filter so the search runs over all of the account's businesses again.
		pickInPopup("全部阶段");
		sale.findViewById(R.id.search_layout).performClick();
		final SaleBusinessActivity s = sale;
		// The search box exists only after the search tap has been handled, so the test polls for
		// it.
		Logins.waitFor("the search box", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.findViewById(R.id.search_edit) != null;
			}
		});
		((EditText) sale.findViewById(R.id.search_edit)).setText("仓储");
		// Runs the filtering that the text change queued on the main looper before the results are
		// read.
		ShadowLooper.idleMainLooper();
		// Search results appear in a separate list, not in listView.
		String found = rows((ListView) sale.findViewById(R.id.search_data_list));
		assertTrue(found, found.contains("仓储系统升级") && !found.contains("办公设备年度采购"));
	}

	@Test
	public void openOneAndLinkContacts() throws Exception {
		BusinessDetailActivity detail = openBusiness(app, "13800000004", "办公设备年度采购");
		String texts = Screens.texts(detail);
		assertTrue(texts, texts.contains("上海远景贸易有限公司") && texts.contains("办公设备年度采购")
				&& texts.contains("128,000.00") && texts.contains("需求确定"));
		detail.findViewById(R.id.tab_contacts_text).performClick();
		ListView contacts = (ListView) detail.findViewById(R.id.detail_list);
		waitRows(contacts, "the business's contact", "周明");
		// Before the link, only the one contact is attached.
		assertTrue(!rows(contacts).contains("吴倩"));

		// link 吴倩 too: menu, 关联联系人, tick her, complete
		detail.findViewById(R.id.menu_image).performClick();
		// The detail menu is a popup, and its entry is found by id rather than by text.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.business_addcontacts).performClick();
		ContactsSelectActivity select = (ContactsSelectActivity) next(app, detail);
		ListView people = (ListView) select.findViewById(R.id.list_view);
		waitRows(people, "the customer's contacts", "周明", "吴倩");
		// Contacts are ticked by their text; performItemClick with a null view only needs the
		// position.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			Screens.dump(people.getAdapter().getView(i, null, people), "", sb);
			if (sb.toString().contains("吴倩")) {
				people.performItemClick(null, i, 0);
			}
		}
		select.findViewById(R.id.complete_text).performClick();
		waitFinish(select);
		// The selector must finish with exactly this result code for the detail screen to act on
		// its data.
		assertEquals(10041, shadowOf(select).getResultCode());
		result(detail, select);
		assertTrue(rows(contacts).contains("周明") && rows(contacts).contains("吴倩"));
		// Business 1 on the server now holds two contacts, which proves the link was stored as
		// well as displayed.
		JSONObject stored = server.getData().find("businesses", "business_id", 1);
		assertEquals(2, stored.getJSONArray("contacter_list").length());
	}

	@Test
	public void createBusinessForAPickedCustomer() throws Exception {
		SaleBusinessActivity sale = openSaleBusiness(app, "13800000004");
		ListView list = (ListView) sale.findViewById(R.id.listView);
		waitRows(list, "the user's businesses", "办公设备年度采购");
		sale.findViewById(R.id.create_image).performClick();
		CreateBusinessActivity create = (CreateBusinessActivity) next(app, sale);

		create.findViewById(R.id.business_belong_layout).performClick();
		// Tapping the customer field opens the customer picker, which is built from its intent.
		CustomerSelectActivity picker = (CustomerSelectActivity) next(app, create);
		ListView customers = (ListView) picker.findViewById(R.id.list_view);
		waitRows(customers, "the customers", "杭州云帆科技有限公司");
		for (int i = 0; i < customers.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			Screens.dump(customers.getAdapter().getView(i, null, customers), "", sb);
			if (sb.toString().contains("杭州云帆科技有限公司")) {
				customers.performItemClick(null, i, 0);
			}
		}
		waitFinish(picker);
		// Picking a row closes the picker by itself, with this result code.
		assertEquals(10085, shadowOf(picker).getResultCode());
		result(create, picker);
		assertEquals("杭州云帆科技有限公司",
				((TextView) create.findViewById(R.id.business_belong_text)).getText().toString());

		type(create, R.id.business_name_edit, "数据中心扩容");
		// The amount is typed without grouping; the list later shows 99000.5 as 99,000.50.
		type(create, R.id.business_money_edit, "99000.5");
		create.findViewById(R.id.submit_text).performClick();
		waitFinish(create);
		assertEquals(10061, shadowOf(create).getResultCode());
		JSONObject stored = null;
		// Finds the new business by name among everything stored; if several match, the last one
		// is kept.
		for (int i = 0; i < server.getData().list("businesses").length(); i++) {
			JSONObject b = server.getData().list("businesses").getJSONObject(i);
			if ("数据中心扩容".equals(b.optString("business_name"))) {
				stored = b;
			}
		}
		// The stored row has to carry the picked customer's id 2 and the logged-in user's id 10004
		// as leader.
		assertTrue(stored != null && stored.getInt("customer_id") == 2 && stored.getInt("leader_id") == 10004);
		result(sale, create);
		// Once the create result reaches the list screen, the new row appears with its formatted
		// amount.
		waitRows(list, "the new business in the list", "数据中心扩容", "99,000.50");
	}
}
