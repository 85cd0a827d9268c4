/*
 * Keeps a wifi status icon in step with the system. A single instance, created on the application
 * context, is registered for wifi state, signal strength and connectivity broadcasts, and it
 * updates the ImageView last passed to setView. setView must be called before register, because
 * the handled broadcasts write to that view; unRegister detaches the receiver and clears the view.
 */
package com.dorletec.tv.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

public class WifiStateReceiver extends BroadcastReceiver{
	private WifiManager wifiManager;
	private Context context;
	private ImageView imageView;
	private static WifiStateReceiver wsr;
	
	/**
	 * Creates the singleton on the first call; later calls ignore their context and return the
	 * same instance.
	 */
	public static WifiStateReceiver getInstance(Context c){
		if(wsr == null)
			wsr = new WifiStateReceiver(c.getApplicationContext());
		return wsr;
	}
	
	private WifiStateReceiver(Context c){
		context = c;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}
	public void register(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(wsr, filter);
	}
	
	public void unRegister(){
		try{
		context.unregisterReceiver(wsr);
		imageView = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setView(ImageView iv){
		imageView=iv;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					0);
			// The extra defaults to 0 when missing. Only the disabled and enabled states change
			// the icon; other states leave it as it was.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				System.out.println(" ==>WIFI_STATE_DISABLED");
				imageView.setImageResource(R.drawable.wifi_state_disable);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				System.out.println(" ==>WIFI_STATE_ENABLED");
				imageView.setImageResource(R.drawable.wifi_level);
				imageView.setImageLevel(getWifiLevel());
				checkNetWork();
				break;
			}
		} else {
			if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				imageView.setImageResource(R.drawable.wifi_level);
				imageView.setImageLevel(getWifiLevel());
			} else {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					System.out
							.println("==>ConnectivityManager.CONNECTIVITY_ACTION");
					checkNetWork();
				}
			}
		}
	}
	
	private void checkNetWork() {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
		
		
		
		if(networkInfos!=null){
			for (int i = 0; i < networkInfos.length; i++) {
				// Only entries whose type name is WIFI affect the icon: connected and available
				// shows the signal level, anything else shows the disabled drawable.
				if (networkInfos[i].getTypeName().equals("WIFI")) {
						if (networkInfos[i].isConnected()
								&& networkInfos[i].isAvailable()) {
							imageView.setImageResource(R.drawable.wifi_level);
							imageView.setImageLevel(getWifiLevel());
						} else {
							imageView.setImageResource(R.drawable.wifi_state_disable);
							
						}
					}
				}
			}
		
	}
	
	private int getWifiLevel() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// calculateSignalLevel maps the RSSI onto 5 buckets, from 0 for the weakest signal to 4
		// for the strongest, and that value becomes the drawable's image level.
		int level = 5;
		int strength = WifiManager.calculateSignalLevel(info.getRssi(), level);
		System.out.println(" strength=" + strength);
		return strength;
	}
}
