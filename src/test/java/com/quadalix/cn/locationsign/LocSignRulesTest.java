/*
 * Checks which users LocSignUserActivity offers for a given role, by logging in against a
 * StubServer and reading the names in the picker's rows. The picker is built directly with the
 * user id extra, not through LocSignActivity. One test also sends the broadcast the picker listens
 * for and checks that the rows and the breadcrumb then change.
 */
package com.quadalix.cn.locationsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Whose location signs a user may pick: location managers, department heads, the others. */
@RunWith(RobolectricTestRunner.class)
public class LocSignRulesTest {

    private StubServer server;
    /**
     * Held as TeamApplication to read the department data after login.
     */
    private TeamApplication app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = (TeamApplication) RuntimeEnvironment.getApplication();
        // Saved before any login screen is built, so each login reaches this test's server.
        SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void login(String account) throws Exception {
        Logins.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "123456");
        Logins.waitFor("the staff", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getDepartData().getDepartStaffSize() > 0;
            }
        });
        // After the staff are loaded, Logins.settle lets another 300 ms pass so later replies can
        // land before the picker is built.
        Logins.settle(300);
    }

    private static LocSignUserActivity picker(int userId) {
        // Started with only the user id extra, the one value the picker reads in these tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocSignUserActivity.class);
        intent.putExtra(LocSignUserActivity.USERID_STRING, userId);
        return Robolectric.buildActivity(LocSignUserActivity.class, intent).setup().get();
    }

    /** The names of the picker's rows (staff and departments). */
    private static ArrayList<String> rows(LocSignUserActivity picker) {
        ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
        ArrayList<String> names = new ArrayList<String>();
        // Adapter positions 0 and 1 are not name rows; position 1 holds the breadcrumb layout read
        // below.
        for (int i = 2; i < tree.getAdapter().getCount(); i++) {
            names.add(((TextView) tree.getAdapter().getView(i, null, tree).findViewById(R.id.item_name_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void theOrganizationArrivingAgainShowsTheUsersOwnDepartment() throws Exception {
        // 李娜 (销售部) heads no department; as a system admin she is a location manager (reply 240).
        JSONObject lina = server.getData().staff(10003);
        // The staff entry is changed in the server's data before login, so the replies sent at
        // login carry the admin flag.
        lina.put("is_system_admin", 1);
        login("13800000003");
        Logins.waitFor("the location managers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocSignUserManager.getIntence().containsUserList(10003);
            }
        });
        LocSignUserActivity picker = picker(10003);
        // As a location manager she starts at the top: the head first, then the top-level
        // departments.
        assertEquals(Arrays.asList("张伟", "销售部", "财务部", "行政人事部"), rows(picker));

        Intent organization = new Intent("org.talbenor.data.JsonClient.Action");
        organization.putExtra("org.talbenor.data.JsonClient.type", 260);
        // The broadcast uses the JsonClient action with type 260; idling the main looper delivers
        // it to the registered receivers.
        app.sendBroadcast(organization);
        ShadowLooper.idleMainLooper();
        // her own department, where she keeps the manager's choice of anyone; rows and breadcrumb show it
        assertEquals(Arrays.asList("王芳", "李娜", "华东销售组"), rows(picker));
        ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
        LinearLayout crumbs = (LinearLayout) tree.getAdapter().getView(1, null, tree).findViewById(R.id.group_layout);
        // Two breadcrumb entries: the top level and her department.
        assertEquals(2, crumbs.getChildCount());
    }

    @Test
    public void aDepartmentHeadPicksOnlyHisDepartmentsStaff() throws Exception {
        login("13800000002");
        LocSignUserActivity picker = picker(10002);
        // A department head gets his department's staff and its subgroup, without the top level.
        assertEquals(Arrays.asList("王芳", "李娜", "华东销售组"), rows(picker));
        // The back button must have a click listener; performClick returns false without one.
        assertTrue(picker.findViewById(R.id.back_image).performClick());
    }
}
