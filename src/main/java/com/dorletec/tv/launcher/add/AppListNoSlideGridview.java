/*
 * A GridView subclass whose three constructors forward unchanged to GridView, adding no behaviour
 * of its own beyond the standard grid.
 */
package com.dorletec.tv.launcher.add;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AppListNoSlideGridview extends GridView {

	public AppListNoSlideGridview(Context context) {
		super(context);
	}
	
	public AppListNoSlideGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AppListNoSlideGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
