// Stand-in for the Baidu location SDK's BDLocation: a fix read from the cliniconcloud.* position properties.
package com.baidu.location;

public class BDLocation
{
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String country;

	BDLocation(int locType, double latitude, double longitude, String city, String country)
	{
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.country = country;
	}

	/**
	 * The position the system properties cliniconcloud.latitude/longitude/city/country give, or a
	 * failed location (type 62, no address) when latitude or longitude is unset or not a number.
	 */
	static BDLocation fromSettings(boolean needAddress)
	{
		try
		{
			double lat = Double.parseDouble(System.getProperty("cliniconcloud.latitude"));
			double lng = Double.parseDouble(System.getProperty("cliniconcloud.longitude"));
			return new BDLocation(TypeNetWorkLocation, lat, lng,
					needAddress ? System.getProperty("cliniconcloud.city") : null,
					needAddress ? System.getProperty("cliniconcloud.country") : null);
		}
		catch (RuntimeException e)
		{
			return new BDLocation(TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
	}

	public int getLocType()
	{
		return locType;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	/** Country followed by city, or null when neither is known. */
	public String getAddrStr()
	{
		if (city == null && country == null)
		{
			return null;
		}
		return (country == null ? "" : country) + (city == null ? "" : city);
	}

	public String getCity()
	{
		return city;
	}

	/** No street data source: always null. */
	public String getStreet()
	{
		return null;
	}

	public String getCountry()
	{
		return country;
	}

	/** No country code table: always null. */
	public String getCountryCode()
	{
		return null;
	}
}
