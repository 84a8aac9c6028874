/*
 * Checks how the map watches the page's health. Any bad value in a pageStatus message opens the
 * network error screen. Each status round asks the page for its state unless no good status has
 * come for over a minute, which opens the same screen. A missing first traffic reply opens it too.
 * The timer tasks are read by reflection and run directly, and the clock is moved by back-dating
 * the activity's tick field.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Timer;
import java.util.TimerTask;

public class StatusCheckTest extends AppTestBase {
    private static final String STATUS_REQUEST = "sigalert.get('status', 'page', 'state', 'pageStatus')";

    private void assertNetworkErrorOpened() {
        assertEquals(NetworkErrorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void lastGoodStatusAgo(long ms) throws Exception {
        // For example, 61000 puts the last good status 61 seconds in the past.
        setField(activity, "mtickLastGoodStatusCheck", System.currentTimeMillis() - ms);
    }

    /** The 20-second status timer fires. */
    private void statusCheck() throws Exception {
        // Cleared so the wait below sees only this round's scripts.
        RecordingWebView.loads.clear();
        ((TimerTask) field(activity, "mtaskStatusCheck")).run();
        // The task may hand work to the main thread, so the test polls for up to a second until a
        // script was sent or an activity was started.
        until(1000, () -> !scripts().isEmpty() || shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void aBadStatusInAnyCaseOpensTheNetworkErrorScreen() throws Exception {
        startMap();
        mapLoaded();
        // A bad value in any field counts, whatever its letter case; here the cameras value alone
        // opens the screen.
        page("pageStatus", "{traffic:'good', cameras:'Bad'}");
        assertNetworkErrorOpened();

        // A good status and an empty one start nothing.
        page("pageStatus", "{traffic:'good'}");
        page("pageStatus", "{}");
        assertNull(nextStarted());
    }

    @Test
    public void statusIsAskedEveryRoundUntilNoGoodStatusForOverAMinute() throws Exception {
        startMap();
        mapLoaded();
        // 59 seconds without a good status is still within the minute, so the round asks for the
        // status and starts nothing.
        lastGoodStatusAgo(59000);
        statusCheck();
        assertTrue(sent(STATUS_REQUEST));
        assertNull(nextStarted());

        // 61 seconds is over the minute, so the round opens the error screen.
        lastGoodStatusAgo(61000);
        statusCheck();
        assertNetworkErrorOpened();

        // A good status restarts the clock.
        page("pageStatus", "{traffic:'good'}");
        // No back-dating here: the good status just reset the tick, so the round asks again.
        statusCheck();
        assertTrue(sent(STATUS_REQUEST));
    }

    @Test
    public void noFirstTrafficReplyWithin30SecondsOpensTheNetworkErrorScreen() throws Exception {
        startMap();
        TimerTask timeout = (TimerTask) field(activity.getMapView(), "mtaskInitTimeout");
        // Running the map view's timeout task directly plays the timeout without waiting 30
        // seconds.
        timeout.run();
        assertNetworkErrorOpened();

        mapLoaded();
        // Once the first traffic reply has come, the same task starts nothing.
        timeout.run();
        assertNull(nextStarted());
    }

    @Test
    public void closingTheMapStopsTheStatusTimer() throws Exception {
        startMap();
        mapLoaded();
        Timer timer = (Timer) field(activity, "mstatusTimer");
        // Scheduling on a cancelled Timer throws IllegalStateException, so the assert checks that
        // destroying the map cancelled its timer.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
