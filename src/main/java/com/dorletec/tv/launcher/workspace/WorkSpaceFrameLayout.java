/*
 * Frame that holds the workspace area. It passes focus requests to its children first and keeps
 * focus only when none of them will take it.
 */
package com.dorletec.tv.launcher.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 定义整个只会运行一个的装载工作区的frame
 * 
 */
public class WorkSpaceFrameLayout extends FrameLayout {

	public WorkSpaceFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public WorkSpaceFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	public WorkSpaceFrameLayout(Context context) {
		super(context);

		init();
	}

	private void init() {
		// FOCUS_AFTER_DESCENDANTS makes focus requests try the child views before this frame.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}
}
