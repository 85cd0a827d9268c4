/*
 * Robolectric checks of the home screen as LauncherStart.boot leaves it. homeScreen checks the
 * Live page's shortcut titles and icons, the seven dock entries, and the weather, clock and Wi-Fi
 * readouts; dockSections walks dock items 0-3 and Back; dockShortcutsOut checks the activities
 * started by items 4-6. Each test boots afresh and waits with idleUntil, since loading,
 * recommendations and weather arrive from background threads while the main looper is driven by
 * hand.
 */
package com.dorletec.tv.launcher;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorletec.tv.launcher.allapp.AllAppActivity;
import com.dorletec.tv.launcher.pageview.TvCellChild;
import com.dorletec.tv.launcher.workspace.DemantVideoFragment;
import com.dorletec.tv.launcher.workspace.GameFragment;
import com.dorletec.tv.launcher.workspace.LiveVideoFragment;
import com.dorletec.tv.launcher.workspace.MusicFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * A 960 by 540 landscape screen at mdpi, where one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeScreenTest {

	/**
	 * Only cells that are shown, in view-tree order, so comparisons depend on the on-screen order.
	 */
	private static List<String> titles(ActLauncher launcher) {
		List<String> found = new ArrayList<String>();
		for (TvCellChild cell : cells(launcher)) {
			found.add(text(cell, R.id.cell_textview));
		}
		return found;
	}

	/** Dock, top bar and the Live TV page with its shortcuts and their icons. */
	@Test
	public void homeScreen() {
		ActLauncher launcher = boot().get();
		View root = launcher.getWindow().getDecorView();
		assertTrue(launcher.getCurrnetShowFragment() instanceof LiveVideoFragment);
		// the live page's shortcuts once the recommendations (5 s after the start) replaced the defaults
		List<String> live = List.of("Togic Live", "News Live");
		// The wait's result is ignored; the assertEquals below then reports the titles actually
		// shown if it timed out.
		idleUntil(() -> live.equals(titles(launcher)), 15000);
		assertEquals(live, titles(launcher));

		ViewGroup dock = (ViewGroup) root.findViewById(R.id.tv_dock_bar);
		String[] names = {"TV", "Video", "Music", "Game", "Internet", "Settings", "Apps"};
		int[] icons = {R.drawable.icon_dock_tv, R.drawable.icon_dock_video, R.drawable.icon_dock_music,
				R.drawable.icon_dock_game, R.drawable.icon_dock_internet, R.drawable.icon_dock_setting,
				R.drawable.icon_dock_apps};
		// Fails first on a wrong count, before the loop indexes names and icons.
		assertEquals(7, dock.getChildCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(names[i], text(dock.getChildAt(i), R.id.dockTitle));
			ImageView icon = (ImageView) dock.getChildAt(i).findViewById(R.id.dockView);
			// Compares the resource id the drawable was built from, not its pixels.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// their icons, fetched from the icon server and kept in the database
		assertTrue(idleUntil(() -> cells(launcher).stream()
				.allMatch(c -> ReflectionHelpers.getField(c.findViewById(R.id.cell_image), "apkBitmap") != null), 10000));

		// Up to 20 s for the weather to fill the city; the temperature and condition are read
		// after it.
		assertTrue(idleUntil(() -> "London".equals(text(root, R.id.city)), 20000));
		assertEquals("9°C", text(root, R.id.temp));
		assertEquals("Fog", text(root, R.id.weather));
		Date now = new Date();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now), text(root, R.id.date));
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now), text(root, R.id.weekday));
		// Only the HH:mm shape is checked, since the minute can change during the test.
		assertTrue(text(root, R.id.time).matches("\\d\\d:\\d\\d"));
		ImageView wifi = (ImageView) root.findViewById(R.id.wifistate);
		assertEquals(R.drawable.wifi_level, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		assertEquals(4, wifi.getDrawable().getLevel()); // RSSI -55 is the full signal
	}

	/**
	 * Waits for a fragment of the given class with at least one cell, then requires each cell's
	 * category code, as decimal text, to start with code; for example "102" accepts 10201 but not
	 * 10401.
	 */
	private static void showsOnly(ActLauncher launcher, Class<?> page, String code) {
		assertTrue(page.getSimpleName(), idleUntil(() -> page.isInstance(launcher.getCurrnetShowFragment())
				&& !cells(launcher).isEmpty(), 10000));
		for (TvCellChild cell : cells(launcher)) {
			assertTrue(page.getSimpleName() + " " + titles(launcher),
					String.valueOf(cell.getInfo().categoryCode).startsWith(code));
		}
	}

	/**
	 * A key press is a down and an up event; both are dispatched.
	 */
	private static void back(ActLauncher launcher) {
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Dock items 0-3 show their category's page; Back returns to the previous one. */
	@Test
	public void dockSections() {
		ActLauncher launcher = boot().get();
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.tv_dock_bar);
		// Indexes follow the dock order in homeScreen: 1 Video, 2 Music, 3 Game, 0 TV.
		dock.getChildAt(1).performClick();
		showsOnly(launcher, DemantVideoFragment.class, "10401");
		dock.getChildAt(2).performClick();
		showsOnly(launcher, MusicFragment.class, "10403");
		dock.getChildAt(3).performClick();
		showsOnly(launcher, GameFragment.class, "102");
		dock.getChildAt(0).performClick();
		showsOnly(launcher, LiveVideoFragment.class, "10408");
		// After Video, Music, Game and TV, two Backs give Game then Music, so the pages are kept
		// as a history stack.
		back(launcher);
		showsOnly(launcher, GameFragment.class, "102");
		back(launcher);
		showsOnly(launcher, MusicFragment.class, "10403");
	}

	/** Internet opens the locale's browser URL, Settings the settings, Apps the all-apps screen. */
	@Test
	public void dockShortcutsOut() {
		ActLauncher launcher = boot().get();
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.tv_dock_bar);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drops the activities started during boot, so getNextStartedActivity returns only those
		// from the clicks below.
		app.clearNextStartedActivities();
		dock.getChildAt(4).performClick();
		Intent web = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://google.com/", web.getDataString());
		// The browser address is taken from the locale at click time; finally restores the US
		// locale even if the click throws.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			dock.getChildAt(4).performClick();
		} finally {
			Locale.setDefault(Locale.US);
		}
		// The second started activity is the one from the Chinese-locale click.
		assertEquals("http://m.baidu.com/?from=YOUR_BAIDU_FROM_ID", app.getNextStartedActivity().getDataString());
		dock.getChildAt(5).performClick();
		assertEquals(Settings.ACTION_SETTINGS, app.getNextStartedActivity().getAction());
		dock.getChildAt(6).performClick();
		Intent apps = app.getNextStartedActivity();
		assertNotNull(apps);
		// Apps opens the launcher's own AllAppActivity by explicit component.
		assertEquals(AllAppActivity.class.getName(), apps.getComponent().getClassName());
	}
}
