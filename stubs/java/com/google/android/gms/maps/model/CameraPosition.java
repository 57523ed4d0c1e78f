// Stand-in for Google Maps' CameraPosition.
package com.google.android.gms.maps.model;

public class CameraPosition
{
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	CameraPosition(Builder b)
	{
		target = b.target;
		zoom = b.zoom;
		tilt = b.tilt;
		bearing = b.bearing;
	}

	public static class Builder
	{
		LatLng target;
		float zoom;
		float tilt;
		float bearing;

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
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing)
		{
			this.bearing = bearing;
			return this;
		}

		public CameraPosition build()
		{
			return new CameraPosition(this);
		}
	}
}
