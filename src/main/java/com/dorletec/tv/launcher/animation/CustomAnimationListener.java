/*
 * A view-animation listener that either starts a follow-up animation or, at the end of a chain,
 * finishes moving a dock item and lets AnimationUtil run the next queued dock animation.
 */
package com.dorletec.tv.launcher.animation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.dorletec.tv.launcher.dockbar.DockApp;
import com.dorletec.tv.launcher.dockbar.DockAppItemInfo;
import com.dorletec.tv.launcher.dockbar.ShameBar;

public class CustomAnimationListener implements Animation.AnimationListener {

	/**
	 * Holds either an Animator or a view Animation; null marks the last step, and any other type
	 * is ignored when the animation ends.
	 */
	private Object nextAnimation = null;
	/**
	 * When there is no follow-up this must be a DockApp whose tag is a DockAppItemInfo, since the
	 * end branch casts to both.
	 */
	private View animationTarget = null;
	private ShameBar shameBar = null;
	private Context context = null;

	public CustomAnimationListener(Context context, View animationTarget,
			Object nextAnimation, ShameBar shameBar) {
		this.context = context;
		this.animationTarget = animationTarget;
		this.nextAnimation = nextAnimation;
		this.shameBar = shameBar;

	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		//如果没有下一个动画，则隐藏目标的title并重新布局dockBar，否则转向下一个动画
		if (nextAnimation != null) {
			//如果是一个Animator则执行
			if (nextAnimation instanceof Animator) {
				((Animator) nextAnimation).start();
				//如果是一个View.Animation则
			} else if (nextAnimation instanceof Animation) {
				// The follow-up runs on animationTarget, which can differ from the view that just
				// animated, as in startTranslateAnimation.
				animationTarget.startAnimation((Animation) nextAnimation);
			}
		} else {
			DockApp dockApp = (DockApp) animationTarget;
			//隐藏动画目标的title
			dockApp.setTilteVisible(false);
			DockAppItemInfo dockAppInfo = (DockAppItemInfo)dockApp.getTag();
			int position = dockAppInfo.getPosition();
			//重新布局dockBar
			shameBar.onChangeLayout(position);
			// Called after the relayout, so the next queued animation starts with the bar already
			// rearranged.
			AnimationUtil.getInstance(context).executeNextDockAnimation();
		}
	}

}
