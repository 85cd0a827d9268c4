/*
 * Starts DownloadService straight from intents against the stub servers and checks its two
 * refusals: a second start for a URL already downloading gets a toast, and a package whose APK the
 * server lacks ends in a failure notification, with no archive saved and no install activity.
 */
package com.rui.launcher.common.download;

import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorletec.tv.launcher.R;
import com.rui.launcher.common.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The URL points at update.example/apk/, which the stub serves from stubs/data/apk by file
	 * name, or answers 404.
	 */
	private Intent download(String pkg) {
		return new Intent(app, DownloadService.class).putExtra(DownloadService.EXTRA_DOWNLOAD_INFO,
				new DownloadInfo(pkg, "http://update.example/apk/" + pkg + ".apk", 2, new ComponentName(pkg, pkg + ".MainActivity")));
	}

	/**
	 * Null when no notification with that id has been posted, so the wait below keeps polling
	 * until one appears.
	 */
	private String shown(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
	}

	/** A URL already downloading is refused; a file the server lacks is never installed. */
	@Test
	public void failedDownloads() {
		StubServers.start();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		service.withIntent(download("com.example.missing")).startCommand(0, 1);
		// A new startId with the same URL while the first download is still running; this one is
		// refused at once.
		service.withIntent(download("com.example.missing")).startCommand(0, 2);
		assertEquals(app.getString(R.string.rui_download_repeat), ShadowToast.getTextOfLatestToast());
		// The stub's 404 for the missing file is what leads to the failure text in notification
		// 3001.
		assertTrue(idleUntil(() -> app.getString(R.string.rui_download_fail_content).equals(shown(3001)), 10000));
		assertNull(FileUtil.getArchiveFileByComponent(app, new ComponentName("com.example.missing", "x"), 0));
		// No activity start means no install was attempted.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
