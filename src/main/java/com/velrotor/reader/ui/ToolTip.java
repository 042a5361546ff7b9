/*
 * Holds the settings a ToolTipView reads when it is built. The with methods return this, so
 * settings can be chained.
 */
package com.velrotor.reader.ui;

import android.graphics.Color;
import android.view.View;

/** What a {@link ToolTipView} shows: its content, colour, shadow and how it appears. */
public class ToolTip {

    /**
     * FROM_TOP slides the tip down by the anchor's height, FROM_MASTER_VIEW fades it in, and NONE
     * shows it at once.
     */
    public enum AnimationType {
        FROM_TOP, FROM_MASTER_VIEW, NONE
    }

    private View mContentView;
    /**
     * Defaults are a white background, no shadow and the fade-in of FROM_MASTER_VIEW.
     */
    private int mColor = Color.WHITE;
    private boolean mShadow;
    private AnimationType mAnimationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withContentView(View view) {
        mContentView = view;
        return this;
    }

    public ToolTip withColor(int color) {
        mColor = color;
        return this;
    }

    public ToolTip withShadow() {
        mShadow = true;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        mAnimationType = animationType;
        return this;
    }

    View getContentView() {
        return mContentView;
    }

    int getColor() {
        return mColor;
    }

    boolean hasShadow() {
        return mShadow;
    }

    AnimationType getAnimationType() {
        return mAnimationType;
    }
}
