/*
 * Small string helpers. They capitalise the first character in the default locale, join an array
 * with an empty-string result for null, and read the archive search language from the app's
 * resources.
 */
package com.velrotor.reader.base.utils;

import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
    }

    public static String upperCaseFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only the first character changes, so "berlin news" becomes "Berlin news". The device
        // locale governs the case mapping, so a Turkish locale turns "i" into a dotted capital.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String join(String[] parts, String separator) {
        return parts == null ? "" : TextUtils.join(separator, parts);
    }

    /**
     * The language of the publications, as the archive search expects it.
     */
    public static String getSearchLanguage() {
        return Application.getVR().getString(R.string.archive_search_language);
    }
}
