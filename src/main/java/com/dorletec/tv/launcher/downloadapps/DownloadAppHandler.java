/*
 * Handles a click on an app shortcut: it opens the app if the package is installed, installs a
 * saved APK if one is found, and otherwise asks the user to download it. One shared instance holds
 * the Activity set by setActivity(), and every other method uses it, so setActivity() must be
 * called first. It also keeps a per-package cache of saved APK paths. downLoadApps() fills the
 * title and message fields that the inherited dialog reads back through setTitle() and
 * setMessage().
 */
package com.dorletec.tv.launcher.downloadapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.rui.launcher.common.utils.FileUtil;
import com.rui.launcher.common.utils.PkgUtil;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class DownloadAppHandler extends CreateAppsDialog {

    private String dialogtitle, dialogmsg;
    /**
     * Maps a package name to the path of its saved APK. A package with no saved file is stored as
     * null, so the next lookup sees null and checks the disk again.
     */
    private HashMap<String, String> downloadedMap = new HashMap<String, String>();
    private Activity mLauncher;
    private static DownloadAppHandler mInstance;

    private DownloadAppHandler() {
    }

    public static synchronized DownloadAppHandler getInstance() {
        if (mInstance == null)
            mInstance = new DownloadAppHandler();
        return mInstance;
    }

    public void setActivity(Activity launcher) {
        this.mLauncher = launcher;
    }

    /**
     * When the package is missing, a cached path is installed directly. Otherwise the disk is
     * searched with version code 0; a found file is cached and installed, and with no file the
     * download dialog is shown.
     */
    public void dealAppsClick(TVShortcutInfo dInfo) {
        boolean isInstalled = isInstall(dInfo.packageName);
        if (isInstalled) {
            Intent intent = new Intent();
            intent.setClassName(dInfo.packageName,
                    dInfo.className);
            startApps(intent);

        } else {
            String apkPath;
            String packageName = dInfo.packageName;
            String path = downloadedMap.get(packageName);
            if (path == null) {
                apkPath = isFileExit(new ComponentName(packageName,
                        dInfo.className), 0);
                if (apkPath == null) {
                    downLoadApps(dInfo);
                    downloadedMap.put(packageName, null);
                } else {
                    downloadedMap.put(packageName, apkPath);
                    insallApk(apkPath);
                }
            } else {
                insallApk(path);
            }
        }
    }

    public void downLoadApps(TVShortcutInfo info) {
        // The title and message are worked out from the Activity's own configured locale before
        // showbulid(), which reads them back through setTitle() and setMessage().
        Locale loacale = mLauncher.getResources().getConfiguration().locale;
        dialogtitle = (String) info.getTitleByLocale(loacale);
        dialogmsg = getDescriptionByLocale(loacale, info.description);
        if (dialogmsg == null || dialogmsg.length() == 0) {
            // If there is no description for this locale, the generic resource text is used, with
            // every lowercase "x" in it replaced by the app title.
            dialogmsg = mLauncher.getResources().getString(R.string.downlaodmsg)
                    .replace("x", dialogtitle);
        }
        showbulid(mLauncher, info);
    }

    /**
     * If the explicit component cannot be started, the package's launch intent is tried instead.
     * Any failure there is only printed as a stack trace.
     */
    public void startApps(Intent intent) {
        try {

            mLauncher.startActivity(intent);
        } catch (Exception e) {
            PackageManager pm = mLauncher.getPackageManager();
            Intent launchIntent;
            try {
                launchIntent = pm.getLaunchIntentForPackage(intent.getComponent()
                        .getPackageName());

                mLauncher.startActivity(launchIntent);
            } catch (Exception e2) {

                e2.printStackTrace();
            }
        }
    }

    @Override
    public String setMessage() {
        return dialogmsg;
    }

    @Override
    public String setTitle() {
        return dialogtitle;
    }

    public void insallApk(String apkPath) {
        File file = new File(apkPath);
        if (FileUtil.isInternalFile(file)) {
            // change apk to readable for pm
            FileUtil.changeApkMode(file);
        }

        // The manifest is parsed before the installer is opened. An APK that cannot be parsed is
        // only logged and nothing is launched.
        PackageInfo archivePackageInfo = PkgUtil.getPackageArchiveInfo(mLauncher, apkPath);
        if (archivePackageInfo == null) {
            Log.w("PackageInstaller",
                    "Parse error when parsing manifest. Discontinuing installation");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                mLauncher.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts a package as installed when the package manager returns its application info. A null
     * or empty name returns false without any lookup.
     */
    public boolean isInstall(String packageName) {
        boolean state = false;
        if (null != packageName && null != packageName
                && !"".equals(packageName)) {
            try {
                mLauncher.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                state = true;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {

            }
        }
        return state;
    }

    /**
     * A description holds two texts split at the first "|": the part before it is used in country
     * "CN", the part after it everywhere else. Example: "A|B" gives "A" for CN and "B" otherwise,
     * while "A|" gives "" outside CN. A null locale returns the text unchanged.
     */
    public String getDescriptionByLocale(Locale l, String description) {
        if (description == null || description.length() == 0) {
            return "";
        }
        if (l != null) {
            int dLength = description.length();
            String chDescription;
            String enDescription;
            int loc = description.indexOf("|");
            if (loc == -1) {
                chDescription = description.trim();
                enDescription = "";
            } else {
                chDescription = description.substring(0, loc).trim();
                if (loc < dLength - 1) {
                    enDescription = description.substring(loc + 1, dLength)
                            .trim();
                } else {
                    enDescription = "";
                }
            }

            description = "CN".equals(l.getCountry()) ? chDescription
                    : enDescription;
        }

        return description;
    }
    /**
     * Check whether the file exists
     */
    public String isFileExit(ComponentName componentName, int versionCode) {
        boolean exist = false;
        File file = null;
        file = FileUtil.getArchiveFileByComponent(mLauncher, componentName, versionCode);
        if (file != null) {
            exist = true;
        }

        // Returns the archive's path, or null when FileUtil finds no file for this component and
        // version.
        return exist ? file.getPath() : null;
    }
}
