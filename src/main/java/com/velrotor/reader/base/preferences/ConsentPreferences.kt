/*
 * Stores the consent dialog's state in its own SharedPreferences file through one shared instance:
 * when it was shown, the texts shown, the group and link JSON, whether it was opened from the
 * drawer, and one checked flag per group. Every setter writes with apply, and every getter returns
 * null or false until a value was stored.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * What the user saw and chose in the consent dialog.
 */
class ConsentPreferences private constructor() {

    /**
     * Fetched on each access from ContextHolder, so the eagerly created instance needs no context
     * until a value is read or written.
     */
    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the getter then returns null again.
     */
    var consentDateShown: String?
        get() = preferences.getString(DATE_SHOWN, null)
        set(value) = preferences.edit().putString(DATE_SHOWN, value).apply()

    /** The dialog's texts as shown, so a change of them can ask again. */
    fun setConsentDialogText(text: String) = preferences.edit().putString(DIALOG_TEXT, text).apply()

    fun getConsentDialogText(): String? = preferences.getString(DIALOG_TEXT, null)

    fun setConsentGroupData(json: String?) = preferences.edit().putString(GROUP_DATA, json).apply()

    fun getConsentGroupData(): String? = preferences.getString(GROUP_DATA, null)

    fun setConsentLinkData(json: String?) = preferences.edit().putString(LINK_DATA, json).apply()

    fun getConsentLinkData(): String? = preferences.getString(LINK_DATA, null)

    /** Set while the dialog was opened from the navigation drawer. */
    fun setFromNavdrawer(fromNavdrawer: Boolean) = preferences.edit().putBoolean(FROM_NAVDRAWER, fromNavdrawer).apply()

    fun getFromNavdrawer(): Boolean = preferences.getBoolean(FROM_NAVDRAWER, false)

    /**
     * Each group gets its own key, the prefix plus the group name: group ads is stored under
     * consent_group_checked_ads.
     */
    fun setConsentGroupChecked(group: String, checked: Boolean) =
        preferences.edit().putBoolean(GROUP_CHECKED + group, checked).apply()

    fun isConsentGroupChecked(group: String): Boolean = preferences.getBoolean(GROUP_CHECKED + group, false)

    companion object {
        private const val PREFERENCES_NAME = "consent_preferences"
        private const val DATE_SHOWN = "consent_date_shown"
        private const val DIALOG_TEXT = "consent_dialog_text"
        private const val GROUP_DATA = "consent_group_data"
        private const val LINK_DATA = "consent_link_data"
        private const val FROM_NAVDRAWER = "consent_from_navdrawer"
        private const val GROUP_CHECKED = "consent_group_checked_"
        private val INSTANCE = ConsentPreferences()

        fun instance(): ConsentPreferences = INSTANCE
    }
}
