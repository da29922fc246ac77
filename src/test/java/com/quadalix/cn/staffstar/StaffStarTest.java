/*
 * Walks the starred-staff feature from login: it finds the work page item by its visible label,
 * clicks its nearest clickable ancestor, and builds the star list and star pages from the intents
 * they start. The first test checks the classes shown as titled grids and a star's page filled by
 * the server's reply. The second removes that star on the server first. It then checks that the
 * page closes with a toast, that the cached row is cleared, and that the list drops the star once
 * it receives the page's result. Config fixes one screen size and density for both tests.
 */
package com.quadalix.cn.staffstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.StubServer;

/**
 * Starred staff from the program's start: log in, the work page's 明星员工 item, the star classes
 * as grids (319, 320), one star's page (321); the stand-in server runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StaffStarTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; openStarList reads it back with getPort.
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The classes show as titled grids of their stars; tapping one opens that star's page. */
	@Test
	public void listStarsAndOpenOne() throws Exception {
		StaffStarListActivity list = openStarList();
		LinearLayout container = (LinearLayout) list.findViewById(R.id.container);
		// The two class blocks hold four stars and one star; names are compared in grid order.
		assertEquals(2, container.getChildCount());
		assertEquals(View.GONE, list.findViewById(R.id.staff_no_ret).getVisibility());
		assertEquals("销售之星", text(container.getChildAt(0), R.id.item_title));
		assertEquals("[李娜, 陈静, 刘强, 王芳]", names(grid(container, 0)));
		assertEquals("服务之星", text(container.getChildAt(1), R.id.item_title));
		assertEquals("[黄磊]", names(grid(container, 1)));
		// top_img is hidden on the first block and shown on the second.
		assertEquals(View.GONE, container.getChildAt(0).findViewById(R.id.top_img).getVisibility());
		assertEquals(View.VISIBLE, container.getChildAt(1).findViewById(R.id.top_img).getVisibility());

		// Position 1 of the first grid is that class's second star.
		StaffStarInfoActivity info = openStar(list, grid(container, 0), 1);
		// The page shows the cached row at once but the note only after the server replies, so the
		// note is awaited.
		Logins.waitFor("the star's reply", () -> "入职三个月完成全年目标".equals(text(info, R.id.star_note)));
		assertEquals("陈静", text(info, R.id.star_name));
		assertEquals("新人王", text(info, R.id.star_lebel));
		assertTrue(!info.isFinishing());
	}

	/** A star the server deleted is removed locally when its page is opened, and the list drops it. */
	@Test
	public void deletedStarIsRemoved() throws Exception {
		StaffStarListActivity list = openStarList();
		LinearLayout container = (LinearLayout) list.findViewById(R.id.container);
		// Removes star 2, the one at position 1 of the first grid, while holding the data object's
		// lock; remove must report that it found the row.
		synchronized (server.getData()) {
			assertTrue(server.getData().remove("stars", "star_id", 2));
		}
		Intent open = clickStar(list, grid(container, 0), 1);
		StaffStarInfoActivity info = Robolectric.buildActivity(StaffStarInfoActivity.class, open).setup().get();
		// The cached row fills the page before the server's reply arrives.
		assertEquals("陈静", text(info, R.id.star_name)); // the cached row shows first
		Logins.waitFor("the deleted reply", info::isFinishing);
		assertEquals("该数据已被删除", ShadowToast.getTextOfLatestToast());
		// The page finishes with result_code, which is the result the list reacts to below.
		assertEquals(StaffStarInfoActivity.result_code, shadowOf(info).getResultCode());

		TeamApplication ta = (TeamApplication) RuntimeEnvironment.getApplication();
		StaffStarData cached = new StaffStarData();
		cached.setClass_id(1);
		cached.setStar_id(2);
		// Looks up class 1, star 2 in SQLite; an empty user name means the row was removed.
		ta.getSQLiteHelper().queryStaffStarInfo(ta, ta.getUserInfo().getTeamId(), cached);
		assertEquals("", cached.getUser_name());

		// Hands the list the page's result as if the page had returned; the idle lets the reload
		// run, leaving three names.
		shadowOf(list).receiveResult(open, shadowOf(info).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("[李娜, 刘强, 王芳]", names(grid(container, 0)));
	}

	private StaffStarListActivity openStarList() throws Exception {
		TeamApplication app = (TeamApplication) RuntimeEnvironment.getApplication();
		// The login server must be saved before LoginActivity is built, since logging in connects
		// to it.
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity main = Logins.login(login, "13800000003", "123456");
		// findText matches only shown views, so this waits until the item is on the visible work
		// page.
		Logins.waitFor("the work page", () -> findText(main.getWindow().getDecorView(), "明星员工") != null);
		clickParent(findText(main.getWindow().getDecorView(), "明星员工"));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(StaffStarListActivity.class.getName(), open.getComponent().getClassName());
		// visible() attaches the window, which isShown checks and the grids need to lay out.
		StaffStarListActivity list = Robolectric.buildActivity(StaffStarListActivity.class, open).setup().visible().get();
		LinearLayout container = (LinearLayout) list.findViewById(R.id.container);
		// Waits for both class blocks and the first block's four cells before any test reads them.
		Logins.waitFor("the star classes", () -> container.getChildCount() == 2 && grid(container, 0).getCount() == 4);
		return list;
	}

	private static Intent clickStar(StaffStarListActivity list, GridView grid, int position) {
		// The view is null and the id 0; only the position matters to the list's handler.
		grid.performItemClick(null, position, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(StaffStarInfoActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	private static StaffStarInfoActivity openStar(StaffStarListActivity list, GridView grid, int position) {
		return Robolectric.buildActivity(StaffStarInfoActivity.class, clickStar(list, grid, position)).setup().get();
	}

	private static GridView grid(LinearLayout container, int block) {
		return (GridView) container.getChildAt(block).findViewById(R.id.item_grid);
	}

	/** The names the grid's cells show, in order. */
	private static String names(AdapterView<?> grid) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new cell each time, so text is read without
			// relying on the grid's laid-out children.
			View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
			sb.append(i == 0 ? "" : ", ").append(text(cell, R.id.item_name));
		}
		return sb.append(']').toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Depth first, returns the first shown TextView whose text is equal to text, or null.
	 */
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

	private static void clickParent(View v) {
		// Climbs to the first ancestor with a click listener, stopping when the parent is no
		// longer a View; the assert fails if none was found.
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertNotNull(v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}
}
