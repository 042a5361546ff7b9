package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.ViewHolder

/**
 * Each getter re-runs findViewById on every access. Nothing is cached, and as? gives null when the
 * id is absent.
 */
class PodcastModuleViewHolder(val view: View) : ViewHolder(view) {
    // The episode list needs a layout manager; a layout's app:layoutManager is not read here, because aapt
    // cannot give that attribute the id the given androidx/recyclerview/R.java holds.
    init { getPodcastModuleRecyclerView()?.layoutManager = LinearLayoutManager(view.context) }

    fun getPodcastModuleCard() = view.findViewById<View>(R.id.kiosk_podcast_module_card) as? MaterialCardView
    fun getPodcastModuleContainer() = view.findViewById<View>(R.id.kiosk_podcast_module_container) as? ConstraintLayout
    fun getModuleTitleTextView() = view.findViewById<View>(R.id.podcast_module_title) as? TextView
    fun getShowAllButton() = view.findViewById<View>(R.id.podcast_card_show_all) as? Button
    fun getPodcastModuleRecyclerView() = view.findViewById<View>(R.id.kiosk_podcast_card) as? RecyclerView
}
