/*
 * Shows one clinic on a Google map and hands turn-by-turn navigation to the Google Maps app.
 * initView reads the destination from the intent extras into endLatLng and endTitle, then asks the
 * map fragment for its map. onMapReady centres and marks that point once the map arrives, and the
 * header's right text builds a navigation intent from the same coordinates. Closing plays a
 * slide-back animation.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseFragmentActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import info.qualetro.simplehud.SimpleHUD;

/**
 * 导航到诊所 (Google). Shows the clinic as a marker; the right text hands navigation to Google
 * Maps, which starts from the device's own position, so the "Location" action needs nothing more.
 */
public class ClinicNavigationGoogleMapActivity extends BaseFragmentActivity implements OnMapReadyCallback {
	/**
	 * Filled in initView before getMapAsync is called, so onMapReady and the navigation click both
	 * read the set value.
	 */
	private LatLng endLatLng;
	private String endTitle;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_near_by_google_map);
		ViewUtil.setHead(this, getString(R.string.map_mode));
		ViewUtil.setBackBtn(this);
		endTitle = getIntent().getStringExtra("title");
		// Missing extras default to 0.0, as on the Baidu screen.
		endLatLng = new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is delivered later to onMapReady on this activity, so anything that needs
		// GoogleMap must wait for that callback.
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void initListener() {
		ViewUtil.setRightText(this, getString(R.string.navigation), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("google.navigation:q=" + endLatLng.latitude + "," + endLatLng.longitude));
				intent.setPackage("com.google.android.apps.maps");
				// resolveActivity returns null when no installed activity in that package handles
				// the uri, so a hint is shown instead of startActivity throwing
				// ActivityNotFoundException.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					SimpleHUD.showInfoMessage(ClinicNavigationGoogleMapActivity.this, getString(R.string.google_map_not_installed));
				}
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The blue dot needs the location permission already granted, or the map throws a
		// SecurityException; the own-location button is hidden just below.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		// Zoom 12 is applied before the marker is added, so the clinic opens in the middle of the
		// view.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 12));
		googleMap.addMarker(new MarkerOptions().position(endLatLng).title(endTitle));
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
