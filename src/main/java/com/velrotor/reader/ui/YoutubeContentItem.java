/*
 * Turns one playlist-item JSON object into a serializable record holding a title, description,
 * publish date, video id and one chosen thumbnail with its size. The constructor reads the nested
 * "snippet" object and reformats its publish timestamp through getStringOrEmpty and
 * getFormattedDate. It then picks a thumbnail with getBestVideoThumbnail. A JSONException from any
 * required key stops construction and sets the flag that callers read through isErrorFetch. After
 * such a failure the text fields other than mEmpty stay null and both sizes stay 0.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeContentItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String TAG = "YoutubeContentItem";

    /**
     * Replacement for a missing text value; it is "" once construction reaches ensureValue.
     */
    private String mEmpty;
    private String mTitle;
    private String mDescription;
    private String mDate;
    private String mVideoImageThumb;
    private int mVideoImageWidth;
    private int mVideoImageHeight;
    private String mVideoId;
    /**
     * True only when a required key was missing, in which case the other fields were never filled.
     */
    private boolean errorFetch = false;


    public YoutubeContentItem(JSONObject jsonObject){
        JSONObject json;
        String title = null;
        String description = null;
        String date = null;
        String videoId = null;

        try {
            json = jsonObject.getJSONObject("snippet");
            title = json.getString("title");
            description = json.getString("description");
            videoId = json.getJSONObject("resourceId").getString("videoId");

            // publishedAt is read through getStringOrEmpty, so a missing timestamp gives ""
            // instead of throwing; getFormattedDate cannot parse "" and formats the current date.
            // A value shaped like yyyy-MM-dd'T'HH:mm:ss.S'Z' keeps only its yyyy-MM-dd part.
            date = getFormattedDate(getStringOrEmpty(jsonObject, "snippet", "publishedAt"), "yyyy-MM-dd");
            // json now holds the chosen thumbnail object that the assignments below read; a
            // missing thumbnails or "default" entry also counts as a failed fetch.
            json = getBestVideoThumbnail(json);

        } catch (JSONException e) {
            mEmpty = "";
            errorFetch = true;
            return;
        }

        // Assigned here as well because the catch path returns early; ensureValue reads mEmpty, so
        // this must come before those calls.
        mEmpty = "";
        // ensureValue swaps a null for mEmpty, so the getters return "" rather than null for these
        // three fields.
        title = ensureValue(title);
        description = ensureValue(description);
        date = ensureValue(date);

        mTitle = title;
        mDescription = description;
        mDate = date;
        mVideoId = videoId;
        // optString gives "" and optInt gives the passed -1 when the chosen thumbnail lacks that
        // key, so -1 marks an unknown size.
        mVideoImageThumb = json.optString("url");
        mVideoImageWidth = json.optInt("width", -1);
        mVideoImageHeight = json.optInt("height", -1);
    }

    /**
     * Preference order is standard (only on a big screen), then high, then medium, then "default";
     * the last is read with getJSONObject and throws when absent.
     */
    private JSONObject getBestVideoThumbnail(JSONObject snippet) throws JSONException {
        JSONObject thumbnails = snippet.getJSONObject("thumbnails");

        if (thumbnails.has(ThumbnailSize.standard.name()) && Screen.isBigScreen()) {
            return thumbnails.getJSONObject(ThumbnailSize.standard.name());
        }

        if (thumbnails.has(ThumbnailSize.high.name())) {
            return thumbnails.getJSONObject(ThumbnailSize.high.name());
        }

        if (thumbnails.has(ThumbnailSize.medium.name())) {
            return thumbnails.getJSONObject(ThumbnailSize.medium.name());
        }

        return thumbnails.getJSONObject("default");
    }

    /**
     * Parses stringDate with a fixed pattern whose Z is a literal and reformats it with newPattern
     * in the default locale. A parse failure is logged, and the current time is formatted instead.
     */
    public String getFormattedDate(String stringDate, String newPattern) {
        Date date = new Date();
        try {
            SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.getDefault());
            date = oldFormatter.parse(stringDate);
        } catch (ParseException e) {
            L.d(TAG, "Could not parse to Date object", e);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(newPattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * A missing link anywhere in the chain is logged as the key path, each key followed by a
     * comma, and "" is returned instead of an exception.
     */
    public String getStringOrEmpty(JSONObject json, String... chainOfProperties) {
        try {
            return getString(json, chainOfProperties);
        } catch (JSONException e) {
            StringBuilder err = new StringBuilder(Application.getVR().getString(R.string.log_warning_json_error_search_path));
            for (String key : chainOfProperties) {
                err.append(key);
                err.append(',');
            }
            L.d(TAG, err.toString());
        }
        return "";
    }

    /**
     * Every key but the last is followed as a nested object and the last is read as a string;
     * ("snippet", "publishedAt") reads json.snippet.publishedAt. An empty chain makes lastIndex
     * -1, and the final lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String getString(JSONObject json, String... chainOfProperties) throws JSONException {
        JSONObject base = json;
        String property = "";
        int lastIndex = chainOfProperties.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            property = chainOfProperties[i];
            base = base.getJSONObject(property);
        }
        return base.getString(chainOfProperties[lastIndex]);
    }


    private String ensureValue(String value) {
        return value != null ? value : mEmpty;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getVideoImageThumb() {
        return mVideoImageThumb;
    }

    public int getVideoImageThumbWidth() {
        return mVideoImageWidth;
    }

    public int getVideoImageThumbHeight() {
        return mVideoImageHeight;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isErrorFetch() {
        return errorFetch;
    }

    /**
     * Constant names match the thumbnail keys that getBestVideoThumbnail looks up through name().
     */
    public enum ThumbnailSize {
        medium, high, standard, maxres
    }
}
