/*
 * Stores two boolean flags in the private preferences file rui_content, each with a getter and a
 * setter. It also reads the classifieds rows of the launcher's content provider. The getters and
 * setters share only the file name and keys, so a flag written by one call is what later getter
 * calls read. getUnClassifiedInfos turns each matching row into a ClassifiedInfo carrying its id,
 * component, title and flags.
 */
package com.rui.launcher.common;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.rui.launcher.common.services.ClassifiedInfo;

import java.util.ArrayList;

/**
 * Persistent flags of the launcher (false on a fresh install) and the unclassified apps of the
 * classifieds table.
 */
public class RContentHelper {

	private static final String PREFS_NAME = "rui_content";
	private static final String KEY_CLASSIFIED = "classified";
	private static final String KEY_FIRST_REC_UPDATE = "first_rec_update";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True once the installed apps have been classified for the first time.
	 */
	public static boolean isClassified(Context context) {
		return getPrefs(context).getBoolean(KEY_CLASSIFIED, false);
	}

	public static void setClassified(Context context, boolean classified) {
		// commit() writes to disk before it returns, so the flag is stored by the time the setter
		// returns.
		getPrefs(context).edit().putBoolean(KEY_CLASSIFIED, classified).commit();
	}

	/**
	 * True once a recommendation update has finished.
	 */
	public static boolean getFirstRecUpdate(Context context) {
		return getPrefs(context).getBoolean(KEY_FIRST_REC_UPDATE, false);
	}

	public static void setFirstRecUpdate(Context context, boolean done) {
		getPrefs(context).edit().putBoolean(KEY_FIRST_REC_UPDATE, done).commit();
	}

	/**
	 * The classifieds rows whose categoryCode is -1, never null.
	 */
	public static ArrayList<ClassifiedInfo> getUnClassifiedInfos(Context context) {
		ArrayList<ClassifiedInfo> infos = new ArrayList<ClassifiedInfo>();
		ContentResolver cr = context.getContentResolver();
		// The code -1 is passed as a selection argument, the string "-1", and not written into the
		// SQL text.
		Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null,
				RLauncherSettings.Classifieds.CATEGORY_CODE + " = ?", new String[] { "-1" }, null);
		// A null cursor gives the empty list instead of null.
		if (c == null) {
			return infos;
		}
		try {
			// Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
			// IllegalArgumentException for a missing column, and the finally block still closes
			// the cursor.
			final int idIndex = c.getColumnIndexOrThrow(RLauncherSettings.Classifieds._ID);
			final int componentIndex = c.getColumnIndexOrThrow(RLauncherSettings.Classifieds.COMPONENT);
			final int titleIndex = c.getColumnIndexOrThrow(RLauncherSettings.Classifieds.TITLE);
			final int flagsIndex = c.getColumnIndexOrThrow(RLauncherSettings.Classifieds.FLAGS);
			while (c.moveToNext()) {
				ClassifiedInfo info = new ClassifiedInfo(
						ComponentName.unflattenFromString(c.getString(componentIndex)));
				info.setId(c.getLong(idIndex));
				info.title = c.getString(titleIndex);
				info.flags = c.getInt(flagsIndex);
				infos.add(info);
			}
		} finally {
			c.close();
		}
		return infos;
	}
}
