/*
 * Makes the connectivity shadow report no active network, then fires three manual requests (two
 * through LauncherApplication and one as the SET_NETWORK broadcast) and expects each to show the
 * no-network toast. Last, it sends the same broadcast from another package's context and expects
 * no toast at all.
 */
package com.rui.launcher.common;

import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class NoNetworkTest {

	/** Offline, each manual request tells the user there is no network. */
	@Test
	public void requestsWhileOffline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherStart.boot();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the shadow reports being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Runnable[] requests = {
				() -> LauncherApplication.requestRUIUpdate(app, false),
				() -> LauncherApplication.requestRecommendsUpdate(app, false),
				() -> app.sendBroadcast(new Intent("com.dorletec.tv.launcher.action.SET_NETWORK"))};
		for (Runnable request : requests) {
			// The toast record is reset so that each request's toast is counted on its own.
			ShadowToast.reset();
			request.run();
			// This waits for any toast to appear, then checks the text of the latest one.
			assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
			assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		}
		// another app's broadcast of the launcher's own action is not taken
		ShadowToast.reset();
		// createPackageContext needs this package to be installed, or it throws.
		app.createPackageContext("com.example.notes", 0)
				.sendBroadcast(new Intent("com.dorletec.tv.launcher.action.SET_NETWORK"));
		// Idling the main looper once lets any receiver run before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
