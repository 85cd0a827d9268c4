/*
 * Checks that booting the launcher starts RUIAppService, and that the service goes to the
 * foreground with notification id 1, the launcher icon and the notify_view layout. It also checks
 * that the service is started again after a user-present broadcast and after it is destroyed. The
 * helper drains the application's queue of started-service intents, so each check sees only the
 * starts made since the previous drain.
 */
package com.dorletec.tv.launcher;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RUIAppServiceTest {

	/**
	 * Pops started-service intents until one names RUIAppService. Intents for other services are
	 * discarded on the way, and null means the queue ran dry.
	 */
	private static Intent nextRUIAppService(Application app) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (RUIAppService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void foregroundServiceRestartsOnUserPresent() {
		boot();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = nextRUIAppService(app);
		assertNotNull(started);
		// Flags 0 and start id 1 stand in for a single system start.
		ServiceController<RUIAppService> service = Robolectric.buildService(RUIAppService.class, started)
				.create().startCommand(0, 1);
		ShadowService shadow = shadowOf(service.get());
		Notification notification = shadow.getLastForegroundNotification();
		assertEquals(1, shadow.getLastForegroundNotificationId());
		assertEquals(R.drawable.ic_launcher, notification.icon);
		assertEquals(R.layout.notify_view, notification.contentView.getLayoutId());
		assertFalse(shadow.isForegroundStopped());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Broadcasts are delivered on the main looper, so it must be idled before the start queue
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The boot start was already popped above, so this intent comes from the user-present
		// broadcast.
		assertNotNull(nextRUIAppService(app));
		// destroyed, it starts itself again
		service.destroy();
		assertNotNull(nextRUIAppService(app));
	}
}
