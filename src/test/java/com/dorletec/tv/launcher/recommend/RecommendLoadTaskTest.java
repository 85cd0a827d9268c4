/*
 * Boots the launcher under Robolectric and checks that the start's recommendation load rewrites
 * the favorites table from the stub catalogue. The favorites() helper reads each row's package
 * and, for rows whose iconFrom is 3, the stored icon blob. The test builds the expected
 * package-to-icon map from the CSV and the icon files, polls until the table matches that map,
 * then polls the page until its cell titles match.
 */
package com.dorletec.tv.launcher.recommend;

import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.LauncherStart;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.data.LauncherSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecommendLoadTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** packageName -> the icon kept in its favorites row (null unless iconFrom is 3, "database") */
	private Map<String, byte[]> favorites() {
		Map<String, byte[]> rows = new HashMap<String, byte[]>();
		// A null selection and sort order read every row, and try-with-resources closes the cursor
		// when the loop ends or throws.
		try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] {"packageName", "iconFrom", "iconCustom"}, null, null, null)) {
			while (c.moveToNext()) {
				// A package that appears in two rows keeps only the last one read, because put
				// overwrites.
				rows.put(c.getString(0), c.getInt(1) == 3 ? c.getBlob(2) : null);
			}
		}
		return rows;
	}

	/** After the start the recommended apps replace the shortcuts, their icons kept in the database. */
	@Test
	public void recommendationsReplaceShortcuts() throws Exception {
		ActLauncher launcher = LauncherStart.boot().get();
		// the catalogue: id,packageName,className,classify_index,title,iconName,describe
		Map<String, byte[]> icons = new HashMap<String, byte[]>();
		// The path is relative to the directory the test runs in, so the stubs folder must be
		// reachable from there.
		for (String line : Files.readAllLines(new File("stubs/data/recommend.csv").toPath())) {
			if (!line.startsWith("#")) {
				// The split is on plain commas, with column 1 as the package and column 5 as the
				// icon file, so a field that holds a comma would shift these indexes.
				String[] app = line.split(",");
				icons.put(app[1], Files.readAllBytes(new File("stubs/data/icons/" + app[5]).toPath()));
			}
		}
		// This polls until the key sets are equal and no row lacks a stored icon, running a fresh
		// query each time favorites() is called.
		assertTrue(idleUntil(() -> favorites().keySet().equals(icons.keySet()) && !favorites().containsValue(null), 20000));
		// Each stored blob is compared byte for byte with its file, and the package name serves as
		// the failure message.
		favorites().forEach((pkg, icon) -> assertArrayEquals(pkg, icons.get(pkg), icon));
		List<String> titles = new ArrayList<String>();
		// The list is cleared and refilled on each poll so that no earlier attempt leaks into the
		// next, and List.equals also checks the order of the two titles.
		assertTrue(idleUntil(() -> {
			titles.clear();
			cells(launcher).forEach(cell -> titles.add(text(cell, R.id.cell_textview)));
			return titles.equals(List.of("Togic Live", "News Live"));
		}, 5000));
	}
}
