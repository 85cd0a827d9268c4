/*
 * Queues APK downloads and runs them one at a time. startDownload sends the request to
 * onStartCommand on the main thread, which skips a URL already in progress, posts a waiting
 * notification and queues a DownloadTask on the single worker thread. The task writes a .part
 * file, renames it on success and posts onDownloadEnd back to the main thread. That method
 * notifies, may launch the installer, removes the URL and stops the service when none remain.
 * mDownloading is read and changed only by those two main-thread steps.
 */
package com.rui.launcher.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.recommend.CustomerHttpClient;
import com.rui.launcher.common.utils.FileUtil;
import com.rui.launcher.common.utils.PkgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads APKs one after another on a background thread into the file FileUtil finds for the
 * component (<files dir>/<packageName>.apk), with a status-bar notification for each, and then
 * opens the package installer on it.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	public static final String EXTRA_DOWNLOAD_INFO = "downloadInfo";
	/**
	 * Ids are 3000 plus startId, so each accepted request has its own notification. Its waiting,
	 * progress and result states replace one another under that id.
	 */
	private static final int NOTIFY_ID_BASE = 3000;

	/**
	 * Progress picks frame percent * 5 / 100. For example, 0-19% shows frame 0, 40-59% shows frame
	 * 2, and 100% shows frame 5.
	 */
	private static final int[] DOWNLOADING_ICONS = { R.drawable.stat_downloading_0,
			R.drawable.stat_downloading_1, R.drawable.stat_downloading_2,
			R.drawable.stat_downloading_3, R.drawable.stat_downloading_4,
			R.drawable.stat_downloading_5 };

	// URLs queued or downloading; touched on the main thread only.
	private final HashSet<String> mDownloading = new HashSet<String>();
	private ExecutorService mExecutor;
	private Handler mHandler;
	private NotificationManager mNm;

	/**
	 * Starts the service, which downloads info.url.
	 */
	public static void startDownload(Context context, DownloadInfo info) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_DOWNLOAD_INFO, info);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, so it belongs to the main thread's looper. Runnables posted from
		// the worker thread therefore run on the main thread.
		mHandler = new Handler();
		mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A single thread runs downloads in the order queued, and later ones keep their waiting
		// notification until they start.
		mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras need this class loader to unparcel the DownloadInfo.
		intent.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
		DownloadInfo info = intent.getParcelableExtra(EXTRA_DOWNLOAD_INFO);
		// Requests are deduplicated by URL only. A URL that is queued or downloading gets a toast
		// and no new task.
		if (mDownloading.contains(info.url)) {
			Toast.makeText(this, R.string.rui_download_repeat, Toast.LENGTH_SHORT).show();
		} else {
			mDownloading.add(info.url);
			int id = NOTIFY_ID_BASE + startId;
			showNotification(id, R.drawable.stat_waiting, info.title, getString(R.string.rui_download_waiting_ticker),
					getString(R.string.rui_download_waiting_content), null);
			mExecutor.execute(new DownloadTask(info, id));
		}
		// START_NOT_STICKY means the service is not restarted with the old queue if its process is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow drops queued tasks and interrupts the running one.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	private void showNotification(int id, int icon, CharSequence title, String ticker, String text,
			PendingIntent intent) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis());
		// With an intent, the notification can be tapped and clears itself. Without one, it is
		// ongoing and cannot be swiped away while waiting or downloading.
		if (intent != null) {
			builder.setContentIntent(intent).setAutoCancel(true);
		} else {
			builder.setOngoing(true);
		}
		mNm.notify(id, builder.build());
	}

	private static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * On the main thread, after a download: the done or failed notification, the installer for a
	 * good archive (as DownloadAppHandler.insallApk does), and the service stops when idle.
	 */
	private void onDownloadEnd(DownloadInfo info, int id, File file) {
		// The URL is removed before the empty check below, so the last finished download lets the
		// service stop.
		mDownloading.remove(info.url);
		if (file != null) {
			if (FileUtil.isInternalFile(file)) {
				// the installer reads the file with its own uid
				FileUtil.changeApkMode(file);
			}
			Intent install = getInstallIntent(file);
			showNotification(id, R.drawable.stat_download_complete, info.title,
					getString(R.string.rui_download_done_ticker),
					getString(R.string.rui_download_done_content),
					PendingIntent.getActivity(this, id, install, PendingIntent.FLAG_UPDATE_CURRENT));
			// The done notification is posted even when the archive does not parse. Only the
			// automatic installer launch is skipped.
			if (PkgUtil.getPackageArchiveInfo(this, file.getPath()) == null) {
				Log.w(TAG, "Parse error when parsing manifest. Discontinuing installation");
			} else {
				startActivity(install);
			}
		} else {
			showNotification(id, R.drawable.stat_error, info.title, getString(R.string.rui_download_fail_ticker),
					getString(R.string.rui_download_fail_content),
					PendingIntent.getActivity(this, id, new Intent("Nothing"), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		if (mDownloading.isEmpty()) {
			stopSelf();
		}
	}

	private class DownloadTask implements Runnable {
		private final DownloadInfo mInfo;
		private final int mId;

		DownloadTask(DownloadInfo info, int id) {
			mInfo = info;
			mId = id;
		}

		@Override
		public void run() {
			final File file = FileUtil.getArchiveFile(DownloadService.this,
					mInfo.component.getPackageName());
			// written beside the target first, so a partial file is never taken for a download
			File part = new File(file.getPath() + ".part");
			// The && short-circuits, so a failed download is never renamed. Any failure, in the
			// download or the rename, deletes the .part file.
			final boolean done = download(part) && part.renameTo(file);
			if (!done) {
				part.delete();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null file tells onDownloadEnd the download failed.
					onDownloadEnd(mInfo, mId, done ? file : null);
				}
			});
		}

		private boolean download(File part) {
			showNotification(mId, DOWNLOADING_ICONS[0], mInfo.title, getString(R.string.rui_download_start_ticker),
					getString(R.string.rui_download_progress, 0), null);
			HttpGet get = new HttpGet(mInfo.url);
			InputStream is = null;
			OutputStream os = null;
			try {
				HttpResponse response = CustomerHttpClient.getHttpClient().execute(get);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.w(TAG, "download " + mInfo.url + ": " + response.getStatusLine());
					return false;
				}
				HttpEntity entity = response.getEntity();
				long total = entity.getContentLength();
				is = entity.getContent();
				os = new FileOutputStream(part);
				byte[] buff = new byte[8192];
				long loaded = 0;
				int shown = 0;
				int len;
				while ((len = is.read(buff)) != -1) {
					os.write(buff, 0, len);
					loaded += len;
					// An unknown length, where getContentLength returns -1, keeps the percent at
					// 0. For example, 4096 of 10000 bytes gives 40%, which shows icon frame 2.
					int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
					// The notification changes only when the whole percent changes, so there are
					// at most about 100 updates instead of one per 8 KB read.
					if (percent != shown) {
						shown = percent;
						showNotification(mId, DOWNLOADING_ICONS[percent * (DOWNLOADING_ICONS.length - 1) / 100],
								mInfo.title, null, getString(R.string.rui_download_progress, percent), null);
					}
				}
				os.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// abort runs on every path, including the early return on a non-200 status, so the
				// pooled connection is always given back.
				get.abort();
			}
		}
	}
}
