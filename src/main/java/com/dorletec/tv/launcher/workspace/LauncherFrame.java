/*
 * Root frame of the launcher screen that lets focus go to its child views first and takes focus
 * itself only if none of them accepts it. When DEBUG is true, the focus-related overrides log
 * which child and view gain focus, unhandled arrow moves and focus requests. Each override then
 * calls the FrameLayout behaviour unchanged.
 */
package com.dorletec.tv.launcher.workspace;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * view 盖在整个页面之上
 * 
 */
public class LauncherFrame extends FrameLayout {
	public static final String TAG = "LauncherFrame";
	public static final boolean DEBUG = true;

	public LauncherFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LauncherFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LauncherFrame(Context context) {
		super(context);
		init();
	}

	private void init() {
		// With FOCUS_AFTER_DESCENDANTS, a focus request tries the child views first; the frame
		// keeps focus only when no child takes it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		if (DEBUG) {
			// Logs the class of the direct child and of the view that actually gained focus, which
			// can be a deeper descendant.
			Log.d(TAG,
					"requestChildFocus:[child:" + child.getClass().toString()
							+ "][focus:" + focused.getClass().toString() + "]");
		}

		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		if (DEBUG) {
			// Runs when an arrow key finds no next view in that direction; the direction is one of
			// the View.FOCUS_* constants.
			Log.d(TAG, "dispatchUnhandledMove direction:" + direction);
		}

		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		if (DEBUG) {
			Log.d(TAG, "requestFocus");
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

}
