/*
 * Spreads RSS items over pager pages, each shown by an RssContentFragment. The init block fills
 * the parallel lists titles and rssData once, either with one page per category that has items or
 * with a single page holding everything. getCount, getItem and getPageTitle then read both lists
 * by position.
 */
package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.adapters.RegisteringSupportFragmentPagerAdapter
import com.velrotor.reader.base.model.FullRSS

open class RssFragmentAdapter(supportFragmentManager: FragmentManager, rssItems: List<FullRSS>?, private val categories: List<String>?) : RegisteringSupportFragmentPagerAdapter(supportFragmentManager) {

    private val titles: MutableList<String> = mutableListOf()
    private val rssData: MutableList<List<FullRSS>> = mutableListOf()

    /**
     * Category mode needs the resource flag and at least two categories. With a single category,
     * all items share one page.
     */
    private fun useCategories(): Boolean = Application.getVR()
            .getBoolean(R.bool.show_rss_tab_with_categories)
            && categories != null && categories.size > 1

    private fun addRssDataByCategory(rssItems: List<FullRSS>, categories: List<String>) {
        for (category in categories) {
            val rssDataForCategory = rssItems.filter { category == it.category }
            // Categories with no matching items get no page, which keeps titles and rssData
            // aligned by index. For example, categories [A, B, C] with items only in A and C give
            // two pages. Items whose category is not listed appear on no page.
            if (rssDataForCategory.isNotEmpty()) {
                titles.add(category)
                rssData.add(rssDataForCategory)
            }
        }
    }

    init {
        // Null or empty items leave both lists empty, so the adapter has zero pages.
        if (!rssItems.isNullOrEmpty()) {
            if (useCategories()) {
                addRssDataByCategory(rssItems, categories!!)
            } else {
                // Placeholder title. Outside category mode, getPageTitle returns R.string.rss
                // instead.
                titles.add("")
                rssData.add(rssItems)
            }
        }
    }

    override fun getItem(position: Int): Fragment = RssContentFragment.newInstance(rssData[position])

    override fun getCount(): Int {
        return rssData.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        val categoryTitle = titles[position]
        return if (useCategories()) categoryTitle else Application.getVR().getString(R.string.rss)
    }

}
