package com.rui.launcher.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PkgUtil {

	/**
	 * The package information of an APK file, or null when it cannot be parsed.
	 */
	public static PackageInfo getPackageArchiveInfo(Context context, String archiveFilePath) {
		return context.getPackageManager().getPackageArchiveInfo(archiveFilePath, 0);
	}
}
