// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

/**
 * Read-only here; Google Maps' Marker can also change its title, snippet and position, or be
 * removed.
 */
public class Marker
{
	private final MarkerOptions options;

	public Marker(MarkerOptions options)
	{
		this.options = options;
	}

	public String getTitle()
	{
		return options.title;
	}

	public String getSnippet()
	{
		return options.snippet;
	}

	public LatLng getPosition()
	{
		return options.position;
	}
}
