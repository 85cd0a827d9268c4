/*
 * Wraps a bitmap as a Drawable that paints it scaled to fill getBounds() through one filtering
 * Paint; setAlpha and setColorFilter change that Paint, so they apply to every later draw.
 */
package com.dorletec.tv.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap stretched into its bounds. A null bitmap draws nothing and has no intrinsic
 * size.
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, getBounds(), paint);
		}
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, so nothing beneath it is assumed to
		// be covered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 is the Drawable convention for having no intrinsic size.
		return bitmap != null ? bitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap != null ? bitmap.getHeight() : -1;
	}
}
