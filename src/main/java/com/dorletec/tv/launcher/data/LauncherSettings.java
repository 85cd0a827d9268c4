/*
 * Defines the column names, icon-type and icon-source codes, and content URIs launcher code uses
 * for the favorites table of its settings provider.
 */
package com.dorletec.tv.launcher.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherSettings {

	/**
	 * Common base for the columns that Launcher look at.
	 */
	public interface BaseLauncherColumns extends BaseColumns {

		String LAUNCHER_COUNT = "startCount";

		String ICON_RES_ID = "iconResID";
		
		String ICON_DOWNLOAD_URL = "iconDownloadUrl";

		String ICON_CUSTOM = "iconCustom";
		
		String PACKAGE_NAME = "packageName";

		String CLASS_NAME = "className";
		
		/**
		 * Codes stored in the iconType column: default icon or custom one.
		 */
		int ICON_TYPE_DEFAUTL = 0;
		
		int ICON_TYPE_CUSTOM = 1;
		
		String ICON_TYPE = "iconType";
		
		/**
		 * Icon source: 0 apk icon, 1 resource, 2 network, 3 database.
		 */
		int ICON_FROM_APK = 0;
		
		int ICON_FROM_RES_ID = 1;
		
		int ICON_FROM_NETWORK = 2;
		
		int ICON_FROM_DB = 3;
		
		String ICON_FROM = "iconFrom";
		
		String TITLE = "title";

		String CATEGORY_CODE = "categoryCode";
		
		String DESCRIPTION = "description";

		String WEB_URL = "webUrl";
		
		String APK_DOWNLOAD_URL = "apkDownloadUrl";
		
		String IS_DOWNLOAD = "isDownload";
		
		String IS_INSTALL = "isInstall";
		
		String SAVE_PATH = "savePath";

		String INTENT = "intent";
	}
	
	/**
	 * Favorites.
	 */
	public static final class Favorites implements BaseLauncherColumns {
		
		/**
		 * The two table URIs differ only in the notify query parameter, true or false.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.dorletec.tv.settings/favorites?notify=true");

		public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
				.parse("content://com.android.launcher.dorletec.tv.settings/favorites?notify=false");

		/**
		 * Addresses one row: id 5 with notify false appends /5?notify=false to the favorites path.
		 */
		public static Uri getContentUri(long id, boolean notify) {
			return Uri.parse("content://com.android.launcher.dorletec.tv.settings/favorites/" + id
					+ "?notify=" + notify);
		}

		/**
		 * Same as CONTENT_URI_NO_NOTIFICATION, built anew on each call.
		 */
		public static Uri getContentUri() {
			return Uri.parse("content://com.android.launcher.dorletec.tv.settings/favorites?notify=false");
		}
	}

}
