// Stand-in for the Baidu map SDK's UiSettings: the plain map has no gestures, so the flags are only kept.
package com.baidu.mapapi.map;

public class UiSettings
{
	boolean overlooking = true;
	boolean compass = true;
	boolean rotate = true;

	public void setOverlookingGesturesEnabled(boolean enabled)
	{
		overlooking = enabled;
	}

	public void setCompassEnabled(boolean enabled)
	{
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
		rotate = enabled;
	}
}
