/*
 * Holds the appendix list and optional title of a kiosk appendix card, found in mView, and
 * attaches a start-gravity snap helper so a scrolled list settles with a row aligned to its start
 * edge.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.velrotor.reader.R

class AppendixCardViewHolder (itemView: View): ViewHolder(itemView) {
    val appendixRecyclerView: RecyclerView = mView.findViewById(R.id.appendix_recycler_view)
    val titleView: TextView? = mView.findViewById(R.id.kiosk_appendix_card_title)

    init {
        GravitySnapHelper(Gravity.START).attachToRecyclerView(appendixRecyclerView)
    }
}
