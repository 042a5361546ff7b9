/*
 * Shows a list of NarratedArticleItem rows in a RecyclerView, all using one item layout.
 * submitList swaps the whole list and redraws every row. Each bind hands the row's content to its
 * item and then decides only the play-all button's visibility from the position. The holder looks
 * up its views once, when it is created. Items keep their own playback state, so that state
 * survives recycling.
 */
package com.velrotor.reader.audio.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velrotor.reader.Application
import com.velrotor.reader.R

class NarratedArticlesGridAdapter(
        val glide: RequestManager
) : RecyclerView.Adapter<NarratedArticlesGridAdapter.NarratedArticleViewHolder>() {

    var listOfItems: List<NarratedArticleItem> = emptyList()

    /**
     * There is no diffing: every visible row is rebound, and the items' own state is reapplied by
     * their onBind.
     */
    fun submitList(newListOfItems: List<NarratedArticleItem>) {
        listOfItems = newListOfItems

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): NarratedArticleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.kiosk_narrated_article_item_view,
                parent,
                false
            )

        return NarratedArticleViewHolder(
            view
        )
    }

    override fun onBindViewHolder(
            viewHolder: NarratedArticleViewHolder,
            position: Int
    ) {
        listOfItems[position]
            .onBind(
                viewHolder,
                glide
            )

        // Only the first row shows the play-all button. At position 1, tablets use INVISIBLE,
        // which keeps the button's space in the layout so the second card lines up with the first.
        // Phones at position 1, and every later row, use GONE, which frees the space.
        viewHolder
            .playAllButton
            ?.visibility =
            when (position) {
                0 -> View.VISIBLE
                1 -> {
                    if (Application.getVR().getBoolean(
                            R.bool.is_tablet
                        )) {
                        View.INVISIBLE
                    } else {
                        View.GONE
                    }
                }
                else -> View.GONE
            }
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the article's hashCode, so articles that are equal by hashCode get the
        // same id.
        return listOfItems[position].narratedArticle.hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    /**
     * Every lookup uses as?, so a view missing from the layout, or of another type, becomes null.
     * The item's ?. calls then skip it.
     */
    inner class NarratedArticleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val playAllButton = view.findViewById<View>(R.id.audio_play_all_button) as? Button

        val constraintLayout = view.findViewById<View>(R.id.narrated_article_holder) as? ConstraintLayout

        val imageView = view.findViewById<View>(R.id.audio_image_view) as? ImageView

        val playPauseButton = view.findViewById<View>(R.id.narrated_article_play_pause) as? ImageView

        val timeTextView = view.findViewById<View>(R.id.audio_time_text) as? TextView

        val titleTextView = view.findViewById<View>(R.id.narrated_article_title) as? TextView

        val authorTextView = view.findViewById<View>(R.id.author_of_audio) as? TextView

        val pageNumberTextView = view.findViewById<View>(R.id.audio_page_number) as? TextView

        val bufferProgress = view.findViewById<View>(R.id.narrated_article_buffer) as? ProgressBar

        val categoryTextView = view.findViewById<View>(R.id.audio_category) as? TextView
    }
}
