/*
 * Checks following the user's location, which userConfigChanged messages from the page turn on and
 * off. With fine-location permission, turning it on stores the flag, publishes it to the page,
 * sends the most accurate last known fix and registers for updates. Updates stop on pause, start
 * again on resume and end when following is turned off, which also sends a null position. With
 * location services off, a dialog leads to the system settings. Without permission the permission
 * is requested, and only a grant turns following on.
 */
package com.quasalio.whitelabel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class FollowUserTest extends AppTestBase {
    private static final String FOLLOW = "{follow:true}";

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Longitude is fixed at -118.0, so only the latitude tells fixes apart in the scripts.
     */
    private static Location fix(String provider, double lat, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(-118.0);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void followingSendsTheBestFixAndUpdatesUntilTurnedOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 33.0, 50));
        // The network fix has accuracy 10 against the GPS fix's 50, so its latitude 34.0 is the
        // one sent below.
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 34.0, 10));
        startMap();

        page("userConfigChanged", FOLLOW);
        assertTrue(Settings.getFollowUser());
        assertTrue(sent("sigalert.publish('setUser', {follow:true})"));
        // Accuracy and heading are sent as decimals, and the heading is 0.0 because the fix sets
        // none.
        assertTrue(sent("sigalert.set('geoPositions', 'user', {latLng:[34.0, -118.0], accuracy:10.0, heading:0.0})"));
        assertFalse(locations().getLocationUpdateListeners().isEmpty());

        // A simulated fix reaches the registered listener and is sent as the new position once the
        // looper runs.
        locations().simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.0, 5));
        idle();
        assertTrue(sent("sigalert.set('geoPositions', 'user', {latLng:[35.0, -118.0], accuracy:5.0, heading:0.0})"));

        // Updates stop while the map is paused and start again on resume.
        controller.pause();
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertFalse(locations().getLocationUpdateListeners().isEmpty());

        page("userConfigChanged", "{follow:false}");
        assertFalse(Settings.getFollowUser());
        // Turning following off removes the listener and clears the page's position with nulls.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
        assertTrue(sent("sigalert.set('geoPositions', 'user', {latLng:[null, null], accuracy:null, heading:null})"));
    }

    @Test
    public void locationServicesOffOfferTheSystemSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is off even though the permission is granted: following stays off and a dialog
        // offers the settings.
        locations().setLocationEnabled(false);
        startMap();

        page("userConfigChanged", FOLLOW);
        assertFalse(Settings.getFollowUser());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_location_services_disabled), shadowOf(dialog).getTitle());
        // The positive button starts the system's location settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void withoutPermissionItIsRequestedWithARationaleAfterADenial() throws Exception {
        startMap();
        page("userConfigChanged", FOLLOW);
        assertFalse(Settings.getFollowUser());
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The first request shows no rationale toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A denied or an interrupted (empty) result leaves following off; a grant turns it on.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertFalse(Settings.getFollowUser());
        activity.onRequestPermissionsResult(code, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(Settings.getFollowUser());

        // Once the system reports that a rationale is due, the next attempt shows it as a toast
        // before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        page("userConfigChanged", FOLLOW);
        assertEquals(app.getString(R.string.location_permission_rationale), ShadowToast.getTextOfLatestToast());

        // Reuses the request code of the first request; the grant stores the flag at once, and the
        // publish to the page runs after the looper idles.
        activity.onRequestPermissionsResult(code, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(Settings.getFollowUser());
        idle();
        assertTrue(sent("sigalert.publish('setUser', {follow:true})"));
    }
}
