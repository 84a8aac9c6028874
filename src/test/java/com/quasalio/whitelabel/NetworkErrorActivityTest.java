/*
 * Drives the network error screen. A bad page status from the map opens it, and its second control
 * returns to the map with the cache cleared. Five taps on its message within ten seconds of the
 * first tap reveal the debug settings button. The test closes the tap window by back-dating the
 * screen's tick field instead of waiting.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkErrorActivityTest extends AppTestBase {
    private NetworkErrorActivity error;

    private View message() {
        // The message is found by position, as the first child of the debug button's parent.
        return ((ViewGroup) error.findViewById(R.id.btnDebugSettings).getParent()).getChildAt(0);
    }

    private void tap(int times) {
        for (int i = 0; i < times; i++)
            message().performClick();
    }

    private int debugButton() {
        return error.findViewById(R.id.btnDebugSettings).getVisibility();
    }

    @Test
    public void tryAgainReturnsToTheMapAndReloadsItWithTheCacheCleared() throws Exception {
        startMap();
        // A bad traffic status makes the map start the error screen, whose intent is then taken
        // from the started queue.
        page("pageStatus", "{traffic:'bad'}");
        error = Robolectric.buildActivity(NetworkErrorActivity.class, nextStarted()).setup().get();

        ((ViewGroup) message().getParent()).getChildAt(1).performClick();
        returnToMap(nextStarted());
    }

    @Test
    public void fiveTapsWithinTenSecondsRevealDebugSettings() throws Exception {
        error = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        // Four taps are one short of the five needed.
        tap(4);
        assertEquals(View.INVISIBLE, debugButton());

        // The window opened by the first tap closes after ten seconds and the count starts again.
        setField(error, "mtickFirstDebugTap", System.currentTimeMillis() - 10001);
        // With the first tap now over ten seconds old, the first of these taps starts a new count,
        // so the count reaches four, not eight.
        tap(4);
        assertEquals(View.INVISIBLE, debugButton());
        tap(1);
        assertEquals(View.VISIBLE, debugButton());

        error.findViewById(R.id.btnDebugSettings).performClick();
        assertEquals(DebugSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
