/*
 * Computes the pixel sizes of the launcher's grid pages and bottom dock and holds them in public
 * fields of a lazily created singleton. After getInstance, init must run before the fields are
 * read. In init, a boolean resource chooses between reading fixed dimensions from resources and
 * deriving them from the screen size. Both paths compute the page width and height from the cell
 * sizes, gaps and paddings. getPxels converts a density-independent value using the density
 * captured in init.
 */
package com.dorletec.tv.launcher.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorletec.tv.launcher.R;

public class TvCellConfig {
	private static TvCellConfig CONFIG;
	public static final boolean DEBUG = true;
	public static final String TAG = "TvCellConfig";

	// 全局
	/**
	 * 控件缩放比例
	 */
	private static final float SCALE = 0.9F;

	/**
	 * 1.58 是控件之间的宽高比例，暂时不推荐修改
	 */
	private final float rato = 1.58f;

	// 每个Cell 距离左边，右边和下边的距离
	public int cellTextMarginLeft;
	public int cellTextMarginRight;
	public int cellTextMarginBottm;

	public DisplayMetrics display;
	private float density;
	public int topContent;
	/**
	 * 桌面CELL属性
	 */

	// 屏幕内CELL 行数目
	public int cellRows;

	// 屏幕内CELL 列数目
	public int cellCols;

	/**
	 * 桌面属性
	 */
	// 每个桌面的宽度
	public int pageWidth;

	// 每个桌面的高度
	public int pageHeight;

	// 桌面与桌面之间的间隔
	public int pageSpace;

	// 每个Cell的宽度
	public int cellWidth;

	// 每个Cell的高度
	public int cellHeight;

	// 每个Cell之间的间隔

	public int cellWidthSpace;

	public int cellHeightSpace;

	// 每个cell中的Apk icon大小

	public int apkIconWidth;

	public int apkIconHeight;

	// 每个cell中应用名的width和height
	public int apkShowWidth;
	public int apkShowHeight;

	// page的左边距

	public int pagePaddingLeft;
	// page的顶边距
	public int pagePaddingTop;
	// page的右边距
	public int pagePaddingRight;
	// page的底边距
	public int pagePaddingBottom;

	/**
	 * 底部DOCK 属性
	 */

	public int CELL_COUNT = 7;

	public int dockHeight;
	public int dockItemWidth;
	public int dockItemHeight;

	public int dockIconHeight;
	public int dockIconWidth;

	public int dockPaddingLeft;
	public int dockPaddingRight;
	public int dockPaddingTop;
	public int dockPaddingBottom;
	public int dockHSpace;

	/**
	 * Private so the one instance comes from getInstance; every field stays zero until init runs.
	 */
	private TvCellConfig() {

	}

	/**
	 * Calling init again recomputes the fields that the chosen path sets, from the current
	 * resources.
	 */
	public void init(Context context) {
		boolean isDefine = context.getResources()
				.getBoolean(R.bool.isDefine);
		Log.v("TvCellConfig", " isDefine==>" + isDefine);
		if (isDefine) {
			valueFromXml(context);
		} else {
			valueFromcalcute(context);
		}
	}

