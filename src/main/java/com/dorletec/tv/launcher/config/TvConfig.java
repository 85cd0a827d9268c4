/*
 * Reads and saves the screen count in the app's default SharedPreferences under one key, and
 * returns 3 when no count has been saved.
 */
package com.dorletec.tv.launcher.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TvConfig {
	public static final int DEFAULT_SCREEN_COUNT = 3;

	public static final String SCREEN_COUNT = "screenCount";

	public static int getScreenCount(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(SCREEN_COUNT, DEFAULT_SCREEN_COUNT);
	}

	public static void saveScreenCount(Context context, int screenCount) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, and its boolean result is ignored.
		sp.edit().putInt(SCREEN_COUNT, screenCount).commit();
	}
}
