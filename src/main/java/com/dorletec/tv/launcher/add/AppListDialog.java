/*
 * Shows a paged dialog of app icons from which the user picks apps to add to the launcher category
 * currently on screen. onCreate splits the app list into grids of 15 per ViewPager page, and a dot
 * indicator follows the selected page. Tapping an icon or its name, or pressing OK or Enter on the
 * focused grid, flips that AppInfo's isSelected flag. The positive button then stores each
 * selected app through AddDataModel, inserts it into the favorites provider, appends it to the
 * launcher's item list and rebinds the current fragment. setLauncher must be called before that
 * button is pressed.
 */
package com.dorletec.tv.launcher.add;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.Utilities;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.dorletec.tv.launcher.workspace.DemantVideoFragment;
import com.dorletec.tv.launcher.workspace.GameFragment;
import com.dorletec.tv.launcher.workspace.ItemFragment;
import com.dorletec.tv.launcher.workspace.LiveVideoFragment;
import com.dorletec.tv.launcher.workspace.MusicFragment;

import java.util.ArrayList;
import java.util.List;

public class AppListDialog extends Dialog implements android.view.View.OnClickListener{

	private ArrayList<AppInfo> apps;
	private int pagers;
	Context context;
	
	private ArrayList<RelativeLayout> views=new ArrayList<RelativeLayout>();
	private ActLauncher launcher;
	private AppListIndicator indicator;
	
	public static int FOLDER_MODE=0;	//文件夹模式
	public static int CLEANER_MODE=1;	//清理模式
	public static int HIDEAPP_MODE=2;	//隐藏模式
	public static int ADDAPP_MODE=3;	//添加应用模式
	public static int ADDFOLDER_MODE=4;	//添加文件夹模式

