/*
 * Checks the application detail end to end. Each test logs into a fresh StubServer through
 * LoginActivity, opens the apply list via WorkItemManger, picks a tab and a row, and builds the
 * detail activity from the started intent. A second user is a raw Socket using ClientAPI's packet
 * format: rawLogin sends packet 100, send writes further packets, and readUntil skips packets
 * until the wanted id arrives. Tests seed or change the server's records through getData. They
 * then compare the detail list's rows with the server's record and the app's SQLite copy. tearDown
 * closes the socket and the app's TCP side before stopping the server.
 */
package com.quadalix.cn.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.customer.business.SaleBusinessJobTest;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.WorkItemManger;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.view.CustomListView;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.StubServer;

/**
 * An application's detail, from login through the work page's applications and a row of the list:
 * its fields and replies refreshed from the server, approving it, copying it to colleagues, and a
 * reply pushed while it is open. The other user is a raw client on the stand-in (one app a process).
 * Seeded application 1: 陈静 (10005) asks 刘强 (10004) for leave; 赵敏 (10007) closes leave.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyDetailTest {

	private StubServer server;
	private TeamApplication ta;
	/**
	 * Set only by rawLogin, so it stays null in tests without a second user; tearDown checks for
	 * that.
	 */
	private Socket raw;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		Logins.paidEdition(server);
		ta = (TeamApplication) RuntimeEnvironment.getApplication();
		SystemConfig.getIntence(ta).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		if (raw != null) {
			raw.close();
		}
		// The app's TCP side is shut down before the server stops.
		ta.getTcpManager().onDestroyTcp();
		server.stop();
	}

	/** The closer opens an approved fee application: fields, statuses, pictures, the approver's reply. */
	@Test
	public void detailShowsTheApplication() throws Exception {
		// A fee application (type 200) that approver 10004 has approved (approval_status 1), with
		// closer 10006 still pending (0). It has two pictures and one reply, and its times are
		// epoch seconds.
		JSONObject a = new JSONObject().put("model_type", 200).put("creator", 10005).put("approver", 10004)
				.put("approval_status", 1).put("closer_id", 10006).put("closer_status", 0)
				.put("copy_ids", new JSONArray()).put("create_time", 1767312000).put("update_time", 1767315600)
				.put("content", new JSONObject().put("fee_type", "差旅费").put("fee_number", "1234.5").put("note", "高铁票"))
				.put("pic_info_list", new JSONArray().put(pic("a")).put(pic("b")))
				.put("replies", new JSONArray().put(new JSONObject().put("user_id", 10004).put("content", "同意")
						.put("status", 1).put("time", 1767315600)));
		server.getData().add("applications", "apply_id", a);
		// Tab 2 is apply_tab_approval in openList's array. 13800000006 opens it as the closer.
		Activity detail = openDetail("13800000006", 2);
		final ListView list = (ListView) detail.findViewById(R.id.apply_data_list);
		// Two rows: the information row followed by one reply row.
		waitForRows(list, 2);

		View info = row(list, 0);
		assertEquals("陈静", text(info, R.id.apply_userName));
		assertEquals("待我确认", text(info, R.id.apply_status));
		assertEquals("差旅费", text(info, R.id.fee_type));
		// 1234.5 is shown with grouping and two decimals as "1,234.50".
		assertEquals("1,234.50", text(info, R.id.fee_money));
		assertEquals("刘强", text(info, R.id.apply_approval_superior));
		assertEquals("已同意", text(info, R.id.approval_superior_status));
		assertEquals(View.VISIBLE, info.findViewById(R.id.approval_confirm_layout).getVisibility());
		assertEquals("杨洋", text(info, R.id.apply_approval_confirm));
		assertEquals("高铁票", text(info, R.id.apply_notice_text));
		// There are only two pictures, so the third slot is hidden but keeps its space.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.apply_pic_image_3).getVisibility());
		View reply = row(list, 1);
		assertEquals("同意", text(reply, R.id.task_progress_text));
		assertEquals("刘强", text(reply, R.id.task_progress_name_text));

		// Tapping the second picture opens the gallery at index 1 with its big_pic URL.
		info.findViewById(R.id.apply_pic_image_2).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowBigGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		PicData picData = gallery.getParcelableExtra("picData");
		assertEquals(1, picData.getIndex());
		assertEquals("http://pics/b_big.png", picData.getImageUrls().get(1).getBig_pic_url());
	}

	/** The approver approves with a reply; the applicant (a raw client) is pushed the approval. */
	@Test
	public void approverApproves() throws Exception {
		// The applicant's raw socket logs in first, so the push sent after the approval reaches
		// it.
		InputStream applicant = rawLogin("13800000005");
		// Account 13800000004 is approver 10004 of seeded application 1.
		Activity detail = openDetail("13800000004", 2);
		ListView list = (ListView) detail.findViewById(R.id.apply_data_list);
		assertEquals("待我审批", text(row(list, 0), R.id.apply_status));

		// ok_text starts the reply screen for request 2817, with status 1 in its intent.
		Activity reply = handle(detail, R.id.ok_text, 2817);
		assertEquals(1, reply.getIntent().getIntExtra("status", 0));
		((EditText) reply.findViewById(R.id.reply_content_edit)).setText("同意，注意交接");
		reply.findViewById(R.id.submit_text).performClick();
		// The reply screen finishes with 2818 once the server answers, and finishWith forwards
		// that result to the detail.
		finishWith(detail, reply, 2818);

		View info = row(list, 0);
		assertEquals("已同意", text(info, R.id.approval_superior_status));
		assertEquals("待确认", text(info, R.id.apply_status));
		assertEquals("赵敏", text(info, R.id.apply_approval_confirm));
		assertEquals("同意，注意交接", text(row(list, 1), R.id.task_progress_text));
		// The approval is also stored on the server.
		assertEquals(1, server.getData().find("applications", "apply_id", 1).getInt("approval_status"));

		// Packet 160 carries the approval to the applicant. Its reply content arrives URL-encoded
		// as UTF-8.
		JSONObject push = readUntil(applicant, 160);
		assertEquals(1, push.getInt("type"));
		assertEquals(1, push.getJSONObject("apply").getInt("approval_status"));
		assertEquals(URLEncoder.encode("同意，注意交接", "UTF-8"),
				push.getJSONArray("reply_list").getJSONObject(0).getString("content"));
	}

	/** The applicant copies the application to two colleagues; the copy stands in the replies. */
	@Test
	public void applicantCopiesToColleagues() throws Exception {
		// Tab 1 is "mine", so the applicant's own application is row 0.
		Activity detail = openDetail("13800000005", 1);
		ListView list = (ListView) detail.findViewById(R.id.apply_data_list);

		// cc_text starts the colleague picker with request 100.
		Activity copy = handle(detail, R.id.cc_text, 100);
		// Not his turn: the menu offers only the copy.
		assertEquals(View.GONE, shadowOf(ta).getLatestPopupWindow().getContentView().findViewById(R.id.ok_text)
				.getVisibility());
		ListView users = (ListView) copy.findViewById(R.id.select_user_list);
		tapUser(users, 10003);
		tapUser(users, 10008);
		assertEquals(2, ((GridView) copy.findViewById(R.id.copy_user_grid)).getAdapter().getCount());
		copy.findViewById(R.id.submit_text).performClick();
		// The copy screen returns 1001 when the server has accepted the copy.
		finishWith(detail, copy, 1001);

		assertEquals("抄送给 李娜、黄磊", text(row(list, 1), R.id.task_progress_text));
		JSONArray copied = server.getData().find("applications", "apply_id", 1).getJSONArray("copy_ids");
		// The ids are stored in the order they were tapped.
		assertEquals("[10003,10008]", copied.toString());
	}

	/** The applicant has the detail open when the approver (a raw client) sends it back: it shows, read. */
	@Test
	public void pushedReplyRefreshesTheOpenDetail() throws Exception {
		Activity detail = openDetail("13800000005", 1);
		final ListView list = (ListView) detail.findViewById(R.id.apply_data_list);
		// The approver logs in only after the detail is open, so what follows reaches it as a
		// push.
		InputStream approver = rawLogin("13800000004");
		// Packet 159 sends the application back (status 2), with the reply text URL-encoded.
		send(159, new JSONObject().put("apply_id", 1).put("status", 2).put("content", URLEncoder.encode("时间冲突", "UTF-8")));
		// The approver's own reply to 159 carries result 1.
		assertEquals(1, readUntil(approver, 159).getInt("result"));

		waitForRows(list, 2);
		assertEquals("时间冲突", text(row(list, 1), R.id.task_progress_text));
		assertEquals("已退回", text(row(list, 0), R.id.apply_status));
		// The app's SQLite copy has status 2 and is marked read, since the detail was open when
		// the push came.
		ApplyItem stored = ta.getSQLiteHelper().queryApprovalList(ta, 1001, 10005, 1).get(0);
		assertEquals(2, stored.getApprovalStatus());
		assertEquals(1, stored.getIsRead());
	}

	/** A refresh the server refuses (the application is gone) keeps what is shown and says so. */
	@Test
	public void refusedRefreshKeepsTheLocalDetail() throws Exception {
		Activity detail = openDetail("13800000005", 1);
		ListView list = (ListView) detail.findViewById(R.id.apply_data_list);
		// The removal is done under the data object's monitor, so it does not interleave with
		// other code that synchronizes on it.
		synchronized (server.getData()) {
			server.getData().remove("applications", "apply_id", 1);
		}
		((CustomListView) list).onRefreshHeadView(true);
		Logins.waitFor("the failure toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ta.getString(R.string.update_failure_text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The row still shows the note of the seeded application.
		assertEquals("回老家探亲", text(row(list, 0), R.id.apply_notice_text));
	}

	/** 25 applications of mine (stored newest first) arrive over two packets; the list shows them all. */
	@Test
	public void listShowsEveryApplicationOverSeveralPackets() throws Exception {
		// Counting down means the first record added has the largest create_time, base + 24, so
		// the records are stored newest first.
		for (int i = 24; i >= 0; i--) {
			server.getData().add("applications", "apply_id", new JSONObject().put("model_type", 100).put("creator", 10003)
					.put("approver", 10002).put("copy_ids", new JSONArray()).put("create_time", 1767312000 + i)
					.put("update_time", 1767312000 + i).put("content", new JSONObject().put("leave_type", "事假")));
		}
		ListView rows = (ListView) openList("13800000003", 1).findViewById(R.id.apply_list);
		// After all 25 rows have arrived, settle gives any late packets 300 ms. The count must
		// still be 25 afterwards.
		waitForRows(rows, 25);
		Logins.settle(300);
		assertEquals(25, rows.getAdapter().getCount());
		// 1767312024 is base + 24, the newest create_time.
		assertEquals(1767312024, ta.getSQLiteHelper().queryFristTime(ta, 1001, 10003, 3));
	}

	// ------------------------------------------------------------------ steps

	/**
	 * Logs in, opens the applications from the work page's item, the list's tab and its first row;
	 * waits for the 162 refresh to end.
	 */
	private Activity openDetail(String account, int tab) throws Exception {
		Activity applyList = openList(account, tab);
		final ListView rows = (ListView) applyList.findViewById(R.id.apply_list);
		// The wait is for at least one row, so row 0 exists before it is clicked.
		waitForRows(rows, 1);
		rows.performItemClick(null, 0, 0);
		Intent intent = shadowOf(applyList).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// The detail refreshes from the server as it opens; SaleBusinessJobTest.waitRows waits on
		// its list.
		SaleBusinessJobTest.waitRows((ListView) detail.findViewById(R.id.apply_data_list), "the 162 refresh to end");
		return detail;
	}

	/** Logs in and opens the applications from the work page's item, then the list's tab. */
	private Activity openList(String account, int tab) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_team_edit)).setText("1001");
		Activity main = Logins.login(login, account, "123456");
		// The 8 staff must have loaded so that rows can show user names.
		Logins.waitFor("the organisation", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ta.getDepartData().getDepartStaffSize() == 8;
			}
		});
		new WorkItemManger(main).onGotoActivity(WorkItemManger.ItemId.MobileWorkApply);
		ApplyListActivity applyList = (ApplyListActivity) Robolectric
				.buildActivity(ApplyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Tabs 1 to 3 map to mine, approval and copy.
		applyList.findViewById(new int[] { R.id.apply_tab_mine, R.id.apply_tab_approval, R.id.apply_tab_copy }[tab - 1])
				.performClick();
		return applyList;
	}

	/** Opens the handle menu of the detail's first row, taps the entry, opens the screen it starts. */
	private Activity handle(Activity detail, int entry, int requestCode) throws Exception {
		ListView list = (ListView) detail.findViewById(R.id.apply_data_list);
		// handle_image on the information row shows the popup menu. The entry must be visible
		// there to be tapped.
		row(list, 0).findViewById(R.id.handle_image).performClick();
		View menu = shadowOf(ta).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(entry).getVisibility());
		menu.findViewById(entry).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class), started.intent).setup().get();
	}

	/** Waits for the screen to finish with the result and hands it to the detail. */
	private void finishWith(Activity detail, final Activity screen, int resultCode) throws Exception {
		Logins.waitFor("the screen to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(resultCode, shadowOf(screen).getResultCode());
		// The result is passed with null data; only the code matters to the detail here.
		shadowOf(detail).receiveResult(screen.getIntent(), resultCode, null);
	}

	private void tapUser(ListView users, int userId) {
		for (int i = 0; i < users.getCount(); i++) {
			// Rows are matched by item id, which is the user id. If no row matches, an
			// AssertionError is thrown.
			if (users.getItemIdAtPosition(i) == userId) {
				users.performItemClick(null, i, userId);
				return;
			}
		}
		throw new AssertionError("no row for " + userId);
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		Logins.waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header and footer views are counted by the wrapping adapter, so they are
				// subtracted. For example, 3 with one refresh header counts as 2 rows.
				return list.getAdapter() != null && list.getAdapter().getCount() - headers(list) >= count;
			}
		});
	}

	private static int headers(ListView list) {
		return list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	/** The adapter's row (the detail's list has a refresh header in front). */
	private static View row(ListView list, int position) {
		// The position is moved past the header views so that 0 means the first data row.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static JSONObject pic(String name) throws Exception {
		// The big URL is the small one with "_big" before ".png", which the gallery check relies
		// on.
		return new JSONObject().put("small_pic", "http://pics/" + name + ".png").put("big_pic", "http://pics/" + name + "_big.png");
	}

	// ------------------------------------------------------------------ the other user

	private InputStream rawLogin(String account) throws Exception {
		raw = new Socket("127.0.0.1", server.getPort());
		// The 10 s read timeout is what bounds readUntil.
		raw.setSoTimeout(10000);
		send(100, new JSONObject().put("account", account).put("team_id", 1001).put("password", "123456"));
		InputStream in = raw.getInputStream();
		// A login result below 20000 counts as success here.
		assertTrue(readUntil(in, 100).getInt("result") < 20000);
		return in;
	}

	private void send(int id, JSONObject json) throws Exception {
		// createPacket builds the header and body for the id.
		raw.getOutputStream().write(ClientAPI.createPacket(id, json.toString()));
		raw.getOutputStream().flush();
	}

	/** Reads packets, skipping others, until one of the id (10 s at most). */
	private static JSONObject readUntil(InputStream in, int id) throws Exception {
		DataInputStream data = new DataInputStream(in);
		while (true) {
			byte[] head = new byte[ClientAPI.HEAD_LEN];
			data.readFully(head);
			// Bytes 4 to 7 hold the packet id in big-endian order.
			int got = ((head[4] & 0xff) << 24) | ((head[5] & 0xff) << 16) | ((head[6] & 0xff) << 8) | (head[7] & 0xff);
			// Bytes 8 and 9 hold the total length, header included, in big-endian order. For
			// example, 0x01 and 0x2C give 300, so the body is 300 minus HEAD_LEN bytes.
			byte[] body = new byte[(((head[8] & 0xff) << 8) | (head[9] & 0xff)) - ClientAPI.HEAD_LEN];
			data.readFully(body);
			// Other packets' bodies are still read in full, which keeps the stream aligned on the
			// next header.
			if (got == id) {
				return new JSONObject(new String(body, "UTF-8"));
			}
		}
	}
}
