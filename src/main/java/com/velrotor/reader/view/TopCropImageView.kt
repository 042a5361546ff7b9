/*
 * Re-applies a scale-only image matrix whenever the frame or the drawable changes. The image then
 * covers the view, and because there is no translation, its top-left corner stays at the view's
 * top-left.
 */
package com.velrotor.reader.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * With scale type MATRIX, fills the view like CENTER_CROP but keeps the top of the image.
 */
class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        applyTopCrop()
        return changed
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyTopCrop()
    }

    private fun applyTopCrop() {
        val image = drawable ?: return
        if (scaleType != ScaleType.MATRIX || width == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) {
            return
        }
        // The larger ratio covers the view. A 500×1000 image in a 1000×500 view scales by 2 to
        // 1000×2000, showing its top 500 px.
        val scale = maxOf(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        imageMatrix = Matrix().apply { setScale(scale, scale) }
    }
}
