/*
 * Draws a row of page dots for AppListDialog: setSum sets the dot count and setCurrentItem marks
 * the shown page. Each layout pass discards the dots and recreates them, centred within 92% of the
 * screen width, using the selected drawable for mCurrent. Between layouts, updateLayout only swaps
 * the drawables of the existing dots.
 */
package com.dorletec.tv.launcher.add;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorletec.tv.launcher.R;

/**
 * 用于显示对话框当前页位置的自己绘制的标示器
 */
public class AppListIndicator extends LinearLayout {

	private int mCurrent = 0;  //当前在哪个item，初始为第一个item
	private Context mContext;
	private int sum = 0;   //总共有几个item
	
	public AppListIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);

		detachAllViewsFromParent();
		
		float density = getResources().getDisplayMetrics().density;
		int height = (int)(8*density);
		int width = (int)(8*density);
		int windage = width;
		
		DisplayMetrics display=getResources().getDisplayMetrics();
		int screenWidth=(int) (display.widthPixels*0.92);
		
		//初始化ImageView放进去
		int startLeft = (screenWidth - sum*width - (sum-1)*windage) / 2;
		for (int i = 0; i < sum; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(width,height);
			imageView.setLayoutParams(ap);
			imageView.layout(startLeft, 0, startLeft+width, height);
			this.addView(imageView);
			startLeft += width + windage;
			if (i == mCurrent) {
				imageView.setImageResource(R.drawable.setting_clean_radio_selected);
			}
			else {
				imageView.setImageResource(R.drawable.setting_clean_radio_unselected);
			}
		}
		
	}
	
	/**
	 * @param sum 这是设置有多少个页面，便于按比例放置圆点
	 */
	public void setSum(int sum) {
		this.sum = sum;
		postInvalidate();
	}
	
	protected void setCurrentItem(int currentItem) {
		// Repeated calls for the same page do nothing.
		if (currentItem != mCurrent) {
			mCurrent = currentItem;
			updateLayout();
		}

	}
	
	protected int getCurrentItem() {
		return mCurrent;
	}
	
	private void updateLayout() {
		// Only the dots already created by onLayout change; mCurrent is kept, so the next layout
		// draws the same selection.
		for (int i = 0; i < this.getChildCount(); i++) {
			ImageView img = (ImageView)this.getChildAt(i);
			if (i == mCurrent) {
				img.setImageResource(R.drawable.setting_clean_radio_selected);
			}
			else {
				img.setImageResource(R.drawable.setting_clean_radio_unselected);
			}
		}
	}
}
