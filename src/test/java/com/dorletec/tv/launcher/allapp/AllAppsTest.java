/*
 * Exercises the all-apps screen opened from dock item 6. It checks the sorted titles, the six
 * workspace screens and six named tabs, launching an app, the per-app dialog with its open,
 * uninstall and app-info rows, and the new-app badge that disappears once an app is opened. Static
 * helpers find AppIcon views by walking the decor view and read titles and badges from them, and
 * AllAppsPackagesTest reuses these helpers. Screens opened later see the badge state left by
 * earlier launches.
 */
package com.dorletec.tv.launcher.allapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.icon.AppIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AllAppsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Dock item 6 opens the all-apps screen; tabs, launch, per-app menu, new-app badge. */
	@Test
	public void allApps() {
		ActLauncher launcher = LauncherStart.boot().get();
		AllAppActivity all = open(launcher);
		assertEquals(Arrays.asList("Chess", "File Manager", "MoreTV", "Notes", "RUI Launcher", "Togic Live",
				"YouTube"), titles(all));
		AppsWorkspace workspace = ((AllApps2D) all.findViewById(R.id.all_apps_view)).getAppsWorkspace();
		assertTrue(workspace.getChildAt(0) instanceof AppsCellLayout);
		assertEquals(6, workspace.getChildCount());
		ViewGroup tabs = (ViewGroup) all.findViewById(R.id.allapp_indicator);
		String[] names = all.getResources().getStringArray(R.array.all_app_indicator_title);
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], LauncherStart.text(tabs.getChildAt(i), R.id.indicator_title));
		}
		// Starting from screen 3, focusing tab 4 must leave the workspace on screen 0 with no
		// scroll.
		workspace.setCurrentScreen(3);
		assertTrue(tabs.getChildAt(4).requestFocus());
		assertEquals(0, workspace.getCurrentScreen());
		assertEquals(0, workspace.getScrollX());

		AppIcon youtube = icon(all, "YouTube");
		// YouTube starts with the badge. Clicking it starts its main activity and clears the
		// badge.
		assertTrue(badge(youtube));
		youtube.performClick();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals("com.google.android.youtube.MainActivity", launch.getComponent().getClassName());
		assertFalse(badge(youtube));

		// rows and actions are parallel arrays: dialog row i must start an intent with actions[i].
		int[] rows = {R.id.dialogOpen, R.id.dialogDelete, R.id.dialogInfo};
		String[] actions = {Intent.ACTION_MAIN, Intent.ACTION_DELETE, Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
		for (int i = 0; i < rows.length; i++) {
			AppIcon notes = icon(all, "Notes");
			// The delete round opens the menu with the MENU key on the focused icon, while the
			// other rounds use a long click, so both ways of opening the menu are covered.
			if (i == 1) {
				assertTrue(notes.requestFocus());
				all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			} else {
				notes.performLongClick();
			}
			Dialog menu = ShadowDialog.getLatestDialog();
			assertTrue(menu.isShowing());
			menu.findViewById(rows[i]).performClick();
			assertFalse(menu.isShowing());
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(actions[i], started.getAction());
			// Open is checked by its component; delete and app info are checked by their
			// "package:" data URI.
			assertEquals(i == 0 ? "com.example.notes/.MainActivity" : "package:com.example.notes",
					i == 0 ? started.getComponent().flattenToShortString() : started.getDataString());
		}

		// opened apps lose the badge for good; the launcher itself never had one
		AllAppActivity again = open(launcher);
		assertFalse(badge(icon(again, "YouTube")));
		assertFalse(badge(icon(again, "Notes")));
		// Chess was never opened, so it still shows the badge.
		assertTrue(badge(icon(again, "Chess")));
		assertFalse(badge(icon(again, "RUI Launcher")));
	}

	/** Dock item 6, then the recorded intent started; these helpers serve AllAppsPackagesTest too. */
	public static AllAppActivity open(ActLauncher launcher) {
		Application app = RuntimeEnvironment.getApplication();
		((ViewGroup) launcher.findViewById(R.id.tv_dock_bar)).getChildAt(6).performClick();
		// Under Robolectric the dock click only records the intent, so the activity is then built
		// from that intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, intent).setup().get();
		// Icons appear after idling, so this waits up to 20 s for exactly seven titles. A caller
		// with a different app count at this point fails the assertion.
		assertTrue(LauncherStart.idleUntil(() -> titles(all).size() == 7, 20000));
		return all;
	}

	static List<AppIcon> icons(Activity activity) {
		List<AppIcon> icons = new ArrayList<AppIcon>();
		// titles walks this same list, so an index in one matches the other.
		LauncherStart.collect(activity.getWindow().getDecorView(), AppIcon.class, icons);
		return icons;
	}

	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (AppIcon icon : icons(activity)) {
			titles.add(LauncherStart.text(icon, R.id.app_title));
		}
		return titles;
	}

	static AppIcon icon(Activity activity, String title) {
		// A missing title gives indexOf -1, and get(-1) then throws IndexOutOfBoundsException.
		return icons(activity).get(titles(activity).indexOf(title));
	}

	static boolean badge(AppIcon icon) {
		ImageView badge = (ImageView) icon.findViewById(R.id.top_right_icon);
		// A hidden badge view counts as no badge, even if its drawable is new_app_notify.
		return badge.isShown() && shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.new_app_notify;
	}
}
