/*
 * The constructor decides every page once, appending to three parallel lists (type, title and
 * argument bundle) through addPage. Index i in each list describes page i, and getItem, getCount
 * and getPageTitle only read those lists. Fragments are built lazily in getItem from the stored
 * type. onPageSelected first lets the base class notify the held pages, then moves the activity's
 * toolbar or header.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.ui.KioskAudioUniverseFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The kiosk's pages, in this order: the region picker (when the kiosk has regions), one content
 * page per configured tab (the selected region's "tabs", else the kiosk's) or else one per
 * provisional, then the narrated-articles page and the podcast page when their flags are set.
 * A tab shows the first provisional of its "titles" (customer/folderId), and RSS and video when
 * its "show_rss" / "show_video" is set; without tabs, RSS and video go on the first page.
 */
public class KioskFragmentPagerAdapter extends KioskFragmentAdapter {
    /**
     * These are page-type codes stored in mPageTypes. getItem's switch treats any code other than
     * the picker, narrated and podcast codes as a content page.
     */
    private static final int REGION_PICKER = 0;
    private static final int CONTENT = 1;
    private static final int NARRATED_ARTICLES = 2;
    private static final int PODCASTS = 3;

    private final KioskActivity mActivity;
    private final KioskActivity.KioskFragmentPagerAdapterArguments mArguments;
    /**
     * These three lists grow only through addPage and therefore stay the same length.
     */
    private final List<Integer> mPageTypes = new ArrayList<>();
    private final List<String> mPageTitles = new ArrayList<>();
    private final List<Bundle> mPageArguments = new ArrayList<>();

    public KioskFragmentPagerAdapter(FragmentManager fm, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fm);
        mActivity = activity;
        mArguments = arguments;
        VolatileResources resources = Application.getVR();

