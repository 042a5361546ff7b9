package com.velrotor.reader.base.audio.utils

import com.velrotor.reader.Application
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What screens ask of the audio part: play, play a list, download.
 */
@Singleton
class AudioPlayerManager @Inject constructor(
    private val authenticateManager: AuthenticateManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val kioskRepository: KioskRepository,
    private val velrotorDatabase: VelrotorDatabase,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val audioPreferences: AudioPreferences,
    private val audioDownloadTracker: AudioDownloadTracker
) {

    /**
     * Plays [item] alone. With [togglePlayPause], a tap on the item the player already holds
     * pauses or resumes it instead.
     */
    suspend fun playAudioItem(item: AudioItem, source: AudioTrackingSource, dialogHelper: DialogHelper?, togglePlayPause: Boolean) {
        if (togglePlayPause && audioPlayerHelper.currentPlayingSong()?.mediaId == item.mediaId) {
            if (audioPlayerHelper.isPlaying()) audioPlayerHelper.pause() else audioPlayerHelper.play()
            return
        }
        playQueue(listOf(item), source)
    }

    /** Plays [songs] one after the other, in the given order. */
    suspend fun playAllSongsCoroutine(songs: List<NarratedArticle>, source: AudioTrackingSource, dialogHelper: DialogHelper) {
        playQueue(songs.map { it as AudioItem }, source)
    }

    /** Downloads [item] for offline listening. */
    suspend fun queueAudioItem(item: AudioItem, source: AudioTrackingSource, dialogHelper: DialogHelper?) {
        withContext(Dispatchers.IO) { store(listOf(item), inQueue = false) }
        Logging.info(this, "Downloading ${item.mediaId} from $source")
        AudioDownloadQueueService.queue(Application.getAppContext(), item.mediaId)
    }

    /** Stops the download of [item], or deletes it once done. */
    fun removeAudioItemFromQueue(item: AudioItem) {
        audioDownloadTracker.removeDownload(item.mediaId)
    }

    private suspend fun playQueue(items: List<AudioItem>, source: AudioTrackingSource) {
        if (items.isEmpty()) return
        val queue = withContext(Dispatchers.IO) {
            velrotorDatabase.runInTransaction<List<AudioItem>> {
                velrotorDatabase.audioItemDao().clearQueue()
                store(items, inQueue = true)
            }
        }
        Logging.info(this, "Playing ${queue.map { it.mediaId }} from $source")
        withContext(Dispatchers.Main.immediate) { audioPlayerHelper.playItems(queue) }
    }

    /**
     * Stores [items] as the player's items, each keeping the position it had reached; with
     * [inQueue] they make up the play queue in this order, otherwise each keeps its place.
     */
    private fun store(items: List<AudioItem>, inQueue: Boolean): List<AudioItem> {
        val stored = items.mapIndexed { index, item ->
            val known = podcastDaoHelper.getAudioItem(item.mediaId)
            item.toAudioItem().apply {
                known?.let { lastKnowPositionInMillis = it.lastKnowPositionInMillis }
                queuePosition = if (inQueue) index else known?.queuePosition ?: -1
            }
        }
        velrotorDatabase.audioItemDao().insert(stored)
        return stored
    }
}
