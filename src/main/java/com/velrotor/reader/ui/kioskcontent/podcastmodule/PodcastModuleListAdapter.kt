/*
 * Feeds a RecyclerView with PodcastKioskItem rows. Each row is inflated from one layout, and its
 * child views are looked up once in PodcastModuleItemViewHolder. Binding is handed straight to the
 * item at that position, which holds the row's state and its player subscription. submitList swaps
 * the whole list and redraws every row.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.R

class PodcastModuleListAdapter : RecyclerView.Adapter<PodcastModuleListAdapter.PodcastModuleItemViewHolder>() {

    private var listOfViewModels = listOf<PodcastKioskItem>()

    override fun getItemCount(): Int = listOfViewModels.size

    /**
     * The id comes from the episode's hashCode, so episodes that are equal under it share an id.
     */
    override fun getItemId(position: Int): Long =
        listOfViewModels[position].podcastEpisode.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastModuleItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.kiosk_podcast_audio_item,
            parent,
            false
        )
        return PodcastModuleItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: PodcastModuleItemViewHolder, position: Int) {
        listOfViewModels[position].onBindView(holder)
    }

    fun submitList(newListOfViewModels: List<PodcastKioskItem>) {
        listOfViewModels = newListOfViewModels
        // No diffing is done, so every row is rebound, and each item restores its own cached icon,
        // spinner and duration state.
        notifyDataSetChanged()
    }

    fun getAllItems(): List<PodcastKioskItem> = listOfViewModels

    /**
     * Safe casts yield null when a view is missing or of another type, which is why item binding
     * uses ?. on every field.
     */
    inner class PodcastModuleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val audioImageView = view.findViewById<View>(R.id.audio_image) as? ImageView
        val playPauseButton = view.findViewById<View>(R.id.audio_play_pause_button) as? ImageView
        val titleTextView = view.findViewById<View>(R.id.audio_title) as? TextView
        val authorTextView = view.findViewById<View>(R.id.audio_author) as? TextView
        val durationTextView = view.findViewById<View>(R.id.tv_podcast_module_duration) as? TextView
        val podcastModuleItemContainer =
            view.findViewById<View>(R.id.cl_podcast_module_container) as? ConstraintLayout
        val playingBuffer = view.findViewById<View>(R.id.episode_buffer) as? ProgressBar
        val podcastNameTextView = view.findViewById<View>(R.id.tv_podcast_name) as? TextView
    }
}
