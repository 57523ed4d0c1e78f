// Stand-in for Google Maps' UiSettings: the plain map has no buttons or gestures, so these change nothing.
package com.google.android.gms.maps;

public class UiSettings
{
	public void setMyLocationButtonEnabled(boolean enabled)
	{
	}

	public void setMapToolbarEnabled(boolean enabled)
	{
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
	}
}
