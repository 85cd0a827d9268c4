/*
 * Keeps a service running in the foreground. Creation promotes it with a custom notification, each
 * start registers a high-priority receiver for user-present broadcasts, and destruction starts the
 * service again.
 */
package com.dorletec.tv.launcher;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

public class RUIAppService extends Service{

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		// If building or posting the notification throws, the error is printed and the service
		// keeps running without foreground status.
		try {
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = "RUI Launcher";
			notification.when = System.currentTimeMillis();
			RemoteViews contentView = new RemoteViews(
							this.getPackageName(), R.layout.notify_view);
			notification.contentView = contentView;
			startForeground(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Sticky compatibility lets the system recreate the service after it is killed, though
		// such a restart need not deliver another start command.
		return START_STICKY_COMPATIBILITY;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		IntentFilter filter = new IntentFilter(
				"android.intent.action.USER_PRESENT");
		// Each start registers a new receiver instance at the highest priority.
		filter.setPriority(Integer.MAX_VALUE);
		RUIAppReceiver receiver = new RUIAppReceiver();
		registerReceiver(receiver, filter);
		
	}
	@Override
	public void onDestroy() {
		
		
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, RUIAppService.class);
		this.startService(serviceIntent);
	}
}
