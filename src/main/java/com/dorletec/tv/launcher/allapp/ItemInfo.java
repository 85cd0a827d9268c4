package com.dorletec.tv.launcher.allapp;

/**
 * Base of the all-apps items: the page and the cell the item sits in.
 */
public class ItemInfo {

	public int screen = -1;
	public int cellX = -1;
	public int cellY = -1;

	public ItemInfo() {
	}

	public ItemInfo(ItemInfo info) {
		screen = info.screen;
		cellX = info.cellX;
		cellY = info.cellY;
	}
}
