/*
 * Sets up the launcher's process-wide state. In the main process it builds the workspace and
 * all-apps models, the icon cache, the location client and several receivers, and registers them
 * for package, storage, time-tick and favorites changes. Update and classify work is driven by
 * broadcasts: the static request helpers send them, and RIntentBroadcastReceiver checks the
 * network and then starts an executor or a classification. RHandler reacts to the executors'
 * message codes with notifications, toasts or a launch of ActLauncher. Activities attach to the
 * shared models through initLauncherModel, and classify results are pushed into both models.
 */
package com.dorletec.tv.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.rui.launcher.common.DeviceType;
import com.rui.launcher.common.NotiManager;
import com.rui.launcher.common.RContentHelper;
import com.rui.launcher.common.services.ClassifiedInfo;
import com.rui.launcher.common.services.ClassifyClient;
import com.rui.launcher.common.services.RUIUpdateCheckExecutor;
import com.rui.launcher.common.tvupdaterec.RecUpdateExecutor;
import com.rui.launcher.common.utils.RUtilities;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.allapp.AllAppActivity;
import com.dorletec.tv.launcher.allapp.Utilities;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.config.TvCellConfig;
import com.dorletec.tv.launcher.data.AllAppLauncherModel;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.data.WorkSpaceLauncherModel;
import com.dorletec.tv.launcher.weather.ClockView;
import com.dorletec.tv.launcher.weather.LocationListenner;
import com.dorletec.tv.launcher.weather.TimeTickReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LauncherApplication extends Application  {
	private Handler mHandler;
	private BroadcastReceiver receiver;
	private IntentFilter infilter;

	
	private RIntentBroadcastReceiver mRBroadcastReceiver;
	public static Resources resources;

	private WorkSpaceLauncherModel workSpaceModel;
	private AllAppLauncherModel allAppsModel;
	private BitmapCache bitmapCache;
	public static LocationClient locClient;
	private LocationListenner listener = LocationListenner.getInstance();
	/**
	 * Mirrors the persisted classified flag from RContentHelper so it can be read statically; it
	 * is raised in onCreate when the data is already classified, or when the first successful
	 * classify finishes.
	 */
	private static boolean isClassified = false;
	
	@Override
	public void onCreate() {
		
		
		// All setup runs only when the current process is the main package process. Any other
		// process of this app skips it, leaving the models, handler and location client null. An
		// empty name from getCurrentProcessName also skips setup.
		if(getCurrentProcessName().equals("com.dorletec.tv.launcher")){
			RuiHttpClient.init(this);
			
			TvCellConfig.getInstance().init(this);
			// The listener gets its context before it is registered with the new LocationClient
			// below.
			listener.setContext(this);
			ClockView.setContext(this);
			locClient = new LocationClient(this);
			locClient.registerLocationListener(listener);
			super.onCreate();
			resources = getResources();
			Utilities.instance(this);

			bitmapCache = BitmapCache.getInstance();
			// The cache is initialised before AllAppLauncherModel is constructed, because that
			// model receives it.
			bitmapCache.init(this);

			workSpaceModel = new WorkSpaceLauncherModel(this);
			allAppsModel = new AllAppLauncherModel(this, bitmapCache);
			// Favorites changes reload the models
			getContentResolver().registerContentObserver(
					LauncherSettings.Favorites.CONTENT_URI, true, mFavoritesObserver);

			// Package events carry a package: URI, so this filter needs the data scheme. The
			// external-applications actions carry no data, so they get their own filter below
			// without a scheme; otherwise they would not match.
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addDataScheme("package");
			registerReceiver(workSpaceModel, filter);
			registerReceiver(allAppsModel, filter);
			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			registerReceiver(workSpaceModel, filter);
			registerReceiver(allAppsModel, filter);
			infilter = new IntentFilter();
			infilter.addAction(Intent.ACTION_TIME_TICK);
			// Time ticks arrive once a minute and reach only receivers registered in code, as this
			// one is.
			receiver = new TimeTickReceiver(); 
			registerReceiver(receiver,infilter);

			DeviceType.setMyDeviceType(3);
			
			// The handler must exist before the receiver is registered, because the receiver's
			// update branches pass mHandler to the executors.
			mHandler = new RHandler(this);
			mRBroadcastReceiver = new RIntentBroadcastReceiver();
			// Only senders holding this permission can deliver to the receiver, so the request
			// helpers below reach it only while this app holds that permission.
			registerReceiver(mRBroadcastReceiver,mRBroadcastReceiver.getFilter(),
					"com.dorletec.tv.launcher.permission.LAUNCHER_ACTION", null);

			// On first run the classified tables are prepared; otherwise the static flag is raised
			// to match the stored state.
			if(RContentHelper.isClassified(this)==false){
				workSpaceModel.initTableClassifieds(this);
			}
			else{
				isClassified = true;
			}
		}
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		unregisterReceiver(workSpaceModel);
		unregisterReceiver(allAppsModel);
		locClient.stop();
		unregisterReceiver(receiver);
		final ContentResolver contentResolver = getContentResolver();
		contentResolver.unregisterContentObserver(mFavoritesObserver);
	}

	/**
	 * The Handler is built during field initialisation on the thread that creates the Application,
	 * so onChange is delivered there. With notifyForDescendants true, any change under the
	 * favorites URI reloads both models.
	 */
	private final ContentObserver mFavoritesObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			workSpaceModel.startLoader(LauncherApplication.this, false);
			allAppsModel.startLoader(LauncherApplication.this, false);
		}
	};

	/**
	 * Attaches the launcher activity to the one shared workspace model and returns that same
	 * instance, so every caller sees the same data. The overload below does the same for the
	 * all-apps screen.
	 */
	public WorkSpaceLauncherModel initLauncherModel(ActLauncher launcher) {
		workSpaceModel.initialize(launcher);
		return workSpaceModel;
	}
	public AllAppLauncherModel initLauncherModel(AllAppActivity allApps) {
		allAppsModel.initialize(allApps);
		return allAppsModel;
	}

	public BitmapCache getIconCache() {
		return bitmapCache;
	}

	WorkSpaceLauncherModel getWorkSpaceModel() {
		return workSpaceModel;
	}

	AllAppLauncherModel getAllAppLauncherModel() {
		return allAppsModel;
	}

	public static boolean isClassfied(){
		return isClassified;
	}
	/**
	 * The broadcast is handled by RIntentBroadcastReceiver, which reads the list back under the
	 * same classifiedData key. isClassify_first is not set here, so the receiver treats it as
	 * false.
	 */
	public static void requestClassify(Context context,boolean autoMode,ArrayList<Parcelable> originalData){
		Intent intent = new Intent("com.dorletec.tv.launcher.action.CLASSIFY_REQUEST");
		intent.putExtra("autoMode", autoMode);
		intent.putParcelableArrayListExtra("classifiedData", originalData);
		context.sendBroadcast(intent);
	}
	
	public static void requestRecommendsUpdate(Context context,boolean autoMode) {
		Intent intent = new Intent("com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_REQUEST");
		intent.putExtra("autoMode", autoMode);
		context.sendBroadcast(intent);
	}
	/**
	 * response must be a String, or the cast throws ClassCastException. A null response is passed
	 * on and then ignored by the receiver.
	 */
	public static void requestDownLoadRecIcons(Context context,Object response,boolean autoMode) {
		Intent intent = new Intent("com.dorletec.tv.launcher.action.DOWNLOAD_REC");
		intent.putExtra("autoMode", autoMode);
		intent.putExtra("response", (String)response);
		context.sendBroadcast(intent);
	}
	public static void requestRUIUpdate(Context context,boolean autoMode){
		Intent intent = new Intent("com.dorletec.tv.launcher.action.RUI_UPDATE_REQUEST");
		intent.putExtra("autoMode", autoMode);
		context.sendBroadcast(intent);
	}
	/**
	 * Uses the main looper, so messages are handled on the UI thread whichever thread posts them.
	 * arg1 carries a type: 0 picks the rui_no_update toast and 1 the rec_no_update toast. arg2
	 * carries autoMode, where 1 marks an automatic run and suppresses most user-facing output.
	 */
	private class RHandler extends Handler{

		private NotiManager mNm;
		private Context mContext;
		RHandler(Context context){
			super(Looper.getMainLooper());
			mContext = context;
			mNm = NotiManager.getInstance(context);
		}
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int type = msg.arg1;
			int autoMode = msg.arg2;
			Object obj = msg.obj;
			
			switch(what){
			case RUIUpdateCheckExecutor.MSG_CHECKING:
				// In auto mode the checking state is not shown; otherwise the notification gets a
				// pending intent with request code 0.
				Intent intent = new Intent("Nothing");
				if(autoMode!=1){
					mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext, 0,intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
				}
				break;
			case RUIUpdateCheckExecutor.MSG_NO_UPDATE:
				// Type values other than 0 and 1 produce no output.
				if(1==type){
					if(autoMode!=1){
						mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext,
								type, new Intent("Nothing"), PendingIntent.FLAG_UPDATE_CURRENT));
						mNm.showToast(R.string.rec_no_update);
					}
				}else if(0==type){
					if(autoMode!=1){
						mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext,
								type, new Intent("Nothing"), PendingIntent.FLAG_UPDATE_CURRENT));
						mNm.showToast(R.string.rui_no_update);
					}
				}
				break;
			case RUIUpdateCheckExecutor.MSG_NEW_VERSION:
				// Automatic update prompts are shown at most once per day
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd"); 
				Date curDate = new Date(System.currentTimeMillis());
				String today = formatter.format(curDate);
				SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
				int downLoadTargetPkgCount = sp.getInt(today, 0);
				
				// Manual checks always proceed, while automatic ones proceed only while today's
				// counter is 0. For example, the first automatic prompt of a day reads 0, launches
				// ActLauncher and stores 1. A second automatic prompt that day reads 1 and does
				// nothing, while a manual request still proceeds and leaves the counter unchanged.
				// Types other than 0 are ignored.
				if( (0==type)&&((autoMode!=1)||(autoMode==1&&downLoadTargetPkgCount<=0)) ){
					// Any earlier RUI update notification is cancelled before the one for this
					// version is posted.
					mNm.cancel(NotiManager.ID_RUI_UPDATE);
					Intent in = new Intent("com.dorletec.tv.launcher.action.DOWNLOAD_RUI");
					in.putExtra("response", (String)(obj));
					in.setClass(mContext, ActLauncher.class);
					// NEW_TASK is required because the activity is started from the Application
					// context rather than from an activity.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
					// The notification reuses the download intent, so tapping it opens ActLauncher
					// again with the same response.
					mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext,
							type, in, PendingIntent.FLAG_UPDATE_CURRENT));
					if(autoMode==1){
						++downLoadTargetPkgCount;
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt(today, downLoadTargetPkgCount);
						editor.commit();
					}
				}
				break;
			case RUIUpdateCheckExecutor.MSG_NETWORK_ERROR:
				if(autoMode!=1){
					mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext,
							0, new Intent("Nothing"), PendingIntent.FLAG_UPDATE_CURRENT));
				}
				break;
			// Download completion and failure share one path; only manual runs get a notification.
			case RecUpdateExecutor.MSG_DOWNLOAD_DONE:
			case RecUpdateExecutor.MSG_DOWNLOAD_FAIL:
				if(autoMode!=1){
					mNm.showUpdateNotification(msg, PendingIntent.getActivity(mContext,
							type, new Intent("Nothing"), PendingIntent.FLAG_UPDATE_CURRENT));
				}
				break;
				
			}
		}
	}
	/**
	 * Dispatches launcher broadcasts by action string. A missing autoMode extra defaults to true,
	 * so a sender that omits it gets the silent automatic behaviour.
	 */
	private class RIntentBroadcastReceiver extends BroadcastReceiver{
		private IntentFilter mFilter;
		public RIntentBroadcastReceiver(){
			mFilter = new IntentFilter();
			addAction("com.dorletec.tv.launcher.action.SET_NETWORK");
			addAction("com.dorletec.tv.launcher.action.RUI_UPDATE_REQUEST");
			
			addAction("com.dorletec.tv.launcher.action.CLASSIFY_REQUEST");
			addAction("com.dorletec.tv.launcher.action.CLASSIFY_START","com.dorletec.tv.launcher.action.CLASSIFY_DONE");
			addAction("com.dorletec.tv.launcher.action.CLASSIFY_FAIL");
			
			addAction("com.dorletec.tv.launcher.action.DOWNLOAD_REC");
			addAction("com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_REQUEST",
					"com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_DONE",
					"com.dorletec.tv.launcher.action.DOWNLOAD_REC");
		}
		
		/**
		 * A null array is ignored; each given string is added to the shared filter.
		 */
		public void addAction(String ... action){
			if(action!=null){
				for(String a:action){
					mFilter.addAction(a);
				}
			}
		}
		
		public IntentFilter getFilter(){
			return this.mFilter;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if(context==null)return;
			
			String action = intent.getAction();
			if( "com.dorletec.tv.launcher.action.CLASSIFY_REQUEST".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				boolean isClassifyFirst = intent.getBooleanExtra("isClassify_first", false);
				// The extras class loader must be set before the parcelable list is read, or the
				// ClassifiedInfo entries could not be unmarshalled.
				intent.setExtrasClassLoader(ClassifiedInfo.class.getClassLoader());
				List<ClassifiedInfo> list = intent.getParcelableArrayListExtra("classifiedData");
				ClassifyClient client = new ClassifyClient(context,autoMode,list,isClassifyFirst);
				client.execute();
			}else if( "com.dorletec.tv.launcher.action.CLASSIFY_START".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				if(!autoMode){
					int state = intent.getIntExtra("state", -1);
					NotiManager.showClassifyNotifaction(context, action, state);	
				}
			}else if( "com.dorletec.tv.launcher.action.CLASSIFY_DONE".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				int state = intent.getIntExtra("state", -1);
				// After a successful run, the first completed classification persists the flag and
				// rebinds both models. Later results are merged into both models instead.
				if(ClassifyClient.STATE_DONE==state){
					List<ClassifiedInfo> classifiedData = 
							intent.getParcelableArrayListExtra("classifiedData");
					
					if(!RContentHelper.isClassified(context)){
						RContentHelper.setClassified(context,true);
						isClassified = true;
						workSpaceModel.bindWorkspaceAfterClassify();
						allAppsModel.bindAllAppsAfterClassify();
					}else{
						workSpaceModel.addClassifieds(LauncherApplication.this, classifiedData);
						allAppsModel.addClassifieds(LauncherApplication.this, classifiedData);
					}
					if(!autoMode){
						NotiManager.showClassifyNotifaction(context, action, state);	
					}
				}else{
					// Automatic runs that failed or were unnecessary end silently here; manual
					// ones get a toast and then the notification below.
					if(autoMode)	return;
					if(ClassifyClient.STATE_UNNECESSARY==state){
						Toast.makeText(LauncherApplication.this, getString(R.string.classify_unnecessary), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(LauncherApplication.this, getString(R.string.classify_failed), Toast.LENGTH_SHORT).show();
					}
				}
				// The done state already showed its notification above, so this posts one only for
				// manual runs that did not finish as done.
				if(!autoMode && ClassifyClient.STATE_DONE!=state)	{
					NotiManager.showClassifyNotifaction(context, action, state);	
				}
				
			}else if( "com.dorletec.tv.launcher.action.CLASSIFY_FAIL".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				int state = intent.getIntExtra("state", -1);
				if(!autoMode)	{
					NotiManager.showClassifyNotifaction(context, action, state);	
				}
			}else if("com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_REQUEST".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				if(RUtilities.isNetworkAvailable(context)){
					RecUpdateExecutor.executeCheck(context,mHandler,autoMode);
				}else{
					if(!autoMode)	NotiManager.showInvalidNetwork(context, false);
				}
			}else if("com.dorletec.tv.launcher.action.DOWNLOAD_REC".equals(action) ){
				String response = intent.getStringExtra("response");
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				// A null response is dropped. Unlike the other requests, the no-network message
				// here is shown even in auto mode.
				if(response!=null){
					if(RUtilities.isNetworkAvailable(context)){
						RecUpdateExecutor.executeDownloadTask(context,mHandler,response,autoMode);
					}else{
						NotiManager.showInvalidNetwork(context, false);
					}
				}
			}else if("com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_DONE".equals(action) ){
				// Records once that a recommendation update has completed.
				if( !(RContentHelper.getFirstRecUpdate(context)) ){
					RContentHelper.setFirstRecUpdate(context, true);
				}
				
			}else if( "com.dorletec.tv.launcher.action.SET_NETWORK".equals(action) ){
				NotiManager.showInvalidNetwork(context, false);
			}else if( "com.dorletec.tv.launcher.action.RUI_UPDATE_REQUEST".equals(action) ){
				boolean autoMode = intent.getBooleanExtra("autoMode", true);
				if( RUtilities.isNetworkAvailable(context) ){
					RUIUpdateCheckExecutor.execute(context, mHandler,autoMode);
				}else{
					if(!autoMode)	NotiManager.showInvalidNetwork(context, false);
				}
			}
		}
		
	}
	/**
	 * Scans the running processes for this pid. If several entries match, the last one wins; if
	 * none matches, the result is an empty string.
	 */
	private String getCurrentProcessName() {  
		String procName = "";  
		int pid = android.os.Process.myPid();  
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {  
			if (appProcess.pid == pid) {  
				procName = appProcess.processName;  
			}  
		}  
		return procName;  
	}
	
}
