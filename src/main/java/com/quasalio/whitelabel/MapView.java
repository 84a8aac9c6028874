/*
 * Hosts a web map page inside a WebView and bridges it to native code in both directions. Outgoing
 * calls build JavaScript snippets that publish, set or get values on the page's messaging object,
 * then run them on the UI thread as javascript: URLs. load configures the view, arms an init
 * timeout, and once the page finishes subscribes to a fixed list of page events. The page answers
 * through MessageHandler, which parses JSON with Gson and forwards to the EventListener. The first
 * trafficDataRefreshed reply after each load marks the map as loaded; the timeout and GPS toggling
 * both check that flag.
 */
package com.quasalio.whitelabel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MapView extends WebView
{
    /**
     * The constructors only pass through to WebView; nothing is wired up until load is called.
     */
    MapView(Context oContext)
    {
      super(oContext);
    }

    public MapView(Context oContext, AttributeSet oAttributes)
    {
        super(oContext, oAttributes);
    }

    public MapView(Context oContext, AttributeSet oAttributes, int iStyle)
    {
        super(oContext, oAttributes, iStyle);
    }

    /**
     * Some of these callbacks come from MessageHandler, which runs on the thread WebView uses for
     * JavaScript interface calls rather than the UI thread. onNetworkError can also arrive from
     * the init Timer's thread.
     */
    public interface EventListener
    {
        void onMapLoaded();
        /**
         * Every argument is checked for null in MessageHandler.trafficDataRefreshed before this is
         * called.
         */
        void onTrafficDataRefreshed(String strUpdateTimestamp, String strId, String strRootPath, int nMaxDataAgeMS,
                                    String strRegion, String strPath, int nCacheBuster, long tickUpdateTime,
                                    int nVersion);
        void onMapPositionChanged(float fLat, float fLon);
        void onZoomLevelChanged(int nZoom);
        void onExternalLinkClicked(String strUrl);
        void onNetworkError();
        void onReloadSite();
        void onFollowUserChanged(boolean bEnabled);
        void onKeepScreenOnChanged(boolean bEnabled);
        void onDebugSettings();
        /**
         * Each value is the string form of one top-level field in the page's status object.
         */
        void onPageStatus(HashMap<String,String> statuses);
    }

    /**
     * The boolean concatenates as a bare true or false literal, so for example the page receives
     * {follow:true}.
     */
    public void setFollowUser(boolean bFollow)
    {
        try
        {
            runJavascript("sigalert.publish('setUser', {follow:" + bFollow + "})");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.setFollowUser): " + ex.getMessage());
        }
    }

   /**
    * The last argument, 'userConfigChanged', matches the event subscribed in load and the
    * MessageHandler method of that name.
    */
   public void getUserConfig()
    {
        try
        {
            runJavascript("sigalert.get('config', 'user', null, 'userConfigChanged')");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.getUserConfig): " + ex.getMessage());
        }
    }

    /**
     * This does not call super, so the view's own keep-screen-on flag is left unchanged; the value
     * is only forwarded to the page.
     */
    @Override
    public void setKeepScreenOn(boolean bKeepScreenOn)
    {
        try
        {
            if (Settings.getLogActivityLifecycle()) Util.log("MapView.setKeepScreenOn(" + bKeepScreenOn + ")");

            runJavascript("sigalert.publish('setUser', {" +
                    "keepScreenOn:" + bKeepScreenOn +
                    "})");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.setKeepScreenOn): " + ex.getMessage());
        }
    }

    public void setVersionInfo()
    {
        try
        {
            if (Settings.getLogActivityLifecycle()) Util.log("MapView.setVersionInfo");

            Settings.VersionInfo versionInfo = Settings.getVersionInfo();

            // The string values go through toJsString so quotes and control characters cannot
            // break the object literal. The version codes are numbers and are inlined raw.
            runJavascript("sigalert.set('config', 'app', {" +
                            "currentVersionName:" + toJsString(versionInfo.getInstalledVersionName()) + ", " +
                            "currentVersionCode:" + versionInfo.getInstalledVersionCode() + ", " +
                            "latestVersionCode:" + versionInfo.getLatestVersionCode() + ", " +
                            "latestVersionName:" + toJsString(versionInfo.getLatestVersionName()) + ", " +
                            "latestMsg:" + toJsString(versionInfo.getLatestMsg()) + ", " +
                            "latestMsgHTML:" + toJsString(versionInfo.getLatestMsgHTML()) +
                        "})");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.setVersionInfo): " + ex.getMessage());
        }
    }

    /**
     * String.valueOf turns a null into the text "null", so a missing value reaches the page as
     * that string and not as JavaScript null. Gson then emits a double-quoted, escaped JSON
     * string, which is also a valid JavaScript literal: He said "hi" becomes "He said \"hi\"".
     */
    private static String toJsString(Object value)
    {
        return new Gson().toJson(String.valueOf(value));
    }

    public void requestStatus()
    {
        try
        {
            if (Settings.getLogActivityLifecycle()) Util.log("MapView.requestStatus");

            // The reply names 'pageStatus', so it comes back through MessageHandler.pageStatus as
            // a flat map.
            runJavascript("sigalert.get('status', 'page', 'state', 'pageStatus')");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.requestStatus): " + ex.getMessage());
        }
    }

    /**
     * The snippet is posted to the UI thread because WebView methods must run there, and some
     * callers run on the JavaScript interface thread. The view's Context must be an Activity. The
     * cast happens before posting, so a ClassCastException surfaces in the caller, where wrappers
     * such as setFollowUser catch it.
     */
    private void runJavascript(final String js)
    {
        ((Activity)getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (Settings.getLogJavascript()) Util.log("Javascript: " + js);

                    // Loading a javascript: URL evaluates the snippet in the current page instead
                    // of navigating away from it.
                    loadUrl("javascript:" + js);
                }
                catch (Exception ex)
                {
                    Util.log("Exception (MapView.runJavascript): " + ex.getMessage());
                }
            }
        });
    }

    /**
     * This builds its own call rather than using runJavascript, because the free-form message must
     * be escaped to fit inside a single-quoted literal.
     */
    public void logToDebugPane(final String msg)
    {
        ((Activity)getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Escape the message so it stays inside the single-quoted JavaScript string.
                    String strEscaped = String.valueOf(msg).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    loadUrl("javascript:sigalert.publish('log', {message:'*app* " + strEscaped + "'})");
                }
                catch (Exception ex)
                {
                    Util.log("Exception (MapView.logToDebugPane): " + ex.getMessage());
                }
            }
        });
    }

    private void setGpsEnabled(boolean bGps)
    {
        try
        {
            // The call is dropped, not queued, until the first traffic refresh has set the loaded
            // flag. A caller that toggles GPS before onMapLoaded must repeat the call afterwards.
            if (mbSentOnMapLoadedEvent) runJavascript("sigalert.publish('setMap', {gps:" + bGps + "})");
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.setGpsEnabled): " + ex.getMessage());
        }
    }

    public void enableGps() { setGpsEnabled(true); }

    public void disableGps() { setGpsEnabled(false); }

    /**
     * Set the listener before load. The timer task, the error path and MessageHandler all use it,
     * and MessageHandler keeps its own copy taken at load time, so a later change only reaches
     * page callbacks after the next load.
     */
    public void setEventListener(EventListener iEventListener) { miEventListener = iEventListener; }

    public void onLocationChanged(Location location)
    {
        // Doubles and floats concatenate in Java's decimal form. Latitude 47.5, longitude -122.3,
        // accuracy 12.0 and bearing 90.0 yield {latLng:[47.5, -122.3], accuracy:12.0,
        // heading:90.0}.
        runJavascript("sigalert.set('geoPositions', 'user', {" +
                "latLng:[" + location.getLatitude() + ", " + location.getLongitude() + "]" +
                ", accuracy:" + location.getAccuracy() +
                ", heading:" + location.getBearing() +
                "})");
    }

    /**
     * Sends explicit nulls so the page drops its user position rather than keeping the last one.
     */
    public void clearLocation() { runJavascript("sigalert.set('geoPositions', 'user', {latLng:[null, null], accuracy:null, heading:null})"); }

    /**
     * Starts or restarts loading the map for a sub-region. The flags are reset and the timeout is
     * armed before the client, settings and interface are installed and the URL is loaded, so only
     * replies from this load can mark it loaded. Any exception during setup is logged and reported
     * as onNetworkError.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void load(String strSubRegion, boolean bClearCache)
    {
        try
        {
            if (Settings.getLogActivityLifecycle()) Util.log("MapView.load");

            // Cancels the previous load's timer, which also drops its pending timeout, so a stale
            // task cannot report an error against this load and that timer's thread ends.
            if (mtimerInitTimeout != null) mtimerInitTimeout.cancel();

            // Resetting both flags makes the new page subscribe again when it finishes and fire
            // onMapLoaded again on its first refresh.
            mbPageFinished = false;
            mbSentOnMapLoadedEvent = false;

            mtimerInitTimeout = new Timer();
            // The task runs on the Timer's own thread. It reads the volatile loaded flag, so a
            // refresh that arrived first suppresses the error, and the timer is not cancelled on
            // success.
            mtaskInitTimeout = new TimerTask() { @Override public void run() { if (!mbSentOnMapLoadedEvent) miEventListener.onNetworkError(); }};
            mtimerInitTimeout.schedule(mtaskInitTimeout, Settings.getMapInitTimeoutMs());

            if (bClearCache)
            {
                if (Settings.getLogActivityLifecycle()) Util.log("Clearing web cache");

                clearCache(true);
            }

            // A fresh client is installed on every load and replaces the previous one.
            setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    if (Settings.getLogActivityLifecycle()) Util.log("MapView.MessageHandler.onPageStarted: " + url);

                    // Resetting here means a reload or navigation inside the view subscribes again
                    // when that page finishes.
                    mbPageFinished = false;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    if (Settings.getLogActivityLifecycle()) Util.log("MapView.MessageHandler.onPageFinished: " + url);

                    // onPageFinished might be called more than once.
                    if (mbPageFinished && Settings.getLogActivityLifecycle()) Util.log("Not subscribing, page already finished");

                    // This guard limits subscriptions and initial requests to once per page start.
                    // Without it, a repeated onPageFinished would register every event twice.
                    if (!mbPageFinished)
                    {
                        mbPageFinished = true;
                        mView = view;

                        // Each event name matches a MessageHandler method of the same name.
                        subscribe("currentPositionChanged");
                        subscribe("currentZoomLevelChanged");
                        subscribe("externalLinkClicked");
                        subscribe("reloadSite");
                        subscribe("trafficDataRefreshed");
                        subscribe("updateApp");
                        subscribe("userConfigChanged");
                        subscribe("viewDebugSettings");
                        subscribe("logMsg");
                        subscribe("logError");
                        subscribe("logDebug");
                        subscribe("pageStatus");

                        // Current settings are pushed and data is requested only after
                        // subscribing, so the page's replies have subscribers to reach.
                        setKeepScreenOn(Settings.getKeepScreenOn());
                        setVersionInfo();
                        // The reply to this request comes through trafficDataRefreshed. That reply
                        // is what sets the loaded flag and fires onMapLoaded.
                        runJavascript("sigalert.get('trafficData', 'current', null, 'trafficDataRefreshed')");
                        getUserConfig();

                        if (Settings.getLogActivityLifecycle())
                        {
                            int nWidth = MapView.this.getWidth();
                            int nHeight = MapView.this.getHeight();
                            Util.log("Map Size= " + nWidth + " x " + nHeight);
                        }
                    }
                }

                private WebView mView;

                // Returning true stops the WebView from loading the URL. External URLs go to the
                // listener instead, and every other URL loads inside the map view.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (Settings.getLogActivityLifecycle()) Util.log("shouldOverrideUrlLoading: " + url);

                    boolean bOverriden = false;

                    if (Settings.isExternalUrl(url))
                    {
                        miEventListener.onExternalLinkClicked(url);
                        bOverriden = true;
                    }

                    return(bOverriden);
                }

                private void subscribe(String strEvent)
                {
                    if (Settings.getLogActivityLifecycle()) Util.log("Subscribing to " + strEvent);

                    // The event name is placed inside single quotes unescaped; the callers in
                    // onPageFinished pass only fixed literals.
                    runJavascript("sigalert.subscribe('" + strEvent + "')");
                }
            });

            WebSettings webSettings = MapView.this.getSettings();

            // JavaScript is required because every exchange with the page is a JavaScript call.
            // DOM storage and geolocation are enabled for the page's own use.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);

            // WebContentsDebuggingEnabled is only available with Kitkat (SDK 19+), of course.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // setWebContentsDebuggingEnabled is static and applies to every WebView in the
                // app. Here it is switched on only when the app is built debuggable.
                if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) MapView.setWebContentsDebuggingEnabled(true);
            }

            // This is added before loadUrl because an interface added to a WebView only becomes
            // visible to JavaScript on a later page load. It captures the listener as it is at
            // this moment.
            addJavascriptInterface(new MessageHandler(miEventListener), "sigalert_message_handler");

            loadUrl(Settings.getMapUrl(strSubRegion));
        }
        catch (Exception ex)
        {
            Util.log("Exception (MapView.load): " + ex.getMessage());
            // Setup failures report the same way as a timeout, so the host handles both alike.
            miEventListener.onNetworkError();
        }
    }

    private class MessageHandler
    {
        MessageHandler(EventListener iEventListener) { miEventListener = iEventListener; }

        /**
         * This field shadows the outer view's listener, so later calls to setEventListener do not
         * affect this handler.
         */
        EventListener miEventListener;
        
        @JavascriptInterface
        public void currentPositionChanged(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("currentPositionChanged");

                Gson gson = new Gson();
                // Gson ignores unknown fields and leaves absent ones null, which the checks below
                // rely on.
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    // Float is boxed so a missing field shows up as null instead of defaulting to
                    // 0.
                    if (args.lat == null) throw new IllegalArgumentException("Missing argument (lat)");
                    if (args.lon == null) throw new IllegalArgumentException("Missing argument (lon)");

                    miEventListener.onMapPositionChanged(args.lat, args.lon);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.currentPositionChanged): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void currentZoomLevelChanged(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("currentZoomLevelChanged");

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    if (args.zoom == null) throw new IllegalArgumentException("Missing argument (zoom)");

                    // The Integer unboxes here, which is safe because null was rejected above.
                    miEventListener.onZoomLevelChanged(args.zoom);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.currentZoomLevelChanged): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void externalLinkClicked(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.externalLinkClicked");

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    if (args.href == null) throw new IllegalArgumentException("Missing argument (href)");

                    miEventListener.onExternalLinkClicked(args.href);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.externalLinkClicked): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void pageStatus(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.pageStatus (json=" + strJson + ")");

                HashMap<String, String> statuses = new HashMap<String, String>();
                // The payload must be a flat JSON object. A nested object, array or null value
                // makes getAsString throw, so the whole update is dropped and the listener is not
                // called. For example, {"a":"x","b":3} becomes {a=x, b=3}.
                Set<Map.Entry<String, JsonElement>> entrySet = new JsonParser().parse(strJson).getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet)
                {
                    statuses.put(entry.getKey(), entry.getValue().getAsString());
                }

                miEventListener.onPageStatus(statuses);
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.pageStatus): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void reloadSite(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.reloadSite (json=" + strJson + ")");

                // This undoes the Util.setMapView registration made on the first refresh, before
                // the listener is told to reload.
                Util.clearMapView();
                miEventListener.onReloadSite();
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.reloadSite): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void trafficDataRefreshed(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.MessageHandler.trafficDataRefreshed");

                // The loaded flag flips before the payload is parsed, so even a malformed first
                // refresh counts as loaded. This also disarms the timeout's error report and
                // enables GPS toggling.
                if (!mbSentOnMapLoadedEvent)
                {
                    mbSentOnMapLoadedEvent = true;
                    miEventListener.onMapLoaded();
                    Util.setMapView(MapView.this);
                }

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    // All nine fields are required. The first missing one aborts with its name in
                    // the log, and the listener is not called.
                    if (args.updateTimestamp == null) throw new IllegalArgumentException("Missing argument (updateTimestamp)");
                    if (args.id == null)              throw new IllegalArgumentException("Missing argument (id)");
                    if (args.rootPath == null)        throw new IllegalArgumentException("Missing argument (rootpath)");
                    if (args.maxDataAgeMS == null)    throw new IllegalArgumentException("Missing argument (maxDataAgeMS)");
                    if (args.region == null)          throw new IllegalArgumentException("Missing argument (region)");
                    if (args.path == null)            throw new IllegalArgumentException("Missing argument (path)");
                    if (args.cacheBuster == null)     throw new IllegalArgumentException("Missing argument (cacheBuster)");
                    if (args.updateTime == null)      throw new IllegalArgumentException("Missing argument (updateTime)");
                    if (args.version == null)         throw new IllegalArgumentException("Missing argument (version)");

                    miEventListener.onTrafficDataRefreshed(args.updateTimestamp,
                            args.id, args.rootPath, args.maxDataAgeMS,
                            args.region, args.path, args.cacheBuster,
                            args.updateTime,
                            args.version);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.trafficDataRefreshed): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void updateApp(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.updateApp (json=" + strJson + ")");

                // The market is launched whatever the payload contains.
                Util.launchMarket(getContext());

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.updateApp): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void userConfigChanged(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.userConfigChanged (json=" + strJson + ")");

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    // Each field is optional, so a partial config fires only the callbacks for the
                    // fields that are present.
                    if (args.follow != null) miEventListener.onFollowUserChanged(args.follow);
                    if (args.keepScreenOn != null) miEventListener.onKeepScreenOnChanged(args.keepScreenOn);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.userConfigChanged): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        @JavascriptInterface
        public void viewDebugSettings(String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.viewDebugSettings (json=" + strJson + ")");

                miEventListener.onDebugSettings();
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.viewDebugSettings): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        /**
         * The three log entry points share logWeb and differ only in the severity label.
         */
        @JavascriptInterface
        public void logMsg(String strJson)
        {
            logWeb("Write", strJson);
        }

        @JavascriptInterface
        public void logError(String strJson)
        {
            logWeb("Error", strJson);
        }

        @JavascriptInterface
        public void logDebug(String strJson)
        {
            logWeb("Debug", strJson);
        }

        /**
         * For example, logError with {"message":"boom"} logs "*Web Error* boom". A payload without
         * a message logs nothing beyond the optional trace line.
         */
        public void logWeb(String severity, String strJson)
        {
            try
            {
                if (Settings.getLogMessages()) Util.log("MapView.Messagehandler.log" + severity + " (json=" + strJson + ")");

                Gson gson = new Gson();
                EventArgs args = gson.fromJson(strJson, EventArgs.class);
                if (args != null)
                {
                    if (args.message != null) Util.log("*Web " + severity + "* " + args.message);
                }
            }
            catch (Exception ex)
            {
                Util.log("Exception (MapView.MessageHandler.log" + severity + "): " + ex.getMessage() + " (json=" + strJson + ")");
            }
        }

        /**
         * One shape covers every payload type, and each handler reads only its own fields. All
         * fields are boxed so an absent key stays null.
         */
        private class EventArgs
        {
            public String message;

            // PositionChanged
            public Float lat;
            public Float lon;

            // ZoomLevelChanged
            public Integer zoom;

            public String name;
            public String adArea;
            public String displayName;

            // TrafficDataRefreshed
            public String updateTimestamp;
            public String id;
            public String rootPath;
            public String region;
            public String path;
            public Long updateTime;
            public Integer maxDataAgeMS;
            public Integer version;
            public Integer cacheBuster;

            // ExternalLinkClicked
            public String href;

            // UserConfig
            public Boolean follow;
            public Boolean keepScreenOn;

            public void Dump()
            {
                Util.log("lat: " + lat);
                Util.log("lon: " + lon);
                Util.log("zoom: " + zoom);
                Util.log("name: " + name);
                Util.log("adArea: " + adArea);
                Util.log("displayName: " + displayName);
                Util.log("updateTimestamp: " + updateTimestamp);
                Util.log("id: " + id);
                Util.log("rootPath: " + rootPath);
                Util.log("maxDataAgeMS: " + maxDataAgeMS);
                Util.log("region: " + region);
                Util.log("path: " + path);
                Util.log("cacheBuster: " + cacheBuster);
                Util.log("updateTime: " + updateTime);
                Util.log("version: " + version);

                Util.log("follow: " + follow);
                Util.log("href: " + href);
                Util.log("message: " + message);
            }
        }
    }

    /**
     * Set through setEventListener and read by load's timer task, its error path, and the
     * WebViewClient.
     */
    private EventListener miEventListener;
    /**
     * Touched only by load and the WebViewClient callbacks. It makes subscription happen once per
     * page start.
     */
    private boolean mbPageFinished = false;
    private TimerTask mtaskInitTimeout;
    /**
     * One timer per load. The next load cancels it; a successful load does not, and the task then
     * finds the loaded flag set and does nothing.
     */
    private Timer mtimerInitTimeout;
    /**
     * Volatile because it is written on the JavaScript interface thread and read on the Timer
     * thread and the UI thread.
     */
    private volatile boolean mbSentOnMapLoadedEvent = false;
}
