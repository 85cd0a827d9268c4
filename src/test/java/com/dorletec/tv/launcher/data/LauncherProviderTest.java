/*
 * Tests the favorites content provider in two ways. End to end, it boots the launcher, changes
 * shortcuts through the UI, restarts, and reads the rows back. Directly, it makes ContentResolver
 * calls that check URI forms, notification and selection rules, and the classifieds table. Helpers
 * turn a cursor column into strings and read the workspace cells as "package:startCount" pairs, so
 * both sources compare as lists. Waits go through idleUntil because the recommendations and
 * reloads finish on their own schedule.
 */
package com.dorletec.tv.launcher.data;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.favoritesChange;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.pageview.TvCellChild;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.rui.launcher.common.RLauncherSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LauncherProviderTest {

	/**
	 * Reads the column from every remaining row and then closes the cursor, so each call needs a
	 * fresh cursor.
	 */
	private static List<String> column(Cursor c, String name) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return values;
	}

	private static List<String> rows(ContentResolver cr) {
		// SQLite's || builds one "row" column such as "com.rui.cinema:1", ordered by _id.
		return column(cr.query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] {"packageName || ':' || startCount AS row"}, null, null, "_id"), "row");
	}

	private static List<String> packages(ActLauncher launcher) {
		List<String> found = new ArrayList<String>();
		for (TvCellChild cell : cells(launcher)) {
			found.add(cell.getInfo().packageName + ":" + cell.getInfo().startCount);
		}
		return found;
	}

	private static void shows(ActLauncher launcher, String... expected) {
		// The wait's result is ignored. The assertion that follows makes a timeout fail with both
		// lists shown.
		idleUntil(() -> List.of(expected).equals(packages(launcher)), 15000);
		assertEquals(List.of(expected), packages(launcher));
	}

	/** The defaults of default_workspace.xml; a removed shortcut and a start count survive a restart. */
	@Test
	public void shortcutsKept() {
		// A fresh provider under Robolectric starts with the eight rows of default_workspace.xml,
		// read here before any boot.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// the first start's database, before the recommendations (5 s after the start) replace it
		assertEquals(List.of("泰捷直播|Togic Live", "杰科IPTV|Geniatech IPTV", "电视猫|MoreTV", "优酷TV|Youku TV",
				"YouTube|YouTube", "瑞音乐|Rui Music", "象棋|Chess", "赛车|Racing"),
				column(cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null), "title"));
		ActivityController<ActLauncher> first = boot();
		ActLauncher launcher = first.get();
		// the recommendations replace the defaults; remove News Live with the shortcut menu
		shows(launcher, "com.togic.livevideo:0", "com.rui.news:0");
		// Long-clicking the second cell, News Live, opens the shortcut menu.
		cells(launcher).get(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.findViewById(R.id.dialogdeleteSci).performClick();
		shows(launcher, "com.togic.livevideo:0");
		// open Cinema (second on the video page) once
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.tv_dock_bar);
		// Dock item 1 switches the workspace to the video page.
		dock.getChildAt(1).performClick();
		shows(launcher, "com.moretv.android:0", "com.rui.cinema:0");
		// One launch of Cinema, which the second start reads back as a start count of 1.
		cells(launcher).get(1).performClick();

		first.pause().stop().destroy();
		// Taken before the restart, so the favorites change raised during the new start is not
		// missed.
		AtomicBoolean refreshed = favoritesChange();
		ActLauncher again = Robolectric.buildActivity(ActLauncher.class, first.getIntent()).setup().get();
		shows(again, "com.togic.livevideo:0");
		((ViewGroup) again.findViewById(R.id.tv_dock_bar)).getChildAt(1).performClick();
		// After the restart, the video page lists Cinema first with a count of 1, ahead of MoreTV.
		shows(again, "com.rui.cinema:1", "com.moretv.android:0");
		// and the recommendations of this start keep both changes
		List<String> kept = List.of("com.togic.livevideo:0", "com.moretv.android:0", "com.rui.cinema:1",
				"com.google.android.youtube:0", "com.rui.game.puzzle:0");
		assertTrue(idleUntil(refreshed::get, 15000));
		// Same wait-then-assert pattern as shows, against the database rows instead of the cells.
		idleUntil(() -> kept.equals(rows(cr)), 10000);
		assertEquals(kept, rows(cr));
	}

	/** Provider rules: URI forms, the id returned by insert, the notify parameter, the per-row selection. */
	@Test
	public void providerUris() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		List<Uri> changes = new ArrayList<Uri>();
		// Records every URI notified under favorites, descendants included, so notifications can
		// be counted.
		cr.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		ContentValues values = new ContentValues();
		values.put("packageName", "com.example.notes");
		values.put("categoryCode", 10401);
		// The no-notification URI inserts without notifying, which is why changes stays empty.
		Uri row = cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
		long id = ContentUris.parseId(row);
		assertEquals(List.of("favorites", String.valueOf(id)), row.getPathSegments());
		assertTrue(changes.isEmpty());
		// Nine rows: the eight defaults plus this insert.
		assertEquals(9, column(cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null), "_id").size());

		// a row URI joins the caller's selection
		values.clear();
		values.put("startCount", 3);
		String[] other = {"com.togic.livevideo"};
		// The row id matches but the package does not, so 0 rows change. The matching package then
		// updates 1 row and notifies once.
		assertEquals(0, cr.update(LauncherSettings.Favorites.getContentUri(id, true), values, "packageName = ?", other));
		assertEquals(1, cr.update(LauncherSettings.Favorites.getContentUri(id, true), values, "packageName = ?",
				new String[] {"com.example.notes"}));
		assertEquals(1, changes.size());
		assertEquals(List.of("3"), column(cr.query(LauncherSettings.Favorites.getContentUri(id, false),
				null, null, null, null), "startCount"));
		// without the parameter it notifies
		assertEquals(1, cr.delete(Uri.parse("content://com.android.launcher.dorletec.tv.settings/favorites/" + id), null, null));
		// The delete brings the notification count to two.
		assertEquals(2, changes.size());
		// A segment after the row id is not a known URI form, so the query throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> cr.query(Uri.withAppendedPath(row, "x"), null, null, null, null));

		// Inserted as 10601 then 10201; the unsorted query is expected to return 10201 first.
		for (int code : new int[] {10601, 10201}) {
			values.clear();
			values.put("component", "com.example.notes/.MainActivity");
			values.put("categoryCode", code);
			Uri classified = cr.insert(RLauncherSettings.Classifieds.CONTENT_URI, values);
			assertEquals("classifieds", classified.getPathSegments().get(0));
			// Each insert returns a classifieds URI with a positive row id.
			assertFalse(ContentUris.parseId(classified) <= 0);
		}
		assertEquals(List.of("10201", "10601"),
				column(cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null, null), "categoryCode"));
	}
}
