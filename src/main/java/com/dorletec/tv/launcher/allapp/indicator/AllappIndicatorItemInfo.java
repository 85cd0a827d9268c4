/*
 * Holds the data for one indicator cell: its title, icon resource, index in the row and the first
 * workspace screen of its category. AllappIndicator fills in the screen, and AllappIndicatorItem
 * reads it back from the view tag on focus.
 */
package com.dorletec.tv.launcher.allapp.indicator;

public class AllappIndicatorItemInfo {
	/** 应用名字 */
	private String title = null;
	/** 图标id */
	private int imageResId;
	/** 在indicator中的位置 */
	private int position;

	private boolean refourced;
	/**
	 * Defaults to 0, so until category screen counts are applied every item points at the first
	 * screen.
	 */
	private int topCategoryScreenIndex = 0;
	//构造一个初始的应用对象
	public AllappIndicatorItemInfo(String title, int imageResId, int position) {
		this.title = title;
		this.imageResId = imageResId;
		this.position = position;
	}

	public int getTopCategoryScreenIndex() {
		return topCategoryScreenIndex;
	}

	public void setTopCategoryScreenIndex(int topCategoryScreenIndex) {
		this.topCategoryScreenIndex = topCategoryScreenIndex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean getRefourced() {
		return refourced;
	}

	public void setRefourced(boolean refourced) {
		this.refourced = refourced;
	}

}
