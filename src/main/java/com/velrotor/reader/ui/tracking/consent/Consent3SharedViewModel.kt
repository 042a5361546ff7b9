/*
 * Holds the three consent groups and applies the user's choice among them. isChecked reads the
 * stored state to preset the choice. finishFlow writes each group back, sets the tracking flag
 * from the tracking group alone, sets up trackers and then emits FinishedFlow on eventStream. The
 * stream is a PublishSubject, so only subscribers attached when finishFlow runs receive the event.
 */
package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import javax.inject.Inject

/**
 * Shared by the consent dialog and the screen that opened it: the dialog hands the choice here,
 * which stores it, switches tracking and tells the screen through the event stream.
 */
class Consent3SharedViewModel @Inject constructor(private val appResources: AppResources) : BaseViewModel<Any>() {

    abstract class ViewModelEvents {
        data class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }

    class ConsentGroup(val key: String, val name: String, val description: String)

    private val events = PublishSubject.create<ViewModelEvents>()

    val eventStream: Observable<ViewModelEvents>
        get() = events

    /**
     * Built anew on each read, with texts from appResources. This order is the order in which the
     * dialog adds its boxes.
     */
    val groups: List<ConsentGroup>
        get() = listOf(
            ConsentGroup(NECESSARY, appResources.getString(R.string.consent_group_necessary_name),
                appResources.getString(R.string.consent_group_necessary_description)),
            ConsentGroup(TRACKING, appResources.getString(R.string.consent_group_tracking_name),
                appResources.getString(R.string.consent_group_tracking_description)),
            ConsentGroup(TARGETING, appResources.getString(R.string.consent_group_targeting_name),
                appResources.getString(R.string.consent_group_targeting_description)))

    /**
     * The necessary group reads as ticked whatever is stored.
     */
    fun isChecked(group: String): Boolean = group == NECESSARY || ConsentPreferences.instance().isConsentGroupChecked(group)

    /** The necessary group is always on; the others are stored as chosen. */
    fun finishFlow(checkedGroups: Set<String>) {
        val consentPreferences = ConsentPreferences.instance()
        // Keys in checkedGroups that name none of the three groups are ignored. An empty set
        // stores necessary as on and the other two as off.
        groups.forEach { consentPreferences.setConsentGroupChecked(it.key, it.key == NECESSARY || it.key in checkedGroups) }
        val allowTracking = TRACKING in checkedGroups
        AppPrefs.instance().trackingEnabled = allowTracking
        TrackingUtilities.setupTrackers(ContextHolder.getInstance().context)
        // Emitted last, after the preferences and the trackers have been updated.
        events.onNext(ViewModelEvents.FinishedFlow(allowTracking))
    }

    companion object {
        const val NECESSARY = "necessary"
        const val TRACKING = "tracking"
        const val TARGETING = "targeting"
    }
}
