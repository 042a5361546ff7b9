package com.velrotor.reader.base.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.Replace;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the app's URLs: {BASE} in a url_* template becomes the content server's address, the
 * string server_base_url unless the default preference "server_base_url" holds another one.
 */
public final class URLHelper {

    public static final String SERVER_BASE_URL_PREFERENCE = "server_base_url";

    private static final String BASE = "BASE";

    private URLHelper() {
    }

    public static String getServerBaseUrl() {
        Context context = ContextHolder.getInstance().context;
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_BASE_URL_PREFERENCE, context.getString(R.string.server_base_url));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static Replace enrichUrl(Replace template) {
        return template.replaceOptional(BASE, getServerBaseUrl());
    }

    /** A URL from configuration: only {BASE} is filled, anything else is left as it is. */
    public static String enrichUrl(String url) {
        return url == null ? null : url.replace("{" + BASE + "}", getServerBaseUrl());
    }

    public static boolean isValidHttpUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }

    /** A GET through the shared client; the caller closes the response. */
    public static Response getHttpResponse(String url) throws IOException {
        return OkHttpFactory.INSTANCE.getClient().newCall(new Request.Builder().url(url).build()).execute();
    }
}
