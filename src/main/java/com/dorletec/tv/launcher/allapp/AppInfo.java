package com.dorletec.tv.launcher.allapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;

/**
 * One launcher activity of the all-apps screen. The icon is not kept here: AppIconLoadTask loads
 * it by componentName.
 */
public class AppInfo extends IconItemInfo {

	/** Copied into the classifieds row; this screen sets no flag. */
	public int flags;

	/** Picked in the app-list dialog. */
	public boolean isSelected;

	public AppInfo(ResolveInfo info, BitmapCache cache) {
		super();
		componentName = new ComponentName(info.activityInfo.packageName,
				info.activityInfo.name);
		mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setComponent(componentName);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// sets title
		cache.getIconAndTitle(this, info);
	}
}
