package com.velrotor.reader.receivers;

import android.text.TextUtils;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registration of this device for push messages at the content server, with the titles it
 * wants (the preference "push_titles", comma-separated). There is no push service here, so the
 * device's token is an id made once and kept in AppPrefs.
 */
public final class CloudMessagingUtilities {

    private static final String TAG = "CloudMessagingUtilities";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CloudMessagingUtilities() {
    }

    /** The token this device registered with, or "" before the first registration. */
    public static String getRegistrationId() {
        String id = AppPrefs.Companion.instance().getRegistrationId();
        return id == null ? "" : id;
    }

    /** Registers in the background, making the token first when there is none. */
    public static void register() {
        EXECUTOR.execute(() -> {
            String id = getRegistrationId();
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                AppPrefs.Companion.instance().setRegistrationId(id);
            }
            sendRegisterNotification(id);
        });
    }

    /** Unregisters in the background and forgets the token. */
    public static void unregister() {
        EXECUTOR.execute(() -> {
            String id = getRegistrationId();
            if (!TextUtils.isEmpty(id) && post(R.string.url_push_unregister, id, null)) {
                AppPrefs.Companion.instance().setRegistrationId(null);
            }
        });
    }

    /** Sends the token with the push titles; blocking. True when the server took it. */
    public static boolean sendRegisterNotification(String registrationId) {
        return post(R.string.url_push_register, registrationId, ReaderPreferenceUtilities.getPreferencesString("push_titles", ""));
    }

    private static boolean post(int template, String token, String titles) {
        String url = URLHelper.enrichUrl(Replace.in(ContextHolder.getInstance().appResources.getString(template))).format().toString();
        FormBody.Builder form = new FormBody.Builder().add("token", token).add("platform", "android");
        if (titles != null) {
            form.add("titles", titles);
        }
        try (Response response = OkHttpFactory.INSTANCE.getClient()
                .newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            L.e(TAG, "Push registration failed: " + e.getMessage(), e);
            return false;
        }
    }
}
