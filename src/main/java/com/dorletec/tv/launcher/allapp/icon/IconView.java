package com.dorletec.tv.launcher.allapp.icon;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dorletec.tv.launcher.R;

/**
 * Makes the bitmaps the all-apps screen shows: the final icon and its pressed copy.
 */
public class IconView {

	/** appicon_mask scaled to the icon size, made once. */
	private static Bitmap sMask;

	/**
	 * Scales the icon to app_icon_size and keeps only the pixels where appicon_mask is opaque.
	 * Every app gets the same mask, whatever its component. A null icon gives null.
	 */
	public static Bitmap createBitmap(Context context, Bitmap icon, ComponentName componentName) {
		if (icon == null) {
			return null;
		}
		final int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		final Rect dst = new Rect(0, 0, size, size);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(icon, null, dst, paint);

		// DST_IN keeps the icon where the mask has alpha
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(getMask(context, size), null, dst, paint);
		canvas.setBitmap(null);
		return result;
	}

	/**
	 * A darker copy of the icon, shown while it is pressed.
	 */
	public static Bitmap toDownLightBitmap(Bitmap bitmap) {
		final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// colours times 0x99/0xff (60%), alpha kept
		paint.setColorFilter(new LightingColorFilter(0xff999999, 0));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.setBitmap(null);
		return result;
	}

	private static synchronized Bitmap getMask(Context context, int size) {
		if (sMask == null || sMask.getWidth() != size) {
			Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.appicon_mask);
			sMask = Bitmap.createScaledBitmap(mask, size, size, true);
		}
		return sMask;
	}
}
