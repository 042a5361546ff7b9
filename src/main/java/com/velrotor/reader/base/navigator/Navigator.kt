/*
 * Builds intents for the audio universe, a podcast's overview and the play queue, and starts each
 * of them through one private start method.
 */
package com.velrotor.reader.base.navigator

import android.app.Application
import android.content.Intent
import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity

/**
 * Starts screens from the application context, so callers on any thread or outside an activity
 * can use it.
 */
class Navigator(private val application: Application) {

    fun startAudioUniverse() {
        start(Intent(application, AudioUniverseActivity::class.java))
    }

    fun startPodcastOverviewActivity(podcastId: String) {
        // The podcast id rides along as an extra under PODCAST_ID_KEY.
        start(Intent(application, PodcastOverviewActivity::class.java).putExtra(PODCAST_ID_KEY, podcastId))
    }

    fun startAudioQueueActivity() {
        start(audioQueueIntent())
    }

    /**
     * Returned without FLAG_ACTIVITY_NEW_TASK; only start adds that flag.
     */
    fun audioQueueIntent(): Intent = Intent(application, AudioQueueActivity::class.java)

    private fun start(intent: Intent) {
        // Starting an activity from a context that is not an activity needs NEW_TASK, or Android
        // throws.
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        const val PODCAST_ID_KEY = "podcast_id_key"
    }
}
