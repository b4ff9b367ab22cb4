/*
 * Lets the user tap a spot on a Naver map to find an apartment there and open its note screen. A
 * tap shows a progress view and starts a worker thread. That thread looks up the coordinates with
 * NaverOpenApiHelper, checks the resulting address with JusoOpenApiHelper, and posts the outcome
 * to handler, which adds a tagged red marker on the UI thread. Tapping a marker toggles one shared
 * info window, and tapping that window starts NoteActivity with the marker's data. The camera
 * position is tracked on every idle event, saved to preferences when leaving by back or home, and
 * restored when the map is ready.
 */
package com.dranerel.propertytax;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.helper.NaverOpenApiHelper;
import com.dranerel.propertytax.vo.JusoVo;
import com.dranerel.propertytax.vo.NaverJusoVo;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.UiSettings;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.util.MarkerIcons;

import java.util.ArrayList;

public class FindMapActivity extends AppCompatActivity implements OnMapReadyCallback, NaverMap.OnCameraIdleListener {

    /**
     * Values of mapViewMode; the toggle set up in onMapReady switches between them.
     */
    static final int MAP_VIEW_MAP = 1;
    static final int MAP_VIEW_SKY = 2;

    public int mapViewMode = MAP_VIEW_MAP;
    LinearLayout llMenuMapViewMode;
    public ImageView imageMapViewMode;
    LinearLayout llMenuMapMyLocation;
    private NaverMap mMap;

