// Stand-in for Google Maps' UiSettings: the plain map has no buttons or gestures, so the flags are only kept.
package com.google.android.gms.maps;

public class UiSettings
{
	boolean myLocationButton = true;
	boolean mapToolbar = true;
	boolean rotateGestures = true;

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButton = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled)
	{
		mapToolbar = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
		rotateGestures = enabled;
	}
}
