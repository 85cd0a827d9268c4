/*
 * Checks on a background thread whether the server has a newer build of the running package and
 * reports to the caller's Handler. execute posts MSG_CHECKING first, builds a form of package
 * name, versionCode, device type and the ANDROID_ID license, and passes it to post; the reply
 * picks one of the three remaining codes. post and the message codes are public because
 * RecUpdateExecutor reuses them, telling its own messages apart with arg1 = 1.
 */
package com.rui.launcher.common.services;

import android.content.Context;
import android.os.Handler;

import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.recommend.CustomerHttpClient;
import com.rui.launcher.common.DeviceType;
import com.rui.launcher.common.utils.JsonUtils;
import com.rui.launcher.common.utils.RUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the update server whether a newer launcher than this package's versionCode exists.
 * The server answers {"hasNewVersion":true,"versionCode":..,"downloadUrl":..,"describe":..} or
 * {"hasNewVersion":false}.
 */
public class RUIUpdateCheckExecutor {

	/**
	 * Target of every check made by execute; the parameters travel in the POST body, not in the
	 * URL.
	 */
	public static final String UPDATE_URL = "http://update.example/client/update.html";

	/**
	 * One Handler can receive these from both this class (arg1 0) and RecUpdateExecutor (arg1 1).
	 */
	public static final int MSG_CHECKING = 1303;
	public static final int MSG_NO_UPDATE = 1304;
	public static final int MSG_NEW_VERSION = 1305;
	public static final int MSG_NETWORK_ERROR = 1306;

	/**
	 * Runs off the main thread. Posts 1303, then 1304 (no newer build), 1305 with obj = the
	 * server's JSON text, or 1306 (failure); arg1 = 0 (the launcher), arg2 = autoMode ? 1 : 0.
	 */
	public static void execute(final Context context, final Handler handler, final boolean autoMode) {
		new RuiHttpClient().execute(new Runnable() {
			@Override
			public void run() {
				final int auto = autoMode ? 1 : 0;
				// Posted before any work, so the receiver sees 1303 even when the request then
				// throws.
				handler.obtainMessage(MSG_CHECKING, 0, auto).sendToTarget();
				try {
					// An unknown package throws NameNotFoundException, which the catch below
					// reports as 1306 like a network failure.
					int versionCode = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("packageName", context.getPackageName()));
					params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
					params.add(new BasicNameValuePair("deviceType", String.valueOf(DeviceType.getMyDeviceType())));
					params.add(new BasicNameValuePair("license", RUtilities.getLicense(context)));
					String result = post(UPDATE_URL, params);
					if (result == null) {
						handler.obtainMessage(MSG_NETWORK_ERROR, 0, auto).sendToTarget();
					} else if (JsonUtils.getJsonBoolean(new JSONObject(result), "hasNewVersion")) {
						// obj is the raw reply text, so the receiver parses it again to get
						// versionCode, downloadUrl and describe.
						handler.obtainMessage(MSG_NEW_VERSION, 0, auto, result).sendToTarget();
					} else {
						handler.obtainMessage(MSG_NO_UPDATE, 0, auto).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_NETWORK_ERROR, 0, auto).sendToTarget();
				}
			}
		});
	}

	/**
	 * POSTs the form to url: the answer's text, or null when the status is not 200.
	 */
	public static String post(String url, List<NameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(post);
			// A non-200 status returns null instead of throwing; for example a 404 becomes null
			// and execute posts 1306.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			// Runs on every path, after the body was already read into a String, so the returned
			// text is complete while the connection is released.
			post.abort();
		}
	}
}
