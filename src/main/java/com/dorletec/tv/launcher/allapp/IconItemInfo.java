/*
 * Holds a launcher entry's title, component, launch intent, category (-1 by default) and shortcut
 * flag on top of ItemInfo; the copy constructor copies the references field by field, and
 * getTitleByLocale ignores its locale.
 */
package com.dorletec.tv.launcher.allapp;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

public class IconItemInfo extends ItemInfo{

	public CharSequence title;
	public ComponentName componentName;
	
	boolean isShortcut;
	
	public int category =-1;

	public Intent mIntent;
	
	IconItemInfo() {
        super();
    }

    IconItemInfo(IconItemInfo info) {
        super(info);
        title = info.title;
        componentName = info.componentName;
        isShortcut = info.isShortcut;
        category = info.category;
        mIntent = info.mIntent;
    }

    public CharSequence getTitleByLocale(Locale locale) {
        return title;
    }
    
    public Intent getIntent(){
		return mIntent;
    	
    }
}
