/*
 * Filters Android logging: verbose output only when isVerboseLogging is set, debug output when it
 * is set or the build is a debug one, warnings and errors always. A null message is logged as the
 * text null.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

import com.velrotor.reader.Application;

public final class L {

    /**
     * Public and mutable, so any code can switch verbose and debug output on at run time.
     */
    public static boolean isVerboseLogging = false;

    private L() {
    }

    public static boolean isLog() {
        return isVerboseLogging || Application.isDebug();
    }

    public static void v(String tag, String msg) {
        if (isVerboseLogging) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isLog()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (isLog()) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
