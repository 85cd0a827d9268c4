/*
 * Stand-in for the location type of the Baidu location SDK (com.baidu.location), which cannot be
 * had here. Written from the launcher's use of it only.
 */
package com.baidu.location;

/**
 * A position in degrees.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
