// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (never found: no address data source).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult
{
	public static class AddressComponent
	{
		public String city;
	}

	public String getAddress()
	{
		return null;
	}

	public LatLng getLocation()
	{
		return null;
	}

	public AddressComponent getAddressDetail()
	{
		return null;
	}
}
