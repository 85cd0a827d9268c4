/*
 * Workspace page for games, accepting a whole family of category codes rather than one.
 */
package com.dorletec.tv.launcher.workspace;

/**
 * 游戏界面
 * 
 * 
 */
public class GameFragment extends ItemFragment {

	public static final String TAG = "GameFragment";
	public static final boolean DEBUG = false;

	// 对应TVShortcutInfo的 categoryCode
	public static final int CATEGORY_TYPE = 10200;

	// 所有以102开头的category都属于游戏
	@Override
	public boolean acceptedCategory(int categoryCode) {
		// Matches on the decimal text, so 10200 and 10215 both pass, but so would 102 or 1020000.
		return String.valueOf(categoryCode).startsWith("102");
	}
}
