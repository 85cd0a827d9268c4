/*
 * Turns app icons, drawables and image files into bitmaps sized for the TV launcher grid.
 * initStatics sets the icon and texture sizes that both createIconBitmap overloads use. instance
 * also loads the backgrounds that changeBitmapToTvShortcutBounds paints behind shortcuts, so it
 * should run before that method. All drawing goes through one shared static Canvas, locked on
 * itself. getAndChangeIcon picks a bundled replacement icon by package or component name, or else
 * sizes the installed activity icon with createIconBitmap, and passes the result to IconView.
 */
package com.dorletec.tv.launcher.allapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.icon.IconView;
import com.dorletec.tv.launcher.config.TvCellConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final public class Utilities {
	public static boolean DEBUG = false;
	public static String TAG = "Utilities";

	/**
	 * Icon size, and the texture size of icon size plus 2 px; both stay -1 until initStatics runs,
	 * and the Drawable overload of createIconBitmap checks for -1 to initialise lazily.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	private static int iconTextureWidth = -1;
	private static int iconTextureHeight = -1;
	
	/**
	 * Loaded only by instance; type 1 in changeBitmapToTvShortcutBounds draws TVSHORTCUT_BACK, so
	 * it is null until instance has run.
	 */
	private static Drawable TVSHORTCUT_BACK ;
	private static Drawable TVAPK_BACK ;
	
	private static final Paint sDisabledPaint = new Paint();
	private static final Rect sOldBounds = new Rect();
	/**
	 * Reused for every drawing step; each user sets its target bitmap while holding the lock on
	 * sCanvas, so concurrent callers cannot draw into each other's bitmaps.
	 */
	private static final Canvas sCanvas = new Canvas();

	static {
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	}
	
	public static void instance(Context context) {
		initStatics(context);
		TVSHORTCUT_BACK = context.getResources().getDrawable(R.drawable.content_bg);
		TVAPK_BACK = context.getResources().getDrawable(R.drawable.apk_icon_bg);
	}

	/**
	 * Decodes an image file downsampled to roughly the screen size. A bounds-only pass measures
	 * the file, then a second stream does the real decode, because the first stream has already
	 * been read. The result is null if the decoder cannot read the file.
	 */
	public static Bitmap getBitmapFromFile(File file ,Context context) throws FileNotFoundException{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		opts.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(Uri.fromFile(file));
		BitmapFactory.decodeStream(input, null, opts);
		float outWidth = opts.outWidth;
		float outHeight = opts.outHeight;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int windowWidth = dm.widthPixels;
		int windowHeight = dm.heightPixels;
		// Ratio of image size to screen size on each axis; the larger ratio sets the sample size,
		// which is never below 1. A 3840x2160 image on a 1920x1080 screen gives 2 on both axes, so
		// inSampleSize is 2.
		float widthSize = outWidth / windowWidth;
		float heightSize = outHeight / windowHeight;
		float bitmapSize = 1;

		// sample down so the decoded bitmap is no larger than the screen
		if (widthSize > heightSize) {
			bitmapSize = widthSize > 1 ? widthSize : 1;
		} else {
			bitmapSize = heightSize > 1 ? heightSize : 1;
		}
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		opts.inJustDecodeBounds = false;
		// The cast truncates, so a ratio of 1.9 still gives 1 and the image decodes at full size.
		opts.inSampleSize = (int) bitmapSize;
		input = context.getContentResolver().openInputStream(
				Uri.fromFile(file));
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts);
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Fits a bitmap to the texture size, so initStatics must already have run. A bitmap larger in
	 * both directions is centre-cropped. One that differs in any other way is redrawn through the
	 * Drawable overload. An exact match is returned as is.
	 */
	public static Bitmap createIconBitmap(Bitmap map, Context context){
		int width =iconTextureWidth;
		int height = iconTextureHeight;
		int bw = map.getWidth();
		int bh = map.getHeight();
		// On a 50x50 texture, a 120x80 bitmap is cropped to 50x50 starting at x 35, y 15.
		if(bw > width && bh > height){
			map = Bitmap.createBitmap(map,(bw - width)/2, (bh - height)/2,width,height);
		}
		else if(bw != width || bh !=height){
			map = createIconBitmap(new BitmapDrawable(LauncherApplication.resources, map),context);
		}
		return map;
	}
	/**
	 * Draws the drawable centred on a new transparent ARGB_8888 bitmap of texture size, shrinking
	 * it to the icon size with its aspect ratio kept; a null drawable gives null. The whole body
	 * holds the lock because sCanvas and sOldBounds are shared.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		synchronized (sCanvas) { // we share the statics :-(
			if (icon == null) {
				return null;
			}

			if (iconWidth == -1) {
				initStatics(context);
			}

			int width = iconWidth;
			int height = iconHeight;

			// A PaintDrawable is given the icon size as its intrinsic size, so the checks below
			// draw it at the full icon size.
			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(width);
				painter.setIntrinsicHeight(height);
			} else if (icon instanceof BitmapDrawable) {
				// Ensure the bitmap has a density.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
					bitmapDrawable.setTargetDensity(LauncherApplication.resources.getDisplayMetrics());
				}
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();
			// A drawable with no positive intrinsic size, such as a plain colour, is drawn at the
			// full icon size.
			if (sourceWidth > 0 && sourceHeight > 0) {
				// A source that fits keeps its own size only if it is smaller in both directions.
				// With a 48 px icon size, a 32x32 source stays 32x32, but a 48x30 source is
				// stretched to 48x48.
				if (width >= sourceWidth && height >= sourceHeight) {
					// smaller icons keep their own size
					if (sourceWidth < width && sourceHeight < height) {
						width = sourceWidth;
						height = sourceHeight;
					}
				} else {
					// Scale the icon proportionally to the icon dimensions
					final float ratio = (float) sourceWidth / sourceHeight;
					if (sourceWidth > sourceHeight) {
						height = (int) (width / ratio);
					} else if (sourceHeight > sourceWidth) {
						width = (int) (height * ratio);
					}
				}
			}

			int textureWidth = iconTextureWidth;
			int textureHeight = iconTextureHeight;

			final Bitmap bitmap = Bitmap.createBitmap(textureWidth,
					textureHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;
			canvas.setBitmap(bitmap);

			// Centres the icon on the texture: 48x32 on 50x50 gives left 1 and top 9.
			final int left = (textureWidth - width) / 2;
			final int top = (textureHeight - height) / 2;

			if (DEBUG) {
				// draw a big box for the icon for debugging
				canvas.drawColor(sColors[sColorIndex]);
				if (++sColorIndex >= sColors.length)
					sColorIndex = 0;
				Paint debugPaint = new Paint();
				debugPaint.setColor(0xffcccc00);
				canvas.drawRect(left, top, left + width, top + height,
						debugPaint);
			}

			// The drawable's own bounds are saved and restored around the draw, so the caller
			// keeps whatever bounds it had set.
			sOldBounds.set(icon.getBounds());
			icon.setBounds(left, top, left + width, top + height);
			icon.draw(canvas);
			icon.setBounds(sOldBounds);
			return bitmap;
		}
	}

	static int[] sColors = new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff };
	static int sColorIndex = 0;

	/**
	 * Sets both icon dimensions from R.dimen.app_icon_size, makes the texture 2 px larger, and
	 * gives sDisabledPaint 0.2 saturation and alpha 0x88.
	 */
	private static void initStatics(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		iconWidth = iconHeight = (int) LauncherApplication.resources.getDimension(R.dimen.app_icon_size);
		iconTextureWidth = iconTextureHeight = iconWidth+2;
		final ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.2f);
		sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		sDisabledPaint.setAlpha(0x88);
	}
	
	/**
	 * Returns the first activity in the MAIN/LAUNCHER query whose package equals packageName, or
	 * null when no such activity matches; a package with no launcher activity never matches.
	 */
	public static ResolveInfo getResolveInfoByPackageName( Context context, String packageName)
	{
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        List<ResolveInfo> pkgAppsList;
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        pkgAppsList = packageManager.queryIntentActivities( mainIntent, 0);
        for (ResolveInfo res: pkgAppsList) {
            if(res.activityInfo.packageName.equals(packageName))
            {
                return res;
            }
        }
		return null;
	}
	
	/**
	 * Renders drawable iconId from the given Resources, which may belong to another package, as an
	 * icon bitmap; if the id is not found it uses the system default activity icon instead.
	 */
	public static Bitmap getRecResIcon(Context context, Resources resources, int iconId) {
		PackageManager packageManager = context
				.getPackageManager();
		Drawable d = null;

		try {
			d = resources.getDrawable(iconId);
		} catch (Resources.NotFoundException e) {
			d = null;
		}

		if (d != null) {
			return createIconBitmap(d, context);
		} else {
			return createIconBitmap(packageManager.getDefaultActivityIcon(),
					context);
		}
	}

	/**
	 * Returns the activity's icon unsized, or the system default activity icon when info is null.
	 */
	public static Drawable getFullResIcon(Context context, ResolveInfo info) {
		PackageManager packageManager = context.getPackageManager();
		Drawable d = null;
		if(info == null){
			d = packageManager.getDefaultActivityIcon();
		}
		else{
			d = info.activityInfo.loadIcon(packageManager);
		}
		return d;
	}
	/**
	 * Uses a bundled replacement icon when pkgName is one of the listed packages, and otherwise
	 * uses ri's icon sized by createIconBitmap. Two package groups choose between icon variants by
	 * the flattened component name, so componentName must not be null for those. ri may be null.
	 * Every result goes through IconView.createBitmap.
	 */
	public static Bitmap getAndChangeIcon(Context context, String pkgName, ResolveInfo ri,ComponentName componentName) {
		Bitmap result = null;
		if (pkgName.equals("com.android.quicksearchbox")) {
			result = BitmapFactory
					.decodeResource(LauncherApplication.resources,
							R.drawable.com_rui_icon_search);
		} else if (pkgName.equals("com.android.camera")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_camera);
		} else if (pkgName.equals("com.android.settings")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_settings);
		} else if (pkgName.equals("android.rk.RockVideoPlayer")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_videoplayertouch);
		} else if (pkgName.equals("com.google.android.apps.maps")) {
			// flattenToString gives "package/class". An activity that matches none of the listed
			// classes gets the same icon as the DestinationActivity entry.
			String componentNameString = componentName.flattenToString();
			if (componentNameString
					.equals("com.google.android.apps.maps/com.google.android.maps.MapsActivity")) {
				// google map
				result = BitmapFactory.decodeResource(
						LauncherApplication.resources, R.drawable.com_rui_icon_map);
			} else if (componentNameString
					.equals("com.google.android.apps.maps/com.google.android.maps.LatitudeActivity")) {
				result = BitmapFactory
						.decodeResource(LauncherApplication.resources,
								R.drawable.com_rui_icon_zongheng);
			} else if (componentNameString
					.equals("com.google.android.apps.maps/com.google.android.maps.PlacesActivity")) {
				// Search here
				result = BitmapFactory
						.decodeResource(LauncherApplication.resources,
								R.drawable.com_rui_icon_search);
			} else if (componentNameString
					.equals("com.google.android.apps.maps/com.google.android.maps.driveabout.app.DestinationActivity")) {
				// dest
				result = BitmapFactory.decodeResource(
						LauncherApplication.resources,
						R.drawable.com_rui_icon_daohang);
			} else {
				// default
				result = BitmapFactory.decodeResource(
						LauncherApplication.resources,
						R.drawable.com_rui_icon_daohang);
			}
		} else if (pkgName.equals("com.android.email")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_email);
		} else if (pkgName.equals("com.android.calendar")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_calendar);
		} else if (pkgName.equals("com.android.gallery3d")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_gallery);
		} else if (pkgName.equals("com.google.android.talk")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_talk);
		} else if (pkgName.equals("com.android.music")
				|| pkgName.equals("com.miui.player")
				|| pkgName.equals("com.htc.music")
				|| pkgName.equals("com.sonyericsson.music")
				|| pkgName.equals("com.android.mediacenter")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_music);
		} else if (pkgName.equals("com.google.android.gm")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_gmail);
		} else if (pkgName.equals("com.android.vending")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_playshop);
		} else if (pkgName.equals("com.android.contacts")
				|| pkgName.equals("com.sonyericsson.android.socialphonebook")
				|| pkgName.equals("com.android.htccontacts")
				|| pkgName.equals("com.sec.android.app.dialertab")) {
			// The listed dialer and call-log activities get the dial icon; every other activity of
			// these packages gets the contacts icon.
			String componentNameString = componentName.flattenToString();
			if (componentNameString
					.equals("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabActivity")
					|| componentNameString
							.equals("com.android.contacts/com.android.contacts.activities.TwelveKeyDialer")
					|| componentNameString
							.equals("com.android.htccontacts/com.android.htccontacts.DialerTabActivity")
					|| componentNameString
							.equals("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity")
					|| componentNameString
							.equals("com.android.contacts/com.android.contacts.DialtactsActivity")
					|| componentNameString
							.equals("com.android.contacts/com.android.contacts.activities.CallLogActivity")
					|| componentNameString
							.equals("com.android.contacts/com.android.contacts.activities.DialtactsActivity")
					|| componentNameString
							.equals("com.android.contacts/com.sec.android.app.contacts.PhoneBookTopMenuActivity")
					|| componentNameString
							.equals("com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity")) {
				result = BitmapFactory.decodeResource(
						LauncherApplication.resources, R.drawable.com_rui_icon_dail);
			} else {
				result = BitmapFactory.decodeResource(
						LauncherApplication.resources,
						R.drawable.com_rui_icon_contacts);
			}
		} else if (pkgName.equals("com.android.browser")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_net);
		} else if (pkgName.equals("com.android.mms")
				|| pkgName.equals("com.sonyericsson.conversations")) {
			result = BitmapFactory.decodeResource(LauncherApplication.resources,
					R.drawable.com_rui_icon_mms);
		} else {
			Log.v("TV", "get info build-in resource");
			// If ri is null, getFullResIcon supplies the default activity icon.
			Drawable drawable = getFullResIcon(context, ri);
			result = createIconBitmap(drawable, context);
		}

		return IconView.createBitmap(context, result, componentName);
	}

	/**
	 * Fits a bitmap to the TvCellConfig cell. A bitmap that is already exactly cell-sized is
	 * returned unchanged, whatever the type. Otherwise, type 0 sizes it to the package icon size,
	 * type 1 draws it over TVSHORTCUT_BACK at cell size, and any other type returns null.
	 */
	public static Bitmap changeBitmapToTvShortcutBounds(Bitmap res, int type) {
		if(DEBUG){
			Log.d(TAG,"changeBitmapToTvShortcutBounds res:[width:"+res.getWidth()+"][height:"+res.getHeight()+"][type:"
		+type+"]");
		}
		TvCellConfig config = TvCellConfig.getInstance();
		int shortcutBoundsWidth = config.cellWidth;
		int shortcutBoundsHeight = config.cellHeight;
		Bitmap result = res;
		Rect dstRect = null;
		if (res.getWidth() != shortcutBoundsWidth
				|| res.getHeight() != shortcutBoundsHeight) {

			dstRect = new Rect(0, 0, shortcutBoundsWidth, shortcutBoundsHeight);
			switch (type) {
			case 0:// package
				int apk_w = config.apkIconWidth;
				int apk_h = config.apkIconHeight;
				// The bitmap is kept unchanged if either dimension already matches; with a 64x64
				// package size, a 64x40 bitmap is not resized.
				if(res.getWidth() ==apk_w || res.getHeight()== apk_h){
					result = res;
				}
				else{
					// Stretches the whole bitmap into apk_w by apk_h without keeping its aspect
					// ratio.
					dstRect.set(0, 0, apk_w, apk_h);
					result = Bitmap.createBitmap(apk_w, apk_h,Bitmap.Config.ARGB_8888);
					synchronized (sCanvas) {
						sCanvas.setBitmap(result);
						sCanvas.drawBitmap(res, null, dstRect, null);
						sCanvas.setBitmap(null);
					}
				}
				break;
			case 1:// shortcut
				result = Bitmap.createBitmap(shortcutBoundsWidth, shortcutBoundsHeight,Bitmap.Config.ARGB_8888);
				synchronized (sCanvas) {
					sCanvas.setBitmap(result);
					// The background fills the cell first, then res is stretched over the same
					// full-cell rectangle, so transparent parts of res show the background.
					TVSHORTCUT_BACK.setBounds(dstRect);
					TVSHORTCUT_BACK.draw(sCanvas);
					sCanvas.drawBitmap(res, null, dstRect, null);
					sCanvas.setBitmap(null);
				}
				break;
			default:
				result = null;
				break;
			}
		} else {
			result = res;
		}
		return result;
	}
}
