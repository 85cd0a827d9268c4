/*
 * Horizontal bar holding seven DockApp cells built from two parallel resource arrays, one per
 * position 0 to 6. init must run before addItem: it stores the activity used for inflation, reads
 * sizes and spacing from TvCellConfig and builds the item list that addItem turns into views with
 * margins and edge focus rules. getIndexByX and getXByIndex map between x coordinates and cell
 * indices using the same spacing, and setSelectChild tracks the selected cell so that selecting
 * another clears the old one.
 */
package com.dorletec.tv.launcher.dockbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.config.TvCellConfig;

import java.util.ArrayList;

public class DockBar extends LinearLayout {

	private static final String TAG = "DockBar";

	private static final boolean DEBUG = false;
	
	/**
	 * The last-cell margin and the x lookup use this fixed count, matching the seven entries in
	 * each resource array.
	 */
	private final int CELL_COUNT = 7;

	private int screenWidth;

	private ArrayList<DockAppItemInfo> appList = new ArrayList<DockAppItemInfo>();

	private int appItemWidth;
	private int appItemHeight;

	/**
	 * Entry i here and in titles describe the same cell, and i is also the position that picks the
	 * click action in DockApp.
	 */
	private static int[] topbar_image_array = new int[] {
			R.drawable.icon_dock_tv, R.drawable.icon_dock_video,
			R.drawable.icon_dock_music, R.drawable.icon_dock_game,
			R.drawable.icon_dock_internet, R.drawable.icon_dock_setting,
			R.drawable.icon_dock_apps };

	private static int[] titles = new int[] { R.string.dock_tv_name,
			R.string.dock_video_name, R.string.dock_music_name,
			R.string.dock_game_name, R.string.dock_internet_name,
			R.string.dock_setting_name, R.string.dock_apps_name };

	private int paddingLeft;
	private int paddingRight;
	private int mSpace;
	private int previousIndex;
	private ActLauncher launcher;
	private ShameBar shameBar;
	private View selectChild;

	public DockBar(Context context) {
		super(context);
		// Descendants are offered focus first, so a focus request on the bar lands on a cell
		// rather than on the bar itself.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

	}

	public DockBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

	}

	public DockBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

	}

	public void init(ActLauncher activity) {
		this.launcher = activity;

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);

		screenWidth = display.widthPixels;

		appItemWidth = TvCellConfig.getInstance().dockItemWidth;
		appItemHeight = TvCellConfig.getInstance().dockItemHeight;

		paddingLeft = TvCellConfig.getInstance().dockPaddingLeft;
		paddingRight = TvCellConfig.getInstance().dockPaddingRight;
		mSpace = TvCellConfig.getInstance().dockHSpace;

		// Clearing first lets init run again without duplicating items.
		appList.clear();

		// Stops at the shorter array, so a length mismatch drops trailing cells instead of
		// indexing out of range.
		for (int i = 0; i < topbar_image_array.length
				&& i < titles.length; i++) {

			DockAppItemInfo itemInfo = new DockAppItemInfo(titles[i],
					topbar_image_array[i], i);

			appList.add(itemInfo);
		}

	}

	public LayoutParams createLayoutParams(int position) {

		// Inner cells get half the spacing on each side, so neighbours sit mSpace apart, and the
		// end cells add the bar padding. With mSpace 20 and paddingLeft 50, cell 0 gets margins 70
		// and 10, and cells 1 to 5 get 10 and 10.
		int left = mSpace / 2;
		int right = mSpace / 2;
		LayoutParams lp = new LayoutParams(appItemWidth, appItemHeight);

		if (position == 0) {
			left = mSpace + paddingLeft;
		} else if (position == CELL_COUNT -1) {
			right = mSpace + paddingRight;
		}
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		return lp;
	}

	public DockApp createDockView(DockAppItemInfo info) {

		// Inflated without a parent; the layout params come from createLayoutParams when the view
		// is added.
		DockApp appIcon = (DockApp) launcher.getLayoutInflater().inflate(
				R.layout.dock_item, null);
		appIcon.setTitle(info.getTitleResId());
		appIcon.setImage(info.getImageResId());
		appIcon.setTag(info);
		appIcon.setId(info.getViewId());

		return appIcon;
	}

	public void addViewToDockBar(int position, DockAppItemInfo info) {

		LayoutParams ll = createLayoutParams(position);
		DockApp app = createDockView(info);
		addView(app, position, ll);
		
		// The end cells point their outward focus at themselves, so pressing left on the first
		// cell or right on the last keeps focus in the bar.
		if (position == 0) {
			app.setNextFocusLeftId(app.getId());
		} else if (position == appList.size() - 1) {
			app.setNextFocusRightId(app.getId());
		}

	}

	public void addItem() {
		// Removing first makes addItem safe to repeat, and since each view is added at its own
		// position, child i is item i.
		removeAllViews();
		for (int i = 0; i < appList.size(); i++) {

			addViewToDockBar(i, appList.get(i));

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sets the anti-alias and bitmap-filter flags on everything the bar draws, smoothing
		// scaled icons.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)));
		super.onDraw(canvas);
	}

	/**
	 * Returns the first i with x <= paddingLeft + mSpace + appItemWidth + i*(appItemWidth + mSpace),
	 * the right edge of cell i, or -1 past the last cell. With paddingLeft 50, width 100 and space
	 * 20, x 70..170 gives 0 and x 171..290 gives 1.
	 */
	public int getIndexByX(int x) {
		int index = -1;
		int length = paddingLeft + mSpace + appItemWidth;
	
		for (int i = 0; i < CELL_COUNT; i++) {

			if (x <= length) {

				index = i;
				break;
			}
			length += (appItemWidth + mSpace);
		}
		return index;
	}

	/**
	 * Left edge of a cell, the counterpart of getIndexByX: with paddingLeft 50, width 100 and
	 * space 20, index 1 gives 50 + 20 + 120 = 190; index 0 or less gives 70.
	 */
	public int getXByIndex(int index) {

		int length = paddingLeft + mSpace;
		for (int i = 0; i < index; i++) {
			length += (appItemWidth + mSpace);
		}

		return length;
	}

	public DockApp getDockAppByIndex(int x) {
		// An x past the last cell gives index -1, for which getChildAt returns null.
		return (DockApp) getChildAt(getIndexByX(x));
	}

	/**
	 * previousIndex is only stored and returned here.
	 */
	public int getPreviousIndex() {
		return previousIndex;
	}

	public void setPreviousIndex(int previousIndex) {
		this.previousIndex = previousIndex;
	}

	public void setShameBar(ShameBar bar) {
		shameBar = bar;
	}

	public ShameBar getShameBar() {
		return shameBar;
	}

	public void setSelectChild(View child, boolean select) {
		// Only select == true changes state; calling false leaves selectChild as it is. The old
		// child's setSelected(false) runs its DockApp.dispatchSetSelected, restoring its normal
		// look.
		if (select) {
			View oldSelect = selectChild;
			if (oldSelect != null && oldSelect != child) {
				oldSelect.setSelected(false);
			}
			selectChild = child;
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {

		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {

		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

		return super.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
