/*
 * Gives static access, also from Java, to the reader_preferences file, opening it through
 * ContextHolder on every call. The set methods write synchronously with commit and return whether
 * the write succeeded; the apply methods return at once and write to disk later, though later
 * reads in this process already see the value.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * The reader's own settings file, the one the settings screen edits. "set" commits, "apply"
 * writes in the background.
 */
object ReaderPreferenceUtilities {

    const val PREFERENCES_NAME = "reader_preferences"

    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * JvmOverloads adds a Java overload without the default, which then uses false.
     */
    @JvmStatic
    @JvmOverloads
    fun getPreferenceBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    @JvmStatic
    @JvmOverloads
    fun getPreferencesString(key: String, default: String? = null): String? = preferences.getString(key, default)

    @JvmStatic
    fun getPreferencesInt(key: String, default: Int): Int = preferences.getInt(key, default)

    @JvmStatic
    fun setPreferenceValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).commit()

    @JvmStatic
    fun setPreferenceValue(key: String, value: Int) = preferences.edit().putInt(key, value).commit()

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun setPreferenceValue(key: String, value: String?) = preferences.edit().putString(key, value).commit()

    @JvmStatic
    fun applyPreferenceValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun applyPreferenceValue(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    @JvmStatic
    fun applyPreferenceValue(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * Removes synchronously and returns commit's result, like the set methods.
     */
    @JvmStatic
    fun removePreferenceKey(key: String) = preferences.edit().remove(key).commit()
}
