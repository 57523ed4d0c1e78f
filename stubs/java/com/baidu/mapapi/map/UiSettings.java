// Stand-in for the Baidu map SDK's UiSettings: the plain map has no gestures or compass, so these change nothing.
package com.baidu.mapapi.map;

public class UiSettings
{
	public void setOverlookingGesturesEnabled(boolean enabled)
	{
	}

	public void setCompassEnabled(boolean enabled)
	{
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
	}
}
