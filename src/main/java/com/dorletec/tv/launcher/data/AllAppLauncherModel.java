/*
 * Keeps the launcher's list of launchable apps in step with installed packages and hands it to a
 * Callbacks object held by weak reference. initialize must run first, since startLoader starts
 * nothing while no live Callbacks is set. A LoaderTask queries the package manager, builds AppInfo
 * entries in batches and posts bindAllApplications for the first batch and bindAppsAdded for later
 * ones through a DeferredHandler. Package broadcasts become PackageUpdatedTasks run on one static
 * worker thread. Both threads change the shared AllAppsList only while synchronized on it, and
 * category codes come from the Classifieds content provider table.
 */
package com.dorletec.tv.launcher.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.util.Log;

import com.rui.launcher.common.RContentHelper;
import com.rui.launcher.common.RLauncherSettings;
import com.rui.launcher.common.services.ClassifiedInfo;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AllAppsList;
import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.DeferredHandler;
import com.dorletec.tv.launcher.allapp.IconItemInfo;
import com.dorletec.tv.launcher.allapp.Utilities;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class AllAppLauncherModel extends BroadcastReceiver {

	/**
	 * Gates debug logging; it is not final.
	 */
	private static boolean DEBUG = true;
	private static String TAG = "AllAppLauncherModel";
	private LauncherApplication app;

	/**
	 * Guards callbacks and loaderTask, which initialize, startLoader, stopLoader and the loader
	 * task touch from different threads.
	 */
	private final Object lock = new Object();

	/**
	 * Milliseconds the loader sleeps between batches, read from config in the constructor; zero or
	 * less means no pause.
	 */
	private int allAppsLoadDelay;
	/**
	 * Apps per batch; 0 makes the loader put every app in a single batch.
	 */
	private int batchSize;// overwrite this value use config file
	private AllAppsList allAppsList;
	/**
	 * While false, loadAndBindAllApps runs the batch load.
	 */
	private boolean allAppsLoaded;
	private LoaderTask loaderTask;
	/**
	 * Bind results from the loader, the package tasks and the reclassify rebind are posted here
	 * instead of being called on those threads.
	 */
	private DeferredHandler handler = new DeferredHandler();
	final ArrayList<TVShortcutInfo> mItems = new ArrayList<TVShortcutInfo>();
	/**
	 * One thread shared by every instance; the static block starts it before the worker Handler
	 * below asks for its looper, because static initializers run in source order.
	 */
	private static final HandlerThread workerThread = new HandlerThread(
			"allapp-loader");
	static {
		workerThread.start();
	}
	/**
	 * Runs package tasks, the classification table check and the reclassify rebind one at a time
	 * in posting order.
	 */
	private static final Handler worker = new Handler(workerThread.getLooper());

	/**
	 * Loads the installed launcher activities in batches and binds them
	 * to the callbacks.
	 */
	private class LoaderTask implements Runnable {
		private Context mContext;
		private boolean mIsLaunching;
		private boolean mStopped;

		/**
		 * isLaunching is carried over to a replacing task in startLoader, so a launch-time load
		 * keeps default priority.
		 */
		LoaderTask(Context context, boolean isLaunching) {
			mContext = context;
			mIsLaunching = isLaunching;
		}

		boolean isLaunching() {
			return mIsLaunching;
		}

		public void run() {
			if(DEBUG) Log.d(TAG, "LoaderTask run");
			synchronized (lock) {
				// Run at default priority while launching, otherwise in the background.
				android.os.Process.setThreadPriority(mIsLaunching ? 
						android.os.Process.THREAD_PRIORITY_DEFAULT : android.os.Process.THREAD_PRIORITY_BACKGROUND);

			}

			loadAndBindAllApps();
			// Dropped after loading so a finished task does not keep the Context reachable.
			mContext = null;
			synchronized (lock) {
				// If we are still the last one to be scheduled, remove ourselves.
				if (loaderTask == this) {
					loaderTask = null;
				}
			}

			// A stopped task asks for collection at once; a finished one waits until the handler
			// is idle.
			if (mStopped) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						System.gc();
					}
				});
			} else {
				handler.postIdle(new Runnable() {
					@Override
					public void run() {
						System.gc();
					}
				});
			}
		}

		/**
		 * Callers hold lock. The batch loop reads mStopped before and after each batch, so a stop
		 * takes effect between batches, not inside one.
		 */
		public void stopLocked() {
			synchronized (this) {
				mStopped = true;
				this.notify();
			}
		}

		
		/**
		 * Gets the callbacks object.  If we've been stopped, or if the launcher object
		 * has somehow been garbage collected, return null instead.  Pass in the Callbacks
		 * object that was around when the deferred message was scheduled, and if there's
		 * a new Callbacks object around then also return null.  This will save us from
		 * calling onto it with data that will be ignored.
		 */
		Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
			synchronized (lock) {
				if (mStopped) {
					return null;
				}

				if (callbacks == null) {
					return null;
				}

				final Callbacks callbacks = AllAppLauncherModel.this.callbacks.get();
				if (callbacks != oldCallbacks) {
					return null;
				}
				if (callbacks == null) {
					return null;
				}

				return callbacks;
			}
		}
		private void loadAndBindAllApps() {
			if (!allAppsLoaded) {
				loadAllAppsByBatch();
				if (mStopped) {
				}
			}
		}

		private void loadAllAppsByBatch() {
			// Compared with the current callbacks before each bind, so a launcher replaced
			// mid-load gets no further batches.
			final Callbacks oldCallbacks = callbacks.get();
			if (oldCallbacks == null) {
				// This launcher has exited and nobody bothered to tell us.  Just bail.
				return;
			}

			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Integer.MAX_VALUE only lets the loop enter; the first pass replaces it with the real
			// app count.
			int N = Integer.MAX_VALUE;

			int i = 0;
			// Shadows the field and is set on the first pass: the field's value, or N when the
			// field is 0.
			int batchSize = -1;
			final PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> apps = null;

			HashMap<ComponentName, Integer> classifyMap = null;
			while (i < N && !mStopped) {
				// The package tasks change the same lists on the worker thread.
				final ArrayList<AppInfo> added;
				synchronized (allAppsList) {
					// The first pass clears the list, queries every ACTION_MAIN/CATEGORY_LAUNCHER
					// activity, sorts them by display label and, when classification is on, loads
					// the component-to-category map.
					if (i == 0) {
						allAppsList.clear();
						apps = packageManager.queryIntentActivities(mainIntent, 0);
						if (apps == null) {
							return;
						}
						N = apps.size();
						if (N == 0) {
							// There are no apps?!?
							return;
						}
						if (AllAppLauncherModel.this.batchSize == 0) {
							batchSize = N;
						} else {
							batchSize = AllAppLauncherModel.this.batchSize;
						}

						Collections.sort(apps, new ResolveInfo.DisplayNameComparator(
								packageManager));
					
						if(LauncherApplication.isClassfied()) {
							classifyMap = getClassifyMap();
							allAppsList.setClassified(true);
						}
					}

					// Process the next batch of applications
					for (int j = 0; i < N && j < batchSize; j++) {
						AppInfo info = new AppInfo(apps.get(i), bitmapCache);
						// An app gets a stored category only when classification is on and the map
						// has a row for its component.
						if(allAppsList.isClassified() && null != info && null != classifyMap && null != classifyMap.get(info.componentName) ) {
							info.category = classifyMap.get(info.componentName);
						}
						allAppsList.add(info);
						i++;
					}

					// The batch's added list is handed to the posted bind and replaced with an
					// empty one, so the next batch or package task does not append to a list being
					// bound.
					added = allAppsList.added;
					allAppsList.added = new ArrayList<AppInfo>();
				}

				// With batchSize 10, i is 10 after the first batch and 20 after the second, so
				// only the first satisfies i <= batchSize and binds as the full list; a single
				// batch of N apps also counts as first.
				final boolean first = i <= batchSize;
				// Looked up after leaving the allAppsList lock; null when stopped or the launcher
				// changed, and then the posted runnables do nothing.
				final Callbacks callbacks = tryGetCallbacks(oldCallbacks);

				if (mStopped) {
					return;
				}

				handler.post(new Runnable() {
					public void run() {
						if (callbacks != null) {
							if (first) {
								callbacks.bindAllApplications(added, allAppsList.isClassified());
							} else {
								callbacks.bindAppsAdded(added);
							}
						}
					}
				});
				
				// Posted after every batch, not only the last.
				handler.post(new Runnable() {
					public void run() {
						if (callbacks != null) {
							callbacks.finishBindAllApps();
						}
					}
				});

				
				if (mStopped) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							System.gc();
						}
					});
				} else {
					handler.postIdle(new Runnable() {
						@Override
						public void run() {
							System.gc();
						}
					});
				}

				// The pause happens only while apps remain, so the last batch is not followed by a
				// sleep; an interrupt just ends the pause early.
				if (allAppsLoadDelay > 0 && i < N) {
					try {
						Thread.sleep(allAppsLoadDelay);
					} catch (InterruptedException exc) { }
				}
			}
		}
	}
	private BitmapCache bitmapCache;

	/**
	 * Reads batch delay and size from integer resources; the list and every AppInfo share the
	 * given BitmapCache.
	 */
	public AllAppLauncherModel(LauncherApplication app, BitmapCache cache) {
		this.app = app;
		allAppsList = new AllAppsList(cache);
		bitmapCache = cache;
		Utilities.createIconBitmap(app.getPackageManager()
				.getDefaultActivityIcon(), app);
		allAppsLoadDelay = app.getResources().getInteger(
				R.integer.config_allAppsBatchLoadDelay);
		batchSize = app.getResources()
				.getInteger(R.integer.config_allAppsBatchSize);
	}

	/**
	 * A weak reference lets the launcher be collected; calling again makes binds scheduled for the
	 * earlier callbacks drop their data.
	 */
	public void initialize(Callbacks callbacks) {
		synchronized (lock) {
			this.callbacks = new WeakReference<Callbacks>(callbacks);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// CHANGED updates; ADDED adds, or updates when replacing; REMOVED removes unless
		// replacing, when nothing is queued and the ADDED broadcast with replacing set becomes the
		// update.
		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			final String packageName = intent.getData()
					.getSchemeSpecificPart();
			final boolean replacing = intent
					.getBooleanExtra(Intent.EXTRA_REPLACING, false);

			int op = PackageUpdatedTask.OP_NONE;

			if (packageName == null || packageName.length() == 0) {
				// they sent us a bad intent
				return;
			}

			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = PackageUpdatedTask.OP_UPDATE;
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_REMOVE;
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_ADD;
				} else {
					op = PackageUpdatedTask.OP_UPDATE;
				}
			}

			if (op != PackageUpdatedTask.OP_NONE) {
				enqueuePackageUpdated(new PackageUpdatedTask(op,
						new String[] { packageName }));
			}
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
				.equals(action)) {
			// First, schedule to add these apps back in.
			String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			// Queued on the worker, so the returned packages are applied in order with other
			// package changes.
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_ADD, packages));
			// Then, rebind everything.
			boolean startLoader = true;
			// Reloads unless Callbacks.setLoadOnResume returns true; with no callbacks startLoader
			// is still called but starts nothing.
			if (callbacks == null) {
				startLoader = true;
			} else {
				final Callbacks callbacks = this.callbacks.get();
				if (callbacks != null) {
					if (callbacks.setLoadOnResume()) {
						startLoader = false;
					}
				} else {
					startLoader = true;
				}
			}

			if (startLoader) {
				startLoader(app, false);
			}
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
				.equals(action)) {
			final String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			// Apps on unmounted media are removed and reported with permanent false.
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_UNAVAILABLE, packages));
		}
	}

	/**
	 * Does nothing until initialize has set a live Callbacks.
	 */
	public void startLoader(Context context, boolean isLaunching) {
		if(DEBUG) Log.d(TAG, "startLoader[isLanching:"+isLaunching+"]");
		synchronized (lock) {
			if (callbacks != null && callbacks.get() != null) {

				if (loaderTask != null) {
					// A replaced launch-time task passes its priority on, so a reload during
					// launch does not drop to background priority.
					if (loaderTask.isLaunching()) {
						isLaunching = true;
					}

					// An earlier task may still be running; stop it.
					loaderTask.stopLocked();
				}

				loaderTask = new LoaderTask(context, isLaunching);
				new RuiHttpClient().execute(loaderTask);
			}
		}
	}

	/**
	 * Stops the loader task
	 */
	public void stopLoader() {
		// Only flags the current task; it stays in loaderTask until its run clears it.
		synchronized (lock) {
			if (loaderTask != null) {
				loaderTask.stopLocked();
			}
		}
	}

	/**
	 * setLoadOnResume returning true makes onReceive skip the reload after external apps become
	 * available.
	 */
	public interface Callbacks {

		public boolean setLoadOnResume();

		public void bindAppsAdded(ArrayList<AppInfo> added);

		public void bindAppsUpdated(ArrayList<AppInfo> apps);

		public void bindAppsRemoved(ArrayList<AppInfo> apps,
				boolean permanent);

		public void bindAllApplications(ArrayList<AppInfo> apps, boolean isClassfied);

		public void bindClassifiedsAdded(ArrayList<AppInfo> added);

		void finishBindAllApps();

	}

	/**
	 * Null until initialize; initialize, startLoader and tryGetCallbacks access it under lock.
	 */
	private WeakReference<Callbacks> callbacks;
	
	/**
	 * Task to perform when packages change in some way.
	 */
	private class PackageUpdatedTask implements Runnable {

		/**
		 * OP_NONE is never queued, since onReceive filters it out.
		 */
		public static final int OP_NONE = 0;
		public static final int OP_ADD = 1;
		public static final int OP_UPDATE = 2;
		public static final int OP_REMOVE = 3; // uninstalled
		public static final int OP_UNAVAILABLE = 4; // external media unmounted

		int mOp;
		String[] mPackages;

		public PackageUpdatedTask(int op, String[] packages) {
			mOp = op;
			mPackages = packages;
		}

		/**
		 * Applies the op under the allAppsList lock and takes any non-empty added, removed and
		 * modified lists, then outside the lock records classification rows and posts the matching
		 * binds.
		 */
		public void run() {
			final Context context = app;

			final String[] packages = mPackages;
			final int N = packages.length;
			ArrayList<AppInfo> added = null;
			ArrayList<AppInfo> removed = null;
			ArrayList<AppInfo> modified = null;

			// The loader changes the same lists on its own thread.
			synchronized (allAppsList) {
				switch (mOp) {
				case OP_ADD:
					for (int i = 0; i < N; i++) {
						allAppsList.addPackage(context, packages[i]);
					}
					break;
				case OP_UPDATE:
					for (int i = 0; i < N; i++) {
						allAppsList.updatePackage(context, packages[i]);
					}
					break;
				case OP_REMOVE:
				case OP_UNAVAILABLE:
					for (int i = 0; i < N; i++) {
						allAppsList.removePackage(context, packages[i]);
					}
					break;
				}

				if (allAppsList.added.size() > 0) {
					added = allAppsList.added;
					allAppsList.added = new ArrayList<AppInfo>();
				}
				if (allAppsList.removed.size() > 0) {
					removed = allAppsList.removed;
					allAppsList.removed = new ArrayList<AppInfo>();
				}
				if (allAppsList.modified.size() > 0) {
					modified = allAppsList.modified;
					allAppsList.modified = new ArrayList<AppInfo>();
				}
			}

			// Nothing is bound when no launcher is attached.
			final Callbacks callbacks = (AllAppLauncherModel.this.callbacks != null) ? AllAppLauncherModel.this.callbacks
					.get() : null;
			if (callbacks == null) {
				return;
			}

			if (added != null) {
				// add classified to UnClassified list.
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				for (AppInfo info : added) {
					values.clear();					
					// Each added app gets a ClassifiedInfo for its component and takes that info's
					// category.
					ClassifiedInfo cinfo = new ClassifiedInfo(info.componentName);
					cinfo.flags = info.flags;
					cinfo.title = info.title;
					info.category = cinfo.category;
					// A known category is stored as a new Classifieds row, and with classification
					// on the app is added to allAppsList again.
					if(cinfo.category != -1) {
						cinfo.onAddToDatabase(values);
						cinfo.setId(ContentUris.parseId(cr.insert(
								RLauncherSettings.Classifieds.CONTENT_URI, values)));
						if(RContentHelper.isClassified(context)) {
							allAppsList.add(info);
						}
					} else {
						
						// At the first app without a category, pending unclassified entries plus
						// new rows for every added app are gathered, classification is requested
						// when any exist or classification is off, and the loop ends.
						ArrayList<Parcelable> unclassifiedInfos = new ArrayList<Parcelable>();
						// inserts the rows of all added apps, so it runs once for them
						fillUnClassifiedAppList(context, unclassifiedInfos, added);
						if(unclassifiedInfos.size()!= 0 || !RContentHelper.isClassified(context)) {
							LauncherApplication.requestClassify(context, true, unclassifiedInfos);
						}
						break;
					}
				}
				
				final ArrayList<AppInfo> addedFinal = added;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped if initialize replaced the callbacks after this task captured
						// them.
						if (callbacks == AllAppLauncherModel.this.callbacks.get()) {
							callbacks.bindAppsAdded(addedFinal);
						} 
					}
				});
			
			}

			if (modified != null) {
				final ArrayList<AppInfo> modifiedFinal = modified;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callbacks == AllAppLauncherModel.this.callbacks.get()) {
							callbacks.bindAppsUpdated(modifiedFinal);
						} 
					}
				});
			}

			if (removed != null) {
				// Unmounted media removals are not permanent; uninstalls are.
				final boolean permanent = (mOp != OP_UNAVAILABLE);
				final ArrayList<AppInfo> removedFinal = removed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callbacks == AllAppLauncherModel.this.callbacks.get()) {
							callbacks.bindAppsRemoved(removedFinal, permanent);
						} 
					}
				});
			}
		}


		/**
		 * Starts with the entries RContentHelper already holds as unclassified, then inserts a
		 * category -1 row for each added app, stores the id parsed from the returned Uri, and adds
		 * that info too.
		 */
		private void fillUnClassifiedAppList(Context context, ArrayList<Parcelable> unclassified, ArrayList<AppInfo> added) {
			unclassified.addAll(RContentHelper.getUnClassifiedInfos(context));
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			for (AppInfo info : added) {
				values.clear();					
				ClassifiedInfo cinfo = new ClassifiedInfo(info.componentName);
				cinfo.flags = info.flags;
				cinfo.title = info.title;
				cinfo.category = -1;
				cinfo.onAddToDatabase(values);
				cinfo.setId(ContentUris.parseId(cr.insert(
						RLauncherSettings.Classifieds.CONTENT_URI, values)));
				unclassified.add(cinfo);
			}
		}
	}

	/**
	 * The single worker runs tasks one by one, so package changes apply in arrival order.
	 */
	void enqueuePackageUpdated(PackageUpdatedTask task) {
		worker.post(task);
	}

	/**
	 * Synchronized on the model, not on allAppsList. Null entries and category -1 are skipped;
	 * each matched app takes its category, and matches are bound sorted by category then title.
	 */
	public synchronized void addClassifieds(Context context,List<ClassifiedInfo> added) {	
		if(context == null || added == null) {
			return;
		}	
		ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
		final int N = added.size();
		for (int i = 0; i < N; i++) {
			ClassifiedInfo c = added.get(i);
			if(c != null && -1 != c.category) {
					AppInfo app = allAppsList.findAndUpdateApplicationInfoBy(c.component, c.category);
					if (app != null) {
						infos.add(app);
					}
			}
		}

		if (callbacks != null) {
			Callbacks callbarck = callbacks.get();
			if (callbarck != null) {
				Collections.sort(infos, APP_CATEGORY_COMPARATOR);
				callbarck.bindClassifiedsAdded(infos);
			}
		}
	}

	/**
	 * Compares titles with the default-locale Collator fetched at class load, so order follows
	 * locale rules rather than char codes.
	 */
	public static final Comparator<IconItemInfo> APP_NAME_COMPARATOR = new Comparator<IconItemInfo>() {	
		private final Collator sCollator = Collator.getInstance();
		@Override
		public final int compare(IconItemInfo a, IconItemInfo b) {
			return sCollator.compare(a.title.toString(), b.title.toString());			
		}
	};

	/**
	 * Category -1 sorts after every real code and ties fall back to title; categories 2, -1, 1
	 * sort as 1, 2, -1.
	 */
	public static final Comparator<IconItemInfo> APP_CATEGORY_COMPARATOR = new Comparator<IconItemInfo>() {
		@Override
		public final int compare(IconItemInfo a, IconItemInfo b) {

			int result = 0;
			if (a.category == b.category) {
				result = 0;
			} else if (-1 == a.category) {
				return 1;
			} else if (-1 == b.category) {
				return -1;
			} else if (a.category < b.category) {
				result = -1;
			} else {
				result = 1;
			}
			// Use string sort to sub sort in classify
			if (result == 0) {
				result = APP_NAME_COMPARATOR.compare(a, b);
			}
			return result;
		}
	};

    /**
     * Runs on the worker; a null context falls back to the application, and the cursor is closed
     * whatever its row count.
     */
    public void initTableClassifieds(Context context) {
    	final Context cx = (context == null) ? app:context;
		worker.post(new Runnable() {
			@Override
			public void run() {
				boolean isExistStatus = false;
				ContentResolver cr = cx.getContentResolver();
				Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null, null);
				if (c != null && c.getCount() != 0) {
					isExistStatus = true;
				}
				if (c != null) {
					c.close();
				}
				return;
			}
		});
	}

	/**
	 * Reads every Classifieds row in categoryCode order and writes each row's category onto the
	 * matching app; called on the worker from bindAllAppsAfterClassify.
	 */
	protected void addCategoryToAppInfo() {
		Context context = app;
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null,
				"categoryCode" + " ASC");
		
		final ReentrantLock lock = new ReentrantLock();	
	    try {
	    	lock.lock();
			final int componentIndex = c.getColumnIndexOrThrow("component");
			final int categoryIndex = c.getColumnIndexOrThrow("categoryCode");
    		while (c.moveToNext()) {
				final ComponentName component = ComponentName
						.unflattenFromString(c.getString(componentIndex));
				final int category = c.getInt(categoryIndex);
				allAppsList.findAndUpdateApplicationInfoBy(component, category);
			}
    	} finally {
    		if(c != null) {
    			c.close();
    		}
			lock.unlock();
    	}
	}

	/**
	 * Maps each stored component to its category code, presized to the row count. Rows come in
	 * ascending categoryCode, so a component listed twice keeps the higher code, as put
	 * overwrites.
	 */
	protected HashMap<ComponentName, Integer> getClassifyMap() {
		Context context = app;
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null,
				"categoryCode" + " ASC");
		
		final int size = c.getCount();				
		HashMap<ComponentName, Integer> classifyMap = new HashMap<ComponentName, Integer>(size);
		try {
			final int componentIndex = c.getColumnIndexOrThrow("component");
			final int categoryIndex = c.getColumnIndexOrThrow("categoryCode");	
    		while (c.moveToNext()) {
				final ComponentName component = ComponentName.unflattenFromString(c.getString(componentIndex));
				final int category = c.getInt(categoryIndex);
				classifyMap.put(component, category); 
			}
    	} finally {
    		if(c != null) {
    			c.close();
    		}
    	}
		return classifyMap;
	}
	
	public void bindAllAppsAfterClassify() {
		worker.post(new Runnable() {
			
			@Override
			public void run() {
				// Stored categories are applied only the first time classification is switched on.
				if(!allAppsList.isClassified()) {
					addCategoryToAppInfo();	
					allAppsList.setClassified(true);
				}
				// The bind gets a copy of the list, so later worker changes to allAppsList.data do
				// not alter what is being bound.
				final ArrayList<AppInfo> list = (ArrayList<AppInfo>) allAppsList.data.clone();
				AllAppLauncherModel.this.handler.post(new Runnable() {
					public void run() {
						if(AllAppLauncherModel.this.callbacks != null) {
							final Callbacks callbacke = AllAppLauncherModel.this.callbacks.get();
							if(callbacke != null) {
								callbacke.bindAllApplications(list, allAppsList.isClassified());
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Returns the shared instance itself; the loader and package tasks synchronize on it before
	 * changing it.
	 */
	public AllAppsList getAllAppsList() {
		return allAppsList;
	}
}
