/*
 * Tests the map search screen by sending raw MotionEvents to the map fragment's view and by
 * clicking its two menu buttons. A tap looks up the lot under the point and marks it once, and the
 * marker's info window opens the note. A one- or two-finger drag pans the camera by the finger's
 * travel without a lookup, and the camera survives leaving and reopening the screen. The map-type
 * button toggles Basic and Hybrid, and the location button centres on the last fix. launch must
 * run first, since every helper reads the fields it sets.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.util.MarkerIcons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** The map job (6), through touches on the map view and the two buttons. */
public class FindMapActivityTest extends AppTest {
    /**
     * Set anew by each launch. mapView is the fragment's view that receives the events, and map is
     * filled by the getMapAsync callback.
     */
    private FindMapActivity activity;
    private View mapView;
    private NaverMap map;
    private ActivityController<FindMapActivity> controller;

    private void launch() {
        controller = Robolectric.buildActivity(FindMapActivity.class).setup();
        activity = controller.get();
        // Idling lets the fragment attach and lay out its view before the view's size is read.
        shadowOf(Looper.getMainLooper()).idle();
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = fragment.getView();
        fragment.getMapAsync(m -> map = m);
    }

    /** Sends DOWN at the first point, MOVEs through the middle ones and UP at the last. */
    private void touch(float... xy) {
        // All events share one down time and each step is 20 ms later, so a two-point call is a 20
        // ms tap.
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            // With four pairs, n is 4: index 0 is DOWN, 1 and 2 are MOVE, and 3 is UP. A single
            // pair would send only DOWN, because i == 0 is checked first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20L * i, action, xy[2 * i], xy[2 * i + 1], 0);
            mapView.dispatchTouchEvent(e);
            // Recycling returns the event to MotionEvent's pool once the view has handled it.
            e.recycle();
        }
    }

    /** Sends one event with a pointer at each x, y pair. */
    private void fingers(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n - 1 in the order of the pairs.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // One event carries every finger at once, as a multi-touch screen reports them. The
        // precision arguments are 1 and the rest are zero.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        mapView.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(float x, float y) throws InterruptedException {
        // The same point twice gives a DOWN then an UP with no movement, which the map treats as a
        // click.
        touch(x, y, x, y);
        // A tap may start a lookup, so each tap waits for the progress overlay to hide before the
        // next assertion.
        waitFor(() -> activity.llProgress.getVisibility() == View.GONE);
    }

    @Test
    public void tapAddsMarkerOnceWhoseInfoWindowOpensNote() throws Exception {
        launch();
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        // The first camera point lies about 20 m from 사직파크뷰 (사직동 9).
        tap(cx, cy);
        // The single marker is captioned with the apartment name followed by its main lot number,
        // 9.
        assertEquals(1, activity.markers.size());
        Marker marker = activity.markers.get(0);
        assertEquals("사직파크뷰9", marker.getCaptionText());
        assertEquals(MarkerIcons.RED, marker.getIcon());

        tap(cx, cy + 2); // the same lot, just under the marker
        // A second tap on the same lot must not add another marker.
        assertEquals(1, activity.markers.size());

        tap(cx, cy - 10); // on the marker
        // The first tap on the marker opens the shared info window, whose view becomes the map
        // view's first child.
        assertSame(activity.infoWindow, marker.getInfoWindow());
        assertEquals("사직파크뷰", ((TextView) ((ViewGroup) mapView).getChildAt(0)).getText().toString());
        tap(cx, cy - 10);
        // A second tap on the marker closes the window and removes its view.
        assertNull(marker.getInfoWindow());
        assertEquals(0, ((ViewGroup) mapView).getChildCount());

        // The window is reopened, then tapped 50 px above the marker, where it is drawn.
        tap(cx, cy - 10);
        tap(cx, cy - 50); // on the info window above the marker
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("사직파크뷰", note.getStringExtra("Name"));
        assertEquals("서울특별시 종로구 사직동 9", note.getStringExtra("Address"));
        // The code is the dong code, then 1, then 0009 and 0000 for lot 9.
        assertEquals("1111011500100090000", note.getStringExtra("JibunAddressCode"));
        // Opening the note leaves the marker list as it was.
        assertEquals(1, activity.markers.size());
    }

    @Test
    public void dragPansWithoutClickAndBackKeepsCamera() throws Exception {
        launch();
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        // The drag moves 20, 60 and 100 px right and 30 px down. The last point is repeated so
        // that the final MOVE and the UP land on the same spot.
        touch(cx, cy, cx + 20, cy, cx + 60, cy + 30, cx + 100, cy + 30, cx + 100, cy + 30);
        // A drag is not a click, so no lookup starts and the overlay stays hidden.
        assertEquals(View.GONE, activity.llProgress.getVisibility());
        // At zoom 14 one pixel spans 360 / (256 × 2^14) ≈ 0.0000858 degrees of longitude, so 100
        // px is about 0.00858 degrees.
        LatLng target = map.getCameraPosition().target;
        // 100 px right at zoom 14: the map follows the finger, so the camera goes west.
        assertEquals(126.97687592656555 - 100 * 360 / (256 * Math.pow(2, 14)), target.longitude, 1e-9);
        // Dragging down moves the camera north, so latitude increases.
        assertTrue(target.latitude > 37.578041674506665);

        // Back finishes the screen. The next launch builds a new activity that must restore the
        // last camera target at zoom 14.
        activity.onBackPressed();
        launch();
        // The 1e-12 delta allows only rounding, so the restored target must match the one left
        // behind.
        assertEquals(target.latitude, map.getCameraPosition().target.latitude, 1e-12);
        assertEquals(target.longitude, map.getCameraPosition().target.longitude, 1e-12);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void aSecondFingerPansByTheMoveAloneWithoutJumpingToTheMiddle() {
        launch();
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        // The first finger goes down at the centre.
        fingers(MotionEvent.ACTION_DOWN, cx, cy);
        // The second finger goes down 200 px to its right; index 1 is shifted into the action's
        // pointer-index bits.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 200, cy);
        // An unchanged MOVE sets the starting position for both fingers.
        fingers(MotionEvent.ACTION_MOVE, cx, cy, cx + 200, cy);
        // Both fingers move 20 px right. The camera must follow that 20 px only and must not jump
        // toward the fingers' midpoint, 100 px right of the centre.
        fingers(MotionEvent.ACTION_MOVE, cx + 20, cy, cx + 220, cy);
        // 20 px at zoom 14 is about 0.00172 degrees of longitude.
        assertEquals(126.97687592656555 - 20 * 360 / (256 * Math.pow(2, 14)), map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void mapTypeButtonSwitchesTypeAndIcon() {
        launch();
        View button = activity.findViewById(R.id.ll_menu_map_view_mode);
        // Each click toggles the type. Hybrid shows menu_map_view_map and Basic shows
        // menu_map_view_sky.
        button.performClick();
        assertEquals(NaverMap.MapType.Hybrid, map.getMapType());
        assertEquals(R.drawable.menu_map_view_map, shadowOf(activity.imageMapViewMode.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(NaverMap.MapType.Basic, map.getMapType());
        assertEquals(R.drawable.menu_map_view_sky, shadowOf(activity.imageMapViewMode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myLocationButtonMovesCameraToLastFix() {
        // The permission, an enabled GPS provider and a last fix are all set before launch, so the
        // button can read the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.49793);
        fix.setLongitude(127.06301);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        launch();
        activity.findViewById(R.id.ll_menu_my_location).performClick();
        // The camera goes exactly to the fix, at zoom 15 rather than the starting 14.
        assertEquals(37.49793, map.getCameraPosition().target.latitude, 0);
        assertEquals(127.06301, map.getCameraPosition().target.longitude, 0);
        assertEquals(15, map.getCameraPosition().zoom, 0);

        controller.destroy();
        // Destroy must unregister every location listener the screen added.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
