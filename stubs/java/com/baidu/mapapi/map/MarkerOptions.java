// Stand-in for the Baidu map SDK's MarkerOptions: the plain map stacks markers in the order added and does not drag them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions
{
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex)
	{
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		return this;
	}
}