	public AppListDialog(Context context, int theme,ArrayList<AppInfo> apps) {
		super(context, theme);
		this.apps=apps;
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics=context.getResources().getDisplayMetrics();
		// The dialog is 92% of the screen wide, and AppListIndicator uses the same fraction to
		// centre its dots.
		int screenWidth=(int) (metrics.widthPixels*0.92);
		setContentView(R.layout.setting_activity_cleaner_dialog);
		getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Ceiling division into pages of 15: for 31 apps, 31 % 15 is 1, so pagers is 2 + 1 = 3,
		// holding items 0-14, 15-29 and 30. An empty list gives no pages.
		if(apps.size()%15==0){
			pagers=apps.size()/15;
		}else{
			pagers=apps.size()/15+1;
		}
		
		for (int i=0;i<pagers;i++) {
			//分页逻辑
			ArrayList<AppInfo> itemApps=new ArrayList<AppInfo>();
			if(i<pagers-1){
				// Each page gets a new list, but it holds the same AppInfo objects, so selections
				// made in a grid are seen when onClick walks apps.
				itemApps.addAll(apps.subList(i*15, (i+1)*15)); 
			}else if(i==pagers-1){
				itemApps.addAll(apps.subList(i*15, apps.size()));
			}
			//构造View
			views.add(getView(itemApps));
		}
		
		ViewPager pager=(ViewPager) findViewById(R.id.setting_cleaner_pager);
		pager.setAdapter(new CleanerDialogPagerAdapter(views));
		
		Button positiveButton=(Button) findViewById(R.id.cleaner_dialog_positive_button);
		Button negativeButton=(Button) findViewById(R.id.cleaner_dialog_negative_button);
		
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		
		indicator=(AppListIndicator) findViewById(R.id.setting_cleaner_indicator);
		// Set before the first layout so the indicator draws one dot per page; page 0 is already
		// its default, so setCurrentItem(0) changes nothing.
		indicator.setSum(pagers);
		indicator.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Moves the highlighted dot to the page just shown.
				indicator.setCurrentItem(position);
			}
			
		});
		
	}
	
	//创建View
	private RelativeLayout getView(ArrayList<AppInfo> appinfos) {
		// Inflated without a parent because the pager adapter attaches and detaches the page
		// later.
		RelativeLayout rel=(RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.setting_activity_cleaner_dialog_gridview, null);
		GridView gridView=(GridView) rel.findViewById(R.id.setting_cleaner_grid);
		GridAdapter gridAdapter=new GridAdapter(getContext(),appinfos);
		gridView.setAdapter(gridAdapter);

		return rel;
	}
	
	public void setLauncher(ActLauncher launcher)
	{
		this.launcher=launcher;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleaner_dialog_positive_button:
			//获得正确的TVShortcutInfo对象，并保存起来，
			ItemFragment showFragment=(ItemFragment) launcher.getCurrnetShowFragment();
			// Stays -1 when the shown fragment is none of the four known categories, and that -1
			// is then stored with each selected app.
			int category=-1;
			//1.通过当前所在的Fragment获得分类
			if(showFragment instanceof DemantVideoFragment)
			{
				category=DemantVideoFragment.CATEGORY_TYPE;
			}
			else if(showFragment instanceof GameFragment)
			{
				category=GameFragment.CATEGORY_TYPE;
			}
			else if(showFragment instanceof LiveVideoFragment)
			{
				category=LiveVideoFragment.CATEGORY_TYPE;
			}
			else if(showFragment instanceof MusicFragment)
			{
				category=MusicFragment.CATEGORY_TYPE;
			}
			//2.view转化成TVShortcutInfo保存起来
			ArrayList<TVShortcutInfo> addList=launcher.getItemDatas();
			for (AppInfo info : apps) {
				if(info.isSelected)
				{
					//保存到sp中
					TVShortcutInfo si=new TVShortcutInfo(info);
					// The category is set before saving so the preferences entry and the database
					// row carry the same code.
					si.categoryCode=category;
					AddDataModel.saveAdd(context, info, category);
					insertIntoDatabase2(si);
					addList.add(si);
				}
			}
			//3.将TVShortcutInfo弹出来添加到对应的fragment中去
			showFragment.bindItems(addList);
			
			//4.dismiss()
			dismiss();
			break;
		case R.id.cleaner_dialog_negative_button:
			dismiss();
			break;
		}
	}
	
	/**
	 * Loads the package's application icon rather than the activity's. A BitmapDrawable yields its
	 * bitmap directly, any other drawable is rendered through Utilities.createIconBitmap, and an
	 * unknown package yields null.
	 */
	private Bitmap getBitmapFromAPK(AppInfo info,Context context) {
		Bitmap iconBitmap = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(info.componentName.getPackageName(),
					0);
			Drawable iconDrawable = appInfo.loadIcon(pm);
			iconBitmap = iconDrawable instanceof BitmapDrawable ? ((BitmapDrawable) iconDrawable).getBitmap()
					: Utilities.createIconBitmap(iconDrawable, context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return iconBitmap;
	}
	
	//将对象插入到数据库
	private void insertIntoDatabase2(TVShortcutInfo info)
	{
		//1.获得ContentResolver
		ContentResolver resolver=context.getContentResolver();
		//2.构造好数据库要插入的数据存放在ContentValues
		ContentValues values=new ContentValues();
		// Copies the shortcut's fields into the provider's named columns, leaving out the intent
		// column when there is no intent. The row id taken from the last path segment of the
		// returned Uri is then written back to info.id.
		values.put("packageName", info.packageName);
		values.put("className", info.className);
		if (info.intent != null) {
			values.put("intent", info.intent.toUri(0));
		}
		values.put("categoryCode", info.categoryCode);
		values.put("isInstall", info.isInstall);
		values.put("isDownload", info.isDownload);
		values.put("iconType", info.iconType);
		// The icon is recorded as coming from the APK, with iconResID -1 for no resource.
		values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_APK);
		values.put("apkDownloadUrl", info.apkDownloadUrl);
		values.put("title", info.getTitle());  
		values.put("iconResID", -1);
		values.put("iconDownloadUrl", info.iconDownloadUrl);
		values.put("description", info.description);
		values.put("webUrl", info.webUrl);
		//3.插入数据库
		Uri uri=resolver.insert(LauncherSettings.Favorites.getContentUri(), values);
		//4.根据Uri获得id
		long id=ContentUris.parseId(uri);
		//5.将id赋值给info对象
		info.id=id;
	}
	
	//分页适配器
	private class CleanerDialogPagerAdapter extends PagerAdapter{

		/**
		 * All pages are built up front in onCreate and kept here. instantiateItem re-attaches the
		 * same view instance and destroyItem detaches it, so each grid survives paging.
		 * isViewFromObject compares by identity because each view is its own key.
		 */
		public List<RelativeLayout> views;

		public CleanerDialogPagerAdapter(List<RelativeLayout> views) {
			this.views=views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

	}
	
	//自定义GridAdapter
	private class GridAdapter extends ArrayAdapter<AppInfo>{

		/**
		 * One holder is shared by all rows and refilled on each getView call. The click listeners
		 * capture the selection marker at bind time, so each row toggles its own marker.
		 */
		public SettingViewHolder viewHolder = new SettingViewHolder();
		ArrayList<AppInfo> apps;
		
		public GridAdapter(Context context, ArrayList<AppInfo> apps) {
			super(context, 0,apps);
			this.apps=apps;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public int getPosition(AppInfo item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        final View view;
	        if (convertView != null) {
	            view = convertView;
	        } else {
	            // Rows are recycled through convertView, and the icon is reloaded from the
	            // PackageManager on every bind.
	            view = LayoutInflater.from(getContext()).inflate(R.layout.setting_cleaner_dialog_gridview_adapter, parent, false);
	        }
	        
			final AppInfo app=apps.get(position);
			
			viewHolder.appIcon=(ImageView) view.findViewById(R.id.cleaner_dialog_grid_image);
			viewHolder.appSelected=(ImageView) view.findViewById(R.id.cleaner_dialog_grid_selected);
			viewHolder.appName=(TextView) view.findViewById(R.id.cleaner_dialog_grid_text);

			viewHolder.appIcon.setImageBitmap(getBitmapFromAPK(app,getContext()));
			viewHolder.appName.setText(app.title);
			
			// Marker visibility is restored from the flag so that recycled views show the right
			// state.
			if(app.isSelected)
			{
				viewHolder.appSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.appSelected.setVisibility(View.INVISIBLE);
			}
			
			// The icon and the name share the same toggle, so tapping either one selects or
			// deselects the app.
			viewHolder.appIcon.setOnClickListener(new IconClickListener(app,viewHolder.appSelected));
			viewHolder.appName.setOnClickListener(new IconClickListener(app,viewHolder.appSelected));
			
			return view;
		}
		/**
		 * Flips both the app's isSelected flag and its marker; the flag is what the positive
		 * button reads.
		 */
		private class IconClickListener implements android.view.View.OnClickListener
		{
			AppInfo app;
			ImageView appSelected;
			
			public IconClickListener(AppInfo app,ImageView appSelected) {
				this.app=app;
				this.appSelected=appSelected;
			}
			@Override
			public void onClick(View v) {
				if(app.isSelected)
				{
					appSelected.setVisibility(View.INVISIBLE);
					app.isSelected=false;
				}
				else
				{
					appSelected.setVisibility(View.VISIBLE);
					app.isSelected=true;
				}
			}
			
		}
	}
	
	static class SettingViewHolder {
		ImageView appIcon;
		ImageView appSelected;
		TextView appName;
	}

	
	//按键处理：OK键切换GridView当前选中项的选中状态
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, D-pad centre and Enter toggle the focused grid's selected item the same way
		// a tap does. The event is still passed to super afterwards.
		int keyCode=event.getKeyCode();
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				View view=getCurrentFocus();
				if(view instanceof GridView){
					GridView gridView=(GridView) view;
					Toast.makeText(getContext(), "Event:"+gridView.getSelectedView(), Toast.LENGTH_SHORT).show();
					// Only a RelativeLayout row is searched for the marker; any other selected
					// view is left unchanged.
					if(gridView.getSelectedView() instanceof RelativeLayout){
						ImageView iv=(ImageView) ((RelativeLayout)gridView.getSelectedView()).findViewById(R.id.cleaner_dialog_grid_selected);
						// getSelectedItem returns the adapter item, which is the AppInfo bound at
						// that position.
						AppInfo app=(AppInfo) gridView.getSelectedItem();
						if(app.isSelected){
							iv.setVisibility(View.INVISIBLE);
							app.isSelected=false;
						}else{
							iv.setVisibility(View.VISIBLE);
							app.isSelected=true;
						}
					}
				}
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
}
