/*
 * Answers connectivity questions from the platform ConnectivityManager, reached through the
 * application context. Each public query looks up the active network anew, so nothing is cached
 * and the answer reflects the moment of the call. Availability and connection type both require
 * the active network to be connected, and the Wi-Fi check is built on the connection type.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

public final class NetworksUtility {

    public static final int NO_CONNECTION = -1;

    private NetworksUtility() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no active network, so callers get false or NO_CONNECTION
        // instead of an exception.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean noNetworkAvailable() {
        return !isNetworkAvailable();
    }

    /**
     * One of ConnectivityManager.TYPE_*, or NO_CONNECTION.
     */
    public static int getConnectionType() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getType() : NO_CONNECTION;
    }

    public static boolean isWifiConnected() {
        return getConnectionType() == ConnectivityManager.TYPE_WIFI;
    }
}
