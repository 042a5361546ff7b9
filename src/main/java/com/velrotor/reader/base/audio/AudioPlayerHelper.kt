/*
 * Wraps one lazily built ExoPlayer that reads through the audio cache and fetches from the network
 * on a miss; it never writes to the cache. playItems() loads a queue and starts one item at its
 * saved position. The listener tracks the current item on media transitions and turns each batch
 * of events into an AudioPlayerState on stateStream. While Playing, a handler saves the position
 * every second; any other state change saves it once, on a single background thread. Each change
 * out of Idle starts the streaming foreground service.
 */
package com.velrotor.reader.base.audio

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.velrotor.reader.base.audio.utils.AbstractAudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one audio player of the app. Downloaded audio is read from the audio cache, everything else
 * is streamed. All calls must come from the main thread.
 */
@Singleton
class AudioPlayerHelper @Inject constructor(
    private val audioCache: Cache,
    private val appContext: Application,
    private val audioPrefs: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val velrotorDatabase: VelrotorDatabase
) : AbstractAudioPlayerHelper() {

    /**
     * Idle carries no item. The other states hold the current mediaId, so moving to another item
     * in the same kind of state still counts as a change.
     */
    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        data class Buffering(val mediaId: String) : AudioPlayerState()
        data class Playing(val mediaId: String) : AudioPlayerState()
        data class Pause(val mediaId: String) : AudioPlayerState()
    }

    private val states = BehaviorSubject.createDefault<AudioPlayerState>(AudioPlayerState.Idle)

    /** Every change of the player's state; a new subscriber gets the current state first. */
    val stateStream: Observable<AudioPlayerState> = states.distinctUntilChanged()

    private var player: ExoPlayer? = null
    private var queue: List<AudioItem> = emptyList()

    /**
     * Marked volatile so that a read from another thread through currentPlayingSong() sees the
     * latest item.
     */
    @Volatile
    private var current: AudioItem? = null

    private val handler = Handler(Looper.getMainLooper())
    private val databaseWriter = Executors.newSingleThreadExecutor()
    /**
     * After each save the task posts itself again, giving one save per second until publishState
     * removes it.
     */
    private val savePositionTask = object : Runnable {
        override fun run() {
            savePosition()
            handler.postDelayed(this, POSITION_SAVE_INTERVAL_MS)
        }
    }

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
                // This indexes into the list given to playItems. getOrNull gives null when the
                // player's index is outside that list, and publishState then reports Idle.
                current = queue.getOrNull(player.currentMediaItemIndex)
            }
            publishState(player)
        }

        override fun onPlayerError(error: PlaybackException) {
            Logging.error(this@AudioPlayerHelper, "Playback of ${current?.mediaId} failed", error)
        }
    }

    /**
     * The player is built on first use and reused afterwards. The true flag lets it manage audio
     * focus, and noisy handling pauses it when output turns noisy, such as when headphones are
     * unplugged.
     */
    private fun player(): ExoPlayer = player ?: ExoPlayer.Builder(appContext)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(
                CacheDataSource.Factory()
                    .setCache(audioCache)
                    .setUpstreamDataSourceFactory(DefaultDataSource.Factory(appContext))
                    .setCacheWriteDataSinkFactory(null)
            )
        )
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .build()
        .also {
            it.addListener(listener)
            player = it
        }

    /**
     * Plays [items] in this order, starting with [startIndex], each from its last known position.
     */
    fun playItems(items: List<AudioItem>, startIndex: Int = 0) {
        val player = player()
        // The outgoing item's position is saved before queue and current change; saving afterwards
        // would store it under the new item.
        savePosition()
        queue = items
        current = items[startIndex]
        // Only the start item resumes at a saved position. Later items start at the player's
        // default when they are reached.
        player.setMediaItems(items.map { it.toMediaItem() }, startIndex, resumePosition(items[startIndex]))
        player.prepare()
        player.play()
    }

    fun play() = onPlay()

    fun pause() = onPause()

    fun seekTo(positionMillis: Long) {
        player?.seekTo(positionMillis)
    }

    fun currentPlayingSong(): AudioItem? = current

    fun currentPosition(): Long = player?.currentPosition ?: 0L

    /** Length of the current item in milliseconds, or [C.TIME_UNSET] while unknown. */
    fun currentDuration(): Long = player?.duration ?: C.TIME_UNSET

    override fun isPlaying(): Boolean = player?.isPlaying == true

    /** Resumes the current item; one that has ended plays again from its start. */
    override fun onPlay() {
        player?.run {
            // A player in the ended state does not restart on play() alone. For example, a
            // finished episode seeks to 0 first and plays from its beginning.
            if (playbackState == Player.STATE_ENDED) seekTo(0)
            play()
        }
    }

    override fun onPause() {
        player?.pause()
    }

    override fun onStop() {
        // This saves while current and the player still describe the item. Clearing current
        // afterwards makes publishState report Idle.
        savePosition()
        player?.stop()
        player?.clearMediaItems()
        queue = emptyList()
        current = null
    }

    override fun onSkipToNext() {
        player?.let { if (it.hasNextMediaItem()) it.seekToNextMediaItem() }
    }

    private fun publishState(player: Player) {
        val mediaId = current?.mediaId
        // Order matters here. No item, idle or ended gives Idle before isPlaying is checked. While
        // loading, playWhenReady true gives Buffering, while playWhenReady false or any
        // suppression reason gives Pause.
        val state = when {
            mediaId == null || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED ->
                AudioPlayerState.Idle
            player.isPlaying -> AudioPlayerState.Playing(mediaId)
            !player.playWhenReady || player.playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE ->
                AudioPlayerState.Pause(mediaId)
            else -> AudioPlayerState.Buffering(mediaId)
        }
        val previous = states.value
        // Events that leave the state unchanged stop here, so the save timer is not reset on every
        // event.
        if (state == previous) return
        states.onNext(state)
        handler.removeCallbacks(savePositionTask)
        if (state is AudioPlayerState.Playing) {
            handler.postDelayed(savePositionTask, POSITION_SAVE_INTERVAL_MS)
        } else {
            savePosition()
        }
        if (previous == AudioPlayerState.Idle) {
            ContextCompat.startForegroundService(appContext, Intent(appContext, AudioStreamingService::class.java))
        }
    }

    /** Stores where the current item stands, so the next play resumes there. */
    private fun savePosition() {
        val mediaId = current?.mediaId ?: return
        val position = player?.currentPosition ?: return
        current?.lastKnowPositionInMillis = position
        // mediaId and position are captured first, so the background write does not depend on
        // later changes to current.
        databaseWriter.execute { velrotorDatabase.audioItemDao().updatePosition(mediaId, position) }
    }

    private fun resumePosition(item: AudioItem): Long {
        val durationMillis = item.durationUnit.toMillis(item.duration)
        val position = item.lastKnowPositionInMillis
        // A saved position is used only if it is at least 1 ms and more than END_MARGIN_MS before
        // the end. For a 60000 ms item, 30000 resumes, while 0 or 59500 start from 0. A duration
        // of 0 leaves an empty range, so playback starts from 0.
        return if (position in 1 until durationMillis - END_MARGIN_MS) position else 0L
    }

    private fun AudioItem.toMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(mediaId)
        .setUri(url)
        .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setArtist(author).build())
        .build()

    companion object {
        private const val POSITION_SAVE_INTERVAL_MS = 1000L
        private const val END_MARGIN_MS = 1000L
    }
}
