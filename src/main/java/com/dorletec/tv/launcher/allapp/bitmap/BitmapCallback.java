/*
 * Receives a loaded bitmap together with the key it was requested under.
 */
package com.dorletec.tv.launcher.allapp.bitmap;

import android.graphics.Bitmap;

public interface BitmapCallback{
	public void callBack(String key , Bitmap bitmap);
}
