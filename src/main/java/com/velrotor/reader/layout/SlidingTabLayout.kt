/*
 * Draws a scrollable row of tabs for a ViewPager and keeps it in step with the pager through its
 * own page change listener. setCustomTabView has to be called before setViewPager, since each tab
 * is inflated from that layout and text view id. As the pager scrolls, TabStrip slides the drawn
 * indicator between the current and the next tab, and the row scrolls along. A selection updates
 * every tab's selected state. Each pager event is forwarded to the external listener when one is
 * set, the offset listener gets a clamped value, and selections also reach a registered kiosk
 * adapter.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter

/**
 * A row of tabs, one per page of a ViewPager, with a strip under the selected tab that follows
 * the swipe. Page changes are passed on to the listener set with setOnPageChangeListener, then to
 * a registered kiosk adapter.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface SlidingTabLayoutPageOffsetListener {
        /**
         * The offset of the swipe between the first and the second page; 1 past the second.
         */
        fun pageScrolled(positionOffset: Float)
    }

    /**
     * The only child of the scroll view; it holds the tabs and draws the indicator.
     */
    private val tabStrip = TabStrip(context)
    private var tabViewLayoutId = 0
    private var tabViewTextViewId = 0
    private var viewPager: ViewPager? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var pageOffsetListener: SlidingTabLayoutPageOffsetListener? = null
    private var kioskAdapter: KioskFragmentAdapter? = null
    private val pagerListener = PagerListener()

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the strip to the view's width when the tabs together are narrower than it.
        isFillViewport = true
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setCustomTabView(layoutResId: Int, textViewId: Int) {
        tabViewLayoutId = layoutResId
        tabViewTextViewId = textViewId
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        // Applied per tab by index in onDraw; invalidate asks for the redraw.
        tabStrip.colors = colors
        tabStrip.invalidate()
    }

    fun setPageOffsetListener(listener: SlidingTabLayoutPageOffsetListener?) {
        pageOffsetListener = listener
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageChangeListener = listener
    }

    fun registerPagerToUpdatePosition(adapter: KioskFragmentAdapter?) {
        kioskAdapter = adapter
    }

    /**
     * Builds one tab per page of the pager's current adapter; call again after a new adapter.
     */
    fun setViewPager(pager: ViewPager?) {
        // Detaches from the previous pager first, so its events stop reaching this row, and drops
        // the old tabs. A null pager, or one without an adapter, leaves the row empty.
        viewPager?.removeOnPageChangeListener(pagerListener)
        tabStrip.removeAllViews()
        viewPager = pager
        val adapter = pager?.adapter ?: return
        pager.addOnPageChangeListener(pagerListener)
        for (i in 0 until adapter.count) {
            // requireViewById throws when the inflated tab has no view with tabViewTextViewId.
            val tab = LayoutInflater.from(context).inflate(tabViewLayoutId, tabStrip, false)
            tab.requireViewById<TextView>(tabViewTextViewId).text = adapter.getPageTitle(i)
            // Each tab captures its own index, so tapping it selects that page in the pager.
            tab.setOnClickListener { pager.currentItem = i }
            tab.isSelected = i == pager.currentItem
            tabStrip.addView(tab)
        }
        // Places the indicator under the pager's current page, with no offset.
        tabStrip.select(pager.currentItem, 0f)
    }

    private inner class PagerListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            tabStrip.select(position, positionOffset)
            // Scrolls so the tab's left edge, plus the swiped share of its width, sits one tab
            // width from the row's start. A 200 px tab at left 400, half swiped, scrolls to 400 +
            // 100 − 200 = 300.
            tabStrip.getChildAt(position)?.let { scrollTo(it.left + (positionOffset * it.width).toInt() - it.width, 0) }
            // At position 0 the offset passes through, from 0 to 1 over the first swipe; at any
            // later position it is fixed at 1.
            pageOffsetListener?.pageScrolled(if (position == 0) positionOffset else 1f)
            pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            for (i in 0 until tabStrip.childCount) {
                tabStrip.getChildAt(i).isSelected = i == position
            }
            pageChangeListener?.onPageSelected(position)
            // The kiosk adapter hears of the selection after the external listener.
            kioskAdapter?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            pageChangeListener?.onPageScrollStateChanged(state)
        }
    }

    private class TabStrip(context: Context) : LinearLayout(context) {
        var colors = intArrayOf(Color.WHITE)
        private val paint = Paint()
        /**
         * 3 dp in pixels: on a screen of density 2, that is 6 px.
         */
        private val thickness = 3 * resources.displayMetrics.density
        private var position = 0
        private var offset = 0f

        init {
            // LinearLayout skips onDraw by default; this turns it back on so the indicator is
            // drawn.
            setWillNotDraw(false)
        }

        fun select(position: Int, offset: Float) {
            this.position = position
            this.offset = offset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // No tab at the position, as before any tabs exist, draws nothing.
            val tab = getChildAt(position) ?: return
            var left = tab.left.toFloat()
            var right = tab.right.toFloat()
            val next = getChildAt(position + 1)
            // Moves both edges toward the next tab's edges. At offset 0.25, a tab spanning 0–100
            // with the next at 100–300 gives a bar from 25 to 150.
            if (offset > 0f && next != null) {
                left += (next.left - left) * offset
                right += (next.right - right) * offset
            }
            // The colour is picked by position modulo the colour count, so a single colour serves
            // every tab. The bar fills the bottom thickness pixels of the strip.
            paint.color = colors[position % colors.size]
            canvas.drawRect(left, height - thickness, right, height.toFloat(), paint)
        }
    }
}
