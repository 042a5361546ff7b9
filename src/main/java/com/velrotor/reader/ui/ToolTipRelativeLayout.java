/*
 * A layout that adds ToolTipView children over its content.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** The layer that holds the tool tips shown over a screen. */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the tip for the anchor view and adds it at wrap-content size. The returned view lets
     * the caller set a click listener or remove the tip.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view, ToolTipView.ViewGoneCallback viewGoneCallback) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view, viewGoneCallback);
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }
}
