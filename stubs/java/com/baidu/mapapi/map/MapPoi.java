// Stand-in for the Baidu map SDK's MapPoi (a named point on the map; the app reads only its position).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi
{
	private final LatLng position;

	public MapPoi(String name, LatLng position)
	{
		this.position = position;
	}

	public LatLng getPosition()
	{
		return position;
	}
}
