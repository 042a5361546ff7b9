package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * The app config shipped in assets/app_config.json: "settings" and the "navigation" items of the
 * drawer (kiosks, library, archive search, settings, web pages, audio universe, app links,
 * consent dialog), each with an "id" and a "type".
 */
public final class AppConfig {

    public static final String ASSET_NAME = "app_config.json";
    public static final String TYPE_KIOSK = "kiosk";

    private static AppConfig sConfig;

    private final JSONObject mSettings;
    private final Navigation mNavigation;

    private AppConfig(JSONObject json) {
        mSettings = json.optJSONObject("settings") != null ? json.optJSONObject("settings") : new JSONObject();
        mNavigation = new Navigation(json.optJSONArray("navigation") != null ? json.optJSONArray("navigation") : new JSONArray());
    }

    public static synchronized AppConfig getConfig() {
        if (sConfig == null) {
            sConfig = new AppConfig(read());
        }
        return sConfig;
    }

    private static JSONObject read() {
        try (BufferedSource source = Okio.buffer(Okio.source(Application.getAppContext().getAssets().open(ASSET_NAME)))) {
            return new JSONObject(source.readUtf8());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the app config " + ASSET_NAME, e);
        }
    }

    public JSONObject getSettings() {
        return mSettings;
    }

    public Navigation getNavigation() {
        return mNavigation;
    }

    public static final class Navigation {

        private final JSONArray mItems;

        private Navigation(JSONArray items) {
            mItems = items;
        }

        public int size() {
            return mItems.length();
        }

        public JSONObject getItem(int index) {
            return mItems.optJSONObject(index);
        }

        /**
         * The item with this id, or null.
         */
        public JSONObject getItem(String id) {
            for (int i = 0; i < mItems.length(); i++) {
                JSONObject item = mItems.optJSONObject(i);
                if (item != null && item.optString("id").equals(id)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * The first item of type kiosk, or null when there is none.
         */
        public JSONObject getFirstKiosk() {
            for (int i = 0; i < mItems.length(); i++) {
                JSONObject item = mItems.optJSONObject(i);
                if (item != null && TYPE_KIOSK.equals(item.optString("type"))) {
                    return item;
                }
            }
            return null;
        }

        /**
         * The kiosk the user last opened; the first kiosk before any was opened.
         */
        public JSONObject getSelectedKiosk() {
            JSONObject kiosk = getItem(UserConfig.getSelectedKiosk());
            return kiosk != null ? kiosk : getFirstKiosk();
        }
    }
}
