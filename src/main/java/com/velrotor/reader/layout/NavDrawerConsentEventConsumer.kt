/*
 * Reacts to the end of the consent flow by recording the outcome, the wording and configuration
 * that were shown, and the day it was shown, then starts the main activity and finishes the
 * current one. Only FinishedFlow events are handled; any other event, or null, falls through the
 * when and does nothing. Writes go to the activity's app preferences and to the ConsentPreferences
 * singleton, and the activity is finished last, after the main activity has been started.
 */
package com.velrotor.reader.layout

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.utilities.ActivityUtility
import io.reactivex.rxjava3.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The activity supplies the preferences, the context for starting the next screen and the screen
 * to finish.
 */
internal class NavDrawerConsentEventConsumer(private val activity: BaseActivity) : Consumer<Consent3SharedViewModel.ViewModelEvents?> {

    @Throws(Exception::class)
    override fun accept(events: Consent3SharedViewModel.ViewModelEvents?) {
        when (events) {
            is Consent3SharedViewModel.ViewModelEvents.FinishedFlow -> {
                // A declined tracking choice leaves trackingEnabled as it was rather than setting
                // it to false.
                if (events.allowTracking) {
                    val appPrefs = activity.appPrefs
                    appPrefs.trackingEnabled = true
                }
                val consentPreference = ConsentPreferences.instance()
                val volatileResources = Application.getVR()
                // The consent strings are joined with no separator into one snapshot of the text
                // that was shown.
                consentPreference.setConsentDialogText(
                    volatileResources.getString(R.string.consent_main_text) +
                    volatileResources.getString(R.string.consent_headline) +
                    volatileResources.getString(R.string.consent_necessary) +
                    volatileResources.getString(R.string.consent_selected) +
                    volatileResources.getString(R.string.consent_all) +
                    volatileResources.getString(R.string.consent_group_necessary_name) +
                    volatileResources.getString(R.string.consent_group_necessary_description) +
                    volatileResources.getString(R.string.consent_group_tracking_name) +
                    volatileResources.getString(R.string.consent_group_tracking_description) +
                    volatileResources.getString(R.string.consent_group_targeting_name) +
                    volatileResources.getString(R.string.consent_group_targeting_description))
                // optJSONArray yields null when the key is missing or not an array, and that null
                // is passed on as is; consent_links is handled the same way.
                val consentGroupArray = AppConfig.getConfig().settings.optJSONArray("consent_groups")
                if (consentGroupArray != null) {
                    consentPreference.setConsentGroupData(consentGroupArray.toString())
                } else {
                    consentPreference.setConsentGroupData(null)
                }
                val consentLinkArray = AppConfig.getConfig().settings.optJSONArray("consent_links")
                if (consentLinkArray != null) {
                    consentPreference.setConsentLinkData(consentLinkArray.toString())
                } else {
                    consentPreference.setConsentLinkData(null)
                }
                activity.appPrefs.haveSeenGDPRDialog = true
                val today = Calendar.getInstance().time
                // Stored as a day/month/four-digit-year string in the default locale and time
                // zone.
                val df = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                ConsentPreferences.instance().consentDateShown = df.format(today)
                // Clears the flag that NavDrawerItemConsentDialog sets when it shows the dialog.
                ConsentPreferences.instance().setFromNavdrawer(false)
                ActivityUtility.startMainActivity(activity)
                activity.finish()
            }
        }
    }
}
