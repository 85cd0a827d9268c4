/*
 * Keeps an in-memory list of launcher shortcut items (mItems), loads it from the favorites content
 * provider, and reports changes to a weakly held Callbacks object. initialize must be called
 * first, because startLoader and the package-update paths do nothing visible while no live
 * callbacks exist. startLoader hands a LoaderTask to RuiHttpClient. onReceive turns package
 * broadcasts into PackageUpdatedTask objects that run on the static worker thread. Results reach
 * the callbacks through runnables posted to handler. The callbacks field and loaderTask are
 * guarded by lock, while mItems has its own monitor because loader, worker and handler code all
 * touch it. Installed apps from the classifieds provider are merged in when their category code
 * starts with 102, 10401, 10403 or 10408.
 */
package com.dorletec.tv.launcher.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import com.rui.launcher.common.RContentHelper;
import com.rui.launcher.common.RLauncherSettings;
import com.rui.launcher.common.services.ClassifiedInfo;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.DialogPopView;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.allapp.DeferredHandler;
import com.dorletec.tv.launcher.allapp.IconItemInfo;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WorkSpaceLauncherModel extends BroadcastReceiver {

	private LauncherApplication app;
	/**
	 * Guards callbacks and loaderTask; mItems is locked separately, so code holding lock does not
	 * also protect the list.
	 */
	private final Object lock = new Object();
	/**
	 * Receives the bind, finish and garbage-collection runnables; its postIdle is what waitForIdle
	 * blocks on.
	 */
	private DeferredHandler handler = new DeferredHandler();
	private LoaderTask loaderTask;

	/**
	 * One loader thread is shared by every model instance. It is started in the static block
	 * before worker is built, because getLooper waits for a started thread's looper.
	 */
	private static final HandlerThread workerThread = new HandlerThread(
			"launcher-loader");
	static {
		workerThread.start();
	}
	private static final Handler worker = new Handler(
			workerThread.getLooper());

	/**
	 * Implemented by the object that displays the items. setLoadOnResume returning true means it
	 * will reload on its own, so onReceive then skips starting a loader.
	 */
	public static interface Callbacks {
		public boolean setLoadOnResume();

		public void startBinding();

		public void bindItems(ArrayList<TVShortcutInfo> shortcuts);

		public void finishBindingItems();

		public void bindClassifiedsAdded(ArrayList<TVShortcutInfo> shotcutList);

		public void bindShortcutRemoved(ArrayList<TVShortcutInfo> shotcutList);

	}

	public WorkSpaceLauncherModel(LauncherApplication app) {

		this.app = app;

	}

	/**
	 * Held weakly so the model does not keep the callbacks object alive. It stays null until
	 * initialize runs, and get() can return null later.
	 */
	private WeakReference<Callbacks> callbacks;

	public void initialize(Callbacks callbacks) {
		synchronized (lock) {
			this.callbacks = new WeakReference<Callbacks>(callbacks);
		}
	}

	/**
	 * A replace arrives as REMOVED with EXTRA_REPLACING true, which yields OP_NONE and is ignored,
	 * followed by ADDED with replacing true, which becomes OP_UPDATE. That way a reinstalled
	 * package is not dropped from mItems.
	 */
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);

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
				// else, we are replacing the package, so a PACKAGE_ADDED will
				// be called
				// next.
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

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_ADD, packages));
			
			// The loader runs unless a live callbacks object reports that it will load on resume;
			// with no callbacks it defaults to running.
			boolean runLoader = true;
			if (callbacks != null) {
				Callbacks cb = callbacks.get();
				if (cb != null) {
					runLoader = !cb.setLoadOnResume();
				}
			}
			
			if (runLoader) {
				startLoader(app, false);
			}
			
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_UNAVAILABLE, packages));
		}

	}

	/**
	 * Does nothing without a live callbacks object. A previous task is stopped before being
	 * replaced, and its launching flag carries over. For example, a launching task followed by
	 * startLoader(ctx, false) still produces a task at default priority.
	 */
	public void startLoader(Context context, boolean isLaunching) {
		synchronized (lock) {

			if (callbacks != null && callbacks.get() != null) {

				if (loaderTask != null) {

					if (loaderTask.isLaunching()) {
						// don't downgrade the load priority.
						isLaunching = true;
					}
					// If there is already one running, tell it to stop.
					loaderTask.stopLocked();
				}
				loaderTask = new LoaderTask(context, isLaunching);

				new RuiHttpClient().execute(loaderTask);
			}
		}
	}

	public void stopLoader() {
		synchronized (lock) {
			if (loaderTask != null) {
				loaderTask.stopLocked();
			}
		}
	}

	/**
	 * Shared item list. Writers wrap changes in synchronized(mItems), and isInItems relies on its
	 * caller holding that monitor.
	 */
	final ArrayList<TVShortcutInfo> mItems = new ArrayList<TVShortcutInfo>();

	private class LoaderTask implements Runnable {
		private Context mContext;
		private boolean mIsLaunching;
		/**
		 * Set by stopLocked; the row loop, waitForIdle and tryGetCallbacks all check it so a
		 * replaced task winds down.
		 */
		private boolean mStopped;
		private boolean mLoadAndBindStepFinished;

		LoaderTask(Context context, boolean isLaunching) {
			mContext = context;
			mIsLaunching = isLaunching;
		}

		boolean isLaunching() {
			return mIsLaunching;
		}

		/**
		 * Posts an idle runnable and blocks this thread until it has run or the task is stopped.
		 * The flag is set inside the runnable, so the wait cannot miss it.
		 */
		private void waitForIdle() {
			// Wait until the idle handler for the last runnable executed to
			// finish
			synchronized (this) {
				handler.postIdle(new Runnable() {
					public void run() {
						synchronized (LoaderTask.this) {
							mLoadAndBindStepFinished = true;
							LoaderTask.this.notify();
						}
					}
				});

				// Loops rather than waiting once, so a spurious wakeup or an interrupt simply
				// waits again until one of the two flags is set.
				while (!mStopped && !mLoadAndBindStepFinished) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// Ignore
					}
				}
			}
		}

		/**
		 * Priority is raised only for launching loads. After loading, the context reference is
		 * dropped and the task clears itself from loaderTask, then a collection is requested.
		 */
		public void run() {
			synchronized (lock) {
				android.os.Process
						.setThreadPriority(mIsLaunching ? android.os.Process.THREAD_PRIORITY_DEFAULT
								: android.os.Process.THREAD_PRIORITY_BACKGROUND);
			}

			loadWorkspace();
			
			mContext = null;

			synchronized (lock) {
				// startLoader may already have installed a newer task, so only this task's own
				// entry is cleared.
				if (loaderTask == this) {
					loaderTask = null;
				}
			}

			// A stopped task requests collection right away; a finished one waits until the
			// handler is idle so that bind runnables run first.
			if (mStopped) {
				handler.post(new Runnable() {
					public void run() {
						System.gc();
					}
				});
			} else {
				handler.postIdle(new Runnable() {
					public void run() {
						System.gc();
					}
				});
			}
		}

		/**
		 * Called while the caller holds lock. It also notifies so that a thread blocked in
		 * waitForIdle wakes and sees mStopped.
		 */
		public void stopLocked() {
			synchronized (this) {
				mStopped = true;
				this.notify();
			}
		}

		/**
		 * Returns null when the task is stopped, when callbacks were never set, or when the live
		 * callbacks differ from those captured at load time. This keeps a stale load from binding
		 * into a replacement callbacks object.
		 */
		Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
			synchronized (lock) {
				if (mStopped) {
					return null;
				}

				if (callbacks == null) {
					return null;
				}

				final Callbacks callbacks = WorkSpaceLauncherModel.this.callbacks
						.get();
				if (callbacks != oldCallbacks) {
					return null;
				}
				if (callbacks == null) {

					return null;
				}

				return callbacks;
			}
		}

		/**
		 * Reads one TVShortcutInfo per favorites row and stops early once mStopped is set. It then
		 * posts a merge-and-bind runnable followed by a finish runnable.
		 */
		private void loadWorkspace() {

			// the package tasks and the main thread use mItems too
			synchronized (mItems) {
				// Rows are appended one at a time under the lock, so other threads can observe a
				// partly filled list during loading.
				mItems.clear();
			}

			final Context context = mContext;
			final ContentResolver contentResolver = context
					.getContentResolver();
			final Cursor c = contentResolver.query(
					LauncherSettings.Favorites.CONTENT_URI, null, null, null,
					null);

			try {

				
				// A missing column throws here, and the outer catch handles it, so nothing is
				// bound for that load.
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int titleIndex = c
						.getColumnIndexOrThrow("title");
				final int intentIndex = c
						.getColumnIndexOrThrow("intent");
				final int packageNameIndex = c
						.getColumnIndexOrThrow("packageName");
				final int classNameIndex = c
						.getColumnIndexOrThrow("className");
				final int categoryCodeIndex = c
						.getColumnIndexOrThrow("categoryCode");

				final int iconTypeIndex = c
						.getColumnIndexOrThrow("iconType");
				final int iconFromIndex = c
						.getColumnIndexOrThrow("iconFrom");
				final int iconResourceIndex = c
						.getColumnIndexOrThrow("iconResID");
				final int iconDownloadUrlIndex = c
						.getColumnIndexOrThrow("iconDownloadUrl");
				final int apkDownloadUrlIndex = c
						.getColumnIndexOrThrow("apkDownloadUrl");

				final int isDownlaodIndex = c
						.getColumnIndexOrThrow("isDownload");
				final int isInstallIndex = c
						.getColumnIndexOrThrow("isInstall");
				final int descriptionIndex = c
						.getColumnIndexOrThrow("description");
				final int webUrlIndex = c
						.getColumnIndexOrThrow("webUrl");
				
				final int startCountIndex = c.getColumnIndexOrThrow("startCount");

				while (!mStopped && c.moveToNext()) {
					try {
						TVShortcutInfo info = new TVShortcutInfo();
						info.id = c.getInt(idIndex);
						info.setTitle(c.getString(titleIndex));
						
						String intentDescription = c.getString(intentIndex);
						// A null intent leaves info.intent unset. A malformed URI throws inside
						// the per-row try, which skips only that row.
						if(null != intentDescription) info.intent = Intent.parseUri(intentDescription, 0);
						
						info.packageName = c.getString(packageNameIndex);
						info.className = c.getString(classNameIndex);
						info.categoryCode = c.getInt(categoryCodeIndex);

						info.iconType = c.getInt(iconTypeIndex);
						info.iconFrom = c.getInt(iconFromIndex);
						String resName = c.getString(iconResourceIndex);
						// The stored drawable name is resolved within the launcher package's
						// resources; an unknown name gives 0.
						info.iconResId = mContext
								.getResources()
								.getIdentifier(resName, "drawable",
										"com.dorletec.tv.launcher");
						info.iconDownloadUrl = c.getString(iconDownloadUrlIndex);
						info.apkDownloadUrl = c.getString(apkDownloadUrlIndex);
						
						// Flags are stored as integers, and only 1 counts as true.
						info.isDownload = c.getInt(isDownlaodIndex) == 1;
						info.isInstall = c.getInt(isInstallIndex) == 1;
						
						info.description = c.getString(descriptionIndex);
						info.webUrl = c.getString(webUrlIndex);
						
						info.startCount = c.getInt(startCountIndex);
						
						synchronized (mItems) {
							mItems.add(info);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Captured before posting so that the posted runnables can confirm through
				// tryGetCallbacks that the same callbacks object is still attached.
				final Callbacks oldCallbacks = callbacks.get();
				if (oldCallbacks == null) {
					// This launcher has exited and nobody bothered to tell us.
					// Just bail.
					return;
				}
				
				

				// Classified apps are merged into mItems, then the whole list is sorted by start
				// count before binding. finishBindingItems is posted afterwards, as a separate
				// runnable.
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mItems) {
							loadClassifyedApp(mItems);
							Callbacks callbacks = tryGetCallbacks(oldCallbacks);
							if (callbacks != null) {
								Collections.sort(mItems, APP_START_COUNT_COMPARATOR);
								callbacks.bindItems(mItems);
							}
						}
						
					}
				});
				
				

				handler.post(new Runnable() {
					@Override
					public void run() {
						Callbacks callbacks = tryGetCallbacks(oldCallbacks);
						if (callbacks != null) {
							callbacks.finishBindingItems();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				c.close();
			}
		}

	}
	
	/**
	 * Synchronized on the model rather than on lock. It removes deleted-list packages from the
	 * caller's own list, then adds new items for matching categories that are not already present.
	 * For example, category 1040123 gives 104 and then 10401, so its package is added.
	 */
	public synchronized void addClassifieds(Context context,List<ClassifiedInfo> infos ){
		System.out.println(" WorkSpaceLauncherModel==>addCalssified");
		if (context == null || infos == null) {
			return;
		}
		ArrayList<String> deleteSCIArr = DialogPopView.getDeleteSCIPackageName(context);
		Iterator<ClassifiedInfo> it = infos.iterator();
		while(it.hasNext()){
			ClassifiedInfo classifiedInfo = it.next();
			if(deleteSCIArr.contains(classifiedInfo.component.getPackageName())){
				System.out.println(" remove item pkgName="+classifiedInfo.component.getPackageName());
				it.remove();
			}
			
		}
		
		int N = infos.size();
		ClassifiedInfo cinfo;
		ArrayList<TVShortcutInfo> addList = new ArrayList<TVShortcutInfo>();
		synchronized (mItems) {
			for(int i =0 ; i < N ; i++){
				cinfo = infos.get(i);
				if(cinfo == null ){
					continue;
				}
				// A category of -1 means the app has no category, so it is skipped.
				if(-1 == cinfo.category){
					continue;
				}
			
				//get second code 
				int baseCategory = getTopNCategoryCode(cinfo.category,3);
			
				switch (baseCategory) {
				case 102:
					if(!isInItems(cinfo.component.getPackageName())){
						TVShortcutInfo info = new TVShortcutInfo(app, cinfo.component.getPackageName());
						mItems.add(info);
						addList.add(info);
					}
					break;
				case 104:
					//get second and third code
					int branchCategory = getTopNCategoryCode(cinfo.category, 5);
					switch (branchCategory) {
					case 10401:
					case 10403:
					case 10408:
						if(!isInItems(cinfo.component.getPackageName())){
							TVShortcutInfo info = new TVShortcutInfo(app, cinfo.component.getPackageName());
							mItems.add(info);
							addList.add(info);
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		
			System.out.println(" addList size="+addList.size());
			if(callbacks != null ){
				Callbacks callbarck = callbacks.get();
				if(callbarck != null){
					// The whole list is re-sorted, but only the newly added items are passed to
					// bindClassifiedsAdded.
					Collections.sort(mItems, APP_START_COUNT_COMPARATOR);
					callbarck.bindClassifiedsAdded(addList);
				}
			}
		}
		
	}
	
	/**
	 * Linear scan by package name; callers must hold the mItems monitor.
	 */
	private boolean isInItems(String packageName){
		boolean isInItem = false;
		for(TVShortcutInfo info : mItems){
			if(info.packageName != null && packageName.equals(info.packageName)){
				isInItem = true;
				break;
			}
		}
		return isInItem;
	}
	
	/**
	 * Runs on the worker thread. Only OP_REMOVE and OP_UNAVAILABLE lead to items being taken out
	 * of mItems.
	 */
	private class PackageUpdatedTask implements Runnable {

		public final static int OP_NONE = 0;
		public final static int OP_ADD = 1;
		public final static int OP_UPDATE = 2;
		public final static int OP_REMOVE = 3;
		public final static int OP_UNAVAILABLE = 4; // external media unmounted
		
		
		int mOp;
		String[] mPackages;
		
		public PackageUpdatedTask(int op, String[] packages) {
			mOp = op;
			mPackages = packages;
		}
		
		public void run() {
			ArrayList<String> added = new ArrayList<String>();
			ArrayList<String> removed = new ArrayList<String>();
			ArrayList<String> modified = new ArrayList<String>();
			
			final String[] packages = mPackages;
			final int N = packages.length;
			switch (mOp) {
			case OP_ADD:
				for (int i=0; i<N; i++) {
					
					added.add(packages[i]);
				}
				break;
			case OP_UPDATE:
				for (int i=0; i<N; i++) {
					
					modified.add(packages[i]);
				}
				break;
			case OP_UNAVAILABLE:
			case OP_REMOVE:
				for (int i=0; i<N; i++) {
					removed.add(packages[i]);
				}
				break;
			}
			
			Callbacks callbacks = null;
			if(WorkSpaceLauncherModel.this.callbacks != null){
				callbacks = WorkSpaceLauncherModel.this.callbacks.get();
			}
			
			// Items are removed from mItems immediately. The bind is posted and sent only if the
			// same callbacks object is still attached and at least one item was removed.
			if(callbacks != null && removed != null ){
				final ArrayList<TVShortcutInfo> removeItems = new ArrayList<TVShortcutInfo>();
				
				for(String packageName : removed){
					TVShortcutInfo info = removeItem(packageName);
					if(info != null){
						removeItems.add(info);
					}
				}
				
				final Callbacks cb = callbacks;
				handler.post(new Runnable() {
					public void run() {
						if (cb == WorkSpaceLauncherModel.this.callbacks.get() && !removeItems.isEmpty()) {
							cb.bindShortcutRemoved(removeItems);
						}
					}
				});
			}
			
		
		}
		
		/**
		 * Removes only the first item with a matching package, so a duplicate entry for that
		 * package stays in the list.
		 */
		private TVShortcutInfo removeItem(String packageName){
			synchronized (mItems) {
				TVShortcutInfo tempInfo = null;
				for(TVShortcutInfo info: mItems){
					if(info.packageName != null && info.packageName.equals(packageName)){
						tempInfo = info;
						break;
					}
				}
				if(tempInfo != null){
					mItems.remove(tempInfo);
				}
			
				return tempInfo;
			}
		}
		
	}
	
	/**
	 * A null context falls back to the application. The classifieds query and row count run on the
	 * worker thread.
	 */
	public void initTableClassifieds(Context context){
		final Context cx;
		if(context ==null){
			cx = app;
		}else{
			cx = context;
		}
		
		worker.post(new Runnable() {

			@Override
			public void run() {
				ContentResolver cr = cx.getContentResolver();
				Cursor c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null, null);
				boolean isClassified = (null != c && c.getCount() != 0);
				if (null != c) {
					c.close();
				}
			}
		});
	}
	
	
	/**
	 * All package tasks share the single worker looper, so they run one at a time in posting
	 * order.
	 */
	void enqueuePackageUpdated(PackageUpdatedTask task) {
		worker.post(task);
	}
	
	
	/**
	 * The merge runs on the worker under the mItems lock. The sort and bind are then posted to
	 * handler, using the callbacks captured on the worker.
	 */
	public void bindWorkspaceAfterClassify(){
		worker.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mItems) {
					loadClassifyedApp(mItems);
				}
				final Callbacks callback = WorkSpaceLauncherModel.this.callbacks.get();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						synchronized (mItems) {
							if(null != callback){
								Collections.sort(mItems, APP_START_COUNT_COMPARATOR);
								callback.bindItems(mItems);
							}
						}
						
					}
				});
			}
		});
	}
	
	/**
	 * Acts only when RContentHelper reports that apps are classified. The parameter shadows the
	 * field, and callers pass mItems while holding its lock.
	 */
	public void loadClassifyedApp(ArrayList<TVShortcutInfo> mItems){
		
		boolean isClassify = RContentHelper.isClassified(app);
		
		/*App will classify  applist**/
		if(isClassify){
			ArrayList<TVShortcutInfo> infoList = loadAllApps();
			ArrayList<TVShortcutInfo> updateList = getUpdateList(infoList);
			updateItems(mItems, updateList);
		}
	}
	
	/**
	 * Builds a launcher intent for each classifieds row and keeps only packages that
	 * PackageManager knows about. mainIntent is reused, so each item receives its own copy.
	 */
	private ArrayList<TVShortcutInfo> loadAllApps(){
		ArrayList<TVShortcutInfo> allInstallInfos = new ArrayList<TVShortcutInfo>();
		
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager pm = app.getPackageManager();
		final ContentResolver cr = app.getContentResolver();
		
		Cursor c = null;
		try{
			c = cr.query(RLauncherSettings.Classifieds.CONTENT_URI, null, null, null, null);

			final int titleIndex = c.getColumnIndexOrThrow("title");
			final int cnIndex = c.getColumnIndexOrThrow("component");
			final int categoryCodeIndex = c
					.getColumnIndexOrThrow("categoryCode");
			
			while(null != c && c.moveToNext()){
				TVShortcutInfo info = new TVShortcutInfo();
				
				info.setTitle(c.getString(titleIndex));
				// A malformed component string yields null, and the resulting exception ends the
				// loop. Rows read before that are still returned.
				ComponentName cn = ComponentName.unflattenFromString(c.getString(cnIndex));
				mainIntent.setComponent(cn);
				info.intent = new Intent(mainIntent);
				info.packageName = cn.getPackageName();
				info.className = cn.getClassName();
				info.categoryCode = c.getInt(categoryCodeIndex);
				info.iconType = LauncherSettings.Favorites.ICON_TYPE_DEFAUTL;
				info.iconFrom = LauncherSettings.Favorites.ICON_FROM_APK;
				boolean isInstall = isInstall(pm, info.packageName);
				if (isInstall){
					info.isInstall = isInstall;
					allInstallInfos.add(info);
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		
		
		return allInstallInfos;
		
	}
	
	/**
	 * GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their data.
	 * NameNotFoundException means not installed.
	 */
	private boolean isInstall(PackageManager pm, String packageName){
		if(null == packageName || "".equals(packageName)) return false;
		boolean isInstall = false;
		try {
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}
		
		return isInstall;
	}
	
	
	/**
	 * Applies the same category rule as addClassifieds: top three digits equal to 102, or 104 with
	 * top five digits equal to 10401, 10403 or 10408.
	 */
	private ArrayList<TVShortcutInfo> getUpdateList(ArrayList<TVShortcutInfo> list){
		ArrayList<TVShortcutInfo> updateList = new ArrayList<TVShortcutInfo>();
		
		for(TVShortcutInfo info : list){
			if(-1 != info.categoryCode){
				int baseCategory = getTopNCategoryCode(info.categoryCode,3);
				switch (baseCategory) {
				case 102:
					updateList.add(info);
					break;
				case 104:
					//get second and third code
					int branchCategory = getTopNCategoryCode(info.categoryCode, 5);
					switch (branchCategory) {
					case 10401:
					case 10403:
					case 10408:
						updateList.add(info);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
		
		return updateList;
		
	}
	
	// Leading N digits of the category code, or N-2 digits when it is shorter.
	private int getTopNCategoryCode(int category,int N){
		// For example, 1040 with N=5 fails the five-character substring and falls back to 104,
		// which then matches none of the five-digit cases.
		String categoryStr = String.valueOf(category);
		try {
			categoryStr = categoryStr.substring(0, N);
		} catch (Exception e) {
			categoryStr = categoryStr.substring(0, N-2);
		}
		
		int categoryCode = Integer.valueOf(categoryStr);
		return categoryCode;
	}
	
	/**
	 * A candidate is appended only when it has no favorites row for its package and is not in the
	 * deleted list. Each cursor is closed and nulled inside the loop, so the finally block closes
	 * only one left open by an exception.
	 */
	private void updateItems(ArrayList<TVShortcutInfo> items,
			ArrayList<TVShortcutInfo> updateList) {
		final ContentResolver cr = app.getContentResolver();
		Cursor cursor = null;
		try {
			ArrayList<String> deleteSCIArr = DialogPopView.getDeleteSCIPackageName(app);
			for (TVShortcutInfo updateInfo : updateList) {
				cursor = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, "packageName= ?",new String[] { updateInfo.packageName }, null);
				if (cursor.getCount() == 0 && (!deleteSCIArr.contains(updateInfo.packageName))) {
					items.add(updateInfo);
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	/**
	 * Removes every item with the package name, unlike removeItem, which stops at the first match.
	 */
	public void updateItemDatas(String pkgName){
		synchronized (mItems) {
				Iterator<TVShortcutInfo> it = mItems.iterator();
				while(it.hasNext()){
					TVShortcutInfo info = it.next();
					if(info.packageName.equals(pkgName)){
						it.remove();
					}
				}
			}
			
	}
	
    private static final Collator sCollator = Collator.getInstance();
    /**
     * Orders items by title using the default-locale Collator, which is created once when the
     * class loads.
     */
    public static final Comparator<IconItemInfo> APP_NAME_COMPARATOR
            = new Comparator<IconItemInfo>() {
        public final int compare(IconItemInfo a, IconItemInfo b) {
            return sCollator.compare(a.title.toString(), b.title.toString());
        }
    };
    
	/**
	 * A category of -1 sorts after every real category; equal categories fall back to title order.
	 */
	public static final Comparator<IconItemInfo> APP_CATEGORY_COMPARATOR = new Comparator<IconItemInfo>() {
		@Override
		public final int compare(IconItemInfo lhs, IconItemInfo rhs) {
			int result = 0;
			if (lhs.category == rhs.category) {
				result = 0;
			} else if (-1 == lhs.category) {
				result = 1;
			} else if (-1 == rhs.category) {
				result = -1;
			} else if (lhs.category < rhs.category) {
				result = -1;
			} else {
				result = 1;
			}

			if (result == 0) {

				result = APP_NAME_COMPARATOR.compare(lhs, rhs);
			}
			return result;
		}
	};
	/**
	 * Sorts by start count in descending order. For example, counts 5 and 2 give 2-5=-3, so the
	 * item with 5 comes first.
	 */
	public static final Comparator<TVShortcutInfo> APP_START_COUNT_COMPARATOR = new Comparator<TVShortcutInfo>() {
		
		@Override
		public int compare(TVShortcutInfo lhs, TVShortcutInfo rhs) {
			return rhs.startCount - lhs.startCount;
		}
	};
    


}
