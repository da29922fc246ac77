/*
 * Drives application creation end to end under Robolectric against a StubServer. setUp starts the
 * server, grants the paid edition and points SystemConfig's login server at it. Each test logs in
 * through LoginActivity, opens ApplyListActivity via WorkItemManger, picks a model type in the
 * list's popup menu, fills the form through its views and pickers, then submits or expects a
 * toast. submit checks the record the server stored, and assertListed checks the list's first row
 * once the list is resumed. listController is shared state that loginAndOpenCreate sets, so
 * openCreate and assertListed must run after it.
 */
package com.quadalix.cn.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.cn.main.WorkItemManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Creating applications: log in through the login screen, open the apply list from the main
 * screen's work item, pick a kind in its menu, fill the create screen, pick the approver in the
 * picker, submit to the stand-in server and see the application stored there and in the list; the
 * form's checks; the draft kept on back.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyCreateTest {

	/**
	 * A new server for each test, stopped in tearDown.
	 */
	private StubServer server;
	private TeamApplication ta;
	/**
	 * Set by loginAndOpenCreate. The same list activity is reused when a later create screen is
	 * opened, and it is paused and resumed by assertListed.
	 */
	private ActivityController<ApplyListActivity> listController;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take a free port, which is then read back through getPort.
		server = StubServer.start(0);
		Logins.paidEdition(server);
		ta = (TeamApplication) RuntimeEnvironment.getApplication();
		// This is saved before any LoginActivity is built, so the login connects to this test's
		// server.
		SystemConfig.getIntence(ta).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void leave() throws Exception {
		// Model type 100 matches the menu row id and the stored model_type that submit asserts.
		Activity create = loginAndOpenCreate("13800000005", 100);
		// Position 2 of the label grid gives the leave_type asserted below.
		pickLebel(create, 2);
		setText(create, R.id.time_day_edit, "1.5");
		pickTimes(create);
		pickApprover(create, 10002);
		setText(create, R.id.holiday_notice_edit, "回家办事");
		JSONObject stored = submit(create, 100, 10002);
		assertEquals("年假", stored.getJSONObject("content").getString("leave_type"));
		// The typed "1.5" is kept exactly in time_length_str, while time_length holds the integer
		// 2.
		assertEquals(2, stored.getJSONObject("content").getInt("time_length"));
		assertEquals("1.5", stored.getJSONObject("content").getString("time_length_str"));
		// 10007 is ApplyModel's closer for type 100, which loginAndOpenCreate waits for. The
		// overtime kind below stores 0 instead.
		assertEquals(10007, stored.getInt("closer_id"));
		assertListed("请假申请", "回家办事");
	}

	@Test
	public void businessTrip() throws Exception {
		// This kind needs no label pick; its title is already fixed when the screen opens.
		Activity create = loginAndOpenCreate("13800000005", 400);
		assertEquals("出差申请", text(create, R.id.apply_title));
		setText(create, R.id.time_day_edit, "3");
		pickTimes(create);
		pickApprover(create, 10002);
		setText(create, R.id.work_notice_edit, "拜访上海客户");
		JSONObject stored = submit(create, 400, 10002);
		assertEquals(3, stored.getJSONObject("content").getInt("time_length"));
		assertListed("出差申请", "拜访上海客户");
	}

	@Test
	public void fee() throws Exception {
		Activity create = loginAndOpenCreate("13800000005", 200);
		// Type 200 has no holiday_type_layout, so pickLebel opens fee_type_layout.
		pickLebel(create, 0);
		setText(create, R.id.fee_money_edit, "1234.5");
		pickApprover(create, 10006);
		setText(create, R.id.fee_notice_edit, "高铁票");
		JSONObject stored = submit(create, 200, 10006);
		assertEquals("差旅费", stored.getJSONObject("content").getString("fee_type"));
		// The fee is stored as the typed text, not as a formatted number.
		assertEquals("1234.5", stored.getJSONObject("content").getString("fee_number"));
		assertListed("费用申请", "高铁票");
	}

	@Test
	public void finance() throws Exception {
		Activity create = loginAndOpenCreate("13800000005", 300);
		assertEquals("财务申请", text(create, R.id.apply_title));
		pickLebel(create, 3);
		setText(create, R.id.fee_money_edit, "800");
		pickApprover(create, 10006);
		setText(create, R.id.fee_notice_edit, "采购打印机");
		JSONObject stored = submit(create, 300, 10006);
		assertEquals("办公用品", stored.getJSONObject("content").getString("fee_type"));
		assertListed("财务申请", "采购打印机");
	}

	@Test
	public void overtime() throws Exception {
		Activity create = loginAndOpenCreate("13800000005", 500);
		setText(create, R.id.time_day_edit, "4");
		pickTimes(create);
		pickApprover(create, 10002);
		setText(create, R.id.work_notice_edit, "版本上线");
		JSONObject stored = submit(create, 500, 10002);
		assertEquals(4, stored.getJSONObject("content").getInt("time_length"));
		// For type 500 closer_id is 0, unlike leave's 10007.
		assertEquals(0, stored.getInt("closer_id"));
		assertListed("加班申请", "版本上线");
	}

	/** Each check shows its message and keeps the screen; nothing reaches the server. */
	@Test
	public void checksRejectBadInput() throws Exception {
		// 13800000001 leads the top department: no approver is preset for him.
		Activity create = loginAndOpenCreate("13800000001", 100);
		// Each submit reports only the first failing check. Each step fills one more field to
		// expose the next check, so the order matters.
		assertToastOnSubmit(create, R.string.apply_input_error_type_holiday);
		pickLebel(create, 0);
		assertToastOnSubmit(create, R.string.apply_input_error_timelen_holiday);
		// Non-numeric days are refused as they are typed: a toast appears and the field is
		// emptied, with no submit needed.
		setText(create, R.id.time_day_edit, "abc");
		assertEquals(ta.getString(R.string.apply_holiday_day_limit_tips2), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(create, R.id.time_day_edit));
		// The same field accepts digits but refuses 1000 with a different limit toast.
		setText(create, R.id.time_day_edit, "1000");
		assertEquals(ta.getString(R.string.apply_holiday_day_limit_tips), ShadowToast.getTextOfLatestToast());
		setText(create, R.id.time_day_edit, "2");
		assertToastOnSubmit(create, R.string.apply_input_error_startTime);
		pickTime(create, R.id.apply_start_time, 2026, 5, 10, 9);
		assertToastOnSubmit(create, R.string.apply_input_error_endTime);
		// The end time is a day before the start time, so the pick is refused at once and the end
		// field stays empty.
		pickTime(create, R.id.apply_end_time, 2026, 5, 9, 9);
		assertEquals(ta.getString(R.string.apply_time_select_limit), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(create, R.id.apply_end_time));
		pickTime(create, R.id.apply_end_time, 2026, 5, 11, 18);
		assertToastOnSubmit(create, R.string.apply_input_error_superior);
		pickApprover(create, 10002);
		// By now everything except the note is filled in.
		assertToastOnSubmit(create, R.string.apply_input_error_note_holiday);
		// The screen is finished so that openCreate, which reuses listController, can open the
		// next kind without logging in again.
		create.finish();

		create = openCreate(500);
		// Zero days fails the time length check for type 500.
		setText(create, R.id.time_day_edit, "0");
		assertToastOnSubmit(create, R.string.apply_input_error_timelen_work);
		create.finish();

		create = openCreate(200);
		pickLebel(create, 1);
		assertToastOnSubmit(create, R.string.apply_input_error_money_fee);
		// The over-maximum fee is refused while typing, not on submit.
		setText(create, R.id.fee_money_edit, "123456789");
		assertEquals(ta.getString(R.string.fee_input_max), ShadowToast.getTextOfLatestToast());
		// Only the seeded application remains, so no check let a submit through.
		assertEquals(1, server.getData().list("applications").length());
	}

	/** Back keeps what was typed; reopening the screen shows it again. */
	@Test
	public void draftKeptThroughBack() throws Exception {
		Activity create = loginAndOpenCreate("13800000005", 100);
		// Position 1 is the kind whose label is asserted after reopening.
		pickLebel(create, 1);
		setText(create, R.id.time_day_edit, "2");
		pickApprover(create, 10002);
		setText(create, R.id.holiday_notice_edit, "发烧");
		// back_image finishes the screen without submitting.
		create.findViewById(R.id.back_image).performClick();
		assertTrue(create.isFinishing());

		// A new create screen of the same kind must show the fields typed before back.
		create = openCreate(100);
		assertEquals("病假", text(create, R.id.holiday_type));
		assertEquals("2", text(create, R.id.time_day_edit));
		// The approver row shows the name of user 10002.
		assertEquals("王芳", text(create, R.id.apply_approval_superior));
		assertEquals("发烧", text(create, R.id.holiday_notice_edit));
	}

	// ------------------------------------------------------------------ steps

	private Activity loginAndOpenCreate(String account, int modelType) throws Exception {
		// Team 1001 and password 123456 are used for every account in this class.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		setText(login, R.id.login_team_edit, "1001");
		setText(login, R.id.login_account_edit, account);
		setText(login, R.id.login_password_edit, "123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the organisation (8 staff) and the closer for type 100 must have arrived
				// before a form opens. The tests read approver names and closer ids from them.
				return ta.getDepartData().getDepartStaffSize() == 8
						&& ApplyModel.getIntence().getCloserId(100) == 10007;
			}
		});
		// The main screen's work item opens the list, as its tile does.
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// onGotoActivity only starts an intent; the test builds the activity itself from the
		// recorded intent.
		new WorkItemManger(main).onGotoActivity(WorkItemManger.ItemId.MobileWorkApply);
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ApplyListActivity.class.getName(), listIntent.getComponent().getClassName());
		// The controller is kept, not just the activity, so assertListed can drive pause and
		// resume.
		listController = Robolectric.buildActivity(ApplyListActivity.class, listIntent).setup();
		return openCreate(modelType);
	}

	/** The list's title bar menu, then the row of the kind. */
	private Activity openCreate(int modelType) throws Exception {
		ApplyListActivity list = listController.get();
		// The create button shows a PopupWindow whose rows carry the model type as view id, so
		// findViewById(modelType) finds the row.
		list.findViewById(R.id.apply_create).performClick();
		PopupWindow menu = shadowOf(ta).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(modelType).performClick();
		// The list starts the create screen for result. Its class is read from the intent, not
		// named here.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		Activity create = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class), started.intent).setup().get();
		// Runs work posted during setup before the form is touched.
		idle();
		return create;
	}

	private void pickLebel(Activity create, int position) {
		// Tapping the type layout shows report_lebel_grid. The item click passes a null view, with
		// the position also used as the id.
		create.findViewById(modelLayout(create)).performClick();
		AdapterView<?> grid = (AdapterView<?>) create.findViewById(R.id.report_lebel_grid);
		grid.performItemClick(null, position, position);
	}

	private static int modelLayout(Activity create) {
		// holiday_type_layout exists only on the leave form, so every other form falls back to
		// fee_type_layout.
		return create.findViewById(R.id.holiday_type_layout) != null ? R.id.holiday_type_layout : R.id.fee_type_layout;
	}

	private void pickTimes(Activity create) {
		// Month 5 is June because months are 0-based, so the times run from 9:00 on the 10th to
		// 18:00 on the 11th.
		pickTime(create, R.id.apply_start_time, 2026, 5, 10, 9);
		pickTime(create, R.id.apply_end_time, 2026, 5, 11, 18);
	}

	/** Through the date/time picker menu; month is 0-based as DatePicker's. */
	@SuppressWarnings("deprecation")
	private void pickTime(Activity create, int viewId, int year, int month, int day, int hour) {
		// Clicking the field opens a popup holding a DatePicker and a TimePicker. menu_ok_text
		// applies their values, with the minute fixed at 0.
		create.findViewById(viewId).performClick();
		View menu = shadowOf(ta).getLatestPopupWindow().getContentView();
		((DatePicker) menu.findViewById(R.id.date_picker)).updateDate(year, month, day);
		((TimePicker) menu.findViewById(R.id.time_picker)).setCurrentHour(hour);
		((TimePicker) menu.findViewById(R.id.time_picker)).setCurrentMinute(0);
		menu.findViewById(R.id.menu_ok_text).performClick();
	}

	/** Opens the picker from the approver row and taps the colleague; the picker answers 101. */
	private void pickApprover(Activity create, int userId) {
		create.findViewById(R.id.apply_approval_superior).performClick();
		ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
		// The approver row always starts the picker with request code 100.
		assertEquals(100, started.requestCode);
		ApplySelectUserActivity picker = Robolectric.buildActivity(ApplySelectUserActivity.class, started.intent)
				.setup().get();
		ListView list = (ListView) picker.findViewById(R.id.select_user_list);
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// The picker's items are Integer user ids, so the row is found by value. The id is
			// passed as the item id as well.
			if (((Integer) list.getItemAtPosition(i)) == userId) {
				position = i;
			}
		}
		list.performItemClick(null, position, userId);
		assertTrue(picker.isFinishing());
		assertEquals(101, shadowOf(picker).getResultCode());
		// Robolectric does not deliver results by itself, so the picker's result intent is handed
		// to the create screen here.
		shadowOf(create).receiveResult(started.intent, 101, shadowOf(picker).getResultIntent());
		// The row must show the name that the organisation data has for that user.
		assertEquals(ta.getDepartData().getStaffMap(userId).getUserName(), text(create, R.id.apply_approval_superior));
	}

	/** Submits and waits for the reply 157; returns the application the server stored. */
	private JSONObject submit(final Activity create, int modelType, int approver) throws Exception {
		// The count is taken before the click, so the new record is the element after it.
		final int before = server.getData().list("applications").length();
		create.findViewById(R.id.submit_text).performClick();
		// The screen finishes only after the server's reply, so waitFor keeps the main looper
		// running until then.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		// 242 is the result the create screen returns to the list on success.
		assertEquals(242, shadowOf(create).getResultCode());
		assertEquals(ta.getString(R.string.apply_submit_ret_ok), ShadowToast.getTextOfLatestToast());
		JSONArray apps = server.getData().list("applications");
		assertEquals(before + 1, apps.length());
		// Taken as the last element because the server appends new applications.
		JSONObject stored = apps.getJSONObject(apps.length() - 1);
		assertEquals(modelType, stored.getInt("model_type"));
		// 10005 is the user behind account 13800000005, the account every submitting test uses.
		assertEquals(10005, stored.getInt("creator"));
		assertEquals(approver, stored.getInt("approver"));
		return stored;
	}

	/**
	 * Back in front, "mine" shows the new application at the top, below it the seeded one the
	 * login's list 161 brought.
	 */
	private void assertListed(String kind, String note) throws Exception {
		// Pausing and resuming brings the list to the front again, as returning from the create
		// screen would.
		listController.pause().resume();
		final ListView list = (ListView) listController.get().findViewById(R.id.apply_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly two rows: the new application and the seeded one.
				return list.getAdapter().getCount() == 2;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		// Row titles read "<kind> - <creator name>".
		assertEquals(kind + " - 陈静", ((TextView) row.findViewById(R.id.apply_item_title)).getText().toString());
		assertEquals(note, ((TextView) row.findViewById(R.id.apply_item_note)).getText().toString());
		assertEquals(ta.getString(R.string.apply_status_approvaling),
				((TextView) row.findViewById(R.id.apply_item_status)).getText().toString());
	}

	private void assertToastOnSubmit(Activity create, int resId) {
		create.findViewById(R.id.submit_text).performClick();
		assertEquals(ta.getString(resId), ShadowToast.getTextOfLatestToast());
		// The screen stays open, which shows the check stopped the submit.
		assertFalse(create.isFinishing());
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets the network threads and the main looper run until done holds (10 s at most). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The assert fails with "timed out" once 10 s pass. The sleep lets the network threads run
		// between looper idles.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
		// This final idle drains work posted by the step that made the condition true.
		idle();
	}
}
