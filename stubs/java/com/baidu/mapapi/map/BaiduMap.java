// Stand-in for the Baidu map SDK's BaiduMap: keeps markers, the info window and listeners, and calls them back on taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	final MapSurface surface;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private boolean myLocationEnabled;
	private MyLocationData locationData;

	BaiduMap(Context context)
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

	public void setMyLocationData(MyLocationData data)
	{
		locationData = data;
	}

	/** The data last given to setMyLocationData while the location layer is on, else null. */
	public MyLocationData getLocationData()
	{
		return myLocationEnabled ? locationData : null;
	}

	public void animateMapStatus(MapStatusUpdate update)
	{
		surface.moveTo(update.target == null ? null : update.target.latitude,
				update.target == null ? null : update.target.longitude, update.zoom);
	}

	/** Removes every marker and the info window. */
	public void clear()
	{
		markers.clear();
		surface.clear();
	}

	/** Adds a marker (the only kind of overlay); a tap on its view calls the marker click listener. */
	public Overlay addOverlay(OverlayOptions options)
	{
		MarkerOptions o = (MarkerOptions) options;
		ImageView v = new ImageView(surface.getContext());
		v.setImageResource(o.icon.resId);
		final Marker marker = new Marker(o.position);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				performMarkerClick(marker);
			}
		});
		markers.add(marker);
		surface.add(v, o.position.latitude, o.position.longitude, 0);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}

	/** Shows the window's view at its point (replacing any shown one); a tap on it calls its listener. */
	public void showInfoWindow(final InfoWindow window)
	{
		View v = window.bitmap.view;
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (window.listener != null)
				{
					window.listener.onInfoWindowClick();
				}
			}
		});
		surface.showInfoWindow(v, window.position.latitude, window.position.longitude, window.yOffset);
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

	/** A tap on this marker: calls the marker click listener (false when there is none). */
	public boolean performMarkerClick(Marker marker)
	{
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map at this point. */
	public void performMapClick(LatLng latLng)
	{
		if (mapClickListener != null)
		{
			mapClickListener.onMapClick(latLng);
		}
	}

	/** A tap on a map POI (the plain map draws none, so only callers make one). */
	public boolean performMapPoiClick(MapPoi poi)
	{
		return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
	}
}
