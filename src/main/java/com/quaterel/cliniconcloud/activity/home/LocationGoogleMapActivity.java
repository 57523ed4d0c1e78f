/*
 * Lets the user pick an address on a Google map. Tapping the map or the my-location button stores
 * a Location in the static mLastLocation and starts FetchAddressIntentService, passing it an
 * AddressResultReceiver. onReceiveResult forwards the service's result as a Message to the static
 * addressHandler. That handler dismisses the loading dialog, shows the address in select_address
 * and keeps the address and city in static fields. Tapping select_address while an address is held
 * saves a MyPoi built from it and mLastLocation as the application's search POI, sets the refresh
 * flag and finishes.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseFragmentActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyLatLng;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.service.FetchAddressIntentService;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class LocationGoogleMapActivity extends BaseFragmentActivity implements OnMapReadyCallback {
    private static final String TAG = LocationGoogleMapActivity.class.getName();

    private AddressResultReceiver mResultReceiver;

    /**
     * Codes for messages sent to addressHandler: result code 0 from the service becomes
     * ADDRESS_RESULT, and any other code becomes ADDRESS_FAILURE.
     */
    private static final int ADDRESS_RESULT = 1000;
    private static final int ADDRESS_FAILURE = -1000;
    private GoogleMap mGoogleMap;

    /**
     * These fields are static so the static addressHandler and AddressResultReceiver can reach
     * them. They keep their last values across openings of this screen; the looked-up address
     * alone is cleared by initData.
     */
    private static Location mLastLocation;

    private ImageView my_location;

    /**
     * Holds the view of the most recently created instance until it is destroyed. addressHandler
     * writes the looked-up address into it.
     */
    private static TextView select_address;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_google_map);
        ViewUtil.setHead(this, getString(R.string.map_mode));
        ViewUtil.setBackBtn(this);

        select_address = (TextView) findViewById(R.id.location_map_select_address);
        my_location = (ImageView) findViewById(R.id.location_map_my_location);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later and asynchronously; until it does, mGoogleMap is null and no click
        // listeners are attached.
        mapFragment.getMapAsync(this);

        initGoogleApiClient();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        select_address.setText(MyApplication.getApplication().getMyPoi().getTitle());
        // Each opening starts with no looked-up address, so an earlier opening's is never committed.
        locationAddress = "";
        locationCity = "";
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.setMyLocationEnabled(true);

        // The built-in button is hidden because my_location moves the camera itself and also
        // starts an address lookup.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        initGoogleMapInfo();
    }

    private void initGoogleMapInfo() {
        MyLatLng mylatLng = MyApplication.getApplication().getMyPoi().getLatLng();
        if (mylatLng != null) {
            // Zoom level 12 is used here and for every later camera move. With no saved position
            // the camera starts at latitude 0, longitude 0, with no marker.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mylatLng.getLatitude(), mylatLng.getLongitude()), 12));
            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(mylatLng.getLatitude(), mylatLng.getLongitude())));
        } else {
            LatLng latLng = new LatLng(0, 0);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }
        // With a null handler, onReceiveResult runs on the sending thread. addressHandler then
        // moves the work onto the Looper of the thread that initialized this class.
        mResultReceiver = new AddressResultReceiver(null);
        // The listeners are attached only once the map exists, because the my_location branch
        // calls mGoogleMap.
        select_address.setOnClickListener(clickListener);
        my_location.setOnClickListener(clickListener);

        //地图单击
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                LogUtil.e(TAG, "地图点击: " + latLng);
                // Clearing first leaves a single marker, at the tapped point.
                mGoogleMap.clear();
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                mGoogleMap.addMarker(new MarkerOptions().position(latLng));
                // The device fix is used here only as a Location object, because its coordinates
                // are overwritten with the tapped point below. Without a fix, a new Location is
                // created instead.
                mLastLocation = mGoogleMap.getMyLocation();
                if (mLastLocation == null) {
                    mLastLocation = new Location("");
                }
                mLastLocation.setLatitude(latLng.latitude);
                mLastLocation.setLongitude(latLng.longitude);
                AlertUtil.showLoadingMessage(LocationGoogleMapActivity.this, getString(R.string.loading));
                startIntentService();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static view is cleared only if it still belongs to this instance, so destroying an
        // older instance does not detach the view of a newer one.
        if (select_address == findViewById(R.id.location_map_select_address)) {
            select_address = null;
        }
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_map_select_address:
                    // An empty address means no lookup has succeeded since initData, or the last
                    // one failed, so the tap does nothing.
                    if (!TextUtils.isEmpty(locationAddress)) {
                        MyApplication.getApplication().setSearchPoi(new MyPoi(
                                locationAddress,
                                mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                                locationCity));
                        MyApplication.isRefreshAddress = true;
                        MobclickAgent.onEvent(LocationGoogleMapActivity.this, "a3");
                        finish();
                    }
                    break;
                case R.id.location_map_my_location:
                    // Until the map has a device fix there is no position to move to or look up.
                    if (mGoogleMap.getMyLocation() == null) {
                        break;
                    }
                    // Centres on the device fix at zoom 12, facing north, tilted 25 degrees.
                    CameraPosition myPosition = new CameraPosition.Builder()
                            .target(new com.google.android.gms.maps.model.LatLng(mGoogleMap.getMyLocation().getLatitude(), mGoogleMap.getMyLocation().getLongitude()))
                            .zoom(12)
                            .bearing(0)
                            .tilt(25)
                            .build();
                    mGoogleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(myPosition));
                    mLastLocation = mGoogleMap.getMyLocation();
                    AlertUtil.showLoadingMessage(LocationGoogleMapActivity.this, getString(R.string.loading));
                    startIntentService();
                    break;
            }
        }
    };

    /**
     * The service reports back through mResultReceiver, which initGoogleMapInfo creates. Both
     * callers are attached in that same method, so the receiver always exists by the time this
     * runs.
     */
    protected void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("GOOGLE_RECEIVER", mResultReceiver);
        intent.putExtra("GOOGLE_LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }

    private static class AddressResultReceiver extends ResultReceiver {

        /**
         * createFromParcel ignores the parcel's contents and returns a new receiver with a null
         * handler.
         */
        public static final Parcelable.Creator<AddressResultReceiver> CREATOR = new Parcelable.Creator<AddressResultReceiver>() {
            @Override
            public AddressResultReceiver createFromParcel(Parcel in) {
                return new AddressResultReceiver(null);
            }

            @Override
            public AddressResultReceiver[] newArray(int size) {
                return new AddressResultReceiver[size];
            }
        };

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The message carries the service's whole result bundle, so addressHandler can read
            // the address and city from it.
            if (resultCode == 0) {
                Message msg = addressHandler.obtainMessage();
                msg.setData(resultData);
                msg.what = ADDRESS_RESULT;
                addressHandler.sendMessage(msg);
            } else {
                LogUtil.e("address", "定位地址失败");
                addressHandler.sendEmptyMessage(ADDRESS_FAILURE);
            }
        }
    }

    private static String locationAddress = "";
    private static String locationCity = "";

    /**
     * Static, like the fields it writes, so results arriving after the screen is gone are still
     * handled without holding an activity.
     */
    private static Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertUtil.dismiss();
            switch (msg.what) {
                case ADDRESS_RESULT:
                    Bundle bundle = msg.getData();
                    // A missing key gives an empty string, which the select tap treats as having
                    // no address.
                    String address = bundle.getString("GOOGLE_RESULT_DATA_KEY", "");
                    String city = bundle.getString("GOOGLE_RESULT_CITY_KEY", "");
                    LogUtil.e("addressHandler", "定位的地址: " + "addressHandler = " + address);
                    // The view can be null once the screen is destroyed; the address and city are
                    // still stored.
                    if (select_address != null) {
                        select_address.setText(address);
                    }
                    locationAddress = address;
                    locationCity = city;
                    break;
                case ADDRESS_FAILURE:
                    // The application context lets the toast show even when no instance of this
                    // screen is alive.
                    Toast.makeText(MyApplication.getApplication(), "Get address failure, retry", Toast.LENGTH_SHORT).show();
                    locationCity = "";
                    locationAddress = "";
                    if (select_address != null) {
                        select_address.setText("");
                    }
                    break;
            }
        }
    };


    private void initGoogleApiClient() {
    }


}
