/*
 * Static helpers that read values through Application.getVR() from typed arrays, assets,
 * dimensions and theme attributes, plus a blocking image download and a parser for key=value asset
 * files. The status bar and action bar heights are cached in static fields, where 0 means "not yet
 * computed", so a lookup that resolves to 0 is retried on the next call. Asset lookups return null
 * instead of throwing, and existsAssetFile builds on getAsset.
 */
package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ResourcesUtilities {

    private ResourcesUtilities() {
    }

    private static final String TAG = ResourcesUtilities.class.getSimpleName();

    /**
     * Cached heights in pixels; each getter recomputes while its field is still 0.
     */
    private static int sStatusBarHeight;
    private static int sActionbarHeight;

    /**
     * This method helps to handle non existing index in typed array and returns null.
     *
     * @param typedArray array
     * @param index      index
     * @return id
     */
    public static String getString(TypedArray typedArray, int index) {
        String id = null;
        if (typedArray.length() > index) {
            id = typedArray.getString(index);
        }

        return id;
    }

    public static int getArrayResourceId(int arrayResourceId, int position) {
        int result = 0;
        TypedArray typedArray = Application.getVR().obtainTypedArray(arrayResourceId);
        if (typedArray != null) {
            // Returns 0 when the array cannot be obtained or the position is at or past its end;
            // the TypedArray is recycled after use because it is a pooled object.
            if (position < typedArray.length()) {
                result = typedArray.getResourceId(position, 0);
            }
            typedArray.recycle();
        }
        return result;
    }

    public static int getArrayColorResourceId(int arrayColorResourceId, int position) {
        int result = 0;
        TypedArray typedArray = Application.getVR().obtainTypedArray(arrayColorResourceId);
        if (typedArray != null) {
            if (position < typedArray.length()) {
                // Reads the resolved color value rather than a resource id, giving 0 (fully
                // transparent) for an entry with no color.
                result = typedArray.getColor(position, 0);
            }
            typedArray.recycle();
        }
        return result;
    }

    public static List<Integer> getArrayResourceIDs(Context context, int arrayResourcesId) {
        List<Integer> result = new ArrayList<>();
        TypedArray typedArray = Application.getVR().obtainTypedArray(arrayResourcesId);
        if (typedArray != null) {
            for (int i = 0; i < typedArray.length(); i++) {
                // An entry with no resource gives 0 and is still added, so the list length matches
                // the array length.
                int id = typedArray.getResourceId(i, 0);
                result.add(id);
            }
            typedArray.recycle();
        }
        return result;
    }


    /**
     * %08x gives eight hex digits. For example 0xFF336699 gives "ff336699", and dropping the two
     * alpha digits gives "#336699". A color with alpha 0, such as 0x00336699, gives "#336699" too.
     */
    public static String convertColor2Html(int color) {
        String colorString = String.format("%08x", color);
        if (colorString.length() == 6) {
            colorString = "#" + colorString;
        } else {
            colorString = "#" + colorString.substring(2);
        }
        return colorString;
    }

    public static String getConfigFromAsset(Context context, String configurationfile, String key) {
        InputStream is = null;
        BufferedReader reader = null;
        String value = null;
        try {
            is = context.getAssets().open(configurationfile);
            String line;
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                // A line with no '=' or nothing after it is skipped, and the first matching key
                // wins. Since split cuts at every '=', "url=a=b" yields only "a".
                String[] lineparts = line.split("=");
                if (lineparts.length > 1) {
                    if (key.equals(lineparts[0])) {
                        value = lineparts[1];
                        break;
                    }
                }
            }
        } catch (IOException e) {
            //ignore
        } finally {
            // The reader wraps the same stream, so closing both just closes the underlying asset
            // twice; a missing file or absent key leaves value null.
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }

            } catch (IOException e) {
                //ignore
            }
        }
        return value;
    }

    /**
     * Loads a resources string using the {@code defaultPublicationTerm} as a formatable argument
     *
     * @param stringResources The string resources to load
     * @return the formatted string
     */
    public static String getStringWithDefaultPublicationTerm(int stringResources) {
        final ContextHolder contextHolder = ContextHolder.Companion.getInstance();
        VolatileResources vlResources = contextHolder.getVlResources();
        String format = vlResources.getString(R.string.defaultPublicationTerm);
        // The loaded term is passed as the format argument, so a placeholder in the target string
        // is replaced by the singular term.
        return vlResources.getString(stringResources, format);
    }

    /**
     * Loads a resources string using the {@code defaultPublicationsTerm} as a formatable argument
     *
     * @param stringResources The string resources to load
     * @return the formatted string
     */
    public static String getStringWithDefaultPublicationsTerm(int stringResources) {
        final ContextHolder contextHolder = ContextHolder.Companion.getInstance();
        VolatileResources vlResources = contextHolder.getVlResources();
        String format = vlResources.getString(R.string.defaultPublicationsTerm);
        return vlResources.getString(stringResources, format);
    }

    /**
     * Null or empty input gives ""; only the first character changes, so "reader" becomes
     * "Reader".
     */
    public static String getFirstLetterUpperCase(String text) {
        String result = "";
        if (text != null && text.length() > 0) {
            result = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }
        return result;

    }


    /**
     * Performs a blocking network request, so on Android it must not run on the main thread. If
     * the bytes cannot be decoded, decodeStream returns null and the drawable is built around a
     * null bitmap.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        Bitmap bitmap;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();

        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
        return new BitmapDrawable(Application.getVR().getAndroidResources(), bitmap);
    }

    public static int getIconSize() {
        // Gives 48 for hdpi, 96 for xxhdpi and 64 for any other density, including mdpi and xhdpi.
        int size = 64;
        final int DPI = Application.getVR().getDisplayMetrics().densityDpi;
        switch (DPI) {
            case DisplayMetrics.DENSITY_HIGH:
                size = 48;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                size = 96;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
        }
        return size;
    }

    public static int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            // first try find internal dimen from resources
            int resourceId = Application.getVR().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = Application.getVR().getDimensionPixelSize(resourceId);
            }
            if (sStatusBarHeight == 0) {
                //if nothing worked use default height
                sStatusBarHeight = UIHelper.getPixels(30);
            }
        }
        return sStatusBarHeight;
    }

    public static int getActionBarHeight() {
        if (sActionbarHeight == 0) {
            // Resolves actionBarSize from the application theme; if it resolves to 0 it is looked
            // up again on the next call.
            final TypedArray styledAttributes = Application.getAppContext().getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.actionBarSize});
            sActionbarHeight = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
        }
        return sActionbarHeight;
    }

    public static float getFloatValue(int resourcesId) {
        TypedValue typedValue = new TypedValue();
        // The true flag follows resource references to the final value; getFloat is only
        // meaningful when that value is a float.
        Application.getVR().getValue(resourcesId, typedValue, true);
        return typedValue.getFloat();
    }

    public static InputStream getAsset(String url) {
        try {
            String assetPrefix = Application.getVR().getString(R.string.android_assets);
            if (url != null && url.startsWith(assetPrefix)) {
                int queryIndex = url.indexOf("?");
                // Strips the asset prefix and any query, so prefix + "fonts/a.ttf?v=2" opens
                // "fonts/a.ttf"; the caller owns the returned stream and must close it.
                String filename = url.substring(assetPrefix.length(), queryIndex > 0 ? queryIndex : url.length());
                return Application.getVR().getAssets().open(filename);
            }
        } catch (FileNotFoundException ignored) {
            // No need for stack tracking when this happens
        } catch (IOException e) {
            L.d(TAG, e.getMessage(), e);
        }

        // Null for a null or non-asset URL, a missing file, or any other IO error, which is logged
        // at debug level.
        return null;
    }

    public static boolean existsAssetFile(String url) {
        // Opens the asset only to test that it exists, closing it straight away.
        InputStream i = getAsset(url);
        Utils.closeQuietly(i);
        return i != null;
    }

}
