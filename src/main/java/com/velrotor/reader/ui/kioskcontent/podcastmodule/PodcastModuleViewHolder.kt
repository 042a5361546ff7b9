package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.ViewHolder

/**
 * Each getter re-runs findViewById on every access. Nothing is cached, and as? gives null when the
 * id is absent.
 */
class PodcastModuleViewHolder(val view: View) : ViewHolder(view) {
    fun getPodcastModuleCard() = view.findViewById<View>(R.id.kiosk_podcast_module_card) as? MaterialCardView
    fun getPodcastModuleContainer() = view.findViewById<View>(R.id.kiosk_podcast_module_container) as? ConstraintLayout
    fun getModuleTitleTextView() = view.findViewById<View>(R.id.podcast_module_title) as? TextView
    fun getShowAllButton() = view.findViewById<View>(R.id.podcast_card_show_all) as? Button
    fun getPodcastModuleRecyclerView() = view.findViewById<View>(R.id.kiosk_podcast_card) as? RecyclerView
}
