/*
 * Logs in as a team manager, opens a department from the department tab, moves the leader mark to
 * another member and saves. It then checks that the change reached the server, the in-memory
 * department data and the SQLite copy, and that a Create_Updata broadcast was sent. rows() renders
 * the list as names, with a star on the row whose select image comes from selected_logo, so the
 * pick is read from the drawable. clickRow performs an item click on the AdapterView row that
 * holds a found label.
 */
package com.quadalix.cn.teammanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.login.LoginActivity;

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
import org.talbenor.data.DepartData;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.StubServer;

/**
 * Choosing a department's leader from the program's start: a team manager logs in, taps a
 * department on the department page, picks its new leader and saves (248); the stand-in server
 * runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectedLeaderTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; the test reads it back with getPort.
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void chooseDepartLeader() throws Exception {
		final TeamApplication ta = (TeamApplication) RuntimeEnvironment.getApplication();
		SystemConfig.getIntence(ta).saveLoginServer("127.0.0.1", server.getPort());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity main = Logins.login(login, "13800000001", "123456");
		// Waits until user 10001 is a team manager and department 2 has its two members, which the
		// department page and leader list are built from.
		Logins.waitFor("the team and its managers", () -> ta.getDepartData().containsTeamManager(10001)
				&& ta.getDepartData().getDepartMap(2).getStaffListSize() == 2);
		main.findViewById(R.id.tab_depart_text).performClick();
		Logins.waitFor("the department page", () -> findText(main.getWindow().getDecorView(), "销售部") != null);
		// The department's label sits inside a list row, so clickRow finds that row and clicks it.
		clickRow(findText(main.getWindow().getDecorView(), "销售部"));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(SelectedLeaderActivity.class.getName(), open.getComponent().getClassName());
		// The intent must carry department 2; 0 is the default when the extra is absent.
		assertEquals(2, open.getIntExtra(SelectedLeaderActivity.DEPARTID_STRING, 0));

		// visible() attaches the window so the list lays out and findText's isShown check can
		// pass.
		SelectedLeaderActivity leader = Robolectric.buildActivity(SelectedLeaderActivity.class, open).setup().visible().get();
		ListView list = (ListView) leader.findViewById(R.id.depart_data_list);
		// Before the tap the first member is marked; tapping the second moves the mark.
		assertEquals("[王芳 *, 李娜]", rows(list));
		clickRow(findText(list, "李娜"));
		assertEquals("[王芳, 李娜 *]", rows(list));
		// create_group_text saves the pick; the activity finishes once the save succeeds.
		leader.findViewById(R.id.create_group_text).performClick();
		Logins.waitFor("the saved leader", leader::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		synchronized (server.getData()) {
			// Read under the data object's lock; 10003 is the id of the member just picked.
			assertEquals(10003, server.getData().depart(2).getInt("leader_id"));
		}
		// The same leader id must show in memory and in a fresh SQLite read.
		assertEquals(10003, ta.getDepartData().getDepartMap(2).getStaffId());
		DepartData stored = new DepartData();
		ta.getSQLiteHelper().queryDepart(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), stored);
		assertEquals(10003, stored.getDepartMap(2).getStaffId());
		boolean updated = false;
		// Scans every broadcast the app sent for the Create_Updata action.
		for (Intent sent : shadowOf(ta).getBroadcastIntents()) {
			updated |= "org.talbenor.data.Create_Updata".equals(sent.getAction());
		}
		assertTrue(updated);
	}

	/** Each row's name, with " *" on the picked one. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.item_name_text)).getText());
			// getCreatedFromResId tells which resource the row's drawable came from; selected_logo
			// marks the pick.
			boolean picked = shadowOf(((android.widget.ImageView) row.findViewById(R.id.item_select_image)).getDrawable())
					.getCreatedFromResId() == R.drawable.selected_logo;
			sb.append(picked ? " *" : "");
		}
		return sb.append(']').toString();
	}

	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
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

	/** Taps the list row that holds v. */
	private static void clickRow(View v) {
		assertNotNull(v);
		// Climbs until the parent is an AdapterView; if v is in none, a cast fails once the climb
		// passes the root.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> parent = (AdapterView<?>) v.getParent();
		// The position comes from the row view and the id from the adapter, as a real tap would
		// pass them.
		int position = parent.getPositionForView(v);
		parent.performItemClick(v, position, parent.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}
}
