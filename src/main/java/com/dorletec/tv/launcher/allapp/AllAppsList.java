package com.dorletec.tv.launcher.allapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.icon.AppIconLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The model's list of all launcher activities. added, removed and modified collect the changes
 * since the model last took them; the model swaps in fresh lists after reading them.
 */
public class AllAppsList {

	private static final int DEFAULT_APPLICATIONS_NUMBER = 42;

	/** Every app. */
	public ArrayList<AppInfo> data = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
	/** Apps added since the last take. */
	public ArrayList<AppInfo> added = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
	/** Apps removed since the last take. */
	public ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
	/** Apps whose title or icon may have changed since the last take. */
	public ArrayList<AppInfo> modified = new ArrayList<AppInfo>();

	private BitmapCache bitmapCache;

	private boolean classified = false;

	public AllAppsList(BitmapCache cache) {
		bitmapCache = cache;
	}

	/**
	 * An app whose component is already in the list is skipped.
	 */
	public void add(AppInfo info) {
		if (findAppInfo(info.componentName) != null) {
			return;
		}
		data.add(info);
		added.add(info);
	}

	public void clear() {
		data.clear();
		added.clear();
		removed.clear();
		modified.clear();
	}

	/**
	 * Adds every launcher activity of the package.
	 */
	public void addPackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
		for (ResolveInfo info : matches) {
			add(new AppInfo(info, bitmapCache));
		}
	}

	/**
	 * Removes every app of the package and drops its cached icons.
	 */
	public void removePackage(Context context, String packageName) {
		for (int i = data.size() - 1; i >= 0; i--) {
			final AppInfo info = data.get(i);
			if (packageName.equals(info.componentName.getPackageName())) {
				removed.add(info);
				releaseIcon(info);
				data.remove(i);
			}
		}
	}

	/**
	 * Activities gone from the package are removed, new ones added, and the rest get their title
	 * again and a fresh icon.
	 */
	public void updatePackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
		if (matches.size() == 0) {
			removePackage(context, packageName);
			return;
		}
		for (int i = data.size() - 1; i >= 0; i--) {
			final AppInfo info = data.get(i);
			final ComponentName component = info.componentName;
			if (packageName.equals(component.getPackageName())
					&& !findActivity(matches, component)) {
				removed.add(info);
				releaseIcon(info);
				data.remove(i);
			}
		}
		for (ResolveInfo ri : matches) {
			AppInfo info = findAppInfo(new ComponentName(ri.activityInfo.packageName,
					ri.activityInfo.name));
			if (info == null) {
				add(new AppInfo(ri, bitmapCache));
			} else {
				releaseIcon(info);
				bitmapCache.getIconAndTitle(info, ri);
				modified.add(info);
			}
		}
	}

	/**
	 * Sets the category of the app with this component and returns it, or null when the list has
	 * no such app.
	 */
	public AppInfo findAndUpdateApplicationInfoBy(ComponentName component, int category) {
		AppInfo info = findAppInfo(component);
		if (info != null) {
			info.category = category;
		}
		return info;
	}

	public void setClassified(boolean classified) {
		this.classified = classified;
	}

	public boolean isClassified() {
		return classified;
	}

	private AppInfo findAppInfo(ComponentName component) {
		for (AppInfo info : data) {
			if (info.componentName.equals(component)) {
				return info;
			}
		}
		return null;
	}

	private void releaseIcon(AppInfo info) {
		bitmapCache.releaseBitmap(new AppIconLoadTask(info).getTaskKey());
	}

	/**
	 * The package's launcher activities, picked from all of them as Utilities does.
	 */
	private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : packageManager.queryIntentActivities(mainIntent, 0)) {
			if (packageName.equals(info.activityInfo.packageName)) {
				matches.add(info);
			}
		}
		return matches;
	}

	private static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
		final String className = component.getClassName();
		for (ResolveInfo info : apps) {
			if (info.activityInfo.name.equals(className)) {
				return true;
			}
		}
		return false;
	}
}
