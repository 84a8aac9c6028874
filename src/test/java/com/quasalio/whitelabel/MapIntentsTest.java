/*
 * Sends new intents to a running MapActivity and checks what each one reloads or tells the page. A
 * sub-region turns following off and loads the base map URL with that sub-region, and the gps
 * value turns following back on. The clear-cache extra clears the cache and reloads, and intents
 * with neither extra do nothing. Tapping the splash's first child reloads the map while the splash
 * stays shown.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;

public class MapIntentsTest extends AppTestBase {
    private static final String EXTRA_SUB_REGION = "com.sigalert.mobile.extra.map.subRegion";

    private Intent toMap() {
        return new Intent(app, MapActivity.class);
    }

    @Test
    public void subRegionReloadsTheMapOnItAndGpsFollowsTheUser() throws Exception {
        Settings.putHost("traffic.test", false);
        startMap();
        // Following is set after the start, so the sub-region intent can be seen turning it off.
        Settings.putFollowUser(true);
        RecordingWebView.loads.clear();

        controller.newIntent(toMap().putExtra(EXTRA_SUB_REGION, "Inland Empire"));
        assertFalse(Settings.getFollowUser());
        // The sub-region is form-encoded, so its space becomes a plus sign.
        assertEquals(Arrays.asList(Settings.getBaseMapUrl() + "&subRegion=Inland+Empire"), pages());

        // gps turns following on again and publishes it without loading a page, so pages() still
        // holds only the one load.
        controller.newIntent(toMap().putExtra(EXTRA_SUB_REGION, "gps"));
        idle();
        assertTrue(sent("sigalert.publish('setUser', {follow:true})"));
        assertEquals(1, pages().size());

        // Neither a sub-region nor the clear-cache flag: nothing is loaded or sent.
        int loads = RecordingWebView.loads.size();
        controller.newIntent(toMap());
        // An empty sub-region counts as none.
        controller.newIntent(toMap().putExtra(EXTRA_SUB_REGION, ""));
        idle();
        assertEquals(loads, RecordingWebView.loads.size());
    }

    @Test
    public void clearCacheIntentAndRetryReload() throws Exception {
        startMap();
        RecordingWebView.loads.clear();

        controller.newIntent(toMap().putExtra(MapActivity.EXTRA_CLEAR_CACHE, true));
        assertEquals(Arrays.asList(CLEAR_CACHE, Settings.getMapUrl(null)), pages());

        RecordingWebView.loads.clear();
        ViewGroup splash = activity.findViewById(R.id.layoutSplash);
        // The splash's first child is tapped by position as its retry control.
        splash.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList(Settings.getMapUrl(null)), pages());
        assertEquals(View.VISIBLE, splash.getVisibility());
    }
}
