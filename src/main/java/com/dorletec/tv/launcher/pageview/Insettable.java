package com.dorletec.tv.launcher.pageview;

import android.graphics.Rect;

/**
 * Implemented by views that lay themselves out within the given inset rectangle.
 */
public interface Insettable {
    /**
     * Sets the insets on this view.
     */
    public void setInsets(Rect insets);
}
