package com.rui.launcher.common.services;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.R;
import com.rui.launcher.common.RLauncherSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Classifies apps by their package names with the table res/raw/local_category (one
 * "packageName,categoryCode" a line) and writes the result into the classifieds table. Broadcasts
 * CLASSIFY_START, then CLASSIFY_DONE (state 1505 with the newly classified apps, or 1506 when no
 * app got a category) or CLASSIFY_FAIL (1507) when the table cannot be read.
 */
public class ClassifyClient implements Runnable {

	public static final String ACTION_CLASSIFY_START = "com.dorletec.tv.launcher.action.CLASSIFY_START";
	public static final String ACTION_CLASSIFY_DONE = "com.dorletec.tv.launcher.action.CLASSIFY_DONE";
	public static final String ACTION_CLASSIFY_FAIL = "com.dorletec.tv.launcher.action.CLASSIFY_FAIL";

	public static final int STATE_START = 1501;
	public static final int STATE_DONE = 1505;
	public static final int STATE_UNNECESSARY = 1506;
	public static final int STATE_FAIL = 1507;

	private Context mContext;
	private boolean mAutoMode;
	private List<ClassifiedInfo> mList;
	private boolean mClassifyFirst;

	/**
	 * list: the apps to classify; null means every installed launcher activity that has no
	 * category yet (all of them when isClassifyFirst).
	 */
	public ClassifyClient(Context context, boolean autoMode, List<ClassifiedInfo> list,
			boolean isClassifyFirst) {
		mContext = context.getApplicationContext();
		mAutoMode = autoMode;
		mList = list;
		mClassifyFirst = isClassifyFirst;
	}

	/**
	 * Classifies on a background thread.
	 */
	public void execute() {
		new RuiHttpClient().execute(this);
	}

	@Override
	public void run() {
		sendState(ACTION_CLASSIFY_START, STATE_START, null);
		HashMap<String, Integer> table;
		try {
			table = readTable();
		} catch (Exception e) {
			e.printStackTrace();
			sendState(ACTION_CLASSIFY_FAIL, STATE_FAIL, null);
			return;
		}

		List<ClassifiedInfo> infos = (mList != null) ? mList : getInstalledInfos();
		ArrayList<ClassifiedInfo> classified = new ArrayList<ClassifiedInfo>();
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		for (ClassifiedInfo info : infos) {
			Integer code = table.get(info.component.getPackageName());
			info.category = (code != null) ? code : -1;
			values.clear();
			info.onAddToDatabase(values);
			// Every row of the component takes the result; a component with no row gets one.
			int count = cr.update(RLauncherSettings.Classifieds.CONTENT_URI, values,
					RLauncherSettings.Classifieds.COMPONENT + " = ?",
					new String[] { info.component.flattenToString() });
			if (count == 0) {
				info.setId(ContentUris.parseId(cr.insert(RLauncherSettings.Classifieds.CONTENT_URI, values)));
			}
			if (info.category != -1) {
				classified.add(info);
			}
		}

		if (classified.isEmpty()) {
			sendState(ACTION_CLASSIFY_DONE, STATE_UNNECESSARY, null);
		} else {
			sendState(ACTION_CLASSIFY_DONE, STATE_DONE, classified);
		}
	}

	/**
	 * package name -> category code, from res/raw/local_category.
	 */
	private HashMap<String, Integer> readTable() throws IOException {
		HashMap<String, Integer> table = new HashMap<String, Integer>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mContext.getResources().openRawResource(R.raw.local_category), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				int comma = line.indexOf(',');
				table.put(line.substring(0, comma).trim(),
						Integer.valueOf(line.substring(comma + 1).trim()));
			}
		} finally {
			reader.close();
		}
		return table;
	}

	/**
	 * The installed launcher activities, less those that already have a category unless this
	 * is a first classification.
	 */
	private List<ClassifiedInfo> getInstalledInfos() {
		HashSet<String> done = new HashSet<String>();
		if (!mClassifyFirst) {
			Cursor c = mContext.getContentResolver().query(RLauncherSettings.Classifieds.CONTENT_URI,
					new String[] { RLauncherSettings.Classifieds.COMPONENT },
					RLauncherSettings.Classifieds.CATEGORY_CODE + " != ?", new String[] { "-1" }, null);
			if (c != null) {
				while (c.moveToNext()) {
					done.add(c.getString(0));
				}
				c.close();
			}
		}

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		ArrayList<ClassifiedInfo> infos = new ArrayList<ClassifiedInfo>();
		for (ResolveInfo ri : apps) {
			ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			if (done.contains(cn.flattenToString())) {
				continue;
			}
			ClassifiedInfo info = new ClassifiedInfo(cn);
			info.title = ri.loadLabel(pm);
			infos.add(info);
		}
		return infos;
	}

	private void sendState(String action, int state, ArrayList<ClassifiedInfo> data) {
		Intent intent = new Intent(action);
		intent.putExtra("autoMode", mAutoMode);
		intent.putExtra("state", state);
		if (data != null) {
			intent.putParcelableArrayListExtra("classifiedData", data);
		}
		mContext.sendBroadcast(intent);
	}
}
