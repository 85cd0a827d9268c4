/*
 * Computes the launcher's app-grid geometry once per process and hands it out through a lazily
 * created singleton. On first `getInstance`, the constructor reads the `isDefine` resource flag,
 * then derives cell size and paddings from the display (or from dimension resources), then derives
 * item and icon sizes from the cell size. Results stay fixed afterwards and are exposed through
 * getters, apart from `windowWidth`/`windowHeight`, which are static fields. The file also holds
 * shared menu, request and preference constants.
 */
package com.dorletec.tv.launcher.data;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dorletec.tv.launcher.R;

public class MainLauncherData {

	private static MainLauncherData mld;

	// Menu settings
	public static final int MENU_GROUP_ADD = 1;
	public static final int MENU_GROUP_WALLPAPER = MENU_GROUP_ADD + 1;
	static final int MENU_GROUP_RUI = MENU_GROUP_ADD + 2;
	private static final int MENU_ADD = 2;
	public static final int MENU_MANAGE_APPS = MENU_ADD + 1;
	static final int MENU_WALLPAPER_SETTINGS = MENU_ADD + 2;
	public static final int MENU_SETTINGS = MENU_ADD + 3;
	static final int MENU_RUI = MENU_ADD + 4;
	public static final int MENU_ABOUT_RUI = MENU_ADD + 5;
	public static final int MENU_MANUAL_CLASSIFY = MENU_ADD + 6;
	public static final int MENU_MANUAL_RECOMMEND_UPDATE = MENU_ADD + 7;
	public static final int MENU_MANUAL_RUI_UPDATE = MENU_ADD + 8;

	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	public static boolean waitingForResult;

	// Dialog IDs
	static final int DIALOG_FORRUI = 3;

	static final String PREFERENCES = "launcher.preferences";

	public static final int[] Category = { 102, 10401, 10402, 10403, 10404, };

	static final boolean PROFILE_STARTUP = false;

	static final int REQUEST_CREATE_SHORTCUT = 1;
	static final int REQUEST_PICK_APPLICATION = 2;
	static final int REQUEST_PICK_SHORTCUT = 3;
	static final int REQUEST_PICK_WALLPAPER = 4;

	static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * Set during layout computation: `windowWidth` holds the longer display side and
	 * `windowHeight` the shorter one, whatever the orientation.
	 */
	public static int windowHeight;
	public static int windowWidth;

	private int mAppWorkSpaceLongCells = 5;
	private int mAppWorkSpaceShortCells = 3;

	private int appCellWidth;
	private int appCellHeight;
	private int shortAxisCells;
	private int longAxisCells;
	private int appShortStartPadding;
	private int appShortEndPadding;
	private int appLongStartPadding;
	private int appLongEndPadding;
	private int appIndicatorHeight;

	private int appItemWidth;
	private int appItemHeight;
	private int iconItemWidth;
	private int iconItemHeight;
	private int appdownLoadIconWidth;
	private int appdownLoadIconHeight;
	private int appdownLoadPaddintTop;
	private int appTitleHeight;

	private Context context;
	private boolean isBestAdujest;

	/**
	 * Private so only `getInstance` builds it; the context passed here is kept for the life of the
	 * singleton.
	 */
	private MainLauncherData(Context context) {
		this.context = context;
		// The layout computation depends on this flag, so it has to be read first
		isBestAdujest = context.getResources().getBoolean(R.bool.isDefine);
		// Item sizes are derived from the cell width and height, so the cell layout must be
		// computed before `computeAppItemDemessions`.
		computeAppCellLayoutDemession(context);
		computeAppItemDemessions();
	}

	/**
	 * Synchronized lazy creation; only the first caller's context is used, and later calls return
	 * the same metrics even if the display has changed since.
	 */
	public static synchronized MainLauncherData getInstance(Context context) {
		if (mld == null) {
			mld = new MainLauncherData(context);
		}
		return mld;
	}

