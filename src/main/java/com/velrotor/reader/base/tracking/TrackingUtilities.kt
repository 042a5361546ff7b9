/*
 * Fans app events out to the registered trackers as an event name plus a map of named values.
 * setupTrackers rebuilds the list from scratch and adds the log tracker and an engagement timer
 * only when tracking is enabled; clear empties both, after which every track call does nothing.
 * Events go through one private track that builds a single map and gives it to each tracker in
 * turn.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.preferences.AppPrefs
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the app's events to the trackers. There are trackers only while tracking is enabled
 * (AppPrefs.trackingEnabled, set by the setting or the consent dialog).
 */
object TrackingUtilities {

    /**
     * Copy-on-write, so setupTrackers or clear on one thread cannot break an iteration running on
     * another.
     */
    private val trackerList = CopyOnWriteArrayList<AbstractTracker>()

    val trackers: Iterable<AbstractTracker>
        get() = trackerList

    var engagementDurationHandler: EngagementDurationHandler? = null
        private set

    @Suppress("UNUSED_PARAMETER")
    fun setupTrackers(context: Context) {
        // Clearing first keeps repeated setup calls from adding a second tracker or leaving an old
        // timer running.
        clear()
        if (AppPrefs.instance().trackingEnabled) {
            trackerList.add(LogTracker())
            engagementDurationHandler = EngagementDurationHandler()
        }
    }

    fun clear() {
        trackerList.clear()
        engagementDurationHandler?.stop()
        engagementDurationHandler = null
    }

    fun trackScreenOpening(screen: String?) = track("screen_view", "screen" to screen)

    fun trackRSS(rss: FullRSS) = track("rss_open", "title" to rss.title, "category" to rss.category)

    fun trackSearch(section: String?, query: String?, action: AbstractTracker.Action, results: Int) =
        track("search", "section" to section, "query" to query, "action" to action, "results" to results)

    fun trackDeletePublication(catalog: Catalog, automatic: Boolean) =
        track("delete_publication", "title" to catalog.title, "automatic" to automatic)

    fun userLoginChanged() {
        // Trackers refresh the user before the event is sent, so login_changed already carries the
        // new identity.
        trackerList.forEach { it.reinitialize() }
        track("login_changed")
    }

    fun applicationStarted(firstStartForApp: Boolean, method: AbstractTracker.StartingMethods, firstStartForVersion: Boolean) =
        track("app_start", "first_start" to firstStartForApp, "method" to method, "first_start_version" to firstStartForVersion)

    fun applicationStopped() = track("app_stop")

    fun applicationDestroyed() = track("app_destroy")

    private fun track(event: String, vararg params: Pair<String, Any?>) {
        val map = mapOf(*params)
        trackerList.forEach { it.track(event, map) }
    }

    /**
     * Measures a stretch of engagement: it starts with the first interaction and ends after
     * IDLE_MILLIS without one, when its length is tracked.
     */
    class EngagementDurationHandler {
        private val handler = Handler(Looper.getMainLooper())
        private var startedAt = 0L
        private var lastAt = 0L
        private val end = Runnable {
            // Runs IDLE_MILLIS after the last interaction: interactions at uptime 1000, 5000 and
            // 12000 end at 42000 and track 11000 ms. Resetting startedAt lets the next interaction
            // open a new stretch.
            track("engagement", "millis" to lastAt - startedAt)
            startedAt = 0L
        }

        fun resetEngagementTimer() {
            val now = SystemClock.uptimeMillis()
            if (startedAt == 0L) {
                startedAt = now
            }
            lastAt = now
            handler.removeCallbacks(end)
            handler.postDelayed(end, IDLE_MILLIS)
        }

        /**
         * Drops a pending end, so a stretch still running when tracking is cleared is never
         * tracked.
         */
        internal fun stop() = handler.removeCallbacks(end)
    }

    private const val IDLE_MILLIS = 30_000L
}
