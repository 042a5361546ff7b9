package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.model.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's choices in the kiosks of the app config: the kiosk last opened, and per kiosk the
 * selected tab and region. Titles are "customer/folderId" ids.
 */
public final class UserConfig {

    public static final int NO_REGION = -1;
    private static final String SELECTED_KIOSK = "user_config_selected_kiosk";
    private static final String SELECTED_TAB = "user_config_selected_tab.";
    private static final String SELECTED_REGION = "user_config_selected_region.";

    private UserConfig() {
    }

    private static AppConfig.Navigation navigation() {
        return AppConfig.getConfig().getNavigation();
    }

    public static void saveSelectedKiosk(String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(SELECTED_KIOSK, kioskId);
    }

    /**
     * The id of the kiosk last opened, or of the first kiosk of the config.
     */
    public static String getSelectedKiosk() {
        String saved = ReaderPreferenceUtilities.getPreferencesString(SELECTED_KIOSK);
        if (saved != null && navigation().getItem(saved) != null) {
            return saved;
        }
        JSONObject first = navigation().getFirstKiosk();
        return first != null ? first.optString("id") : null;
    }

    public static void saveSelectedTab(int position, String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(SELECTED_TAB + kioskId, position);
    }

    public static int getSelectedTab(String kioskId, int defaultPosition) {
        return ReaderPreferenceUtilities.getPreferencesInt(SELECTED_TAB + kioskId, defaultPosition);
    }

    public static void saveSelectedRegion(int regionId, String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(SELECTED_REGION + kioskId, regionId);
    }

    /**
     * The saved region id of the kiosk, or NO_REGION.
     */
    public static int getSelectedRegion(String kioskId) {
        return ReaderPreferenceUtilities.getPreferencesInt(SELECTED_REGION + kioskId, NO_REGION);
    }

    /**
     * The titles of the kiosk's selected region, or null when no region of the kiosk is selected
     * or it names no titles.
     */
    public static String[] getTitlesFromSelectedRegion(String kioskId) {
        JSONObject kiosk = navigation().getItem(kioskId);
        JSONArray regions = kiosk == null ? null : kiosk.optJSONArray("regions");
        if (regions == null) {
            return null;
        }
        int selected = getSelectedRegion(kioskId);
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            if (region != null && region.optInt("id", NO_REGION) == selected) {
                JSONArray titles = region.optJSONArray("titles");
                return titles == null || titles.length() == 0 ? null : JSONHelper.toStringArray(titles);
            }
        }
        return null;
    }

    /**
     * The titles the kiosk shows: those of its selected region, else its own "titles".
     */
    public static String[] getTitles(String kioskId) {
        String[] regionTitles = getTitlesFromSelectedRegion(kioskId);
        if (regionTitles != null) {
            return regionTitles;
        }
        JSONObject kiosk = navigation().getItem(kioskId);
        JSONArray titles = kiosk == null ? null : kiosk.optJSONArray("titles");
        return titles == null ? new String[0] : JSONHelper.toStringArray(titles);
    }

    public static String[] getTitlesFromFirstKiosk() {
        JSONObject first = navigation().getFirstKiosk();
        return first == null ? new String[0] : getTitles(first.optString("id"));
    }

    /**
     * The titles shown by all kiosks, each once, in config order.
     */
    public static String[] getAllTitles() {
        Set<String> all = new LinkedHashSet<>();
        AppConfig.Navigation navigation = navigation();
        for (int i = 0; i < navigation.size(); i++) {
            JSONObject item = navigation.getItem(i);
            if (item != null && AppConfig.TYPE_KIOSK.equals(item.optString("type"))) {
                for (String title : getTitles(item.optString("id"))) {
                    all.add(title);
                }
            }
        }
        return all.toArray(new String[0]);
    }
}
