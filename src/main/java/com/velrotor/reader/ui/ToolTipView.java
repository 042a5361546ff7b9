/*
 * Draws a ToolTip as a coloured frame holding its content view, placed just below an anchor view.
 * The constructor positions and animates the tip. A tap or a call to remove detaches it from its
 * parent and calls the ViewGoneCallback. A tap then also notifies the
 * OnToolTipViewClickedListener.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A tool tip shown under a view of a {@link ToolTipRelativeLayout}; a tap on it removes it. */
public class ToolTipView extends FrameLayout implements View.OnClickListener {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    public interface ViewGoneCallback {
        void viewGone();
    }

    private OnToolTipViewClickedListener mListener;
    private ViewGoneCallback mViewGoneCallback;

    ToolTipView(Context context, ToolTip toolTip, View anchor, ViewGoneCallback viewGoneCallback) {
        super(context);
        mViewGoneCallback = viewGoneCallback;
        setBackgroundColor(toolTip.getColor());
        if (toolTip.hasShadow()) {
            // Adds 8dp of elevation: at density 2.0 that is 16 pixels.
            setElevation(8 * context.getResources().getDisplayMetrics().density);
        }
        View content = toolTip.getContentView();
        if (content != null) {
            addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setOnClickListener(this);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // X is clamped after each layout, once the widths are known. Example: an anchor at x 900
        // in a 1080-wide parent with a 300-wide tip gives min(900, 780) = 780, and x is never less
        // than 0.
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                setX(Math.max(0, Math.min(location[0], ((View) getParent()).getWidth() - getWidth()))));
        // The tip's top sits at the anchor's bottom edge.
        setY(location[1] + anchor.getHeight());
        if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
            // Starts one anchor height higher and slides down into place.
            setTranslationY(getTranslationY() - anchor.getHeight());
            animate().translationYBy(anchor.getHeight());
        } else if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW) {
            setAlpha(0f);
            animate().alpha(1f);
        }
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        mListener = listener;
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The callback runs after the tip is detached, so it sees the tip already gone.
        if (mViewGoneCallback != null) {
            mViewGoneCallback.viewGone();
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is called after remove, with the tip already detached.
        remove();
        if (mListener != null) {
            mListener.onToolTipViewClicked(this);
        }
    }
}
