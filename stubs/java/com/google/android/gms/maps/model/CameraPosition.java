// Stand-in for Google Maps' CameraPosition: the plain map is flat and faces north, so tilt and bearing are not kept.
package com.google.android.gms.maps.model;

public class CameraPosition
{
	public final LatLng target;
	public final float zoom;

	CameraPosition(Builder b)
	{
		target = b.target;
		zoom = b.zoom;
	}

	public static class Builder
	{
		LatLng target;
		float zoom;

		public Builder target(LatLng target)
		{
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom)
		{
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt)
		{
			return this;
		}

		public Builder bearing(float bearing)
		{
			return this;
		}

		public CameraPosition build()
		{
			return new CameraPosition(this);
		}
	}
}
