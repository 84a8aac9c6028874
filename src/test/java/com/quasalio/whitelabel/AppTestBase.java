/*
 * Gives the tests here a common harness. Each test starts MapActivity from the launcher intent
 * through Robolectric, then plays the map page in two ways: it invokes methods on the JavaScript
 * interface the map view registers, and it fires the WebViewClient's page-finished callback. A
 * shadow WebView records every URL load and cache clearing in one static list, which scripts() and
 * pages() split into script calls and real page loads. serveVersions starts a local HTTP server
 * whose reply the tests swap between steps, and until and replied poll while idling the main
 * looper. The teardown cancels the timers of every started activity so no task outlives its test.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: Robolectric starts the screens, the map page is played by passing
 * its messages to the map view's handler, the clock is moved by setting the app's own tick fields,
 * and a server on this machine answers the version check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RecordingWebView.class)
public abstract class AppTestBase {
    /** The WebView keeps every URL that the map view loads, javascript: calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every shadow instance, so loads from all map views, including
         * earlier startMap calls in the same test, land in one list in call order; only clearLoads
         * and the tests empty it.
         */
        static final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loads.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            // A clearing is kept as a marker in the same list, so a test can check that the
            // clearing came right before a reload.
            loads.add(CLEAR_CACHE);
            super.clearCache(includeDiskFiles);
        }
    }

    /**
     * The marker doesn't start with javascript:, so pages() keeps it and scripts() drops it.
     */
    static final String CLEAR_CACHE = "(cache cleared)";
    /**
     * Written as a script object literal with unquoted keys and single quotes, the form in which
     * the page passes it to the handler.
     */
    static final String TRAFFIC = "{updateTimestamp:'t', id:'1', rootPath:'/r', maxDataAgeMS:1000, region:'NorCal',"
            + " path:'/p', cacheBuster:7, updateTime:99, version:3}";

    protected WhiteLabelApplication app;
    protected ActivityController<MapActivity> controller;
    protected MapActivity activity;
    /**
     * Every activity that startMap created, kept so the teardown can cancel their timers even when
     * a test starts the map twice.
     */
    private final List<MapActivity> activities = new ArrayList<>();
    protected HttpServer server;
    /**
     * Read by the server's handler thread while the test thread changes it between steps, hence
     * volatile; an empty reply is sent as a 200 with no body.
     */
    protected volatile String reply = "";
    /**
     * Raised on the server thread only after the exchange is closed, so a test reads a count of
     * finished replies.
     */
    protected volatile int requests;

    @Before
    public void clearLoads() {
        app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        // The list is static, so without this a test would see the loads left by the one before.
        RecordingWebView.loads.clear();
    }

    @After
    public void stopTimersAndServer() throws Exception {
        for (MapActivity started : activities) {
            // Both timers are read by reflection, and either may be null if it was never
            // scheduled, hence the checks before cancelling.
            TimerTask timeout = (TimerTask) field(started.getMapView(), "mtaskInitTimeout");
            Timer timer = (Timer) field(started, "mstatusTimer");
            if (timeout != null) timeout.cancel();
            if (timer != null) timer.cancel();
        }
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        if (server != null) server.stop(0);
    }

    /** Starts the activity that the manifest's launcher intent names. */
    protected MapActivity startMap() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launch intent through the package manager checks that the manifest names
        // MapActivity as the launcher; the test fails here otherwise.
        assertEquals(MapActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the map view has already
        // asked for its first page when this returns.
        controller = Robolectric.buildActivity(MapActivity.class, launch).setup();
        activity = controller.get();
        activities.add(activity);
        return activity;
    }

    /** A message from the map page, as its script calls the registered handler. */
    protected void page(String event, String json) throws Exception {
        // The handler is the object the map view registered under this name; each page event is a
        // public method of the same name that takes the message text.
        Object handler = shadowOf(activity.getMapView()).getJavascriptInterface("sigalert_message_handler");
        Method method = handler.getClass().getMethod(event, String.class);
        // getMethod finds only public methods, but the call can still be refused when the
        // handler's class itself isn't accessible from here; setAccessible lifts that.
        method.setAccessible(true);
        method.invoke(handler, json);
        // Runs whatever the handler posted to the main thread, so asserts right after page() see
        // its effects.
        idle();
    }

    protected void pageFinished() {
        WebView map = activity.getMapView();
        // Passes the last URL loaded, standing for the page that just finished.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        idle();
    }

    /** The page finishes loading and answers the app's first traffic-data request. */
    protected void mapLoaded() throws Exception {
        // Order matters: the app sends its traffic request only once the page has finished, and
        // the reply is what hides the splash.
        pageFinished();
        page("trafficDataRefreshed", TRAFFIC);
    }

    /** An intent back to the running map, delivered: the map reloads with the cache cleared. */
    protected void returnToMap(Intent intent) {
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cleared first, so the assert below sees only what this intent caused.
        RecordingWebView.loads.clear();
        controller.newIntent(intent);
        // Exactly two entries, the clearing and then the default map URL; an extra or missing page
        // load fails the test.
        assertEquals(Arrays.asList(CLEAR_CACHE, Settings.getMapUrl(null)), pages());
    }

    /**
     * The script calls in order, with the prefix removed so tests compare the bare script text.
     */
    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (String url : RecordingWebView.loads)
            if (url.startsWith("javascript:")) scripts.add(url.substring("javascript:".length()));
        return scripts;
    }

    /** The pages loaded, with the cache clearings between them. */
    protected static List<String> pages() {
        List<String> pages = new ArrayList<>(RecordingWebView.loads);
        pages.removeIf(url -> url.startsWith("javascript:"));
        return pages;
    }

    protected static boolean sent(String script) {
        // An exact match against a whole script; a part of one returns false.
        return scripts().contains(script);
    }

    protected Intent nextStarted() {
        // Each call takes one started intent off the application's queue, so the next call returns
        // the following one, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    protected boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A server on this machine that answers every request with {@link #reply}; host and SSL off
     * are stored. Downloads run one after the other, in order, so that each reply is taken in.
     */
    protected void serveVersions() throws Exception {
        // AsyncTask work then runs at once on the calling thread, so each download ends before the
        // next begins and replies are taken in the order they were set.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, read back below for the stored host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, while 0 would mean a chunked reply.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests++;
        });
        server.start();
        // The second argument turns SSL off, so the app fetches over plain HTTP from this server.
        Settings.putHost("127.0.0.1:" + server.getAddress().getPort(), false);
    }

    /** Runs the main looper until the condition holds or the milliseconds given have passed. */
    protected static boolean until(long ms, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and idles the main looper each round so work posted by other threads
        // runs; with 5000 ms that is at most 500 rounds.
        for (long waited = 0; !condition.getAsBoolean() && waited < ms; waited += 10) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a condition met in the last round still returns
        // true.
        return condition.getAsBoolean();
    }

    /** Waits, bounded, until the app has taken in the given number of version replies. */
    protected static boolean replied(long count) throws InterruptedException {
        // The app raises the refresh count each time it takes in a reply, so a count of 2 means
        // two replies have been handled.
        return until(5000, () -> Settings.getVersionInfo().getRefreshCount() >= count);
    }

    static Object field(Object target, String name) throws Exception {
        // Only the object's own class is searched; a field declared in a superclass throws
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
