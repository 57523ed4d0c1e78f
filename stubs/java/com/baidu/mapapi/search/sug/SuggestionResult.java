// Stand-in for the Baidu search SDK's SuggestionResult (never found: no place data source).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult
{
	public static class SuggestionInfo
	{
		public String key;
		public String city;
		public String district;
		public LatLng pt;
	}

	/** Null: nothing is found. */
	public List<SuggestionInfo> getAllSuggestions()
	{
		return null;
	}
}
