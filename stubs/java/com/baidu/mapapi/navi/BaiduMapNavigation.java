// Stand-in for the Baidu map SDK's BaiduMapNavigation: no navigation is rebuilt; when the Baidu Map app is
// installed the route is handed on to it with a VIEW intent, else the app is not installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation
{
	static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviParaOption option, Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new BaiduMapAppNotSupportNaviException("百度地图未安装");
		}
		Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
				.appendQueryParameter("origin", "latlng:" + option.startPoint.latitude + "," + option.startPoint.longitude + "|name:" + option.startName)
				.appendQueryParameter("destination", "latlng:" + option.endPoint.latitude + "," + option.endPoint.longitude + "|name:" + option.endName)
				.appendQueryParameter("mode", "driving").build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(BAIDU_MAP_PACKAGE));
	}
}
