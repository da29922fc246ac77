/*
 * Runs LoginActivity under Robolectric against a StubServer that is started on a free port for
 * each test, and setUp points the app's login server at it. Each test fills the team, account and
 * password fields and clicks the login button. It then polls with waitFor, which idles the main
 * looper so that callbacks posted from network threads get to run. The tests cover a successful
 * login (user info, department data, SQLite copies, saved credentials), a refused password, and a
 * server kick that relaunches login with its message. tearDown closes the TCP connection before
 * stopping the server.
 */
package com.quadalix.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.talbenor.data.DepartData;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.StubServer;

/** The login jobs from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;
	private TeamApplication app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, so setUp must read the real one back with
		// getPort before saving it as the login server.
		server = StubServer.start(0);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() {
		// Tears down in the reverse order of setUp: the app's TCP connection is closed first, then
		// the server it was talking to.
		app.getTcpManager().onDestroyTcp();
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 300 times with a 50 ms sleep, about 15 s, and stops as soon as the
		// condition holds; each round idles the main looper so posted callbacks can change what
		// the condition sees.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One more idle runs anything posted during the last sleep; the assert then fails the test
		// if the condition still does not hold.
		ShadowLooper.idleMainLooper();
		assertTrue(condition.call());
	}

	private LoginActivity login(String account, String password) {
		// setup() takes the activity through create, start and resume, so its views exist; the
		// team field is always 1001, the team id the later asserts expect.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_team_edit)).setText("1001");
		((EditText) activity.findViewById(R.id.login_account_edit)).setText(account);
		((EditText) activity.findViewById(R.id.login_password_edit)).setText(password);
		// The click only starts the login and results arrive later, so every caller must wait
		// before asserting.
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	private void loginAsZhangWei() throws Exception {
		final LoginActivity activity = login("13800000001", "123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for both the finish and 8 staff makes sure department data has arrived,
				// not just the login reply.
				return activity.isFinishing() && app.getDepartData().getDepartStaffSize() == 8;
			}
		});
		// getNextStartedActivity pops the intent the login screen launched, which must name the
		// main screen.
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.quadalix.cn.main.MainFragmentActivity", main.getComponent().getClassName());
	}

	@Test
	public void loginWithSeededAccountReachesLoggedInState() throws Exception {
		loginAsZhangWei();

		assertTrue(app.getTcpManager().isLogin());
		assertEquals(10001, app.getUserInfo().getUserId());
		assertEquals(1001, app.getUserInfo().getTeamId());
		assertEquals("张伟", app.getUserInfo().getNick_name());
		assertEquals("青禾科技有限公司", app.getUserInfo().getTeam_name());
		assertEquals("张伟", app.getDepartData().getStaffMap(10001).getUserName());
		assertEquals("zw", app.getDepartData().getStaffMap(10001).getSprll2());

		// Departments and staff are stored: a fresh load from SQLite finds them.
		final DepartData stored = new DepartData();
		// The SQLite copy may be written after the in-memory data is ready, so the queries are
		// retried inside waitFor, filling the same DepartData each time.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				app.getSQLiteHelper().queryDepart(app, 1001, 10001, stored);
				app.getSQLiteHelper().queryStaff(app, 1001, 10001, stored);
				ArrayList<Integer> dids = new ArrayList<Integer>();
				// Collects into dids the departments under department 1; 5 of them and 8 staff
				// must be read back.
				stored.getUnderDidList(dids, 1);
				return dids.size() == 5 && stored.getDepartStaffSize() == 8;
			}
		});
		assertEquals(1, stored.getStaffMap(10001).getDepart_Id());
		assertTrue(stored.getDepartMap(1).getStaffListSize() > 0);

		// The account is saved for the next start.
		LoginData saved = new LoginData();
		app.getSQLiteHelper().queryLoginInfo(app, saved);
		assertEquals("123456", saved.getEmailMap("13800000001").getPassword());
	}

	@Test
	public void wrongPasswordIsRefusedAndShown() throws Exception {
		// The password differs from the one used by the successful login, so the server must
		// refuse it.
		final LoginActivity activity = login("13800000001", "654321");
		final TextView state = (TextView) activity.findViewById(R.id.login_state_text);
		final String expected = activity.getString(R.string.login_password_error);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(state.getText().toString());
			}
		});
		// After a refusal the screen stays open, the client is not logged in, and the button is
		// enabled again for another try.
		assertFalse(activity.isFinishing());
		assertFalse(app.getTcpManager().isLogin());
		assertTrue(activity.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void kickOutBringsLoginBackWithItsMessage() throws Exception {
		loginAsZhangWei();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// kick is retried until it returns more than zero; kick type 1 and the message are
				// what the relaunched login must show.
				return server.kick(10001, 1, "您的账号在另一台设备登录") > 0;
			}
		});
		// A one-element array lets the anonymous Callable keep the intent, since the locals it
		// captures must be final.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent intent = shadowOf(app).getNextStartedActivity();
				// Other started intents are popped and dropped; only the one for LoginActivity is
				// kept.
				if (intent != null && LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
				}
				return started[0] != null;
			}
		});
		assertNotNull(started[0].getStringExtra("Login_Json"));
		assertFalse(app.getTcpManager().isLogin());

		// Building the activity from that intent hands it the Login_Json extra, from which it
		// shows the dialog and fills the fields.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的账号在另一台设备登录",
				((TextView) dialog.findViewById(R.id.dialog_prompt_text)).getText().toString());
		// kick_type 1 clears the saved password.
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.login_account_edit)).getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.login_password_edit)).getText().toString());
	}
}
