/*
 * Places child views on a fixed grid of equal cells whose size, gaps, paddings and row and column
 * counts come from TvCellConfig. Each child's LayoutParams turns its cell position into bit masks:
 * id sets the view id and keeps children sorted row by row, while cellInfo marks the spanned rows
 * and columns for findCellView. onMeasure must run before onLayout, because onMeasure is where
 * setup writes each child's pixel size and grid origin, which onLayout then shifts to center the
 * grid. The focused child is drawn last, and addView sets up right-key focus when this layout is
 * the last child of its parent.
 */
package com.dorletec.tv.launcher.pageview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.config.TvCellConfig;

public class TvCellLayout extends ViewGroup {
	public static boolean DEBUG = false;
	public static String TAG = TvCellLayout.class.getSimpleName();
	
	/**
	 * The constructor overwrites these from the config, and LayoutParams reads cellCols when it
	 * builds its masks, so every instance shares one grid shape.
	 */
	private static int cellRows = 3;
	private static int cellCols = 3;
	
	private TvCellConfig config = TvCellConfig.getInstance();
	private int pagePaddingLeft = config.pagePaddingLeft;
	private int pagepaddingRight = config.pagePaddingRight;
	private int pagePaddingTop = config.pagePaddingTop;
	private int pagePaddingBottom = config.pagePaddingBottom;
	
	private int cellWidth = config.cellWidth;
	private int cellHeight = config.cellHeight;
	private int cellWidthGap = config.cellWidthSpace;
	private int cellHeightGap = config.cellHeightSpace;
	
	public TvCellLayout(Context context) {
		super(context);
		cellRows = config.cellRows;
		cellCols = config.cellCols;
		
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (DEBUG)
			Log.d(TAG, "onLayout");
		
		int childCount = getChildCount();
		if (childCount == 0)
			return;
		// Center the cell grid inside the area left over after the paddings
		int offestH = pagePaddingLeft + getPaddingLeft()
				+ ((getMeasuredWidth() - (pagePaddingLeft + pagepaddingRight + getPaddingLeft() + getPaddingRight())
						- (cellCols * (cellWidth + cellWidthGap) - cellWidthGap)) >> 1);
		
		// Worked example: measured height 1080, padding sum 80, 3 rows of 300 with gap 20 gives
		// grid height 940, leftover 60, and half of that (30) is added after the top paddings.
		int offestV = pagePaddingTop + getPaddingTop()
				+ ((getMeasuredHeight() - (pagePaddingTop + pagePaddingBottom + getPaddingTop() + getPaddingBottom())
						- (cellRows * (cellHeight + cellHeightGap) - cellHeightGap)) >> 1);
		
		// lp.x and lp.y are relative to the grid's corner and were filled in by setup during
		// onMeasure.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = lp.x + offestH;
			int top = lp.y + offestV;
			int right = left + lp.width;
			int bottom = top + lp.height;
			child.layout(left, top, right, bottom);
			if (DEBUG)
				Log.d(TAG, "[child:" + i + "][left:" + left + "][top:" + top
					+ "][right:" + right + "][bottom:" + bottom + "]");
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG)
			Log.d(TAG, "onMeasure:[cellWidth:" + cellWidth + "][cellHeight:" + cellHeight + "]");
		
		int childCount = getChildCount();
		if (childCount == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// An unbounded side cannot hold the grid, so the default measure is used and children are
		// not sized.
		if (widthMode == MeasureSpec.UNSPECIFIED
				|| heightMode == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// setup gives each child the size of a single cell and the pixel origin of its cell,
			// and both later steps read those values.
			params.setup(cellWidth, cellHeight, cellWidthGap, cellHeightGap);
			int cellWidth = params.width;
			int cellHeight = params.height;
			child.measure(
					MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
			
			if (DEBUG)
				Log.d(TAG, "[child:" + i + "][cellWidth:" + cellWidth + "][cellHeight:" + cellHeight + "]");
		}
		// The layout takes the whole size it was offered, and onLayout centers the grid inside it.
		setMeasuredDimension(widthSize, heightSize);
	}
	
	public void addView(View view, LayoutParams lp) {
		if (DEBUG)
			Log.d(TAG, "addView");
		
		view.setId(lp.id);
		
		// Children stay sorted by id, which runs row by row, so the new view goes before the first
		// child whose id is not smaller.
		int index = 0;
		int size = getChildCount();
		for(int i = 0; i < size; i++) {
			int id = getChildAt(i).getId();
			if (id >= lp.id) {
				break;
			}
			index += 1;
		}
		if (index >= size) {
			super.addView(view, lp);
			ViewGroup parent = (ViewGroup)getParent();
			int indexInParent = parent.indexOfChild(this);
			int parentChildCount = parent.getChildCount();
			// Applies only when this layout is the last child of its parent. The old last child's
			// right focus is cleared, and the new last view points right at its own id, so
			// pressing right keeps focus on it.
			if (indexInParent == parentChildCount - 1) {
				if (index - 1 >= 0) {
					getChildAt(index - 1).setNextFocusRightId(View.NO_ID);
				}
				view.setNextFocusRightId(lp.id);

				// When this layout was empty, the previous sibling page's last child is also
				// cleared. That sibling is cast to TvCellLayout.
				if (size == 0) {
					if (indexInParent >= 1) {
						TvCellLayout perviousCell = (TvCellLayout)parent.getChildAt(indexInParent - 1);
						int perviousChildCount = perviousCell.getChildCount();
						if (perviousChildCount > 0) {
							perviousCell.getChildAt(perviousChildCount - 1).setNextFocusRightId(View.NO_ID);
						}
					}

				}
			}
		} else {
			super.addView(view, index, lp);
		}
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (DEBUG)
			Log.d(TAG, "getChildDrawingOrder:[childCount:" + childCount + "][index:" + i + "]");
		
		View view = getFocusedChild();
		if (view != null) {
			int index = indexOfChild(view);
			// Shifts every slot from the focused index onward up by one and puts the focused child
			// in the final slot, so it is drawn on top. With 4 children and focus at 1, the order
			// is 0, 2, 3, 1.
			if (i >= index) {
				if (i < childCount - 1)
					i++;
				else
					i = index;
			}
		} 
		return i;
	}
	
	@Override
	public void requestChildFocus(View child, View focused){
		if (DEBUG)
			Log.d(TAG, "requestChildFocus");
		
		super.requestChildFocus(child, focused);
	}
	
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		if (DEBUG)
			Log.d(TAG, "requestFocus");
		
		return super.requestFocus(direction, previouslyFocusedRect);
	}
	
