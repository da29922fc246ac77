/*
 * Checks the main screen after logging in through Logins.login against a StubServer on a free
 * port. SCREENS maps each work item's label resource to the activity class it must open; the first
 * test compares the visible work grid with this map and clicks each item. The other tests check
 * that an item outside the team's pay type opens the upgrade page, that staff search matches part
 * of a name, and that logging out from settings returns to login. login() waits until both staff
 * and the version module list are loaded, since the work page and search are built from them.
 */
package com.quadalix.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.versionmodul.VersionFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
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

/** The main screen after a login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    /** The label of each work item of this program and the screen it opens, in the work page's order
     * (office, CRM, culture modules as WorkItemManger files them). */
    private static final Map<Integer, String> SCREENS = new LinkedHashMap<Integer, String>();

    static {
        // Insertion order is kept by the LinkedHashMap, but the test compares labels as sets, so
        // the order of these puts drives no assertion.
        SCREENS.put(R.string.work_daily_text, "com.quadalix.cn.customer.salerecord.CustomerSaleRecord");
        SCREENS.put(R.string.work_apply_text, "com.quadalix.cn.apply.ApplyListActivity");
        SCREENS.put(R.string.location_sign, "com.quadalix.cn.locationsign.LocSignActivity");
        SCREENS.put(R.string.crm_sale_chance, "com.quadalix.cn.customer.business.saletarget.SaleBusinessActivity");
        SCREENS.put(R.string.crm_sale_chance_dynamic, "com.quadalix.cn.customer.followrecord.CustomerFollowRecord");
        SCREENS.put(R.string.crm_target_ranking, "com.quadalix.cn.customer.business.saletarget.BusniessSaleTargetActivity");
        SCREENS.put(R.string.crm_sale_dashboard, "com.quadalix.cn.customer.business.saletarget.SaleFunnelActivity");
        SCREENS.put(R.string.star_text, "com.quadalix.cn.staffstar.StaffStarListActivity");
    }

    private StubServer server;
    private TeamApplication app;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; getPort gives the real one for the login config.
        server = StubServer.start(0);
        app = (TeamApplication) RuntimeEnvironment.getApplication();
        SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in as the seeded account, asserts that it lands on MainFragmentActivity, then waits for
     * the data the main screen's pages draw from.
     */
    private MainFragmentActivity login() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity main = Logins.login(login, "13800000001", "123456");
        assertTrue(main instanceof MainFragmentActivity);
        Logins.waitFor("staff and work modules", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: staff feed the search and the department data, and
                // the module list decides which work items appear.
                return app.getDepartData().getDepartStaffSize() > 0
                        && !VersionFactory.getIntence(app).getModulList().isEmpty();
            }
        });
        return (MainFragmentActivity) main;
    }

    /**
     * Walks the view tree depth first and collects views with id item_layout, without looking
     * inside a collected item.
     */
    private static void findItems(View v, ArrayList<View> out) {
        // A view that is not VISIBLE drops its whole subtree, so items on hidden pages are not
        // counted.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == R.id.item_layout) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findItems(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void afterLoginShowsTeamAndTheWorkItemsThatOpenTheirScreens() throws Exception {
        // Runs before login, so the server's team data is already set when the client fetches it.
        Logins.paidEdition(server);
        MainFragmentActivity main = login();
        // The title must show the team name exactly as the server's data holds it.
        String teamName = server.getData().team().getString("team_name");
        assertEquals(teamName, ((TextView) main.findViewById(R.id.title_text)).getText().toString());

        // The items shown are exactly those with a screen of this program.
        Map<String, String> expected = new LinkedHashMap<String, String>();
        // Labels are resolved through getString, so the map is keyed by the same text the items
        // display.
        for (Map.Entry<Integer, String> e : SCREENS.entrySet()) {
            expected.put(main.getString(e.getKey()), e.getValue());
        }
        ((TextView) main.findViewById(R.id.tab_work_text)).performClick();
        // Idling lets the work posted by the tab switch run before the tree is walked.
        ShadowLooper.idleMainLooper();
        ArrayList<View> items = new ArrayList<View>();
        findItems(main.findViewById(R.id.work_layout), items);
        ArrayList<String> shown = new ArrayList<String>();
        for (View item : items) {
            shown.add(((TextView) item.findViewById(R.id.item_text)).getText().toString());
        }
        // The grid keeps the modules' order, not the table's.
        assertEquals(new java.util.TreeSet<String>(expected.keySet()), new java.util.TreeSet<String>(shown));
        assertEquals(expected.size(), shown.size());

        for (View item : items) {
            String label = ((TextView) item.findViewById(R.id.item_text)).getText().toString();
            // performClick is true only if a listener ran; each started intent is popped at once,
            // so the next item reads its own.
            assertTrue(item.performClick());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(label, next);
            // The label is the failure message, which names the item whose screen was wrong.
            assertEquals(label, expected.get(label), next.getComponent().getClassName());
        }
        // An item with no screen in this program opens nothing.
        new WorkItemManger(main).onGotoActivity(WorkItemManger.ItemId.CrmContract);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void itemOutsideTheTeamsEditionOpensTheUpgradePage() throws Exception {
        // Pay type 50 is the CRM edition: applications are not in it; the team has no locked notice.
        server.getData().team().put("pay_type", 50);
        MainFragmentActivity main = login();
        new WorkItemManger(main).onGotoActivity(WorkItemManger.ItemId.MobileWorkApply);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VersionUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void staffSearchFindsAColleagueByPartOfTheName() throws Exception {
        MainFragmentActivity main = login();
        // Takes the staff member at index 1; dropping the first character of the name tests a
        // partial match, e.g. a three-character name searched by its last two.
        JSONObject staff = server.getData().list("staff").getJSONObject(1);
        String name = staff.getString("nick_name");
        int userId = staff.getInt("user_id");

        ((EditText) main.findViewById(R.id.search_edit)).setText(name.substring(1));
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.search_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are user ids as Integer; if several match, the last position
            // wins.
            if (((Integer) list.getAdapter().getItem(i)) == userId) {
                position = i;
            }
        }
        assertTrue(name + " not found", position >= 0);
        assertEquals(View.GONE, main.findViewById(R.id.search_empty_text).getVisibility());

        // performItemClick takes a null view here, and the position doubles as the id.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StaffNewsActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(StaffNewsActivity.class, next).setup().get();
        assertEquals(name, ((TextView) info.findViewById(R.id.name_text)).getText().toString());

        ((EditText) main.findViewById(R.id.search_edit)).setText("不存在的名字");
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_empty_text).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logOutFromSettingsReturnsToLogin() throws Exception {
        final MainFragmentActivity main = login();
        // Switching to the settings tab comes first; performClick on logout must return true,
        // which means a listener handled it.
        main.findViewById(R.id.tab_set_text).performClick();
        assertTrue(main.findViewById(R.id.logout_text).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.getTcpManager().isLogin());
        // The main screen may finish later than the login intent is started, so its finish is
        // polled.
        Logins.waitFor("the main screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
    }
}
