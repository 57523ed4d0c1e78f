// Stand-in for the Baidu search SDK's GeoCodeResult (never found: no address data source).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult
{
	public LatLng getLocation()
	{
		return null;
	}
}
