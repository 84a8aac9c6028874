/*
 * Opens the debug settings screen from a viewDebugSettings message and checks two things: that it
 * shows the stored host and every stored flag, and that its save button writes each changed value
 * back and finishes the screen.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DebugSettingsActivityTest extends AppTestBase {
    /**
     * The order must match the expected values in the test's stored array, index by index.
     */
    private static final int[] CHECKS = { R.id.checkSsl, R.id.checkLogActivityLifecycle, R.id.checkLogUrls,
            R.id.checkLogMessages, R.id.checkLogJavascript, R.id.checkDisplayDebugPane,
            R.id.checkWriteAppLogsToDebugPane, R.id.checkDisplaySplashOnRetry };

    @Test
    public void pageOpensTheScreenWhichShowsAndSavesEverySetting() throws Exception {
        // The host is stored with SSL on, so the SSL box starts checked.
        Settings.putHost("traffic.test", true);
        startMap();
        page("viewDebugSettings", "{}");
        Intent intent = nextStarted();
        assertEquals(DebugSettingsActivity.class.getName(), intent.getComponent().getClassName());

        DebugSettingsActivity screen = Robolectric.buildActivity(DebugSettingsActivity.class, intent).setup().get();
        AutoCompleteTextView host = screen.findViewById(R.id.textHost);
        assertEquals("traffic.test", host.getText().toString());
        ListAdapter suggestions = host.getAdapter();
        assertEquals(3, suggestions.getCount());
        // Only SSL, set above, and the splash-on-retry flag are expected on; every other box
        // starts off.
        boolean[] stored = { true, false, false, false, false, false, false, true };
        for (int i = 0; i < CHECKS.length; i++) {
            CheckBox check = screen.findViewById(CHECKS[i]);
            assertEquals(stored[i], check.isChecked());
            // Every box is flipped, so the test passes only if the save writes each of the eight
            // values.
            check.setChecked(!stored[i]);
        }

        host.setText("dev.traffic.test");
        ((android.view.ViewGroup) host.getParent()).getChildAt(CHECKS.length + 1).performClick();
        assertTrue(screen.isFinishing());
        // SSL now reads false because its box was flipped off, not because of the host text.
        assertEquals("dev.traffic.test", Settings.getBareHost());
        assertFalse(Settings.getSslEnabled());
        assertTrue(Settings.getLogActivityLifecycle());
        assertTrue(Settings.getLogUrls());
        assertTrue(Settings.getLogMessages());
        assertTrue(Settings.getLogJavascript());
        assertTrue(Settings.getDisplayDebugPane());
        assertTrue(Settings.getWriteAppLogsToDebugPane());
        assertFalse(Settings.getDisplaySplashOnRetry());
    }
}
