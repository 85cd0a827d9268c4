package com.rui.launcher.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded APKs are kept: <files dir>/<packageName>.apk (DownloadService writes them
 * there, the download handler looks for them there).
 */
public class FileUtil {

	/**
	 * True when the file lies under the data directory, where the installer cannot read it
	 * until its mode is changed.
	 */
	public static boolean isInternalFile(File file) {
		String dataDir = Environment.getDataDirectory().getAbsolutePath() + File.separator;
		return file.getAbsolutePath().startsWith(dataDir);
	}

	/**
	 * Makes the file readable by everyone, so the package installer can open it.
	 */
	public static void changeApkMode(File file) {
		file.setReadable(true, false);
	}

	/**
	 * The file a downloaded APK of this package is written to, whether or not it exists yet.
	 */
	public static File getArchiveFile(Context context, String packageName) {
		return new File(context.getFilesDir(), packageName + ".apk");
	}

	/**
	 * The downloaded APK of the component's package, or null when there is none. A versionCode
	 * above 0 also asks for an archive of at least that version.
	 */
	public static File getArchiveFileByComponent(Context context, ComponentName component, int versionCode) {
		File file = getArchiveFile(context, component.getPackageName());
		if (!file.isFile()) {
			return null;
		}
		if (versionCode > 0) {
			PackageInfo info = PkgUtil.getPackageArchiveInfo(context, file.getPath());
			if (info == null || info.versionCode < versionCode) {
				return null;
			}
		}
		return file;
	}
}
