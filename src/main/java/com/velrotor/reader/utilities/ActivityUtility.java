package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtility {

    private ActivityUtility() {
    }

    /**
     * Starts the app again from its launcher activity, on top of a cleared task.
     */
    public static void startMainActivity(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    public static <T> T get(Intent intent, Bundle savedInstanceState, String key) {
        return get(intent, savedInstanceState, key, null);
    }

    /**
     * The value saved in the instance state, else the intent's extra, else the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Intent intent, Bundle savedInstanceState, String key, T defaultValue) {
        Bundle source = savedInstanceState != null && savedInstanceState.containsKey(key)
                ? savedInstanceState
                : intent != null ? intent.getExtras() : null;
        return source != null && source.containsKey(key) ? (T) source.get(key) : defaultValue;
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
