package com.quadalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Test helper: logs in through LoginActivity's own fields and button and opens the screen it starts. */
public final class Logins {

    private Logins() {
    }

    /**
     * Test code only: gives the stand-in's team the paid edition (pay_type 20, nothing locked), for
     * tests of applications and contracts; call before login. The seeded team has edition 10.
     */
    public static void paidEdition(StubServer server) throws Exception {
        server.getData().team().put("pay_type", 20);
    }

    /** Idles the main looper until the condition holds (the network threads run in real time). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Idles the main looper for that much real time, so that replies still on their way arrive. */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types account and password into the login screen, taps login and returns the screen it opens. */
    public static Activity login(Activity loginActivity, String account, String password) throws Exception {
        ((EditText) loginActivity.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) loginActivity.findViewById(R.id.login_password_edit)).setText(password);
        assertTrue(loginActivity.findViewById(R.id.login_button).performClick());
        final Intent[] next = new Intent[1];
        waitFor("the screen opened after login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
