/*
 * Holder shared through Location: setLocation is package-private, so only that class stores values
 * in it. It copies just the latitude and longitude of an Android fix into a new BDLocation.
 */
package com.cylalix.ic.location;

import com.baidu.location.BDLocation;

/**
 * Holds the last location found, or null when none came.
 */
public class LocationListener {

	public interface OnReceiveLocationListener {
		void onReceiveLocationFinish();
	}

	private BDLocation dbLocation;

	public BDLocation getDbLocation() {
		return dbLocation;
	}

	void setLocation(android.location.Location location) {
		if (location == null) {
			dbLocation = null;
			return;
		}
		dbLocation = new BDLocation();
		dbLocation.setLatitude(location.getLatitude());
		dbLocation.setLongitude(location.getLongitude());
	}
}