    /**
     * Last idle camera target and zoom. loadCameraSettings overwrites these defaults before the
     * first camera move, onCameraIdle refreshes them, and storeCameraSettings writes them out.
     */
    double mCurrentLat = 0.0;
    double mCurrentLng = 0.0;
    double mCurrentZoom = 15.0;
    /**
     * Every marker added by addMarker, kept so isExistMarker can skip repeats; nothing in this
     * class removes entries.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * A single info window shared by all markers, created in onMapReady.
     */
    InfoWindow infoWindow;
    LinearLayout llProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_map);

        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("지도에서 지정하여 검색");
            actionBar.setSubtitle("지도에서 아파트 위치를 지정하여 검색합니다.");
        }

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the manager and creates and adds one only when none is
        // found, so a recreated activity does not get a second map.
        MapFragment mapFragment = (MapFragment) fm.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            fm.beginTransaction().add(R.id.map, mapFragment).commit();
        }

        // All work that needs the map happens in onMapReady, since mMap stays null until that
        // callback.
        mapFragment.getMapAsync(this);

        llProgress = findViewById(R.id.ll_progress);
    }

    @Override
    public void onMapReady(@NonNull NaverMap naverMap) {
        mMap = naverMap;
        // Keeps mCurrentLat, mCurrentLng and mCurrentZoom in step with the camera after every
        // move.
        mMap.addOnCameraIdleListener(this);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        imageMapViewMode = findViewById(R.id.image_map_view_mode);
        llMenuMapViewMode = findViewById(R.id.ll_menu_map_view_mode);
        // Each tap flips between the basic and hybrid map types; the icon shows the mode the next
        // tap will switch to.
        llMenuMapViewMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapViewMode == MAP_VIEW_MAP) {
                    mapViewMode = MAP_VIEW_SKY;
                    mMap.setMapType(NaverMap.MapType.Hybrid);
                    imageMapViewMode.setImageResource(R.drawable.menu_map_view_map);
                } else {
                    mapViewMode = MAP_VIEW_MAP;

                    mMap.setMapType(NaverMap.MapType.Basic);
                    imageMapViewMode.setImageResource(R.drawable.menu_map_view_sky);
                }
            }
        });

        llMenuMapMyLocation = findViewById(R.id.ll_menu_my_location);
        llMenuMapMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyLocation();
            }
        });

        // The adapter supplies the window text from the marker tag; the click listener below opens
        // the note screen for that marker.
        infoWindow = new InfoWindow();
        infoWindow.setAdapter(new InfoWindowAdapter(this));
        infoWindow.setOnClickListener(new Overlay.OnClickListener() {
            @Override
            public boolean onClick(@NonNull Overlay overlay) {
                InfoWindow infoWindow = (InfoWindow) overlay;
                // Only a window attached to a marker whose tag is a NaverJusoVo starts
                // NoteActivity; returning true consumes the click in every case.
                if (infoWindow.getMarker() != null) {
                    Object tag = infoWindow.getMarker().getTag();
                    if (tag instanceof NaverJusoVo) {
                        NaverJusoVo vo = (NaverJusoVo) tag;

                        Intent noteActivityIntent = new Intent(FindMapActivity.this, NoteActivity.class);
                        // NoteActivity receives the building name, the address and the jibun code
                        // under these three extra keys.
                        noteActivityIntent.putExtra("Name", vo.addition0_value);
                        noteActivityIntent.putExtra("Address", vo.getAddress());
                        noteActivityIntent.putExtra("JibunAddressCode", vo.getJibunAddressPnuCode());
                        System.out.print("vo.getJibunAddressPnuCode(): " + vo.getJibunAddressPnuCode());

                        startActivity(noteActivityIntent);
                    }
                }
                return true;
            }
        });

        // Map taps show the progress view before the lookup; the handler hides it when the worker
        // reports back.
        mMap.setOnMapClickListener(new NaverMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull PointF pointF, @NonNull LatLng latLng) {
                llProgress.setVisibility(View.VISIBLE);
                findNaverJusoVo(latLng.latitude, latLng.longitude);
            }
        });

        // Must run before the camera move below, which reads the loaded fields; on first launch
        // the defaults in loadCameraSettings apply.
        loadCameraSettings();

        CameraUpdate cameraUpdate = CameraUpdate.scrollAndZoomTo(new LatLng(mCurrentLat, mCurrentLng), mCurrentZoom);
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * Runs both network lookups off the UI thread. lat and lng are turned into strings for the
     * helper and stored on the result, so addMarker can parse them back into a position.
     */
    public void findNaverJusoVo(double lat, double lng) {
        Thread runThread = new Thread() {
            public void run() {
                try {
                    String latValue = String.valueOf(lat);
                    String lngValue = String.valueOf(lng);

                    // An exception from either helper, including a null result, goes to the catch
                    // and only a -1 message is sent.
                    NaverJusoVo naverJusoVo = NaverOpenApiHelper.getNaverJusoVo(latValue, lngValue);

                    ArrayList<JusoVo> aList = JusoOpenApiHelper.getJusoListFromKeyword(naverJusoVo.getAddress());

                    // The point gets a marker only when the address search returns at least one
                    // entry.
                    if (aList.size() > 0) {
                        naverJusoVo.lat = latValue;
                        naverJusoVo.lng = lngValue;

                        handler.sendMessage(handler.obtainMessage(100, naverJusoVo));
                    }
                    // Sent on every path that does not throw, so the progress view is hidden even
                    // when no marker is added; after a 100 message it hides it a second time,
                    // which changes nothing.
                    handler.sendMessage(handler.obtainMessage(-1));
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(-1));
                }
            }
        };
        runThread.start();
    }

    /**
     * Built with the no-argument constructor on the UI thread, so handleMessage runs there and may
     * touch views and the map. Message 100 carries a NaverJusoVo to mark; a message with any what
     * value hides the progress view.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (msg.obj instanceof NaverJusoVo) {
                        NaverJusoVo vo = (NaverJusoVo) msg.obj;
                        addMarker(vo);
                    }
                    break;
            }
            llProgress.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by every marker. A marker with an empty caption returns false, leaving the tap
     * unconsumed; otherwise the tap opens the info window on that marker or closes it if it is
     * already open there.
     */
    Overlay.OnClickListener mOverlayOnClickListener = overlay -> {
        Marker marker = (Marker) overlay;
        if ("".equals(marker.getCaptionText())) {
            return false;
        }

        if (marker.getInfoWindow() == null) {
            // 현재 마커에 정보 창이 열려있지 않을 경우 엶
            infoWindow.open(marker);
        } else {
            // 이미 현재 마커에 정보 창이 열려있을 경우 닫음
            infoWindow.close();
        }
        return true;
    };

    /**
     * Adds one marker per distinct place. The tag holds the vo so the info window adapter, its
     * click listener and isExistMarker can read it back. If lat or lng fails to parse, or anything
     * else throws, the exception is printed and no marker is added or recorded.
     */
    private void addMarker(NaverJusoVo vo) {
        try {
            if (isExistMarker(vo)) {
                return;
            }

            Marker marker = new Marker();
            marker.setIcon(MarkerIcons.RED);
            // The caption joins the two fields with no separator; for example "A" and "101" give
            // "A101".
            marker.setCaptionText(vo.addition0_value + vo.number1);
            marker.setPosition(new LatLng(Double.parseDouble(vo.lat), Double.parseDouble(vo.lng)));

            marker.setTag(vo);
            marker.setOnClickListener(mOverlayOnClickListener);
            // setMap draws the marker; it is added to markers only after this, so a failure
            // earlier leaves the list unchanged.
            marker.setMap(mMap);

            markers.add(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every marker. Two places count as the same when both addition0_value and the PNU code
     * match, so tapping the same building again adds nothing.
     */
    public boolean isExistMarker(NaverJusoVo vo) {
        for (Marker m : markers) {
            if (m.getTag() instanceof NaverJusoVo) {
                NaverJusoVo tag = (NaverJusoVo) m.getTag();

                if (vo.addition0_value.equals(tag.addition0_value) && vo.getJibunAddressPnuCode().equals(tag.getJibunAddressPnuCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        mCurrentLat = cameraPosition.target.latitude;
        mCurrentLng = cameraPosition.target.longitude;
        mCurrentZoom = cameraPosition.zoom;
    }

    /**
     * 1000 * 60 gives 60,000 ms, one minute, between updates; the distance is 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private LocationManager locationManager;
    private Location mCurrentLocation = null;

    /**
     * Needs both location permissions; otherwise it asks for them, and onRequestPermissionsResult
     * calls back here once they are granted. With GPS off it only shows a dialog offering the
     * location settings screen, even if the network provider is on. Otherwise it moves the camera
     * to the network provider's last known fix, falling back to GPS, at zoom 15; with no fix the
     * camera stays put.
     */
    public void startMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled) {
                    // GPS 를 사용할수 없으므로

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("위치서비스 사용")
                            .setMessage("내 위치 정보를 사용하려면 위치서비스 사용을 허용해주세요")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Reset so that a fix from an earlier call is not reused.
                    mCurrentLocation = null;
                    if (isNetworkEnabled) {
                        // Registering for updates keeps the provider active; the listener ignores
                        // its callbacks, and only getLastKnownLocation feeds the camera.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);

                        if (locationManager != null) {
                            mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                    // isGPSEnabled is always true in this branch, so GPS is tried only when the
                    // network provider gave no fix.
                    if (isGPSEnabled && mCurrentLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);

                        if (locationManager != null) {
                            mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                    if (mCurrentLocation != null) {
                        CameraUpdate cameraUpdate = CameraUpdate.scrollAndZoomTo(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 15);
                        mMap.moveCamera(cameraUpdate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestFineLocationPermission();
        }
    }

    /**
     * Receives the updates requested in startMyLocation; every callback is empty, and onDestroy
     * unregisters it.
     */
    private final android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private void requestFineLocationPermission() {
        // Asks for fine and coarse together, matching the two checks in startMyLocation.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    private final static int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) { // requestFineLocationPermission 메소드 안에서 ACCESS_FINE_LOCATION를 요청했을 때
            // With an empty result array nothing happens. If either permission was refused, a
            // toast appears and location is not started; with all granted, startMyLocation runs
            // again.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "GPS 내위치 권한 거부됨", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                startMyLocation();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so the camera is saved the same way as with
            // the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Saves before finishing; leaving the screen any other way does not store the position.
        storeCameraSettings();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The updates asked for in startMyLocation end with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    /**
     * The doubles are stored as strings in the "PrefName" file and parsed back by
     * loadCameraSettings, which uses the same file and keys.
     */
    private void storeCameraSettings() {
        String PREF_NAME = "PrefName";
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Lat", String.valueOf(mCurrentLat));
        editor.putString("Lng", String.valueOf(mCurrentLng));
        editor.putString("Zoom", String.valueOf(mCurrentZoom));
        editor.commit();
    }

    private void loadCameraSettings() {
        String PREF_NAME = "PrefName";
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Missing keys fall back to these default strings, so the first launch opens at this point
        // with zoom 14.
        mCurrentLat = Double.parseDouble(prefs.getString("Lat", "37.578041674506665"));
        mCurrentLng = Double.parseDouble(prefs.getString("Lng", "126.97687592656555"));
        mCurrentZoom = Double.parseDouble(prefs.getString("Zoom", "14"));
    }

    /**
     * Text for the shared info window: the tagged vo's addition0_value, or an empty string when
     * the window has no marker or the tag is of another type.
     */
    private class InfoWindowAdapter extends InfoWindow.DefaultTextAdapter {

        private InfoWindowAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public CharSequence getText(@NonNull InfoWindow infoWindow) {
            if (infoWindow.getMarker() != null) {
                Object tag = infoWindow.getMarker().getTag();
                if (tag instanceof NaverJusoVo) {
                    NaverJusoVo vo = (NaverJusoVo) tag;
                    return vo.addition0_value;
                }
            }
            return "";
        }
    }
}