	/**
	 * Returns the first child whose spanned rows and columns include the given cell, or null when
	 * none does.
	 */
	public View findCellView(int cellX, int cellY) {
		int size = getChildCount();
		View view;
		LayoutParams lp;
		for (int i = 0; i < size; i++) {
			view = getChildAt(i);
			lp = (LayoutParams)view.getLayoutParams();
			if (lp.containsCell(cellX, cellY)) {
				return view;
			}
		}
		return null;
	}
	
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		@ViewDebug.ExportedProperty
		public int cellX;
		@ViewDebug.ExportedProperty
		public int cellY;
		@ViewDebug.ExportedProperty
		public int cellHSpan = 1;
		@ViewDebug.ExportedProperty
		public int cellVSpan = 1;

		public int id;
		public int cellInfo;
		
		@ViewDebug.ExportedProperty
		int x;
		@ViewDebug.ExportedProperty
		int y;
		public boolean isDragging;
		
		private Object mTag;

		/**
		 * Without cell arguments the position is cell (0,0), so the masks become 1 << cellCols
		 * plus 1.
		 */
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
			createId();
			createCellInfo();
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			createId();
			createCellInfo();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			createId();
			createCellInfo();
		}

		/**
		 * Only the cell fields are copied. id and cellInfo are rebuilt from them.
		 */
		public LayoutParams(LayoutParams source) {
			super(source);
			this.cellX = source.cellX;
			this.cellY = source.cellY;
			this.cellHSpan = source.cellHSpan;
			this.cellVSpan = source.cellVSpan;
			createId();
			createCellInfo();
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(MATCH_PARENT, MATCH_PARENT);

			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
			
			createId();
			createCellInfo();
		}

		public void setup(int cellWidth, int cellHeight, int widthGap,
				int heightGap) {
			final int myCellHSpan = cellHSpan;
			final int myCellVSpan = cellVSpan;
			final int myCellX = cellX;
			final int myCellY = cellY;
			
			width = cellWidth;
			height = cellHeight;

			// For example, cellX 2 with width 400 and gap 20 gives x = 840 plus leftMargin.
			x = (cellWidth + widthGap) * myCellX + leftMargin;
			y = (cellHeight + heightGap) * myCellY + topMargin;
		}
		
		// Row bits sit above the column bits, shifted by the column count
		public void createId() {
			// With 3 columns, cell (1,2) gives 32 | 2 = 34, and cell (2,0) gives 12, which sorts
			// before any cell in row 1 (17 and up).
			id |=  (1  << (cellCols + cellY));
			id |=  (1  << (cellX));
		}
		
		/**
		 * Sets one row bit for each spanned row and one column bit for each spanned column. Cell
		 * (0,1) with hSpan 2 and 3 columns gives 16 | 1 | 2 = 19.
		 */
		public void createCellInfo() {
			for(int i = 0; i < cellVSpan; i++) {
				cellInfo |= (1 << (cellCols + cellY + i));
			}
			for(int i = 0; i < cellHSpan; i++) {
				cellInfo |= (1 << (cellX + i));
			}
		}
		
		public boolean containsCell(int cellX, int cellY) {
			// Rows and columns are tested separately. For cellInfo 19, the cell (1,1) matches
			// because column bit 2 and row bit 16 are both set.
			return (((cellInfo & (1 << cellX)) != 0) && ((cellInfo & (1 << (cellCols + cellY))) != 0));
		}

		@Override
		public String toString() {
			return "(" + cellX + ", " + cellY + ", " + cellHSpan + ", "
					+ cellVSpan + ")";
		}
		
		public Object getTag() {
			return mTag;
		}
		
		public void setTag(Object tag) {
			mTag = tag;
		}
	}
}
