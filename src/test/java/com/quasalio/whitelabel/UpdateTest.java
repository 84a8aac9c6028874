/*
 * Checks the version rules against the running code 53. Below the stored minimum, a panel replaces
 * the map. Below the latest, a notice offers the update at most every two days unless that version
 * was skipped. Touches push version info to the page and fetch new versions at most hourly.
 * Versions are either written into the preferences with the app started again, or taken from the
 * local server's reply, which the tests change between fetches.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {
    /**
     * Both the panel's button and the notice's positive button open this store page.
     */
    private static final String MARKET = "market://details?id=com.quasalio.mobile";

    /** Versions that earlier replies left stored, and the app started again to read them. */
    private void storedVersions(long min, long latest, long skipped, long msSinceNotice) {
        // msSinceNotice back-dates the last notice, so a value of two days makes the notice due.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putLong("versionMinCode", min).putLong("versionLatestCode", latest)
                .putString("versionLatestName", "6.1.0").putString("versionLatestMsg", "New cameras")
                .putLong("versionLastSkippedVersionCode", skipped)
                .putLong("versionLastUpdateNotice", System.currentTimeMillis() - msSinceNotice).commit();
        app.onCreate();
        // Clears the dialogs recorded so far, so getLatestAlertDialog returns only one shown by
        // the next startMap.
        ShadowAlertDialog.reset();
    }

    private void pressUpdateNow() {
        ((ViewGroup) activity.findViewById(R.id.textVersionInfo).getParent()).getChildAt(1).performClick();
    }

    private void touchMap() {
        long now = SystemClock.uptimeMillis();
        // A single touch-down on the map view, the event that pushes version info and may start an
        // hourly fetch.
        activity.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The app starts against a server on this machine, takes in its reply and loads the map. */
    private void startWithVersionReply(String json) throws Exception {
        // The server must run before onCreate, because onCreate starts the version fetch against
        // the stored host.
        serveVersions();
        reply = json;
        app.onCreate();
        assertTrue(replied(1));
        startMap();
        mapLoaded();
    }

    @Test
    public void belowTheMinimumThePanelShowsBothVersionsAndUpdateNowOpensTheStore() throws Exception {
        // A minimum of 54 is above the running code 53, so the update is required: the panel shows
        // and the map page is never loaded.
        storedVersions(54, 55, 0, 0);
        startMap();
        assertTrue(visible(R.id.layoutUpdateRequired));
        assertFalse(visible(R.id.mapview));
        assertTrue(pages().isEmpty());
        assertEquals("Version 5.0.0 is no longer supported. Please update to version 6.1.0.",
                ((TextView) activity.findViewById(R.id.textVersionInfo)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pressUpdateNow();
        assertEquals(MARKET, nextStarted().getDataString());

        // No store on the device: a toast says so.
        shadowOf(app).checkActivities(true);
        // With activity checking on, nothing resolves the store intent, so the press shows a toast
        // instead.
        pressUpdateNow();
        assertEquals(app.getString(R.string.msg_app_store_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowTheLatestANoticeOffersTheUpdateAtMostEveryTwoDays() throws Exception {
        // The minimum of 50 is at or below 53, which is below the latest 55, and the last notice
        // was exactly two days ago, so the notice shows.
        storedVersions(50, 55, 0, 2 * Util.MS_PER_DAY);
        startMap();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have version 5.0.0.\r\n\r\nNew cameras",
                ((TextView) notice.findViewById(R.id.textVersionInfo)).getText().toString());
        assertEquals("Ignore version 6.1.0", ((CheckBox) notice.findViewById(R.id.checkIgnoreVersion)).getText().toString());
        assertEquals(app.getString(R.string.dialog_update_available), shadowOf(notice).getTitle());
        assertFalse(visible(R.id.layoutUpdateRequired));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MARKET, nextStarted().getDataString());

        // One minute short of two days, so no notice shows.
        storedVersions(50, 55, 0, 2 * Util.MS_PER_DAY - 60000);
        startMap();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ignoringAVersionSilencesItUntilANewerOneIsPublished() throws Exception {
        storedVersions(50, 55, 0, 2 * Util.MS_PER_DAY);
        startMap();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) notice.findViewById(R.id.checkIgnoreVersion)).setChecked(true);
        // The negative button with the box checked stores the latest code 55 as skipped and opens
        // nothing.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextStarted());
        assertEquals(55, app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getLong("versionLastSkippedVersionCode", 0));

        // The skipped code 55 equals the latest 55, so even three days after the last notice
        // nothing shows.
        storedVersions(50, 55, 55, 3 * Util.MS_PER_DAY);
        startMap();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A latest of 56, newer than the skipped 55, brings the notice back.
        storedVersions(50, 56, 55, 3 * Util.MS_PER_DAY);
        startMap();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theUpdateCheckFetchesHourlyAndTouchShowsNewVersions() throws Exception {
        // The latest code 53 equals the running code, so nothing is offered.
        startWithVersionReply("{minVersionCode:50, latestVersionCode:53}");
        RecordingWebView.loads.clear();
        touchMap();
        idle();
        // The first touch sends the app config once; the second touch sends nothing more, since
        // nothing has changed.
        assertEquals(1, scripts().size());
        assertTrue(scripts().get(0).startsWith("sigalert.set('config', 'app', {"));
        touchMap();
        idle();
        assertEquals(1, scripts().size());

        // Within the hour nothing is fetched; after it the check fetches, and the next touch
        // shows the update that has become required.
        reply = "{minVersionCode:54, latestVersionCode:55, latestVersionName:'6.1.0'}";
        Settings.VersionInfo info = Settings.getVersionInfo();
        // One minute short of an hour since the last refresh, so the touch fetches nothing and
        // requests stays at 1.
        setField(info, "mtickLastRefresh", System.currentTimeMillis() - Util.MS_PER_HOUR + 60000);
        touchMap();
        assertEquals(1, requests);
        // Exactly an hour, so the touch starts a fetch, which the executor set in serveVersions
        // runs at once.
        setField(info, "mtickLastRefresh", System.currentTimeMillis() - Util.MS_PER_HOUR);
        touchMap();
        idle();
        assertEquals(2, requests);
        // The fetch stores the new versions, but the panel shows only on the next touch.
        assertFalse(visible(R.id.layoutUpdateRequired));
        touchMap();
        idle();
        assertTrue(visible(R.id.layoutUpdateRequired));
        // That touch also sends the new latest code to the page.
        assertTrue(scripts().get(scripts().size() - 1).contains("latestVersionCode:55"));
    }

    @Test
    public void pauseAndResumeTellThePageAndShowOrHideTheRequiredUpdate() throws Exception {
        // The minimum of 50 is below the running code, so the map shows.
        startWithVersionReply("{minVersionCode:50}");

        controller.pause();
        idle();
        assertTrue(sent("sigalert.publish('setMap', {gps:false})"));
        // A refresh while paused raises the minimum to 54, and replied(2) waits until it is taken
        // in.
        reply = "{minVersionCode:54}";
        Settings.getVersionInfo().refresh();
        assertTrue(replied(2));
        // Resuming applies it: the page is told location is back on and the panel shows.
        controller.resume();
        idle();
        assertTrue(sent("sigalert.publish('setMap', {gps:true})"));
        assertTrue(visible(R.id.layoutUpdateRequired));

        controller.pause();
        // A minimum of 53 equals the running code, so resuming hides the panel and the splash
        // shows again.
        reply = "{minVersionCode:53}";
        Settings.getVersionInfo().refresh();
        assertTrue(replied(3));
        controller.resume();
        assertFalse(visible(R.id.layoutUpdateRequired));
        assertTrue(visible(R.id.layoutSplash));
    }
}
