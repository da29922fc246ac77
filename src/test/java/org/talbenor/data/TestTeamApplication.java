package org.talbenor.data;

import com.amap.api.maps2d.MapsInitializer;

/**
 * The application under Robolectric (its "Test" + name convention): the map SDK fetches no tiles
 * or keys from its own servers, which this machine can't reach.
 */
public class TestTeamApplication extends TeamApplication {

    @Override
    public void onCreate() {
        MapsInitializer.setNetworkEnable(false);
        super.onCreate();
    }
}
