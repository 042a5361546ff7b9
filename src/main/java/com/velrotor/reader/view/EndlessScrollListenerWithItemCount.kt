package com.velrotor.reader.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when a downward scroll nears the end of the list, or reports that the
 * list is complete once it holds the total amount of items (when that is known).
 */
abstract class EndlessScrollListenerWithItemCount(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private var totalAmountOfItems = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount - 1) {
            if (totalAmountOfItems in 1..itemCount) {
                allItemIsInTheList()
            } else {
                onLoadMore()
            }
        }
    }

    fun setTotalAmountOfItems(totalAmountOfItems: Int) {
        this.totalAmountOfItems = totalAmountOfItems
    }

    abstract fun onLoadMore()

    abstract fun allItemIsInTheList()

    private companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
