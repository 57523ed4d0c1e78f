// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding from the place table (search.core.PlaceTable).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder
{
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Answers on the main looper with the place nearest the option's point within 2 km (its address, location and
	 * city); with none, an empty result whose error is RESULT_NOT_FOUND.
	 */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option)
	{
		if (listener == null)
		{
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				PlaceTable.Place p = PlaceTable.nearest(option.location.latitude, option.location.longitude);
				result.error = p == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
				if (p != null)
				{
					result.address = p.address;
					result.location = new LatLng(p.latitude, p.longitude);
					result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
					result.addressDetail.city = p.city;
				}
				if (listener != null)
				{
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener; a lookup still under way then answers no one. */
	public void destroy()
	{
		listener = null;
	}
}
