/*
 * Runs a manual recommendation update after the start's own load and checks what it leaves in the
 * favorites table. It first waits for the start's load to write a known row and sees that the
 * first-update flag is still false. It then requests the update and waits for the flag to turn
 * true. Last, it checks the completion notification and that each of the six rows stores its icon
 * from the stub icon folder.
 */
package com.rui.launcher.common;

import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.data.LauncherSettings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecUpdateTest {

	/** A manual recommendation update puts the server's icons into the favorites rows. */
	@Test
	public void recommendationUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherStart.boot();
		// the start's own recommendation load (5 s) fills the rows first
		assertTrue(idleUntil(() -> rows(app, "packageName = 'com.rui.news'") == 1, 20000));
		// The flag is still false after the start's load, so its turning true below marks the
		// manual update.
		assertFalse(RContentHelper.getFirstRecUpdate(app));

		LauncherApplication.requestRecommendsUpdate(app, false);
		assertTrue(idleUntil(() -> RContentHelper.getFirstRecUpdate(app), 20000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.rec_update_done_ticker),
				shadowOf(shadowOf(nm).getNotification(NotiManager.ID_REC_UPDATE)).getContentText());
		try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null)) {
			assertEquals(6, c.getCount());
			while (c.moveToNext()) {
				// The expected file name is the package with dots turned into underscores, so
				// a.b.c maps to a_b_c.png.
				String icon = c.getString(c.getColumnIndexOrThrow("packageName")).replace('.', '_') + ".png";
				// An iconFrom of 3 means the icon is kept in the row's iconCustom blob.
				assertEquals(3, c.getInt(c.getColumnIndexOrThrow("iconFrom")));
				assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/icons", icon)),
						c.getBlob(c.getColumnIndexOrThrow("iconCustom")));
			}
		}
	}

	private static int rows(Context context, String where) {
		// This counts rows that match the raw where clause, and the cursor is closed on return.
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, where, null, null)) {
			return c.getCount();
		}
	}
}
