/*
 * Stand-in for the listener type of the Baidu location SDK (com.baidu.location), which cannot be
 * had here. Written from the launcher's use of it only.
 */
package com.baidu.location;

/**
 * Told of each position the LocationClient finds.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
