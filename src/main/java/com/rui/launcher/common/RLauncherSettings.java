package com.rui.launcher.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URI of the classifieds table in the launcher's provider.
 */
public class RLauncherSettings {

	/**
	 * One row per classified app: its component and category code (-1 when not classified).
	 */
	public static final class Classifieds implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.dorletec.tv.settings/classifieds?notify=true");

		/**
		 * The component, as ComponentName.flattenToString gives it.
		 */
		public static final String COMPONENT = "component";

		public static final String CATEGORY_CODE = "categoryCode";

		public static final String TITLE = "title";

		public static final String FLAGS = "flags";
	}
}
