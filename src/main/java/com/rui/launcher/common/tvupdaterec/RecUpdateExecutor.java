/*
 * Two background steps of the recommendation refresh. executeCheck posts the recommendation
 * request and, when the reply's nested message announces new data, passes its updateStrInfo text
 * to LauncherApplication.requestDownLoadRecIcons; executeDownloadTask takes a JSON text listing
 * apps, downloads each app's icon with RecommendLoadTask.downloadIcon and stores it in the
 * favorites rows of that package. Both send to the caller's Handler with RUIUpdateCheckExecutor's
 * post and message codes, and the outcome of the download is also broadcast on success.
 */
package com.rui.launcher.common.tvupdaterec;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.recommend.RecommendLoadTask;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.rui.launcher.common.services.RUIUpdateCheckExecutor;
import com.rui.launcher.common.utils.JsonUtils;
import com.rui.launcher.common.utils.RUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recommendation update: asks the recommendation server (RecommendLoadTask's request), then
 * downloads the icons of the apps it lists into their favorites rows. Messages carry arg1 = 1
 * (recommendations) and arg2 = autoMode ? 1 : 0.
 */
public class RecUpdateExecutor {

	/**
	 * Distinct from RUIUpdateCheckExecutor's 1303-1306, so one Handler can take both sets.
	 */
	public static final int MSG_DOWNLOAD_DONE = 1405;
	public static final int MSG_DOWNLOAD_FAIL = 1408;

	/**
	 * Posts 1303, then 1304 when the server has nothing new, or broadcasts DOWNLOAD_REC with the
	 * server's updateStrInfo text; 1306 when the server cannot be asked.
	 */
	public static void executeCheck(final Context context, final Handler handler, final boolean autoMode) {
		new RuiHttpClient().execute(new Runnable() {
			@Override
			public void run() {
				final int auto = autoMode ? 1 : 0;
				// arg1 1 marks this as the recommendation check; the launcher check sends 0.
				handler.obtainMessage(RUIUpdateCheckExecutor.MSG_CHECKING, 1, auto).sendToTarget();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(RecommendLoadTask.LICENSE, RUtilities.getLicense(context)));
					params.add(new BasicNameValuePair(RecommendLoadTask.LANGUAGE, Locale.getDefault().getLanguage()));
					params.add(new BasicNameValuePair(RecommendLoadTask.STARTID, ""));
					params.add(new BasicNameValuePair(RecommendLoadTask.DIRECTION, "+"));
					String result = RUIUpdateCheckExecutor.post(RecommendLoadTask.URL, params);
					// A non-200 status ends the run here with 1306, so no other message follows.
					if (result == null) {
						handler.obtainMessage(RUIUpdateCheckExecutor.MSG_NETWORK_ERROR, 1, auto).sendToTarget();
						return;
					}
					// The reply's "message" member is itself a string holding JSON, hence two
					// parses; getString throws when it is missing, which leads to 1306.
					JSONObject message = new JSONObject(new JSONObject(result).getString("message"));
					String updateStrInfo = JsonUtils.getJsonString(message, "updateStrInfo");
					// Both are needed: hasNewVersion true without updateStrInfo still reports
					// 1304.
					if (JsonUtils.getJsonBoolean(message, "hasNewVersion") && updateStrInfo != null) {
						// No Handler message is posted on this path; the next report comes from
						// whatever the download request starts.
						LauncherApplication.requestDownLoadRecIcons(context, updateStrInfo, autoMode);
					} else {
						handler.obtainMessage(RUIUpdateCheckExecutor.MSG_NO_UPDATE, 1, auto).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(RUIUpdateCheckExecutor.MSG_NETWORK_ERROR, 1, auto).sendToTarget();
				}
			}
		});
	}

	/**
	 * Downloads the icon of every app in response ({"recAppsInfo":[...]}) and writes it, with
	 * iconFrom 3, into the favorites rows of that package. Posts 1405 and broadcasts
	 * RECOMMEND_UPDATE_DONE when every icon came, 1408 otherwise.
	 */
	public static void executeDownloadTask(final Context context, final Handler handler,
			final String response, final boolean autoMode) {
		new RuiHttpClient().execute(new Runnable() {
			@Override
			public void run() {
				final int auto = autoMode ? 1 : 0;
				// Starts true and is cleared by any missing icon or exception; an empty
				// recAppsInfo array leaves it true and reports 1405.
				boolean success = true;
				try {
					JSONArray apps = new JSONObject(response).getJSONArray("recAppsInfo");
					ContentResolver cr = context.getContentResolver();
					for (int i = 0; i < apps.length(); i++) {
						JSONObject app = apps.getJSONObject(i);
						// as RecommendLoadTask.parseData reads the icon of a row
						TVShortcutInfo info = new TVShortcutInfo();
						info.iconType = app.getInt("iconType");
						// Custom icon types read their URL from customIcon, all others from
						// iconName; a missing member throws and ends the loop.
						info.iconDownloadUrl = app.getString(info.iconType == LauncherSettings.Favorites.ICON_TYPE_CUSTOM ? "customIcon" : "iconName");
						byte[] icon = RecommendLoadTask.downloadIcon(info);
						// A failed icon does not stop the loop: later apps still get their icons,
						// but the run reports 1408.
						if (icon == null) {
							success = false;
							continue;
						}
						ContentValues values = new ContentValues();
						values.put(LauncherSettings.Favorites.ICON_CUSTOM, icon);
						values.put(LauncherSettings.Favorites.ICON_FROM, LauncherSettings.Favorites.ICON_FROM_DB);
						// Matches by package name, so every row of that package gets the same
						// icon; a package with no row changes nothing and still counts as success.
						cr.update(LauncherSettings.Favorites.CONTENT_URI, values,
								LauncherSettings.Favorites.PACKAGE_NAME + " = ?",
								new String[] { app.getString("packageName") });
					}
				} catch (Exception e) {
					// Icons already written before the exception stay in the database.
					e.printStackTrace();
					success = false;
				}
				// The broadcast is sent only after 1405, on full success.
				if (success) {
					handler.obtainMessage(MSG_DOWNLOAD_DONE, 1, auto).sendToTarget();
					Intent intent = new Intent("com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_DONE");
					intent.putExtra("autoMode", autoMode);
					context.sendBroadcast(intent);
				} else {
					handler.obtainMessage(MSG_DOWNLOAD_FAIL, 1, auto).sendToTarget();
				}
			}
		});
	}
}
