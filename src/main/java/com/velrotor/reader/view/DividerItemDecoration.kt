/*
 * Reads the theme's listDivider drawable once. getItemOffsets reserves space after every item for
 * it, and onDraw paints it beneath the items, after each visible child except the last. Any
 * orientation other than VERTICAL is treated as horizontal.
 */
package com.velrotor.reader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider between the rows (VERTICAL) or columns (HORIZONTAL) of a list.
 */
class DividerItemDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * The TypedArray is recycled once the drawable has been taken. A theme without the attribute
     * leaves divider null, and then nothing is reserved or drawn.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    /**
     * At least 1 px, since drawables without a size report an intrinsic size of -1. Read only
     * after divider has been found non-null.
     */
    private val size: Int
        get() = maxOf(1, if (orientation == RecyclerView.VERTICAL) divider!!.intrinsicHeight else divider!!.intrinsicWidth)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom + params.bottomMargin
                drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + size)
            } else {
                val left = child.right + params.rightMargin
                drawable.setBounds(left, parent.paddingTop, left + size, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) {
            outRect.setEmpty()
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size)
        } else {
            outRect.set(0, 0, size, 0)
        }
    }
}
