package com.dorletec.tv.launcher.allapp;

import static com.dorletec.tv.launcher.allapp.AllAppsTest.badge;
import static com.dorletec.tv.launcher.allapp.AllAppsTest.icon;
import static com.dorletec.tv.launcher.allapp.AllAppsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.rui.launcher.common.services.ClassifiedInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Its own class (own JVM): the recommendations it waits for share static HTTP and thread pools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AllAppsPackagesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Package added / removed broadcasts update the open screen and the workspace. */
	@Test
	public void appsInstalledOrRemoved() {
		ActLauncher launcher = LauncherStart.boot().get();
		AllAppActivity all = AllAppsTest.open(launcher);
		LauncherStart.install("com.example.weather", "Weather", "#00897B");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		assertTrue(LauncherStart.idleUntil(() -> titles(all).contains("Weather"), 20000));
		assertEquals(Arrays.asList("Chess", "File Manager", "MoreTV", "Notes", "RUI Launcher", "Togic Live",
				"Weather", "YouTube"), titles(all));
		assertTrue(badge(icon(all, "Weather")));
		assertTrue(LauncherStart.idleUntil(() -> classifyRequest() != null, 20000));
		Intent request = classifyRequest();
		assertTrue(request.getBooleanExtra("autoMode", false));
		List<ClassifiedInfo> sent = request.getParcelableArrayListExtra("classifiedData");
		// once: the new app has one classifieds row
		assertEquals(1, sent.stream().filter(c -> c.component.getPackageName().equals("com.example.weather")).count());

		// the recommendations (5 s after the start) keep Togic Live on the workspace
		assertTrue(LauncherStart.idleUntil(() -> onWorkspace(launcher, "com.rui.news"), 40000));
		assertTrue(onWorkspace(launcher, "com.togic.livevideo"));
		// the reloads that the refresh's database writes start must not come after the removal
		LauncherStart.settle();
		// the activity first: Robolectric's removePackage leaves its intent filter behind
		shadowOf(app.getPackageManager()).removeActivity(
				new ComponentName("com.togic.livevideo", "com.togic.livevideo.MainActivity"));
		shadowOf(app.getPackageManager()).removePackage("com.togic.livevideo");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.togic.livevideo")));
		assertTrue(LauncherStart.idleUntil(() -> !titles(all).contains("Togic Live"), 20000));
		assertEquals(7, titles(all).size());
		assertTrue(LauncherStart.idleUntil(() -> !onWorkspace(launcher, "com.togic.livevideo"), 20000));
	}

	private Intent classifyRequest() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.dorletec.tv.launcher.action.CLASSIFY_REQUEST".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static boolean onWorkspace(ActLauncher launcher, String pkg) {
		for (TVShortcutInfo info : new ArrayList<TVShortcutInfo>(launcher.getItemDatas())) {
			if (pkg.equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}
}
