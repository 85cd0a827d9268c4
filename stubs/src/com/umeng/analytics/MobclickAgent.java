/*
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), an outside
 * analytics service that cannot be had here. Only the calls the launcher makes; they do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
