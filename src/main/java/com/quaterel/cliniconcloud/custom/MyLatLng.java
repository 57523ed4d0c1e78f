/*
 * Stores a fixed latitude and longitude pair; no setters exist, so the values never change after
 * construction.
 */
package com.quaterel.cliniconcloud.custom;

/**
 * 经纬度
 */
public class MyLatLng
{
	private double latitude;
	private double longitude;

	public MyLatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
