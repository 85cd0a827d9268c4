/*
 * Shows one shortcut as an image view that gets its bitmap through BitmapCache, either at once or
 * later through callBack. The icon type chooses the drawing path. Default-type icons are drawn by
 * hand: a content background, the bitmap centered in a scaled icon box, and an overlay on top.
 * Custom-type icons become the view's ordinary image drawable. A pending load is cancelled when a
 * new item is set and when the view is detached.
 */
package com.dorletec.tv.launcher.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorletec.tv.launcher.FastBitmapDrawable;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCallback;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;
import com.dorletec.tv.launcher.shortcut.TvShortcutIconLoadTask;

public class TvChildImageView extends ImageView implements BitmapCallback{
	private Drawable bg;

	private Bitmap apkBitmap;
	private Drawable apkIconBg;
	private int apkIconPaddingLeft;
	private int apkIconPaddingTop;
	private Rect drawRect;
	private TVShortcutInfo info;
	private TvShortcutIconLoadTask loadTask;

	public TvChildImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TvChildImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TvChildImageView(Context context) {
		super(context);
		init();
	}
	private void init() {
		this.drawRect = new Rect();
		this.bg = getContext().getResources().getDrawable(R.drawable.content_bg);
		this.apkIconBg = getContext().getResources().getDrawable(R.drawable.apk_icon_bg);
	}
	
	public void setItem(TVShortcutInfo info) {
		this.info = info;
		
		// Stops the earlier item's load so that a late callBack cannot overwrite this item's icon.
		if (loadTask != null) {
			BitmapCache.getInstance().cancelLoad(loadTask, this);
		}
		
		TvShortcutIconLoadTask task = new TvShortcutIconLoadTask(info);
		loadTask = task;
		// A non-null result means the bitmap was available right away. Otherwise the icon arrives
		// through callBack.
		Bitmap bitmap = BitmapCache.getInstance().loadBitmap(task, this);
		switch (info.iconType) {
		case LauncherSettings.Favorites.ICON_TYPE_DEFAUTL:
			apkBitmap = bitmap;
			invalidate();
			break;
		case LauncherSettings.Favorites.ICON_TYPE_CUSTOM:
			if (bitmap != null) {
				// The load is finished, so there is nothing left to cancel on detach.
				loadTask = null;
				setImageDrawable(new FastBitmapDrawable(bitmap));
			} else {
				setImageDrawable(null);
			}
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (info != null) {
			switch (info.iconType) {
			case LauncherSettings.Favorites.ICON_TYPE_DEFAUTL: {
				getDrawingRect(drawRect);
				bg.setBounds(drawRect);
				bg.draw(canvas);
				
				// Icon area inside the background, scaled from a 296x190 design
				final int apkIconBgWidthPx = Math.round(drawRect.width() * 126.0f / 296.0f);
				final int apkIconBgHeightPx = Math.round(drawRect.height() * 126.0f / 190.0f);
				// At 296x190 the icon box is 126x126 at offset (84,10). A 96x96 bitmap then lands
				// at (99,25) inside the drawing rect.
				int leftPadding = Math.round(drawRect.width() * 84.0f / 296.0f);
				int topPadding = Math.round(drawRect.height() * 10.0f / 190.0f);
				
				if (apkBitmap != null && !apkBitmap.isRecycled()) {
					apkIconPaddingLeft = leftPadding + (apkIconBgWidthPx - apkBitmap.getWidth()) / 2;
					apkIconPaddingTop = topPadding + (apkIconBgHeightPx - apkBitmap.getHeight()) / 2;
					// getDrawingRect includes scroll offsets, so the icon is moved to match the
					// background.
					apkIconPaddingLeft += drawRect.left;
					apkIconPaddingTop += drawRect.top;
					
					canvas.drawBitmap(apkBitmap, apkIconPaddingLeft, apkIconPaddingTop, null);
				}
	
				// The overlay is drawn after the bitmap so that it frames the icon.
				apkIconBg.setBounds(drawRect);
				apkIconBg.draw(canvas);
			}
				break;
			case LauncherSettings.Favorites.ICON_TYPE_CUSTOM:
				super.onDraw(canvas);
				break;
			default:
				super.onDraw(canvas);
			}
		}else {
			super.onDraw(canvas);
		}
	}

	@Override
	public void callBack(String itemUniqueKey, Bitmap bitmap) {
		// The load has completed, so detaching no longer needs to cancel it.
		loadTask = null;
		switch (info.iconType) {
		case LauncherSettings.Favorites.ICON_TYPE_DEFAUTL:
			apkBitmap = bitmap;
			invalidate();
			break;
		case LauncherSettings.Favorites.ICON_TYPE_CUSTOM:
			setImageDrawable(new FastBitmapDrawable(bitmap));
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loadTask != null) {
			BitmapCache.getInstance().cancelLoad(loadTask, this);
		}
		// Detaching the callbacks and dropping the bitmap reference stops this view from holding
		// them after it leaves the window.
		bg.setCallback(null);
		apkIconBg.setCallback(null);
		apkBitmap = null;
	}
}
