/*
 * Drives the contract screens end to end under Robolectric, against a fresh local stub server for
 * each test. Each test logs in through shared helpers and opens a business's contract. It then
 * moves from screen to screen by catching the intent each tap starts and building that activity
 * from a parcelled copy. Answers travel back by hand: a form's result code and intent are handed
 * to the screen that opened it through receiveResult. Assertions check the drawn texts, the stub
 * server's tables and the phone's SQLite copy. The field started holds only the last caught
 * intent, so a test copies it into a local right after next when it needs it later.
 */
package com.quadalix.cn.customer.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.Screens;
import com.quadalix.cn.customer.business.BusinessDetailActivity;
import com.quadalix.cn.customer.business.SaleBusinessJobTest;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.view.CustomListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.Replies;
import stubserver.StubServer;

/**
 * The contract jobs, logged in as 刘强 (leader of 办公设备年度采购 and its contract): a business's
 * contract with its fields, contacts and repay plans; a plan with its repayment and invoice, one
 * repayment edited (the server stores it, the totals follow); the progress replies, one answered;
 * on another plan a repayment and an invoice added, the invoice and the plan edited.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractJobTest {

	/**
	 * A new server per test, started in setUp and stopped in tearDown.
	 */
	private StubServer server;
	private TeamApplication app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, which getPort reads back so the app can be
		// pointed at it.
		server = StubServer.start(0);
		Logins.paidEdition(server);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		// Saves the local server as the login address, so every later login in the test reaches
		// this stub.
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() {
		// The app's TCP link is closed before the server it talks to is stopped.
		app.getTcpManager().onDestroyTcp();
		server.stop();
	}

	/**
	 * The intent caught by the most recent next call; the following next overwrites it.
	 */
	private Intent started;

	/**
	 * Polls until the app's shadow records a started activity, then builds that activity with
	 * setup (create, start, resume) from a parcelled copy of its intent. Each call takes one
	 * queued intent, so calls must follow the taps that start screens one for one.
	 */
	private Activity next(Activity from) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out, since a captured
		// local must be effectively final.
		final Intent[] intent = new Intent[1];
		Logins.waitFor("a started screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				intent[0] = shadowOf(app).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		started = intent[0];
		// The class comes from the intent's component by reflection; asSubclass throws if it is
		// not an Activity.
		Class<? extends Activity> cls = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, copy(intent[0])).setup().get();
	}

	/** The intent as another activity gets it: marshalled, as Android does between activities. */
	private static Intent copy(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to the start, or createFromParcel would read from the end of what was just
		// written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// The copy is complete before the parcel goes back to the pool.
		p.recycle();
		return copy;
	}

	/** The texts of all the list's rows, drawn by its adapter. */
	private static String rows(Activity a, ListView list) {
		StringBuilder out = new StringBuilder();
		// Each row is built fresh with a null convertView; an empty adapter gives an empty string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(row(list, i));
		}
		return out.toString();
	}

	/** The texts of one row. */
	private static String row(ListView list, int i) {
		StringBuilder out = new StringBuilder();
		Screens.dump(list.getAdapter().getView(i, null, list), "", out);
		return out.toString();
	}

	private static void click(ListView list, int position) {
		// Only the position reaches the list's listener; the view is null and the id is 0.
		list.performItemClick(null, position, 0);
	}

	/** The list position of the first row showing text. */
	private static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		// -1 when no row shows the text.
		return -1;
	}

	/** Taps the view with that id in the popup shown last (a menu, the date picker). */
	private void popup(int id) {
		// Only the most recent popup is reachable, so each popup is tapped before another opens.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Saves the form, waits for its answer code and hands the answer to the screen that opened it. */
	private void save(final Activity form, Intent opened, Activity opener, final int code) throws Exception {
		// Taps save, polls until the form sets this exact code, then hands a parcelled copy of its
		// result intent to the opener under the intent that started the form.
		form.findViewById(R.id.save_text).performClick();
		Logins.waitFor("answer " + code, () -> shadowOf(form).getResultCode() == code);
		shadowOf(opener).receiveResult(opened, code, copy(shadowOf(form).getResultIntent()));
	}

	/** Plan 2 (nothing repaid or invoiced yet) as stored on the phone. */
	private PlanItem plan2() {
		// Reads the phone's SQLite, not the server, so assertions on it show that the app stored
		// the new totals locally.
		return app.getSQLiteHelper().queryRepayPlanItem(app, app.getUserInfo().getTeamId(), app.getUserInfo().getUserId(), 1, 2);
	}

	@Test
	public void planRepaymentInvoicesAndPlanEdited() throws Exception {
		ContractInfoActivity contract = openContract();
		// The payment tab fills info_list with the contract's plans.
		contract.findViewById(R.id.tab_payment_text).performClick();
		click((ListView) contract.findViewById(R.id.info_list), 2);
		Activity plan = next(contract);
		// Kept because every next overwrites started; the contract gets the plan's result under it
		// at the end.
		Intent planIntent = started;
		ListView records = (ListView) plan.findViewById(R.id.listView);

		// a repayment of today, paid by the third pay type
		plan.findViewById(R.id.info_menu_image).performClick();
		popup(0);
		Activity repay = next(plan);
		Intent repayIntent = started;
		repay.findViewById(R.id.repay_date_text).performClick();
		// OK on the date picker accepts the date it shows.
		popup(R.id.menu_ok_text);
		((EditText) repay.findViewById(R.id.money_edit)).setText("5000");
		repay.findViewById(R.id.pay_type_text).performClick();
		Activity type = next(repay);
		// Position 2 is the third entry; the server stores it below as pay_type 3.
		click((ListView) type.findViewById(R.id.type_list), 2);
		// The type picker's answer goes back directly; there is no form to save.
		shadowOf(repay).receiveResult(started, shadowOf(type).getResultCode(), copy(shadowOf(type).getResultIntent()));
		save(repay, repayIntent, plan, 10088);
		JSONObject stored = server.getData().find("repay_logs", "repay_id", 3);
		assertEquals(2, stored.getInt("plan_id"));
		assertEquals(3, stored.getInt("pay_type"));
		// Nothing was repaid on this plan before, so its repaid total is exactly this 5000.
		assertEquals(5000, plan2().getBack_money(), 0.001);

		// an invoice of 8000, then made 6000
		plan.findViewById(R.id.info_menu_image).performClick();
		popup(1);
		Activity invoice = next(plan);
		Intent invoiceIntent = started;
		invoice.findViewById(R.id.invoice_date_text).performClick();
		popup(R.id.menu_ok_text);
		EditText money = (EditText) invoice.findViewById(R.id.money_edit);
		// Focus comes first, then the text, in the order a tap and typing give.
		money.requestFocus();
		money.setText("8000");
		save(invoice, invoiceIntent, plan, 10091);
		assertEquals(8000, server.getData().find("invoice_logs", "invoice_id", 2).getDouble("invoice_money"), 0.001);
		assertEquals(8000, plan2().getInvoice_money(), 0.001);
		// 8000 is drawn as "8,000.00元", which locates the invoice's row.
		click(records, rowWith(records, "8,000.00元"));
		Activity edit = next(plan);
		((EditText) edit.findViewById(R.id.money_edit)).setText("6000");
		// started is the edit screen's intent here, just set by next.
		save(edit, started, plan, 10092);
		assertEquals(6000, server.getData().find("invoice_logs", "invoice_id", 2).getDouble("invoice_money"), 0.001);
		assertEquals(6000, plan2().getInvoice_money(), 0.001);

		// the plan itself: its money
		click(records, 1);
		Activity planEdit = next(plan);
		((EditText) planEdit.findViewById(R.id.money_edit)).setText("70000");
		save(planEdit, started, plan, 10087);
		assertEquals(70000, server.getData().find("repay_plans", "plan_id", 2).getDouble("plan_money"), 0.001);
		String shown = rows(plan, records);
		// The drawn rows are the failure message, so a failure shows what was on screen.
		assertTrue(shown, shown.contains("70,000.00元") && shown.contains("5,000.00元") && shown.contains("6,000.00元"));
		// Only the plan's result code goes back; there is no data intent.
		shadowOf(contract).receiveResult(planIntent, shadowOf(plan).getResultCode(), null);
		// Tapping the tab again redraws the plans with the new totals.
		contract.findViewById(R.id.tab_payment_text).performClick();
		shown = rows(contract, (ListView) contract.findViewById(R.id.info_list));
		// The contract's repaid sum starts at 64,000 (see the other test); this plan's 5,000
		// brings it to 69,000.
		assertTrue(shown, shown.contains("已回款：69,000.00元") && shown.contains("70,000.00元") && shown.contains("6,000.00元"));

		// another user adds a repayment of 3000; the plan's refresh (282) brings it into the totals row
		synchronized (server.getData()) {
			server.getData().add("repay_logs", "repay_id", new JSONObject().put("con_id", 1).put("plan_id", 2)
					.put("repay_time", 1765929600).put("repay_money", 3000).put("repay_note", "").put("pay_type", 1));
		}
		((CustomListView) records).onRefreshHeadView(true);
		Logins.waitFor("the other user's repayment", () -> rows(plan, records).contains("3,000.00元"));
		// The last row is the totals row: repaid 5000 + 3000 = 8000, invoiced 6000, plan 70000.
		String totals = row(records, records.getAdapter().getCount() - 1);
		assertTrue(totals, totals.contains("70,000.00元") && totals.contains("8,000.00元") && totals.contains("6,000.00元"));
	}

	/** Logs in and opens business 1's contract, its plans and progress replies loaded. */
	@Test
	public void contractMovedToAnotherBusiness() throws Exception {
		ContractInfoActivity contract = openContract();
		// The business field opens a picker of the customer's businesses.
		contract.findViewById(R.id.con_business_text).performClick();
		final Activity picker = next(contract);
		final ListView list = (ListView) picker.findViewById(R.id.list_view);
		SaleBusinessJobTest.waitRows(list, "the customer's businesses", "仓储系统升级");
		click(list, rowWith(list, "仓储系统升级"));
		// new_text confirms the picked business.
		picker.findViewById(R.id.new_text).performClick();
		Logins.waitFor("answer 10067", () -> shadowOf(picker).getResultCode() == 10067);
		synchronized (server.getData()) {
			// The server now links contract 1 to business 2.
			assertEquals(2, server.getData().find("contracts", "con_id", 1).getInt("business_id"));
		}
		shadowOf(contract).receiveResult(started, 10067, shadowOf(picker).getResultIntent());
		assertTrue(((TextView) contract.findViewById(R.id.con_business_text)).getText().toString().contains("仓储系统升级"));
	}

	/**
	 * Opens the business through the shared helper, then its contract tab. It waits for the single
	 * contract, opens it and waits until the plans and the reply bar have both loaded. Tests read
	 * the contract only after this wait.
	 */
	private ContractInfoActivity openContract() throws Exception {
		// the sale opportunities list loads the businesses (221, 222) and opens one by its row
		final BusinessDetailActivity business = SaleBusinessJobTest.openBusiness(app, "13800000004", "办公设备年度采购");
		business.findViewById(R.id.tab_contract_text).performClick();
		final ListView contracts = (ListView) business.findViewById(R.id.detail_list);
		Logins.waitFor("the business's contract", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly one row, as the list fills asynchronously.
				return contracts.getAdapter().getCount() == 1;
			}
		});
		click(contracts, 0);

		final ContractInfoActivity contract = (ContractInfoActivity) next(business);
		final ListView info = (ListView) contract.findViewById(R.id.info_list);
		final TextView replies = (TextView) contract.findViewById(R.id.progress_reply_text);
		Logins.waitFor("plans and progress replies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are awaited together, so neither the plans nor the replies are
				// read half-loaded.
				return info.getAdapter().getCount() == 3 && replies.getVisibility() == View.VISIBLE;
			}
		});
		return contract;
	}

	@Test
	public void contractPlansRepaymentAndProgressReply() throws Exception {
		final ContractInfoActivity contract = openContract();
		final ListView info = (ListView) contract.findViewById(R.id.info_list);
		final TextView replies = (TextView) contract.findViewById(R.id.progress_reply_text);
		// All texts of the contract screen, gathered once for the checks below.
		String texts = Screens.texts(contract);
		assertTrue(texts, texts.contains("办公设备年度采购合同") && texts.contains("合同金额：128,000.00元")
				&& texts.contains("已回款：64,000.00元") && texts.contains("进展有2条新回复"));

		contract.findViewById(R.id.tab_contacts_text).performClick();
		Logins.waitFor("the contract's contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the phone's contact map, so the contact's screen has data to
				// show.
				return info.getAdapter().getCount() == 2
						&& "吴倩".equals(app.getCustomerData().getContacterMap(2).getContacter_name());
			}
		});
		click(info, 0);
		Activity person = next(contract);
		assertTrue(Screens.texts(person).contains("13900000011"));

		// plan 1: its invoice and repayment, newest first, after the pull from the server (282)
		contract.findViewById(R.id.tab_payment_text).performClick();
		click(info, 1);
		final Activity plan = next(contract);
		Intent planIntent = started;
		Logins.waitFor("the plan's records", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least four rows mean the plan's records have been pulled and drawn.
				return ((ListView) plan.findViewById(R.id.listView)).getAdapter().getCount() >= 4;
			}
		});
		ListView records = (ListView) plan.findViewById(R.id.listView);
		assertTrue(rows(plan, records).contains("银行到账"));
		int repayRow = -1;
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			// Rows 0 and 1 are passed over; the loop does not stop early, so the last later row of
			// view type 0 wins.
			if (records.getAdapter().getItemViewType(i) == 0 && i > 1) {
				repayRow = i;
			}
		}
		click(records, repayRow);
		final Activity edit = next(plan);
		Intent editIntent = started;
		((EditText) edit.findViewById(R.id.money_edit)).setText("60000");
		// Saved by hand instead of save, so the server is checked between the answer and handing
		// it back.
		edit.findViewById(R.id.save_text).performClick();
		Logins.waitFor("the saved repayment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(edit).getResultCode() == 10089;
			}
		});
		JSONObject stored = server.getData().find("repay_logs", "repay_id", 1);
		assertEquals(60000, stored.getDouble("repay_money"), 0.001);
		shadowOf(plan).receiveResult(editIntent, 10089, copy(shadowOf(edit).getResultIntent()));
		// The contract gets the code alone, with no data intent.
		shadowOf(contract).receiveResult(planIntent, 10089, null);
		PlanItem totals = app.getSQLiteHelper().queryRepayPlanItem(app, app.getUserInfo().getTeamId(),
				app.getUserInfo().getUserId(), 1, 1);
		// The edited repayment makes plan 1's repaid total 60000 on the phone.
		assertEquals(60000, totals.getBack_money(), 0.001);
		contract.findViewById(R.id.tab_payment_text).performClick();
		assertTrue(rows(contract, info).contains("已回款：60,000.00元"));

		// the progress replies: the list, the progress, its place on the map, a reply
		replies.performClick();
		Activity newly = next(contract);
		assertTrue(rows(newly, (ListView) newly.findViewById(R.id.daily_data_list)).contains("验收前把设备清单发给客户确认。"));
		click((ListView) newly.findViewById(R.id.daily_data_list), 1);
		final Activity progress = next(newly);
		assertTrue(Screens.texts(progress).contains("已与周明确认第二期回款安排"));
		progress.findViewById(R.id.dynamic_location_text).performClick();
		// The map intent is only read, never built, so just its class and extras are checked.
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals("com.quadalix.cn.location.MapActivity", map.getComponent().getClassName());
		assertEquals(31.2397, map.getDoubleExtra("latitude", 0), 0.0001);
		progress.findViewById(R.id.handle_image).performClick();
		((EditText) progress.findViewById(R.id.reply_edit)).setText("第二期按计划推进");
		progress.findViewById(R.id.reply_send_text).performClick();
		Logins.waitFor("the reply listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StringBuilder listed = new StringBuilder();
				Screens.dump(progress.findViewById(R.id.reply_layout), "", listed);
				return listed.toString().contains("第二期按计划推进");
			}
		});
		// The sent reply makes three replies on the server.
		assertEquals(3, server.getData().list("contract_replies").length());
		assertTrue(app.getSQLiteHelper().queryContractProgressReplyItem(app, app.getUserInfo().getUserId(),
				app.getUserInfo().getTeamId(), 3) != null);

		// 陈静 answers; the server pushes her reply (213): the replies show their times, the contract's bar counts it
		// stamped with the server time as the phone reckons it: its offset is in whole seconds
		int now = app.getCurrSystermTime();
		// The id the store gives the added reply is reused in the push, so the pushed and stored
		// replies match.
		int id = server.getData().add("contract_replies", "reply_id", new JSONObject().put("pro_id", 1).put("reply_uid", 10005)
				.put("receiver_id", 10004).put("reply_type", 2).put("reply_time", now).put("reply_content", "收到，一月初验收"));
		// pushed first, a reply to another progress of this contract stays off this progress's list
		server.push(10004, 213, new JSONObject().put("reply_id", 90).put("pro_id", 2).put("con_id", 1).put("reply_uid", 10005)
				.put("reply_uname", Replies.enc("陈静")).put("receiver_id", 10004).put("receiver_name", Replies.enc("刘强"))
				.put("reply_type", 2).put("reply_time", now).put("reply_content", Replies.enc("另一条进展的回复")));
		server.push(10004, 213, new JSONObject().put("reply_id", id).put("pro_id", 1).put("con_id", 1).put("reply_uid", 10005)
				.put("reply_uname", Replies.enc("陈静")).put("receiver_id", 10004).put("receiver_name", Replies.enc("刘强"))
				.put("reply_type", 2).put("reply_time", now).put("reply_content", Replies.enc("收到，一月初验收")));
		Logins.waitFor("the pushed reply", () -> Screens.texts(progress).contains("收到，一月初验收"));
		String listed = Screens.texts(progress);
		// "Just now" shown and no "sending" marker means the sent reply was confirmed too.
		assertTrue(listed, listed.contains(app.getString(R.string.time_just_now)) && !listed.contains(app.getString(R.string.reply_sending))
				&& !listed.contains("另一条进展的回复"));
		// The contract's bar shows a count of 1.
		assertEquals(contract.getString(R.string.con_progress_reply_text, 1), replies.getText().toString());
	}
}
