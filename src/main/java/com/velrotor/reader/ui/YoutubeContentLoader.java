/*
 * Fetches the items of a YouTube playlist over HTTP and turns them into YoutubeContentItem
 * objects. The constructor reads the API key and the refresh period from app resources once.
 * getYouTubeItems fills the playlist id, size limit and key into a URL template and runs a
 * synchronous OkHttp call under cache rules. It keeps only the items that parsed without error.
 * Because the call blocks, it must not run on the main thread. Each return path yields a list,
 * which is empty when nothing could be loaded.
 */
package com.velrotor.reader.ui;

import android.net.ConnectivityManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentLoader {
    private static final String TAG = "YoutubeContentLoader";
    private final String mGoogleApiKey;
    /**
     * Divided by 1000 to give the cache max-age, so 3600000 ms allows a cached response up to 3600
     * seconds old.
     */
    private final int mRedownloadPeriodMs;
    private final VolatileResources mResources = Application.getVR();

    public YoutubeContentLoader() {
        mGoogleApiKey = mResources.getString(R.string.google_developer_api_key);
        mRedownloadPeriodMs = mResources.getInteger(R.integer.kiosk_xml_redownload_period);
    }

    /**
     * A null or empty id falls back to the configured default playlist. If the key or the
     * resulting id is empty, the method logs and returns an empty list without touching the
     * network.
     */
    public ArrayList<YoutubeContentItem> getYouTubeItems(String youtubePlaylistId) {
        String url;
        int limit;

        if (youtubePlaylistId == null || youtubePlaylistId.length() == 0) {
            youtubePlaylistId = mResources.getString(R.string.youtube_playlist_id);
        }
        if (mGoogleApiKey.length() == 0) {
            L.w(TAG, "No Google Developer API key available");
            return new ArrayList<>();
        }
        if (youtubePlaylistId.length() == 0) {
            L.w(TAG, "YouTube playlist id");
            return new ArrayList<>();
        }

        // Mobile connections use their own configured item count; every other connection type uses
        // the wifi count.
        if (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE) {
            limit = mResources.getInteger(R.integer.youtube_playlist_size_mobile);
        } else {
            limit = mResources.getInteger(R.integer.youtube_playlist_size_wifi);
        }

        // The ID, LIMIT and API_KEY placeholders of the configured URL template are filled in by
        // name.
        url = URLHelper.enrichUrl(Replace.in(mResources.getString(R.string.url_youtube_playlist_items)))
                .replaceOptional("ID", youtubePlaylistId)
                .replaceOptional("LIMIT", limit)
                .replaceOptional("API_KEY", mGoogleApiKey)
                .format()
                .toString();

        // The url carries the API key, so only the playlist id is logged
        L.d(TAG, "Loading youtube items: " + youtubePlaylistId);
        ArrayList<YoutubeContentItem> contentItemList = new ArrayList<>();
        OkHttpClient client = OkHttpFactory.INSTANCE.getClient();
        // A cached response younger than the redownload period is used as is, and one past its
        // expiry is still accepted for up to 2*60*60 = 7200 more seconds.
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder()
                        .maxAge(mRedownloadPeriodMs/1000, TimeUnit.SECONDS)
                        .maxStale(2*60*60, TimeUnit.SECONDS)
                        .build())
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-success status becomes an IOException, so it shares the logging path below.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            String responseBodyString = response.body().string();
            JSONObject json = new JSONObject(responseBodyString);
            // A body without an "items" array lands in the catch and yields an empty list.
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject)array.get(i);
                YoutubeContentItem fetchingItem = new YoutubeContentItem(jsonObject);
                // Items flagged by isErrorFetch are skipped, so the list holds only entries whose
                // required keys were all present.
                if(!fetchingItem.isErrorFetch()){
                    YoutubeContentItem item = new YoutubeContentItem(jsonObject);
                    contentItemList.add(item);
                }
            }
        } catch (IOException|JSONException e) {
            // Network, status and JSON errors are only logged; any items added before the failure
            // are still returned.
            L.e(TAG, e.getMessage(), e);
        } finally {
            // Runs on every path, including the throw on a bad status, so the response is closed
            // even when its body was never read; response is still null if execute itself threw.
            Utils.closeResponse(response);
        }
        return contentItemList;
    }
}
