// Robolectric shadow for Android's Geocoder in the test host (tests and the start example), registered in
// src/test/resources/robolectric.properties: the device's geocoding service, answering getFromLocation with the
// nearest place within 2 km of the place table (stubs/places/places.tsv), else no address.
package shadows;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.search.core.PlaceTable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder
{
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
	{
		PlaceTable.Place p = PlaceTable.nearest(latitude, longitude);
		if (p == null)
		{
			return Collections.emptyList();
		}
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, p.address);
		address.setLocality(p.city);
		return Collections.singletonList(address);
	}
}
