package com.rui.launcher.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.dorletec.tv.launcher.R;
import com.rui.launcher.common.services.ClassifyClient;
import com.rui.launcher.common.services.RUIUpdateCheckExecutor;
import com.rui.launcher.common.tvupdaterec.RecUpdateExecutor;

/**
 * Status-bar notifications and toasts of the update checks and the classification.
 */
public class NotiManager {

	/**
	 * Notification id of the launcher's own update (type 0).
	 */
	public static final int ID_RUI_UPDATE = 2010;
	/**
	 * Notification id of the recommendation update (type 1).
	 */
	public static final int ID_REC_UPDATE = 2011;
	public static final int ID_CLASSIFY = 2012;

	private static NotiManager sInstance;

	private Context mContext;
	private NotificationManager mNm;

	private NotiManager(Context context) {
		mContext = context.getApplicationContext();
		mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotiManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NotiManager(context);
		}
		return sInstance;
	}

	/**
	 * msg.what is the state (1303 checking, 1304 no update, 1305 new version, 1306 network error,
	 * 1405 recommendations downloaded, 1408 download failed); msg.arg1 the type (0 the launcher,
	 * 1 the recommendations). Each type keeps one notification, so a result replaces its check.
	 */
	public void showUpdateNotification(Message msg, PendingIntent intent) {
		final boolean rui = (msg.arg1 == 0);
		int icon = R.drawable.stat_rui;
		int ticker;
		int content;
		switch (msg.what) {
		case RUIUpdateCheckExecutor.MSG_CHECKING:
			icon = R.drawable.stat_waiting;
			ticker = rui ? R.string.rui_update_check_ticker : R.string.rec_update_check_ticker;
			content = ticker;
			break;
		case RUIUpdateCheckExecutor.MSG_NO_UPDATE:
			ticker = rui ? R.string.rui_no_update : R.string.rec_no_update;
			content = ticker;
			break;
		case RUIUpdateCheckExecutor.MSG_NEW_VERSION:
			ticker = rui ? R.string.rui_update_new_ticker : R.string.rec_update_new_ticker;
			content = rui ? R.string.rui_update_new_content : R.string.rec_update_new_content;
			break;
		case RUIUpdateCheckExecutor.MSG_NETWORK_ERROR:
			icon = R.drawable.stat_error;
			ticker = rui ? R.string.rui_network_erro : R.string.rec_network_erro;
			content = ticker;
			break;
		case RecUpdateExecutor.MSG_DOWNLOAD_DONE:
			icon = R.drawable.stat_download_complete;
			ticker = R.string.rec_update_done_ticker;
			content = ticker;
			break;
		case RecUpdateExecutor.MSG_DOWNLOAD_FAIL:
			icon = R.drawable.stat_error;
			ticker = R.string.rec_update_fail_ticker;
			content = ticker;
			break;
		default:
			return;
		}
		mNm.notify(rui ? ID_RUI_UPDATE : ID_REC_UPDATE,
				builder(mContext, icon, ticker, content).setContentIntent(intent).build());
	}

	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void cancel(int id) {
		mNm.cancel(id);
	}

	/**
	 * action is CLASSIFY_START, CLASSIFY_DONE or CLASSIFY_FAIL; for CLASSIFY_DONE the state tells
	 * 1505 (classified) from 1506 (nothing to classify).
	 */
	public static void showClassifyNotifaction(Context context, String action, int state) {
		int icon;
		int text;
		if ("com.dorletec.tv.launcher.action.CLASSIFY_START".equals(action)) {
			icon = R.drawable.stat_waiting;
			text = R.string.classify_start;
		} else if ("com.dorletec.tv.launcher.action.CLASSIFY_DONE".equals(action) && ClassifyClient.STATE_DONE == state) {
			icon = R.drawable.stat_rui;
			text = R.string.classify_done;
		} else if ("com.dorletec.tv.launcher.action.CLASSIFY_DONE".equals(action) && ClassifyClient.STATE_UNNECESSARY == state) {
			icon = R.drawable.stat_rui;
			text = R.string.classify_unnecessary;
		} else {
			icon = R.drawable.stat_error;
			text = R.string.classify_failed;
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(ID_CLASSIFY, builder(context, icon, text, text).build());
	}

	/**
	 * A notification under the launcher's name that goes away when opened.
	 */
	private static Notification.Builder builder(Context context, int icon, int ticker, int content) {
		return new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(context.getString(ticker))
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(content))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
	}

	/**
	 * Tells the user there is no network. Every caller passes false for the flag, which changes
	 * nothing here.
	 */
	public static void showInvalidNetwork(Context context, boolean flag) {
		Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
	}
}
