/*
 * Persists the apps a user adds to a launcher category in the private "addSCI" SharedPreferences.
 * Each entry is keyed by the flattened component name and holds the category code. saveAdd writes
 * or overwrites an entry, and both saveDelete overloads remove one using the same key form. Both
 * getSavedAddList methods read every key back and keep only those whose component still resolves
 * to a MAIN/LAUNCHER activity, turning each kept key into an AppInfo through the private contains
 * lookup.
 */
package com.dorletec.tv.launcher.add;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddDataModel {
	
	/**
	 * Re-adding an app that is already stored overwrites its category code, and commit writes
	 * synchronously before returning.
	 */
	public static void saveAdd(Context context,AppInfo info,int categoryCode)
	{
		//1.获得SharedPreferences
		SharedPreferences sp=context.getSharedPreferences("addSCI",Context.MODE_PRIVATE);
		//2.获得编辑器
		String key=info.componentName.flattenToString();
		sp.edit().putInt(key, categoryCode).commit();
	}
	
	public static void saveDelete(Context context,AppInfo info)
	{
		//1.获得SharedPreferences
		SharedPreferences sp=context.getSharedPreferences("addSCI",Context.MODE_PRIVATE);
		//2.删除key
		String key=info.componentName.flattenToString();
		sp.edit().remove(key).commit();
	}
	
	/**
	 * Builds the same flattened key as saveAdd from separate package and class names, so it
	 * removes entries that were written from an AppInfo.
	 */
	public static void saveDelete(Context context,String pkgName,String clsName)
	{
		//1.获得SharedPreferences
		SharedPreferences sp=context.getSharedPreferences("addSCI",Context.MODE_PRIVATE);
		//2.删除key
		String key=new ComponentName(pkgName, clsName).flattenToString();
		sp.edit().remove(key).commit();
	}

	public static ArrayList<AppInfo> getSavedAddList(Context context)
	{
		ArrayList<AppInfo> list=new ArrayList<>();
		//1.获得SharedPreferences
		SharedPreferences sp=context.getSharedPreferences("addSCI",Context.MODE_PRIVATE);
		
		PackageManager pm=context.getPackageManager();
		//查询所有已经安装的应用程序
		Intent mainIntent=new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		//通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveInfos=pm.queryIntentActivities(mainIntent, 0);
		
		// Entries whose component no longer has a launcher activity are skipped here but stay in
		// the preferences.
		Set<String> keys=sp.getAll().keySet();
		for (String key : keys) {
			ComponentName cn=ComponentName.unflattenFromString(key);
			AppInfo info=contains(context, resolveInfos, cn);
			if(info!=null)
			{
				list.add(info);
			}
		}
		
		return list;
	}
	
	public static ArrayList<TVShortcutInfo> getSavedAddList2(Context context)
	{
		ArrayList<TVShortcutInfo> addList=new ArrayList<>();
		//1.获得SharedPreferences
		SharedPreferences sp=context.getSharedPreferences("addSCI",Context.MODE_PRIVATE);
		
		PackageManager pm=context.getPackageManager();
		//查询所有已经安装的应用程序
		Intent mainIntent=new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		//通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveInfos=pm.queryIntentActivities(mainIntent, 0);
		
		Set<String> keys=sp.getAll().keySet();
		for (String key : keys) {
			ComponentName cn=ComponentName.unflattenFromString(key);
			AppInfo info=contains(context, resolveInfos, cn);
			if(info!=null)
			{
				TVShortcutInfo si=new TVShortcutInfo(info);
				// Reads back the category code that saveAdd stored under this key; the default 0
				// applies only if the key is absent.
				si.categoryCode=sp.getInt(key, 0);
				addList.add(si);
			}
		}
		return addList;
	}
	
	
	/**
	 * Scans the resolved activities in order, and the first one whose package and class equal cn
	 * becomes a new AppInfo built with the shared BitmapCache. A null result means the component
	 * is not installed as a launcher activity.
	 */
	private static AppInfo contains(Context context,List<ResolveInfo> resolveInfos, ComponentName cn)
	{
		AppInfo info=null;
		for (ResolveInfo resolveInfo : resolveInfos) {
			ComponentName icn=new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			if(cn.equals(icn))
			{
				info=new AppInfo(resolveInfo,BitmapCache.getInstance());
				break;
			}
		}
		return info;
	}
}
