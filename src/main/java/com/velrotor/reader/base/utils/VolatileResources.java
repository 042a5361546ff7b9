/*
 * Wraps a context and fetches its Resources on each call instead of keeping a Resources reference,
 * so every getter uses whatever the context returns at that moment. The stored context is the
 * application context when one is available, so a long-lived holder, such as an injected field,
 * does not keep an activity alive.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Resource reads that always go through the context's current Resources, so a configuration
 * change (rotation, locale) is seen by holders of this object.
 */
public class VolatileResources {

    private final Context mContext;

    public VolatileResources(Context context) {
        // Falls back to the given context itself when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Resources getAndroidResources() {
        // Fetched on every call and never stored, which is what lets later reads see a changed
        // configuration.
        return mContext.getResources();
    }

    public String getString(int id) {
        return getAndroidResources().getString(id);
    }

    public String getString(int id, Object... args) {
        return getAndroidResources().getString(id, args);
    }

    public String[] getStringArray(int id) {
        return getAndroidResources().getStringArray(id);
    }

    public boolean getBoolean(int id) {
        return getAndroidResources().getBoolean(id);
    }

    public int getInteger(int id) {
        return getAndroidResources().getInteger(id);
    }

    public int getColor(int id) {
        // The two-argument getColor needs API 23. Theme attributes resolve against the stored
        // context's theme, which is the application theme whenever the application context was
        // taken.
        return getAndroidResources().getColor(id, mContext.getTheme());
    }

    public int getDimensionPixelSize(int id) {
        return getAndroidResources().getDimensionPixelSize(id);
    }

    public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        getAndroidResources().getValue(id, outValue, resolveRefs);
    }

    public TypedArray obtainTypedArray(int id) {
        // The caller must recycle the returned TypedArray after reading it.
        return getAndroidResources().obtainTypedArray(id);
    }

    public DisplayMetrics getDisplayMetrics() {
        return getAndroidResources().getDisplayMetrics();
    }

    public int getIdentifier(String name, String defType, String defPackage) {
        return getAndroidResources().getIdentifier(name, defType, defPackage);
    }

    public AssetManager getAssets() {
        return mContext.getAssets();
    }
}
