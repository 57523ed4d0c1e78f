// Stand-in for the Baidu map SDK's Marker; its view on the map carries the title as content description.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay
{
	final LatLng position;
	final BitmapDescriptor icon;
	View view;
	private String title;

	Marker(MarkerOptions options)
	{
		position = options.position;
		icon = options.icon;
	}

	public void setTitle(String title)
	{
		this.title = title;
		view.setContentDescription(title);
	}

	public String getTitle()
	{
		return title;
	}

	public LatLng getPosition()
	{
		return position;
	}
}
