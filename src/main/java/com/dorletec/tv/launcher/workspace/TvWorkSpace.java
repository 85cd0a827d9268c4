/*
 * Paged grid for ItemFragment that places each added cell in the next free slot. It fills the last
 * page left to right and top to bottom, and it opens a new page when that page is full. Each slot
 * is one cell wide and one cell high.
 */
package com.dorletec.tv.launcher.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorletec.tv.launcher.pageview.TvCellLayout;
import com.dorletec.tv.launcher.pageview.TvPageView;

/**
 * 定义的workspace 用于ItemFragment继承使用
 * 
 */
public class TvWorkSpace extends TvPageView {
	public TvWorkSpace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TvWorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TvWorkSpace(Context context) {
		super(context);
	}

	/**
	 * 根据child 个数patch 到响应的TvCellLayout
	 */
	public void addInPage(View child) {
		int count = getChildCount();
		TvPageView.CellInfo info = null;
		// An empty workspace gets its first page, and the child goes to page 0 at column 0, row 0.
		if (count == 0) {
			TvCellLayout cellLayout = new TvCellLayout(getContext());
			addView(cellLayout);
			info = new TvPageView.CellInfo(0, 0, 0, 1, 1);
			super.addInPage(child, info);
		} else {
			int screen = count - 1;
			TvCellLayout cellLayout = (TvCellLayout) getChildAt(screen);// 当前最大的cellinfo
			int childCount = cellLayout.getChildCount();// 当前最大的的cell 的个数

			// With 2 rows and 4 columns there are 8 slots. A page holding 5 cells puts the next
			// one at row 5/4 = 1 and column 5%4 = 1. A page holding 8 starts a new page.
			int maxCell = cellConfig.cellRows * cellConfig.cellCols;
			if (childCount < maxCell) {
				int row = childCount / cellConfig.cellCols;// 当前最大行数
				int col = childCount % cellConfig.cellCols;// 当前最大列数
				// CellInfo takes the page index first, then the column, then the row.
				info = new TvPageView.CellInfo(screen, col, row, 1, 1);
				super.addInPage(child, info);
			} else {
				cellLayout = new TvCellLayout(getContext());
				addView(cellLayout);

				info = new TvPageView.CellInfo(screen + 1, 0, 0, 1, 1);
				super.addInPage(child, info);
			}
		}
	}
}