	private void valueFromXml(Context context) {
		Resources res = context.getResources();
		display = res.getDisplayMetrics();
		density = res.getDisplayMetrics().density;

		topContent = res.getDimensionPixelSize(R.dimen.act_topcontent_height);

		// Cell, spacing, icon and page sizes from resources are scaled by 0.9 and truncated; for
		// example, 200px becomes 180.
		cellWidth = (int) (res.getDimensionPixelSize(R.dimen.cell_width) * SCALE);

		cellHeight = (int) (res.getDimensionPixelSize(R.dimen.cell_height) * SCALE);

		cellWidthSpace = (int) (res.getDimensionPixelSize(R.dimen.cell_h_space) * SCALE);

		cellHeightSpace = (int) (res.getDimensionPixelSize(R.dimen.cell_v_spcae) * SCALE);

		apkIconWidth = (int) (res.getDimensionPixelSize(R.dimen.cell_apk_icon_width) * SCALE);

		apkIconHeight = (int) (res.getDimensionPixelSize(R.dimen.cell_apk_icon_height) * SCALE);

		apkShowWidth = (int) (res.getDimensionPixelSize(R.dimen.cell_apk_show_width) * SCALE);

		apkShowHeight = (int) (res.getDimensionPixelSize(R.dimen.cell_apk_show_height) * SCALE);

		pageSpace = (int) (res.getDimensionPixelSize(R.dimen.page_space) * SCALE);

		pagePaddingLeft = (int) (res.getDimensionPixelSize(R.dimen.page_padding_left) * SCALE);
		pagePaddingRight = (int) (res.getDimensionPixelSize(R.dimen.page_padding_right) * SCALE);

		pagePaddingTop = (int) (res.getDimensionPixelSize(R.dimen.page_padding_top) * SCALE);
		pagePaddingBottom = (int) (res.getDimensionPixelSize(R.dimen.page_padding_bottom) * SCALE);

		cellTextMarginLeft = (int) (res.getDimensionPixelSize(R.dimen.cell_image_padding_left) * SCALE);

		cellTextMarginRight = (int) (res.getDimensionPixelOffset(R.dimen.cell_image_padding_right) * SCALE);

		// Unlike the left and right margins, the bottom margin is not scaled.
		cellTextMarginBottm = res
				.getDimensionPixelSize(R.dimen.cell_image_padding_bottom);

		cellRows = res.getInteger(R.integer.cell_row);
		cellCols = res.getInteger(R.integer.cell_col);

		// 计算页面宽度
		pageWidth = cellCols * (cellWidth + cellWidthSpace) - cellWidthSpace
				+ pagePaddingLeft + pagePaddingRight;
		// Height is rows cells plus rows-1 gaps plus top and bottom padding; for example, 3 rows
		// of 120 with gaps of 15 and padding of 10 on each side give 3*135-15+20 = 410.
		pageHeight = cellRows * (cellHeight + cellHeightSpace) - cellHeightSpace
				+ pagePaddingTop + pagePaddingBottom;
		// Dock sizes are taken from resources without scaling.
		dockHeight = res.getDimensionPixelSize(R.dimen.dockBar_bg_height);
		dockItemWidth = res.getDimensionPixelSize(R.dimen.dockBar_appItem_width);
		dockItemHeight = res.getDimensionPixelSize(R.dimen.dockBar_appItem_height);
		dockIconWidth = res.getDimensionPixelSize(R.dimen.dockBar_appIcon_width);
		dockIconHeight = res.getDimensionPixelSize(R.dimen.dockBar_appIcon_height);
		dockPaddingLeft = res.getDimensionPixelSize(R.dimen.dockBar_padding_left);
		dockPaddingRight = res.getDimensionPixelSize(R.dimen.dockBar_padding_right);
		dockPaddingTop = res.getDimensionPixelSize(R.dimen.dockBar_padding_top);
		dockPaddingBottom = res
				.getDimensionPixelSize(R.dimen.dockBar_padding_bottom);
		dockHSpace = res.getDimensionPixelSize(R.dimen.dockHSpace);

	}

