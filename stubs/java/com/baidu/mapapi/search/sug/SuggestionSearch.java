// Stand-in for the Baidu search SDK's SuggestionSearch: with no place data source every query answers "result not found".
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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

	/** Answers on the main looper with error RESULT_NOT_FOUND and no suggestions (null list). */
	public boolean requestSuggestion(SuggestionSearchOption option)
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
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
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
