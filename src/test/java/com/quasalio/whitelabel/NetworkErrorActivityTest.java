package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class NetworkErrorActivityTest extends AppTestBase {
    private NetworkErrorActivity error;

    private View message() {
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
        page("pageStatus", "{traffic:'bad'}");
        error = Robolectric.buildActivity(NetworkErrorActivity.class, nextStarted()).setup().get();

        ((ViewGroup) message().getParent()).getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        RecordingWebView.loads.clear();
        controller.newIntent(intent);
        assertEquals(Arrays.asList(CLEAR_CACHE, Settings.getMapUrl(null)), pages());
    }

    @Test
    public void fiveTapsWithinTenSecondsRevealDebugSettings() throws Exception {
        error = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        tap(4);
        assertEquals(View.INVISIBLE, debugButton());

        // The window opened by the first tap closes after ten seconds and the count starts again.
        setField(error, "mtickFirstDebugTap", System.currentTimeMillis() - 10001);
        tap(4);
        assertEquals(View.INVISIBLE, debugButton());
        tap(1);
        assertEquals(View.VISIBLE, debugButton());

        error.findViewById(R.id.btnDebugSettings).performClick();
        assertEquals(DebugSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
