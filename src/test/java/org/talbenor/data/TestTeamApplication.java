package org.talbenor.data;

import com.amap.api.maps2d.MapsInitializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application under Robolectric (its "Test" + name convention). Each test gets a new
 * application in the same process, so the process-wide singletons made for the previous one are
 * dropped first; and the map SDK fetches no tiles or keys from its own servers, which this machine
 * can't reach.
 */
public class TestTeamApplication extends TeamApplication {

    private static final String[] SINGLETONS = { "com.quadalix.net.Heartbeat", "com.quadalix.cn.login.AlarmLogic",
            "com.quadalix.cn.track.TrackManage", "com.quadalix.versionmodul.VersionFactory",
            "com.quadalix.cn.sign.WorkDayConfig", "com.quadalix.cn.sign.WorkDayManager",
            "com.quadalix.cn.locationsign.LocSignUserManager", "com.quadalix.cn.apply.data.ApplyModel",
            "org.talbenor.system.ConfigManager", "org.talbenor.system.SystemConfig",
            "org.talbenor.system.UserConfig", "org.talbenor.log.TeamToast", "com.quadalix.imageloader.ImageLoader",
            "com.quadalix.file.LocSignDownFileLoader" };

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        MapsInitializer.setNetworkEnable(false);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        getTcpManager().onDestroyTcp();
        super.onTerminate();
    }
}
