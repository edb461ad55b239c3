/*
 * Stand-in for the Baidu location SDK's result type (the SDK is not to be had here): a latitude
 * and a longitude.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
