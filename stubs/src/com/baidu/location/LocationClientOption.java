/*
 * Stand-in for the option type of the Baidu location SDK (com.baidu.location), which cannot be
 * had here. Written from the launcher's use of it only.
 */
package com.baidu.location;

/**
 * Options of a LocationClient.
 */
public class LocationClientOption {
	/* whether the GPS provider may be used besides the others */
	boolean openGps = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
