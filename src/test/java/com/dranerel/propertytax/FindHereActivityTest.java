/*
 * Tests the current-location search screen. With the location permission granted and a last GPS
 * fix set on the shadow LocationManager, the screen lists the apartments around the fix, and a row
 * opens its note. Other tests ask for the permission, start the search once it is granted, and
 * show the dialog that leads to the location settings when GPS is off. Destroying the screen must
 * leave no location listener registered.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FindHereActivityTest extends AppTest {

    /**
     * Grants the location permission and leaves a GPS fix at the map's first camera point, among
     * the stand-in's apartments.
     */
    private static void allowLocation(boolean gpsOn) {
        // Both permissions are granted on the application shadow, which the activity's permission
        // checks read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // The network provider is off, so the GPS state alone decides whether the screen sees a
        // location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.578041674506665);
        fix.setLongitude(126.97687592656555);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static ListView waitForRows(FindHereActivity activity) throws InterruptedException {
        // The progress overlay hides when the search ends, which signals that the list is final.
        waitFor(() -> activity.llProgress.getVisibility() == View.GONE);
        return activity.findViewById(R.id.lv_juso);
    }

    @Test
    public void theApartmentsAroundTheFixAreListedOnceAndOpenTheirNote() throws Exception {
        allowLocation(true);
        ActivityController<FindHereActivity> controller = Robolectric.buildActivity(FindHereActivity.class).setup();
        FindHereActivity activity = controller.get();
        ListView list = waitForRows(activity);
        // The count checks that each of the four apartments near the fix appears once.
        assertEquals(4, list.getAdapter().getCount());

        // performItemClick with a null view still calls the list's item-click listener for
        // position 0.
        list.performItemClick(null, 0, 0);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("사직파크뷰", note.getStringExtra("Name"));
        assertEquals("서울특별시 종로구 사직동 9", note.getStringExtra("Address"));
        // Lot 9 has no sub number, so after the dong code and the 1 come 0009 and 0000.
        assertEquals("1111011500" + "1" + "0009" + "0000", note.getStringExtra("JibunAddressCode"));

        controller.destroy();
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // After destroy, every location update listener the screen registered must be gone.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void theLocationPermissionIsAskedForAndTheSearchStartsOnceGranted() throws Exception {
        FindHereActivity activity = Robolectric.buildActivity(FindHereActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // Calling the callback directly with both results denied plays the user's refusal, which
        // should produce the refusal toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("GPS 내위치 권한 거부됨", ShadowToast.getTextOfLatestToast());

        // The permission is granted before the second callback, so the screen's own permission
        // checks pass when it starts the search.
        allowLocation(true);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(4, waitForRows(activity).getAdapter().getCount());
    }

    @Test
    public void gpsOffLeadsToTheLocationSettings() {
        allowLocation(false);
        FindHereActivity activity = Robolectric.buildActivity(FindHereActivity.class).setup().get();
        // With GPS off, setup shows an alert whose positive button should open the location
        // settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
