/*
 * Gives a fragment pager one RssDetailFragment per FullRSS entry. The list size is the page count,
 * and each entry's category is its page title. Positions must fall within 0 until rssList.size.
 */
package com.velrotor.reader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.fragments.RssDetailFragment

class RssPagerAdapter internal constructor(fm: FragmentManager, private val rssList: List<FullRSS>) :
        RegisteringFragmentStatePagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return RssDetailFragment.newInstance(rssList[position])
    }

    override fun getCount(): Int {
        return rssList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return rssList[position].category
    }

}
