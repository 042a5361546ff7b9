/*
 * Holds one feed item (title, description, link, publish stamp, optional image) plus the static
 * code that fetches and keeps the whole feed. getFullRSSItems chooses between a fresh download and
 * the file in Storage, using a timestamp kept in preferences. saveRSSItemsToStorage then writes a
 * downloaded feed, renews that timestamp and fetches missing item images. Both key file name and
 * timestamp by xmlFileNameSuffix, so each customer's feed keeps its own copy and age.
 */
package com.velrotor.reader.base.model;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * An item of the RSS feed (R.string.rss_url, "%s" there standing for the customer of the selected
 * kiosk's first title). The feed is kept in Storage for offline use and reused for a few minutes.
 */
public class FullRSS extends RSSItem {

    private static final String TAG = "FullRSS";
    /**
     * Prefix of the preference holding the last download time in milliseconds. The customer suffix
     * is appended, so each feed file has its own timestamp.
     */
    private static final String LAST_DOWNLOADED_KEY = "com.velrotor.reader.full_rss_xml_last_downloaded_key";
    /**
     * 5 × 60 × 1000 = 300000 ms; a stored feed younger than this is reused without a request.
     */
    private static final long REUSE_MILLIS = 5 * 60 * 1000;

    public static class ImageSize implements Serializable {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String mTitle;
    private final String mDescription;
    private final String mUrl;
    private final String mPublished;
    private final String mImage;
    private final ImageSize mImageSize;

    /** published as "yyyy-MM-dd HH:mm"; image may be null. */
    public FullRSS(String guid, String title, String description, String url, String category, String published,
                   String image, ImageSize imageSize) {
        super(guid, category);
        mTitle = title;
        mDescription = description;
        mUrl = url;
        mPublished = published;
        mImage = image;
        mImageSize = imageSize;
    }

    public String getGUID() {
        return mGuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPublished() {
        return mPublished;
    }

    /** yyyy-MM-dd */
    public String getPublishedDate() {
        // The first ten characters are the date part of "yyyy-MM-dd HH:mm". A shorter stamp is
        // returned whole rather than throwing.
        return mPublished.length() >= 10 ? mPublished.substring(0, 10) : mPublished;
    }

    /** HH:mm */
    public String getPublishedTime() {
        // Takes everything after index 11, skipping the separator at index 10. For a 16-character
        // stamp that is the 5-character time; a stamp of 11 characters or fewer gives "".
        return mPublished.length() > 11 ? mPublished.substring(11) : "";
    }

    public String getImage() {
        return mImage;
    }

    public ImageSize getImageSize() {
        return mImageSize;
    }

    public String getLocalImageName(String url) {
        // The same URL always maps to the same file under rss/, which lets saveRSSItemsToStorage
        // skip images already stored. A negative hash gives its eight-digit two's-complement hex,
        // so names carry no minus sign.
        return "rss/" + Integer.toHexString(url.hashCode());
    }

    /** The stored image, or the stored feed for an item without one. */
    @Override
    public String getLocalName() {
        return mImage != null && !mImage.isEmpty() ? getLocalImageName(mImage) : xmlFileName();
    }

    public boolean isRead() {
        return ReaderPreferenceUtilities.getPreferenceBoolean(readKey(), false);
    }

    public void hasBeenRead() {
        ReaderPreferenceUtilities.applyPreferenceValue(readKey(), true);
    }

    private String readKey() {
        return "rss_read_" + mGuid;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use only the GUID, so two items with the same GUID but
        // different content count as one in sets and maps.
        return o instanceof FullRSS && mGuid.equals(((FullRSS) o).mGuid);
    }

    @Override
    public int hashCode() {
        return mGuid.hashCode();
    }

    private static String customer() {
        // Customer is the part before the first "/" of the selected kiosk's first title, e.g.
        // "cust/7" gives "cust". A title without "/" is taken whole.
        String[] titles = UserConfig.getTitles(UserConfig.getSelectedKiosk());
        return titles.length > 0 ? titles[0].split("/")[0] : "";
    }

    private static boolean perCustomer() {
        String url = Application.getVR().getString(R.string.rss_url);
        return url.contains("%s") || url.contains("%1$s");
    }

    /** Tells apart the stored feeds of customer-specific feed URLs. */
    public static String xmlFileNameSuffix() {
        // For customer "cust" this gives "_cust", so the file is rss/full_rss_cust.xml and the
        // timestamp key gets the same suffix.
        return perCustomer() ? "_" + customer() : "";
    }

    private static String xmlFileName() {
        return "rss/full_rss" + xmlFileNameSuffix() + ".xml";
    }

    /**
     * The feed: downloaded when the stored one is older than a few minutes (or missing) and there
     * is a network, else the stored one.
     */
    public static FullRSSParser getFullRSSItems() throws IOException {
        String url = Application.getVR().getString(R.string.rss_url);
        url = URLHelper.enrichUrl(perCustomer() ? String.format(url, customer()) : url);
        File stored = Storage.getInstance().getFile(xmlFileName());
        // A missing timestamp reads as "0", so the stored feed counts as old and is refetched.
        String lastDownloaded = ReaderPreferenceUtilities.getPreferencesString(LAST_DOWNLOADED_KEY + xmlFileNameSuffix(), "0");
        // Reused only when the file exists and is less than five minutes old: a download 240000 ms
        // ago is reused, one 360000 ms ago is refetched.
        boolean recent = stored.exists() && System.currentTimeMillis() - Long.parseLong(lastDownloaded) < REUSE_MILLIS;
        if (!recent && NetworksUtility.isNetworkAvailable()) {
            try {
                // The true flag marks the parser as downloaded, so saveRSSItemsToStorage will
                // persist it. The body is decoded as UTF-8.
                return new FullRSSParser(new String(download(url), StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                if (!stored.exists()) {
                    throw e;
                }
                L.w(TAG, "RSS download failed, using the stored feed: " + e.getMessage());
            }
        }
        // Reached when the feed is recent, there is no network, or the download failed with a
        // stored copy. With no file at all the caller gets an IOException.
        if (!stored.exists()) {
            throw new IOException("No RSS feed stored and none downloaded");
        }
        try (BufferedSource source = Okio.buffer(Okio.source(stored))) {
            return new FullRSSParser(source.readUtf8(), false);
        }
    }

    /** Stores a downloaded feed and the images of its items; a feed read from Storage is left as it is. */
    public static void saveRSSItemsToStorage(FullRSSParser parser) throws IOException {
        // Only a fresh download is written, so reading the stored feed never renews its timestamp
        // and reuse still expires.
        if (!parser.isDownloaded()) {
            return;
        }
        write(xmlFileName(), parser.getXml().getBytes(StandardCharsets.UTF_8));
        ReaderPreferenceUtilities.applyPreferenceValue(LAST_DOWNLOADED_KEY + xmlFileNameSuffix(), String.valueOf(System.currentTimeMillis()));
        // An image failure is logged and skipped, so one bad image does not stop the rest.
        for (FullRSS item : parser.getFullRSSItems()) {
            String image = item.getImage();
            if (image != null && !image.isEmpty() && !Storage.getInstance().doesFileExists(item.getLocalImageName(image))) {
                try {
                    write(item.getLocalImageName(image), download(image));
                } catch (IOException e) {
                    L.w(TAG, "RSS image not stored: " + image + ": " + e.getMessage());
                }
            }
        }
    }

    private static byte[] download(String url) throws IOException {
        try (Response response = URLHelper.getHttpResponse(url)) {
            // A non-2xx status or missing body becomes an IOException naming the code and URL,
            // which both callers treat as a failed download.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    private static void write(String name, byte[] data) throws IOException {
        File file = Storage.getInstance().getFile(name);
        // Writing to a ".part" file and renaming it into place means an interrupted write leaves
        // the previous file untouched.
        File temp = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot store " + file);
        }
    }
}
