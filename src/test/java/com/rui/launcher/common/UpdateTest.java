/*
 * Drives the update path under Robolectric: the boot's check posts a notification and an activity
 * intent with the DOWNLOAD_RUI action, that intent opens a dialog, and its OK button starts
 * DownloadService. Raising the installed versionCode to 2 and checking again must give only a
 * no-update toast.
 */
package com.rui.launcher.common;

import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.rui.launcher.common.download.DownloadInfo;
import com.rui.launcher.common.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class UpdateTest {

	/** The start's automatic check finds build 2, the dialog's OK downloads it; a current build gets no dialog. */
	@Test
	public void launcherUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		ActivityController<ActLauncher> controller = LauncherStart.boot();
		// A one-slot array, because the lambda below may only capture effectively final locals but
		// must hand the found intent out.
		Intent[] update = new Intent[1];
		assertTrue(idleUntil(() -> {
			// getNextStartedActivity removes each intent from the queue, so other activity starts
			// polled here are dropped for good.
			Intent i = shadowApp.getNextStartedActivity();
			if (i != null && "com.dorletec.tv.launcher.action.DOWNLOAD_RUI".equals(i.getAction())) {
				update[0] = i;
			}
			return update[0] != null;
		}, 10000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.rui_update_new_content),
				shadowOf(shadowOf(nm).getNotification(NotiManager.ID_RUI_UPDATE)).getContentText());

		// Hands the captured intent to the running activity through onNewIntent, which is what
		// opens the update dialog read below.
		controller.newIntent(update[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2.0: faster home screen, weather for more cities.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's follow-up work is posted to the main looper, so it must run before the
		// service start shows up in the queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowApp.getNextStartedService();
		// Other services started during boot come first in the queue and are skipped.
		while (!DownloadService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowApp.getNextStartedService();
		}
		// Without DownloadInfo's class loader the Parcelable extra could not be rebuilt.
		service.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
		DownloadInfo info = service.getParcelableExtra(DownloadService.EXTRA_DOWNLOAD_INFO);
		assertEquals("http://update.example/apk/com.dorletec.tv.launcher.apk", info.url);

		// The stub update server answers hasNewVersion false when its release versionCode is not
		// greater than the sent one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		LauncherApplication.requestRUIUpdate(app, false);
		assertTrue(idleUntil(() -> app.getString(R.string.rui_no_update).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The same dialog object proves the second check built no new one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowApp.getNextStartedActivity());
	}
}
