// Stand-in for the Baidu search SDK's GeoCoder: with no address data source every query answers "result not found".
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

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

	/** Answers on the main looper with an empty result whose error is RESULT_NOT_FOUND. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option)
	{
		final OnGetGeoCoderResultListener l = listener;
		if (l == null)
		{
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				l.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