	/**
	 * Derives sizes from the display: the area below topContent is split into 70% grid and 30%
	 * dock, and cells keep the 1.58 width-to-height ratio.
	 */
	private void valueFromcalcute(Context context) {
		Resources res = context.getResources();
		display = res.getDisplayMetrics();
		density = res.getDisplayMetrics().density;
		cellTextMarginLeft = (int) (res.getDimensionPixelSize(R.dimen.cell_image_padding_left) * SCALE);

		cellTextMarginRight = (int) (res.getDimensionPixelOffset(R.dimen.cell_image_padding_right) * SCALE);

		cellTextMarginBottm = res
				.getDimensionPixelSize(R.dimen.cell_image_padding_bottom);

		cellRows = res.getInteger(R.integer.cell_row);
		cellCols = res.getInteger(R.integer.cell_col);

		int width = display.widthPixels;
		int height = display.heightPixels;

		topContent = res.getDimensionPixelSize(R.dimen.act_topcontent_height);

		/*--- 下面计算数据为基础数据 ---*/
		// ******************************
		// 预留底部尺寸
		int contentWidth = width;
		int contentHeight = height - topContent;

		// Example: a screen 1080 high with topContent 80 gives contentHeight 1000 and a grid
		// height of 700.
		int mainContentHeight = (int) (contentHeight * 0.7f);
		cellHeight = mainContentHeight / cellRows;
		cellWidth = contentWidth / cellCols;
		int tempWidth = (int) (cellHeight * rato);

		// Whichever dimension limits the cell is scaled by 0.9, and the other follows from the
		// ratio. Example: at 1920 wide with 4 columns and 3 rows in 700, cellWidth is 480,
		// cellHeight 233 and tempWidth 368, which is not larger, so cellHeight becomes 209 and
		// cellWidth 330.
		if (tempWidth > cellWidth) {
			cellWidth = (int) (cellWidth * SCALE);
			cellHeight = (int) (cellWidth / rato);
		} else {
			cellHeight = (int) (cellHeight * SCALE);
			cellWidth = (int) (cellHeight * rato);
		}

		// ~~~~~~~~~~~~~~~~~~~ 注意 ~~~~~~~~~~~~~~~~
		// 此处为微调表：
		float paddingRate = 0.4f;
		// Any whole cells that fit in the leftover width are first added as columns. What remains
		// is spread as 0.4 parts of padding on each side and 0.2 parts per gap. Continuing the
		// example, 1920-4*330 = 600 fits one more cell, so 5 columns leave 270 and factorX =
		// 270/1.6 = 168, giving padding 67 and gap 33.
		float spaceRate = 0.2f;

		/*--- 初始化列相关的尺寸 ---*/
		// 计算此尺寸并平均分配后，最好图标有保险微调，否则每一页的排放看不见数据

		// 这里再行调整之前的差值计算
		int tempValue = contentWidth - cellCols * cellWidth;
		// 根据此差值，计算微调后的CellCols 值
		int tempCols = tempValue / cellWidth;
		// 更换基础数据
		cellCols = cellCols + tempCols;
		// 基于修改后的cellcol 计算建议列间距值
		tempValue = contentWidth - cellCols * cellWidth;
		// 导出padding 和space 值
		int factorX = (int) (tempValue / (2 * paddingRate + (cellCols - 1)
				* spaceRate));
		// 赋值padding 和space
		pagePaddingLeft = (int) (factorX * paddingRate);
		pagePaddingRight = (int) (factorX * paddingRate);
		cellWidthSpace = (int) (factorX * spaceRate);

		/*--- 初始化行相关的尺寸 ---*/

		// 计算此尺寸并平均分配后，最好图标有保险微调，否则每一页的排放看不见数据

		// 这里再行调整之前的差值计算
		tempValue = mainContentHeight - cellRows * cellHeight;
		// 根据此差值，计算微调后的CellRows 值
		int tempRows = tempValue / cellHeight;
		// 更换基础数据
		cellRows = cellRows + tempRows;
		// 基于修改后的cellRows 计算建议行间距值
		tempValue = mainContentHeight - cellRows * cellHeight;
		// 导出padding 和space 值

		factorX = (int) (tempValue / (2 * paddingRate + (cellRows - 1)
				* spaceRate));

		// 赋值padding 和space
		pagePaddingTop = (int) (factorX * paddingRate);
		// Rows get the same treatment on the grid height: 700-3*209 = 73 adds no row, and factorX
		// = 73/1.2 = 60, giving top and bottom padding 24 and row gap 12.
		pagePaddingBottom = (int) (factorX * paddingRate);
		cellHeightSpace = (int) (factorX * spaceRate);

		if (DEBUG) {

			Log.v(TAG, " cellRows=" + cellRows + " cellCols=" + cellCols);

		}
		// Icons are square, sized to the larger of 40% of the cell width and 75% of the cell
		// height; 330 by 209 gives max(132, 156) = 156.
		int size = (int) (cellWidth * 0.4f);

		int h = (int) (cellHeight * 0.75f);
		int max = Math.max(size, h);
		apkIconHeight = max;
		apkIconWidth = max;

		// 计算页面宽度
		pageWidth = cellCols * (cellWidth + cellWidthSpace) - cellWidthSpace
				+ pagePaddingLeft + pagePaddingRight;
		pageHeight = cellRows * (cellHeight + cellHeightSpace) - cellHeightSpace
				+ pagePaddingTop + pagePaddingBottom;

		// 计算 page space , 暂时设置为宽度和0.1
		pageSpace = (int) (contentWidth * 0.1f);

		// 计算页面中Dock 尺寸
		// ******************************************************

		dockHeight = (int) (contentHeight * 0.3f);
		// The dock takes the remaining 30% of the content height, with 8% of the screen width as
		// padding on each side; contentHeight 1000 gives a dock 300 high, and a width of 1920
		// gives padding of 153.
		dockPaddingLeft = (int) (width * 0.08f);
		dockPaddingRight = (int) (width * 0.08f);
		dockPaddingTop = 5;
		dockPaddingBottom = 5;
		int usableWidth = width - dockPaddingLeft - dockPaddingRight;
		// The usable width is split across CELL_COUNT items, and each item is then capped at the
		// item height. Example: (1920-306)/7 = 230, which is below the item height 290, so it
		// stays 230.
		dockItemWidth = usableWidth / CELL_COUNT;
		dockItemHeight = dockHeight - dockPaddingTop - dockPaddingBottom;
		// 一般来说 width >= height
		if (dockItemWidth > dockItemHeight) {
			dockItemWidth = dockItemHeight;
		}
		// The leftover is spread evenly over CELL_COUNT+1 gaps, before, between and after the
		// items; with nothing left over, dockHSpace keeps its previous value.
		if (usableWidth - dockItemWidth * CELL_COUNT > 0)
			dockHSpace = (usableWidth - dockItemWidth * CELL_COUNT) / (CELL_COUNT + 1);
		// Each icon is 85% of the item's shorter side; 230 by 290 gives min(195, 246) = 195.
		dockIconHeight = Math.min((int) (dockItemWidth * 0.85f),
				(int) (dockItemHeight * 0.85f));
		dockIconWidth = dockIconHeight;

	}

	/**
	 * Uses the density stored by init; before init the density is 0, so the result is 0.
	 */
	public int getPxels(int p) {
		return (int) (density * p);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; init is not called here.
	 */
	public synchronized static TvCellConfig getInstance() {
		if (CONFIG == null) {
			CONFIG = new TvCellConfig();
		}

		return CONFIG;
	}
}