        // The picker is added before anything else, so when present it is page 0.
        if (arguments.mKioskHaveRegionPickerArg) {
            addPage(REGION_PICKER, resources.getString(R.string.toregion), null);
        }
        JSONObject region = activity.getSelectedRegion();
        // A region's "tabs" replaces the kiosk's only when the region has that key. If the
        // region's "tabs" is not an array, tabs is null here and the else branch builds one page
        // per provisional.
        JSONArray tabs = region != null && region.has("tabs") ? region.optJSONArray("tabs") : arguments.mConfigArg.optJSONArray("tabs");
        if (tabs != null) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                // Entries that are not JSON objects are skipped and make no page.
                if (tab != null) {
                    ProvisionalKt.ProvisionalItem provisional = getProvisionalOfTab(tab);
                    // A tab with no matching provisional still gets a page, with a null
                    // provisional. Its title falls back to an empty string when "title" is
                    // missing.
                    String title = tab.optString("title", provisional != null ? getDateTitle(provisional) : "");
                    addContentPage(title, provisional, tab);
                }
            }
        } else {
            for (ProvisionalKt.ProvisionalItem provisional : arguments.mListOfProvisionalsArg) {
                addContentPage(getDateTitle(provisional), provisional, null);
            }
        }
        // The narrated page needs at least one provisional, because getItem reads element 0.
        if (arguments.mShowNarratedArticleTabArg && !arguments.mListOfProvisionalsArg.isEmpty()) {
            addPage(NARRATED_ARTICLES, resources.getString(R.string.kiosk_tab_narrated_articles), null);
        }
        if (arguments.mShowAudioUniverseTabArg) {
            addPage(PODCASTS, resources.getString(R.string.kiosk_tab_podcasts), null);
        }
    }

    private void addPage(int type, String title, Bundle pageArguments) {
        mPageTypes.add(type);
        mPageTitles.add(title);
        mPageArguments.add(pageArguments);
    }

    private void addContentPage(String title, ProvisionalKt.ProvisionalItem provisional, JSONObject tab) {
        Bundle bundle = new Bundle();
        // This is computed before the page is added, so it is true only for the first content page
        // even when the picker comes before it.
        boolean first = !mPageTypes.contains(CONTENT);
        // When a tab lacks "show_rss" or "show_video", the default follows first. So RSS and video
        // still go only to the first page unless a tab asks otherwise.
        boolean showRss = tab != null ? tab.optBoolean("show_rss", first) : first;
        boolean showVideo = tab != null ? tab.optBoolean("show_video", first) : first;
        bundle.putSerializable(KioskContentFragment.PROVISIONAL, provisional);
        bundle.putSerializable(KioskContentFragment.DEMO_PROVISIONAL, mArguments.mDemoProvisionalArg);
        // Each page gets its own ArrayList, which is Serializable, holding either all the items or
        // none.
        bundle.putSerializable(KioskContentFragment.RSS_ITEMS, new ArrayList<>(showRss ? mArguments.mRssItemsArg : Collections.emptyList()));
        bundle.putSerializable(KioskContentFragment.YOUTUBE_ITEMS, new ArrayList<>(showVideo ? mArguments.mYouTubeItemsArg : Collections.emptyList()));
        bundle.putBoolean(KioskContentFragment.IS_FIRST_KIOSK_TAB, first);
        bundle.putBoolean(KioskContentFragment.SECTIONS_UNDER_COVER_CARD, mArguments.mIsSectionsUnderCoverCardArg);
        bundle.putBoolean(KioskContentFragment.LOAD_COVER_IMAGE_ON_TAB_SELECTION, mArguments.mConfigArg.optBoolean("load_cover_image_on_tab_selection"));
        // This is the pager index the page will get, since the size is read before addPage appends
        // it. With a picker and two tabs, the tabs get POSITION 1 and 2.
        bundle.putInt(KioskContentFragment.POSITION, mPageTypes.size());
        addPage(CONTENT, title, bundle);
    }

    /**
     * The search goes in provisional-list order, not in the order of "titles": with titles
     * ["a/2","a/1"] and provisionals [a/1, a/2], a/1 is returned. The result is null when "titles"
     * is missing or nothing matches.
     */
    private ProvisionalKt.ProvisionalItem getProvisionalOfTab(JSONObject tab) {
        JSONArray titles = tab.optJSONArray("titles");
        if (titles != null) {
            for (ProvisionalKt.ProvisionalItem provisional : mArguments.mListOfProvisionalsArg) {
                String title = provisional.getCustomer() + "/" + provisional.getFolderId();
                for (int i = 0; i < titles.length(); i++) {
                    if (title.equals(titles.optString(i))) {
                        return provisional;
                    }
                }
            }
        }
        return null;
    }

    /**
     * "Tomorrow" and "today" by name, other days by the kiosk date pattern.
     */
    private static String getDateTitle(ProvisionalKt.ProvisionalItem provisional) {
        VolatileResources resources = Application.getVR();
        String date = provisional.getPublicationDate();
        // The publication date is compared as a string with DateHelper's dates, so only an exact
        // match gets a name. Tomorrow is checked before today, and any other date is formatted
        // with the kiosk_date pattern.
        if (date.equals(DateHelper.getTomorrowsDate())) {
            return resources.getString(R.string.tomorrow);
        }
        if (date.equals(DateHelper.getTodaysDate())) {
            return resources.getString(R.string.today);
        }
        return DateHelper.convertYYYYMMDD2Format(date, resources.getString(R.string.kiosk_date));
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount, since all three lists are indexed by it.
        switch (mPageTypes.get(position)) {
            case REGION_PICKER:
                return RegionPickerFragment.newInstance();
            case NARRATED_ARTICLES:
                // The list is non-empty here, because the constructor adds this page only when it
                // has provisionals.
                ProvisionalKt.ProvisionalItem provisional = mArguments.mListOfProvisionalsArg.get(0);
                return KioskNarratedArticleFragment.Companion.newInstance(provisional.getCustomer(), provisional.getCatalog(), position);
            case PODCASTS:
                // The audio configuration is read when the fragment is created, not when the
                // adapter is built.
                JSONObject audio = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getConfig());
                return KioskAudioUniverseFragment.Companion.newInstance(AppConfigExtensionsKt.getAudioDirectory(audio), AppConfigExtensionsKt.getAudioFileName(audio));
            default:
                // The bundle prepared in addContentPage goes in as-is, and the title is set on the
                // fragment afterwards.
                KioskContentFragment fragment = KioskContentFragment.newInstance(mPageArguments.get(position));
                fragment.setTitle(mPageTitles.get(position));
                return fragment;
        }
    }

    @Override
    public int getCount() {
        return mPageTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles.get(position);
    }

    @Override
    public List<ProvisionalKt.ProvisionalItem> getProvisionals() {
        // This returns the whole list from the arguments, including provisionals that no tab
        // shows.
        return mArguments.mListOfProvisionalsArg;
    }

    /**
     * The picker page brings the solid toolbar; a content page returns the header to its place
     * over the top photo.
     */
    @Override
    public void onPageSelected(int position) {
        // The base call runs first, so the held pages get their selected or reset notices before
        // the header animates.
        super.onPageSelected(position);
        if (mPageTypes.get(position) == REGION_PICKER) {
            mActivity.animateShowToolbar();
        } else {
            mActivity.animateHeaderViewsOnKioskSelection(true);
        }
    }
}
