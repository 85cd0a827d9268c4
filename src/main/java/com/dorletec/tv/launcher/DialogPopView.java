/*
 * A popup action panel for one launcher item, which is either an AppInfo or a TVShortcutInfo. It
 * offers open, uninstall, app details, remove slot and add slot. setInfo stores the item and shows
 * or hides rows depending on whether its package is installed and is a system app. setDialog must
 * be called before any click, because onClick dismisses the stored dialog after every action.
 * Removing a slot rebuilds the current fragment's items from its workspace cells, appends the
 * package to a slash-joined SharedPreferences string and deletes its favorites rows. Adding a slot
 * lists launchable apps not already on the launcher.
 */
package com.dorletec.tv.launcher;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.tv.launcher.add.AddDataModel;
import com.dorletec.tv.launcher.add.AppListDialog;
import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;
import com.dorletec.tv.launcher.downloadapps.DownloadAppHandler;
import com.dorletec.tv.launcher.pageview.TvCellChild;
import com.dorletec.tv.launcher.pageview.TvCellLayout;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.dorletec.tv.launcher.workspace.ItemFragment;
import com.dorletec.tv.launcher.workspace.TvWorkSpace;

import java.util.ArrayList;
import java.util.List;

public class DialogPopView extends LinearLayout implements View.OnClickListener{

    private TextView title;
    private LinearLayout openLinear;        //打开应用
    private LinearLayout deleteLinear;        //卸载APK
    private LinearLayout manageAppLinear;    //应用管理
    private LinearLayout delSciLinear;        //删除推荐位
    
    private LinearLayout addSciLinear;        //添加推荐位
    
    private TextView open;
    private TextView delete;
    private TextView mangeApp;
    private TextView delSci;
    private TextView addSci;
    
    /**
     * The item the actions work on; every action branches only on AppInfo and TVShortcutInfo.
     */
    private Object info;
    private RuiAlertDialog ruiDialog;
    
    public DialogPopView(Context context) {
        super(context);
        init();
    }
    
    public DialogPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialogPopView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * FOCUS_AFTER_DESCENDANTS lets a child row take D-pad focus before the panel itself does.
     */
    private void init(){
        this.setClickable(true);
        this.setFocusable(true);
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        title = (TextView) findViewById(R.id.dialogTitle);
        title.setClickable(false);
        title.setFocusable(false);
        
        openLinear = (LinearLayout) findViewById(R.id.dialogOpenLinear);
        deleteLinear = (LinearLayout) findViewById(R.id.dialogDeleteLinear);
        manageAppLinear = (LinearLayout) findViewById(R.id.dialogInfoLinear);
        delSciLinear = (LinearLayout) findViewById(R.id.dialogdeleteSciLinear);
        addSciLinear = (LinearLayout) findViewById(R.id.dialogaddSciLinear);
        
        open = (TextView) findViewById(R.id.dialogOpen);
        delete = (TextView) findViewById(R.id.dialogDelete);
        mangeApp = (TextView) findViewById(R.id.dialogInfo);
        delSci = (TextView) findViewById(R.id.dialogdeleteSci);
        addSci = (TextView) findViewById(R.id.dialogaddSci);
        
        open.setOnClickListener(this);
        delete.setOnClickListener(this);
        mangeApp.setOnClickListener(this);
        delSci.setOnClickListener(this);
        addSci.setOnClickListener(this);
    }
    
    /**
     * For an AppInfo only the uninstall row is toggled, and the other rows keep their inflated
     * visibility. For a TVShortcutInfo whose package is missing, both the manage and uninstall
     * rows are hidden, while the remove and add slot rows are always shown.
     */
    public void setInfo(Object info){
        this.info = info;
        
        if(info instanceof AppInfo){
            AppInfo ai = (AppInfo) info;
            String packageName = ai.getIntent().getComponent().getPackageName().trim();
            if(isSystemApp(getContext(), packageName)){
                deleteLinear.setVisibility(View.GONE);
            }else{
                deleteLinear.setVisibility(View.VISIBLE);
            }
        }else if(info instanceof TVShortcutInfo){
            TVShortcutInfo tvsci = (TVShortcutInfo) info;
            String packageName = tvsci.packageName;
            if(isInstalled(packageName)){
                manageAppLinear.setVisibility(View.VISIBLE);
                if(isSystemApp(getContext(), packageName)){
                    deleteLinear.setVisibility(View.GONE);
                }else{
                    deleteLinear.setVisibility(View.VISIBLE);
                }
            }else{
                manageAppLinear.setVisibility(View.GONE);
                deleteLinear.setVisibility(View.GONE);
            }
            
            delSciLinear.setVisibility(View.VISIBLE);
            addSciLinear.setVisibility(View.VISIBLE);
        }
        // Touch-mode focusability is switched on just long enough for requestFocus to succeed even
        // in touch mode, so the open row starts focused; switching it back off keeps a later tap
        // from being spent only on gaining focus.
        open.setFocusableInTouchMode(true);
        open.requestFocus();
        open.setFocusableInTouchMode(false);
    }

