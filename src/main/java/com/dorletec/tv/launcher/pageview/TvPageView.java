/*
 * Lays out child pages side by side and slides between them with a Scroller, like a horizontal
 * pager. onMeasure sets the page size and stride from TvCellConfig and the viewport; onLayout
 * places the pages; the snapTo methods then compute a target scrollX and start the Scroller. On
 * each frame computeScroll drives scrollTo(x, y), which works out which pages are in view and how
 * far along the scroll is, and passes that to the protected scrollTo hook. When the Scroller
 * finishes, computeScroll makes the pending page current, and endScroll resets the direction and
 * page rotations and moves focus. When a child requests focus or asks to be shown, the view snaps
 * to that child's page.
 */
package com.dorletec.tv.launcher.pageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.config.TvCellConfig;

/**
 * TvPageView 允许多个视图前后切换的视图展示形式
 */
public class TvPageView extends ViewGroup implements Insettable ,TvPage{

	public static String TAG = "TvPageView";
	public static boolean DEBUG = false;
	
	/**
	 * Direction values kept in scrollDirection and passed to the scrollTo hook; IDLE means no snap
	 * is running.
	 */
	public static final int SCROLL_PREVIOUS = -1;
	public static final int SCROLL_IDLE = 0;
	public static final int SCROLL_NEXT = 1;
	/**
	 * Duration in milliseconds given to Scroller.startScroll by every snap.
	 */
	public static final int SCROLL_DURATION = 750;
	
	
	/**
	 * Quintic ease-out, (t-1)^5+1: t=0 gives 0, t=1 gives 1 and t=0.5 already gives 0.96875, so
	 * the slide starts fast and settles slowly.
	 */
	private static Interpolator DEFAULT_INTERPOLATOR = new Interpolator(){
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};
	
	/**
	 * Sentinel for "no pending page", held in nextScreen whenever no snap is running or a
	 * requested index is out of range.
	 */
	private int invaile_screen = -1;
	private int currentScreen;
	/**
	 * Target page of the running snap; computeScroll copies it into currentScreen only after the
	 * Scroller finishes.
	 */
	private int nextScreen = invaile_screen;
	private int pageMarginTop;
	private Scroller scroll;
	private boolean isFirstExactlyMeasure = true;
	
	protected int pageWidth;
	protected int pageSpace;
	protected TvCellConfig cellConfig;
	/**
	 * When true, onMeasure widens pageSpace so the stride (pageWidth + pageSpace) equals the
	 * viewport width.
	 */
	private boolean fullScreen = true;
	protected int firstChildLeft;
	/**
	 * Last x passed to scrollTo(x, y); each snap starts its animation from here rather than from
	 * getScrollX().
	 */
	protected int unboundedScrollX;
	protected int destinationScrollX;
	protected int startScroolX;

	protected int scrollDirection = SCROLL_IDLE;
	
	/**
	 * Set to (0, 0, width, height) in onMeasure and shifted by the centring offsets in onLayout;
	 * its left edge is the scrollX of page 0.
	 */
	private Rect viewPort;
	private Rect insets;
	
	/**
	 * Guards the snap methods so a new animation never starts while one is running.
	 */
	private boolean isScrolling = false;
	
	/**
	 * Called for each scroll step with the left and right page indices, the direction and the
	 * fraction of the stride scrolled; here it only logs, so subclasses can override it to
	 * transform pages, and endScroll resets rotationY afterwards.
	 */
	protected void scrollTo(int left,int right, int direction, float offset){
		if(DEBUG){
			Log.d(TAG, "scrollto:[leftScreen:"+left+"][rightScreen:"+right+"][direction:"+direction+"][percent:"+offset+"]");
		}
	}
	
	

	public TvPageView(Context context) {
		super(context);
		initAttributes(null);
	}

