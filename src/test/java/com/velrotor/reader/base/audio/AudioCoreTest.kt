/*
 * Each test starts a ContentServer on a free port, points the app at it and builds a fresh Dagger
 * CoreComponent. Every AudioPlayerState the player helper emits is recorded into states and then
 * passed to the replaceable onState hook. Tests drive playback through the audio player manager
 * and spin the main looper with runUntil until the recorded states show the expected outcome. The
 * download test builds its own DownloadManager from CoreAudioModule, so it can wait for completion
 * before stopping the server. tearDown stops the player, releases the cache and stops the server,
 * in that order.
 */
package com.velrotor.reader.base.audio

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.di.CoreAudioModule
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.DaggerCoreComponent
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import com.velrotor.reader.testutil.ServerRule
import com.velrotor.stubserver.ContentServer
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Play, pause, play all, stored feeds and downloads, on the feeds of the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AudioCoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var core: CoreComponent
    /**
     * Holds every emitted state in order; assertions compare a prefix or a filtered view of it.
     */
    private val states = mutableListOf<AudioPlayerState>()
    /**
     * Runs after each state is recorded; tests swap it to issue player commands in reaction, and
     * by default it does nothing.
     */
    private var onState: (AudioPlayerState) -> Unit = {}
    /**
     * Swallows error messages, so a failure shows up only as a missing state or a runUntil
     * timeout.
     */
    private val dialogHelper = object : DialogHelper {
        override fun showErrorDialog(message: String) {
        }
    }

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which is read back with port().
        server = ContentServer.start(0)
        ServerRule.pointAppAt("http://127.0.0.1:${server.port()}")
        core = DaggerCoreComponent.builder().application(app).build()
        core.audioPlayerHelper().stateStream.subscribe {
            states += it
            onState(it)
        }
    }

    @After
    fun tearDown() {
        core.audioPlayerHelper().stop()
        core.cache().release()
        server.stop()
    }

    /**
     * Robolectric's audio output takes a whole episode at once, so the test reacts to each state
     * as the player reports it.
     */
    @Test
    fun playsAndPausesAnEpisodeStreamedFromTheServer() {
        val episode = episodes().first { it.mediaId == "harbour-talk-2" }
        // The second play call on the episode that is already playing produces the Pause state
        // that the assertion expects fourth.
        onState = { if (it == AudioPlayerState.Playing(episode.mediaId)) play(episode) }

        play(episode)
        // Waits for Pause instead of a fixed time; take(4) ignores any states that come after it.
        runUntil { AudioPlayerState.Pause(episode.mediaId) in states }

        assertEquals(
            listOf(
                AudioPlayerState.Idle,
                AudioPlayerState.Buffering(episode.mediaId),
                AudioPlayerState.Playing(episode.mediaId),
                AudioPlayerState.Pause(episode.mediaId)
            ),
            states.take(4)
        )
    }

    @Test
    fun playAllPlaysTheEpisodesInTheirOrder() {
        // Sorting by date gives the order in which the Playing states are expected.
        val list = episodes().filter { it.podcastId == "weekend-table" }.sortedBy { it.date }
        val player = core.audioPlayerHelper()
        // Skips ahead as soon as each episode except the last starts, so the queue advances
        // without playing whole episodes; the last one is left alone so the queue can run out.
        onState = {
            if (it is AudioPlayerState.Playing && it.mediaId != list.last().mediaId) {
                player.pause()
                player.skipToNext()
                player.play()
            }
        }

        runBlocking { core.audioPlayerManager().playAllSongsCoroutine(list, AudioTrackingSource.AudioUniverse, dialogHelper) }
        // The queue counts as finished once the last episode has played and the latest state is
        // Idle again.
        runUntil { AudioPlayerState.Playing(list.last().mediaId) in states && states.last() == AudioPlayerState.Idle }

        // Only Playing states are compared, so the Buffering and Pause states caused by skipping
        // do not matter, but a repeated or misordered Playing state fails.
        assertEquals(list.map { AudioPlayerState.Playing(it.mediaId) }, states.filterIsInstance<AudioPlayerState.Playing>())
    }

    @Test
    fun storesAndCountsTheFeedsOfASource() {
        // The assertion below shows two feeds: Harbour Talk with 2 episodes and Weekend Table with
        // 3.
        val feeds = runBlocking { core.audioRepository().getPodcasts("audio", "podcasts.json").first() }
        val dao = core.podcastDaoHelper()

        assertEquals(listOf("Harbour Talk" to 2, "Weekend Table" to 3), feeds.map { it.podcast.title to it.episodes.size })
        runBlocking(Dispatchers.IO) {
            // The count is already 2 before any store here. Storing only the first feed under the
            // "audio/podcasts.json" key then leaves 1, so the store replaces that source's feeds
            // rather than adding to them.
            assertEquals(2, dao.getCountOfPodcasts())
            dao.storePodcasts("audio/podcasts.json", feeds.take(1))
            assertEquals(1, dao.getCountOfPodcasts())
            assertEquals(listOf("Harbour Talk"), dao.getAllPodcasts().map { it.podcast.title })
        }
    }

    @Test
    fun downloadedEpisodePlaysFromTheCacheWithoutTheServer() {
        val episode = episodes().first { it.mediaId == "weekend-table-1" }
        runBlocking { core.audioPlayerManager().queueAudioItem(episode, AudioTrackingSource.AudioUniverse, dialogHelper) }
        // Only the service start is checked; the service does not run, so the download below goes
        // through a manager built by the test.
        val queued = shadowOf(app).nextStartedService
        assertEquals(AudioDownloadQueueService::class.java.name, queued.component?.className)

        // Reports the active network as validated, which the download manager's network
        // requirement checks before it starts a download.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        val module = CoreAudioModule()
        // Uses the same cache instance the component provides, so the downloaded data lands where
        // the tracker and player look.
        val downloads = module.provideAudioDownloadManager(
            app, StandaloneDatabaseProvider(app), core.cache(), module.provideDefaultDataSourceFactory(app, OkHttpClient())
        )
        // Starts as QUEUED and is overwritten on every change callback; the callbacks arrive while
        // runUntil idles the main looper.
        var state = Download.STATE_QUEUED
        downloads.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) {
                state = download.state
            }
        })
        downloads.addDownload(AudioDownloadQueueService.downloadRequest(episode))
        downloads.resumeDownloads()
        runUntil { state == Download.STATE_COMPLETED }
        downloads.release()
        // With the manager released and the server stopped, reaching Playing below can only come
        // from the cached data.
        server.stop()
        assertTrue(runBlocking(Dispatchers.IO) { core.audioDownloadTracker().isDownloaded(episode.mediaId) })

        play(episode)
        runUntil { AudioPlayerState.Playing(episode.mediaId) in states }
    }

    private fun episodes(): List<PodcastEpisode> =
        runBlocking { core.audioRepository().getPodcasts("audio", "podcasts.json").first() }.flatMap { it.episodes }

    private fun play(item: AudioItem) = runBlocking {
        core.audioPlayerManager().playAudioItem(item, AudioTrackingSource.AudioUniverse, dialogHelper, true)
    }

    /**
     * Polls done, advancing the main looper 20 ms and sleeping 2 ms of real time each round so the
     * server and download threads can progress. It fails after 30 seconds and puts the recorded
     * states in the message.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out; the player reported $states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }
}
