// Stand-in for the Baidu map SDK's NaviParaOption: no navigation app is installed, so the route ends are not kept.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption
{
	public NaviParaOption startPoint(LatLng point)
	{
		return this;
	}

	public NaviParaOption endPoint(LatLng point)
	{
		return this;
	}

	public NaviParaOption startName(String name)
	{
		return this;
	}

	public NaviParaOption endName(String name)
	{
		return this;
	}
}
