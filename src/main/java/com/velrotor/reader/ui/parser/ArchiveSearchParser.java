/*
 * Runs one archive search on AsyncTask's background thread: doInBackground fetches mUrl through
 * URLHelper, and parse turns the body into an ArchiveSearchResultSet. parse is static and usable
 * on its own. It throws JSONException for malformed JSON or for a hit lacking customer or catalog,
 * which doInBackground turns into a logged error.
 */
package com.velrotor.reader.ui.parser;

import android.os.AsyncTask;

import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and reads one page of the archive search; the result is null when the request or the
 * answer fails. Answer: {"nextOffset":int (negative at the end),"resultCount":int,
 * "results":[{"customer","catalog","page","title","content" (HTML),"thumb" (URL),"published":"yyyy-MM-dd"}]}
 */
public class ArchiveSearchParser extends AsyncTask<Void, Void, ArchiveSearchResultSet> {

    private static final String TAG = "ArchiveSearchParser";

    private final String mUrl;

    public ArchiveSearchParser(String url) {
        mUrl = url;
    }

    @Override
    protected ArchiveSearchResultSet doInBackground(Void... voids) {
        // Try-with-resources closes the response on every path, including the early return.
        try (Response response = URLHelper.getHttpResponse(mUrl)) {
            if (!response.isSuccessful() || response.body() == null) {
                L.e(TAG, "Archive search failed: HTTP " + response.code());
                return null;
            }
            // The whole body is read into one string, which can be done only once per response.
            return parse(response.body().string());
        } catch (Exception e) {
            L.e(TAG, "Archive search failed: " + e.getMessage(), e);
            return null;
        }
    }

    public static ArchiveSearchResultSet parse(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        JSONArray results = answer.optJSONArray("results");
        List<ArchiveSearchResult> hits = new ArrayList<>();
        // A missing "results" array gives an empty hit list rather than an error.
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject hit = results.getJSONObject(i);
            // Customer and catalog are required, so one bad hit fails the whole page, not just
            // that hit. The page defaults to 1, and the text fields default to an empty string.
            hits.add(new ArchiveSearchResult(hit.getString("customer"), hit.getInt("catalog"), hit.optInt("page", 1),
                    hit.optString("title"), hit.optString("content"), hit.optString("thumb"), hit.optString("published")));
        }
        // A missing nextOffset counts as the end (-1). A missing resultCount falls back to this
        // page's hits, so 3 hits give 3.
        return new ArchiveSearchResultSet(answer.optInt("nextOffset", -1), answer.optInt("resultCount", hits.size()), hits);
    }
}
