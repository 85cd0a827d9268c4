/*
 * Keeps one process-wide cache of bitmaps keyed by task key, backed by MemoryCache, and makes sure
 * each key is loaded once while several callbacks wait for it. loadBitmap answers from memory, or
 * it registers the callback and hands the BitmapTask to idleHandler and threadClient.
 * handlerBackBitmap then stores the result and posts the waiting callbacks to the main looper. The
 * callback map is static and guarded by callbackLock, so init must run before loadBitmap,
 * cancelLoad or releaseBitmap.
 */
package com.dorletec.tv.launcher.allapp.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.DeferredHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCache {

	private static BitmapCache bitmapCache;
	private MemoryCache memoryCache;
	private Handler handler;
	private static Object callbackLock;
	private PackageManager pm;
	private DeferredHandler idleHandler;
	
	public static Bitmap defaultIcon;

	// pending callbacks per key; a callback is only added once, compared with equals()
	private static final HashMap<String, ArrayList<BitmapCallback>> callbackCache;

	static {
		callbackCache = new HashMap<String, ArrayList<BitmapCallback>>();
	}

	private RuiHttpClient threadClient;

	private BitmapCache() {
	}

	/**
	 * Creates the lock, memory cache, main-thread handler, package manager and default icon that
	 * the other methods use; getInstance does not call it.
	 */
	public void init(Context context) {

		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/4th of the available memory for this memory cache.

		int cacheSize = 1024 * 1024 * memClass >> 2;

		memoryCache = MemoryCache.getInstance(cacheSize);
		handler = new Handler(Looper.getMainLooper());
		idleHandler = new DeferredHandler();

		callbackLock = new Object();

		mContext = context;
		pm = mContext.getPackageManager();
		defaultIcon = makeDefaultIcon();
		threadClient = new RuiHttpClient();
	}
	
	
	private Bitmap makeDefaultIcon(){
		 Drawable d = pm.getDefaultActivityIcon();
	      // Drawables without an intrinsic size report -1, and createBitmap rejects sizes that are
	      // not positive, so each side is at least one pixel.
	      Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
	              Math.max(d.getIntrinsicHeight(), 1),
	              Bitmap.Config.ARGB_8888);
	      Canvas c = new Canvas(b);
	      d.setBounds(0, 0, b.getWidth(), b.getHeight());
	      d.draw(c);
	      return b;
	}

	public synchronized static BitmapCache getInstance() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache();
		}
		return bitmapCache;
	}

	private Bitmap getBitmapFromKey(String key) {

		Bitmap bitmap = memoryCache.getBitmap(key);
		return bitmap;
	}

	/**
	 * Also drops the pending callbacks, so a load still running for this key finds no list in
	 * handlerBackBitmap, and its result is neither cached nor delivered.
	 */
	public void releaseBitmap(String key) {
		synchronized (callbackLock) {
			callbackCache.remove(key);
			memoryCache.release(key);
		}
	}

	private Context mContext;

	/**
	 * Returns the cached bitmap when it is present and not recycled. Returns defaultIcon, after
	 * adding the callback, when a load for the key is already pending. Returns null when it starts
	 * a new load, whose callbacks later receive the bitmap on the main thread.
	 */
	public Bitmap loadBitmap(final BitmapTask task, BitmapCallback callback) {

		final String key = task.getTaskKey();

		Bitmap bitmap = getBitmapFromKey(key);

		if (bitmap == null || bitmap.isRecycled()) {
			synchronized (callbackLock) {
				// current has callback register in the queue
				if (callbackCache.containsKey(key)) {
					if (!callbackCache.get(key).contains(callback)) {
						callbackCache.get(key).add(callback);
					}
					return defaultIcon;
				} else {
					// no load pending for this key yet
					final ArrayList<BitmapCallback> calls = new ArrayList<BitmapCallback>();
					calls.add(callback);
					callbackCache.put(key, calls);
				}
			}
			idleHandler.postIdle(new Runnable() {
				
				@Override
				public void run() {
					threadClient.execute(new Runnable() {

						@Override
						public void run() {
							Bitmap resBitmap = task.obtainBitmap(mContext);
							handlerBackBitmap(key, resBitmap);
						}
					});
				}
			});
			return null;
		} else {
			return bitmap;
		}
	}

	/**
	 * Only removes the callback from the pending list; the load keeps going and its result is
	 * still cached.
	 */
	public void cancelLoad(BitmapTask task, BitmapCallback callback) {
		String key = task.getTaskKey();
		synchronized (callbackLock) {
			if (callbackCache.containsKey(key)) {
				callbackCache.get(key).remove(callback);
			}
		}
	}

	/**
	 * Caches the bitmap only while the key still has a list, then on the main looper calls each
	 * non-null callback before dropping the list.
	 */
	private void handlerBackBitmap(final String key, final Bitmap bitmap) {
		if (key == null)
			throw new IllegalArgumentException(
					"can not handler back a bitmap with null key");
		synchronized (callbackLock) {
			final ArrayList<BitmapCallback> calls = callbackCache.get(key);
			if (calls != null) {
				memoryCache.putBitmap(key, bitmap);
				handler.post(new Runnable() {

					@Override
					public void run() {
						for (BitmapCallback call : calls) {
							if (call != null) {
								call.callBack(key, bitmap);
							}
						}
						synchronized (callbackLock) {
							// a newer load for the same key keeps its own list
							if (callbackCache.get(key) == calls) {
								callbackCache.remove(key);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Fills in only the title, taken from the activity label through a local PackageManager.
	 */
	public void getIconAndTitle(AppInfo appInfo , ResolveInfo info){
		PackageManager pm = mContext.getPackageManager();
		
		String appTitle = info.loadLabel(pm).toString();
		if(appTitle==null){
			appTitle = info.activityInfo.name;
		}
		appInfo.title = appTitle;
	}
	
	public Bitmap getDefaultBitmap(){
		return defaultIcon;
	}
}