	public TvPageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initAttributes(attrs);
	}
	
	public TvPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}
	
	/**
	 * Shared by all constructors; FOCUS_AFTER_DESCENDANTS lets a page take focus before this group
	 * does. The styled attributes are obtained and recycled without being read.
	 */
	private void initAttributes(AttributeSet attrs){
		viewPort = new Rect();
		insets = new Rect();
		scroll = new Scroller(getContext(),DEFAULT_INTERPOLATOR);
		cellConfig = TvCellConfig.getInstance();
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		
		if(attrs != null){
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageView);
			a.recycle();
		}
		
	}

	@Override
	public void computeScroll() {
		if(scroll.computeScrollOffset()){
			if(DEBUG){Log.d(TAG, "scroll:[x："+scroll.getCurrX()+"][y:"+scroll.getCurrY()+"]");}
			int currX = scroll.getCurrX();
			int currY = scroll.getCurrY();
			// View.scrollTo does nothing when the position is unchanged, so a frame is requested
			// explicitly to keep the animation ticking.
			if(currX == getScrollX() && currY == getScrollY()){
				postInvalidate();
			}else{
				scrollTo(scroll.getCurrX(), scroll.getCurrY());
			}
		}else if(isScrolling){
			currentScreen = nextScreen;
			nextScreen = invaile_screen;
			endScroll();
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		final int size = getChildCount();
		// Stored before the empty check so the next snap starts from the true scroll position even
		// with no children.
		unboundedScrollX = x;
		
		if(size == 0){
			return;
		}
		
		//先算出scroollX相对视口的偏移，只在滚动的时候使用
		x = x - getViewPortOffestH();
		
		int absoluteScololX = x;
		
		// Page stride. Example: pageWidth 1600, pageSpace 320 gives d=1920; x=2880 gives left=1,
		// percent=0.5, right=2. x=3840 gives left=2, percent=0, right=2. Integer division
		// truncates toward zero, so x=-960 gives left=0, percent=-0.5.
		int d = pageWidth+pageSpace;
	
		//左侧屏幕索引及滚动进度
		int left = absoluteScololX/ d;
		float percent = ((absoluteScololX - left*d)*1f)/d;
		
		//右侧屏幕索引，恰好对齐时与左侧相同
		int right = left+1;
		if(percent == 1f || percent == 0f){
			right = left;
		}
		
		scrollTo(left,right,scrollDirection,percent);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		if(DEBUG){
			Log.d(TAG, "onLayout "+"[left:"+l+"][top:"+t+"][right:"+r+"][bottom:"+b+"]");
		}
		
		final int count = getChildCount();
		if(count == 0){
			return;
		}
		
		int vW = getViewPortWidth();
		int vH = getViewPortHeight();
		int mW = getMeasuredWidth();
		int mH = getMeasuredHeight();
		
		
		// When onMeasure took its exact path, the measured size equals the viewport size and both
		// offsets are zero.
		int offestX = (mW-vW)>>1;
		int offestY = (mH-vH)>>1;
		
		if(DEBUG){
			Log.d(TAG, "[measuredWidth:"+mW+"][measuredHeight:"+mH+"]"
					+"[viewPortWidth:"+vW+"][viewPortHeight:"+vH+"]");
		}
		
		if(DEBUG){
			Log.d(TAG, "[offestX:"+offestX+"][offestY:"+offestY+"]");
		}
		
		viewPort.offset(offestX, offestY);
		
		// Subtraction binds before the shift, so the first page is centred in the viewport: vW
		// 1920 and child 1600 give 160.
		firstChildLeft = (vW-getChildAt(0).getMeasuredWidth()>>1)+offestX;
		
		int childLeft = firstChildLeft;
		// Pages follow one another at childWidth + pageSpace; GONE children take no slot and do
		// not advance childLeft.
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			if(child.getVisibility() != View.GONE){
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				
				int left = childLeft;
				int right = left+childWidth;
				
				int top = offestY+pageMarginTop;
				int bottom = top + childHeight;
				child.layout(left, top, right, bottom);
				childLeft += pageSpace + childWidth;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(DEBUG){
			Log.d(TAG, "onMeasure");
		}
		
		final int childCount = getChildCount();
		if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		//view不支持自适应，宽高必须是确定的
		if(widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (widthSize <= 0 || heightSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
		
		pageWidth = cellConfig.pageWidth;
		pageSpace =  cellConfig.pageSpace;
		
		viewPort.set(0, 0, widthSize, heightSize);
		
		// Example: width 1920 and pageWidth 1600 give pageSpace 320, so with the centred first
		// page at 160 the next page starts at 2080, fully outside the viewport.
		if(fullScreen){
			pageSpace = getViewPortWidth()-pageWidth;
		}
		
		
		
		if(DEBUG){
			Log.d(TAG, "onMeasure [width:"+widthSize+"][height:"+heightSize+"]");
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Math.max(dm.widthPixels, dm.heightPixels +insets.top+insets.bottom);
		int scaleWidth = widthSize;
		int scaleHeight = heightSize;
		
		if(DEBUG){
			Log.d(TAG, "[scaleWidth:"+scaleWidth+"][scaleHeight:"+scaleHeight+"]");
		}
		
		// Every page is measured exactly to the configured page size plus its own padding,
		// whatever its layout params ask for.
		for(int i=0;i<childCount;i++){
			View child = getChildAt(i);
			int cW = cellConfig.pageWidth;
			int cH = cellConfig.pageHeight;
			
			cW += child.getPaddingLeft()+child.getPaddingRight();
			cH += child.getPaddingTop()+child.getPaddingBottom();
			child.measure(MeasureSpec.makeMeasureSpec(cW, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(cH, MeasureSpec.EXACTLY));
		}
		
		
		
		setMeasuredDimension(scaleWidth, scaleHeight);
		
	}
	
	/**
	 * cellInfo.screen must index an existing child that is a TvCellLayout; the item is placed in
	 * that page's grid with the given cell and span.
	 */
	public void addInPage(View view, CellInfo cellInfo){
		TvCellLayout cellLayout = (TvCellLayout) getChildAt(cellInfo.screen);
		TvCellLayout.LayoutParams lp = new TvCellLayout.LayoutParams(
				cellInfo.cellX, 
				cellInfo.cellY, 
				cellInfo.spanX, 
				cellInfo.spanY);
		cellLayout.addView(view, lp);
	}
	
	public int getViewPortWidth(){
		return viewPort.width();
	}
	
	public int getViewPortHeight(){
		return viewPort.height();
	}
	
	public int getViewPortOffestH(){
		return viewPort.left;
	}
	
	public int getViewPortOffestV(){
		return viewPort.top;
	}
	
	/**
	 * Ignored while a snap runs. On the last page nextScreen becomes the sentinel and nothing
	 * scrolls. Example: viewport left 0, stride 1920, currentScreen 1 gives destination 3840 and
	 * dx=1920 from scrollX 1920.
	 */
	public void snapToNextScreen(){
		if(isScrolling){
			if(DEBUG){
				Log.d(TAG, "snapToNextScreen scroll not finished");
			}
			return;
		}
		
		nextScreen = currentScreen+1;
		if(nextScreen>=getChildCount() ){
			nextScreen = invaile_screen;
			if(DEBUG){
				Log.d(TAG, "snapToNextScreen next screen invaile");
			}
		}else{
			scrollDirection = SCROLL_NEXT;
			startScroolX = unboundedScrollX;
			destinationScrollX = getViewPortOffestH()+nextScreen*(pageWidth+pageSpace);
			int startX = startScroolX;
			int startY = getScrollY();
			int dx = destinationScrollX-startX;
			int dy = 0;
			scroll.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
			beginScroll();
			invalidate();
			
		}
	}
	
	public void snapToPreviousScreen(){
		if(isScrolling){
			return;
		}
		nextScreen = currentScreen-1;
		if(nextScreen<0){
			nextScreen = invaile_screen;
			if(DEBUG){Log.d(TAG, "snapToPreviousScreen nextScreen is invaile_screen-->");}
		}else{//滚动开始
			scrollDirection = SCROLL_PREVIOUS;
			startScroolX = unboundedScrollX;
			destinationScrollX = getViewPortOffestH()+nextScreen*(pageWidth+pageSpace);
			int startX = startScroolX;
			int startY = getScrollY();
			int dx = destinationScrollX-startX;
			int dy = 0;
			scroll.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
			beginScroll();
			invalidate();
		}
	}
	
	/**
	 * Direction comes from the sign of dx; when dx is 0 the direction stays IDLE, but the scroll
	 * still starts and completes through computeScroll.
	 */
	public void snapToDestination(int whichScreen){
		if(isScrolling){
			return;
		}
		
		if(whichScreen == currentScreen){
			return;
		}
		
		nextScreen = whichScreen;
		if(nextScreen<0 || nextScreen>=getChildCount()){
			nextScreen = invaile_screen;
			if(DEBUG){Log.d(TAG, "snapToPreviousScreen nextScreen is invaile_screen-->");}
		}else{
			startScroolX = unboundedScrollX;
			destinationScrollX = getViewPortOffestH()+nextScreen*(pageWidth+pageSpace);
			int startX = startScroolX;
			int startY = getScrollY();
			int dx = destinationScrollX-startX;
			int dy = 0;
			if(dx>0){
				scrollDirection = SCROLL_NEXT;
			}else if(dx<0){
				scrollDirection = SCROLL_PREVIOUS;
			}
			scroll.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
			beginScroll();
			invalidate();
		}
	}
	
	/**
	 * The flag is set before the hook so overrides already see a running scroll.
	 */
	private void beginScroll(){
		isScrolling = true;
		onBeginScroll();
	}

	public void onBeginScroll(){
		if(DEBUG){Log.d(TAG, "onBeginScroll currentScreen-->" +currentScreen);}
		
	}
	
	/**
	 * In touch mode, focus moves to the current page unless that page already holds it.
	 */
	private void endScroll(){
		isScrolling = false;
		scrollDirection = SCROLL_IDLE;
		clearRotate();
		
		if(isInTouchMode() && getChildCount()>0){
			View focuseChild = getFocusedChild();
			if(focuseChild!=null){
				int focusedIndex = indexOfChild(focuseChild);
				if(DEBUG){Log.d(TAG, "endScroll: [focusChild:"+focusedIndex+"]  [currentScreen:"+currentScreen+"]");}
				if(focusedIndex!=currentScreen){
					getChildAt(currentScreen).requestFocus();
				}
			}else{
				getChildAt(currentScreen).requestFocus();
			}
		}
				
		onEndScroll();
	}
	
	protected void clearRotate() {
		int count = getChildCount();
		for(int i = 0 ; i< count ; i++){
			View c = getChildAt(i);
			c.setRotationY(0);
		}
	}
	
	public void onEndScroll(){
		if(DEBUG){Log.d(TAG, "onEndScroll currentScreen-->" +currentScreen);}
	}

	/**
	 * Focus entering another page snaps to that page; snapToDestination ignores the request if a
	 * snap is already running.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		if(DEBUG){
			Log.d(TAG, "requestChildFocus [child:"+indexOfChild(child)+"]");
		}
		
		int targetIndex = indexOfChild(child);
		if(targetIndex != currentScreen){
			snapToDestination(targetIndex);
		}
		
		super.requestChildFocus(child, focused);
	}



	/**
	 * While idle, returning true consumes the request, so the pager snaps to the page instead of
	 * letting ancestors scroll to the rectangle; during a snap the default handling applies.
	 */
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		if(DEBUG){
			Log.d(TAG, "requestChildRectangleOnScreen [child:"+indexOfChild(child)+"]");
		}
		if(!isScrolling){
			int targetIndex = indexOfChild(child);
			if(targetIndex != currentScreen){
				snapToDestination(targetIndex);
			}
			return true;
		}else {
			return super.requestChildRectangleOnScreen(child, rectangle, immediate);
		}
		
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		if(DEBUG){
			Log.d(TAG, "requestFocus");
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	/**
	 * Keeps the caller's Rect itself; it is read only in onMeasure.
	 */
	@Override
	public void setInsets(Rect insets) {
		this.insets = insets;
	}

	@Override
	public int getPageCount() {
		return getChildCount();
	}



	@Override
	public View getPageAt(int index) {
		return getChildAt(index);
	}



	/**
	 * currentScreen changes only when a snap finishes, so during a slide this returns the page
	 * being left.
	 */
	@Override
	public View getCurrentPage() {
		return getChildAt(currentScreen);
	}
	
	
	
	/**
	 * Position of one item: the page index plus its grid cell and span, as consumed by addInPage.
	 */
	public static class CellInfo{

		/**
         * Index of the page the item belongs to
         */
        public int screen;

        /**
         * Position based on the grid
         */
        public int cellX;

        /**
         * Position based on the grid
         */
        public int cellY;

        /**
         * number of cells spanned horizontally
         */
        public int spanX;

        /**
         * number of cells spanned vertically
         */
        public int spanY;

		public CellInfo(int screen, int cellX, int cellY, int spanX, int spanY) {
			this.screen = screen;
			this.cellX = cellX;
			this.cellY = cellY;
			this.spanX = spanX;
			this.spanY = spanY;
		}
        
        
	}

}
