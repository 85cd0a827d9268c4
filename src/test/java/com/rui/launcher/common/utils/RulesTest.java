/*
 * Checks two helpers: JsonUtils reading absent, null and nested members, and ClassifiedInfo
 * keeping its fields after passing through an Intent and a Parcel. It also checks the all-apps
 * new-install badge in RUtilities, which compares install times with the launcher's own.
 */
package com.rui.launcher.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import com.dorletec.tv.launcher.LauncherStart;
import com.rui.launcher.common.services.ClassifiedInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RulesTest {

	/** Absent JSON members, and ClassifiedInfo travelling in an Intent as the classify broadcasts carry it. */
	@Test
	public void jsonAndClassifiedInfo() throws Exception {
		// describe holds JSON null, not a missing key, and updateStrInfo holds a nested object.
		JSONObject message = new JSONObject("{\"hasNewVersion\":true,\"updateStrInfo\":{\"recAppsInfo\":[]},\"describe\":null}");
		assertTrue(JsonUtils.getJsonBoolean(message, "hasNewVersion"));
		assertFalse(JsonUtils.getJsonBoolean(message, "missing"));
		// An absent key and a JSON null both read as null.
		assertNull(JsonUtils.getJsonString(message, "missing"));
		assertNull(JsonUtils.getJsonString(message, "describe"));
		// A nested object comes back as its JSON text, which parses again.
		assertEquals("[]", new JSONObject(JsonUtils.getJsonString(message, "updateStrInfo")).getJSONArray("recAppsInfo").toString());

		ClassifiedInfo chess = new ClassifiedInfo(new ComponentName("com.rui.game.chess", "com.rui.game.chess.MainActivity"));
		chess.title = "Chess";
		chess.flags = 4;
		chess.setId(7);
		chess.category = 10201;
		ArrayList<ClassifiedInfo> list = new ArrayList<ClassifiedInfo>();
		list.add(chess);
		list.add(new ClassifiedInfo(new ComponentName("com.example.notes", "com.example.notes.MainActivity")));
		// Writing and reading the whole Intent runs ClassifiedInfo's own writeToParcel and
		// CREATOR.
		Parcel parcel = Parcel.obtain();
		new Intent().putParcelableArrayListExtra("classifiedData", list).writeToParcel(parcel, 0);
		// Reading must start from the beginning, so the parcel is rewound after writing.
		parcel.setDataPosition(0);
		Intent read = Intent.CREATOR.createFromParcel(parcel);
		read.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
		ArrayList<ClassifiedInfo> back = read.getParcelableArrayListExtra("classifiedData");
		assertEquals(7, back.get(0).id);
		assertEquals(chess.component, back.get(0).component);
		assertEquals(10201, back.get(0).category);
		assertEquals("Chess", back.get(0).title.toString());
		assertEquals(4, back.get(0).flags);
		// The second entry was built from a component alone, so -1 and a null title are the
		// constructor's defaults, kept through the parcel.
		assertEquals(-1, back.get(1).category);
		assertNull(back.get(1).title);
	}

	/** The all-apps badge: an app installed after the launcher is new until opened; an older one never is. */
	@Test
	public void newInstalledBadge() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// The launcher's first install is put one minute back, at now minus 60000 ms.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - 60000;
		// flattenToShortString gives the "package/.Class" form that the badge helpers are keyed
		// by.
		String notes = LauncherStart.install("com.example.notes", "Notes", "#8E24AA").flattenToShortString();
		String chess = LauncherStart.install("com.rui.game.chess", "Chess", "#43A047").flattenToShortString();
		// Chess is put at now minus 120000 ms, one minute before the launcher, so it never counts
		// as new.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.rui.game.chess").firstInstallTime = now - 120000;
		assertTrue(RUtilities.isNewInstalledApp(app, notes));
		assertFalse(RUtilities.isNewInstalledApp(app, chess));
		// Removing the entry stands for the app having been opened, after which it is no longer
		// new.
		RUtilities.removeNewInstalledApp(app, notes);
		assertFalse(RUtilities.isNewInstalledApp(app, notes));
		// A component that was never installed is not new either.
		assertFalse(RUtilities.isNewInstalledApp(app, "com.example.gone/.MainActivity"));
	}
}
