/*
 * Sets up settings and helpers when the process starts, and holds the current map activity for
 * other components to fetch.
 */
package com.quasalio.whitelabel;

import android.app.Application;

public class WhiteLabelApplication extends Application
{
    public void onCreate() {
        super.onCreate();
        // Must run first: the logging check below reads preferences that Settings.init opens.
        Settings.init(this);
        Util.Init(this);
        if (Settings.getLogActivityLifecycle())
            Util.log("WhiteLabelApplication.onCreate");
    }

    public MapActivity getMapActivity() {
        return(mactivityMap);
    }

    public void setMapActivity(MapActivity activity) {
        mactivityMap = activity;
    }

    private MapActivity mactivityMap;
}
