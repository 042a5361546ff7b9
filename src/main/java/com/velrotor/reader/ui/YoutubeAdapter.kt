/*
 * Shows a list of YouTube videos, and each row has its own embedded player. submitList swaps in
 * the items, and onBindViewHolder hands each item's video id to its holder. The holder stores the
 * id and cues it immediately if the player is ready, or in onReady otherwise. While a video is
 * cued, an overlay covers the player and starts playback when tapped. The holder also keeps the
 * latest reported playback second.
 */
package com.velrotor.reader.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.velrotor.reader.R

class YoutubeAdapter : RecyclerView.Adapter<YoutubeAdapter.YouTubePlayerViewHolder>() {
    companion object {
        /**
         * Position 0 reports TOP_VIDEO_TYPE and all other positions NORMAL_VIDEO_TYPE.
         * onCreateViewHolder ignores viewType, so both inflate the same layout.
         */
        const val TOP_VIDEO_TYPE = 0
        const val NORMAL_VIDEO_TYPE = 1
    }

    class YouTubePlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val youTubePlayerView = view.findViewById<YouTubePlayerView>(R.id.youtube_player_view)

        var youTubePlayer: YouTubePlayer? = null

        /**
         * Keeps an id bound before the player is ready, so that onReady can still cue it.
         */
        private var currentVideoId: String? = null
        var currentVideoSeconds = 0f

        init {
            val overlayView = view.findViewById<View>(R.id.overlay_view)
            overlayView.setOnClickListener {
                // Until onReady has run, youTubePlayer is null and a tap does nothing.
                youTubePlayer?.play()
            }
            youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    this@YouTubePlayerViewHolder.youTubePlayer = youTubePlayer
                    currentVideoId?.let { youTubePlayer.cueVideo(it, 0f) }
                }
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    when (state) {
                        // The overlay is visible only in the VIDEO_CUED state. Every other state,
                        // such as playing or paused, hides it.
                        PlayerConstants.PlayerState.VIDEO_CUED -> overlayView.visibility = View.VISIBLE
                        else -> overlayView.visibility = View.GONE
                    }
                }
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    super.onCurrentSecond(youTubePlayer, second)
                    currentVideoSeconds = second
                }
            })
        }

        fun cueVideo(videoId: String) {
            currentVideoId = videoId
            // With no player yet, this call is a no-op and onReady cues the stored id later.
            // Rebinding replaces the stored id.
            youTubePlayer?.cueVideo(videoId, 0f)
        }
    }

    private var items: List<YoutubeContentItem> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouTubePlayerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.youtube_recycler_view_item, parent, false)
        return YouTubePlayerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: YouTubePlayerViewHolder, position: Int) {
        val videoId = items[position].videoId
        viewHolder.cueVideo(videoId)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when (position) {
        0 -> TOP_VIDEO_TYPE
        else -> NORMAL_VIDEO_TYPE
    }

    fun submitList(playlistItems: List<YoutubeContentItem>) {
        // This only replaces the list reference and makes no notify call.
        items = playlistItems
    }
}
