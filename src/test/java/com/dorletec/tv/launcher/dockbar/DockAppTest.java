package com.dorletec.tv.launcher.dockbar;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static com.dorletec.tv.launcher.LauncherStart.cells;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.animation.AnimationUtil;
import com.dorletec.tv.launcher.animation.DockAnimation;
import com.dorletec.tv.launcher.audio.AudioUtil;
import com.dorletec.tv.launcher.pageview.TvCellChild;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DockAppTest {

	/** The scale the view's animation leaves at its end (1 when it has ended without filling after). */
	private static float endScale(View view) {
		Animation a = view.getAnimation();
		if (a == null) {
			return 1f;
		}
		a.initialize(10, 10, 10, 10);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(a.getDuration(), t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[0];
	}

	private static void key(ActLauncher launcher, int code) {
		// through the window's ViewRootImpl, which moves the focus for D-pad keys
		launcher.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		launcher.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void focusPlaysTheClickAndScalesUp() {
		// the box gives the home window the input focus
		ActLauncher launcher = boot().windowFocusChanged(true).get();
		// after the recommendations (5 s after the start) have rebuilt the page
		assertTrue(idleUntil(() -> cells(launcher).stream()
				.anyMatch(c -> "News Live".equals(text(c, R.id.cell_textview))), 20000));
		// the page's last cell, right of dock item 0
		List<TvCellChild> all = cells(launcher);
		TvCellChild cell = all.get(all.size() - 1);
		assertTrue(cell.requestFocus());
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(
				AudioUtil.getInstance(launcher), "soundPool"));
		assertTrue(sounds.wasResourcePlayed(R.raw.water));
		assertEquals(1.2f, endScale(cell), 0.01f);

		sounds.clearPlayed();
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.tv_dock_bar);
		for (int i = 0; i < 4 && !dock.hasFocus(); i++) {
			key(launcher, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		// the Live TV page is shown, so focus enters the dock at its item 0, not at the item below
		View item = dock.getChildAt(0);
		assertTrue(item.isFocused());
		assertTrue(sounds.wasResourcePlayed(R.raw.water));
		assertEquals(1.2f, endScale(item.findViewById(R.id.dockView)), 0.01f);
		assertEquals(1f, endScale(cell), 0.01f);

		key(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(dock.getChildAt(1).isFocused());
		assertEquals(1f, endScale(item.findViewById(R.id.dockView)), 0.01f);
	}

	/** A dock cell is found by an x inside it; queued dock zooms of each kind run one after another. */
	@Test
	public void dockCellByXAndQueuedZooms() {
		ActLauncher launcher = boot().get();
		DockBar dock = (DockBar) launcher.findViewById(R.id.tv_dock_bar);
		assertSame(dock.getChildAt(0), dock.getDockAppByIndex(dock.getXByIndex(0)));
		assertSame(dock.getChildAt(6), dock.getDockAppByIndex(dock.getXByIndex(6)));

		AnimationUtil util = AnimationUtil.getInstance(launcher);
		for (int type = util.TYPE_SECOND; type <= util.TYPE_FORTH; type++) {
			util.setType(type);
			View next = dock.getChildAt(2);
			next.setScaleX(1f);
			util.execute(new DockAnimation(launcher, dock.getChildAt(1), DockAnimation.TYPE_ANIMATION_ZOOM));
			util.execute(new DockAnimation(launcher, next, DockAnimation.TYPE_ANIMATION_ZOOM));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(1.25f, next.getScaleX(), 0.01f);
		}
	}
}
