/*
 * An ImageView that measures itself to a set width:height ratio. setAspectRatio stores the ratio
 * and requests a new layout only when it changes. onMeasure uses plain ImageView measuring until
 * both parts are positive. It derives the width from an exact height when the width is not exact,
 * and otherwise derives the height from the width's spec size.
 */
package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the given width:height ratio: the height follows the width, or the width follows a fixed
 * height.
 */
public class AspectImageView extends ImageView {
    private int mAspectWidth;
    private int mAspectHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        if (width != mAspectWidth || height != mAspectHeight) {
            mAspectWidth = width;
            mAspectHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectWidth <= 0 || mAspectHeight <= 0) {
            // Both fields start at 0, so a view with no ratio set measures like an ordinary
            // ImageView.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: with ratio 16:9 and an exact height of 90, the width is 160. Integer
            // division truncates.
            setMeasuredDimension(height * mAspectWidth / mAspectHeight, height);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: with ratio 16:9 and width 320, the height is 180. The spec size is used
            // even when the mode is not EXACTLY.
            setMeasuredDimension(width, width * mAspectHeight / mAspectWidth);
        }
    }
}
