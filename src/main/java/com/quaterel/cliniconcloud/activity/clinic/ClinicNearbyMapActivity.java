/*
 * Shows the clinic search results on a Baidu map together with the searched destination, both read
 * from the application object. initView configures the map view and its gestures, then calls
 * initOverlay. initOverlay adds a destination marker and one marker per clinic, centres the map
 * and installs a marker click handler. Each marker title is encoded as "id=label": the handler
 * shows the part after "=" in a popup. Tapping the popup opens the clinic detail screen for the
 * part before "=", with -1 marking the destination. Bitmap descriptors are collected in bitmapList
 * and recycled in onDestroy.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 诊所地图模式Activity
 * 
 */
@SuppressWarnings("deprecation")
public class ClinicNearbyMapActivity extends BaseActivity {

	MapView mMapView;
	BaiduMap mBaiduMap;

	boolean isFirstLoc = true;// 是否首次定位

	BitmapDescriptor mCurrentMarker;

	private InfoWindow mInfoWindow;

	/**
	 * bd is the icon shared by all clinic markers; bdDest marks the searched destination.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor bdDest = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_dest);
	/**
	 * Holds the descriptors to recycle in onDestroy; bd is added once up front and once more per
	 * clinic marker, so it can appear many times.
	 */
	List<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_map);
		ViewUtil.setHead(ClinicNearbyMapActivity.this, getString(R.string.map_mode));
		ViewUtil.setBackBtn(ClinicNearbyMapActivity.this);
		ViewUtil.setRightBtn(ClinicNearbyMapActivity.this, R.drawable.ic_map_list, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 去掉百度地图logo
		mMapView.removeViewAt(1);

		// 隐藏比例尺
		mMapView.showScaleControl(false);
		// 删除+-号图标
		mMapView.showZoomControls(false);

		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		/**
		 * 设置地图的俯仰手势功能是否可用。
		 */
		mUiSettings.setOverlookingGesturesEnabled(false);
		/**
		 * 设置地图的指南针图标是否显示。true表示显示，false表示隐藏。
		 */
		mUiSettings.setCompassEnabled(false);

		/**
		 * 设置旋转手势不可用
		 */
		mUiSettings.setRotateGesturesEnabled(false);

		mBaiduMap.setMyLocationEnabled(true);

		// Sets the starting zoom of 10; initOverlay then animates to its centre point at the same
		// zoom.
		MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(10);
		mBaiduMap.animateMapStatus(ms);

		initOverlay();
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
	}

	public void initOverlay() {
		LatLng destLatLng = new LatLng(MyApplication.getApplication().getSearchPoi().getLatLng().getLatitude(),
				MyApplication.getApplication().getSearchPoi().getLatLng().getLongitude());
		// 搜索目的地
		OverlayOptions destOptions = new MarkerOptions().position(destLatLng).icon(bdDest).zIndex(9).draggable(false);
		Marker destMarker = (Marker) mBaiduMap.addOverlay(destOptions);
		// The id -1 tags the destination, so tapping its popup opens nothing.
		destMarker.setTitle("-1=搜索目的地:\r\n" + MyApplication.getApplication().getSearchPoi().getTitle());
		bitmapList.add(bdDest);
		// Queued here too, so it is recycled even when no clinic marker uses it.
		bitmapList.add(bd);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {

				// A new Button is built on each click and turned into a bitmap for the info
				// window; it is never attached to a layout.
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setTextColor(Color.parseColor("#626262"));
				String info = marker.getTitle();

				// Only the text between the first and second "=" is shown, so an "=" inside a name
				// cuts the label there.
				if (info != null)
					button.setText(info.split("=")[1]);
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						// The id is parsed from the marker title when the popup is tapped; for the
						// destination this gives -1 and the tap does nothing.
						int id = Integer.parseInt(info.split("=")[0]);
						if (id != -1) {
							Intent intent = new Intent(ClinicNearbyMapActivity.this, ClinicInfoActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
					}
				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});

		// The first clinic becomes the centre point; with no clinics the centre stays null and
		// falls back to the destination.
		List<Map<String, Object>> list = MyApplication.getApplication().getClinicSearchList();
		LatLng centerLatLng = null;
		int i = 1;
		for (Map<String, Object> hashMap : list) {
			LatLng latLng = new LatLng(Double.parseDouble(hashMap.get("latitude").toString()),
					Double.parseDouble(hashMap.get("longitude").toString()));
			// Because i starts at 1, only the first entry sets centerLatLng. For example, with
			// three clinics the centre is list element 0 and the log shows entries 1 to 3.
			if (i == 1) {
				centerLatLng = latLng;
			}
			System.out.println("------------" + i + "-latLng:" + latLng.latitude + "," + latLng.longitude);
			OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd).zIndex(9).draggable(false);
			Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
			// Uses the same "id=label" layout as the destination title, so the click handler
			// splits both the same way.
			mMarker.setTitle(hashMap.get("id").toString() + "=" + hashMap.get("institutionsName").toString());
			bitmapList.add(bd);
			i++;
		}
		if (centerLatLng == null) {
			centerLatLng = destLatLng;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, 10.0f);
		mBaiduMap.animateMapStatus(u);

	}

	@Override
	protected void onPause() {
		// Forwards the lifecycle calls to the map view so it pauses and resumes with the activity.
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
		// Location is switched off and the map view destroyed first; the descriptors are recycled
		// only after the view that drew them is gone.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		for (BitmapDescriptor bitMap : bitmapList) {
			bitMap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out transition applies to every finish, including the header button that
		// returns to the list.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
