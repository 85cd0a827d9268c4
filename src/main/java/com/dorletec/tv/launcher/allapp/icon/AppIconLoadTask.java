/*
 * Loads an application's launcher icon for BitmapCache, keyed by its component.
 */
package com.dorletec.tv.launcher.allapp.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.Utilities;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapTask;

public class AppIconLoadTask implements BitmapTask {
    public final static String PREFIX = "AppIcon:";
    private AppInfo appInfo;

    public AppIconLoadTask(AppInfo info){
        appInfo = info;
    }
    @Override
    public String getTaskKey() {
        // The key is the prefix plus the full flattened component, so pkg/pkg.Main becomes
        // "AppIcon:pkg/pkg.Main" and two activities of one package get separate entries.
        String key = PREFIX + appInfo.componentName.flattenToString();
        return key;
    }

    @Override
    public Bitmap obtainBitmap(Context context) {
        String packageName = appInfo.componentName.getPackageName();
        ComponentName cn = appInfo.componentName;
        ResolveInfo info = Utilities.getResolveInfoByPackageName(context,
                packageName);
        // When the package resolves to no activity, the shared default icon from BitmapCache is
        // returned instead.
        if(info == null){
            return BitmapCache.defaultIcon;
        }else{
            return Utilities.getAndChangeIcon(context, packageName, info, cn);
        }
    }

    @Override
    public void cancel() {
    }

}
