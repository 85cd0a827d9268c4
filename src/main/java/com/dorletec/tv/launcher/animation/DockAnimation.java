/*
 * Holds a dock view, an animation type and, for the translate type, an offset and a ShameBar, then
 * hands them to the AnimationUtil singleton when startDockAnimation is called. The type is read
 * only when the animation starts, so setType can change which animation runs.
 */
package com.dorletec.tv.launcher.animation;

import android.content.Context;
import android.view.View;

import com.dorletec.tv.launcher.audio.AudioUtil;
import com.dorletec.tv.launcher.dockbar.DockApp;
import com.dorletec.tv.launcher.dockbar.ShameBar;

/**
 * 控制底部动画的逻辑类
 */
public class DockAnimation {
	private Context context;
	private View dockView;
	private int animationType;
	private int xDelta;
	private ShameBar shameBar;
	public static final int TYPE_ANIMATION_TRANSLATE = 0;// 平移动画
	public static final int TYPE_ANIMATION_RESTORE = 1;// 还原动画

	public static final int TYPE_ANIMATION_ZOOM = 2;// 缩放动画

	/**
	 * Leaves xDelta at 0 and shameBar null; only the translate type reads them.
	 */
	public DockAnimation(Context context, View dockView, int type) {
		this.context = context;
		this.dockView = dockView;
		this.animationType = type;
	}

	public DockAnimation(Context context, View dockView, int type, int xDelta,
			ShameBar shameBar) {
		this(context, dockView, type);
		this.xDelta = xDelta;
		this.shameBar = shameBar;
	}

	public View getDockView() {
		return dockView;
	}

	public void setDockView(DockApp dockView) {
		this.dockView = dockView;
	}

	public int getType() {
		return animationType;
	}

	public void setType(int type) {
		this.animationType = type;
	}

	public void startDockAnimation() {
		switch (animationType) {
		case TYPE_ANIMATION_TRANSLATE:
			AnimationUtil.getInstance(context).startTranslateAnimation(dockView,
					xDelta, shameBar);
			break;

		case TYPE_ANIMATION_RESTORE:
			AnimationUtil.getInstance(context).restoreDockAnimation(dockView);
			break;
		// Plays the sound currently selected in AudioUtil, then starts the zoom animation.
		case TYPE_ANIMATION_ZOOM:
			AudioUtil.getInstance(context).play();
			AnimationUtil.getInstance(context).startDockBarAnimation((dockView));
		default:
			break;
		}

	}
}
