package com.quadalix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.talbenor.system.SystemConfig;

import stubserver.StubServer;

/**
 * The start command (README "Start"): `mvn -o -q test -Dtest=Launcher`. Starts the stand-in server
 * in-process, points the app's login server setting at it, launches the manifest's launcher
 * activity, idles -Dlauncher.ms (default 1000), prints the screen's view tree and saves a screenshot (-Dlauncher.png, default
 * target/launcher/screen.png). With -Dlauncher.account and -Dlauncher.password it logs in with that
 * seeded account and shows the main screen instead. Its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("launching " + cls.getName() + " in " + app.getClass().getName()
                    + ", stand-in server on 127.0.0.1:" + server.getPort());
            Activity a = Robolectric.buildActivity(cls, launch).setup().get();
            ShadowLooper.idleMainLooper(Long.getLong("launcher.ms", 1000L), TimeUnit.MILLISECONDS);
            String account = System.getProperty("launcher.account");
            if (account != null && account.length() > 0) {
                a = Logins.login(a, account, System.getProperty("launcher.password", ""));
                Logins.settle(Long.getLong("launcher.ms", 1000L));
            }
            System.out.print(Screens.texts(a));
            File png = new File(System.getProperty("launcher.png", "target/launcher/screen.png"));
            Screens.screenshot(a, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
