package com.dorletec.tv.launcher.allapp;

import java.util.ArrayList;

/**
 * Contract between the all-apps activity and the view that lays out its app pages.
 */
public interface AllAppsView {
    public void surrender();
    
    public void zoom(float zoom, boolean animate);

    public boolean isVisible();
    
    public boolean isOpaque();

    /**
     * The classified flag picks the page layout and must be given with the list, before loading.
     */
    public void setApps(ArrayList<AppInfo> list, boolean classified);

    /**
     * Add the supplied apps to the current set of apps.
     */
    public void addApps(ArrayList<AppInfo> list);
    
    
    /**
     * Remove the apps.
     */
    public void removeApps(ArrayList<AppInfo> apps);
    

    /**
     * Replaces the stored entries for these components.
     */
    public void updateApps(ArrayList<AppInfo> list);
    
    /**
     * Gets the index of the current screen in the all apps view.
     */
    public int getCurrentScreen();

    /**
     * Sets the current all apps screen.
     */
    public void setCurrentScreen(int currentScreen);
    
    public void dumpState();
    
    public void refreshWorkSpaceView();
    
    public void setLauncher(AllAppActivity launcher);
}
