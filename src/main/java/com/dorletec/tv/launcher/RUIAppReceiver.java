package com.dorletec.tv.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by RUIAppService on USER_PRESENT. It starts the service again, as the service does
 * itself when it is destroyed.
 */
public class RUIAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, RUIAppService.class);
		context.startService(serviceIntent);
	}
}
