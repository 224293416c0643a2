// Stand-in for a Baidu location fix: latitude and longitude of a platform fix; no city is known.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude, longitude;

	BDLocation(Location fix) {
		// Platform coordinates as they are, unlike Baidu's, which come in the option's coordinate
		// type.
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return null;
	}
}
