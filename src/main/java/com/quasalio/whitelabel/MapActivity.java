/*
 * Hosts a map view and switches among a splash panel, an update-required panel and the map,
 * loading the sub-region named in the launch intent or in later intents. Following the user's
 * location depends on a stored setting, the device GPS state and, on newer Android, a runtime
 * permission; updateFollowUser reconciles these, owns the LocationManager and passes fixes to the
 * map. Once the map reports it has loaded, a timer posts a status check to the UI thread every
 * 20000 ms. Good page statuses refresh a last-good timestamp, while a "bad" status or too long
 * without a good one opens the network error screen. The misInForeground flag, set in onResume and
 * cleared in onPause, gates both the status checks and the location update requests.
 */
package com.quasalio.whitelabel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets map events from the view it hosts, sees touches on that view so it can recheck version
 * info, and gets fixes and provider changes from the LocationManager.
 */
public class MapActivity extends Activity implements MapView.EventListener,
        View.OnTouchListener,
        LocationListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code go to the superclass.
     */
    private final int REQUEST_GEOLOCATION_PERMISSION = 0;
    private LoadingView mviewLoading;

    /**
     * The Timer calls run on its own thread, so the work is posted to the UI thread, where the map
     * view and the activity fields are used.
     */
    private class StatusCheckTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checks are skipped while paused; because onResume resets
                        // mtickLastGoodStatusCheck, time spent in the background never counts
                        // toward the limit.
                        if (misInForeground) {
                            final long MS_BETWEEN_DATA_COMPLETE_ERROR = Util.MS_PER_MINUTE;

                            // An error is raised only once more than MS_PER_MINUTE has passed
                            // since the last good page status; otherwise the map is asked for a
                            // fresh status, whose answer arrives through onPageStatus and either
                            // resets the timestamp or reports an error.
                            if ((System.currentTimeMillis() - mtickLastGoodStatusCheck) > MS_BETWEEN_DATA_COMPLETE_ERROR)
                                onNetworkError();
                            else
                                mviewMap.requestStatus();
                        }
                    } catch (Exception x) {
                        // Logged and swallowed, so a failing check does not escape the posted
                        // runnable on the UI thread.
                        Util.log("Exception (MapActivity.StatusCheckTimerTask.run): " + x.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sub-region to load, read in onCreate and onNewIntent; in onNewIntent the value "GPS", in any
     * case, turns on following instead of loading a region.
     */
    private static final String EXTRA_SUB_REGION = "com.sigalert.mobile.extra.map.subRegion";
    /**
     * When true, onNewIntent reloads even without a sub-region and passes true as load's second
     * argument; onReloadSite sets it.
     */
    public static final String EXTRA_CLEAR_CACHE = "com.sigalert.mobile.extra.map.clearCache";
    private static final int ENABLE_LOCATION_SERVICES_REQUEST = 1;
    private MapView mviewMap;
    private View mviewSplash;
    /**
     * Last sub-region asked for, reused by onRetry; it may be null.
     */
    private String mstrSubRegion;
    private View mviewUpdateRequired;
    private boolean misInForeground = true;
    private LocationManager mlocationManager;
    /**
     * Version-info refresh count last pushed to the map; onTouch compares against it.
     */
    private long miVersionRefreshCount = 0;
    /**
     * Time in ms of the last good page status or the last onResume, whichever is later; the status
     * task measures the gap from it.
     */
    private long mtickLastGoodStatusCheck = 0;

    /**
     * Most recent fix forwarded to the map.
     */
    private Location mcurrentLocation = null;

    /**
     * Created on the first onMapLoaded only and cancelled in onDestroy.
     */
    private Timer mstatusTimer = null;
    private TimerTask mtaskStatusCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            if (Settings.getLogActivityLifecycle())
                Util.log("MapActivity.onCreate");

            super.onCreate(savedInstanceState);
            ((WhiteLabelApplication) getApplication()).setMapActivity(this);

            setContentView(R.layout.activity_map);
            // Views can be found only after setContentView has inflated the layout.
            this.mviewMap = Util.getView(this, R.id.mapview);
            this.mviewSplash = Util.getView(this, R.id.layoutSplash);
            this.mviewUpdateRequired = Util.getView(this, R.id.layoutUpdateRequired);
            // Null when the activity was started without the extra; load then receives null.
            this.mstrSubRegion = getIntent().getStringExtra(EXTRA_SUB_REGION);
            mviewLoading = Util.getView(this, R.id.imageLoading);

            mviewMap.setEventListener(this);
            mviewMap.setOnTouchListener(this);

            Settings.VersionInfo viInfo = Settings.getVersionInfo();

            // The splash stays visible and the map hidden until onMapLoaded swaps them; when an
            // update is required nothing is loaded, and onResume, which follows onCreate, shows
            // the update panel.
            if (!viInfo.isUpdateRequired(this)) {
                mviewSplash.setVisibility(View.VISIBLE);
                mviewUpdateRequired.setVisibility(View.INVISIBLE);
                mviewMap.setVisibility(View.INVISIBLE);
                showLoadingAtCenter();
                mviewMap.load(mstrSubRegion, true);
            }
            // Following starts off on every creation; the user turns it on through the map, which
            // reports it via onFollowUserChanged.
            Settings.putFollowUser(false);

        } catch (Exception x) {
            Util.log("Exception (MapActivity.onCreate): " + x.getMessage());
        }
    }

    /**
     * Applies the follow setting against GPS state and permission, then starts or stops location
     * updates. It runs from onResume, onMapLoaded, onFollowUserChanged,
     * onRequestPermissionsResult's follow-up and the provider callbacks, so it tolerates repeated
     * calls: the manager is created only when null and released only when non-null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updateFollowUser() {
        if (Settings.getLogActivityLifecycle())
            Util.log("updateFollowUser (GPS = " + (Settings.getIsGpsEnabled() ? "on" : "off") + ", Follow = " + (Settings.getFollowUser() ? "on" : "off") + ")");

        // With GPS off, following is forced off in both the setting and the map; this branch
        // leaves the location manager as it is.
        if (!Settings.getIsGpsEnabled()) {
            Settings.putFollowUser(false);
            mviewMap.setFollowUser(false);

        } else {
            if (Settings.getLogActivityLifecycle())
                Util.log("Build version is " + Build.VERSION.SDK_INT);

            // From API 23 location permission is granted at run time, so a follow request is
            // checked first; below 23 this block is skipped.
            if (Settings.getFollowUser() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.getLogActivityLifecycle())
                    Util.log("Build version (" + Build.VERSION.SDK_INT + ") is M (23) or higher, so verifying we have Fine Location permission");

                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Fine Location permission was granted");

                    mviewMap.setFollowUser(true);

                } else {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Fine Location permission was not granted, requesting now");

                    // Following stays off until the user answers; since the setting is now false,
                    // the block further down releases any manager instead of asking for updates.
                    Settings.putFollowUser(false);
                    mviewMap.setFollowUser(false);

                    // True only after an earlier denial, so the toast explains the request before
                    // the dialog appears.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                        Util.toast(this, R.string.location_permission_rationale);

                    // Asynchronous: the answer arrives later in onRequestPermissionsResult with
                    // this request code.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GEOLOCATION_PERMISSION);
                }
            }

            if (Settings.getFollowUser()) {
                if (Settings.getLogActivityLifecycle())
                    Util.log("Follow user is active");

                // Created lazily on the first follow, and the best last known fix is sent at once
                // so the map has a position before the first live update.
                if (mlocationManager == null) {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Initializing location manager");

                    mlocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Location loc = getLocation();

                    if (loc != null) {
                        if (Settings.getLogActivityLifecycle())
                            Util.log("Location provider is " + loc.getProvider());

                        // Passed through the listener method so this fix is stored and forwarded
                        // just as a live update would be.
                        onLocationChanged(loc);

                    } else {
                        if (Settings.getLogActivityLifecycle())
                            Util.log("No location retrieved on first attempt");
                    }

                } else {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Location manager is already initialized");
                }

                // Updates are asked for only while visible; onPause removes them and onResume
                // calls back here to ask again.
                if (misInForeground) {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Requesting location updates");

                    Criteria crit = new Criteria();
                    crit.setAccuracy(Criteria.ACCURACY_FINE);
                    // Updates at most every 5000 ms and only after 10 m of movement, from a
                    // provider matching fine accuracy; with a null Looper the calling thread's
                    // looper delivers the callbacks.
                    mlocationManager.requestLocationUpdates(5000, 10, crit, this, null);
                }
            } else {
                // Following off: stop updates, drop the manager so a later follow recreates it and
                // takes a fresh last known fix, and clear the location shown on the map.
                if (mlocationManager != null) {
                    if (Settings.getLogActivityLifecycle())
                        Util.log("Follow user is inactive, freeing location manager");

                    if (Settings.getLogActivityLifecycle())
                        Util.log("Removing location updates");

                    mlocationManager.removeUpdates(this);
                    mlocationManager = null;
                    mviewMap.clearLocation();
                }
            }
        }
    }

    /**
     * Returns the last known fix with the smallest accuracy radius among enabled providers, or
     * null when none has one. Example: gps reports 30 m and network 500 m, so the gps fix is
     * returned.
     */
    private Location getLocation() {
        Location locBest = null;

        try {
            if (Settings.getLogActivityLifecycle())
                Util.log("getLocation");

            // pick the most accurate last known location among the enabled providers
            List<String> lstProviders = mlocationManager.getProviders(true);

            for (String sProvider : lstProviders) {
                Location loc = mlocationManager.getLastKnownLocation(sProvider);

                // Strict less-than keeps the earlier provider on a tie; a fix without accuracy
                // reports 0.0 and so wins.
                if (loc != null
                        && (locBest == null || loc.getAccuracy() < locBest.getAccuracy()))
                    locBest = loc;
            }

            if (Settings.getLogActivityLifecycle()) {
                if (locBest == null)
                    Util.log("Every location provider returned a null location");
                else
                    Util.log("Best location provider is " + locBest.getProvider()
                            + " (lat = " + locBest.getLatitude()
                            + ", lon = " + locBest.getLongitude()
                            + ", accuracy = " + locBest.getAccuracy()
                            + ")");
            }
        } catch (SecurityException x) {
            // getLastKnownLocation throws this without location permission; the best fix found
            // before the throw, if any, is still returned.
            Util.log("Security Exception (MapActivity.getLocation): " + x.getMessage());
        } catch (Exception x) {
            Util.log("Exception (MapActivity.getLocation): " + x.getMessage());
        }
        return locBest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onRequestPermissionResult");

        if (requestCode == REQUEST_GEOLOCATION_PERMISSION) {
            // Granted only if exactly one result came back and it is a grant; the empty array
            // delivered when the request is interrupted counts as a denial.
            boolean bGranted = (1 == grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Only the map and the setting change here; updates start on the next updateFollowUser
            // call, such as the one in onResume.
            mviewMap.setFollowUser(bGranted);
            Settings.putFollowUser(bGranted);

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (Settings.getLogActivityLifecycle())
            Util.log("onLocationChanged(provider = " + location.getProvider()
                    + ", lat = " + location.getLatitude()
                    + ", lon = " + location.getLongitude()
                    + ", accuracy = " + location.getAccuracy()
                    + ")");

        // Reached both from the LocationManager and directly from updateFollowUser with the
        // initial fix.
        mcurrentLocation = location;
        mviewMap.onLocationChanged(mcurrentLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onStatusChanged");

        // Any provider change reruns updateFollowUser, since the GPS state it reads may now
        // differ.
        updateFollowUser();
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onProviderEnabled");

        updateFollowUser();
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onProviderDisabled");

        updateFollowUser();
    }

    @Override
    protected void onResume() {
        try {
            if (Settings.getLogActivityLifecycle())
                Util.log("MapActivity.onResume");

            super.onResume();

            // Resetting here gives the status task a full limit after a pause before it can report
            // an error.
            mtickLastGoodStatusCheck = System.currentTimeMillis();
            misInForeground = true;
            resetKeepScreenOn();
            mviewMap.enableGps();

            Settings.VersionInfo viInfo = Settings.getVersionInfo();

            // Version info is checked again on each resume: the update panel is shown if required,
            // or, if it was shown and no longer is, it is hidden and the map stays hidden until a
            // later load reports onMapLoaded.
            if (viInfo.isUpdateRequired(this)) {
                showUpdateRequired();

            } else if (mviewUpdateRequired.getVisibility() == View.VISIBLE) {
                mviewSplash.setVisibility(Settings.getDisplaySplashOnRetry() ? View.VISIBLE : View.INVISIBLE);
                mviewUpdateRequired.setVisibility(View.INVISIBLE);
                mviewMap.setVisibility(View.INVISIBLE);
            }

            // Runs after misInForeground is set, so location updates are requested again.
            updateFollowUser();
        } catch (Exception x) {
            Util.log("Exception (MapActivity.onResume): " + x.getMessage());
        }
    }

    /**
     * Returns false so the touch is not consumed and the map view still handles it; each touch
     * serves as a moment to recheck version info.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            Settings.VersionInfo viInfo = Settings.getVersionInfo();

            if (viInfo.isUpdateRequired(this))
                showUpdateRequired();

            // A changed refresh count marks new version info, which is pushed to the map once
            // rather than on every touch.
            if (viInfo.getRefreshCount() != miVersionRefreshCount) {
                miVersionRefreshCount = viInfo.getRefreshCount();
                mviewMap.setVersionInfo();
            }

        } catch (Exception x) {
            Util.log("Exception (MapActivity.onTouch): " + x.getMessage());
        }

        return false;
    }

    /**
     * Covers the map with the splash and update panels and fills in the installed and latest
     * version names through the format resource.
     */
    private void showUpdateRequired() {
        mviewSplash.setVisibility(View.VISIBLE);
        mviewUpdateRequired.setVisibility(View.VISIBLE);
        mviewMap.setVisibility(View.INVISIBLE);
        mviewLoading.hide();

        Settings.VersionInfo viInfo = Settings.getVersionInfo();
        String strVersionInfo = String.format(getString(R.string.fmt_update_required),
                viInfo.getInstalledVersionName(),
                viInfo.getLatestVersionName());

        TextView textVersionInfo = Util.getView(this, R.id.textVersionInfo);
        textVersionInfo.setText(strVersionInfo);
    }

    /**
     * Has the public void (View) signature a layout android:onClick handler needs; it delegates to
     * Util.launchMarket.
     */
    public void onUpdateNow(View view) {
        Util.launchMarket(this);
    }

    /**
     * Runs when an existing instance receives an intent, such as the CLEAR_TOP intent from
     * onReloadSite; the new intent is read directly.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            if (Settings.getLogActivityLifecycle())
                Util.log("MapActivity.onNewIntent");

            // Overwritten even when the extra is absent, so a later onRetry then loads with null.
            mstrSubRegion = intent.getStringExtra(EXTRA_SUB_REGION);

            boolean bClearCache = intent.getBooleanExtra(EXTRA_CLEAR_CACHE, false);

            // Acts only on a cache clear or a non-empty sub-region. Examples: subRegion "gps"
            // turns on following; clearCache true with no subRegion reloads with null and clears
            // the cache; subRegion "" alone does nothing.
            if (bClearCache || (mstrSubRegion != null && mstrSubRegion.length() > 0)) {
                // "GPS" is treated as a command rather than a region: it is dropped from
                // mstrSubRegion and the map is told to follow, with no reload.
                if (mstrSubRegion != null && mstrSubRegion.compareToIgnoreCase("GPS") == 0) {
                    mstrSubRegion = null;
                    mviewMap.setFollowUser(true);
                } else {
                    mviewSplash.setVisibility(Settings.getDisplaySplashOnRetry() ? View.VISIBLE : View.INVISIBLE);
                    mviewUpdateRequired.setVisibility(View.INVISIBLE);
                    // Here the map stays visible while loading, whereas onCreate and onRetry hide
                    // it.
                    mviewMap.setVisibility(View.VISIBLE);
                    showLoadingAtCenter();

                    // A named region turns the follow setting off; a reload that only clears the
                    // cache leaves it unchanged.
                    if (mstrSubRegion != null && mstrSubRegion.length() > 0)
                        Settings.putFollowUser(false);

                    mviewMap.load(mstrSubRegion, bClearCache);
                }
            }
        } catch (Exception x) {
            Util.log("Exception (MapActivity.onNewIntent): " + x.getMessage());
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Cleared first so status checks stop, and updateFollowUser will not request updates,
            // while in the background.
            misInForeground = false;
            mviewMap.disableGps();

            if (mlocationManager != null) {
                if (Settings.getLogActivityLifecycle())
                    Util.log("Removing location updates");

                // The manager is kept, so onResume's updateFollowUser asks for updates again
                // without creating a new one or refetching a last known fix.
                mlocationManager.removeUpdates(this);
            }
        } catch (SecurityException x) {
            Util.log("Security Exception (MapActivity.onPause): " + x.getMessage());
        } catch (Exception x) {
            Util.log("Exception (MapActivity.onPause): " + x.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The status timer's thread holds this activity, so it is stopped with it.
        if (mstatusTimer != null)
            mstatusTimer.cancel();
    }

    /**
     * Reloads the last sub-region without clearing the cache; the UI work is posted, so callers on
     * any thread are handled.
     */
    public void onRetry(View view) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onRetry");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mviewSplash.setVisibility(Settings.getDisplaySplashOnRetry() ? View.VISIBLE : View.INVISIBLE);
                    mviewUpdateRequired.setVisibility(View.INVISIBLE);
                    mviewMap.setVisibility(View.INVISIBLE);
                    showLoadingAtCenter();

                    mviewMap.load(mstrSubRegion, false);
                } catch (Exception x) {
                    Util.log("Exception (MapActivity.onRetry): " + x.getMessage());
                }
            }
        });
    }

    // MapView.EventListener implementation
    @Override
    public void onDebugSettings() {
        startActivity(new Intent(this, DebugSettingsActivity.class));
    }

    @Override
    public void onExternalLinkClicked(final String href) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(href));
        startActivity(intent);
    }

    /**
     * Called when following is toggled on the map. A request to follow while GPS is off is
     * refused, reset on the map and answered with a dialog; otherwise the requested value is
     * stored. Either way updateFollowUser then applies the result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onFollowUserChanged(boolean bFollow) {
        if (!Settings.getIsGpsEnabled() && bFollow) {
            Settings.putFollowUser(false);
            mviewMap.setFollowUser(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_location_services_disabled);
            builder.setMessage(R.string.msg_turn_on_location_services);

            builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the system location settings; on return onResume reruns
                    // updateFollowUser, but following stays off until toggled again because the
                    // setting was cleared above.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only logs, since following was already turned off before the dialog
                    // appeared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Settings.getLogActivityLifecycle())
                                    Util.log("onFollowUserChanged.AlertDialog.NegativeButton");
                            } catch (Exception x) {
                                Util.log("Exception (MapActivity.onFollowUserChanged.AlertDialog.NegativeButton): " + x.getMessage());
                            }
                        }
                    });
                }
            });

            builder.create().show();

        } else {
            Settings.putFollowUser(bFollow);
        }
        updateFollowUser();
    }

    @Override
    public void onKeepScreenOnChanged(boolean bKeepScreenOn) {
        // The setting is stored first because resetKeepScreenOn reads it back.
        Settings._putKeepScreenOn(bKeepScreenOn);
        resetKeepScreenOn();
    }

    @Override
    public void onMapLoaded() {
        // The timer is made only on the first load, and later loads from onRetry or onNewIntent
        // reuse it; the first check runs at once, with 0 delay, then every 20000 ms at fixed rate.
        if (mstatusTimer == null) {
            mstatusTimer = new Timer();
            mtaskStatusCheck = new StatusCheckTimerTask();
            final long MS_BETWEEN_STATUS_CHECKS = 20000;
            mstatusTimer.scheduleAtFixedRate(mtaskStatusCheck, 0, MS_BETWEEN_STATUS_CHECKS);
        }

        // The panels and updateFollowUser touch views, so they run on the UI thread; following is
        // applied only once the map is visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mviewSplash.setVisibility(View.INVISIBLE);
                    mviewUpdateRequired.setVisibility(View.INVISIBLE);
                    mviewMap.setVisibility(View.VISIBLE);
                    mviewLoading.hide();
                    updateFollowUser();
                } catch (Exception x) {
                    Util.log("Exception (MapActivity.onMapLoaded): " + x.getMessage());
                }
            }
        });
    }

    @Override
    public void onMapPositionChanged(float fLatitude, float fLongitude) {
        if (Settings.getLogActivityLifecycle())
            Util.log("onMapPositionChanged(lat=" + fLatitude + ", lon=" + fLongitude + ")");

        // Stored in settings on every move reported by the map.
        Settings.putMapPosition(fLatitude, fLongitude);
    }

    @Override
    public void onNetworkError() {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onNetworkError");

        // Starting the error screen pauses this activity, which stops status checks until onResume
        // resets the last-good time.
        startActivity(new Intent(this, NetworkErrorActivity.class));
    }

    /**
     * Any value equal to "bad", in any case, marks the data incomplete. Example: {a: "ok", b:
     * "BAD"} opens the error screen, while {} or all-"ok" values refresh the last-good time.
     */
    @Override
    public void onPageStatus(HashMap<String, String> hmapStatuses) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onPageStatus()");

        boolean bDataIncomplete = false;

        Iterator<Map.Entry<String, String>> itr = hmapStatuses.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();

            if (entry.getValue().equalsIgnoreCase("bad")) {
                bDataIncomplete = true;
                break;
            }
        }

        if (bDataIncomplete)
            onNetworkError();
        else
            mtickLastGoodStatusCheck = System.currentTimeMillis();
    }

    @Override
    public void onReloadSite() {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onReloadSite()");

        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra(EXTRA_CLEAR_CACHE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onTrafficDataRefreshed(String strUpdateTimestamp,
                                       String strId,
                                       String strRootPath,
                                       int iMaxDataAgeMS,
                                       String strRegion,
                                       String strPath,
                                       int iCacheBuster,
                                       long lUpdateTime,
                                       int iVersion) {
        try {
            if (Settings.getLogActivityLifecycle())
                Util.log("MapActivity.onTrafficDataRefreshed(updateTimestamp=" + strUpdateTimestamp
                        + ", id=" + strId
                        + ", rootPath=" + strRootPath
                        + ", maxDataAgeMS=" + iMaxDataAgeMS
                        + ", region=" + strRegion
                        + ", path=" + strPath
                        + ", cacheBuster=" + iCacheBuster
                        + ", updateTime=" + lUpdateTime
                        + ", version=" + iVersion
                        + ")");

            // Only the region is kept; the other arguments are just logged.
            Settings.putRegion(strRegion);
        } catch (Exception x) {
            Util.log("Exception (MapActivity.onTrafficDataRefreshed): " + x.getMessage());
        }
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON to match the stored setting, on the UI thread where
     * window flags are changed.
     */
    private void resetKeepScreenOn() {
        if (Settings.getLogActivityLifecycle())
            Util.log("resetKeepScreenOn: " + (Settings.getKeepScreenOn() ? "on" : "off"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Settings.getKeepScreenOn())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public void onZoomLevelChanged(int iZoom) {
        if (Settings.getLogActivityLifecycle())
            Util.log("MapActivity.onZoomLevelChanged(zoom=" + iZoom + ")");

        // Stored so the zoom level is kept in settings.
        Settings.putZoom(iZoom);
    }

    /**
     * Posted to the UI thread so callers on other threads can use it.
     */
    private void showLoadingAtCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mviewLoading.show();
            }
        });
    }

    /**
     * Returns the hosted map view, which is null until onCreate has looked it up.
     */
    public MapView getMapView() {
        return mviewMap;
    }
}
