/*
 * Lets the user pick an address on a Baidu map. At start, initOverlay marks the saved search POI
 * if there is one, otherwise the app's current POI, and stores that POI as selectView's tag; with
 * no current POI it starts the location client. A later device fix in MyLocationListenner, or a
 * reverse geocode of a tapped map POI handled by geoCoderResultListener, updates selectView's text
 * and tag the same way. Tapping selectView saves the tag as the application's search POI, sets the
 * refresh flag and finishes. The my-location button restarts the location client.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LocationMapActivity extends BaseActivity {

    private static final String TAG = LocationMapActivity.class.getName();

    MapView mMapView;

    BaiduMap mBaiduMap;

    // 定位相关
    LocationClient mLocClient = null;
    boolean isFirstLoc = true;

    BitmapDescriptor mCurrentMarker;

    /**
     * A single icon is shared by every marker. It is added to bitmapList each time a marker is
     * placed, and onDestroy recycles each list entry.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    List<BitmapDescriptor> bitmapList = new ArrayList<>();

    private GeoCoder geoSearch;
    private InfoWindow mInfoWindow;

    TextView selectView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_map);

        ViewUtil.setHead(this, getString(R.string.map_mode));
        ViewUtil.setBackBtn(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        selectView = (TextView) findViewById(R.id.location_map_select_address);
        mBaiduMap = mMapView.getMap();
        mMapView.removeViewAt(1);
        /**
         * 地图显示的比例尺
         */
        mMapView.showScaleControl(false);
        /**
         * 地图默认的缩放按钮
         */
        mMapView.showZoomControls(false);

        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        //俯视手势
        mUiSettings.setOverlookingGesturesEnabled(false);

        //指南针
        mUiSettings.setCompassEnabled(false);
        //旋转手势
        mUiSettings.setRotateGesturesEnabled(false);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param latlng 点击的地理坐标
             */
            public void onMapClick(LatLng latlng) {

            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mPoi) {
                LatLng latlng = mPoi.getPosition();
                AlertUtil.showLoadingMessage(LocationMapActivity.this, getString(R.string.loading));
                getAddressByLoaction(latlng);
                // Returning true marks the tap as handled. The loading dialog stays up until
                // geoCoderResultListener dismisses it.
                return true;
            }
        });
        geoSearch = GeoCoder.newInstance();
        geoSearch.setOnGetGeoCodeResultListener(geoCoderResultListener);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListenner());
        // Sets the starting zoom to 15; initOverlay also animates to zoom 15 when it places a
        // marker.
        MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.animateMapStatus(ms);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms. The listener stops the client after the first usable
        // fix.
        option.setScanSpan(1000);
        option.setTimeOut(1);

        // 返回地址信息
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);

        initOverlay();
    }

    @Override
    protected void initListener() {
        selectView.setOnClickListener(this);
        findViewById(R.id.location_map_my_location).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_map_select_address:
                // The tag is whatever POI was placed or located last; if none has been, it is
                // null, and null is passed on.
                MyApplication.getApplication().setSearchPoi((MyPoi) v.getTag());
                MyApplication.isRefreshAddress = true;
                MobclickAgent.onEvent(this, "a3");
                finish();
                break;
            case R.id.location_map_my_location:
                // Restarting lets the listener deliver one new fix, because it stops the client
                // again after the first fix with an address.
                mLocClient.start();
                break;
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            System.out.println("百度定位回调监听...");
            // A failed fix (no address) is skipped and the client keeps requesting.
            if (location != null && location.getAddrStr() != null){
                // Removes any POI marker, so only the location dot shows the fix.
                mBaiduMap.clear();
                mBaiduMap.setMyLocationEnabled(true);
                // 构造定位数据
                LatLng mLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(0)
                        // 方向信息，顺时针0-360
                        .direction(100).latitude(mLatLng.latitude)
                        .longitude(mLatLng.longitude).build();
                mBaiduMap.setMyLocationData(locData);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
                mBaiduMap.animateMapStatus(u);
                selectView.setText(location.getAddrStr());
                // This tag is the POI that a later tap on selectView saves.
                selectView.setTag(new MyPoi(location.getAddrStr(), mLatLng.latitude, mLatLng.longitude, location.getCity()));
                mLocClient.stop();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public void initOverlay(final MyPoi myPoi) {
        LatLng latLng = new LatLng(myPoi.getLatLng().getLatitude(), myPoi.getLatLng().getLongitude());
        // add marker overlay
        mBaiduMap.clear();
        // zIndex 9 draws the marker above overlays with lower z-index.
        OverlayOptions ooA = new MarkerOptions().position(latLng)
                .icon(bd).zIndex(9).draggable(true);
        Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        mMarker.setTitle(myPoi.getTitle());
        // Each call adds the shared icon again, so the list can hold the same descriptor several
        // times.
        bitmapList.add(bd);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 15);
        mBaiduMap.animateMapStatus(u);
        selectView.setText(myPoi.getTitle());
        selectView.setTag(myPoi);
    }

    public void initOverlay() {
        MyPoi myPoi = MyApplication.getApplication().getMyPoi();
        MyPoi searchPoi = MyApplication.getApplication().getSearchPoi();
        // For example, with both a current and a search POI, the marker goes to the search POI
        // while the location dot, drawn with accuracy 1000, stays at the current POI.
        if (myPoi != null) {
            if (searchPoi == null) {
                initOverlay(myPoi);
            } else {
                initOverlay(searchPoi);
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(1000)
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(myPoi.getLatLng().getLatitude())
                    .longitude(myPoi.getLatLng().getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        } else {
            // With no current POI, a saved search POI is marked first; the fix that arrives later
            // replaces the marker, text and tag.
            if (searchPoi != null) {
                initOverlay(searchPoi);
            }
            mLocClient.start();
        }

    }

    @Override
    protected void onPause() {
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
        // A lookup still waiting for a fix ends with the screen.
        mLocClient.stop();
        // Releases the geocoder, so no further results reach geoCoderResultListener.
        geoSearch.destroy();
        // 退出时关闭定位图层并销毁地图
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Frees the marker icon bitmaps now that the map is destroyed.
        for (BitmapDescriptor bitMap : bitmapList) {
            bitMap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, through the back button or a selection, slides with this animation.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * 地图点击地址搜索结果
     */
    private OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            AlertUtil.dismiss();
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(LocationMapActivity.this, "抱歉，未能找到结果",
                        Toast.LENGTH_LONG).show();
            } else {
                String strInfo = String.format("纬度：%f 经度：%f",
                        result.getLocation().latitude, result.getLocation().longitude);
            }
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            AlertUtil.dismiss();
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                // On failure the error message is shown and selectView keeps its previous text and
                // tag.
                AlertUtil.showErrorMessage(LocationMapActivity.this, "无效的地址,请重新选择");
            } else {
                String address = result.getAddress();
                LogUtil.e(TAG, "Geo反编码地址: " + address);
                LogUtil.e(TAG, "Geo反编码city " + result.getAddressDetail().city);
                // The POI takes the coordinates returned by the geocoder rather than the tapped
                // position, and initOverlay replaces the marker, text and tag.
                initOverlay(new MyPoi(result.getAddress(), result.getLocation().latitude, result.getLocation().longitude, result.getAddressDetail().city));
            }
        }
    };

    /**
     * 反地理编码查询坐标对应的地址
     *
     * @param latLng 点击的地理坐标
     */
    private void getAddressByLoaction(LatLng latLng) {
        // The request is asynchronous; the address arrives in onGetReverseGeoCodeResult.
        geoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }
}
