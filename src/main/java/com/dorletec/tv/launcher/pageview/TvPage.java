/*
 * Gives access to a paged container's current page, a page by index, and the page count.
 */
package com.dorletec.tv.launcher.pageview;

import android.view.View;

public interface TvPage {
	public View getCurrentPage();
	public View getPageAt(int index);
	public int getPageCount();
}
