/*
 * Checks what launch shows before the page answers: the splash and loading animation, with the map
 * view and update panel hidden. It also checks how the map URL is built from the stored host, SSL,
 * the debug pane flag or a stored base URL.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

public class StartTest extends AppTestBase {
    /**
     * Built from the stored host over http, since SSL is off, plus fixed query parameters.
     */
    private static final String MAP_URL = "http://traffic.test/?app=1&env=wla&links=1&usegps=0&partner=totaltraffic";

    @Test
    public void launchShowsSplashAndLoaderAndLoadsTheMapPage() throws Exception {
        Settings.putHost("traffic.test", false);
        startMap();

        assertTrue(visible(R.id.layoutSplash));
        assertTrue(visible(R.id.imageLoading));
        assertNotNull(activity.findViewById(R.id.imageLoading).getAnimation());
        assertFalse(visible(R.id.mapview));
        assertFalse(visible(R.id.layoutUpdateRequired));
        assertEquals(MAP_URL, pages().get(pages().size() - 1));

        // The flag shows only after a second startMap, which appends &debug=1 to the same URL.
        Settings.putDisplayDebugPane(true);
        startMap();
        assertEquals(MAP_URL + "&debug=1", pages().get(pages().size() - 1));
    }

    @Test
    public void mapUrlFollowsSslAndAStoredBaseUrl() throws Exception {
        Settings.putHost("traffic.test", true);
        assertEquals(MAP_URL.replace("http:", "https:"), Settings.getMapUrl(null));

        // A base URL written directly into the preferences replaces the built one entirely.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("baseMapUrl", "http://other.test/map?x=1").commit();
        // With an empty argument nothing is appended to the stored base URL.
        assertEquals("http://other.test/map?x=1", Settings.getMapUrl(""));
    }
}
