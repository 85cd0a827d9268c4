/*
 * One focusable indicator cell, made of an icon and a title. When it gains focus it scales the
 * icon up, plays a key sound and moves the attached workspace to the screen stored in its info
 * tag. Taps and D-pad moves both end up in onFocusChanged, where all of this happens. The icon and
 * title views are only looked up in onFinishInflate, so the item must be inflated from a layout
 * before setImage or setTitle is called.
 */
package com.dorletec.tv.launcher.allapp.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AppsWorkspace;
import com.dorletec.tv.launcher.audio.AudioUtil;

public class AllappIndicatorItem extends RelativeLayout {
	/** 动画时长 */
	private static final int ANIMA_DURATION = 500;
	/** 拿到图片的控件 */
	private ImageView indicatorIcon = null;
	/** 指示器的title */
	private TextView indicatorTitle = null;

	/** 获取焦点的动画 */
	private Animation focusAnimation;
	/** 不获取焦点的动画 */
	private Animation unFocusAnimation;

	/** 默认获取焦点的动画 */
	private Animation DEFAULT_FOCUSANIMA = new ScaleAnimation(1.0f, 1.1f, 1.0f,
			1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	/** 默认不获取焦点的动画 */
	private Animation DEFAULT_UNFOCUSANIMA = new ScaleAnimation(1.1f, 1.0f,
			1.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Stays null until setAppsWorkspace; while it is null, gaining focus only animates and plays
	 * the sound.
	 */
	private AppsWorkspace appsWorkspace = null;

	public AllappIndicatorItem(Context context) {
		super(context);
		init();
	}

	public AllappIndicatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AllappIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setFocusable(true);
		// Blocking descendants keeps focus on the item itself, so the icon and title never take it
		// and focus events arrive here.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Each animation runs for 500 ms and scales between 1.0 and 1.1 about the centre;
		// fillAfter keeps the icon enlarged after the focus animation ends.
		DEFAULT_FOCUSANIMA.setDuration(ANIMA_DURATION);
		DEFAULT_FOCUSANIMA.setFillAfter(true);
		DEFAULT_UNFOCUSANIMA.setDuration(ANIMA_DURATION);
		DEFAULT_FOCUSANIMA.setFillAfter(true);

		// Both fields start as this instance's own defaults, so two items never share an animation
		// object.
		focusAnimation = DEFAULT_FOCUSANIMA;
		unFocusAnimation = DEFAULT_UNFOCUSANIMA;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 拿到指示器的icon和title控件
		this.indicatorIcon = (ImageView) findViewById(R.id.indicator_icon);
		this.indicatorTitle = (TextView) findViewById(R.id.indicator_title);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same touch-mode toggle as addItem, so a tap moves focus and thereby
				// triggers onFocusChanged.
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				v.setFocusableInTouchMode(false);
			}
		};
		setOnClickListener(listener);
	}

	public void setImage(int resId) {
		this.indicatorIcon.setImageResource(resId);
	}

	public void setTitle(String title) {
		indicatorTitle.setText(title);
	}

	public void setTilteVisible(boolean visible) {
		if (visible) {
			indicatorTitle.setVisibility(View.VISIBLE);
		} else {
			indicatorTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			//播放按键音并切换appsWorkspace的当前屏
			AudioUtil.getInstance(getContext()).play("keyWater");
			startFocusAnimation();
			// The tag must be an AllappIndicatorItemInfo, as createIndicatorItem sets it; its
			// start screen stays 0 until setCategoryScreenNumsMap runs.
			AllappIndicatorItemInfo itemInfo=( AllappIndicatorItemInfo)getTag();
			if(appsWorkspace!=null){
				appsWorkspace.setCurrentScreen(itemInfo.getTopCategoryScreenIndex());
			}
		} else {
			startUnFocusAnimation();
		}
	}

	private void startFocusAnimation() {
		clearAnimation();
		if (focusAnimation != null) {
			indicatorIcon.startAnimation(focusAnimation);
			// The focus background is set together with the enlarge animation;
			// startUnFocusAnimation resets it to transparent.
			indicatorIcon.setBackgroundResource(R.drawable.all_app_focus);
		}
	}

	private void startUnFocusAnimation() {
		clearAnimation();
		if (unFocusAnimation != null) {
			indicatorIcon.startAnimation(unFocusAnimation);
			indicatorIcon.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setAppsWorkspace(AppsWorkspace appsWorkspace) {
		this.appsWorkspace = appsWorkspace;
	}
}
