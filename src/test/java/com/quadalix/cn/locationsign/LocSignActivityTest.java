/*
 * Walks the location-sign feature under Robolectric, from a real login through the work page into
 * LocSignActivity. It checks the calendar marks, one day's list and the map markers against the
 * StubServer's sign_ins data, first for the logged-in user and then for a user picked in
 * LocSignUserActivity. Expected values are computed from the server's data by signs() and day(),
 * so the checks follow whatever the server holds, including a sign added during the test.
 * checkCalendar has to run before checkDay, because checkDay taps a cell in the calendar that
 * checkCalendar left open on the newest sign's month.
 */
package com.quadalix.cn.locationsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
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

/** The location-sign job from the start: login, work page, SceneRecord, calendar, day list, map, another user. */
@RunWith(RobolectricTestRunner.class)
public class LocSignActivityTest {

    private StubServer server;
    /**
     * Held as TeamApplication because the test reads the team data and the user info from it.
     */
    private TeamApplication app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = (TeamApplication) RuntimeEnvironment.getApplication();
        // The login server is saved before any login screen is built, so every login in the test
        // reaches this server.
        SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The seeded signs of a user, newest first. */
    private List<JSONObject> signs(int userId) throws Exception {
        // Filters the server's sign_ins by user_id; the JSON objects come straight from the server
        // data.
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = server.getData().list("sign_ins");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("user_id") == userId) {
                list.add(all.getJSONObject(i));
            }
        }
        // Newest first, so get(0) is the newest sign; optLong gives 0 for a missing sign_time,
        // which sorts such entries last.
        list.sort((a, b) -> Long.compare(b.optLong("sign_time"), a.optLong("sign_time")));
        return list;
    }

    private static Calendar day(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        // Truncates to local midnight, so all signs of one day share one key; dividing by 1000
        // later gives seconds, the unit compared with CalendarItem.getTime().
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(year, month, day, h, m, s) leaves the milliseconds untouched, so they are cleared
        // separately.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Groups that are not VISIBLE are skipped, so text on hidden parts of the screen is not
        // found.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the month of the user's newest sign, opens the calendar there and checks its marks. */
    private void checkCalendar(final LocSignActivity sign, int userId) throws Exception {
        Calendar newest = day(signs(userId).get(0).getLong("sign_time"));
        // Day keys in seconds for the signs in the newest sign's month, the only month whose grid
        // is checked.
        final HashSet<Long> days = new HashSet<Long>();
        for (JSONObject o : signs(userId)) {
            Calendar d = day(o.getLong("sign_time"));
            if (d.get(Calendar.YEAR) == newest.get(Calendar.YEAR) && d.get(Calendar.MONTH) == newest.get(Calendar.MONTH)) {
                days.add(d.getTimeInMillis() / 1000);
            }
        }
        // month_text is clicked first, then last_image steps back one month at a time. Both sides
        // are year*12+month with Calendar.MONTH plus one, matching the 1-based getShowMonth(); the
        // loop stops on the newest sign's month.
        assertTrue(sign.findViewById(R.id.month_text).performClick());
        while (sign.getShowYear() * 12 + sign.getShowMonth() > newest.get(Calendar.YEAR) * 12 + newest.get(Calendar.MONTH) + 1) {
            assertTrue(sign.findViewById(R.id.last_image).performClick());
        }
        // date_text then shows the month reached as year年month月.
        assertEquals(newest.get(Calendar.YEAR) + "年" + (newest.get(Calendar.MONTH) + 1) + "月",
                ((TextView) sign.findViewById(R.id.date_text)).getText().toString());
        assertTrue(sign.findViewById(R.id.date_text).performClick());
        final CalendarView calendar = (CalendarView) sign.findViewById(R.id.calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // The condition is polled until every cell is marked exactly when isNowDate() is true and
        // its getTime() is one of the day keys, so unmarked cells are checked as well as marked
        // ones.
        Logins.waitFor("the days with signs marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = calendar.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    CalendarItem item = calendar.getCalendarData().getCalendarsItem(i);
                    boolean marked = adapter.getView(i, null, calendar).findViewById(R.id.sign_status_image)
                            .getVisibility() == View.VISIBLE;
                    if (marked != (item.isNowDate() && days.contains((long) item.getTime()))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Taps the newest sign's day in the calendar and checks that day's rows, newest first. */
    private void checkDay(final LocSignActivity sign, int userId) throws Exception {
        // The newest sign's day key; expected keeps that day's signs in the newest-first order of
        // signs().
        long newestDay = day(signs(userId).get(0).getLong("sign_time")).getTimeInMillis() / 1000;
        final List<JSONObject> expected = new ArrayList<JSONObject>();
        for (JSONObject o : signs(userId)) {
            if (day(o.getLong("sign_time")).getTimeInMillis() / 1000 == newestDay) {
                expected.add(o);
            }
        }
        CalendarView calendar = (CalendarView) sign.findViewById(R.id.calendar_view);
        // The flagged cell with the newest day's key is clicked; the clicked calendar is expected
        // to be hidden afterwards.
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            CalendarItem item = calendar.getCalendarData().getCalendarsItem(i);
            if (item.isNowDate() && item.getTime() == newestDay) {
                calendar.performItemClick(null, i, i);
            }
        }
        assertEquals(View.GONE, calendar.getVisibility());
        final ListView list = (ListView) sign.findViewById(R.id.data_list);
        Logins.waitFor("the day's records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two adapter positions come before the records: position 1 holds the count text
                // and the map button, and the record rows start at position 2.
                return list.getAdapter().getCount() == expected.size() + 2;
            }
        });
        Adapter adapter = list.getAdapter();
        assertEquals(sign.getString(R.string.sign_date_num_text, expected.size()),
                ((TextView) adapter.getView(1, null, list).findViewById(R.id.sign_size_text)).getText().toString());
        // The expected times use the default time zone, as day() does.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < expected.size(); i++) {
            View row = adapter.getView(i + 2, null, list);
            assertEquals(expected.get(i).getString("address"), ((TextView) row.findViewById(R.id.sign_location)).getText().toString());
            assertEquals(hm.format(new Date(expected.get(i).getLong("sign_time") * 1000L)),
                    ((TextView) row.findViewById(R.id.sign_time)).getText().toString());
            // An empty audio string means no recording; the audio layout is then INVISIBLE rather
            // than GONE.
            boolean audio = !expected.get(i).getString("audio").isEmpty();
            assertEquals(audio ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.sign_audio_layout).getVisibility());
            // The more-pictures flag is shown only for two or more pictures.
            assertEquals(expected.get(i).getJSONArray("pics").length() > 1 ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.sign_pic_more_flag).getVisibility());
        }

        // The map: one marker a record, titled with its time, the address as its snippet.
        assertTrue(adapter.getView(1, null, list).findViewById(R.id.sign_map_image).performClick());
        // The fragment draws the markers a second after it is shown.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Only the markers currently on the map screen are counted; there must be one for each of
        // the day's records.
        List<Marker> markers = ((MapView) sign.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(expected.size(), markers.size());
        HashSet<String> snippets = new HashSet<String>();
        for (Marker m : markers) {
            // Title and snippet are joined with a space so each expected record can be looked up
            // in one set.
            snippets.add(m.getTitle() + " " + m.getSnippet());
        }
        for (JSONObject o : expected) {
            assertTrue(snippets.contains(hm.format(new Date(o.getLong("sign_time") * 1000L)) + " " + o.getString("address")));
        }
        // Switches from the map back to the list before the test goes on.
        assertTrue(sign.findViewById(R.id.sign_list_image).performClick());
    }

    @Test
    public void locationSignsByMonthAndDayInListAndMapThenAnotherUser() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final MainFragmentActivity main = (MainFragmentActivity) Logins.login(login, "13800000001", "123456");
        // Waits for the staff and for the location managers list to include the logged-in user,
        // which the later pick of another user relies on.
        Logins.waitFor("staff, work modules and location managers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getDepartData().getDepartStaffSize() > 0
                        && LocSignUserManager.getIntence().containsUserList(app.getUserInfo().getUserId());
            }
        });
        ((TextView) main.findViewById(R.id.tab_work_text)).performClick();
        Logins.waitFor("the work page's location sign item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(main.findViewById(R.id.work_layout), main.getString(R.string.location_sign)) != null;
            }
        });
        View item = findText(main.findViewById(R.id.work_layout), main.getString(R.string.location_sign));
        // The click listener sits on the label's parent, not on the label.
        assertTrue(((View) item.getParent()).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LocSignActivity.class.getName(), next.getComponent().getClassName());
        LocSignActivity sign = Robolectric.buildActivity(LocSignActivity.class, next).setup().get();

        int me = app.getUserInfo().getUserId();
        // The title carries the logged-in user's name through the locsign_title_text format.
        assertEquals(sign.getString(R.string.locsign_title_text, "张伟"), ((TextView) sign.findViewById(R.id.title_text)).getText().toString());
        checkCalendar(sign, me);
        checkDay(sign, me);

        // A sign of now reaches the server; the calendar opened again on this screen marks its day.
        synchronized (server.getData()) {
            server.getData().add("sign_ins", "sign_log_id", new JSONObject().put("user_id", me)
                    .put("sign_time", System.currentTimeMillis() / 1000).put("sign_type", 1).put("latitude", 39.9)
                    .put("longitude", 116.4).put("address", "北京市东城区").put("pics", new JSONArray()).put("audio", ""));
        }
        // checkCalendar recomputes the days from the server data, so the new sign's day must now
        // be marked as well.
        checkCalendar(sign, me);
        // Closes the calendar again before switching user.
        assertTrue(sign.findViewById(R.id.date_text).performClick());

        // Another user: the picker starts at the root for a location manager; walk down to 陈静.
        assertTrue(sign.findViewById(R.id.user_image).performClick());
        // Read from the started-for-result record, so the same intent can be passed to
        // receiveResult later.
        Intent pick = shadowOf(sign).getNextStartedActivityForResult().intent;
        // The picker receives the current user's id under USERID_STRING.
        assertEquals(me, pick.getIntExtra(LocSignUserActivity.USERID_STRING, 0));
        LocSignUserActivity picker = Robolectric.buildActivity(LocSignUserActivity.class, pick).setup().get();
        ListView tree = (ListView) picker.findViewById(R.id.depart_data_list);
        for (String name : new String[] { "销售部", "华东销售组", "陈静" }) {
            int position = -1;
            // Rows start at adapter position 2; the names are clicked in order to descend from
            // department to group to staff member.
            for (int i = 2; i < tree.getAdapter().getCount(); i++) {
                View row = tree.getAdapter().getView(i, null, tree);
                if (name.equals(((TextView) row.findViewById(R.id.item_name_text)).getText().toString())) {
                    position = i;
                }
            }
            assertTrue(name + " not in the picker", position >= 2);
            tree.performItemClick(null, position, 0);
        }
        // The pick returns 300 ms after the tap, once the mark is drawn.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(picker.isFinishing());
        assertEquals(LocSignUserActivity.resultCode, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertNotNull(result);
        // The result is handed back by hand; the screen then reloads for the picked user.
        shadowOf(sign).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        int other = result.getIntExtra(LocSignUserActivity.USERID_STRING, 0);
        // The picked user's id; the title and the checks below use it.
        assertEquals(10005, other);
        assertEquals(sign.getString(R.string.locsign_title_text, "陈静"), ((TextView) sign.findViewById(R.id.title_text)).getText().toString());
        checkCalendar(sign, other);
        checkDay(sign, other);
    }
}
