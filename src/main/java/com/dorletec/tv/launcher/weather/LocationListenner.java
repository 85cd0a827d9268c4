package com.dorletec.tv.launcher.weather;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.dorletec.tv.launcher.LauncherApplication;

/**
 * Receives the positions of the Baidu location client (the zh_CN path) and looks up the weather
 * for each one. One instance serves the whole process.
 */
public class LocationListenner implements BDLocationListener {
	private static LocationListenner instance;
	private Context mContext;
	private WeahterUpdateCallback updateCallback = null;

	private LocationListenner() {
	}

	public static synchronized LocationListenner getInstance() {
		if (instance == null) {
			instance = new LocationListenner();
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setUpdateCallback(WeahterUpdateCallback callback) {
		updateCallback = callback;
	}

	/**
	 * Sets the options of the application's location client. Call it before the client starts.
	 */
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		LauncherApplication.locClient.setLocOption(option);
	}

	/**
	 * The weather lookup goes to the network, so it runs on its own thread.
	 */
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation == null) {
			return;
		}
		Location location = new Location("baidu");
		location.setLatitude(bdLocation.getLatitude());
		location.setLongitude(bdLocation.getLongitude());
		new Thread(new GetLocationTask(mContext, location, updateCallback)).start();
	}
}
