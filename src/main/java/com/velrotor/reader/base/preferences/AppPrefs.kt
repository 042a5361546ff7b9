/*
 * Exposes a fixed set of SharedPreferences keys as typed read/write properties behind one shared
 * instance. Every getter and setter fetches the preferences file again through ContextHolder. That
 * means ContextHolder must already hold a context before any property is read or written, though
 * creating the instance needs none. Reads fall back to false, null or 0 when a key was never
 * written.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * These three keys are public, unlike the ones below, so other code can read or write the same
 * entries directly by key.
 */
const val PROPERTY_REG_ID = "registration_id"
const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"
const val NO_CACHE_KEY = "no_cache_key"
private const val HAVE_SEEN_GDPR_DIALOG = "user_have_seen_gdpr_dialog"
private const val GDPR_TERMS_TEXT = "gdpr_terms_text"
private const val ANDROID_13_RUNTIME_NOTIFICATION_PERMISSION_SHOWN = "android_13_runtime_notification_permission_shown"
private const val SPREAD_LANDSCAPE_SINGLE_PAGE = "spread_landscape_single_page"
private const val SPREAD_AMOUNT_OF_ARROW_BLIKNS = "spread_amount_of_arrow_blinks"

class AppPrefs {

    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context
            .getSharedPreferences(ReaderPreferenceUtilities.PREFERENCES_NAME, Context.MODE_PRIVATE)

    var registrationId: String?
        get() = preferences.getString(PROPERTY_REG_ID, null)
        set(value) = preferences.edit().putString(PROPERTY_REG_ID, value).apply()

    var trackingEnabled: Boolean
        get() = preferences.getBoolean(TRACKING_ENABLED, false)
        set(value) = preferences.edit().putBoolean(TRACKING_ENABLED, value).apply()

    var noCache: Boolean
        get() = preferences.getBoolean(NO_CACHE_KEY, false)
        set(value) = preferences.edit().putBoolean(NO_CACHE_KEY, value).apply()

    var haveSeenGDPRDialog: Boolean
        get() = preferences.getBoolean(HAVE_SEEN_GDPR_DIALOG, false)
        set(value) = preferences.edit().putBoolean(HAVE_SEEN_GDPR_DIALOG, value).apply()

    var gdprTermsText: String?
        get() = preferences.getString(GDPR_TERMS_TEXT, null)
        set(value) = preferences.edit().putString(GDPR_TERMS_TEXT, value).apply()

    var android13runtimeNotificationPermissionShown: Boolean
        get() = preferences.getBoolean(ANDROID_13_RUNTIME_NOTIFICATION_PERMISSION_SHOWN, false)
        set(value) = preferences.edit().putBoolean(ANDROID_13_RUNTIME_NOTIFICATION_PERMISSION_SHOWN, value).apply()

    var spreadLandscapeSinglePage: Boolean
        get() = preferences.getBoolean(SPREAD_LANDSCAPE_SINGLE_PAGE, false)
        set(value) = preferences.edit().putBoolean(SPREAD_LANDSCAPE_SINGLE_PAGE, value).apply()

    var spreadAmountOfArrowBlinks: Int
        get() = preferences.getInt(SPREAD_AMOUNT_OF_ARROW_BLIKNS, 0)
        set(value) = preferences.edit().putInt(SPREAD_AMOUNT_OF_ARROW_BLIKNS, value).apply()

    companion object {
        // Created eagerly when the companion initializes; because the preferences getter resolves
        // the file only on access, this needs no Context yet.
        private val INSTANCE = AppPrefs()

        fun instance(): AppPrefs = INSTANCE
    }
}
