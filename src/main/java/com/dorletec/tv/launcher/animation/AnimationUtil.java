/*
 * Runs dock animations one at a time through a FIFO queue and builds the scale and rotation
 * sequences applied to dock items. execute enqueues a DockAnimation and starts it only when
 * nothing else is queued. The last listener of each sequence calls executeNextDockAnimation, which
 * drops the finished head and starts the next entry. A single process-wide instance holds the
 * queue, and the effect type is static, so setType affects every later startDockBarAnimation call.
 */
package com.dorletec.tv.launcher.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.dorletec.tv.launcher.config.TvCellConfig;
import com.dorletec.tv.launcher.dockbar.ShameBar;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnimationUtil {

	/**
	 * Created lazily on the first getInstance call and keeps that call's context; contexts passed
	 * to later calls are ignored.
	 */
	private static AnimationUtil animationUtil = null;
	private Context context = null;
	/**
	 * The head of the queue is the animation currently running; it stays queued until its listener
	 * chain calls executeNextDockAnimation.
	 */
	private Queue<DockAnimation> queue = new ConcurrentLinkedQueue<DockAnimation>();
	public final int TYPE_FIRST = 0;
	public final int TYPE_SECOND = 1;
	public final int TYPE_THIRD = 2;
	public final int TYPE_FORTH = 3;
	/**
	 * Static, so one setting chooses the effect for all callers; it defaults to 0, which selects
	 * TYPE_FIRST.
	 */
	private static int animationValueType;

	public static AnimationUtil getInstance(Context context) {
		if (animationUtil == null) {
			animationUtil = new AnimationUtil(context);
		}
		return animationUtil;
	}

	private AnimationUtil(Context context) {
		this.context = context;
	}

	public void addAnimationInfo(DockAnimation animationInfo) {
		queue.add(animationInfo);
	}

	private DockAnimation peekDockAnimation() {
		if (!queue.isEmpty()) {
			return queue.peek();
		}
		return null;
	}

	/**
	 * The size check comes after the add, so a new animation starts at once only when the queue
	 * was empty; otherwise it waits until executeNextDockAnimation reaches it.
	 */
	public void execute(DockAnimation animationInfo) {

		addAnimationInfo(animationInfo);

		if (queue.size() == 1) {
			DockAnimation animation = peekDockAnimation();
			if (animation != null) {
				animation.startDockAnimation();
			}
		}
	}

	public void executeNextDockAnimation() {
		// Removes the finished head. On an empty queue peek returns null and remove(null) removes
		// nothing.
		queue.remove(queue.peek());
		if (!queue.isEmpty()) {
			DockAnimation animation = peekDockAnimation();
			if (animation != null) {
				animation.startDockAnimation();
			}
		}

	}
	
	public void setType(int type) {
		animationValueType = type;
	}
	
	/**
	 * The 200 ms translation runs on the dock bar view, but the listener receives the app view and
	 * no follow-up. When it ends, the listener hides that app's title, relays out the bar at the
	 * app's position and advances the queue.
	 */
	public void startTranslateAnimation(View app, int xDelta, ShameBar shameBar) {
		TranslateAnimation translateAnim = null;
		final View appItemView = app;
		final View animationTarget = shameBar.getView();
		translateAnim = new TranslateAnimation(0, xDelta, 0, 0);
		translateAnim.setDuration(200);
		CustomAnimationListener listener = new CustomAnimationListener(context, appItemView, null, shameBar);
		translateAnim.setAnimationListener(listener);
		animationTarget.startAnimation(translateAnim);
	}
	
	/**
	 * Type values outside TYPE_FIRST to TYPE_FORTH start nothing.
	 */
	public void startDockBarAnimation(View app) {
		
		
		switch (animationValueType) {
		case TYPE_FIRST:
			startDockFirst(app);
			break;
		case TYPE_SECOND:
			startDockSecond(app);
			break;
		case TYPE_THIRD:
			startDockThird(app);
			break;
		case TYPE_FORTH:
			startDockFouth(app);
			break;
		default:
			break;
		}
		
		
	}
	
	// 工作台Dock程序动画1
	private void startDockFirst(View animationTarget) {

		// Three 150 ms steps are chained through CustomAnimatorListener: shrink to 0.4, grow to
		// 1.8, then settle at 1.25, 450 ms in all. Each single-value ObjectAnimator starts from
		// the view's current scale. The last listener has no follow-up, so it sets the title
		// visibility and advances the queue.
		ObjectAnimator sacleinx = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 0.4f);
		ObjectAnimator sacleiny = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 0.4f);
		AnimatorSet scalein = new AnimatorSet();
		scalein.play(sacleinx).with(sacleiny);
		scalein.setDuration(150);

		ObjectAnimator sacleoutx = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 1.8f);
		ObjectAnimator sacleouty = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 1.8f);
		AnimatorSet scaleout = new AnimatorSet();
		scaleout.play(sacleoutx).with(sacleouty);
		scaleout.setDuration(150);

		ObjectAnimator sacleinx2 = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 1.25f);
		ObjectAnimator sacleiny2 = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 1.25f);
		AnimatorSet scalein2 = new AnimatorSet();
		scalein2.play(sacleinx2).with(sacleiny2);
		scalein2.setDuration(150);

		CustomAnimatorListener scaleOutListener = new CustomAnimatorListener(
				context, animationTarget, scaleout);
		CustomAnimatorListener scaleIn2Listener = new CustomAnimatorListener(
				context, animationTarget, scalein2);
		CustomAnimatorListener finalListener = new CustomAnimatorListener(
				context, animationTarget, null);
		scalein.addListener(scaleOutListener);
		scaleout.addListener(scaleIn2Listener);
		scalein2.addListener(finalListener);
		scalein.start();
	}

	// 工作台Dock程序动画2旋转1
	private void startDockSecond(View animationTarget) {

		// Spins from 0 to 360 degrees while shrinking to 0.25 over 300 ms, then spins back to 0
		// while growing to 1.25 over another 300 ms; the listener chain works as in
		// startDockFirst.
		ObjectAnimator sacleinx = ObjectAnimator.ofFloat(animationTarget,
				"rotation", 0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f);
		ObjectAnimator sacleiny = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 0.25f);
		ObjectAnimator sacleinz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 0.25f);
		AnimatorSet scalein = new AnimatorSet();
		scalein.play(sacleinx).with(sacleiny).with(sacleinz);
		scalein.setDuration(300);

		ObjectAnimator sacleoutx = ObjectAnimator.ofFloat(animationTarget,
				"rotation", 360f, 315f, 270f, 225f, 180f, 135f, 90f, 45f, 0f);
		ObjectAnimator sacleouty = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 1.25f);
		ObjectAnimator sacleoutz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 1.25f);
		AnimatorSet scaleout = new AnimatorSet();
		scaleout.play(sacleoutx).with(sacleouty).with(sacleoutz);
		scaleout.setDuration(300);

		CustomAnimatorListener scaleOutListener = new CustomAnimatorListener(
				context, animationTarget, scaleout);
		CustomAnimatorListener finalListener = new CustomAnimatorListener(
				context, animationTarget, null);
		scalein.addListener(scaleOutListener);
		scaleout.addListener(finalListener);
		scalein.start();

	}
	
	/**
	 * 工作台Dock程序动画2旋转2
	 * @param animationTarget
	 */
	private void startDockThird(View animationTarget) {

		// Same two-step shape as startDockSecond, but flips twice around the X axis to 720 degrees
		// and back.
		ObjectAnimator sacleinx = ObjectAnimator.ofFloat(animationTarget,
				"rotationX", 0f, 360f, 720f);
		ObjectAnimator sacleiny = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 0.25f);
		ObjectAnimator sacleinz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 0.25f);
		AnimatorSet scalein = new AnimatorSet();
		scalein.play(sacleinx).with(sacleiny).with(sacleinz);
		scalein.setDuration(300);

		ObjectAnimator sacleoutx = ObjectAnimator.ofFloat(animationTarget,
				"rotationX", 720f, 360f, 0f);
		ObjectAnimator sacleouty = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 1.25f);
		ObjectAnimator sacleoutz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 1.25f);
		AnimatorSet scaleout = new AnimatorSet();
		scaleout.play(sacleoutx).with(sacleouty).with(sacleoutz);
		scaleout.setDuration(300);

		CustomAnimatorListener scaleOutListener = new CustomAnimatorListener(
				context, animationTarget, scaleout);
		CustomAnimatorListener finalListener = new CustomAnimatorListener(
				context, animationTarget, null);
		scalein.addListener(scaleOutListener);
		scaleout.addListener(finalListener);
		scalein.start();

	}
	/**
	 * 工作台Dock程序动画2旋转3
	 * @param animationTarget
	 */
	private void startDockFouth(View animationTarget) {

		// Same as startDockThird, but the flips go around the Y axis.
		ObjectAnimator sacleinx = ObjectAnimator.ofFloat(animationTarget,
				"rotationY", 0f, 360f, 720f);
		ObjectAnimator sacleiny = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 0.25f);
		ObjectAnimator sacleinz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 0.25f);
		AnimatorSet scalein = new AnimatorSet();
		scalein.play(sacleinx).with(sacleiny).with(sacleinz);
		scalein.setDuration(300);

		ObjectAnimator sacleoutx = ObjectAnimator.ofFloat(animationTarget,
				"rotationY", 720f, 360f, 0f);
		ObjectAnimator sacleouty = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", 1.25f);
		ObjectAnimator sacleoutz = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", 1.25f);
		AnimatorSet scaleout = new AnimatorSet();
		scaleout.play(sacleoutx).with(sacleouty).with(sacleoutz);
		scaleout.setDuration(300);

		CustomAnimatorListener scaleOutListener = new CustomAnimatorListener(
				context, animationTarget, scaleout);
		CustomAnimatorListener finalListener = new CustomAnimatorListener(
				context, animationTarget, null);
		scalein.addListener(scaleOutListener);
		scaleout.addListener(finalListener);
		scalein.start();

	}

	/**
	 * 动画还原
	 */
	public void restoreDockAnimation(View animationTarget) {
		// The target scale is the configured dock size divided by the view's laid-out size, for
		// example 120 / 150 = 0.8. getWidth ignores scale, so the view ends up drawn at the
		// configured size whatever its scale was before.
		int dockItemWidth = TvCellConfig.getInstance().dockItemWidth;
		int dockItemHeight = TvCellConfig.getInstance().dockItemHeight;
		int currentWidth = animationTarget.getWidth();
		int currentHeight = animationTarget.getHeight();
		float scalex = (float) dockItemWidth / currentWidth;
		float scaley = (float) dockItemHeight / currentHeight;

		ObjectAnimator sacleinx = ObjectAnimator.ofFloat(animationTarget,
				"scaleX", scalex);
		ObjectAnimator sacleiny = ObjectAnimator.ofFloat(animationTarget,
				"scaleY", scaley);
		AnimatorSet scalein = new AnimatorSet();
		scalein.play(sacleinx).with(sacleiny);
		scalein.setDuration(150);
		CustomAnimatorListener scaleOutListener = new CustomAnimatorListener(
				context, animationTarget, null);
		scalein.addListener(scaleOutListener);
		scalein.start();

	}
}
