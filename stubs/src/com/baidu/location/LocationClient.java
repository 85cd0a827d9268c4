/*
 * Stand-in for the location client of the Baidu location SDK (com.baidu.location), which cannot
 * be had here. Written from the launcher's use of it only: start() hands the device's last known
 * location (LocationManager) to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

public class LocationClient {
	private Context context;
	private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Takes the newest last known location of the enabled providers (GPS only when the option
	 * opens it) and hands it to every listener, on the calling thread. Nothing is handed over
	 * when there is none.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
				continue;
			}
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best == null) {
			return;
		}
		BDLocation bdLocation = new BDLocation(best.getLatitude(), best.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	/**
	 * The stand-in hands over a location only in start(), so there is nothing to stop.
	 */
	public void stop() {
	}
}
