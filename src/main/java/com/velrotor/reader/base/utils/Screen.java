/*
 * Reads the current configuration and display metrics of the application context to choose layout
 * and image variants. Two panels need both a smallest width of at least 600dp and landscape
 * orientation. Large images are used on big screens or at xxhdpi density and above, and the large
 * WebP variant also needs API 18 or later.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velrotor.reader.Application;

public final class Screen {

    private static final int BIG_SCREEN_MIN_WIDTH_DP = 600;

    private Screen() {
    }

    private static Configuration configuration() {
        return Application.getAppContext().getResources().getConfiguration();
    }

    public static boolean isBigScreen() {
        return configuration().smallestScreenWidthDp >= BIG_SCREEN_MIN_WIDTH_DP;
    }

    public static boolean isInLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasTwoPanels() {
        return isBigScreen() && isInLandscape();
    }

    public static boolean useWebP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean useLargeWebP() {
        return useWebP() && useLargeImages();
    }

    public static boolean useLargeJpg() {
        return useLargeImages();
    }

    private static boolean useLargeImages() {
        // Example: a phone 360dp wide at 480dpi qualifies through its density and not through its
        // width.
        return isBigScreen() || Application.getAppContext().getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }
}
