/*
 * Keeps the app's lasting options in a private SharedPreferences file and builds the server URLs
 * the app loads, all through static methods. init must run before any other call, because every
 * accessor reads the shared mprefs and mContext, and VersionInfo's constructor already reads
 * preferences through them. VersionInfo starts from the installed package version and the last
 * cached server values, downloads version JSON, and merges any fields present into memory and
 * preferences. On each isUpdateRequired call it then chooses between a forced update, an optional
 * notice dialog, or nothing. The URL methods combine the stored host, the SSL flag and debug
 * settings into the map and version-info addresses.
 */
package com.quasalio.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.URL;
import java.net.URLEncoder;

public class Settings {
    /**
     * Holds version state that the download callback, isUpdateRequired and the dialog buttons all
     * read and write; refresh(Raw) and isUpdateRequired are synchronized on the instance.
     */
    public static class VersionInfo {
        /**
         * Gson fills these fields by name from the version JSON. Boxed types leave a missing key
         * as null, which refresh(Raw) treats as keeping the cached value, while an explicit 0 is
         * still applied.
         */
        class Raw
        {
            public Long latestVersionCode;
            public String latestVersionName;
            public Long minVersionCode;
            public String minVersionName;
            public String latestMsg;
            public String latestMsgHTML;
            public String minMsg;
        }

        /**
         * Read from the package manager at construction; every comparison treats this code as the
         * running build.
         */
        private long miInstalledVersionCode;
        private String mstrInstalledVersionName;
        private long miMinVersionCode;
        private String mstrMinVersionName;
        private String mstrMinMsg;
        private long miLatestVersionCode;
        private String mstrLatestVersionName;
        private String mstrLatestMsg;
        private String mstrLatestMsgHTML;
        /**
         * The mtick fields hold System.currentTimeMillis values, and 0 means never, so the first
         * interval checks against them always pass.
         */
        private long mtickLastRefresh;
        private long mtickLastUpdateNotice;
        /**
         * The latest code the user chose to ignore; a notice appears again only once the server
         * reports a higher latest code.
         */
        private long miLastSkippedVersionCode;
        /**
         * Counts parsed downloads in this process only; it is not saved to preferences.
         */
        private long miRefreshCount;

        /**
         * Defaults are set first so the object stays usable if the package lookup throws. In that
         * case dump and refresh are skipped and every code is 0, so no update is ever required.
         */
        VersionInfo(Context context)
        {
            miInstalledVersionCode = 0;
            mstrInstalledVersionName = "0.0.0";
            miMinVersionCode = 0;
            mstrMinVersionName = "0.0.0";
            mstrMinMsg = "";
            miLatestVersionCode = 0;
            mstrLatestVersionName = "0.0.0";
            mstrLatestMsg = "";
            mstrLatestMsgHTML = "";
            mtickLastRefresh = 0;
            mtickLastUpdateNotice = 0;
            miLastSkippedVersionCode = 0;
            miRefreshCount = 0;
            try {
                if (Settings.getLogActivityLifecycle())
                    Util.log("Getting package info: " + context.getPackageName());

                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                miInstalledVersionCode = info.versionCode;
                mstrInstalledVersionName = info.versionName;
                // Min and latest fall back to the installed version, so before any download has
                // succeeded both installed < min and installed < latest are false.
                miMinVersionCode = Settings.mprefs.getLong(KEY_VERSION_MIN_CODE, miInstalledVersionCode);
                mstrMinVersionName = Settings.mprefs.getString(KEY_VERSION_MIN_NAME, mstrInstalledVersionName);
                mstrMinMsg = Settings.mprefs.getString(KEY_VERSION_MIN_MSG, "");
                miLatestVersionCode = Settings.mprefs.getLong(KEY_VERSION_LATEST_CODE, miInstalledVersionCode);
                mstrLatestVersionName = Settings.mprefs.getString(KEY_VERSION_LATEST_NAME, mstrInstalledVersionName);
                mstrLatestMsg = Settings.mprefs.getString(KEY_VERSION_LATEST_MSG, "");
                mstrLatestMsgHTML = Settings.mprefs.getString(KEY_VERSION_LATEST_MSG_HTML, "");
                mtickLastRefresh = Settings.mprefs.getLong(KEY_VERSION_LAST_REFRESH, 0);
                mtickLastUpdateNotice = Settings.mprefs.getLong(KEY_VERSION_LAST_UPDATE_NOTICE, 0);
                miLastSkippedVersionCode = Settings.mprefs.getLong(KEY_VERSION_LAST_SKIPPED_VERSION_CODE, 0);

                // Every construction starts a download, whatever the saved refresh time.
                dump();
                refresh();
            }
            catch (Exception x)
            {
                Util.log("Exception (Settings.VersionInfo.VersionInfo): " + x.getMessage());
            }
        }

