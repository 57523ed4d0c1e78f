/*
 * Shows a clinic as a marker on a map and, once a starting point is known, adds a navigation
 * button that passes start and end to the Baidu Map app's route guidance. If the intent action is
 * "Location", a LocationClient supplies the start from the first fix that has an address;
 * otherwise the start is the application's stored MyPoi. The end point and title come from the
 * "latitude", "longitude" and "title" extras. The button is added only after startLatLng is set.
 * The lifecycle methods forward to the MapView, and onDestroy recycles the marker bitmaps.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航到诊所
 */
public class ClinicNavigationActivity extends BaseActivity {
    private MapView mMapView;
    /**
     * Stays null unless the action is "Location"; onDestroy checks for this.
     */
    private LocationClient mLocClient = null;
    private BaiduMap mBaiduMap;
    private LatLng startLatLng;     // 起始坐标
    private LatLng endLatLng;       // 终点坐标
    /**
     * Start name for navigation: the stored MyPoi's title, or the address of the first located
     * fix.
     */
    private String startTitle;
    private String endTitle;
    private String action;
    /**
     * Marker icon, loaded when the activity object is built and recycled in onDestroy through
     * bitmapList.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    private List<BitmapDescriptor> bitmapList = new ArrayList<>();
    @Override
    protected void initView() {
        setContentView(R.layout.activity_navigation_map);
        ViewUtil.setHead(this, getString(R.string.map_mode));
        ViewUtil.setBackBtn(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        mBaiduMap = mMapView.getMap();
        // 删除百度地图logo
        mMapView.removeViewAt(1);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // UI
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        // 不允许俯视
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 不允许指南针
        mUiSettings.setCompassEnabled(false);
        // 不允许旋转
        mUiSettings.setRotateGesturesEnabled(false);
        // The intent action decides where the start point comes from.
        action = getIntent().getAction();
        if ("Location".equals(action)) {
            // The my-location layer stays off until the listener receives a usable fix.
            mBaiduMap.setMyLocationEnabled(false);
            // 定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new MyLocationListenner());
            // Zoom level 8 while waiting for the first fix.
            MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(8.0f);
            mBaiduMap.animateMapStatus(ms);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Asks for a fix every 1000 ms until the listener stops the client.
            option.setScanSpan(1000);
            option.setTimeOut(1);
            // The address is needed because the listener ignores fixes without an address string.
            option.setIsNeedAddress(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else {
            initStartOverlay();
        }
        // The clinic marker is placed in both modes.
        initEndOverlay();
    }



     /**
      * With no stored MyPoi, no start point or navigation button is set up.
      */
     public void initStartOverlay() {
        mBaiduMap.setMyLocationEnabled(false);
        MyPoi myPoi = MyApplication.getApplication().getMyPoi();
        if (null != myPoi) {
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder().accuracy(0).direction(100)
                    .latitude(myPoi.getLatLng().getLatitude()).longitude(myPoi.getLatLng().getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            startTitle = myPoi.getTitle();
            startLatLng = new LatLng(myPoi.getLatLng().getLatitude(),
                    myPoi.getLatLng().getLongitude());
            // Centres the map on the start point at zoom level 5.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                    startLatLng, 5.0f);
            mBaiduMap.animateMapStatus(u);
            setRightBtn();
        }
    }

    private void initEndOverlay() {
        endTitle=getIntent().getStringExtra("title");
        // Missing extras default to 0.0, which puts the marker at latitude 0, longitude 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0.0);
        double longitude = getIntent().getDoubleExtra("longitude", 0.0);
        endLatLng = new LatLng(latitude, longitude);
        // Clears earlier overlays so the clinic marker is the only one.
        mBaiduMap.clear();
        OverlayOptions ooA = new MarkerOptions().position(endLatLng).icon(bd)
                .zIndex(9).draggable(true);
        Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        mMarker.setTitle(endTitle);
        // Recorded so onDestroy can recycle the icon.
        bitmapList.add(bd);
    }

    /**
     * The click handler reads the start and end fields when it runs, not when the button is set.
     * Both start paths call this once their point is known.
     */
    private void setRightBtn() {
        ViewUtil.setRightText(this, getString(R.string.navigation), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviParaOption para = new NaviParaOption().startPoint(startLatLng).endPoint(endLatLng)
                        .startName(startTitle).endName(endTitle);
                try {
                    BaiduMapNavigation.openBaiduMapNavi(para, ClinicNavigationActivity.this);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    showDialog();
                }
            }
        });
    }

    public void showDialog() {
        SimpleHUD.showInfoMessage(this, getString(R.string.baidu_map_not_installed));
    }

    @Override
    protected void onPause() {
        // The MapView must receive pause and resume calls together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A live lookup still waiting for its first fix ends with the screen.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Dropped after onDestroy so the destroyed view is no longer referenced.
        mMapView = null;
        for(BitmapDescriptor bitMap:bitmapList){
            bitMap.recycle();
        }
        super.onDestroy();
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Called for each periodic fix until the client is stopped below.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null fixes and failed ones (no address) are ignored and the client keeps requesting.
            if (location == null || location.getAddrStr() == null) {
                return;
            }
            mBaiduMap.setMyLocationEnabled(true);
            LatLng mLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MyLocationData locData = new MyLocationData.Builder().accuracy(0)
                    .direction(100).latitude(mLatLng.latitude)
                    .longitude(mLatLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng,
                    5.0f);
            mBaiduMap.animateMapStatus(u);
            // Stops after the first usable fix, so the start point stays fixed once set.
            mLocClient.stop();
            startTitle = location.getAddrStr();
            startLatLng = mLatLng;
            setRightBtn();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation when the screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
