/*
 * Drives the launcher's shortcut cells under Robolectric: opening installed and missing apps, the
 * download-and-install path, icon loading when a cell is rebound, and the cell menu opened by long
 * press or MENU. Small helpers read the page titles, count favorites rows by a SQL where clause,
 * wait for the recommendation refresh, and take the next started activity or service whose intent
 * URI contains a given string. Several checks, such as the startCount values, build up over the
 * steps of one test, so those steps must run in their written order.
 */
package com.dorletec.tv.launcher.workspace;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.bitmap.MemoryCache;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.pageview.TvCellChild;
import com.dorletec.tv.launcher.pageview.TvChildImageView;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.dorletec.tv.launcher.shortcut.TvShortcutIconLoadTask;
import com.rui.launcher.common.download.DownloadInfo;
import com.rui.launcher.common.download.DownloadService;
import com.rui.launcher.common.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ShortcutTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The titles come in the order cells(launcher) returns them, so comparing them with List.of
	 * also checks their order.
	 */
	private static List<String> titles(ActLauncher launcher) {
		List<String> titles = new ArrayList<String>();
		for (TvCellChild cell : cells(launcher)) {
			titles.add(text(cell, R.id.cell_textview));
		}
		return titles;
	}

	/**
	 * This takes the first cell with a matching title, and an absent title makes indexOf return
	 * -1, so get throws IndexOutOfBoundsException.
	 */
	private static TvCellChild cell(ActLauncher launcher, String title) {
		return cells(launcher).get(titles(launcher).indexOf(title));
	}

	/**
	 * The where clause is raw SQL with no selection arguments, and a null where counts every row.
	 */
	private int favorites(String where) {
		try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, where, null, null)) {
			return c.getCount();
		}
	}

	/** Waits until the recommendations have replaced the shortcuts (their n icons are in the database). */
	private void refreshed(int n) {
		// The refresh counts as done when exactly n rows keep their icon in the database (iconFrom
		// 3), and settle then lets pending work finish before any cell is read.
		assertTrue(idleUntil(() -> favorites("iconFrom = 3") == n, 20000));
		LauncherStart.settle();
	}

	/** The next started activity (or service) whose intent names what; others are skipped. */
	private Intent next(boolean service, String what, long ms) {
		// The one-element array lets the lambda hand the matching intent back out.
		Intent[] hit = new Intent[1];
		// The result of idleUntil is ignored, so on a timeout hit[0] stays null, which callers use
		// to assert that nothing was started.
		idleUntil(() -> {
			// Each poll drains the shadow's queue of started intents, and intents that don't match
			// are consumed, so a later call can't see them.
			for (Intent i; (i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null;) {
				// The match runs on the intent's URI form, so a package, an action or a class name
				// can all serve as what.
				if (i.toUri(0).contains(what)) {
					hit[0] = i;
					return true;
				}
			}
			return false;
		}, ms);
		return hit[0];
	}

	/** An installed app starts; a missing one is downloaded and installed; the most used comes first. */
	@Test
	public void openShortcut() throws Exception {
		ActLauncher launcher = boot().get();
		// This waits until six rows hold icons stored in the database before the page is read.
		refreshed(6);
		assertEquals(List.of("Togic Live", "News Live"), titles(launcher));

		cell(launcher, "Togic Live").performClick();
		assertEquals(new ComponentName("com.togic.livevideo", "com.togic.livevideo.MainActivity"),
				next(false, "com.togic.livevideo", 5000).getComponent());

		cell(launcher, "News Live").performClick();
		// Clicking the missing app opens a confirm dialog instead of starting an activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News Live", shadowOf(dialog).getTitle().toString());
		assertEquals("News Live is not installed yet. Download it now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent service = next(true, "DownloadService", 5000);
		// The class loader is set so that the DownloadInfo parcelable in the extras can be read.
		service.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
		assertEquals("http://update.example/apk/com.rui.news.apk",
				((DownloadInfo) service.getParcelableExtra(DownloadService.EXTRA_DOWNLOAD_INFO)).url);

		// The service is built and started by hand with the captured intent, because under
		// Robolectric a started service doesn't run by itself.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// The wait is longer here because the download must write the file before the installer
		// intent appears.
		Intent installer = next(false, "package-archive", 10000);
		File apk = FileUtil.getArchiveFileByComponent(app, new ComponentName("com.rui.news", "com.rui.news.MainActivity"), 0);
		// The saved archive must equal the stub apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/com.rui.news.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// the second click finds the saved file
		cell(launcher, "News Live").performClick();
		// The second click goes straight to the installer, with the same file.
		assertEquals(Uri.fromFile(apk), next(false, "package-archive", 5000).getData());
		// A zero wait polls only once, so null here means no download service was started.
		assertNull(next(true, "DownloadService", 0));
		// The same dialog object as before shows that no new confirm dialog was opened.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// The installed app was started once and the missing one was counted twice, once per
		// click, and the higher count moves its cell to the front.
		assertEquals(1, favorites("packageName = 'com.togic.livevideo' AND startCount = 1"));
		assertEquals(1, favorites("packageName = 'com.rui.news' AND startCount = 2"));
		assertTrue(idleUntil(() -> titles(launcher).equals(List.of("News Live", "Togic Live")), 5000));
	}

	/** A cell rebound while its icon still loads keeps the new item's icon, not the late one. */
	@Test
	public void reboundCellKeepsItsIcon() {
		// Two packages are installed through the test helper, each with a title and an icon
		// colour.
		LauncherStart.install("com.example.notes", "Notes", "#8E24AA");
		LauncherStart.install("com.rui.game.chess", "Chess", "#43A047");
		TVShortcutInfo chess = new TVShortcutInfo(app, "com.rui.game.chess");
		TvChildImageView view = new TvChildImageView(app);
		view.setItem(chess);
		// This waits for the first item's icon to load and keeps that bitmap so it can be compared
		// by identity later.
		assertTrue(idleUntil(() -> ReflectionHelpers.getField(view, "apkBitmap") != null, 5000));
		Bitmap icon = ReflectionHelpers.getField(view, "apkBitmap");
		TVShortcutInfo notes = new TVShortcutInfo(app, "com.example.notes");
		// The second item's cached bitmap is dropped so that its icon load is still pending when
		// the view switches back.
		BitmapCache.getInstance().releaseBitmap(TvShortcutIconLoadTask.getTaskKey(notes));
		view.setItem(notes);
		view.setItem(chess);
		LauncherStart.settle();
		// The check is by identity: the late load for the second item must not replace the icon of
		// the item now bound.
		assertSame(icon, ReflectionHelpers.getField(view, "apkBitmap"));
	}

	/**
	 * Opens a cell's menu with a MENU key on the focused cell or with a long click, then clicks
	 * the row with the given view id; a row of 0 leaves the menu open.
	 */
	private Dialog menu(ActLauncher launcher, String title, boolean key, int row) {
		TvCellChild cell = cell(launcher, title);
		if (key) {
			cell.requestFocus();
			// Only the key-down event is sent.
			launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		} else {
			cell.performLongClick();
		}
		// This takes the newest dialog, so the menu must be the last dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		if (row != 0) {
			dialog.findViewById(row).performClick();
		}
		return dialog;
	}

	/** Long press or MENU on a cell opens its menu; each row does its part; a restart keeps the changes. */
	@Test
	public void shortcutMenu() throws Exception {
		// The controller is kept so this activity can be destroyed before the restart at the end.
		ActivityController<ActLauncher> controller = boot();
		ActLauncher launcher = controller.get();
		refreshed(6);
		// Each menu call opens a fresh menu, and next() checks that the chosen row started the
		// expected intent.
		menu(launcher, "Togic Live", false, R.id.dialogOpen);
		assertEquals(new ComponentName("com.togic.livevideo", "com.togic.livevideo.MainActivity"),
				next(false, "com.togic.livevideo", 5000).getComponent());
		menu(launcher, "Togic Live", true, R.id.dialogDelete);
		assertEquals("package:com.togic.livevideo", next(false, Intent.ACTION_DELETE, 5000).getDataString());
		menu(launcher, "Togic Live", true, R.id.dialogInfo);
		assertEquals("package:com.togic.livevideo",
				next(false, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 5000).getDataString());

		// a missing app can't be uninstalled nor shown in the details
		Dialog menu = menu(launcher, "News Live", false, 0);
		assertEquals(View.GONE, menu.findViewById(R.id.dialogDeleteLinear).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.dialogInfoLinear).getVisibility());
		// File Manager's icon is not a bitmap (as an adaptive or vector icon is not)
		shadowOf(app.getPackageManager()).addDrawableResolution("com.rui.tools.filemanager",
				app.getPackageManager().getApplicationInfo("com.rui.tools.filemanager", 0).icon, new ColorDrawable(Color.BLUE));
		// This opens the list for adding shortcuts from the menu that is still open.
		menu.findViewById(R.id.dialogaddSci).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// A condition that is always false makes this a fixed half-second idle, which gives the
		// list time to fill.
		idleUntil(() -> false, 500);
		List<TextView> names = new ArrayList<TextView>();
		LauncherStart.collect(list.getWindow().getDecorView(), TextView.class, names);
		Set<String> offered = new HashSet<String>();
		for (TextView name : names) {
			// Only the grid's name views count, so the dialog's other TextViews are ignored.
			if (name.getId() == R.id.cleaner_dialog_grid_text) {
				offered.add(name.getText().toString());
				if (List.of("Notes", "File Manager").contains(name.getText().toString())) {
					name.performClick();
				}
			}
		}
		// only the installed apps that have no shortcut yet (the launcher is one)
		assertEquals(Set.of("Chess", "File Manager", "Notes", "RUI Launcher"), offered);
		// Confirming the list should turn both clicked apps into cells.
		list.findViewById(R.id.cleaner_dialog_positive_button).performClick();
		assertTrue(idleUntil(() -> titles(launcher).containsAll(List.of("Notes", "File Manager")), 5000));
		String filesIcon = TvShortcutIconLoadTask.getTaskKey(cell(launcher, "File Manager").getInfo());
		// An icon that isn't a bitmap must still reach the memory cache under the cell's key.
		assertTrue(idleUntil(() -> MemoryCache.getInstance(0).getBitmap(filesIcon) != null, 5000));
		// This click raises the added shortcut's start count, which is checked after the restart.
		cell(launcher, "Notes").performClick();

		// This row removes the shortcut from the page and leaves the app installed.
		menu(launcher, "Togic Live", true, R.id.dialogdeleteSci);
		assertTrue(idleUntil(() -> !titles(launcher).contains("Togic Live"), 5000));

		// a restart: the recommendations come again (they first delete the rows) and the apps are classified
		controller.pause().stop().destroy();
		// The hook is set before boot so that the refresh after the restart is seen.
		AtomicBoolean refreshed = LauncherStart.favoritesChange();
		ActLauncher again = boot().get();
		assertTrue(idleUntil(refreshed::get, 20000));
		LauncherStart.settle();
		// A set is compared here because start counts can reorder the cells.
		assertEquals(Set.of("News Live", "Notes", "File Manager"), new HashSet<String>(titles(again)));
		assertEquals(0, favorites("packageName = 'com.togic.livevideo'"));
		// The start counts (long press, click) survive the refresh, also an added shortcut's
		assertEquals(1, favorites("packageName = 'com.rui.news' AND startCount = 1"));
		assertEquals(1, favorites("packageName = 'com.example.notes' AND startCount = 1"));
	}
}
