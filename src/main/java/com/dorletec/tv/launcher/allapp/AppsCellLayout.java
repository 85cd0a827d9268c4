package com.dorletec.tv.launcher.allapp;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.data.MainLauncherData;

/**
 * One page of the all-apps workspace: a grid of column x row cells (the same counts as AllApps2D
 * takes from MainLauncherData). Each child sits centred in the cell its LayoutParams name, at its
 * own size but never larger than the cell.
 */
public class AppsCellLayout extends ViewGroup {

	private int row;
	private int column;

	public AppsCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainLauncherData mld = MainLauncherData.getInstance(context.getApplicationContext());
		// as AllApps2D: landscape puts the short axis in rows
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			row = mld.getLongAxisCells();
			column = mld.getShortAxisCells();
		} else {
			row = mld.getShortAxisCells();
			column = mld.getLongAxisCells();
		}
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int cellWidth = getCellWidth(width);
		final int cellHeight = getCellHeight(height);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// match_parent and wrap_content (negative) take the whole cell
			int w = lp.width > 0 ? Math.min(lp.width, cellWidth) : cellWidth;
			int h = lp.height > 0 ? Math.min(lp.height, cellHeight) : cellHeight;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int cellWidth = getCellWidth(r - l);
		final int cellHeight = getCellHeight(b - t);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = getPaddingLeft() + lp.cellX * cellWidth + (cellWidth - w) / 2;
			int top = getPaddingTop() + lp.cellY * cellHeight + (cellHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	private int getCellWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / column;
	}

	private int getCellHeight(int height) {
		return (height - getPaddingTop() - getPaddingBottom()) / row;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * A plain LayoutParams (AppIcon sets one) keeps its size and gets cell 0,0; addInScreen gives
	 * the real cell.
	 */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A child's size plus the cell it sits in.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX;
		public int cellY;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
