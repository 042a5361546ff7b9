package com.velrotor.reader.base.utils;

import android.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * Values set on the debug settings screen; debug builds only.
 */
public final class DebugPrefsUtil {

    public static final String CUSTOM_REGION = "debug_custom_region";

    private DebugPrefsUtil() {
    }

    /** A title id ("customer/folderId") to show as an extra region, or null. */
    public static String getCustomRegion() {
        if (!Application.isDebug()) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getString(CUSTOM_REGION, null);
    }
}
