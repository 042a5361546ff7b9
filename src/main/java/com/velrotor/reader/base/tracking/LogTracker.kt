package com.velrotor.reader.base.tracking

import android.util.Log
import com.velrotor.reader.base.utils.User

/** The app's own tracker: writes each event, with the signed-in user, to the log. */
class LogTracker : AbstractTracker() {

    private var user: String? = currentUser()

    override fun reinitialize() {
        user = currentUser()
    }

    override fun send(event: String, params: Map<String, Any?>) {
        Log.i(TAG, "$event $params user=$user")
    }

    private fun currentUser(): String? = if (User.hasCredentials()) User.getUsername() ?: User.getSubscriptionNumber() else null

    companion object {
        const val TAG = "Tracking"
    }
}
