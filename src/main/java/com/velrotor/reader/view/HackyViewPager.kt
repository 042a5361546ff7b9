package com.velrotor.reader.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that survives the "pointerIndex out of range" it throws on some multi-touch
 * gestures over zoomable children, and that can be given its page before its adapter.
 */
class HackyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var pendingItem = -1

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }

    /**
     * The page shown once an adapter is set.
     */
    fun setCurrentItemWhenAdapterIsNull(item: Int) {
        pendingItem = item
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter != null && pendingItem >= 0) {
            setCurrentItem(pendingItem, false)
            pendingItem = -1
        }
    }
}
