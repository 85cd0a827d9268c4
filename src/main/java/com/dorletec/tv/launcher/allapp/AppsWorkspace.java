package com.dorletec.tv.launcher.allapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.allapp.indicator.AllappIndicator;

/**
 * The all-apps pages (AppsCellLayout children) side by side, each the size of this view; the
 * current one is shown by scrolling to it. When focus moves to an icon on another page, as the
 * D-pad does across a page edge, that page becomes the current one.
 */
public class AppsWorkspace extends ViewGroup {

	private int currentScreen = 0;

	private AllappIndicator allappIndicator;

	public AppsWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public void setAllappIndicator(AllappIndicator indicator) {
		allappIndicator = indicator;
	}

	/**
	 * Puts the view into a cell of a page; insert puts it first among the page's children.
	 */
	public void addInScreen(View child, int screen, int cellX, int cellY, boolean insert) {
		AppsCellLayout page = (AppsCellLayout) getChildAt(screen);
		AppsCellLayout.LayoutParams lp = new AppsCellLayout.LayoutParams(child.getLayoutParams());
		lp.cellX = cellX;
		lp.cellY = cellY;
		page.addView(child, insert ? 0 : -1, lp);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Kept within the pages there are. Before the first layout only the index is kept; onLayout
	 * scrolls to it.
	 */
	public void setCurrentScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (allappIndicator != null) {
			allappIndicator.indicate(currentScreen);
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// child is the page holding the focused icon
		int screen = indexOfChild(child);
		if (screen != currentScreen) {
			setCurrentScreen(screen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int pageWidth = width - getPaddingLeft() - getPaddingRight();
		final int pageHeight = height - getPaddingTop() - getPaddingBottom();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Page i starts i widths of this view to the right of page 0.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View page = getChildAt(i);
			int left = i * width + getPaddingLeft();
			page.layout(left, getPaddingTop(), left + page.getMeasuredWidth(),
					getPaddingTop() + page.getMeasuredHeight());
		}
		// pages may have been added or removed since the last layout
		currentScreen = Math.max(0, Math.min(currentScreen, count - 1));
		scrollTo(currentScreen * width, 0);
	}
}
