/*
 * Builds the ad list URL from a string resource through Replace and URLHelper. Downloads the body
 * at that URL into ads.json under the app's files directory.
 */
package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

/**
 * Prefetches the kiosk's ad list; it is kept as ads.json in the app's files.
 */
public final class AdUtility {
    private static final String ADS_FILE_NAME = "ads.json";

    private AdUtility() {
    }

    public static String getAdsUrl() {
        return URLHelper.enrichUrl(Replace.in(Application.getVR().getString(R.string.url_ads))).format().toString();
    }

    public static void fetchAds(String url) throws IOException {
        Response response = null;
        FileOutputStream out = null;
        try {
            response = URLHelper.getHttpResponse(url);
            // Any status outside 200-299 becomes an IOException before the file is opened, which
            // leaves any earlier ads.json untouched.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Opening without append replaces any earlier file. The whole body is read into memory
            // before it is written.
            out = new FileOutputStream(new File(Application.getAppContext().getFilesDir(), ADS_FILE_NAME));
            out.write(response.body().bytes());
        } finally {
            Utils.closeQuietly(out);
            Utils.closeResponse(response);
        }
    }
}
