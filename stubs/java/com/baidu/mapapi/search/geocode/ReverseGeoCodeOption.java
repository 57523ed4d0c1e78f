// Stand-in for the Baidu search SDK's ReverseGeoCodeOption: with no address data source the point is not kept.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption
{
	public ReverseGeoCodeOption location(LatLng location)
	{
		return this;
	}
}
