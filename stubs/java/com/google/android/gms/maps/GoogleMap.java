// Stand-in for Google Maps' GoogleMap: keeps markers, the info window adapter and listeners, and calls them back on taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapSurface;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng latLng);
	}

	final MapSurface surface;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private boolean myLocationEnabled;

	GoogleMap(Context context)
	{
		surface = new MapSurface(context)
		{
			@Override
			protected void onTap(double lat, double lng)
			{
				performMapClick(new LatLng(lat, lng));
			}
		};
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	/**
	 * The device position from the system properties cliniconcloud.latitude/longitude while the
	 * my-location layer is on; null when it is off or the properties are unset.
	 */
	public Location getMyLocation()
	{
		if (!myLocationEnabled)
		{
			return null;
		}
		try
		{
			double lat = Double.parseDouble(System.getProperty("cliniconcloud.latitude"));
			double lng = Double.parseDouble(System.getProperty("cliniconcloud.longitude"));
			Location location = new Location("fused");
			location.setLatitude(lat);
			location.setLongitude(lng);
			return location;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public void moveCamera(CameraUpdate update)
	{
		surface.moveTo(update.target.latitude, update.target.longitude, update.zoom);
	}

	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	/** Adds a marker; a tap on its view shows its info window. */
	public Marker addMarker(MarkerOptions options)
	{
		final Marker marker = new Marker(options);
		ImageView v = new ImageView(surface.getContext());
		v.setImageResource(android.R.drawable.ic_menu_mylocation);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performMarkerClick(marker);
			}
		});
		markers.add(marker);
		surface.add(v, marker.getPosition().latitude, marker.getPosition().longitude, 0);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}

	/** Removes every marker and the info window. */
	public void clear()
	{
		markers.clear();
		surface.clear();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers()
	{
		return new ArrayList<Marker>(markers);
	}

	/** The view of the info window on show, or null. */
	public View getInfoWindowView()
	{
		return surface.getInfoWindow();
	}

	/**
	 * A tap on this marker: shows its info window (the adapter's getInfoWindow, else
	 * getInfoContents, else the title); a tap on that window calls the info window click listener.
	 */
	public void performMarkerClick(final Marker marker)
	{
		View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (v == null && infoWindowAdapter != null)
		{
			v = infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null)
		{
			v = new TextView(surface.getContext());
			((TextView) v).setText(marker.getTitle());
		}
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (infoWindowClickListener != null)
				{
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		int markerHeight = (int) (32 * surface.getResources().getDisplayMetrics().density);
		surface.showInfoWindow(v, marker.getPosition().latitude, marker.getPosition().longitude, -markerHeight);
	}

	/** A tap on the map at this point. */
	public void performMapClick(LatLng latLng)
	{
		if (mapClickListener != null)
		{
			mapClickListener.onMapClick(latLng);
		}
	}
}
