/*
 * Workspace page that shows only shortcuts whose category code equals 10403.
 */
package com.dorletec.tv.launcher.workspace;

/**
 * 音乐客户端
 * 
 * 
 */
public class MusicFragment extends ItemFragment {

	public static final String TAG = "MusicFragment";
	public static final boolean DEBUG = false;

	// 对应TVShortcutInfo的 categoryCode
	public static final int CATEGORY_TYPE = 10403;

	@Override
	public boolean acceptedCategory(int categoryCode) {
		// An exact match; any other code, including nearby ones, is rejected.
		return categoryCode == CATEGORY_TYPE;
	}
}
