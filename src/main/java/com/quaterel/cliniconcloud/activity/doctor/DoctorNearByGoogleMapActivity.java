/*
 * Shows the doctors from the application's stored search list as markers on a Google map and opens
 * ClinicDoctorInfoActivity when a marker's info window is tapped. initView asks for the map
 * asynchronously. onMapReady then sets up the map and centres it at zoom 12 on the first result,
 * or on the user's stored position when there are no results. It adds one marker per result and
 * installs a title-only info window. Each marker's snippet holds its index in the list, which the
 * info-window click uses to find the row again. The right header button simply finishes the
 * activity.
 */
package com.quaterel.cliniconcloud.activity.doctor;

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
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorNearByGoogleMapActivity extends BaseFragmentActivity
		implements OnMapReadyCallback {
	private static final String TAG = DoctorNearByGoogleMapActivity.class.getName();
	/**
	 * Read in onMapReady. The click handler relies on this list keeping the order it had when the
	 * markers were added, because snippets hold indexes into it.
	 */
	private List<Map<String, Object>> doctorSearchList;
	private GoogleMap mGoogleMap;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_near_by_google_map);
		ViewUtil.setHead(this, getString(R.string.map_mode));
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightBtn(this, R.drawable.ic_map_list,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// All map setup waits for onMapReady, which the fragment calls once the map is available.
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
		// Shows the my-location dot but hides the built-in locate button and the map toolbar, and
		// turns off rotate gestures.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		doctorSearchList = MyApplication.getApplication().getClinicSearchList();
		// With results, the camera centres on the first doctor. With a null or empty list, it
		// falls back to the user's stored position; both cases use zoom level 12.
		if (doctorSearchList != null && doctorSearchList.size() > 0) {
			Map<String, Object> firstResult = doctorSearchList.get(0);
			// Coordinates are stored as objects, so they are turned into strings and then parsed.
			// A value that is not numeric throws NumberFormatException.
			googleMap
					.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							Double.parseDouble(firstResult.get("latitude")
									.toString()), Double
									.parseDouble(firstResult.get("longitude").toString())),
							12));
		} else {
			LatLng mylatLng = new LatLng(MyApplication.getApplication()
					.getMyPoi().getLatLng().getLatitude(), MyApplication
					.getApplication().getMyPoi().getLatLng().getLongitude());
			googleMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(mylatLng, 12));
		}
		// The loop condition repeats the null check, so a null list adds no markers instead of
		// throwing.
		for (int i = 0; doctorSearchList != null && i < doctorSearchList.size(); i++) {
			Map<String, Object> hashMap = doctorSearchList.get(i);
			LatLng latLng = new LatLng(Double.parseDouble(hashMap.get(
					"latitude").toString()), Double.parseDouble(hashMap.get(
					"longitude").toString()));
			// The snippet holds the row index as text; for example, the fourth result gets the
			// snippet "3".
			googleMap.addMarker(new MarkerOptions()
					.position(latLng).title(
							hashMap.get("name").toString())
					.snippet(""+i));
		}
		// Replaces the default info window with one that shows only the marker title.
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Parses the snippet back into an index; a snippet of "3" selects
				// doctorSearchList.get(3), the row that marker was built from.
				final Map<String, Object> map = doctorSearchList.get(
						Integer.parseInt(marker.getSnippet()));
				Map<String, String> dataMap = new HashMap<>();
				Intent intent = new Intent(
						DoctorNearByGoogleMapActivity.this,
						ClinicDoctorInfoActivity.class);
				intent.setAction("ACTION_TO_DOCTOR_INFO");

				// A missing key makes toString throw on null, and the tap then opens nothing.
				dataMap.put("doctorId", map.get("id").toString());
				dataMap.put("doctorImgUrl", map.get(
						"image").toString());
				dataMap.put("doctorName", map.get(
						"name").toString());
				dataMap.put("doctorJob", map.get(
						"job").toString());
				dataMap.put("doctorStar", map.get(
						"star").toString());
				dataMap.put("doctorInfo", map.get(
						"info").toString());
				// Besides the doctor fields, this passes the clinic, location and service fields,
				// and sends clinicCommentStar under the name commentStar.
				dataMap.put("clinicId", map.get("clinicId").toString());
				dataMap.put("clinicName", map.get("clinicName").toString());
				dataMap.put("clinicFee", map.get("clinicFee").toString());
				dataMap.put("clinicAddr", map.get(
						"clinicAddr").toString());
				dataMap.put("latitude", map.get("latitude").toString());
				dataMap.put("longitude", map.get("longitude").toString());
				dataMap.put("serviceEmName", map.get(
						"serviceEmName").toString());
				dataMap.put("serviceEmNickName", map.get(
						"serviceEmNickName").toString());
				dataMap.put("serviceEmHeadUrl", map.get("serviceEmHeadUrl")
						.toString());
				dataMap.put("institutionsDomain", map.get(
						"institutionsDomain").toString());
				dataMap.put("commentStar", map.get(
						"clinicCommentStar").toString());
				CommonUtil.setData(
						intent,
						dataMap);
				startActivity(intent);
			}
		});
	}

	/**
	 * Inflates both layouts once, in the constructor, and reuses the same views for every marker,
	 * overwriting the title each time.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mWindow;

		private final View mContents;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.custom_info_window,
					null);
			mContents = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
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
		 * Only the title text is filled; the snippet, which holds the row index, is never shown.
		 */
		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			titleUi.setText(title);
		}
	}
}
