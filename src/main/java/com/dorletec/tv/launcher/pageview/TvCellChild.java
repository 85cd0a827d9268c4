/*
 * A focusable grid tile that shows a shortcut's image and title. Focus plays a sound, enlarges the
 * tile to 1.2 times its size around its centre and draws a selection frame over it. Losing focus
 * shrinks it back. Pressing MENU while focused opens a popup dialog for the tile's shortcut.
 */
package com.dorletec.tv.launcher.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.tv.launcher.DialogPopView;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.audio.AudioUtil;
import com.dorletec.tv.launcher.config.TvCellConfig;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.Locale;

public class TvCellChild extends RelativeLayout {
    private static String TAG = "TvCellChild";
    private static boolean DEBUG = false;
    private static final int ANIMA_DURATION = 500;

    /**
     * Each tile builds its own animation instances. Both scale about the tile's centre over 500
     * ms, and the focus one keeps the enlarged size once it ends.
     */
    private Animation DEFAULT_FOCUSANIMA = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private Animation DEFAULT_UNFOCUSANIMA = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private TvChildImageView iv;
    private TextView tv;
    private Animation focusAnimation;
    private Animation unFocusAnimation;
    private Drawable select;
    private Rect drawRect;


    private TVShortcutInfo info;
    public TvCellChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvCellChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DEFAULT_FOCUSANIMA.setDuration(ANIMA_DURATION);
        DEFAULT_FOCUSANIMA.setFillAfter(true);
        DEFAULT_UNFOCUSANIMA.setDuration(ANIMA_DURATION);
        DEFAULT_FOCUSANIMA.setFillAfter(true);

        this.focusAnimation = DEFAULT_FOCUSANIMA;
        this.unFocusAnimation = DEFAULT_UNFOCUSANIMA;
        this.select = getResources().getDrawable(R.drawable.content_select);
        this.drawRect = new Rect();

        setClickable(true);
        setFocusable(true);
        // Blocking descendant focus keeps focus on the tile itself, and the selection frame and
        // the MENU key both depend on that.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain the cell_image and cell_textview children. setItem()
        // relies on them, so it must be called only after inflation.
        this.iv  = (TvChildImageView)findViewById(R.id.cell_image);
        this.tv = (TextView)findViewById(R.id.cell_textview);

        TvCellConfig config = TvCellConfig.getInstance();
        //重新修改tv的边距
        LayoutParams tvParams = (LayoutParams)this.tv.getLayoutParams();
        tvParams.leftMargin = config.cellTextMarginLeft;
        tvParams.rightMargin = config.cellTextMarginRight;
        tvParams.bottomMargin = config.cellTextMarginBottm;
        tv.setLayoutParams(tvParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn after the children so that it sits on top of the image and the text.
        super.dispatchDraw(canvas);

        if (isFocused()) {
            getDrawingRect(drawRect);
            select.setBounds(drawRect);
            select.draw(canvas);
        }
    }

    public void setItem(TVShortcutInfo info) {
        this.info = info;
        this.tv.setText(info.getTitleByLocale(Locale.getDefault()));
        this.iv.setItem(info);

    }

    public TVShortcutInfo getInfo() {
        return info;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    @TargetApi(11)
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            AudioUtil.getInstance(getContext()).play("keyWater");
            startFocusAnimation();
        } else {
            startUnFocusAnimation();
        }
    }

    private void startFocusAnimation() {
        // Clearing first stops any running scale, so quick focus changes restart from this
        // animation.
        clearAnimation();
        if (focusAnimation != null) {
            startAnimation(focusAnimation);
        }
    }

    private void startUnFocusAnimation() {
        clearAnimation();
        if (unFocusAnimation != null) {
            startAnimation(unFocusAnimation);
        }
    }

    /**
     * <p/>
     * direction : the direction which focus moves, 33:up,66:right,130:down,
     * 17:left
     */

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (DEBUG) {
            Log.d(TAG, "requestFocus");
        }
        boolean getFocus = super
                .requestFocus(direction, previouslyFocusedRect);
        return getFocus;
    }

    /**
     * MENU is always reported as handled, even when the tile is not focused and no dialog opens.
     * Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (isFocused()) {
                    TVShortcutInfo info = getInfo();
                    final DialogPopView popView = (DialogPopView)LayoutInflater.from(getContext()).inflate(R.layout.dialogview, null);
                    popView.setInfo(info);
                    RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(getContext());
                    builder.setView(popView);
                    RuiAlertDialog dialog = builder.create();
                    dialog.show();
                    // The popup gets its dialog only after show(). Its size then comes from
                    // dimension resources, with fractions cut off by the int cast.
                    popView.setDialog(dialog);
                    Window dialogWindow = dialog.getWindow();
                    int width = (int)getResources().getDimension(R.dimen.popViewWidth);
                    int height = (int)getResources().getDimension(R.dimen.popViewHeight);
                    dialogWindow
                            .setLayout(
                                    width,
                                    height);
                }
                result = true;
            }
            break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
