/*
 * Chains property-animation steps: when one ends, it starts the given next Animator or view
 * Animation. If there is no next step, it sets a DockApp's title visibility and advances
 * AnimationUtil's dock animation queue.
 */
package com.dorletec.tv.launcher.animation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.dorletec.tv.launcher.dockbar.DockApp;

public class CustomAnimatorListener implements Animator.AnimatorListener {

	private Context context;
	private View target;
	private Object nextAnimator;
	public CustomAnimatorListener(Context context, View target,Object nextAnimation) {
		this.context = context;
		this.target = target;
		this.nextAnimator = nextAnimation;
	}
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (nextAnimator != null) {
			//如果是一个Animator则执行
			if (nextAnimator instanceof Animator) {
				((Animator) nextAnimator).start();
				//如果是一个View.Animation则
			} else if (nextAnimator instanceof Animation) {
				target.startAnimation((Animation) nextAnimator);
			}
		} else {
			//如果是DockApp，根据焦点决定title是否显示，然后执行下一个动画
				if (target instanceof DockApp) {
					DockApp app = (DockApp) target;
					if(app.isFocused()){
						app.setTilteVisible(false);
					}else {
						app.setTilteVisible(true);
					}
				}
			// Reached for any target type, so every chain without a follow-up ends by starting the
			// next queued dock animation.
			AnimationUtil.getInstance(context).executeNextDockAnimation();
		}

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

}
