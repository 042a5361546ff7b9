/*
 * Holds the display state of one podcast episode row: its play/pause icon and visibility,
 * buffering spinner visibility, remaining-time text and progress percentage. The state is kept in
 * mutable fields so onBindView can copy it into whichever row holder is bound. The player state
 * stream and updateProgress change both the fields and the bound views. onBindView must run first,
 * since it opens the subscription and hands over the holder that the toggle methods write to.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View

import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.getFormatterPattern
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState.Buffering
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState.Idle
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState.Pause
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState.Playing
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

class PodcastKioskItem(
    val podcastEpisode: PodcastEpisode,
    private val podcast: Podcast?,
    private val appResources: AppResources,
    val audioPlayerHelper: AudioPlayerHelper,
    private val callback: KioskPodcastCardCallback
) {

    /**
     * Cached row state that onBindView reapplies; the toggle methods and updateProgress keep these
     * fields in step with what they write to the views.
     */
    var playPauseVisibility = View.VISIBLE
    var playPauseDrawable = R.drawable.ic_play_audio_black
    var bufferVisibility = View.GONE
    var durationLeft: String
    var songProgress: Int

    init {
        // toMinutes truncates, so 119 seconds gives 1 minute and anything under a minute falls
        // through to the seconds branch.
        val durationMinutes = podcastEpisode.durationUnit.toMinutes(
            podcastEpisode.duration
        )
        // The initial text is the full episode length without the "left" wording, e.g. 1800
        // seconds gives the minutes plural for 30, while 45 seconds gives 0 minutes and so the
        // seconds plural for 45.
        durationLeft =
            if (durationMinutes > 0) {
                appResources.getQuantityString(R.plurals.minutes, durationMinutes)
            } else {
                val durationSeconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
                appResources.getQuantityString(R.plurals.seconds, durationSeconds)
            }
        songProgress = podcastEpisode.songProgress
    }

    /**
     * Holds the player state subscription opened by onBindView; it stays null until the first
     * bind.
     */
    var disposable: CompositeDisposable? = null

    fun onBindView(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
        // Only taps on the row container are handled, and they pass this episode to
        // callback.onPlayClick.
        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.cl_podcast_module_container -> callback.onPlayClick(podcastEpisode)
            }
        }

        viewHolder.podcastNameTextView?.text = podcast?.title

        // With a null or blank image URL the bundled fallback is shown; otherwise loadImage gets
        // both the URL and the episode's local image path.
        viewHolder.audioImageView?.let { image ->
            podcastEpisode.imageUrl.let { url ->
                if (url.isNullOrBlank()) {
                    image.setImageResource(R.drawable.podcast_fallback_image)
                } else {
                    Glide.with(viewHolder.view).run {
                        loadImage(
                            this,
                            image,
                            url,
                            podcastEpisode.absolutePathToLocaleImage(),
                            circleCrop = false,
                            isCrossFadeEnabled = true,
                            skipMemoryCache = false
                        )
                    }
                }
            }
        }

        // Author and formatted date are joined by " - " when an author is present; a null or blank
        // author leaves only the date.
        val authorAndDate = if (!podcastEpisode.author.isNullOrBlank()) {
            "${podcastEpisode.author} - ${getFormatterPattern().format(
                podcastEpisode.date
            )}"
        } else {
            getFormatterPattern().format(
                podcastEpisode.date
            )
        }
        viewHolder.authorTextView?.text = authorAndDate

        viewHolder.titleTextView?.text = podcastEpisode.title

        viewHolder.playPauseButton?.run {
            visibility = playPauseVisibility
            setImageResource(playPauseDrawable)
        }

        viewHolder.podcastModuleItemContainer?.setOnClickListener(clickListener)

        viewHolder.playingBuffer?.visibility = bufferVisibility

        viewHolder.durationTextView?.text = durationLeft

        // Keep the play/pause button and buffer indicator in sync with the player state
        disposable?.dispose()
        // The previous subscription is disposed just above so that a rebind leaves one live stream
        // per item; the new one observes on the main thread because its handlers touch views.
        disposable = CompositeDisposable()
        disposable?.add(audioPlayerHelper.stateStream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { audioPlayerState ->
                when (audioPlayerState) {
                    // Idle and Pause reset every row to the play icon. Playing shows the pause
                    // icon only on the row whose mediaId matches and the play icon elsewhere.
                    // Buffering shows the spinner only on the matching row, and other states leave
                    // the row unchanged.
                    Idle -> {
                        toggleIsPlaying(viewHolder, isPlaying = false)
                    }
                    is Buffering -> {
                        toggleBufferVisibility(
                            viewHolder,
                            audioPlayerState.mediaId == podcastEpisode.mediaId
                        )
                    }
                    is Playing -> {
                        toggleIsPlaying(
                            viewHolder,
                            audioPlayerState.mediaId == podcastEpisode.mediaId
                        )

                    }
                    is Pause -> {
                        toggleIsPlaying(
                            viewHolder,
                            false
                        )
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * Ends any buffering display by hiding the spinner, showing the button and setting the pause
     * or play icon, and records each choice in the fields so a later bind shows the same.
     */
    private fun toggleIsPlaying(
        viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder,
        isPlaying: Boolean
    ) {
        bufferVisibility = View.GONE
        playPauseVisibility = View.VISIBLE
        viewHolder.playPauseButton?.run {
            visibility = playPauseVisibility
            val icon = if (isPlaying) {
                R.drawable.ic_pause_audio_black
            } else {
                R.drawable.ic_play_audio_black
            }
            playPauseDrawable = icon
            setImageResource(icon)
        }
        viewHolder.playingBuffer?.visibility = bufferVisibility
    }

    /**
     * When buffering, shows the spinner and hides the button with INVISIBLE, so the layout keeps
     * its space; when not buffering, only the spinner is hidden and the button keeps its current
     * visibility.
     */
    private fun toggleBufferVisibility(
        viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder,
        isBuffering: Boolean
    ) {
        bufferVisibility = if (isBuffering) View.VISIBLE else View.GONE
        viewHolder.playingBuffer?.visibility = bufferVisibility
        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.INVISIBLE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }

    /**
     * Takes the player position in milliseconds and recomputes both the progress percentage and
     * the remaining-time text, but writes only the text to the holder.
     */
    fun updateProgress(viewHolder: PodcastModuleListAdapter.PodcastModuleItemViewHolder, lastKnowPosition: Long) {
        val durationMillis = podcastEpisode.durationUnit.toMillis(podcastEpisode.duration)
        // A percentage, e.g. 30000 ms of a 120000 ms episode gives 25. An episode without a
        // duration stays at 0.
        songProgress = if (durationMillis > 0) ((lastKnowPosition.toDouble() / durationMillis) * 100).roundToInt() else 0

        // Remaining time is duration minus position, truncated to whole minutes and wrapped in
        // audio_duration_left. For example, 120000 ms with 30000 played shows 1 minute, and with
        // 100000 played shows 20 seconds. A position of 0 or less shows the full length, as in
        // init.
        durationLeft = if (lastKnowPosition > 0) {
            val durationMinutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis - lastKnowPosition)
            val durationString = if (durationMinutes > 0) {
                appResources.getQuantityString(
                    R.plurals.minutes,
                    durationMinutes
                )
            } else {
                val durationSeconds =
                    TimeUnit.MILLISECONDS.toSeconds(durationMillis - lastKnowPosition)
                appResources.getQuantityString(R.plurals.seconds, durationSeconds)
            }
            appResources.getString(R.string.audio_duration_left, durationString)
        } else {
            val durationMinutes = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration)
            if (durationMinutes > 0) {
                appResources.getQuantityString(
                    R.plurals.minutes,
                    durationMinutes
                )
            } else {
                val durationSeconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
                appResources.getQuantityString(
                    R.plurals.seconds,
                    durationSeconds
                )
            }
        }
        viewHolder.durationTextView?.text = durationLeft
    }
}
