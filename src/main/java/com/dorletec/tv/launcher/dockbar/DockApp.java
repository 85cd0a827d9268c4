/*
 * A D-pad-focusable dock cell: it enlarges its icon when focused and shrinks it when focus leaves,
 * tints its background and title by focus and selection, and on click runs one of seven actions
 * picked by the position in its DockAppItemInfo tag. onFinishInflate must run before setImage,
 * setTitle or any focus change, since it looks up the icon and title views those use. Selecting a
 * cell reports it to the parent DockBar, which clears the previously selected cell. Focus arriving
 * from above is redirected to the cell that matches the launcher's shown fragment.
 */
package com.dorletec.tv.launcher.dockbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.audio.AudioUtil;
import com.dorletec.tv.launcher.config.TvCellConfig;

import java.util.Locale;

public class DockApp extends FrameLayout {

	/**
	 * Both scale animations run this many milliseconds.
	 */
	private static final int ANIMA_DURATION = 500;
	private ImageView iconImage;
	private TextView textView;

	private Animation focusAnimation;
	private Animation unFocusAnimation;

	/**
	 * Grows the icon to 120% about its center; fill-after keeps it enlarged once it ends, until
	 * the shrink animation runs.
	 */
	private Animation DEFAULT_FOCUSANIMA = new ScaleAnimation(1.0f, 1.2f, 1.0f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
			0.5f);

	/**
	 * Shrinks the icon from 120% back to normal size about its center, the counterpart of the
	 * focus animation.
	 */
	private Animation DEFAULT_UNFOCUSANIMA = new ScaleAnimation(1.2f, 1.0f,
			1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);

	public DockApp(Context context) {
		super(context);
		init();
	}

