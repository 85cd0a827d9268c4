/*
 * Checks three all-apps pieces without booting the launcher. It covers how AllAppsList tracks
 * added, modified and removed entries as packages change, how MemoryCache evicts
 * least-recently-used bitmaps within a byte budget, and how ClassifiedList counts pages in the
 * alphabetical and per-category views. Packages are put into the shadow package manager with
 * LauncherStart.install before the list reads them. MemoryCache and ClassifiedList are used as
 * singletons, so the test resets or clears them first.
 */
package com.dorletec.tv.launcher.allapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;

import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.bitmap.MemoryCache;
import com.dorletec.tv.launcher.data.MainLauncherData;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AllAppsRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** AllAppsList: a package added, updated, removed fills added, modified, removed. */
	@Test
	public void packageChanges() {
		AllAppsList list = new AllAppsList(BitmapCache.getInstance());
		ComponentName notes = LauncherStart.install("com.example.notes", "Notes", "#8E24AA");
		ComponentName chess = LauncherStart.install("com.rui.game.chess", "Chess", "#43A047");
		list.addPackage(app, "com.example.notes");
		// The repeated add must not duplicate: after three calls, data and added both hold two
		// entries.
		list.addPackage(app, "com.example.notes");
		list.addPackage(app, "com.rui.game.chess");
		assertEquals(2, list.data.size());
		assertEquals(2, list.added.size());
		assertEquals(notes, list.added.get(0).componentName);
		assertEquals("Notes", list.added.get(0).title);

		// Reinstalling with a new label and updating changes the existing entry in place, so
		// modified holds the same object as added, now titled "Notes Pro".
		LauncherStart.install("com.example.notes", "Notes Pro", "#8E24AA");
		list.updatePackage(app, "com.example.notes");
		assertSame(list.added.get(0), list.modified.get(0));
		assertEquals("Notes Pro", list.modified.get(0).title);
		assertEquals(2, list.data.size());

		list.removePackage(app, "com.rui.game.chess");
		assertEquals(chess, list.removed.get(0).componentName);
		assertEquals(notes, list.data.get(0).componentName);
		// an update that leaves the package no launcher activity removes its apps
		shadowOf(app.getPackageManager()).removeActivity(notes);
		// removed keeps growing across calls, so the notes entry lands at index 1, after chess at
		// 0.
		list.updatePackage(app, "com.example.notes");
		assertEquals(0, list.data.size());
		assertEquals(notes, list.removed.get(1).componentName);
	}

	/** MemoryCache: bounded by bytes, evicts the least recently used; null bitmaps are ignored. */
	@Test
	public void memoryCache() {
		// Clearing the static instance makes getInstance build a cache with this test's size
		// instead of returning an earlier one.
		ReflectionHelpers.setStaticField(MemoryCache.class, "memoryCache", null);
		Bitmap a = bitmap(), b = bitmap(), c = bitmap(), d = bitmap();
		// Each 10x10 ARGB_8888 bitmap takes 400 bytes, so the budget of 1200 bytes holds exactly
		// three.
		MemoryCache cache = MemoryCache.getInstance(3 * a.getByteCount());
		cache.putBitmap("a", a);
		cache.putBitmap("b", b);
		cache.putBitmap("c", c);
		// Reading "a" makes it the most recently used, so when "d" would make four, "b" is the
		// oldest and is the one evicted.
		cache.getBitmap("a");
		cache.putBitmap("d", d);
		assertNull(cache.getBitmap("b"));
		assertSame(a, cache.getBitmap("a"));
		assertSame(c, cache.getBitmap("c"));
		assertSame(d, cache.getBitmap("d"));
		// Null puts neither overwrite the stored "a" nor create an entry for "e".
		cache.putBitmap("a", null);
		cache.putBitmap("e", null);
		assertSame(a, cache.getBitmap("a"));
		assertNull(cache.getBitmap("e"));
	}

	/** ClassifiedList: pages for N apps on the grid, alphabetical and per top category. */
	@Test
	public void pageCounts() {
		MainLauncherData mld = MainLauncherData.getInstance(app);
		// group is the number of icons on one grid page.
		int group = mld.getLongAxisCells() * mld.getShortAxisCells();
		ClassifiedList list = ClassifiedList.getInstance();
		list.enableClassfied(false);
		list.clear();
		// alphabetical: at least one page per tab (6), then one more per started grid
		list.add(item(0, -1));
		// A single app still gives six pages, one per tab.
		assertEquals(6, list.getScreenCounts(group));
		for (int i = 1; i < 6 * group; i++) {
			list.add(item(i, -1));
		}
		// The counts fit max(6, ceil(n / group)): 6·group apps give 6 pages, and one more app
		// gives 7.
		assertEquals(6, list.getScreenCounts(group));
		list.add(item(6 * group, -1));
		assertEquals(7, list.getScreenCounts(group));

		// classified: games (102xx) fill one grid and start another; empty categories keep a page
		list.enableClassfied(true);
		// group items with code 10201 fill one page exactly. The 10202 item then starts a second
		// page, and both codes count under key 102.
		for (int i = 0; i < group; i++) {
			list.add(item(i, 10201));
		}
		list.add(item(group, 10202));
		list.add(item(group + 1, -1));
		Map<Integer, Integer> pages = list.getCategoryScreens(group);
		assertEquals(2, (int) pages.get(102));
		// Category 103 has no items yet still gets one page.
		assertEquals(1, (int) pages.get(103));
		assertEquals(1, (int) pages.get(-1));
		// Six keys, one per tab.
		assertEquals(6, pages.size());
		// refilled while classified: the empty tabs keep their page
		list.setAll(new ArrayList<IconItemInfo>());
		assertEquals(6, list.getCategoryScreens(group).size());
	}

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each item gets a distinct package from i, so no two ComponentNames are equal; -1 serves as
	 * the uncategorised code.
	 */
	private static IconItemInfo item(int i, int category) {
		IconItemInfo item = new IconItemInfo();
		item.componentName = new ComponentName("app" + i, "app" + i + ".Main");
		item.category = category;
		return item;
	}
}
