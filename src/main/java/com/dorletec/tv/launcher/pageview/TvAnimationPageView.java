/*
 * Turns the switch between two adjacent pages into a rotation about the Y axis, like a cube
 * turning. The base class does the scrolling first, and then, for direction 1 only, the outgoing
 * and incoming pages are rotated in step with the scroll fraction.
 */
package com.dorletec.tv.launcher.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TvAnimationPageView extends TvPageView {
    public TvAnimationPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TvAnimationPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvAnimationPageView(Context context) {
        super(context);
    }

    /**
     * 两个相邻的 child 之间进行 Y轴的翻转
     */
    @Override
    @TargetApi(12)
    protected void scrollTo(int mCurScreen, int whichScreen, int whichDirection, float percent) {
        super.scrollTo(mCurScreen, whichScreen, whichDirection, percent);

        final View outView = getChildAt(mCurScreen);
        final View inView = getChildAt(whichScreen);

        // A large camera distance lowers the perspective distortion of the rotated pages.
        outView.setCameraDistance(8000);
        inView.setCameraDistance(8000);

        if (mCurScreen == whichScreen) {
            // Reset the last view we looked at
            inView.getMatrix().postRotate(0);
            return;
        }

        switch (whichDirection) {
            case 1:
                // As percent goes from 0 to 1, the outgoing page turns from 0 to -90 degrees and
                // the incoming page from 90 to 0. At 0.5 both stand at 45 degrees on opposite
                // sides, pivoting at 75% and 25% of their widths.
                outView.setRotationY(-90 * percent);
                outView.setPivotX(outView.getWidth() * 0.75f);
                outView.setPivotY(outView.getHeight() * 0.5f);

                inView.setRotationY(90 - 90 * percent);
                inView.setPivotX(inView.getWidth() * 0.25f);
                inView.setPivotY(inView.getHeight() * 0.5f);

                break;
            default:
                break;
        }

    }
}
