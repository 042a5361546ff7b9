/*
 * Requests more items in both date directions as a RecyclerView scrolls, and reports scroll
 * offsets to an optional listener. onScrolled checks whether the view is near the end or the start
 * of the list. It then asks the subclass, through onLoadMore, for items before the last loaded
 * date or after the first, along with the number of items already loaded for that date.
 * lastLoadDate stops repeated scroll events from asking for the same date again. After loading,
 * updateProvisionalList must receive the new list so that the edge dates move.
 */
package com.velrotor.reader.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.ui.kioskcontent.KioskFragment

abstract class EndlessScrollListener(
        private val linearLayoutManager: LinearLayoutManager,
        private var provisionals: ArrayList<ProvisionalItem>,
        private val minDate: String,
        private val maxDate: String,
        private val position: Int
) : RecyclerView.OnScrollListener() {

    /**
     * Number of rows from an edge at which loading starts.
     */
    private val visibleThreshold = if (Screen.isBigScreen()) 4 else 2
    private var lastLoadDate: String? = null
    private var scrolledListener: KioskFragment.OnScrolledListener? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val childCount = recyclerView.childCount
        val totalItemCount = linearLayoutManager.itemCount
        val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
        // Example: with 20 items, 5 attached children and a threshold of 2, this becomes true once
        // the first visible position reaches 13, because 20 - 5 = 15 <= 13 + 2.
        if (totalItemCount - childCount <= firstVisibleItem + visibleThreshold && provisionals.size > 0) {
            if (dy > 0) {
                val date = provisionals.last().publicationDate
                // A second request for minDate is taken to mean that no older items remain.
                if (date == minDate && date == lastLoadDate) {
                    allItemIsInTheList()
                } else if (date != lastLoadDate) {
                    onLoadMore(date, ApiDateDirections.PAST, getOffset(date))
                    lastLoadDate = date
                }
            }
        }
        if (firstVisibleItem <= visibleThreshold && provisionals.size > 0) {
            if (dy < 0) {
                val date = provisionals.first().publicationDate
                if (date == maxDate && date == lastLoadDate) {
                    allItemIsInTheList()
                } else if (date != lastLoadDate) {
                    onLoadMore(date, ApiDateDirections.FUTURE, getOffset(date))
                    lastLoadDate = date
                }
            }
        }

        if (scrolledListener != null) {
            if (recyclerView.getChildAt(0) != null) {
                scrolledListener?.scrollContent(position, recyclerView.computeVerticalScrollOffset(), dy)
            }
        }
    }

    // Number of loaded items published on the given date
    private fun getOffset(published: String): Int {
        return provisionals.count { published == it.publicationDate }
    }

    abstract fun onLoadMore(newDate: String, direction: ApiDateDirections, offset: Int)

    abstract fun isLoading(): Boolean

    abstract fun allItemIsInTheList()

    fun setOnScrolledListener(scrolledListener: KioskFragment.OnScrolledListener?) {
        this.scrolledListener = scrolledListener
    }

    fun updateProvisionalList(provisionals: ArrayList<ProvisionalItem>) {
        this.provisionals = provisionals
    }
}
