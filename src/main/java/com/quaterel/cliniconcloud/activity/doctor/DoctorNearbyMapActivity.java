/*
 * Shows the current search results on a Baidu map: one marker for the searched destination and one
 * per result row, both read from shared MyApplication state that the list screen fills before
 * starting this screen. initView sets up the map view and its controls, then calls initOverlay,
 * which places the markers, centres the map and installs the marker click handler. Tapping a
 * marker shows an info window. For a result row, tapping that window opens the doctor detail
 * screen with the row's fields. The icons kept in bitmapList are recycled in onDestroy, after the
 * map view itself is destroyed.
 */
package com.quaterel.cliniconcloud.activity.doctor;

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
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorNearbyMapActivity extends BaseActivity {

	private MapView mMapView;

	private BaiduMap mBaiduMap;

	private InfoWindow mInfoWindow;
	

	/**
	 * A single descriptor shared by every result marker, so all result markers show the same icon.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding); // 搜索结果

	/**
	 * The same bd object is added once per result row and once more, so it can appear here many
	 * times.
	 */
	private List<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>(); // 图片回收

	private BitmapDescriptor bdDest = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding_dest); // 目的地

	/**
	 * Rows of the shared search list. A marker's title is its index into this list, so the click
	 * handler depends on the list keeping the order it had when the markers were placed.
	 */
	private List<Map<String, Object>> doctorSearchList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_map);
		ViewUtil.setHead(this, getString(R.string.map_mode));
		ViewUtil.setBackBtn(this);
		// The right header button closes this screen, which returns to the list that started it
		// with the slide transition set in finish.
		ViewUtil.setRightBtn(this, R.drawable.ic_map_list,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		/** 地图控件 */
		mMapView = (MapView) this.findViewById(R.id.bmapView);

		/** 地图对象 */
		mBaiduMap = mMapView.getMap();

		mMapView.removeViewAt(1); // 隐藏百度logo
		mMapView.showScaleControl(false); // 隐藏比例尺
		mMapView.showZoomControls(false); // 隐藏地图放大缩小
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false); // 禁止3d模式
		mUiSettings.setCompassEnabled(false); // 禁止指南针
		mUiSettings.setRotateGesturesEnabled(false); // 禁止旋转手势

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// This is only the starting zoom. initOverlay then animates again to its chosen centre at
		// the same level.
		MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(10.0f); // 地图放大等级
		mBaiduMap.animateMapStatus(ms);

		initOverlay(); // 加上地图上的点
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
				
	}

	/** 初始覆盖物 */
	public void initOverlay() {
		/** 搜索地址 */
		LatLng destLatLng = new LatLng(MyApplication.getApplication()
				.getSearchPoi().getLatLng().getLatitude(), MyApplication
				.getApplication().getSearchPoi().getLatLng().getLongitude());
		// The destination marker uses its own icon and cannot be dragged, while the result markers
		// below are draggable.
		OverlayOptions destOptions = new MarkerOptions().position(destLatLng).icon(bdDest)
				.zIndex(9).draggable(false);
		Marker destMarker = (Marker) mBaiduMap.addOverlay(destOptions);
		// The "-1=" prefix marks the destination for the click handler, which then shows the text
		// after the '=' instead of looking up a row. Result titles are plain indexes 0, 1, 2 and
		// so on.
		destMarker.setTitle("-1=搜索目的地:\r\n"
				+ MyApplication.getApplication().getSearchPoi().getTitle()); // 位置名
		// Every descriptor in bitmapList is recycled in onDestroy, the result marker's too when
		// there are no results.
		bitmapList.add(bdDest); // 图片回收
		bitmapList.add(bd);

		/** 搜索列表 */
		doctorSearchList = MyApplication.getApplication().getClinicSearchList(); // 获取到当前页面的搜索列表
		LatLng centerLatLng = null;
		for (int i = 0; i < doctorSearchList.size(); i++) {
			Map<String, Object> map = doctorSearchList.get(i);
			LatLng latLng = new LatLng(Double.parseDouble(map.get("latitude")
					.toString()), Double.parseDouble(map.get("longitude")
					.toString()));
			System.out.println("------------" + i + "-latLng:" + latLng.latitude + ","
					+ latLng.longitude);
			OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd)
					.zIndex(9).draggable(true);
			Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
			// The click handler parses this index back, so a title of "2" leads to
			// doctorSearchList.get(2).
			mMarker.setTitle("" + i); // 结果列表索引
			bitmapList.add(bd); // 图片回收
			// The first row becomes the point the map centres on.
			if (i == 0) {
				centerLatLng = latLng;
			}
		}
		// With an empty list no row sets centerLatLng, so the map centres on the search
		// destination instead.
		if (centerLatLng == null) {
			centerLatLng = destLatLng;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng,
				10.0f); // 移动到第一个点，放大等级
		mBaiduMap.animateMapStatus(u);

		/** 点击事件 */
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The window's content is a Button built here, which fromView later renders into a
				// bitmap.
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setTextColor(Color.parseColor("#626262"));
				// This stays null for the destination marker, so its window shows text but does
				// nothing when tapped.
				InfoWindow.OnInfoWindowClickListener listener = null;
				String info = marker.getTitle();
				/** 搜索目的地 */
				if (info.startsWith("-1")) {
					button.setText(info.split("=")[1]);
					/** 搜索列表 */
				} else if (info != null) {
					// Tapping this window opens ClinicDoctorInfoActivity with the same seventeen
					// string fields the list screen sends on a row tap. "commentStar" is filled
					// from the row's "clinicCommentStar", and any missing key throws from
					// toString.
					final Map<String, Object> map = doctorSearchList.get(Integer
							.parseInt(info));
					button.setText(map.get("name").toString()); // 覆盖物显示内容
					listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							Map<String, String> dataMap = new HashMap<String, String>();
							Intent intent = new Intent(
									DoctorNearbyMapActivity.this,
									ClinicDoctorInfoActivity.class);
							intent.setAction("ACTION_TO_DOCTOR_INFO");
							dataMap.put("doctorId", map.get("id").toString()); // 医生专家id
							dataMap.put("doctorImgUrl", map.get("image").toString()); // 医生图片URL
							dataMap.put("doctorName", map.get("name").toString()); // 医生名字
							dataMap.put("doctorJob", map.get("job").toString()); // 医生职位
							dataMap.put("doctorStar", map.get("star").toString()); // 医生五星
							dataMap.put("doctorInfo", map.get("info").toString()); // 医生信息
							dataMap.put("clinicId", map.get("clinicId").toString()); // 诊所id
							dataMap.put("clinicName", map.get("clinicName").toString()); //诊所名称
							dataMap.put("clinicFee", map.get("clinicFee").toString()); //诊所收费
							dataMap.put("clinicAddr", map.get("clinicAddr").toString()); // 诊所地址
							dataMap.put("latitude", map.get("latitude").toString()); // 诊所坐标-纬度
							dataMap.put("longitude", map.get("longitude").toString()); // 诊所坐标-经度
							dataMap.put("serviceEmName",map.get("serviceEmName").toString()); //联系人名称
							dataMap.put("serviceEmNickName",map.get("serviceEmNickName").toString()); //联系人昵称
							dataMap.put("serviceEmHeadUrl",map.get("serviceEmHeadUrl").toString()); //联系人头像URL
							dataMap.put("institutionsDomain",map.get("institutionsDomain").toString()); //诊所域名
							dataMap.put("commentStar",map.get("clinicCommentStar").toString()); //诊所星级
							CommonUtil.setData(intent, dataMap);
							startActivity(intent);
						}
					};
				}
				LatLng ll = marker.getPosition();
				/** 使信息窗口显示在覆盖物上方 */
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), ll, -47,
						listener);
				// mInfoWindow only ever holds the most recently built window.
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the marker click as handled by this listener.
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed together with the activity, so it follows the
		// activity's visible lifecycle.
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
		// The location layer is turned off before the map view that owns mBaiduMap is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		for (BitmapDescriptor bitMap : bitmapList) {
			bitMap.recycle(); // 释放本地图片
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The slide transition runs on every finish, including the one from the right header
		// button, so leaving always slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
