// Stand-in for the Baidu search SDK's SuggestionSearch: answers from the place table (search.core.PlaceTable).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch
{
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance()
	{
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Answers on the main looper with the places whose name contains the keyword, in the option's city when it
	 * names one; with none, error RESULT_NOT_FOUND and a null list.
	 */
	public boolean requestSuggestion(final SuggestionSearchOption option)
	{
		final OnGetSuggestionResultListener l = listener;
		if (l == null)
		{
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				SuggestionResult result = new SuggestionResult();
				List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (PlaceTable.Place p : PlaceTable.named(option.keyword, option.city))
				{
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.key = p.name;
					info.city = p.city;
					info.district = p.district;
					info.pt = new LatLng(p.latitude, p.longitude);
					list.add(info);
				}
				result.error = list.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
				result.suggestions = list.isEmpty() ? null : list;
				l.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy()
	{
		listener = null;
	}
}