    /**
     * An unknown package counts as non-system and returns false after logging; otherwise the
     * result is whether the FLAG_SYSTEM bit is set in the application flags.
     */
    public boolean isSystemApp(Context context, String packageName){    
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Exceptions from launching an AppInfo intent become a toast instead of crashing. The shortcut
     * branch needs the context to be an ActLauncher, and it registers that activity with the
     * shared DownloadAppHandler before handing the click to it.
     */
    private void openApp(){
        if(info instanceof AppInfo){
            Intent intent = ((AppInfo) info).getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }else if(info instanceof TVShortcutInfo){
            TVShortcutInfo tci = (TVShortcutInfo) info;
            DownloadAppHandler.getInstance().setActivity((ActLauncher) getContext());
            DownloadAppHandler.getInstance().dealAppsClick(tci);
        }
    }
    
    /**
     * ACTION_DELETE with a "package:<name>" URI asks the system installer to remove that package;
     * if the activity cannot start, the failure is only logged.
     */
    private void uninstallAPK(){
        String packageName = null;
        if(info instanceof AppInfo){
            packageName =((AppInfo) info).getIntent().getComponent().getPackageName().trim();
        }else if(info instanceof TVShortcutInfo){
            packageName = ((TVShortcutInfo) info).packageName;
        }
        
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ACTION_APPLICATION_DETAILS_SETTINGS with a "package:<name>" URI opens the system details
     * screen for that app; any failure to start it is only logged.
     */
    private void mangeApp(){
        String packageName = null;
        if(info instanceof AppInfo){
            packageName =((AppInfo) info).getIntent().getComponent().getPackageName().trim();
        }else if(info instanceof TVShortcutInfo){
            packageName = ((TVShortcutInfo) info).packageName;
        }
        
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String pkg = "com.android.settings";
            String cls = ".applications.InstalledAppDetails";
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.putExtra("cmp", pkg + "/" + cls);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * GET_UNINSTALLED_PACKAGES makes a package that was uninstalled but kept its data still count
     * as installed here.
     */
    private boolean isInstalled(String packageName){
        boolean installed =false;
        try{
            getContext().getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
            installed =true;
        }catch(PackageManager.NameNotFoundException e){
            installed =false;
        }
        return installed;
    }
    
    @Override
    public void onClick(View v) {
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setFocusableInTouchMode(false);
        if(v == open){
            openApp();
        }else if(v == delete){
            uninstallAPK();
        }else if(v == mangeApp){
            mangeApp();
        }else if(v == delSci){
            deleteSci();
        }else if(v == addSci){
            addSci();
        }
        
        ruiDialog.dismiss();
    }
    
    /**
     * Requires the shown fragment to be an ItemFragment whose view holds a TvWorkSpace of
     * TvCellLayout pages. Each cell whose package matches the target is removed from the launcher
     * data, prefs, AddDataModel and the database; every other cell goes into data, which rebinds
     * the fragment. For example, cells A, B, A with target A give data [B], and A is processed
     * twice.
     */
    private void deleteSci(){
        if(info instanceof TVShortcutInfo){
            TVShortcutInfo target = (TVShortcutInfo) info;
            String targetpkgName = target.packageName;
            
            ArrayList<TVShortcutInfo> data = new ArrayList<TVShortcutInfo>();
            
            ActLauncher launcher = (ActLauncher) getContext();
            
            ItemFragment showFragment = (ItemFragment) launcher.getCurrnetShowFragment();
            TvWorkSpace tvWorkspace = (TvWorkSpace) showFragment.getView().findViewById(R.id.page_view);
            for (int i = 0; i < tvWorkspace.getChildCount(); i++) {
                TvCellLayout cellLayout = (TvCellLayout) tvWorkspace.getChildAt(i);
                for (int j = 0; j < cellLayout.getChildCount(); j++) {
                    TvCellChild child = (TvCellChild) cellLayout.getChildAt(j);
                    TVShortcutInfo tvInfo = child.getInfo();
                    if(tvInfo.packageName.equals(targetpkgName)){                        
                        launcher.updateItemDatas(tvInfo.packageName);
                        saveDeleteSci(tvInfo.packageName);
                        AddDataModel.saveDelete(getContext(), tvInfo.packageName, tvInfo.className);  
                        boolean isSuccess = deleteItemInDB(tvInfo.packageName);
                        // The result is printed only and does not change what is rebound.
                        System.out.println(" isSuccess=" + isSuccess);
                    }else{
                        data.add(tvInfo);
                    }
                }
            }
            
            showFragment.bindItems(data);
        }
    }
    
    /**
     * Deletes every favorites row whose packageName column equals pkgName; ContentResolver.delete
     * returns a row count, so the result is true even when zero rows matched.
     */
    public boolean deleteItemInDB(String pkgName){
        ContentResolver resolver = getContext().getContentResolver();
        String where = "packageName= ?";
        String[] selectionArgs = {pkgName};
        int rows = resolver.delete(LauncherSettings.Favorites.CONTENT_URI, where, selectionArgs);
        return rows >= 0 ? true : false;
    }
    
    /**
     * Appends to one slash-separated list: empty becomes "a.b", then "a.b/c.d". A package is
     * appended again each time it is saved, so duplicates can build up.
     */
    public void saveDeleteSci(String pkgName){
        SharedPreferences sp = getContext().getSharedPreferences("deleteSCI", Context.MODE_PRIVATE);
        String deleteSCI = sp.getString("deleteSCI_item", "");
        if(!deleteSCI.equals("")){
            deleteSCI += "/" + pkgName;
        }else{
            deleteSCI = pkgName;
        }
        // commit writes synchronously, so the list is on disk before the rebind that follows in
        // deleteSci.
        sp.edit().putString("deleteSCI_item", deleteSCI).commit();
    }
    
    /**
     * Splits the saved list on "/" and trims each entry; with nothing saved, String.split returns
     * one empty element, so the list then holds a single empty string.
     */
    public static ArrayList<String> getDeleteSCIPackageName(Context context){
        SharedPreferences sp = context.getSharedPreferences("deleteSCI", Context.MODE_PRIVATE);
        String deleteSCI_desc = sp.getString("deleteSCI_item", "");
        String[] deleteSCI = deleteSCI_desc.split("/");
        ArrayList<String> deleteSci = new ArrayList<>();
        for(int i = 0; i < deleteSCI.length;i++){
            deleteSci.add(deleteSCI[i].trim());
        }
        return deleteSci;
    }
    
    /**
     * Queries every MAIN/LAUNCHER activity and keeps only those whose package is not already among
     * the launcher's items. Each one is wrapped as an AppInfo backed by the shared BitmapCache and
     * shown in an AppListDialog that is given the launcher.
     */
    private void addSci(){
        PackageManager pm = getContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        
        ActLauncher launcher = (ActLauncher) this.getContext();
        ArrayList<TVShortcutInfo> shortcutList = launcher.getItemDatas();
        
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        for(ResolveInfo info : resolveInfos){
            if(!containsShortcut(shortcutList, info)){
                AppInfo ai = new AppInfo(info, BitmapCache.getInstance());
                list.add(ai);
            }
        }
        
        
        AppListDialog dialog = new AppListDialog(getContext(),R.style.DialogWindowTitle,list);
        dialog.setLauncher(launcher);
        dialog.show();
    }

    /**
     * Matches on package name alone, so an app with several launcher activities is left out
     * entirely once any of its packages has a shortcut.
     */
    private boolean containsShortcut(ArrayList<TVShortcutInfo> shortcutList, ResolveInfo info) {
        boolean isExist = false;
        for(TVShortcutInfo si : shortcutList){
            if(si.packageName.equals(info.activityInfo.packageName)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Must be set before the first click reaches onClick, which dismisses this dialog.
     */
    public void setDialog(RuiAlertDialog dialog){
        this.ruiDialog = dialog;
    }
}
