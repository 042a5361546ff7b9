package com.velrotor.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.core.di.app.GenericScope
import com.velrotor.reader.utilities.ApplicationTrackerHelper
import javax.inject.Inject

/**
 * Observes the whole process (ProcessLifecycleOwner): tells the tracking when the app comes to the
 * foreground and when it leaves it.
 */
@GenericScope
class ForegroundBackgroundListener @Inject constructor() : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START ->
                ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User)
            Lifecycle.Event.ON_STOP -> ApplicationTrackerHelper.getInstance().applicationStopped()
            else -> Unit
        }
    }
}
