/*
 * Holds one launcher shortcut, either a launchable app or a web entry, together with where its
 * icon comes from and a title that may carry a Chinese and an English part. The context
 * constructor resolves a package's launcher activity through PackageManager, while the
 * IconItemInfo constructor copies from an existing item. setTitle splits a combined title into the
 * two parts that getTitleByLocale chooses between. Equality and hashing go by package name when
 * one is set, else by web URL.
 */
package com.dorletec.tv.launcher.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorletec.tv.launcher.allapp.IconItemInfo;
import com.dorletec.tv.launcher.data.LauncherSettings;

import java.util.List;
import java.util.Locale;

public class TVShortcutInfo {

	public long id = 0;

	public Intent intent = null;

	/* 应用的包名 */
	public String packageName = null;

	/* 应用的activity名 */
	public String className = null;

	public int categoryCode = -1;

	public String iconDownloadUrl = null;

	public int iconResId = 0;

	public int iconType = LauncherSettings.Favorites.ICON_TYPE_DEFAUTL;

	/* 0: APK, 1: resource id, 2: network, 3: database */
	public int iconFrom = LauncherSettings.Favorites.ICON_FROM_APK;

	private String title;

	public boolean isInstall = false;

	public boolean isDownload = false;

	public String savePath = null;

	public String description = null;

	public String webUrl = null;

	public String apkDownloadUrl = null;
	
	public int startCount = 0;
	
	private CharSequence enTitle;
	private CharSequence sCHTitle;

	public TVShortcutInfo() {
	}

	/**
	 * Only the first resolved launcher activity is used. If the package has none, className,
	 * intent and title stay null, but the info is still marked installed with an APK icon source.
	 */
	public TVShortcutInfo(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);

		final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			this.className = ri.activityInfo.name;

			this.intent = new Intent(Intent.ACTION_MAIN);
			this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, this.className);
			this.intent.setComponent(cn);

			// The label is stored directly rather than through setTitle, so the language parts
			// stay null and getTitleByLocale returns this raw label.
			this.title = ri.loadLabel(pm).toString();
		}

		this.packageName = packageName;

		this.iconType = LauncherSettings.Favorites.ICON_TYPE_DEFAUTL;
		this.iconFrom = LauncherSettings.Favorites.ICON_FROM_APK;
		this.isInstall = true;
	}


	public TVShortcutInfo(IconItemInfo updateInfo) {
		title = updateInfo.title.toString();
		intent = updateInfo.getIntent();
		packageName = updateInfo.componentName.getPackageName();
		className = updateInfo.componentName.getClassName();
		categoryCode = updateInfo.category;

		iconType = LauncherSettings.Favorites.ICON_TYPE_DEFAUTL;
		iconFrom = LauncherSettings.Favorites.ICON_FROM_APK;
		isInstall = true;
		
		// Passing the title through setTitle fills the two language parts; the plain assignment
		// above leaves them unset.
		setTitle(title);
	}
	
	/**
	 * Country "CN" picks the Chinese part and any other country picks the English part. A null
	 * locale, or a title that was never split, returns the raw title. An empty pick falls back to
	 * English, then Chinese. For example, title "Video" with no bar gives enTitle "" for an en-US
	 * locale, so both checks run and the Chinese slot "Video" is returned.
	 */
	public CharSequence getTitleByLocale(Locale locale) {
		CharSequence name = title;
		if (locale == null) {
			return title;
		} else if ("CN".equals(locale.getCountry())) {
			name = sCHTitle;
		} else {
			name = enTitle;
		}
		if (name == null) {
			return title;
		}
		if (name.length() == 0) {
			name = enTitle;
		}
		if (name.length() == 0) {
			name = sCHTitle;
		}
		return name;
	}
	
	public void setTitle(String title) {
		this.title = title;
		// A null or empty title keeps whatever parts were split earlier.
		if (title == null || title.length() == 0) {
			return;
		}
		
		// Title format: "<Chinese title>|<English title>"
		String name = title;
		int len = name.length();
		int loc = name.indexOf("|");
		if (loc == -1) {
			sCHTitle = name.trim();
			enTitle = "";
		} else {
			sCHTitle = name.substring(0, loc).trim();
			// "A|B" gives the parts "A" and "B"; with "A|" the bar is the last character, so the
			// English part becomes "".
			if (loc < len - 1) {
				enTitle = name.substring(loc + 1, len).trim();
			} else {
				enTitle = "";
			}
		}
	}

	public String getTitle() {
		return title;
	}


	public ComponentName getComponentName() {
		return new ComponentName(packageName, className);
	}

	/**
	 * When both infos have package names, only the packages are compared, so two activities of one
	 * package are equal. Otherwise both web URLs are compared, and anything else falls back to
	 * identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TVShortcutInfo) {
			TVShortcutInfo info = (TVShortcutInfo) o;
			if (packageName != null && info.packageName != null) {
				return info.packageName.equals(packageName);
			} else if (webUrl != null && info.webUrl != null) {
				return info.webUrl.equals(webUrl);
			}
		}

		return super.equals(o);
	}

	/**
	 * Hashes the same key that equals prefers: the package name, then the web URL, else the
	 * identity hash.
	 */
	@Override
	public int hashCode() {
		if (packageName != null) {
			return packageName.hashCode();
		} else if (webUrl != null) {
			return webUrl.hashCode();
		} else {
			return super.hashCode();
		}
	}

}
