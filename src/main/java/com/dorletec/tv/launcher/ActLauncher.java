/*
 * Runs the TV launcher's home screen. It sizes the top bar, workspace and dock from TvCellConfig,
 * swaps workspace fragments for the dock categories, starts a location lookup for the weather view
 * and schedules a recommendation request. It keeps one shared list of shortcut items that model
 * and network callbacks update under that list's own lock, then hands to a single registered
 * ItemCallback. fragmentStatus and showFragment record the category on screen, and the show
 * methods skip any category that is already showing. The paused and onResumeNeedsLoad flags let
 * the model put off a reload until onResume.
 */
package com.dorletec.tv.launcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rui.launcher.common.NotiManager;
import com.rui.launcher.common.download.DownloadInfo;
import com.rui.launcher.common.download.DownloadService;
import com.rui.launcher.common.utils.RUtilities;
import com.umeng.analytics.MobclickAgent;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.allapp.AllAppActivity;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.config.TvCellConfig;
import com.dorletec.tv.launcher.data.TvWorkspaceCallback;
import com.dorletec.tv.launcher.data.WorkSpaceLauncherModel;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;
import com.dorletec.tv.launcher.dockbar.DockBar;
import com.dorletec.tv.launcher.dockbar.ShameBar;
import com.dorletec.tv.launcher.recommend.RecommendLoadTask;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.dorletec.tv.launcher.shortcut.TvShortcutIconLoadTask;
import com.dorletec.tv.launcher.weather.ClockView;
import com.dorletec.tv.launcher.weather.GetLocationTask;
import com.dorletec.tv.launcher.weather.LocationListenner;
import com.dorletec.tv.launcher.weather.WeatherView;
import com.dorletec.tv.launcher.workspace.DemantVideoFragment;
import com.dorletec.tv.launcher.workspace.GameFragment;
import com.dorletec.tv.launcher.workspace.ItemFragment;
import com.dorletec.tv.launcher.workspace.LiveVideoFragment;
import com.dorletec.tv.launcher.workspace.MusicFragment;
import com.dorletec.tv.launcher.workspace.WorkSpaceFragmentSelectListener;
import com.dorletec.tv.launcher.workspace.WorkSpaceFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActLauncher extends FragmentActivity implements
		WorkSpaceLauncherModel.Callbacks, TvWorkspaceCallback {

	/**
	 * Receives the whole item list each time it changes. bindItemCallback registers one such
	 * callback at a time.
	 */
	public interface ItemCallback {
		public void bindItems(ArrayList<TVShortcutInfo> infos);
	};

	public static final boolean DEBUG = true;
	public static final String TAG = "TvLauncher";
	/**
	 * Shared item list that also serves as its own lock. Every read or change here, including the
	 * UI-thread runnables, is done inside synchronized(itemDatas).
	 */
	private ArrayList<TVShortcutInfo> itemDatas;
	private ItemCallback mItemCallback;
	/**
	 * Set only for locales other than zh_CN. Otherwise it stays null, so onPause checks it before
	 * removing updates.
	 */
	private LocationManager locationManager = null;  
        /**
         * Null when getBestProvider finds no enabled provider that fits the criteria. Both request
         * sites check it.
         */
        private String bestProvider = null;  
         /**
          * Built as language plus "_" plus country, for example "zh_CN" or "en_US". It picks the
          * location path in onCreate and onResume.
          */
         private String language = null;
	private WeatherView weatherView = null;
	/**
	 * Shared listener that only logs. It keeps provider updates running while resumed, and onPause
	 * removes it.
	 */
	static LocationListener listener = new LocationListener() {  
        @Override  
        public void onLocationChanged(Location location) {  
             Log.i("LocationListener", "onLocationChanged:"+location.toString());  
        }  
  
        @Override  
        public void onStatusChanged(String provider, int status, Bundle extras) {  
             Log.i("LocationListener", "onStatusChanged");  
        }  
  
        @Override  
        public void onProviderEnabled(String provider) {  
             Log.i("LocationListener", "onProviderEnabled");  
        }  
  
        @Override  
        public void onProviderDisabled(String provider) {  
             Log.i("LocationListener", "onProviderDisabled");  
        }  
   }; 

	/**
	 * Category codes kept in fragmentStatus. The field starts at 0, which matches none of them, so
	 * the first showLiveVideo call always commits a fragment.
	 */
	public static final int FRAGMENT_LIVEVIDEO = 1;
	public static final int FRAGMENT_DEMANTVIDEO = 2;
	public static final int FRAGMENT_APPS = 3;
	public static final int FRAGMENT_MUSIC = 4;
	public static final int FRAGMENT_GAME = 5;
	public static final int FRAGMENT_NETWORK = 6;
	private int fragmentStatus;
	/**
	 * Fragment last recorded as shown. commitShow reads it to decide whether the replacement goes
	 * on the back stack.
	 */
	private Fragment showFragment;
	private DockBar dockBar;
	private WorkSpaceFragmentSelectListener mWorkSpaceFragmentSelectListener;
	private FragmentManager fragments;
	private WorkSpaceLauncherModel model;
	/**
	 * When true, setupView does not start the loader, and onResume starts it instead and clears
	 * the flag.
	 */
	private boolean restoring;

	/**
	 * If we have paused, it is set to true.
	 */
	private boolean paused = true;

	/**
	 * Set when the model asks for a reload while paused; handled in onResume.
	 */
	private boolean onResumeNeedsLoad;

	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView and setupView, because setupView reads topContent, dockHeight
		// and the dock paddings from this config.
		TvCellConfig.getInstance().init(this);
		setContentView(R.layout.act_launcher);
		// Created before setupView, which starts the model loader, and the loader's callbacks lock
		// and fill this list.
		itemDatas=new ArrayList<TVShortcutInfo>();
		setupView();
		startService(new Intent(this, RUIAppService.class));
				
		ClockView.updateTime();

		    language=Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
		    if(language.equals("zh_CN")){
		        // The zh_CN path reports results to weatherView, which setupView assigned just
		        // above.
		        LocationListenner.getInstance().setUpdateCallback(weatherView);
                LocationListenner.getInstance().setLocationOption();
                LauncherApplication.locClient.start();
		    }else{
    		    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    		    // Picks a provider and requests updates. This needs locationManager to be set on
    		    // the line above.
    		    updateOnResume();
    	      Location curLocation = bestProvider != null ? locationManager.getLastKnownLocation(bestProvider) : null; 
    	      if(curLocation==null && bestProvider != null){
    	      locationManager.requestLocationUpdates(bestProvider, 60000, 10000, listener);
    	      }
    	      // The last known location may be null here, and GetLocationTask receives it either
    	      // way on its own thread.
    	      new Thread(new GetLocationTask(this, curLocation, weatherView)).start();
	    }
		    
		loadPersonRecommend();	
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
        // On the very first launch the counter is written as 1 and the classify request is
        // skipped. Every later launch calls requestClassify.
        if(sp.getInt("LauncherTimes", 0)<1){
        sp.edit().putInt("LauncherTimes", 1).commit();
        }else{
        LauncherApplication.requestClassify(ActLauncher.this,false, null);
        }
        WifiStateReceiver.getInstance(this).register();
        LauncherApplication.requestRUIUpdate(this, true);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onError(this);
	}
	
	/**
	 * Requests personal recommendations with the license, the bare language code (for example
	 * "en"), an empty startid and direction "+".
	 */
	private void loadPersonRecommend(){
        String lisence=RUtilities.getLicense(this);
        ArrayList<NameValuePair> extraParams = new ArrayList<NameValuePair>();
        extraParams.add(new BasicNameValuePair("license", lisence));
        extraParams.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
        extraParams.add(new BasicNameValuePair("startid", ""));
        extraParams.add(new BasicNameValuePair("direction", "+"));
        RecommendLoadTask task = new RecommendLoadTask(this,
                getApplicationContext(), extraParams);
        long second=5;
        RuiHttpClient mRuiHttpClient=new RuiHttpClient();
        // Delay is 1000 × 5 = 5000 ms, so the request starts five seconds after onCreate.
        mRuiHttpClient.executeDelay(task,1000*second);
    }

	private void setupView() {
		fragments = getSupportFragmentManager();
		model = ((LauncherApplication)getApplication()).initLauncherModel(this);
		// restoring is still false on a normal start, so the loader begins at once with this
		// activity as its callback.
		if (!restoring) {
			 model.startLoader(this, true);
		}
		
		ShameBar shameBar=(ShameBar)findViewById(R.id.tv_invaidbar);
		shameBar.init(this);
		shameBar.addView();
		dockBar = (DockBar) findViewById(R.id.tv_dock_bar);
		dockBar.init(this);
		dockBar.addItem();
		dockBar.setShameBar(shameBar);
		weatherView = (WeatherView)findViewById(R.id.weather_parent);
		
		// fragmentStatus is still 0 at this point, so this commits a LiveVideoFragment as the
		// first workspace page.
		showLiveVideo();

		ImageView iView = (ImageView)findViewById(R.id.wifistate);
		WifiStateReceiver.getInstance(this).setView(iView);
		
		RelativeLayout rtoplayer = (RelativeLayout)findViewById(R.id.ac_launcher_top);
		// The casts assume these views sit in FrameLayouts. The top area gets height topContent.
		FrameLayout.LayoutParams rlp = (android.widget.FrameLayout.LayoutParams) rtoplayer.getLayoutParams();
		rlp.height=TvCellConfig.getInstance().topContent;
		rtoplayer.setLayoutParams(rlp);
		WorkSpaceFrameLayout workSpaceFragment=(WorkSpaceFrameLayout)findViewById(R.id.workspace_fragment);
		FrameLayout.LayoutParams lparams= (android.widget.FrameLayout.LayoutParams) workSpaceFragment.getLayoutParams();
		// These margins leave the workspace between the top area (topContent) and the dock
		// (dockHeight).
		lparams.topMargin=TvCellConfig.getInstance().topContent;
		lparams.bottomMargin=TvCellConfig.getInstance().dockHeight;
		workSpaceFragment.setLayoutParams(lparams);
		LinearLayout dockBg = (LinearLayout)findViewById(R.id.dockBg);
		FrameLayout.LayoutParams dbglp = (android.widget.FrameLayout.LayoutParams) dockBg.getLayoutParams();
		dbglp.height = TvCellConfig.getInstance().dockHeight;
		dbglp.leftMargin = TvCellConfig.getInstance().dockPaddingLeft;
		dbglp.rightMargin = TvCellConfig.getInstance().dockPaddingRight;
		dbglp.bottomMargin = TvCellConfig.getInstance().dockPaddingBottom;
		dockBg.setLayoutParams(dbglp);
		
		FrameLayout.LayoutParams dlp = (FrameLayout.LayoutParams)dockBar.getLayoutParams();
		dlp.height = TvCellConfig.getInstance().dockHeight;
		dlp.bottomMargin = TvCellConfig.getInstance().dockPaddingBottom;
		
		dockBar.setLayoutParams(dlp);
	}

	public int getShowFragmentStatus() {
		return fragmentStatus;
	}

	/**
	 * Replaces whatever is in workspace_fragment, with slide animations. Callers set showFragment
	 * only after this call, so the null check sees the previous fragment. That keeps the first
	 * page off the back stack while every later switch can be undone with back.
	 * commitAllowingStateLoss lets the commit go through even after state has been saved.
	 */
	public void commitShow(ItemFragment fragment, String Tag) {
		FragmentTransaction trasaction = fragments.beginTransaction();
		trasaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right,
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		trasaction.replace(R.id.workspace_fragment, fragment);
		if (showFragment != null) {
			trasaction.addToBackStack(Tag);
		}
		trasaction.commitAllowingStateLoss();
	}

	/**
	 * Maps the shown fragment to its dock button: live 0, on-demand 1, music 2, game 3. Any other
	 * fragment type changes showFragment only.
	 */
	public void onFragmentShow(Fragment fragment) {

		showFragment = fragment;
		if (fragment instanceof LiveVideoFragment) {
			dockBar.getChildAt(0).setSelected(true);
			fragmentStatus = FRAGMENT_LIVEVIDEO;

		} else if (fragment instanceof DemantVideoFragment) {
			dockBar.getChildAt(1).setSelected(true);
			fragmentStatus = FRAGMENT_DEMANTVIDEO;
		}
		else if (fragment instanceof MusicFragment) {
			dockBar.getChildAt(2).setSelected(true);
			fragmentStatus = FRAGMENT_MUSIC;
		} else if (fragment instanceof GameFragment) {
			dockBar.getChildAt(3).setSelected(true);
			fragmentStatus = FRAGMENT_GAME;
		}

	}

	public void showLiveVideo() {
		if(DEBUG){
			Log.d(TAG, "showLiveVide[fragmentStatus:"+fragmentStatus+"]");
		}
		// The guard keeps a repeated press from rebuilding the same page. The same pattern holds
		// in showDemantVideo, showGame and showMusic.
		if (fragmentStatus != FRAGMENT_LIVEVIDEO) {
			fragmentStatus = FRAGMENT_LIVEVIDEO;
			LiveVideoFragment liveVideo = new LiveVideoFragment();
			commitShow(liveVideo, "LiveVideoFragment");
			showFragment = liveVideo;
			onLiveVideoShow();
		}
	}

	public void showDemantVideo() {
		if(DEBUG){
			Log.d(TAG, "showDemantVideo[fragmentStatus:"+fragmentStatus+"]");
		}
		if (fragmentStatus != FRAGMENT_DEMANTVIDEO) {
			fragmentStatus = FRAGMENT_DEMANTVIDEO;
			DemantVideoFragment demantVideo = new DemantVideoFragment();
			commitShow(demantVideo, "DemantVideoFragment");
			showFragment = demantVideo;
			onDemantVideoShow();
		}
	}

	public void showGame() {
		if(DEBUG){
			Log.d(TAG, "showGame[fragmentStatus:"+fragmentStatus+"]");
		}
		if (fragmentStatus != FRAGMENT_GAME) {
			fragmentStatus = FRAGMENT_GAME;
			GameFragment gameFragment = new GameFragment();
			commitShow(gameFragment, "GameFragment");
			showFragment = gameFragment;
			onGameShow();
		}

	}

	/**
	 * Starts a separate activity and leaves fragmentStatus and showFragment as they were.
	 */
	public void showApps(){//opens the all-apps list activity.
		if(DEBUG){
			Log.d(TAG, "showApps[fragmentStatus:"+fragmentStatus+"]");
		}
		Intent intent = new Intent(this, AllAppActivity.class);
		startActivity(intent);
	}
	
	public void showMusic() {
		if(DEBUG){
			Log.d(TAG, "showMusic[fragmentStatus:"+fragmentStatus+"]");
		}
		if (fragmentStatus != FRAGMENT_MUSIC) {
			fragmentStatus = FRAGMENT_MUSIC;
			MusicFragment musicFragment = new MusicFragment();
			commitShow(musicFragment, "MusicFragment");
			showFragment = musicFragment;
			onMusicShow();
		}
	}
	
	public void showNetWork(){
		if(DEBUG){
			Log.d(TAG, "showNetWork[fragmentStatus:"+fragmentStatus+"]");
		}
		// Changes no fragment. It only records the status and tells the listener, so showFragment
		// keeps the previous page.
		if(fragmentStatus != FRAGMENT_NETWORK){
			fragmentStatus = FRAGMENT_NETWORK;
			onNetWorkShow();
		}
		
	}

	/**
	 * Each on*Show method sets the status again and forwards the event to the listener, if one is
	 * registered.
	 */
	public void onLiveVideoShow() {
		fragmentStatus = FRAGMENT_LIVEVIDEO;
		Log.d(TAG, "onLiveVideoShow");
		if (mWorkSpaceFragmentSelectListener != null)
			mWorkSpaceFragmentSelectListener.onLiveVideoShow();
	}

	public void onDemantVideoShow() {
		fragmentStatus = FRAGMENT_DEMANTVIDEO;
		Log.d(TAG, "onDemantVideoShow");
		if (mWorkSpaceFragmentSelectListener != null)
			mWorkSpaceFragmentSelectListener.onDemantVideoShow();
	}

	public void onGameShow() {
		fragmentStatus = FRAGMENT_GAME;
		Log.d(TAG, "onGameShow");
		if (mWorkSpaceFragmentSelectListener != null)
			mWorkSpaceFragmentSelectListener.onGameShow();
	}

	public void onMusicShow() {
		fragmentStatus = FRAGMENT_MUSIC;
		Log.d(TAG, "onMusicShow");
		if (mWorkSpaceFragmentSelectListener != null)
			mWorkSpaceFragmentSelectListener.onMusicShow();
	}

	public void onAppsShow() {
		fragmentStatus = FRAGMENT_APPS;
		Log.d(TAG, "onAppsShow");
		if (mWorkSpaceFragmentSelectListener != null)
			mWorkSpaceFragmentSelectListener.onAppsShow();
	}

	public void onNetWorkShow(){
		fragmentStatus = FRAGMENT_NETWORK;
		Log.d(TAG, "onNetWorkShow");
		if (mWorkSpaceFragmentSelectListener != null)
		mWorkSpaceFragmentSelectListener.onNetWorkShow();

	}

	public void setWorkspaceSelectListener(
			WorkSpaceFragmentSelectListener listener) {
		// Only one listener is kept. A new call replaces the old one.
		mWorkSpaceFragmentSelectListener = listener;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// This action carries the update JSON in the "response" extra.
		if ("com.dorletec.tv.launcher.action.DOWNLOAD_RUI".equals(action)) {
			String updateInfo = intent.getStringExtra("response");
			showRuiUpdateDialog(this, updateInfo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the same dock index mapping as onFragmentShow but only marks the button as selected.
	 */
	public void focusDockBarSelectAndFocus() {
		if (showFragment instanceof LiveVideoFragment) {
			View item = dockBar.getChildAt(0);
			item.setSelected(true);
		} else if (showFragment instanceof DemantVideoFragment) {
			View item = dockBar.getChildAt(1);
			item.setSelected(true);
		}  else if (showFragment instanceof GameFragment) {
			View item = dockBar.getChildAt(3);
			item.setSelected(true);
		} else if (showFragment instanceof MusicFragment) {
			View item = dockBar.getChildAt(2);
			item.setSelected(true);
		}
	}
	
    void showRuiUpdateDialog(Context context, String updateInfo) {
    	try {
			// Expects the keys "downloadUrl" and "describe". If either is missing, a JSONException
			// skips the whole dialog and only prints the stack trace.
			JSONObject resObj = new JSONObject(updateInfo);
			String url = resObj.getString("downloadUrl");
			String describe = resObj.getString("describe");
			if (DEBUG) {
				Log.i(TAG, " url" + url);
				Log.i(TAG, " describe" + describe);
			}
    	
        RuiAlertDialog.Builder adBuilder=new RuiAlertDialog.Builder(context);
        adBuilder.setMessage(describe);
        adBuilder.setTitle(R.string.rui_update_title);
        adBuilder.setPositiveButton(R.string.download_dialog_ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    if(url != null) {
                        // With a network, a download of type RUI starts and names this activity as
                        // its component. Without one, the invalid-network notice appears. Any
                        // exception in this click handler is caught and logged.
                        if(RUtilities.isNetworkAvailable(context)) {
							Log.i("","RUI download ...");
                            DownloadInfo info=new DownloadInfo("RUI", url,DownloadInfo.TYPE_RUI);
                            info.component = new ComponentName(getApplication(),
                                    ActLauncher.class);
                            DownloadService.startDownload(getApplication(), info);
                           } else {
                           NotiManager.showInvalidNetwork(context, false);
                        }
                       }
                    
                } catch (Exception e){
                    Log.v("err",e.toString());
                }
            }
            
        })
        .setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        AlertDialog dialog=adBuilder.create();
        dialog.show();
        // Applied after show() so the window's default size does not override the 600-pixel width.
        // The height wraps the content.
        dialog.getWindow().setLayout(600, FrameLayout.LayoutParams.WRAP_CONTENT);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// A deferred reload (see setLoadOnResume) starts the loader here and clears both flags, so
		// the load runs once.
		if (restoring || onResumeNeedsLoad) {
			model.startLoader(this, true);
			restoring = false;
			onResumeNeedsLoad = false;
		} else {
			// The first plain resume only sets the flag. Later resumes call showManageTip, which
			// shows its toast at most once.
			SharedPreferences sp = getSharedPreferences("HomeonResume", MODE_PRIVATE);
			if (sp.getBoolean("HomeonResume_key",false)) {
				showManageTip();
			}else{
				sp.edit().putBoolean("HomeonResume_key", true).commit();
			}
		}
		MobclickAgent.onResume(this);
		// Requests updates again for non-zh_CN locales, replacing the ones onPause removed.
		if(!language.equals("zh_CN")) {
		    updateOnResume();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		MobclickAgent.onPause(this);
		// onResume requests the updates again
		if(locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}
	@Override
	public boolean setLoadOnResume() {
		if (paused) {
			onResumeNeedsLoad = true;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Pops the workspace back stack instead of finishing. With an empty stack nothing happens,
		// so back never closes the launcher.
		fragments.popBackStackImmediate();
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the loader and unregisters the receiver that onCreate registered.
		model.stopLoader();
		WifiStateReceiver.getInstance(this).unRegister();
	}

	    /**
	     * Needs a non-null locationManager, so it runs only on the non-zh_CN path. It asks for
	     * coarse, low-power providers that are enabled (the true argument). Updates come at most
	     * every 60000 ms (one minute) or every 10000 m moved.
	     */
	    public void updateOnResume() {
           Criteria criteria = new Criteria();  
           criteria.setAccuracy(Criteria.ACCURACY_COARSE);  
           criteria.setAltitudeRequired(false);  
           criteria.setBearingRequired(false);  
           criteria.setCostAllowed(true);  
           criteria.setPowerRequirement(Criteria.POWER_LOW); 
          bestProvider = locationManager.getBestProvider(criteria, true);  
          if(bestProvider != null){
          locationManager.requestLocationUpdates(bestProvider, 60000, 10000, listener);
          }
                              }

	@Override
	public void startBinding() {
	}

	@Override
	public void bindItems(ArrayList<TVShortcutInfo> info) {
		synchronized (itemDatas) {
			itemDatas.clear();
			itemDatas.addAll(info);
			if (mItemCallback != null) {
				mItemCallback.bindItems(info);
			}
		}
	}

	@Override
	public void finishBindingItems() {
		showManageTip();
	}

	/**
	 * NEW_TASK is added before starting. A missing activity and a security refusal both show the
	 * same "not found" toast instead of crashing.
	 */
	public void startActivitySafely(Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void LoadEndFromDB(
			ArrayList<TVShortcutInfo> list) {

	}

	/**
	 * Hands over the current items at once if there are any, so a callback registered after
	 * loading still gets the list.
	 */
	public void bindItemCallback(ItemCallback callback){
		mItemCallback = callback;
		synchronized (itemDatas) {
			if(itemDatas.size() > 0){
				callback.bindItems(itemDatas);
			}
		}
	}
	
	public void unBindItemCallback(ItemCallback callback){
		// Clears only when it is the same callback, so a stale unbind cannot remove a newer
		// registration.
		if(mItemCallback==callback){
			mItemCallback=null;
		}
	}

	@Override
	public void loadWaitFormNetwork(Context context) {

		
	}

	@Override
	public void loadStartFormNetwork(Context context) {

		
	}

	@Override
	public void loadPositionFormNetwork(int percent, Context context) {

		
	}

	/**
	 * Runs off the UI thread. Incoming items whose component names match existing ones have their
	 * cached icons released so they load again. For example, with existing A,B and incoming B,C,
	 * only B's bitmap is released. The list is then replaced and passed to the model.
	 */
	@Override
	public void loadEndFormNetwork(
			ArrayList<TVShortcutInfo> info, Context context) {
		// the UI thread sorts and binds the same list
		synchronized (itemDatas) {
			int size=itemDatas.size();
			int len=info.size();
			ArrayList<TVShortcutInfo> cover=new ArrayList<TVShortcutInfo>();
			for(int i=0;i<len;i++){
				TVShortcutInfo item=info.get(i);
				ComponentName cn=item.getComponentName();
				for(int j=0;j<size;j++){
					TVShortcutInfo comparItem=itemDatas.get(j);
					ComponentName cncompare=comparItem.getComponentName();
					// Calls equals on the existing item's component, so each stored item needs a
					// non-null component name.
					if(cncompare.equals(cn)){
						cover.add(item);
						break;
					}
				}
			}
			BitmapCache cache = BitmapCache.getInstance();
			for(int k=0,coverLen=cover.size();k<coverLen;k++){
				String key=TvShortcutIconLoadTask.getTaskKey(cover.get(k));
				cache.releaseBitmap(key);
			}
			itemDatas.clear();
			itemDatas.addAll(info);
			model.loadClassifyedApp(itemDatas);
		}
		if(mItemCallback!=null){
			// Sorting by start count and binding run on the UI thread under the same lock, so
			// another update cannot change the list mid-sort.
			runOnUiThread(new Runnable(){
				public void run(){
					synchronized (itemDatas) {
						Collections.sort(itemDatas, WorkSpaceLauncherModel.APP_START_COUNT_COMPARATOR);
						mItemCallback.bindItems(itemDatas);
					}
				}
			});
		}
	}

	@Override
	public void loadErrorFormNetwork(Exception e, Context context) {

		
	}

	@Override
	public void bindShortcutRemoved(
			ArrayList<TVShortcutInfo> removedShortcuts) {
		synchronized (itemDatas) {
			for(TVShortcutInfo info:removedShortcuts){
				// Removes items by equals. Items that are not present are ignored.
				itemDatas.remove(info);
			}
		}
		if(mItemCallback!=null){
			runOnUiThread(new Runnable(){
				public void run(){
					synchronized (itemDatas) {
						mItemCallback.bindItems(itemDatas);
					}
				}
			});
		}		
	}

	@Override
	public void bindClassifiedsAdded(
			ArrayList<TVShortcutInfo> classifiedAddShortcuts) {
		synchronized (itemDatas) {
			for(TVShortcutInfo info:classifiedAddShortcuts){
				// Appends only items that are not already in the list by equals, so repeated
				// classify results add no duplicates.
				if(!itemDatas.contains(info)){
					itemDatas.add(info);
				}
			}
		}
		if(mItemCallback!=null){
			runOnUiThread(new Runnable(){
				public void run(){
					synchronized (itemDatas) {
						mItemCallback.bindItems(itemDatas);
					}
				}
			});
		}
	}
	
	
	public Fragment getCurrnetShowFragment(){
		return showFragment;
	}
	/**
	 * Removes every item with this package name through the iterator, which allows removal during
	 * the loop. The model then updates its own data.
	 */
	public void updateItemDatas(String packageName){
		synchronized(itemDatas){
			for(Iterator<TVShortcutInfo> ir=itemDatas.iterator();ir.hasNext();){
				TVShortcutInfo info=ir.next();
				if(info.packageName.equals(packageName)){
					ir.remove();
				}
			}
		}
		model.updateItemDatas(packageName);
	}
	
	/**
	 * Returns the live shared list itself, so callers that touch it should lock on it.
	 */
	public ArrayList<TVShortcutInfo> getItemDatas(){
		return itemDatas;
	}

	/**
	 * The "home_key" counter makes the tip appear only once per install: 0 becomes 1 and the toast
	 * shows, and from then on nothing happens.
	 */
	private void showManageTip(){
		SharedPreferences sp=getSharedPreferences("Home", MODE_PRIVATE);
		int tips=sp.getInt("home_key", 0);
		if(tips<1){
			tips++;
			sp.edit().putInt("home_key", tips).commit();
			Toast toast=makeToast();
			toast.show();
		}
	}
	
	/**
	 * Builds a long, centered toast from the showtip layout instead of a text toast.
	 */
	private Toast makeToast(){
		Toast toast=new Toast(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout   tipView = (LinearLayout) inflater.inflate(R.layout.showtip, null);
		toast.setView(tipView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}
	
}
