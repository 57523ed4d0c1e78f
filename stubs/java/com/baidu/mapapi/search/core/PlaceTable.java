// Part of the Baidu search stand-ins, also read by the test host's Geocoder shadow: the small place table
// stubs/places/places.tsv (name, address, city, district, country, latitude, longitude), a classpath resource.
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlaceTable
{
	public static class Place
	{
		public final String name, address, city, district, country;
		public final double latitude, longitude;

		Place(String[] f)
		{
			name = f[0];
			address = f[1];
			city = f[2];
			district = f[3];
			country = f[4];
			latitude = Double.parseDouble(f[5]);
			longitude = Double.parseDouble(f[6]);
		}
	}

	private static List<Place> places;

	private static synchronized List<Place> places()
	{
		if (places == null)
		{
			List<Place> list = new ArrayList<Place>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(PlaceTable.class.getResourceAsStream("/places.tsv"), "UTF-8")))
			{
				in.readLine();
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					if (!line.trim().isEmpty())
					{
						list.add(new Place(line.split("\t")));
					}
				}
			}
			catch (IOException e)
			{
				throw new IllegalStateException("place table unreadable", e);
			}
			places = list;
		}
		return places;
	}

	/** The places whose name contains the keyword, only those of the city when one is given. */
	public static List<Place> named(String keyword, String city)
	{
		List<Place> found = new ArrayList<Place>();
		for (Place p : places())
		{
			if (p.name.contains(keyword) && (city == null || city.isEmpty() || p.city.equals(city)))
			{
				found.add(p);
			}
		}
		return found;
	}

	/** The place nearest the point within 2 km, or null when there is none. */
	public static Place nearest(double latitude, double longitude)
	{
		Place best = null;
		double bestMeters = 2000;
		for (Place p : places())
		{
			double dLat = Math.toRadians(p.latitude - latitude);
			double dLng = Math.toRadians(p.longitude - longitude);
			double h = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(p.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
			double meters = 2 * 6371000 * Math.asin(Math.sqrt(h));
			if (meters <= bestMeters)
			{
				best = p;
				bestMeters = meters;
			}
		}
		return best;
	}
}
