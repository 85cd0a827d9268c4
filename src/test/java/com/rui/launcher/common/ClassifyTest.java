/*
 * Checks the classification the launcher runs on its second start, which is set up by putting
 * LauncherTimes to 1 before boot. After classifying, the test reads each package's category code
 * from the classifieds table and checks the completion notification. It then uses the dock and the
 * all-apps screen to see that categories shape the pages. Last, it requests classification again
 * and expects the toast saying it is unnecessary.
 */
package com.rui.launcher.common;

import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AllAppActivity;
import com.dorletec.tv.launcher.allapp.AllAppsTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ClassifyTest {

	/** The second start classifies by hand; games join their page; a second run has nothing to do. */
	@Test
	public void secondStartClassifies() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is stored before boot reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LauncherTimes", 1).commit();
		ActLauncher launcher = LauncherStart.boot().get();
		assertTrue(idleUntil(() -> RContentHelper.isClassified(app), 10000));

		Map<String, Integer> codes = new HashMap<String, Integer>();
		try (Cursor c = app.getContentResolver().query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null, null)) {
			while (c.moveToNext()) {
				// The component is split at the slash and keyed by its package part, so two
				// components of one package would overwrite each other.
				codes.put(c.getString(c.getColumnIndexOrThrow("component")).split("/")[0], c.getInt(c.getColumnIndexOrThrow("categoryCode")));
			}
		}
		assertEquals(10408, (int) codes.get("com.togic.livevideo"));
		assertEquals(10201, (int) codes.get("com.rui.game.chess"));
		assertEquals(10601, (int) codes.get("com.rui.tools.filemanager"));
		// An app with no known category is stored with -1.
		assertEquals(-1, (int) codes.get("com.example.notes"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.classify_done),
				shadowOf(shadowOf(nm).getNotification(NotiManager.ID_CLASSIFY)).getContentText());

		// once the recommendations have replaced the default shortcuts, Chess stays on the Game page by its category
		((ViewGroup) launcher.findViewById(R.id.tv_dock_bar)).getChildAt(3).performClick();
		// A recommended title showing on the page means the refresh has run.
		assertTrue(idleUntil(() -> titles(launcher).contains("Puzzle"), 20000));
		assertTrue(titles(launcher).contains("Chess"));
		// the all-apps screen opens grouped: its first page, under the Games tab, holds the game alone
		AllAppActivity all = AllAppsTest.open(launcher);
		// The workspace is found by its tag, and its child 0 is the first page.
		ViewGroup games = (ViewGroup) ((ViewGroup) all.getWindow().getDecorView()
				.findViewWithTag("all_app_workspace")).getChildAt(0);
		assertEquals(1, games.getChildCount());
		assertEquals("Chess", text(games.getChildAt(0), R.id.app_title));

		// This is a second request made after classification has finished, so the expected outcome
		// is the toast saying it is unnecessary.
		LauncherApplication.requestClassify(app, false, null);
		assertTrue(idleUntil(() -> app.getString(R.string.classify_unnecessary).equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private static List<String> titles(ActLauncher launcher) {
		// The titles are returned in cell order.
		return cells(launcher).stream().map(c -> text(c, R.id.cell_textview)).collect(Collectors.toList());
	}
}