	private void computeAppCellLayoutDemession(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		windowWidth = Math.max(width, height);
		windowHeight = Math.min(width, height);

		shortAxisCells = mAppWorkSpaceShortCells;
		longAxisCells = mAppWorkSpaceLongCells;
		// Resource-driven branch: cell size comes from dimension resources, the top padding is 10%
		// of the short side, and the bottom padding and indicator both equal the indicator
		// dimension.
		if (isBestAdujest) {
			appShortStartPadding = (int) (windowHeight * 0.1f);
			appShortEndPadding = context.getResources().getDimensionPixelSize(
					R.dimen.apphome_indicator_height);
			appCellWidth = (int) context.getResources().getDimension(
					R.dimen.app_cell_width);
			appCellHeight = (int) context.getResources().getDimension(
					R.dimen.app_cell_height);
			// Long-axis paddings here scale with the cell height (20%), not with the window width
			// as in the other branch.
			appLongStartPadding = (int) (appCellHeight * 0.2f);
			appLongEndPadding = (int) (appCellHeight * 0.2f);
			appIndicatorHeight = appShortEndPadding;
			appTitleHeight = (int) (appShortStartPadding * 0.8f);
		} else {
			appShortStartPadding = (int) (windowHeight * 0.10f);
			appShortEndPadding = (int) (windowHeight * 0.20f);
			int conentHeight = windowHeight - appShortStartPadding
					- appShortEndPadding;

			appLongStartPadding = (int) (windowWidth * 0.04f);
			appLongEndPadding = (int) (windowWidth * 0.04f);

			// Integer division truncates, so a few leftover pixels along each axis belong to no
			// cell.
			appCellWidth = (windowWidth - appLongStartPadding - appLongEndPadding)
					/ longAxisCells;
			appCellHeight = conentHeight / shortAxisCells;
			appIndicatorHeight = appShortEndPadding;
			appTitleHeight = (int) (appShortStartPadding * 0.8f);
		}

	}

	/**
	 * With a 353x252 cell: icon is min(229,163)=163 square, download icon is 123x63, and its top
	 * padding is (int)(63*0.3)=18.
	 */
	private void computeAppItemDemessions() {
		appItemWidth = (int) (appCellWidth * 1.0f);
		appItemHeight = (int) (appCellHeight * 1.0f);
		iconItemWidth = Math.min((int) (appItemWidth * 0.65f),
				(int) (appItemHeight * 0.65f));
		// The icon is kept square, using the smaller of 65% of the item width and 65% of the item
		// height.
		iconItemHeight = iconItemWidth;
		appdownLoadIconWidth = (int) (appCellWidth * 0.35f);
		appdownLoadIconHeight = (int) (appCellHeight * 0.25f);
		appdownLoadPaddintTop = (int) (appdownLoadIconHeight * 0.3f);

	}

	public int getAppCellWidth() {
		return appCellWidth;
	}

	public int getAppCellHeight() {
		return appCellHeight;
	}

	public int getShortAxisCells() {
		return shortAxisCells;
	}

	public int getLongAxisCells() {
		return longAxisCells;
	}

	public int getAppShortStartPadding() {
		return appShortStartPadding;
	}

	public int getAppShortEndPadding() {
		return appShortEndPadding;
	}

	public int getAppLongStartPadding() {
		return appLongStartPadding;
	}

	public int getAppLongEndPadding() {
		return appLongEndPadding;
	}

	public int getAppIndicatorHeight() {
		return appIndicatorHeight;
	}

	public int getAppItemWidth() {
		return appItemWidth;
	}

	public int getAppItemHeight() {
		return appItemHeight;
	}

	public int getIconItemWidth() {
		return iconItemWidth;
	}

	public int getIconItemHeight() {
		return iconItemHeight;
	}

	public int getAppdownLoadIconWidth() {
		return appdownLoadIconWidth;
	}

	public int getAppdownLoadIconHeight() {
		return appdownLoadIconHeight;
	}

	public int getAppdownLoadPaddintTop() {
		return appdownLoadPaddintTop;
	}

	public int getAppTitleHeight() {
		return appTitleHeight;
	}

}
