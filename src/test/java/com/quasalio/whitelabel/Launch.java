/*
 * Runs the whole app once against a live server named by the host property and prints what the map
 * screen ends up showing. It prints which of the splash, update panel and map view are on screen,
 * every visible text, any open dialog and the last page loaded. The settings are stored first and
 * onCreate is called again so the version fetch uses them, and replied(1) then waits up to five
 * seconds for the reply.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric, its host here, against the server given as -Dhost, and prints
 * what the screen shows. Not part of the test run: mvn -q test -Dtest=Launch -Dhost=127.0.0.1:8123
 */
public class Launch extends AppTestBase {
    @Test
    public void start() throws Exception {
        String host = System.getProperty("host");
        // Without the property the run fails here with a message giving the expected form.
        assertNotNull("Give the server as -Dhost=127.0.0.1:PORT", host);
        // Stored as the debug settings screen saves them, then the app starts again with them.
        Settings.putHost(host);
        Settings.putSslEnabled(false);
        app.onCreate();
        // A missing reply is printed rather than failed, so the screen is still shown.
        System.out.println(replied(1) ? "Version reply taken in." : "No version reply from " + host + ".");

        startMap();
        idle();
        System.out.println("Splash: " + shown(R.id.layoutSplash));
        System.out.println("Update-required panel: " + shown(R.id.layoutUpdateRequired));
        System.out.println("Map view: " + shown(R.id.mapview));
        printTexts("Text", activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            printTexts("Dialog text", dialog.getWindow().getDecorView());
        }
        System.out.println("Map URL loaded: " + (pages().isEmpty() ? "none" : pages().get(pages().size() - 1)));
    }

    private String shown(int id) {
        // isShown also needs every ancestor to be visible, unlike visible() in the base class,
        // which checks only the view's own flag.
        return activity.findViewById(id).isShown() ? "visible" : "hidden";
    }

    private static void printTexts(String label, View view) {
        // Prints only text views on screen with at least one character, walking the tree depth
        // first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println(label + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(label, ((ViewGroup) view).getChildAt(i));
    }
}