	public DockApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DockApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	/**
	 * Shared by all three constructors. Blocking descendant focus makes the whole cell a single
	 * focus target. Turning off focus in touch mode means a tap does not leave it focused, so the
	 * click handler grants focus itself.
	 */
	private void init() {

		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(false);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		DEFAULT_FOCUSANIMA.setDuration(ANIMA_DURATION);
		DEFAULT_FOCUSANIMA.setFillAfter(true);

		DEFAULT_UNFOCUSANIMA.setDuration(ANIMA_DURATION);
		DEFAULT_FOCUSANIMA.setFillAfter(true);

		// Both slots are non-null here; the start methods still check for null before use.
		focusAnimation = DEFAULT_FOCUSANIMA;
		unFocusAnimation = DEFAULT_UNFOCUSANIMA;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The casts below assume the dock_item layout puts dockViewParent directly inside this
		// FrameLayout and dockView inside that LinearLayout; sizes from TvCellConfig override the
		// XML sizes.
		LinearLayout linear = (LinearLayout) findViewById(R.id.dockViewParent);
		iconImage = (ImageView) findViewById(R.id.dockView);
		textView = (TextView) findViewById(R.id.dockTitle);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linear
				.getLayoutParams();
		lp.width = TvCellConfig.getInstance().dockItemWidth;
		lp.height = TvCellConfig.getInstance().dockItemHeight;
		linear.setLayoutParams(lp);

		android.widget.LinearLayout.LayoutParams iconLp = (android.widget.LinearLayout.LayoutParams) iconImage
				.getLayoutParams();
		iconLp.width = TvCellConfig.getInstance().dockIconWidth;
		iconLp.height = TvCellConfig.getInstance().dockIconHeight;
		iconImage.setLayoutParams(iconLp);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting runs dispatchSetSelected. Allowing focus in touch mode just for
				// requestFocus lets a tap move focus here as a D-pad press would, and it is turned
				// off again right after.
				v.setSelected(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				v.setFocusableInTouchMode(false);

				// The tag must be the DockAppItemInfo set by DockBar.createDockView; positions 0
				// to 6 pick an action and any other value does nothing.
				DockAppItemInfo info = (DockAppItemInfo) getTag();
				switch (info.getPosition()) {
				case 0:
					// The cases that call the launcher assume the context is the ActLauncher
					// activity that inflated this view.
					ActLauncher launcher = (ActLauncher) getContext();
					launcher.showLiveVideo();
					break;
				case 1:

					launcher = (ActLauncher) getContext();
					launcher.showDemantVideo();

					break;
				case 2:
					launcher = (ActLauncher) getContext();
					launcher.showMusic();
					break;
				case 3:
					launcher = (ActLauncher) getContext();
					launcher.showGame();
					break;
				case 4:
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = null;
					// Builds a key such as "zh_CN" from language and country; only that exact pair
					// picks the first URL, so "zh_TW" or "en_US" get the second.
					String locale = Locale.getDefault().getLanguage() + "_"
			                + Locale.getDefault().getCountry();

					if (locale.equals("zh_CN")) {
						content_url = Uri.parse("http://m.baidu.com/?from=YOUR_BAIDU_FROM_ID");
					} else {
						
						content_url = Uri.parse("http://google.com/");
					}

					intent.setData(content_url);
					
					// Goes through startActivitySafely, so a missing browser shows a toast instead
					// of crashing.
					startActivitySafely(intent);
					break;
				case 5:
					// Any failure to open system settings is logged and shown as a toast, so the
					// dock stays usable.
					try {
						Intent sintent = new Intent(Settings.ACTION_SETTINGS);
						getContext().startActivity(sintent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "找不到设置程序", Toast.LENGTH_SHORT)
							 .show();
					}
					break;
				case 6:
					launcher = (ActLauncher) getContext();
					launcher.showApps();
					break;

				}

			}
		});

	}
	/**
	 * Each failure, whether no matching activity, a SecurityException or any other exception, ends
	 * in the same toast. FLAG_ACTIVITY_NEW_TASK is added so the start also works from a
	 * non-activity context.
	 */
	public void startActivitySafely(Intent intent) {
    	try {
  	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	       getContext().startActivity(intent);
  	   } catch (ActivityNotFoundException e) {
  	       Toast.makeText(getContext(), "该应用未安装", Toast.LENGTH_SHORT).show();
  	   } catch (SecurityException e) {
  		   Toast.makeText(getContext(), "该应用未安装", Toast.LENGTH_SHORT).show();
  	       e.printStackTrace();
  	   } catch(Exception e){
  		   Toast.makeText(getContext(), "该应用未安装", Toast.LENGTH_SHORT).show();
  		   e.printStackTrace();
  	   }
          
    }
	public void setImage(int resId) {
		iconImage.setImageResource(resId);
	}

	public void setTitle(int resId) {
		textView.setText(resId);
	}

	/**
	 * INVISIBLE rather than GONE keeps the title's space, so hiding it does not shift the icon.
	 */
	public void setTilteVisible(boolean isVisible) {
		textView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus always plays the "keyWater" sound, sets the focus background and grows the
		// icon, selected or not. On losing focus a selected cell falls back to the selected
		// background, any other to transparent, and the icon shrinks.
		if (gainFocus) {
			AudioUtil.getInstance(getContext()).play("keyWater");
			iconImage.setBackgroundResource(R.drawable.fourc);
			startFocusAnimation();
		} else {

			if (isSelected()) {
				iconImage.setBackgroundResource(R.drawable.dockbar_selset_bg);
			} else {
				iconImage.setBackgroundColor(Color.TRANSPARENT);
			}
			startUnFocusAnimation();
		}
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		// Runs whenever setSelected is called on this cell. Selecting sets the selected background
		// and a blue title; deselecting restores the focus background if the cell is still
		// focused, else transparent, and a white title.
		super.dispatchSetSelected(selected);

		if (selected) {
			iconImage.setBackgroundResource(R.drawable.dockbar_selset_bg);
			textView.setTextColor(0xFF0099CC);

			ViewParent parent = getParent();
			if (parent != null) {
				((DockBar) parent).setSelectChild(this, true);
			}
		} else {
			if (isFocused()) {
				iconImage.setBackgroundResource(R.drawable.fourc);
			} else {
				iconImage.setBackgroundColor(Color.TRANSPARENT);
			}
			textView.setTextColor(Color.WHITE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	private void startFocusAnimation() {
		// The new animation replaces any icon animation already running, so a quick focus change
		// reverses the scale midway.
		clearAnimation();
		if (focusAnimation != null) {
			iconImage.startAnimation(focusAnimation);
		}
	}

	private void startUnFocusAnimation() {
		clearAnimation();
		if (unFocusAnimation != null) {
			iconImage.startAnimation(unFocusAnimation);
		}
	}

	/**
	 * Focus entering the dock from above, outside touch mode and with no child focused yet, goes
	 * to the cell for the shown fragment. Live video, video, music and game map to cells 0 to 3; any
	 * other status keeps the default search. The check against this avoids recursing into the same
	 * cell.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

		if (getParent() != null) {
			DockBar parent = (DockBar) getParent();

			// When focus moves down into the dock, send it to the item of the shown fragment
			if (direction == FOCUS_DOWN
					&& parent.getFocusedChild() == null && !isInTouchMode()) {
				ActLauncher launcher = (ActLauncher) getContext();
				int fragmentStatus = launcher.getShowFragmentStatus();
				switch (fragmentStatus) {
				case ActLauncher.FRAGMENT_LIVEVIDEO:
					// For example, with the music fragment shown and focus moving down onto cell
					// 0, focus goes to cell 2 instead; a request on cell 2 itself falls through to
					// the default search below.
					if (parent.getChildAt(0) != this) {
						return parent.getChildAt(0).requestFocus();
					}
					break;
				case ActLauncher.FRAGMENT_DEMANTVIDEO:
					if (parent.getChildAt(1) != this) {
						return parent.getChildAt(1).requestFocus();
					}
					break;
				case ActLauncher.FRAGMENT_MUSIC:
					if (parent.getChildAt(2) != this) {
						return parent.getChildAt(2).requestFocus();
					}
					break;
				case ActLauncher.FRAGMENT_GAME:
					if (parent.getChildAt(3) != this) {
						return parent.getChildAt(3).requestFocus();
					}
					break;

				}

			}
		}

		return super.requestFocus(direction, previouslyFocusedRect);
	}
}
