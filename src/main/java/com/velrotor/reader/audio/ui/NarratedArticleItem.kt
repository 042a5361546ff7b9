/*
 * Holds the data and the playback display state for one narrated-article card in the kiosk grid.
 * onBind fills a view holder with the article's title, page, author, category, duration and image.
 * It then reapplies the remembered play/pause icon and visibilities, so a recycled holder shows
 * this item's last state. The two toggle methods change that state and apply it at once to the
 * holder passed in, which should be the holder currently bound to this item. Clicks go through one
 * shared listener to the callback.
 */
package com.velrotor.reader.audio.ui

import android.text.format.DateUtils
import android.view.View
import com.bumptech.glide.RequestManager
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.extensions.loadImage

class NarratedArticleItem(
        val narratedArticle: NarratedArticle,
        val resources: AppResources,
        val callback: NarratedArticlesItemCallback
) {

    /**
     * These three fields are the card's remembered state, and onBind applies them first, so a
     * rebind shows what the toggles last set rather than the layout defaults.
     */
    private var playPauseVisibility = View.VISIBLE
    private var bufferVisibility = View.GONE
    private var playPauseDrawable = R.drawable.ic_play_audio_card

    /**
     * One listener serves both clickable views and picks the action by view id; clicks from any
     * other id do nothing.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.narrated_article_holder -> callback.onPlayPauseAudioItemClicked(narratedArticle)
            R.id.audio_play_all_button -> callback.onPlayAllButtonClick()
        }
    }

    fun onBind(
            viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
            glide: RequestManager
    ) {
        viewHolder.playPauseButton?.setImageResource(playPauseDrawable)
        viewHolder.bufferProgress?.visibility = bufferVisibility
        viewHolder.playPauseButton?.visibility = playPauseVisibility

        viewHolder.titleTextView?.text = narratedArticle.title

        // A page of -1 or lower means there is no page number, so the text is cleared.
        if (narratedArticle.page > -1) {
            viewHolder.pageNumberTextView?.text = resources.getString(R.string.page, narratedArticle.page)
        } else {
            viewHolder.pageNumberTextView?.text = ""
        }
        viewHolder.authorTextView?.text = narratedArticle.author
        viewHolder.categoryTextView?.text = narratedArticle.category
        val category = narratedArticle.category
        // Hides the category view for a null, empty or whitespace-only category, such as "  ".
        viewHolder.categoryTextView?.visibility = if (
            category != null
            && category.isNotBlank()
        ) View.VISIBLE else View.GONE
        // The duration is turned into whole seconds with its own TimeUnit before formatting, so
        // 95000 with milliseconds gives 95 seconds, shown as 01:35.
        viewHolder.timeTextView?.text =
            DateUtils.formatElapsedTime(narratedArticle.durationUnit.toSeconds(narratedArticle.duration))

        // An image is loaded only when the view exists and the URL is non-blank; otherwise the row's
        // earlier image and any load still running for it are cleared.
        if (viewHolder.imageView != null
            && narratedArticle.imageUrl != null
            && narratedArticle.imageUrl!!.isNotBlank()
        ) {
            glide.loadImage(
                viewHolder.imageView!!,
                narratedArticle.imageUrl!!,
                narratedArticle.absolutePathToLocaleImage()
            )
        } else {
            viewHolder.imageView?.let { glide.clear(it); it.setImageDrawable(null) }
        }

        // Listeners are set again on every bind, so a recycled holder always reports clicks for
        // the item bound to it last.
        viewHolder.constraintLayout?.setOnClickListener(onClickListener)
        viewHolder.playAllButton?.setOnClickListener(onClickListener)
    }

    /**
     * Ends any buffering display first: play/pause becomes visible and the spinner hidden. Then
     * the icon becomes pause while playing and play otherwise.
     */
    fun toggleIsPlaying(
            viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
            isPlaying: Boolean
    ) {
        playPauseVisibility = View.VISIBLE
        bufferVisibility = View.GONE

        viewHolder.playPauseButton?.visibility = playPauseVisibility
        viewHolder.bufferProgress?.visibility = bufferVisibility

        this.playPauseDrawable = if (isPlaying) R.drawable.ic_pause_audio_card else R.drawable.ic_play_audio_card
        viewHolder.playPauseButton?.setImageResource(playPauseDrawable)
    }

    fun toggleBufferVisibility(
            viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
            isBuffering: Boolean
    ) {
        // Only the buffering case hides play/pause. Turning buffering off leaves play/pause
        // hidden, including across rebinds, until toggleIsPlaying makes it visible again.
        this.bufferVisibility = if(isBuffering) View.VISIBLE else View.GONE
        viewHolder.bufferProgress?.visibility = bufferVisibility

        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.GONE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }
}
