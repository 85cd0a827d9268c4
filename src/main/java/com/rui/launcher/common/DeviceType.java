package com.rui.launcher.common;

/**
 * The kind of device the launcher runs on (3 is a TV), sent with the update check.
 */
public class DeviceType {

	private static int sDeviceType;

	public static void setMyDeviceType(int type) {
		sDeviceType = type;
	}

	public static int getMyDeviceType() {
		return sDeviceType;
	}
}
