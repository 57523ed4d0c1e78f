// Stand-in for the Baidu map SDK's BaiduMapNavigation: the Baidu Map app is not installed here.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation
{
	public static void openBaiduMapNavi(NaviParaOption option, Context context)
	{
		throw new BaiduMapAppNotSupportNaviException("百度地图未安装");
	}
}
