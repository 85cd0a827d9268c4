/*
 * Holds the title and icon resource ids and the position of one dock item. DockBar builds one per
 * cell and attaches it as the DockApp's tag, where the position both picks the click action and
 * derives the view id.
 */
package com.dorletec.tv.launcher.dockbar;

public class DockAppItemInfo {

	private int titleResId;
	private int imageResId;
	private int position;
	/**
	 * refourced is only stored and returned here.
	 */
	private boolean refourced;

	public DockAppItemInfo(int titleId, int imageId, int position) {
		this.titleResId = titleId;
		this.imageResId = imageId;
		this.position = position;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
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

	public int getViewId() {
		// Subtracts a fixed constant from the position, so distinct positions give distinct ids;
		// DockBar uses these ids as self-targets for focus at the two ends.
		return position - 0x71000000;
	}
	
}
