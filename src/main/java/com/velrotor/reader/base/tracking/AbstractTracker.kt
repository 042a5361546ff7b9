package com.velrotor.reader.base.tracking

/**
 * One analytics back end. TrackingUtilities hands every event to each tracker; a tracker switched
 * off with enableTracking(false) drops them.
 */
abstract class AbstractTracker {

    enum class StartingMethods { User }

    enum class Action { Local, Archive }

    private var trackingEnabled = true

    fun enableTracking(enabled: Boolean) {
        trackingEnabled = enabled
    }

    fun track(event: String, params: Map<String, Any?>) {
        if (trackingEnabled) {
            send(event, params)
        }
    }

    /** Called when the user's identity changed, so later events carry the new one. */
    abstract fun reinitialize()

    protected abstract fun send(event: String, params: Map<String, Any?>)
}
