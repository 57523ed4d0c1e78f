/*
 * Describes a place by title and city, with coordinates only when the four-argument constructor is
 * used.
 */
package com.quaterel.cliniconcloud.custom;

/**
 * 地点：名称、城市和坐标（未定位时 getLatLng() 为 null）
 */
public class MyPoi
{
	private String title;
	private String city;
	private MyLatLng latLng;

	/**
	 * Reuses the two-argument constructor for the texts and then adds the coordinates, so only
	 * this path sets latLng.
	 */
	public MyPoi(String title, double latitude, double longitude, String city)
	{
		this(title, city);
		this.latLng = new MyLatLng(latitude, longitude);
	}

	/** 没有坐标的地点 */
	public MyPoi(String title, String city)
	{
		this.title = title;
		this.city = city;
	}

	public String getTitle()
	{
		return title;
	}

	public String getCity()
	{
		return city;
	}

	public MyLatLng getLatLng()
	{
		return latLng;
	}
}
