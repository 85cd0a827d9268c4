/*
 * Describes one bitmap load: its cache key, the loading work, and cancellation.
 */
package com.dorletec.tv.launcher.allapp.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapTask {
	
	public String getTaskKey();
	
	public Bitmap obtainBitmap(Context context);
	
	public void cancel();
}
