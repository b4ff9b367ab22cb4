/*
 * Finds apartment buildings around the device's position and opens a note screen for the chosen
 * one. onCreate calls startMyLocation, which needs both location permissions and otherwise
 * requests them so that onRequestPermissionsResult can try again. With a location, findNaverJusoVo
 * on a worker thread reverse-geocodes that point and eight nearby offsets through
 * NaverOpenApiHelper. It keeps each address for which a JusoOpenApiHelper keyword search finds a
 * match and whose number1 is new, then tells handler to show mList. A tapped row passes its name,
 * address and lot code to NoteActivity, and onDestroy removes the location updates.
 */
package com.dranerel.propertytax;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dranerel.propertytax.helper.ADHelper;
import com.dranerel.propertytax.helper.JusoOpenApiHelper;
import com.dranerel.propertytax.helper.NaverOpenApiHelper;
import com.dranerel.propertytax.vo.NaverJusoVo;

import java.util.ArrayList;

public class FindHereActivity extends AppCompatActivity {
    ListView lvJuso;
    LinearLayout llProgress;
    /**
     * Filled by the worker thread in findNaverJusoVo and shown through an adapter once handler
     * receives message 100.
     */
    ArrayList<NaverJusoVo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_here);
        ADHelper.initMobileAds(this);
        ADHelper.settingAdEx(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("현 위치 검색");
            actionBar.setSubtitle("현재 위치의 아파트를 자동 검색합니다.");
        }

        lvJuso  = findViewById(R.id.lv_juso);
        lvJuso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList, the list the adapter was built over.
                NaverJusoVo vo = mList.get(position);

                Intent intent = new Intent(FindHereActivity.this, NoteActivity.class);
                intent.putExtra("Name", vo.addition0_value);
                intent.putExtra("Address", vo.getAddress());
                intent.putExtra("JibunAddressCode", vo.getJibunAddressPnuCode());
                startActivity(intent);
            }
        });

        llProgress = findViewById(R.id.ll_progress);
        // Shown while the location and the lookups run; handler hides it after a result or a
        // failure.
        llProgress.setVisibility(View.VISIBLE);

        // startMyLocation sets mCurrentLocation synchronously, only from a last known fix; when it
        // stays null, as while permission is still being requested, no search starts here.
        startMyLocation();

        if (mCurrentLocation != null)
            findNaverJusoVo(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
    }

    /**
     * Runs on the UI thread where it was created. Message 100 means mList is complete: an empty
     * list shows emptyElement, otherwise a new adapter wraps mList. Message -1 means a lookup
     * threw, and only the progress panel is hidden.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (mList.size() == 0) {
                    lvJuso.setEmptyView(findViewById(R.id.emptyElement));
                } else {
                    JusoListAdapter adapter = new JusoListAdapter(FindHereActivity.this, 0, mList);
                    lvJuso.setAdapter(adapter);
                }
                llProgress.setVisibility(View.GONE);
            } else if (msg.what == -1) {
                llProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Duplicates are judged by number1 alone, so two probes that land on the same lot number are
     * listed once. Called on the worker thread while it builds mList.
     */
    public boolean isExist(NaverJusoVo inputVo) {
        for (NaverJusoVo vo : mList) {
            if (inputVo.number1.equals(vo.number1))
                return true;
        }
        return false;
    }

    /**
     * Probes nine points: the position itself, four offset by 0.0005 degrees north, south, east
     * and west, and four diagonals offset by 0.001 degrees on both axes. A probe 0.0005 north of
     * latitude 37.5 is sent as about 37.5005 with the longitude unchanged. Each probe's address is
     * kept only if the keyword search returns at least one match and its number1 is new. Any
     * exception ends the whole scan with message -1, and the remaining probes are not run.
     */
    public void findNaverJusoVo(double latitude, double longitude) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Cleared first so that a repeated search, such as the one after permission is
                    // granted, starts from an empty list.
                    mList.clear();
                    // The helper takes coordinates as text, so every probe is converted with
                    // String.valueOf.
                    String strLatitude = String.valueOf(latitude);
                    String strLongitude = String.valueOf(longitude);
                    NaverJusoVo vo = NaverOpenApiHelper.getNaverJusoVo(strLatitude, strLongitude);
                    // Only the size of the keyword result is used: one or more matches admits the
                    // address.
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude + 0.0005), strLongitude);
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude - 0.0005), strLongitude);
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(strLatitude, String.valueOf(longitude + 0.0005));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(strLatitude, String.valueOf(longitude - 0.0005));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    // The diagonal probes move both coordinates by 0.001, twice the step of the
                    // straight ones.
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude + 0.001), String.valueOf(longitude + 0.001));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude + 0.001), String.valueOf(longitude - 0.001));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude - 0.001), String.valueOf(longitude + 0.001));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    vo = NaverOpenApiHelper.getNaverJusoVo(String.valueOf(latitude - 0.001), String.valueOf(longitude - 0.001));
                    if (JusoOpenApiHelper.getJusoListFromKeyword(vo.getAddress()).size() > 0) {
                        if (!isExist(vo)) {
                            mList.add(vo);
                        }
                    }
                    // Sent only after all nine probes, so the list is shown once, complete.
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * The up arrow in the action bar (android.R.id.home) goes back as the back key would; the
     * superclass then handles the item as well.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); //statusBar에 있는 back button 클릭시;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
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
     * Uses the same row layout as the lot-address screen but is fed by NaverJusoVo, with
     * addition0_value as the name and getAddress as the address.
     */
    public class JusoListAdapter extends ArrayAdapter<NaverJusoVo> {
        private ArrayList<NaverJusoVo> items;
        public JusoListAdapter(Context context, int textViewResourceId, ArrayList<NaverJusoVo> object) {
            super(context, textViewResourceId, object);
            items = object;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_apart, null);
            }
            NaverJusoVo item = items.get(position);

            ((TextView) v.findViewById(R.id.tv_name)).setText(item.addition0_value);
            ((TextView) v.findViewById(R.id.tv_address)).setText(item.getAddress());
            ((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(R.drawable.ic_menu_find_name);
            return v;
        }
    }

    // GPS 내위치 구현
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1분
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10meters
    /**
     * Set only in startMyLocation from getLastKnownLocation; null means no fix has been read yet.
     */
    private Location mCurrentLocation = null;
    /**
     * Kept so that onDestroy can remove the updates registered here; it stays null until
     * permission is granted and startMyLocation runs.
     */
    private LocationManager locationManager;

    /**
     * Needs both fine and coarse permission; otherwise it asks for them and returns. With GPS off
     * it shows a dialog whose OK opens the system location settings, and no location is read even
     * if the network provider is on. With GPS on, the network provider is tried first when
     * enabled, and the GPS provider is used only if that gave no last known fix. Exceptions are
     * printed and leave mCurrentLocation as it was.
     */
    public void startMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            try {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGPSEnabled) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("위치서비스 사용");
                    alertDialog.setMessage("내 위치 정보를 사용하려면 위치서비스 사용을 허용해주세요");
                    alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }});
                    alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }});
                    alertDialog.create().show();
                } else {
                    if (isNetworkEnabled) {
                        // Updates are registered with a one-minute, ten-metre threshold, but the
                        // value used here comes from getLastKnownLocation, which may be null.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
                        if (locationManager != null) {
                            mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                    if (isGPSEnabled && mCurrentLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
                        if (locationManager != null) {
                            mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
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
     * Request code echoed back to onRequestPermissionsResult to match this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private void requestFineLocationPermission() {
        String[] requestPermission = new String[2];
        requestPermission[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        requestPermission[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        ActivityCompat.requestPermissions(this, requestPermission, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * An empty grantResults, which the platform gives when the request is interrupted, does
     * nothing. Every result must be granted; a single denial shows a toast and starts no search.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0) {
                    boolean bPermission = true;
                    for(int permissionChk : grantResults) {
                        if (permissionChk != PackageManager.PERMISSION_GRANTED) {
                            bPermission = false;
                            break;
                        }
                    }
                    if (bPermission) {
                        // After permission is granted the location is read and the search starts
                        // as it does in onCreate.
                        startMyLocation();
                        if (mCurrentLocation != null)
                            findNaverJusoVo(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    } else {
                        Toast.makeText(FindHereActivity.this, "GPS 내위치 권한 거부됨", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return;
    }

    /**
     * Its methods do nothing, so later fixes don't change mCurrentLocation or start a search; it
     * serves as the object that is registered and later removed.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {}
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
}
