/*
 * Builds a horizontal row of category indicator items for the all-apps screen and maps each item
 * to the first workspace screen of its category. init reads the titles and dimensions and fills
 * the info list. addItem then inflates one child per info, with computed margins, and focuses the
 * first child. setAppsWorkspace and setCategoryScreenNumsMap walk the children that already exist,
 * so they only reach items added by an earlier addItem. The info objects travel to the children as
 * view tags, and focus changes on a child are what move the workspace.
 */
package com.dorletec.tv.launcher.allapp.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AppsWorkspace;
import com.dorletec.tv.launcher.data.TVCategoryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AllappIndicator extends LinearLayout {
	
	/** 图片资源id */
	private static int []topbar_image_array = {
		R.drawable.all_app_indicator_game,
		R.drawable.all_app_indicator_social,
		R.drawable.all_app_indicator_music,
		R.drawable.all_app_indicator_life,
		R.drawable.all_app_indicator_tool,
		R.drawable.all_app_indicator_others
	};
	/** 指示器名称 */
	private static String []titles = null;
	
	/**
	 * 指示器的个数，即共有多少块指示器
	 */
	private final int CELL_COUNT = topbar_image_array.length;
	
	/** 指示器项信息列表 */
	private ArrayList<AllappIndicatorItemInfo> appList = new ArrayList<AllappIndicatorItemInfo>();
	
	/**
	 * Allappindicator Item 的宽度
	 */
	private int appItemWidth;
	/**
	 * Allappindicator Item 的高度
	 */
	private int appItemHeight;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 左面Padding值
	 */
	private int paddingLeft;
	/**
	 * 右面Padding值
	 */
	private int paddingRight;
	/**
	 * 间距
	 */
	private int mSpace;
	
	/**
	 * Set by init and used by createIndicatorItem to inflate items; it stays null until init runs.
	 */
	private Context context;
	
	private HashMap<Integer,Integer> categoryScreenNumsMap=null;

	public AllappIndicator(Context context) {
		super(context);
		// With FOCUS_AFTER_DESCENDANTS the row itself takes focus only when no item wants it, so
		// D-pad focus lands on an indicator item.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public AllappIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public AllappIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	// 初始化并创建指示器中的资源
	public void init(Context context) {
		// titles is static, so the most recent init call sets the titles for every instance.
		titles = getResources().getStringArray(R.array.all_app_indicator_title);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		appItemWidth = (int) context.getResources().getDimension(R.dimen.apphome_indicatorItem_width);
		appItemHeight = (int) context.getResources().getDimension(R.dimen.apphome_indicatorItem_height);
		paddingLeft = (int) context.getResources().getDimension(R.dimen.apphome_indicator_marginLeft);
		// These feed the gap computation below, which splits the leftover width into CELL_COUNT +
		// 1 gaps: with a 1920 px screen, 200 px items, 6 cells and 60 px paddings, (1920 - 1200 -
		// 60 - 60) / 7 = 85 after integer division.
		paddingRight = (int) context.getResources().getDimension(R.dimen.apphome_indicator_marginRight);
		// 得到每个两个相邻应用间隔
	    mSpace = (screenWidth - appItemWidth * CELL_COUNT - paddingLeft - paddingRight)
	                      / (CELL_COUNT + 1);
	    System.out.println(" mspace="+mSpace);
	    // 容错..如果appitem的间隔无法容纳下屏幕宽度，那么设置为0
	    if(mSpace <= 0)
	    {
	    	// If the items and paddings are wider than the screen the gap would be negative;
	    	// clamping it to 0 places the items edge to edge instead of giving them negative
	    	// margins.
	    	mSpace = 0;
	    }
		// 清除列表
		appList.clear();
		// 初始化全部应用列表
		for (int i = 0; i < topbar_image_array.length && i < titles.length;
		i++) {
			// The item count is the shorter of the image and title arrays, and each info gets its
			// index as its position, the same index later used for TOP_CATOGORYS.
			AllappIndicatorItemInfo item = new AllappIndicatorItemInfo(titles[i],
					topbar_image_array[i], i);
			appList.add(item);
		}
	}
	
	/**
	 * Each item gets mSpace / 2 on both sides, so neighbours end up about mSpace apart. The first
	 * item instead gets mSpace + paddingLeft on its left, and the item at CELL_COUNT - 1 gets
	 * mSpace + paddingRight on its right. With mSpace 85 and paddings of 60, the first item's
	 * margins are 145 and 42, and the middle items' are 42 and 42.
	 */
	public LayoutParams createLayoutParams(int position)
    {
    	android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(appItemWidth, appItemHeight);
        int margnLeft = mSpace / 2;
        int margnRight = mSpace / 2;
        if(position == 0)
        {
        	margnLeft = mSpace+paddingLeft;
        }else if(position == CELL_COUNT-1)
        {
        	margnRight=mSpace+paddingRight;
        }
        ll.leftMargin = margnLeft;
        ll.rightMargin = margnRight;
        ll.gravity = Gravity.CENTER;
        return ll;
    }

	/**
	 * Inflates without a parent, so sizing comes from createLayoutParams; the info is stored as
	 * the tag, which onFocusChanged and setCategoryScreenNumsMap read back.
	 */
	public AllappIndicatorItem createIndicatorItem(AllappIndicatorItemInfo appItemInfo)
	{
		AllappIndicatorItem indicatorItem = (AllappIndicatorItem) View.inflate(context, R.layout.all_app_indicator_item, null);
		indicatorItem.setTitle(appItemInfo.getTitle());
		indicatorItem.setImage(appItemInfo.getImageResId());
		indicatorItem.setTag(appItemInfo);
		return indicatorItem;
	}
	
	/**
	 * 新建一个IndicatorItem
	 *
	 * @param i
	 * @param appItemInfo
	 */
	   public void addIndicatorView(int i, AllappIndicatorItemInfo appItemInfo)
	    {
		   LayoutParams ll = createLayoutParams(i);
		   AllappIndicatorItem indicatorItem = createIndicatorItem(appItemInfo);
		   addView(indicatorItem,ll);
	    }

	/**
	 * Rebuilds every child from appList. init must already have produced at least one item,
	 * because the first child is focused unconditionally.
	 */
	public void addItem() {
		removeAllViews();
		// 依次将indicator item加入到当前的AllAppIndicator中
		for (int i = 0; i < appList.size(); i++) {
			addIndicatorView(i,appList.get(i));
		}
		// 设置第一个item获取焦点，此时只有第一个拥有焦点
		View view = getChildAt(0);
		// Focusable-in-touch-mode is turned on only around requestFocus so that focus is granted
		// even in touch mode, then turned off so later taps act as clicks.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setFocusableInTouchMode(false);
	}
	
	 @Override
	 protected void onDraw(Canvas canvas)
	    {
	        // Adds antialiasing and bitmap filtering to everything this layout draws, without
	        // clearing any flags.
	        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	        super.onDraw(canvas);
	    }

	/**
	 * Hands the workspace to each existing child so its focus handling can switch screens. addItem
	 * focused the first item before any workspace was attached, so screen 0 is selected directly
	 * here when the workspace has children.
	 */
	public void setAppsWorkspace(AppsWorkspace appsWorkspace) {
		int j=getChildCount();
		for (int i = 0; i < j; i++) {
			AllappIndicatorItem item = (AllappIndicatorItem)getChildAt(i);
			item.setAppsWorkspace(appsWorkspace);
		}
		if(appsWorkspace!=null && appsWorkspace.getChildCount()!=0){
			appsWorkspace.setCurrentScreen(0);
		}
	}

	public void indicate(int currentIndicator) {
	}
	
	public void indicate(float offset) {

	}
	
	// 根据每个分类的屏数，计算每个指示器对应分类的起始屏
	public void setCategoryScreenNumsMap(HashMap<Integer, Integer> categoryScreenNumsMap) {
		this.categoryScreenNumsMap = categoryScreenNumsMap;
		// Each item's start screen is the running sum of the screen counts of the categories
		// before it; counts 3, 2 and 4 give start screens 0, 3 and 5. The map needs an entry for
		// TOP_CATOGORYS[i] for every child index i, because the value is unboxed into an int.
		int j=getChildCount(),totalScreenNum=0;
		for(int i=0;i<j;i++){
			AllappIndicatorItem item = (AllappIndicatorItem) getChildAt(i);
			AllappIndicatorItemInfo itemInfo = (AllappIndicatorItemInfo)item.getTag();
			itemInfo.setTopCategoryScreenIndex(totalScreenNum);
			Integer screenNum = categoryScreenNumsMap.get(TVCategoryManager.TOP_CATOGORYS[i]);
			totalScreenNum+=screenNum;
		}
	}
	
	private int getScreenCount(HashMap<Integer, Integer> map){
		int totalScreeNum=0;
		Collection<Integer> values = map.values();
		Iterator<Integer> iterator = values.iterator();
		while (iterator.hasNext()) {
			int value= iterator.next();
			totalScreeNum += value;
		}
		return totalScreeNum;
	}

	private int getIndicatorIndex(int screenIndex){
		AllappIndicatorItem appitem = null;
		AllappIndicatorItemInfo itemInfo=null;
		appitem=(AllappIndicatorItem)getChildAt(screenIndex);
		itemInfo=(AllappIndicatorItemInfo) appitem.getTag();
		return itemInfo.getTopCategoryScreenIndex();
	}
}
