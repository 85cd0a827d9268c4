package com.rui.launcher.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class RUtilities {

	private static final String PREFS_NEW_APPS = "rui_new_apps";
	private static final String OPENED_PREFIX = "opened:";

	/**
	 * The identifier the servers get for this device: its ANDROID_ID.
	 */
	public static String getLicense(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the component's package was installed after the launcher and the app
	 * has not been opened from the all-apps screen since. The component is the short flattened
	 * form, e.g. "com.example.notes/.MainActivity".
	 */
	public static boolean isNewInstalledApp(Context context, String component) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NEW_APPS, Context.MODE_PRIVATE);
		if (sp.getBoolean(OPENED_PREFIX + component, false)) {
			return false;
		}
		ComponentName cn = ComponentName.unflattenFromString(component);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(cn.getPackageName(), 0);
			return pi.firstInstallTime > pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Marks the app as opened, so it no longer counts as new.
	 */
	public static void removeNewInstalledApp(Context context, String component) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NEW_APPS, Context.MODE_PRIVATE);
		sp.edit().putBoolean(OPENED_PREFIX + component, true).commit();
	}
}
