package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * The signed-in user's account data, in the file LoginAction names.
 */
class UserPreferences {

    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context
            .getSharedPreferences(LoginAction.USER_PREFERENCES, Context.MODE_PRIVATE)

    private fun string(key: String): String? = preferences.getString(key, null)

    private fun put(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /** The id the server gave at the last sign-in. */
    var userId: String?
        get() = string(LoginAction.USER_ID)
        set(value) = put(LoginAction.USER_ID, value)

    var userIdType: String?
        get() = string(LoginAction.USER_ID_TYPE)
        set(value) = put(LoginAction.USER_ID_TYPE, value)

    var userIdData: String?
        get() = string(LoginAction.USER_ID_DATA)
        set(value) = put(LoginAction.USER_ID_DATA, value)

    var password: String?
        get() = string(LoginAction.USER_PASSWORD)
        set(value) = put(LoginAction.USER_PASSWORD, value)

    var subscriptionNumber: String?
        get() = string(LoginAction.USER_SUBSCRIPTION_NUMBER)
        set(value) = put(LoginAction.USER_SUBSCRIPTION_NUMBER, value)

    var voucher: String?
        get() = string(LoginAction.USER_VOUCHER)
        set(value) = put(LoginAction.USER_VOUCHER, value)

    var email: String?
        get() = string(LoginAction.USER_EMAIL)
        set(value) = put(LoginAction.USER_EMAIL, value)

    var displayName: String?
        get() = string(LoginAction.USER_DISPLAY_NAME)
        set(value) = put(LoginAction.USER_DISPLAY_NAME, value)

    /** The JSON object of the last sign-in answer's user_data, or null. */
    var userData: String?
        get() = string(LoginAction.USER_DATA_CUSTOM + "json")
        set(value) = put(LoginAction.USER_DATA_CUSTOM + "json", value)

    var credentialsFromSmartLock: Boolean
        get() = preferences.getBoolean(LoginAction.USER_CREDENTIALS_FROM_SMART_LOCK, false)
        set(value) = preferences.edit().putBoolean(LoginAction.USER_CREDENTIALS_FROM_SMART_LOCK, value).apply()

    /** A login name (the e-mail) with its password, a subscription number or a voucher. */
    fun hasCredentials(): Boolean =
        (!email.isNullOrEmpty() && !password.isNullOrEmpty()) ||
            !subscriptionNumber.isNullOrEmpty() || !voucher.isNullOrEmpty()

    /** Signs out: forgets every credential and what the server said about the user. */
    fun clearCredentials() {
        val editor = preferences.edit()
        listOf(LoginAction.USER_ID, LoginAction.USER_ID_TYPE, LoginAction.USER_ID_DATA, LoginAction.USER_PASSWORD,
            LoginAction.USER_SUBSCRIPTION_NUMBER, LoginAction.USER_VOUCHER, LoginAction.USER_EMAIL,
            LoginAction.USER_DISPLAY_NAME, LoginAction.USER_DATA_CUSTOM + "json",
            LoginAction.USER_CREDENTIALS_FROM_SMART_LOCK).forEach { editor.remove(it) }
        editor.apply()
    }
}