        public String getInstalledVersionName()
        {
            return(mstrInstalledVersionName);
        }

        public long getInstalledVersionCode()
        {
            return(miInstalledVersionCode);
        }

        public long getLatestVersionCode()
        {
            return(miLatestVersionCode);
        }

        public String getLatestVersionName()
        {
            return(mstrLatestVersionName);
        }

        public String getLatestMsg()
        {
            return(mstrLatestMsg);
        }

        public String getLatestMsgHTML()
        {
            return(mstrLatestMsgHTML);
        }

        /**
         * Compares only against the latest code; the skipped version and the notice interval play
         * no part here.
         */
        public boolean isUpdateAvailable()
        {
            return(miInstalledVersionCode < miLatestVersionCode);
        }

        public long getRefreshCount()
        {
            return(miRefreshCount);
        }

        /**
         * The refresh time is stamped when the download starts, not when it succeeds. A failed or
         * unparsable response therefore still holds off the next attempt from isUpdateRequired for
         * the full interval, and only a successful merge saves the stamp to preferences.
         */
        public void refresh() {
            mtickLastRefresh = System.currentTimeMillis();

            new HttpTextDownloader() {
                protected void onPostExecute(String strRaw)
                {
                    // A null result means the download produced nothing; malformed JSON throws
                    // from Gson and is only logged.
                    if (strRaw != null)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            Raw raw = gson.fromJson(strRaw, Raw.class);
                            if (raw != null)
                                VersionInfo.this.refresh(raw);
                        }
                        catch (Exception x)
                        {
                            Util.log("Exception (Settings.VersionInfo.refresh): " + x.getMessage());
                        }
                    }
                }
            }.execute(Settings.getVersionInfoUrl());
        }

        /**
         * Overwrites only the fields the server sent, so a response with just latestVersionCode
         * keeps the cached min code and messages. All changes go into one editor and are written
         * together by the commit below.
         */
        private synchronized void refresh(Raw raw)
        {
            if (Settings.getLogActivityLifecycle())
                Util.log("Settings.VersionInfo.refresh");

            SharedPreferences.Editor e = mprefs.edit();

            if (raw.minVersionCode != null)
            {
                miMinVersionCode = raw.minVersionCode;
                e.putLong(KEY_VERSION_MIN_CODE, miMinVersionCode);
            }

            if (raw.minVersionName != null)
            {
                mstrMinVersionName = raw.minVersionName;
                e.putString(KEY_VERSION_MIN_NAME, mstrMinVersionName);
            }

            if (raw.minMsg != null)
            {
                mstrMinMsg = raw.minMsg;
                e.putString(KEY_VERSION_MIN_MSG, mstrMinMsg);
            }

            if (raw.latestVersionCode != null)
            {
                miLatestVersionCode = raw.latestVersionCode;
                e.putLong(KEY_VERSION_LATEST_CODE, miLatestVersionCode);
            }

            if (raw.latestVersionName != null)
            {
                mstrLatestVersionName = raw.latestVersionName;
                e.putString(KEY_VERSION_LATEST_NAME, mstrLatestVersionName);
            }

            if (raw.latestMsg != null)
            {
                mstrLatestMsg = raw.latestMsg;
                e.putString(KEY_VERSION_LATEST_MSG, mstrLatestMsg);
            }

            if (raw.latestMsgHTML != null)
            {
                mstrLatestMsgHTML = raw.latestMsgHTML;
                e.putString(KEY_VERSION_LATEST_MSG_HTML, mstrLatestMsgHTML);
            }

            // Saves the start time of this download, so after a restart the saved value shows when
            // the cached values were last refreshed.
            e.putLong(KEY_VERSION_LAST_REFRESH, mtickLastRefresh);
            e.commit();

            dump();

            ++miRefreshCount;
        }

        // Returns true when the installed version is below the minimum; otherwise may show an optional update notice.
        public synchronized boolean isUpdateRequired(final Activity activity)
        {
            // Example: with the hourly interval of 3,600,000 ms, a last refresh 90 minutes ago
            // starts a new download. The checks below still use the values held now, because the
            // download's result is applied later by its callback.
            long tickNow = System.currentTimeMillis();
            long tickRefreshInterval = tickNow - mtickLastRefresh;

            if (tickRefreshInterval >= getVersionInfoRefreshIntervalMs())
                refresh();

            // A forced update wins over the notice: when this returns true the optional dialog is
            // never shown.
            if (miInstalledVersionCode < miMinVersionCode)
            {
                return(true);
            }
            else
            {
                if (miInstalledVersionCode < miLatestVersionCode)
                {
                    // Example: installed 40, latest 42, skipped 0 and a last notice three days ago
                    // pass both tests against the 2-day interval of 172,800,000 ms, so the notice
                    // time is saved and the dialog shows. If the user ticks ignore, skipped
                    // becomes 42 and no notice appears until latest reaches 43.
                    if ((miLastSkippedVersionCode < miLatestVersionCode) &&
                            (tickNow - mtickLastUpdateNotice >= getVersionUpdateNoticeIntervalMs()))
                    {
                        mtickLastUpdateNotice = tickNow;
                        mprefs.edit().putLong(KEY_VERSION_LAST_UPDATE_NOTICE, mtickLastUpdateNotice).commit();
                        showUpdateNotice(activity);
                    }
                }

                // False also covers a notice that was suppressed or just shown; callers get no
                // signal that a dialog opened.
                return(false);
            }
        }

        /**
         * Builds the optional update dialog from a custom layout: the check box text names the
         * latest version and the body names the installed one.
         */
        private void showUpdateNotice(final Activity activity)
        {
            if (Settings.getLogActivityLifecycle())
                Util.log("Settings.VersionInfo.showUpdateNotice");

            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(activity);

            String ignoreVersion =
                    String.format(activity.getString(R.string.dialog_update_ignore_version),
                                  mstrLatestVersionName);

            String versionInfo =
                    String.format(activity.getString(R.string.dialog_update_version_fmt),
                                  mstrInstalledVersionName);

            // Only the plain-text message is added, after a blank line; the HTML message is not
            // used here.
            if ((mstrLatestMsg != null) && (mstrLatestMsg.length() > 0))
                versionInfo += "\r\n\r\n" + mstrLatestMsg;

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.dialog_update_notice, null, false);
            ((TextView)Util.getView(view, R.id.checkIgnoreVersion)).setText(ignoreVersion);
            ((TextView)Util.getView(view, R.id.textVersionInfo)).setText(versionInfo);

            builder.setTitle(R.string.dialog_update_available);
            builder.setView(view);
            // Both buttons record the ignore tick before acting, so ticking it and pressing the
            // positive button still marks the version skipped while also opening the store
            // listing. Closing the dialog without either button records nothing.
            builder.setPositiveButton(R.string.dialog_update_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    checkSkipVersion(view);
                    Util.launchMarket(activity);
                }
            });
            builder.setNegativeButton(R.string.dialog_update_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    checkSkipVersion(view);
                }
            });
            builder.create().show();
        }

        /**
         * Reads the tick from the layout captured by the button handlers. If it is set, stores the
         * current latest code as skipped, so later notices wait for a higher latest code.
         */
        private void checkSkipVersion(View view)
        {
            CheckBox chk = Util.getView(view, R.id.checkIgnoreVersion);
            if (chk.isChecked())
            {
                miLastSkippedVersionCode = miLatestVersionCode;
                mprefs.edit().putLong(KEY_VERSION_LAST_SKIPPED_VERSION_CODE, miLastSkippedVersionCode).commit();
            }
        }

        /**
         * Logs the cached state only when lifecycle logging is on; the HTML message is not
         * included.
         */
        void dump()
        {
            if (Settings.getLogActivityLifecycle())
            {
                Util.log("VersionInfo");
                Util.log("   Installed Code: " + miInstalledVersionCode);
                Util.log("   Installed Name: " + mstrInstalledVersionName);
                Util.log("   Min Code: " + miMinVersionCode);
                Util.log("   Min Name: " + mstrMinVersionName);
                Util.log("   Min Msg: " + mstrMinMsg);
                Util.log("   Latest Code: " + miLatestVersionCode);
                Util.log("   Latest Name: " + mstrLatestVersionName);
                Util.log("   Latest Msg: " + mstrLatestMsg);
                Util.log("   Last Refreshed: " + Util.msToString(mtickLastRefresh));
                Util.log("   Last Update Notice: " + Util.msToString(mtickLastUpdateNotice));
                Util.log("   Last Skipped Version Code: " + miLastSkippedVersionCode);
            }
        }
    }

    /**
     * Set by init. Every static accessor below dereferences these, so calling any of them before
     * init throws a NullPointerException.
     */
    private static Context mContext;
    private static SharedPreferences mprefs;
    private static VersionInfo mVersionInfo;

    /**
     * Order matters: mprefs must be assigned before VersionInfo is built, because its constructor
     * reads preferences and the logging flag.
     */
    public static void init(Context context) {
        mContext = context;
        mprefs = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        mVersionInfo = new VersionInfo(mContext);
    }

    public static VersionInfo getVersionInfo() {
        return(mVersionInfo);
    }

    public static boolean getTrackInBackground()
    {
        return(mprefs.getBoolean(KEY_TRACK_IN_BACKGROUND, false));
    }

    public static void putTrackInBackground(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_TRACK_IN_BACKGROUND, bNew).commit();
    }

    public static boolean getKeepScreenOn()
    {
        return(mprefs.getBoolean(KEY_KEEP_SCREEN_ON, false));
    }

    public static void _putKeepScreenOn(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_KEEP_SCREEN_ON, bNew).commit();
    }

    public static boolean getLogActivityLifecycle()
    {
        return(mprefs.getBoolean(KEY_LOG_ACTIVITY_LIFECYCLE, false));
    }

    public static void putLogActivityLifecycle(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_LOG_ACTIVITY_LIFECYCLE, bNew).commit();
    }

    public static boolean getLogUrls()
    {
        return(mprefs.getBoolean(KEY_LOG_URLS, false));
    }

    public static void putLogUrls(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_LOG_URLS, bNew).commit();
    }

    public static boolean getLogMessages()
    {
        return(mprefs.getBoolean(KEY_LOG_MESSAGES, false));
    }

    public static void putLogMessages(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_LOG_MESSAGES, bNew).commit();
    }

    public static boolean getLogJavascript()
    {
        return(mprefs.getBoolean(KEY_LOG_JAVASCRIPT, false));
    }

    public static void putLogJavascript(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_LOG_JAVASCRIPT, bNew).commit();
    }

    public static boolean getDisplayDebugPane()
    {
        return(mprefs.getBoolean(KEY_DISPLAY_DEBUG_PANE, false));
    }

    public static void putDisplayDebugPane(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_DISPLAY_DEBUG_PANE, bNew).commit();
    }

    public static boolean getWriteAppLogsToDebugPane()
    {
        return(mprefs.getBoolean(KEY_WRITE_APP_LOGS_TO_DEBUG_PANE, false));
    }

    public static void putWriteAppLogsToDebugPane(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_WRITE_APP_LOGS_TO_DEBUG_PANE, bNew).commit();
    }

    /**
     * Unlike the other flags, this one defaults to true when never stored.
     */
    public static boolean getDisplaySplashOnRetry()
    {
        return(mprefs.getBoolean(KEY_DISPLAY_SPLASH_ON_RETRY, true));
    }

    public static void putDisplaySplashOnRetry(boolean bNew)
    {
        mprefs.edit().putBoolean(KEY_DISPLAY_SPLASH_ON_RETRY, bNew).commit();
    }

    public static String getRegion()
    {
        return(mprefs.getString(KEY_REGION, "SoCal"));
    }

    public static void putRegion(String strNew)
    {
        mprefs.edit().putString(KEY_REGION, strNew).commit();
    }

    /**
     * Fixed rather than stored: two days, 172,800,000 ms, between optional update notices.
     */
    public static long getVersionUpdateNoticeIntervalMs()
    {
        return(Util.MS_PER_DAY * 2);
    }

    /**
     * One hour, 3,600,000 ms: the minimum gap before isUpdateRequired starts another version
     * download.
     */
    public static long getVersionInfoRefreshIntervalMs()
    {
        return(Util.MS_PER_HOUR);
    }

    public static long getMapInitTimeoutMs()
    {
        // Fixed at 30 seconds.
        return(30000);
    }

    /**
     * Returns true when any of the GPS, network or passive providers is enabled, not only GPS;
     * each state is logged when lifecycle logging is on.
     */
    public static boolean getIsGpsEnabled()
    {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        boolean bGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean bPassiveEnabled = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        if (getLogActivityLifecycle())
        {
            Util.log(
                    "getIsGpsEnabled: " +
                            "GPS=" + bGpsEnabled +
                            ", Network=" + bNetworkEnabled +
                            ", Passive=" + bPassiveEnabled);
        }

        return(bGpsEnabled || bNetworkEnabled || bPassiveEnabled);
    }

    /**
     * Both coordinates default to 0.0 until putMapPosition saves a position, which writes them
     * together in one commit.
     */
    public static float getMapLat()
    {
        return(mprefs.getFloat(KEY_MAP_LAT, 0.0f));
    }

    public static float getMapLon()
    {
        return(mprefs.getFloat(KEY_MAP_LON, 0.0f));
    }

    public static void putMapPosition(float latNew, float lonNew)
    {
        SharedPreferences.Editor e = mprefs.edit();
        e.putFloat(KEY_MAP_LAT, latNew);
        e.putFloat(KEY_MAP_LON, lonNew);
        e.commit();
    }

    /**
     * Defaults to 2 until a zoom is saved; getMapScale uses the same default.
     */
    public static int getZoom()
    {
        return(mprefs.getInt(KEY_ZOOM, 2));
    }

    public static void putZoom(int iNew)
    {
        SharedPreferences.Editor e = mprefs.edit();
        e.putInt(KEY_ZOOM, iNew);
        e.commit();
    }

    public static int getMapScale()
    {
        return(mprefs.getInt(KEY_MAP_SCALE, 2));
    }

    public static void putMapScale(int iNew)
    {
        SharedPreferences.Editor e = mprefs.edit();
        e.putInt(KEY_MAP_SCALE, iNew);
        e.commit();
    }

    public static boolean getFollowUser()
    {
        return(mprefs.getBoolean(KEY_FOLLOW_USER, false));
    }

    public static void putFollowUser(boolean bNew)
    {
        SharedPreferences.Editor e = mprefs.edit();
        e.putBoolean(KEY_FOLLOW_USER, bNew);
        e.commit();
    }

    public static boolean isExternalUrl(String strUrl)
    {
        boolean bExternal = true;

        try
        {
            URL url = new URL(strUrl);
            bExternal = !url.getHost().equals(getBareHost());
        }
        catch (Exception x)
        {
            Util.log("Exception (Settings.isExternalUrl): " + x.getMessage());
        }

        return(bExternal);
    }

    public static String getBareHost()
    {
        return(mprefs.getString(KEY_HOST, "www.trafficmap.example"));
    }

    private static String _getStandardHost()
    {
        return("http://" + getBareHost());
    }

    public static String getSecureHost()
    {
        return(getSslEnabled() ? ("https://" + getBareHost()) : _getStandardHost());
    }

    /**
     * Writes the host and the SSL flag in one commit; the one-argument overload below leaves the
     * SSL flag as it was.
     */
    public static void putHost(String strHost, boolean bSslEnabled)
    {
        SharedPreferences.Editor e = mprefs.edit();
        e.putString(KEY_HOST, strHost);
        e.putBoolean(KEY_SSL_ENABLED, bSslEnabled);
        e.commit();
    }

    public static void putHost(String strHost)
    {
        mprefs.edit().putString(KEY_HOST, strHost).commit();
    }

    public static boolean getSslEnabled()
    {
        return(mprefs.getBoolean(KEY_SSL_ENABLED, true));
    }

    public static void putSslEnabled(boolean bSslEnabled)
    {
        mprefs.edit().putBoolean(KEY_SSL_ENABLED, bSslEnabled).commit();
    }

    /**
     * A stored base URL replaces this whole default, host included, so later host or SSL changes
     * do not reach it.
     */
    public static String getBaseMapUrl()
    {
        String strDefault = getSecureHost() +
                "/?app=1&env=wla&links=1&usegps=0&partner=" +
                mContext.getString(R.string.partner_id);
        return(mprefs.getString(KEY_BASE_MAP_URL, strDefault));
    }

    /**
     * Appends parameters with &, relying on the base URL already having a query string. Example:
     * sub-region "North County" adds &subRegion=North+County, an enabled debug pane adds &debug=1,
     * and devices before Lollipop (API 21) also get &detectHighDPI=0.
     */
    public static String getMapUrl(String strSubRegion)
    {
        String strUrl = getBaseMapUrl();

        if ((strSubRegion != null) && (strSubRegion.length() > 0))
            strUrl += "&subRegion=" + encode(strSubRegion);

        if (getDisplayDebugPane())
            strUrl += "&debug=1";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            strUrl += "&detectHighDPI=0";

        if (getLogUrls())
            Util.log("Settings.getMapUrl: " + strUrl);

        return(strUrl);
    }

    /**
     * Built from the secure host and the partner id resource; refresh() downloads from this
     * address.
     */
    public static String getVersionInfoUrl()
    {
        return(getSecureHost() +
               "/api/1.1/appVersion.asp?platform=WLA_" +
               mContext.getString(R.string.partner_id) +
               "_Android");
    }

    /**
     * Form-encodes a query value, so spaces become +. The fallback is the deprecated one-argument
     * encode, which uses the platform default charset.
     */
    private static String encode(String str)
    {
        String strEncoded;
        try
        {
            strEncoded = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception x)
        {
            Util.log("Exception (Settings.encode): " + x.getMessage());
            strEncoded = URLEncoder.encode(str);
        }

        return(strEncoded);
    }

    /**
     * Preference key names as saved on the device; changing a string loses access to values saved
     * under the old name.
     */
    private static final String KEY_TRACK_IN_BACKGROUND = "trackInBackground";
    private static final String KEY_KEEP_SCREEN_ON = "keepScreenOn";
    private static final String KEY_LOG_ACTIVITY_LIFECYCLE = "logActivityLifecycle";
    private static final String KEY_LOG_URLS = "logUrls";
    private static final String KEY_LOG_MESSAGES = "logMessages";
    private static final String KEY_LOG_JAVASCRIPT = "logJavascript";
    private static final String KEY_DISPLAY_DEBUG_PANE = "displayDebugPane";
    private static final String KEY_WRITE_APP_LOGS_TO_DEBUG_PANE = "writeAppLogsToDebugPane";
    private static final String KEY_DISPLAY_SPLASH_ON_RETRY = "displaySplashOnRetry";
    private static final String KEY_REGION = "region";
    private static final String KEY_MAP_LAT = "mapLat";
    private static final String KEY_MAP_LON = "mapLon";
    private static final String KEY_ZOOM = "zoom";
    private static final String KEY_MAP_SCALE = "mapScale";
    private static final String KEY_FOLLOW_USER = "followUser";
    private static final String KEY_HOST = "host";
    private static final String KEY_BASE_MAP_URL = "baseMapUrl";
    private static final String KEY_SSL_ENABLED = "sslEnabled";
    private static final String KEY_VERSION_MIN_CODE = "versionMinCode";
    private static final String KEY_VERSION_MIN_NAME = "versionMinName";
    private static final String KEY_VERSION_MIN_MSG = "versionMinMsg";
    private static final String KEY_VERSION_LATEST_CODE = "versionLatestCode";
    private static final String KEY_VERSION_LATEST_NAME = "versionLatestName";
    private static final String KEY_VERSION_LATEST_MSG = "versionLatestMsg";
    private static final String KEY_VERSION_LATEST_MSG_HTML = "versionLatestMsgHTML";
    private static final String KEY_VERSION_LAST_REFRESH = "versionLastRefresh";
    private static final String KEY_VERSION_LAST_UPDATE_NOTICE = "versionLastUpdateNotice";
    private static final String KEY_VERSION_LAST_SKIPPED_VERSION_CODE = "versionLastSkippedVersionCode";
}
