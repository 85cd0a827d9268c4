/*
 * Single highlight image positioned across the screen width at the x of one of seven cells. init
 * computes even spacing from the screen width, addView creates the hidden image, onChangeLayout
 * moves it to a cell index and hides it, and getView shows and returns it; the last two need
 * addView to have run first. The spacing is computed here from the screen width, not taken from
 * DockBar's configured spacing, so the two can differ.
 */
package com.dorletec.tv.launcher.dockbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.config.TvCellConfig;

public class ShameBar extends LinearLayout {

	private final int CELL_COUNT = 7;
	private int screenWidth;
	private int appItemWidth;
	private int appItemHeight;

	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	private int mSpace;
	private ActLauncher launcher;
	/**
	 * Starts at 0, so addView before any onChangeLayout places the image at the first cell.
	 */
	private int index = 0;

	public ShameBar(Context context) {
		super(context);
	}

	public ShameBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShameBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		paddingBottom = TvCellConfig.getInstance().dockPaddingBottom;

		// Spreads the width left after seven cells and both paddings over eight gaps: screen 1280,
		// width 100 and paddings of 50 give (1280 - 700 - 100) / 8 = 60. A result of zero or less
		// is clamped to 0.
		mSpace = (screenWidth - appItemWidth * CELL_COUNT - paddingLeft - paddingRight)
				/ (CELL_COUNT + 1);
		System.out.println(" mspace=" + mSpace); 
		if (mSpace <= 0) {
			mSpace = 0;
		}

	}

	public void addView() {

		android.widget.LinearLayout.LayoutParams lp = new LayoutParams(
				appItemWidth, appItemHeight);

		// The left margin places the image at the cell index and the right margin takes up the
		// rest of the screen width; with the numbers above and index 2, left is 50 + 60 + 320 =
		// 430 and right is 1280 - 430 - 100 = 750.
		int left = paddingLeft + mSpace + index * (mSpace + appItemWidth);
		int right = screenWidth - left - appItemWidth;
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.fourc);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setVisibility(View.INVISIBLE);
		// Inserted as child 0, the child that onChangeLayout and getView act on.
		addView(imageView, 0, lp);
	}

	public void onChangeLayout(int index) {

		this.index = index;
		View view = getChildAt(0);

		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		// Same margin formula as addView. GONE keeps the image out of layout and drawing until
		// getView makes it visible.
		lp.leftMargin = paddingLeft + mSpace + (mSpace + appItemWidth) * index;
		lp.rightMargin = screenWidth - lp.leftMargin - appItemWidth;
		view.setLayoutParams(lp);
		view.setVisibility(View.GONE);

	}

	public View getView() {
		// Requires addView to have run, since child 0 is used without a null check.
		View view = getChildAt(0);
		view.setVisibility(View.VISIBLE);
		return view;
	}

}
