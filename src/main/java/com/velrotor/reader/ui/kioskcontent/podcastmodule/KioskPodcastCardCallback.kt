package com.velrotor.reader.ui.kioskcontent.podcastmodule

import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode

/** Clicks on an episode of the kiosk's podcast card. */
interface KioskPodcastCardCallback {
    fun onPlayClick(audioItem: AudioItem)
    fun onDownloadClicked(episode: PodcastEpisode)
    fun onStopDownloadClicked(episode: PodcastEpisode)
    fun onRemoveDownloadClicked(episode: PodcastEpisode)
}
