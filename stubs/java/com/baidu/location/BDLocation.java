// Stand-in for the Baidu location SDK's BDLocation: a fix read from the cliniconcloud.* position properties.
package com.baidu.location;

public class BDLocation
{
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String country;

	BDLocation(double latitude, double longitude, String city, String country)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.country = country;
	}

	/**
	 * The position the system properties cliniconcloud.latitude/longitude/city/country give, or a
	 * failed location (no position, no address) when latitude or longitude is unset or not a number.
	 */
	static BDLocation fromSettings(boolean needAddress)
	{
		try
		{
			double lat = Double.parseDouble(System.getProperty("cliniconcloud.latitude"));
			double lng = Double.parseDouble(System.getProperty("cliniconcloud.longitude"));
			return new BDLocation(lat, lng,
					needAddress ? System.getProperty("cliniconcloud.city") : null,
					needAddress ? System.getProperty("cliniconcloud.country") : null);
		}
		catch (RuntimeException e)
		{
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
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
