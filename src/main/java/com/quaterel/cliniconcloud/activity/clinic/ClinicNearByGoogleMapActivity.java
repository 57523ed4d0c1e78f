/*
 * Shows the clinic search results on a Google map. Once the map fragment hands over its map, the
 * camera is centred and one marker is placed per clinic. Tapping a marker's info window opens that
 * clinic's detail screen. The clinic list is read from the application object, where the list
 * screen stores it before starting this activity. Each marker carries the clinic name as its title
 * and the clinic id as its snippet, so the click listener can recover the id without another
 * lookup.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseFragmentActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.List;
import java.util.Map;

public class ClinicNearByGoogleMapActivity extends BaseFragmentActivity implements OnMapReadyCallback {
	private final static String TAG = ClinicNearByGoogleMapActivity.class.getName();
	private GoogleMap mGoogleMap;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_near_by_google_map);
		ViewUtil.setHead(ClinicNearByGoogleMapActivity.this, getString(R.string.map_mode));
		ViewUtil.setBackBtn(ClinicNearByGoogleMapActivity.this);
		ViewUtil.setRightBtn(ClinicNearByGoogleMapActivity.this, R.drawable.ic_map_list, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right header button returns to the list by finishing this activity.
				finish();
			}
		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady runs later, asynchronously, once the map is ready; no map setup can happen
		// before that callback.
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setRotateGesturesEnabled(false);

		// 移动地图
		List<Map<String, Object>> datas = MyApplication.getApplication().getClinicSearchList();
		// With results, the camera centres on the first clinic at zoom 12; with a null or empty
		// list it uses the user's own position from the application object.
		if (datas != null && datas.size() > 0) {
			Map<String, Object> data = datas.get(0);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(Double.parseDouble(data.get("latitude").toString()), Double.parseDouble(data
							.get("longitude").toString())), 12));
		} else {
			LatLng mylatLng = new LatLng(MyApplication.getApplication().getMyPoi().getLatLng().getLatitude(),
					MyApplication.getApplication().getMyPoi().getLatLng().getLongitude());
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylatLng, 12));
		}
		if (datas != null) {
			// Latitude and longitude are stored as objects and parsed from their string form, so a
			// missing or non-numeric value throws here.
			for (Map<String, Object> hashMap : datas) {
				LatLng latLng = new LatLng(Double.parseDouble(hashMap.get("latitude").toString()),
						Double.parseDouble(hashMap.get("longitude").toString()));
				// The id goes into the snippet as text so the info window click can turn it back
				// into an int with Integer.parseInt.
				googleMap.addMarker(new MarkerOptions().position(latLng).title(hashMap.get("institutionsName").toString())
						.snippet(hashMap.get("id").toString()));
			}
		}
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(ClinicNearByGoogleMapActivity.this, ClinicInfoActivity.class);
				intent.putExtra("id", Integer.parseInt(marker.getSnippet()));
				ClinicNearByGoogleMapActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * getInfoWindow always returns a non-null view, so the map uses that full custom window. Both
	 * views are inflated once and reused for every marker, and render overwrites the title each
	 * time.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		private final View mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);

		CustomInfoWindowAdapter() {
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		/**
		 * Only the title is shown; the snippet holding the id stays out of the window.
		 */
		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			titleUi.setText(title);

		}
	}
}
