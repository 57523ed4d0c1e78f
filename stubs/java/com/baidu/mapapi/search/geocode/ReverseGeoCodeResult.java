// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult
{
	/**
	 * Only city here; Baidu's also has province, district.
	 */
	public static class AddressComponent
	{
		public String city;
	}

	String address;
	LatLng location;
	AddressComponent addressDetail;

	public String getAddress()
	{
		return address;
	}

	public LatLng getLocation()
	{
		return location;
	}

	public AddressComponent getAddressDetail()
	{
		return addressDetail;
	}
}
