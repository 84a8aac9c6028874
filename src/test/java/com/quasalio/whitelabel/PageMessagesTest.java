/*
 * Plays each message the map page can send and checks its effect. Finishing the page subscribes to
 * every event, sends the user and app config and asks for the first data. The first traffic reply
 * then hides the splash and stores the region. Other messages store the map position and zoom,
 * open external links and the store, hold the screen on and reload the site. Page logs go to the
 * app log, and app logs reach the page's debug pane once that is turned on.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PageMessagesTest extends AppTestBase {
    @Test
    public void finishedPageIsSubscribedAndFirstTrafficReplyShowsTheMap() throws Exception {
        // Stored before the start, so the finished page is told it at once.
        Settings._putKeepScreenOn(true);
        startMap();
        pageFinished();
        // Every event the handler answers must be subscribed to; the order isn't checked.
        for (String event : new String[] { "currentPositionChanged", "currentZoomLevelChanged", "externalLinkClicked",
                "reloadSite", "trafficDataRefreshed", "updateApp", "userConfigChanged", "viewDebugSettings",
                "logMsg", "logError", "logDebug", "pageStatus" })
            assertTrue(event, sent("sigalert.subscribe('" + event + "')"));
        assertTrue(sent("sigalert.publish('setUser', {keepScreenOn:true})"));
        // No version reply is stored, so the latest version equals the running one, code 53, and
        // both message fields are empty strings.
        assertTrue(sent("sigalert.set('config', 'app', {currentVersionName:\"5.0.0\", currentVersionCode:53,"
                + " latestVersionCode:53, latestVersionName:\"5.0.0\", latestMsg:\"\", latestMsgHTML:\"\"})"));
        assertTrue(sent("sigalert.get('trafficData', 'current', null, 'trafficDataRefreshed')"));
        assertTrue(sent("sigalert.get('config', 'user', null, 'userConfigChanged')"));

        page("trafficDataRefreshed", TRAFFIC);
        assertFalse(visible(R.id.layoutSplash));
        assertFalse(visible(R.id.imageLoading));
        assertTrue(visible(R.id.mapview));
        assertEquals("NorCal", Settings.getRegion());
        // The status request isn't sent right after the reply, so it is polled for up to two
        // seconds.
        assertTrue(until(2000, () -> sent("sigalert.get('status', 'page', 'state', 'pageStatus')")));
    }

    @Test
    public void trafficReplyLackingAFieldStillLoadsTheMapButStoresNoRegion() throws Exception {
        startMap();
        page("trafficDataRefreshed", TRAFFIC.replace("region:'NorCal',", ""));
        assertTrue(visible(R.id.mapview));
        // Without a region field the stored region keeps the value a fresh test starts with.
        assertEquals("SoCal", Settings.getRegion());
    }

    @Test
    public void positionAndZoomAreSaved() throws Exception {
        startMap();
        page("currentPositionChanged", "{lat:34.05, lon:-118.25}");
        page("currentZoomLevelChanged", "{zoom:12}");
        assertEquals(34.05f, Settings.getMapLat(), 0);
        assertEquals(-118.25f, Settings.getMapLon(), 0);
        assertEquals(12, Settings.getZoom());

        // A position without lon is ignored as a whole: lat stays 34.05 instead of taking 1.
        page("currentPositionChanged", "{lat:1}");
        assertEquals(34.05f, Settings.getMapLat(), 0);
    }

    @Test
    public void externalLinksOpenInTheBrowserAndOwnPagesStay() throws Exception {
        Settings.putHost("traffic.test", true);
        startMap();
        page("externalLinkClicked", "{href:'https://news.test/story'}");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.test/story", intent.getDataString());

        WebView map = activity.getMapView();
        // True means the app opens the URL outside the WebView, here because the host isn't the
        // stored one.
        assertTrue(shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "http://elsewhere.test/"));
        assertEquals("http://elsewhere.test/", nextStarted().getDataString());
        // The stored host stays in the WebView: false is returned and no activity is started.
        assertFalse(shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "https://traffic.test/incidents"));
        assertNull(nextStarted());

        // Only the very host is the app's own; a URL that can't be parsed is external.
        assertTrue(Settings.isExternalUrl("https://m.traffic.test/"));
        assertTrue(Settings.isExternalUrl("https://Traffic.Test/"));
        assertTrue(Settings.isExternalUrl("not a url"));
    }

    @Test
    public void keepScreenOnIsStoredAndHoldsTheWindow() throws Exception {
        startMap();
        // The flag is both stored and applied to the window in the same message.
        page("userConfigChanged", "{keepScreenOn:true}");
        assertTrue(Settings.getKeepScreenOn());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        page("userConfigChanged", "{keepScreenOn:false}");
        assertFalse(Settings.getKeepScreenOn());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void reloadSiteBringsTheMapBackWithTheCacheCleared() throws Exception {
        startMap();
        page("reloadSite", "{}");
        returnToMap(nextStarted());
    }

    @Test
    public void updateAppOpensTheStorePage() throws Exception {
        startMap();
        page("updateApp", "{}");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.quasalio.mobile", intent.getDataString());
    }

    @Test
    public void pageLogsGoToTheAppLogAndAppLogsToTheDebugPane() throws Exception {
        startMap();
        page("logMsg", "{message:'hello'}");
        page("logError", "{message:'bad tile'}");
        page("logDebug", "{message:'tick'}");
        // Page logs are written under this tag with a prefix naming their kind.
        String log = ShadowLog.getLogsForTag("TrafficMap").toString();
        assertTrue(log.contains("*Web Write* hello"));
        assertTrue(log.contains("*Web Error* bad tile"));
        assertTrue(log.contains("*Web Debug* tick"));

        mapLoaded();
        // Logged before the flag is turned on, so it must not reach the pane.
        Util.log("quiet");
        Settings.putWriteAppLogsToDebugPane(true);
        Util.log("it's here");
        idle();
        assertFalse(sent("sigalert.publish('log', {message:'*app* quiet'})"));
        // The apostrophe reaches the script escaped with a backslash, so it can't end the quoted
        // string early.
        assertTrue(sent("sigalert.publish('log', {message:'*app* it\\'s here'})"));
    }
}
