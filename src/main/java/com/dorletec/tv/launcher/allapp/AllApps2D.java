/*
 * Shows every installed app as icon pages inside a focusable all-apps panel, either as one run of
 * pages or as pages grouped by top category. Each of setApps, addApps, removeApps, updateApps and
 * updateAppsAfterClassify first edits the shared ClassifiedList singleton through updateAppList,
 * then calls updateWorkspaceView. That method rebuilds the pages in syncScreenNum and places one
 * icon per list entry in loadAllApps. onFinishInflate must have found the workspace, and
 * setLauncher must have been called, before any update, because page and icon inflation use the
 * launcher. The classified flag chosen in setApps decides which layout path both steps take.
 */
package com.dorletec.tv.launcher.allapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rui.launcher.common.utils.RUtilities;
import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.icon.AppIcon;
import com.dorletec.tv.launcher.allapp.indicator.AllappIndicator;
import com.dorletec.tv.launcher.data.MainLauncherData;
import com.dorletec.tv.launcher.data.TVCategoryManager;
import com.dorletec.tv.launcher.data.WorkSpaceLauncherModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AllApps2D extends RelativeLayout implements AllAppsView {

	private AppsWorkspace appWorkspace;

	private AllAppActivity launcher;

	/**
	 * Animation state: 0 when hidden and 1 when shown; isVisible treats anything above 0.001 as
	 * visible and isOpaque anything above 0.999.
	 */
	private float mZoom;

	//首行行数
	private int row = 0;
	//每行应用数量
	private int column = 0;

	private ProgressBar loading;

	private AllappIndicator allAppIndicator = null;

	/**
	 * Process-wide singleton shared with any other holder of ClassifiedList, so edits made here
	 * are seen there too.
	 */
	private final ClassifiedList classifiedList = ClassifiedList.getInstance();
	
	//注意：这个标志必须在分类加载之前设置
	private boolean classified = false;
	
	private MainLauncherData mld ;
	
	/**
	 * A resource id used as the key for View.setTag(int, Object), as Android requires; pages carry
	 * their top category code under it.
	 */
	public static final int cateTagKey = R.string.classify_start;
	
	/**
	 * Filled by syncScreenNum in classified mode only, then read by findAvailableScreenByCategory
	 * and setSpecialFocuse to locate each category's pages.
	 */
	HashMap<Integer,Integer> categoryScreenNumsMap;
	private final static int TYPE_ADD = 0;
	private final static int TYPE_REMOVE = 1;
	private final static int TYPE_CLASSIFY = 2;
	
	/**
	 * Entry i goes with TVCategoryManager.TOP_CATOGORYS[i] in setSpecialFocuse, so this array and
	 * endViewID must be at least as long as that list.
	 */
	private final int[] startViewID = new int[]{
			R.id.allapp_light_first_app_id,
			R.id.allapp_events_first_app_id,
			R.id.allapp_video_first_app_id,
			R.id.allapp_music_first_app_id,
			R.id.allapp_pictures_first_app_id,
			R.id.allapp_others_first_app_id
	};
	private final int[] endViewID = new int[]{
			R.id.allapp_light_last_app_id,
			R.id.allapp_events_last_app_id,
			R.id.allapp_video_last_app_id,
			R.id.allapp_music_last_app_id,
			R.id.allapp_pictures_last_app_id,
			R.id.allapp_others_last_app_id
	};
	
	public AllApps2D(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Landscape puts the short axis in rows and the long axis in columns; portrait swaps them. The
	 * panel starts GONE until zoom shows it.
	 */
	public AllApps2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mld = MainLauncherData.getInstance(context.getApplicationContext());
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AllAppsView, 0, 0);
		Resources resources = LauncherApplication.resources;
		int orientation = resources.getConfiguration().orientation;
		
		int longAxisCells = mld.getLongAxisCells();
		int shortAxisCells = mld.getShortAxisCells();

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			row = shortAxisCells;
			column = longAxisCells;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			row = longAxisCells;
			column = shortAxisCells;
		}
		
		a.recycle();

		setVisibility(View.GONE);
		setSoundEffectsEnabled(false);
		mld = MainLauncherData.getInstance(context.getApplicationContext());
		
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	protected void onFinishInflate() {
		// The workspace gets a side margin of 2% of the window width, in integer math, so a width
		// of 1920 gives 38 px. The indicator and the workspace are then linked to each other. A
		// NotFoundException is logged and stops the rest of the setup.
		try {
			appWorkspace = (AppsWorkspace) findViewWithTag("all_app_workspace");
			final RelativeLayout.LayoutParams appWorkspaceLp =
	                   (RelativeLayout.LayoutParams) appWorkspace.getLayoutParams();
			appWorkspaceLp.setMargins(MainLauncherData.windowWidth*2/100, 0,MainLauncherData.windowWidth*2/100, 0);
			appWorkspace.setLayoutParams(appWorkspaceLp);
			
			if (appWorkspace == null) {
				throw new Resources.NotFoundException();
			}

			appWorkspace.setHapticFeedbackEnabled(false);
			
			allAppIndicator = (AllappIndicator) findViewById(R.id.allapp_indicator);
			
			allAppIndicator.init(getContext());
			
			allAppIndicator.addItem();
			
			allAppIndicator.setAppsWorkspace(appWorkspace);
			
			appWorkspace.setAllappIndicator(allAppIndicator);
			
			loading = (ProgressBar) findViewById(R.id.loading);
			
			initWorkspace();
			
		} catch (Resources.NotFoundException e) {
			Log.e("", "Can't find necessary layout elements for AllApps2D");
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Focus on the panel itself is passed straight to the workspace, so D-pad navigation lands
		// on the icon pages.
		if (gainFocus) {
			appWorkspace.requestFocus();
		}
	}

	public void onDropCompleted(View target, boolean success) {

	}

	/**
	 * mZoom is stored first so that isVisible picks fade-in or fade-out. Without animation,
	 * onAnimationEnd snaps the state at once, so a zoom of 0 hides the view immediately.
	 */
	public void zoom(float zoom, boolean animate) {
		cancelLongPress();
		mZoom = zoom;
		if (isVisible()) {
			getParent().bringChildToFront(this);
			setVisibility(View.VISIBLE);
			if (animate) {
				final Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.all_apps_2d_fade_in);
				startAnimation(anim);
			} else {
				onAnimationEnd();
			}
		} else {
			if (animate) {
				final Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.all_apps_2d_fade_out);
				startAnimation(anim);	
			} else {
				onAnimationEnd();
			}
		}
	}

	@Override
	protected void onAnimationEnd() {
		if (!isVisible()) {
			setVisibility(View.GONE);
			mZoom = 0.0f;
		} else {
			mZoom = 1.0f;
		}
	}

	public boolean isVisible() {
		return mZoom > 1.0f / 1000.0f;
	}

	public boolean isOpaque() {
		return mZoom > 999.0f / 1000.0f;
	}

	/**
	 * The flag must be set before the list is filled. enableClassfied(true) empties the list and
	 * zeroes every category count. With false the existing content stays, and apps whose component
	 * is already present are skipped.
	 */
	public void setApps(ArrayList<AppInfo> list,boolean classified) {
		this.classified = classified;
		classifiedList.enableClassfied(classified);
		updateAppList(list,TYPE_ADD);
		updateWorkspaceView();
	}

	public void addApps(ArrayList<AppInfo> list) {
		updateAppList(list,TYPE_ADD);
		updateWorkspaceView();
	}

	public void removeApps(ArrayList<AppInfo> list) {
		updateAppList(list,TYPE_REMOVE);//先从classifiedList中删除
		updateWorkspaceView();
	}

	/**
	 * Removing before adding makes each changed app go back in at its name-sorted position with
	 * its new data instead of being skipped as a duplicate.
	 */
	public void updateApps(ArrayList<AppInfo> list) {
		updateAppList(list,TYPE_REMOVE);//先从classifiedList中删除
		updateAppList(list,TYPE_ADD);
		updateWorkspaceView();
	}
	
	/**
	 * 分类生效后，界面的刷新方法，注意调用次数
	 */
	public void updateAppsAfterClassify(ArrayList<AppInfo> list){
		updateAppList(list,TYPE_CLASSIFY);
		updateWorkspaceView();
	}
	
	/**
	 * For TYPE_ADD, a miss from the name binary search returns -(insertion point)-1, so -3 becomes
	 * index 2. A hit inserts in front of the equal-named entry, and ClassifiedList.add still drops
	 * any component already listed.
	 */
	private void updateAppList(ArrayList<AppInfo> list,int type){
		final int N = list.size();
		AppInfo app;
		int index = 0;
		switch (type) {
			case TYPE_ADD :
				for (int i = 0; i < N; i++) {
					app = list.get(i);
					index = classifiedList.binarySearch(app,
							WorkSpaceLauncherModel.APP_NAME_COMPARATOR);
					if (index < 0) {
						index = -(index + 1);
					}
					classifiedList.add(index,app);
				}
				break;
			case TYPE_REMOVE :
				for (int i = 0; i < N; i++) {
					app = list.get(i);
					classifiedList.remove(app);
				}
				break;
			case TYPE_CLASSIFY :
				for (int i = 0; i < N; i++) {
					app = list.get(i);
					classifiedList.classify(app);
				}
				break;
		}
	}
	
	private void initWorkspace(){
		appWorkspace.removeAllViews();
	}
	
	/**
	 * 根据分类情况来添加workspace中的page（screen）
	 */
	public void syncScreenNum(){
		//每屏应用数量
		int group = column * row;
		appWorkspace.removeAllViews();
		if(!classified){
			int screenNum = classifiedList.getScreenCounts(group);
			for(int k = 0; k < screenNum; k++){
				AppsCellLayout screenDetailView = (AppsCellLayout) View.inflate(launcher,
						R.layout.rui_screen, null);
				appWorkspace.addView(screenDetailView);
				
			}
		}else{
			categoryScreenNumsMap = classifiedList.getCategoryScreens(group);
			for(int i = 0;i<TVCategoryManager.TOP_CATOGORYS.length;i++){
				int num = categoryScreenNumsMap.get(TVCategoryManager.TOP_CATOGORYS[i]);
				for(int k = 0; k < num; k++){
					AppsCellLayout screenDetailView = (AppsCellLayout) View.inflate(launcher,
							R.layout.rui_screen, null);
					screenDetailView.setTag(cateTagKey,TVCategoryManager.TOP_CATOGORYS[i]);
					appWorkspace.addView(screenDetailView);
				}
			}
			allAppIndicator.setCategoryScreenNumsMap(categoryScreenNumsMap);
		}
		allAppIndicator.setAppsWorkspace(appWorkspace);
	}
	
	/**
	 * 得到应用可以添加到那一页
	 */
	private int findAvailableScreenByCategory(int category,int group){
		AppsCellLayout screenLayout;
		Integer tag;
		if(category!= -1){
			category = TVCategoryManager.getTopNCategoryCode(category,3);
		}
		int step = 0;
		for(int i = 0;i<TVCategoryManager.TOP_CATOGORYS.length;i++){
			if(TVCategoryManager.TOP_CATOGORYS[i] == category){
				break;
			}
			step += categoryScreenNumsMap.get(TVCategoryManager.TOP_CATOGORYS[i]);
		}
		if(categoryScreenNumsMap.get(category) == null){
			//说明没有存在对应的page（screen），此时依次增加到最后，而此时workspace也需要增加页
			step = appWorkspace.getChildCount() -1;
			
		}else{
			for(int i = step; i < categoryScreenNumsMap.get(category) + step; i++){
				screenLayout = (AppsCellLayout) appWorkspace.getChildAt(i);
				tag = (Integer) screenLayout.getTag(cateTagKey);
				if(tag != null && tag.intValue() == category){
					int count = screenLayout.getChildCount();
					if(count < group ){
						step = i;
						break;
					}
					continue;
				}else{
					Log.e("","屏幕分配出现异常");
				}
			}
		}
		return step;
	}

	/**
	 * Pages must exist before loadAllApps adds icons to them, so syncScreenNum runs first. The
	 * progress bar is shown and hidden again within this one call.
	 */
	private void updateWorkspaceView(){
		loading.setVisibility(View.VISIBLE);//是否可以去掉
		syncScreenNum();
		loadAllApps();
		
		updateScreenPrompt();
		
		loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置app的焦点
	 */
	private void setSpecialFocuse(){
		final int len = TVCategoryManager.TOP_CATOGORYS.length;
		int[] categoryScreenStartIndex = new int[len];
		int nextIndex = 0;
		for(int i = 0;i< len;i++){
			categoryScreenStartIndex[i] = nextIndex;
			nextIndex +=categoryScreenNumsMap.get(TVCategoryManager.TOP_CATOGORYS[i]);
		}
		
		for(int i = 0;i<len;i++){
			// 逐个分类找到首尾屏
			int startindex = categoryScreenStartIndex[i];
			int endindex = startindex + categoryScreenNumsMap.get(TVCategoryManager.TOP_CATOGORYS[i]) -1;
			
			/**
			 * 分别设置左右的焦点
			 */
			//设置左边界的焦点
			AppsCellLayout startscreen = (AppsCellLayout) appWorkspace.getChildAt(startindex);
			if(startscreen.getChildCount() != 0 ){
				View startView = startscreen.getChildAt(0);
				startView.setId(startViewID[i]);
				startView.setNextFocusLeftId(startViewID[i]);
				
				AppInfo startInfo = (AppInfo) startView.getTag();
				Log.v("TAG_SYL", "startView: ====> title: "+startInfo.title+" id: "+startView.getId());
			}
			
			//设置右边界的焦点
			AppsCellLayout endscreen = (AppsCellLayout) appWorkspace.getChildAt(endindex);
			if(endscreen.getChildCount() != 0 ){
				View endView = endscreen.getChildAt(endscreen.getChildCount()-1);
				endView.setId(endViewID[i]);
				endView.setNextFocusRightId(endViewID[i]);
				
				AppInfo endInfo = (AppInfo) endView.getTag();
				Log.i("TAG_SYL", "endView: ====> title: "+endInfo.title+" id: "+endView.getId());
			}
		}
	}
	
	/**
	 * 设置appView的Id配置方案为：（8位screen）+（8位cellX）+（8位cellY）
	 */
	private void setIdForAppView(){
		int screenCount = appWorkspace.getChildCount();
		for(int s = 0;s < screenCount;s++){
			AppsCellLayout layout = (AppsCellLayout) appWorkspace.getChildAt(s);
			int childCount = layout.getChildCount();
			for(int k = 0; k<childCount; k++){
				View view = layout.getChildAt(k);
				AppInfo info = (AppInfo) view.getTag();
				view.setId((info.screen & 0xFF)<<16|(info.cellX & 0xFF)<<8 | (info.cellY & 0xFF));
			}
		}
	}
	
	/**
	 * Only empty pages in unclassified mode, when no network is available, reach the innermost
	 * branch.
	 */
	private void updateScreenPrompt(){
		int count = appWorkspace.getChildCount();
		for(int i = 0;i< count;i++){
			AppsCellLayout screen = (AppsCellLayout) appWorkspace.getChildAt(i);
			int childCount = screen.getChildCount();
			if(childCount == 0){
				if(!classified){
					if(!RUtilities.isNetworkAvailable(getContext())){
						@SuppressWarnings("unused")
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						//TODO 做相关文字提示
					}
				}
			}
		}
	}
	/**
	 * In unclassified mode, position i fills pages row by row. With group 18 and column 6, i=25
	 * gives page 1 and position 7 in it, so cellY 1 and cellX 1. In classified mode the page comes
	 * from findAvailableScreenByCategory, and the next free cell is that page's current child
	 * count. The chosen page and cell are also written back into the item.
	 */
	private void loadAllApps(){
		//每屏应用数量
		int group = column * row;
		if(!classified){
			for(int i = 0;i<classifiedList.size();i++ ){
				int screen = i / group;
				int pos = i%group;
				//每个屏中的行列数
				int cellY = pos/column;
				int cellX = pos%column;
				
				IconItemInfo item = classifiedList.get(i);
				
				AppsCellLayout screenLayout = (AppsCellLayout) appWorkspace.getChildAt(screen);
				
				View icon = createAppView(screenLayout,item);
				appWorkspace.addInScreen(icon,screen,cellX,cellY,false);
			}
		}else{
			int step = 0;//workspace中应用增加的开始下标
			for(int i = 0;i<classifiedList.size();i++ ){
				IconItemInfo item = classifiedList.get(i);
				step = findAvailableScreenByCategory(item.category,group);
				AppsCellLayout screenLayout = (AppsCellLayout) appWorkspace.getChildAt(step);
				int position = screenLayout.getChildCount();
				
				int cellY = position/column;
				int cellX = position%column;
				//TODO 分类时需要修改
				item.screen = step;
				item.cellX = cellX;
				item.cellY = cellY;
				View icon = createAppView(screenLayout,item);
				appWorkspace.addInScreen(icon,step,cellX,cellY,false);
			}
		}
		
	}

	public void surrender() {
		
	}
	

	/**
	 * The info is stored as the icon's tag; setIdForAppView and setSpecialFocuse read it back as
	 * AppInfo. The title follows the current locale, and newly installed apps get a corner badge.
	 */
	private View createAppView(ViewGroup parent,IconItemInfo info) {

		final AppIcon icon =
			(AppIcon) launcher.getLayoutInflater().inflate(R.layout.application_item,
					parent, false).findViewById(R.id.app_item_view);
		
		//判断是否属于新安装的应用
		if(RUtilities.isNewInstalledApp(getContext(),info.componentName.flattenToShortString())){
			icon.setTopRightIconVisibility(true, AppIcon.NEW_INSTALLED_APP);
		}
				
		icon.setIcon(info);
		icon.setTitle(info
				.getTitleByLocale(getContext().getResources().getConfiguration().locale));
		icon.setTag(info);

		return icon;
	}

	public int getCurrentScreen() {
		return appWorkspace.getCurrentScreen();
	}

	public void setCurrentScreen(int index) {
		appWorkspace.setCurrentScreen(index);
	}

	public void dumpState() {

	}

	public void refreshWorkSpaceView() {
		updateWorkspaceView();
	}
	
	public AppsWorkspace getAppsWorkspace() {
		return appWorkspace;
	}
	
	@Override
	public void setLauncher(AllAppActivity launcher) {
		this.launcher = launcher;
		
	}
}
