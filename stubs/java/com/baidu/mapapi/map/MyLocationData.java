// Stand-in for the Baidu map SDK's MyLocationData: the plain map draws no location dot, so only the position is kept.
package com.baidu.mapapi.map;

public class MyLocationData
{
	public final double latitude;
	public final double longitude;

	MyLocationData(Builder b)
	{
		latitude = b.latitude;
		longitude = b.longitude;
	}

	public static class Builder
	{
		double latitude;
		double longitude;

		public Builder latitude(double latitude)
		{
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude)
		{
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy)
		{
			return this;
		}

		public Builder direction(float direction)
		{
			return this;
		}

		public MyLocationData build()
		{
			return new MyLocationData(this);
		}
	}
}
