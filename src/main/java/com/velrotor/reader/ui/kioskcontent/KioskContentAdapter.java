/*
 * Builds and drives the card list of one kiosk tab in a RecyclerView. The constructor gathers
 * teasers, RSS items, videos, web view URLs, podcast modules and appendix card config.
 * buildPositionTypeMap then turns them into an ordered list of KioskItem entries, each a view type
 * plus an index into the matching source list. onCreateViewHolder inflates a layout per type, and
 * onBindViewHolder passes each item by type to a card helper or to the KioskContentFactory. Filter
 * and update methods replace or partly rebind that list, and appendix card requests fill their
 * slots asynchronously and refresh the whole list when they answer.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.device.yearclass.YearClass;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.RSSItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.android.PodcastModuleConfiguration;
import com.velrotor.reader.dfp.DfpKioskHelper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the demo card callback, and passes itself to DemoCardHelper on bind, so the helper
 * can ask it to drop the demo card.
 */
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder>
        implements DemoCardHelper.RemoveDemoCallback {

    private static final String TAG = "KioskContentAdapter";
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; several ids share one layout, such as TEASER_CARD_TOP_IMAGE_TYPE and
     * TEASER_CARD_TYPE.
     */
    protected static final int FRONT_PAGE = 1;
    protected static final int TEASER_CARD_TOP_IMAGE_TYPE = 2;
    protected static final int TEASER_CARD_TYPE = 3;
    protected static final int WEB_VIEW_CARD_TYPE = 4;
    protected static final int VIDEO_CARD_TYPE = 5;
    protected static final int RSS_CARD_TOP_IMAGE_TYPE = 6;
    protected static final int RSS_CARD_TEXT_ONLY_TYPE = 7;
    protected static final int RSS_CARD_TYPE = 8;
    protected static final int TEASER_CARD_LEFT_IMAGE_TYPE = 9;
    protected static final int DEMO_CARD_TYPE = 10;
    protected static final int RSS_CARD_LEFT_IMAGE_TYPE = 11;
    protected static final int FRONT_PAGE_WITH_SECTIONS = 12;
    protected static final int TEASER_CARD_TEXT_ONLY_TYPE = 13;
    protected static final int CATEGORY_LIST_CARD_TYPE = 14;
    protected static final int COVER_IMAGE_OVERLAY_TYPE = 15;
    protected static final int COVER_IMAGE_TOP_BOTTOM_TYPE = 16;
    protected static final int RSS_LIST_CARD_TYPE = 17;
    protected static final int APPENDIX_CARD_TYPE = 18;
    protected static final int DFP_AD_CARD_TYPE = 19;
    protected static final int PODCAST_MODULE_CARD_TYPE = 20;

    /**
     * Highest adapter position that has played the slide-in animation. Starting at 3 keeps
     * positions 0 to 3 from animating, and because it only rises, scrolling back up never replays
     * the animation.
     */
    protected int lastPositionAnimated = 3;

    protected final BaseActivity mActivity;
    protected final VolatileResources mResources;
    /**
     * The card order shown: RecyclerView position i is entry i here. It is rebuilt or replaced by
     * the filters and shortened by removeDemoFromAdapter, each time followed by
     * notifyDataSetChanged.
     */
    protected List<KioskItem> mPositionTypeList;
    protected final List<Teaser> mTeasers;
    /**
     * Teaser categories derived from mTeasers in the constructor; on the mobile edition each entry
     * becomes one category list card whose KioskItem index points here.
     */
    protected List<String> mCategories = new ArrayList<>();
    /**
     * Distinct RSS categories in the order they first appear in mRssItems; RSS list cards index
     * into this list.
     */
    protected List<String> mRssCategories = new ArrayList<>();
    protected final List<FullRSS> mRssItems;
    protected List<YoutubeContentItem> mListOfYoutubeItems;
    protected ProvisionalKt.ProvisionalItem mProvisional;
    protected LayoutInflater mInflater;
    protected JSONArray mAppendixCards;
    /**
     * One slot per appendix card, aligned by index with mAppendixCards and mAppendixCardsTitles.
     * These lists are created only on the first kiosk tab and stay null on the others.
     */
    protected List<List<ProvisionalKt.ProvisionalItem>> mAppendixCardsAndProvisionalsLists;
    protected List<String> mAppendixCardsTitles;
    protected boolean mIsFirstKioskTab;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected final RssCardHelper mRssCardHelper;
    protected final boolean mIsSectionsUnderCoverCard;
    /**
     * The selected kiosk's JSON config, read once per adapter; it overrides resources for web
     * views and sections, and supplies appendix cards and related-tag defaults.
     */
    protected final JSONObject mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();
    private final CategoryListCardHelper mCategoryListCardHelper;
    private final RssListCardHelper mRssListCardHelper;
    protected final OnListCollapsedListener mCollapsedListener;

    /**
     * Card height in pixels, used only as the slide-in distance of the bind animation.
     */
    protected final int mCardHeight;
    /**
     * Web view URLs from the kiosk config's web_views array, or from the kiosk_web_views resource
     * when that key is absent; web view cards index into this array.
     */
    protected final String[] mWebViewUrls;
    HashMap<String, YouTubePlayer> mYouTubePlayers = new HashMap<>();
    protected KioskContentFactory mKioskContentFactory;

    /**
     * Podcast modules configured for the selected kiosk; on the first tab each adds one card whose
     * index points into this list.
     */
    protected List<PodcastModuleConfiguration> mPodcastModules = new ArrayList<>();

    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional,
                               List<Teaser> teasers, List<YoutubeContentItem> listOfYoutubeItems,
                               List<FullRSS> RSSItems, boolean isFirstKioskTab, ProvisionalKt.ProvisionalItem demoProvisional,
                               boolean showSectionsCardUnderCoverCard, OnListCollapsedListener collapsedListener) {
        super();
        mActivity = activity;
        mResources = Application.getVR();
        mInflater = LayoutInflater.from(activity);
        mProvisional = provisional;
        mIsFirstKioskTab = isFirstKioskTab;

        mTeasers = teasers;
        mRssItems = RSSItems;
        mListOfYoutubeItems = listOfYoutubeItems;
        // Read once here so each bind animation can reuse it without a resource lookup.
        mCardHeight = mResources.getDimensionPixelSize(R.dimen.kiosk_card_view_height);
        mDemoProvisional = demoProvisional;

        AppConfig config = AppConfig.getConfig();
        mPodcastModules.addAll(AppConfigExtensionsKt.getPodcastModulesForSelectedKiosk(config));

        // On the mobile edition the caller decides whether sections go under the cover card;
        // otherwise the kiosk config decides, with the resource as its default.
        if (Application.isMobileEdition()) {
            mIsSectionsUnderCoverCard = showSectionsCardUnderCoverCard;
        } else {
            mIsSectionsUnderCoverCard = mConfig.optBoolean("show_sections_under_cover_card",
                    mResources.getBoolean(R.bool.show_sections_under_cover_card));
        }

        mCollapsedListener = collapsedListener;
        // Appendix cards exist only on the first tab. The lists are created before loading so the
        // asynchronous callbacks can write into slots reserved for them.
        if (mIsFirstKioskTab) {
            mAppendixCards = mConfig.optJSONArray("appendix_cards");
            mAppendixCardsAndProvisionalsLists = new ArrayList<>();
            mAppendixCardsTitles = new ArrayList<>();
            loadPublicationsForAppendixCards();
        }

        if (mConfig.has("web_views")) {
            mWebViewUrls = JSONHelper.toStringArray(mConfig.optJSONArray("web_views"));
        } else {
            mWebViewUrls = mResources.getStringArray(R.array.kiosk_web_views);
        }

        // On the mobile edition the teasers are first sorted by priority, so the highest-priority
        // teaser with an image becomes the provisional's top story. They are then re-sorted by
        // page so cards follow page order. That top story later selects a cover image card in
        // buildPositionTypeMap.
        if (mTeasers != null) {
            if (Application.isMobileEdition()) {
                if (mTeasers.size() > 0) {
                    // lets use one image from a teaser as default top story for provisional

                    Collections.sort(mTeasers, new Teaser.PriorityComparator());
                    for (Teaser teaser : mTeasers) {
                        if (teaser.hasImage()) {
                            mProvisional.setTopStory(teaser);
                            break;
                        }
                    }
                }
                Collections.sort(mTeasers, new Teaser.PageComparator());
            }
            // Computed after the sort so it sees the final teaser order; when there are no teasers
            // it stays the empty list set at declaration.
            mCategories = TeaserRepositoryKt.getCategories(mTeasers);
        }
        // Collects each RSS category once in first-seen order; items in categories A, B, A yield
        // [A, B].
        if (mRssItems.size() > 0) {
            for (RSSItem item : mRssItems) {
                if (!mRssCategories.contains(item.getCategory())) {
                    mRssCategories.add(item.getCategory());
                }
            }
        }
        // Order matters here. The helpers receive mCategories, mTeasers and mRssItems, so they are
        // built after those lists are final. The position list is built last because it reads
        // every count gathered above, including podcast modules and appendix cards.
        mKioskContentFactory = new KioskContentFactory(activity, mProvisional, mTeasers);
        mRssCardHelper = getRssCardHelper();
        mCategoryListCardHelper = getCategoryListCardHelper();
        mRssListCardHelper = getRssListCardHelper();

        mPositionTypeList = buildPositionTypeMap();
    }

    /**
     * Produces the card order. An optional front page or cover card comes first. On the first tab
     * it is followed by demo, podcast, DFP and appendix cards. Then web view, video, RSS and
     * teaser cards are interleaved by weight until every source is used up.
     */
    protected List<KioskItem> buildPositionTypeMap() {
        VolatileResources vr = mResources;
        // getting card weights from resources
        int webViewWeight = vr.getInteger(R.integer.card_priority_webview);
        int youTubeWeight = vr.getInteger(R.integer.card_priority_youtube);
        int rssWeight = vr.getInteger(R.integer.card_priority_rss);
        int teaserWeight = vr.getInteger(R.integer.card_priority_article_teaser);

        // getting count of elements, default at 0
        int youTubeCount = mListOfYoutubeItems != null ? mListOfYoutubeItems.size() : 0;
        // On the mobile edition teasers and RSS items are grouped, so the counts are categories,
        // one list card each; on other editions every teaser and RSS item is its own card.
        int teaserCount = Application.isMobileEdition()
                ? (mCategories != null ? mCategories.size() : 0)
                : (mTeasers != null ? mTeasers.size() : 0);
        int rssCount = Application.isMobileEdition()
                ? (mRssCategories != null ? mRssCategories.size() : 0)
                : (mRssItems != null ? mRssItems.size() : 0);
        int webViewsCount = (mWebViewUrls != null ? mWebViewUrls.length : 0);

        int iYouTube = 0;
        int iRss = 0;
        int iTeaser = 0;
        int iWebView = 0;
        // Running slot weight: a content type is placed only once this value reaches that type's
        // configured priority, and passing a step raises it by one.
        int currentWeigth = 1;

        List<KioskItem> positionTypeList = new ArrayList<>();

        // front page
        if (mProvisional != null && mProvisional.getTopStory() != null) {
            if (mProvisional.getTopStory().getImageHeight() >
                    mProvisional.getTopStory().getImageWidth() * 1.2f) {
                positionTypeList.add(new KioskItem(COVER_IMAGE_OVERLAY_TYPE, 0));
            } else {
                positionTypeList.add(new KioskItem(COVER_IMAGE_TOP_BOTTOM_TYPE, 0));
            }
        } else if (mProvisional != null) {
            int type = Application.isMobileEdition() ? FRONT_PAGE : getFrontPageType();
            positionTypeList.add(new KioskItem(type, -1, false));
        }

        // If we have a demo issue we add it as the next card we remove it if no demo is there
        boolean demoHasNotBeenDownloaded = mDemoProvisional != null && !ReaderPreferenceUtilities
                .getPreferenceBoolean("has_demo_catalog_been_downloaded", false);
        // The demo card appears only on the first tab, and only until the
        // has_demo_catalog_been_downloaded preference is set, which removeDemoFromAdapter does.
        if (mIsFirstKioskTab && demoHasNotBeenDownloaded) {
            positionTypeList.add(new KioskItem(DEMO_CARD_TYPE, -1, false));
        }

        // Should be second card, after demo
        if (mIsFirstKioskTab && !mPodcastModules.isEmpty()) {
            // One card per configured podcast module, indexed into mPodcastModules.
            for (int i = 0; i < mPodcastModules.size(); i++) {
                positionTypeList.add(new KioskItem(PODCAST_MODULE_CARD_TYPE, i));
            }
        }

        // adding DFP placeholder if the template resource is set
        if (mIsFirstKioskTab && !mResources.getString(R.string.kiosk_dfp_template).equals("")) {
            // The DFP card is added only when the kiosk_dfp_template resource holds text.
            positionTypeList.add(new KioskItem(DFP_AD_CARD_TYPE, -1, false));
        }

        // adding appendix cards
        if (mIsFirstKioskTab && mAppendixCards != null && mAppendixCards.length() > 0) {
            // Each appendix card keeps its config index so binding can find its loaded
            // publications and title.
            for (int i = 0; i < mAppendixCards.length(); i++) {
                positionTypeList.add(new KioskItem(APPENDIX_CARD_TYPE, i, false));
            }
        }

        boolean webviewsOnaFirstTabOnly = mResources
                .getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab);
        // Web views go on every tab unless the resource limits them to the first tab.
        boolean addWebviewsToKiosk = !webviewsOnaFirstTabOnly || mIsFirstKioskTab;
        // Fixing every kiosk with the next logic
        // Will repeat until finish all elements from the list that is bigger
        // The weight increases as card slots are passed
        // Conditions inside the loop guarantee the respective cards proportions
        while (iYouTube < youTubeCount || iRss < rssCount || iTeaser < teaserCount
                || iWebView < webViewsCount) {
            // Example with web view weight 3 and the other weights 1, and items of every type. In
            // the first pass the weight is 1, so web views are skipped, and a video, an RSS card
            // and a teaser raise the weight to 4. From the second pass on, a web view leads each
            // round. On a tab that hides web views, a web view step still uses up its index.
            if (currentWeigth >= webViewWeight) {
                if (iWebView < webViewsCount) {
                    if (addWebviewsToKiosk) {
                        iWebView = addWebViewCard(iWebView, positionTypeList);
                    } else {
                        iWebView++;
                    }
                }
                currentWeigth++;
            }
            // The video and teaser steps raise the weight even when their list is used up, while
            // the RSS step raises it only when it places a card.
            if (currentWeigth >= youTubeWeight) {
                if (iYouTube < youTubeCount) {
                    positionTypeList.add(new KioskItem(VIDEO_CARD_TYPE, iYouTube++));
                }
                currentWeigth++;
            }
            if (currentWeigth >= rssWeight && iRss < rssCount) {
                if (Application.isMobileEdition()) {
                    // Mobile edition: one grouped RSS list card per category, indexed into
                    // mRssCategories.
                    positionTypeList.add(new KioskItem(RSS_LIST_CARD_TYPE, iRss++));
                } else {
                  // Other editions choose each RSS item's layout from its image, see
                  // getRssCardType.
                  iRss = addRssCard(iRss++, positionTypeList);
                }
                currentWeigth++;
            }
            if (currentWeigth >= teaserWeight) {
                if (iTeaser < teaserCount) {
                    if (Application.isMobileEdition()) {
                        // When there is only one category, its list card starts expanded.
                        addCategoryListCard(iTeaser++, positionTypeList, mCategories.size() == 1);
                    } else {
                        iTeaser = addTeaserCard(iTeaser, positionTypeList);
                    }
                }
                currentWeigth++;
            }
        }
        return positionTypeList;
    }

    /**
     * Appends a category list card, not full span, and returns the next teaser index so callers
     * can advance with it.
     */
    protected int addCategoryListCard(int iTeaser, List<KioskItem> positionTypeList, boolean expaned) {
        positionTypeList.add(new KioskItem(CATEGORY_LIST_CARD_TYPE, iTeaser, false, expaned));
        return ++iTeaser;
    }

    /**
     * Picks a teaser layout from its images and returns the next index. On mobile, a teaser with
     * neither a landscape nor square images gets the left-image layout and all others get
     * TEASER_CARD_TYPE. Other editions choose the top image layout when a landscape or square
     * image exists, then left image for a portrait image, then text only.
     */
    protected int addTeaserCard(int iTeaser, List<KioskItem> positionTypeList) {
        Teaser teaser = mTeasers.get(iTeaser);
        int cardType;
        if (Application.isMobileEdition()) {
            cardType = teaser.getLandscapeImage() == null && teaser.getSquareImages() == null
                    ? TEASER_CARD_LEFT_IMAGE_TYPE : TEASER_CARD_TYPE;
        } else {
            if (teaser.getLandscapeImage() != null || teaser.getSquareImages() != null) {
                cardType = TEASER_CARD_TOP_IMAGE_TYPE;
            } else if (teaser.getPortraitImage() != null) {
                cardType = TEASER_CARD_LEFT_IMAGE_TYPE;
            } else {
                cardType = TEASER_CARD_TEXT_ONLY_TYPE;
            }
        }
        positionTypeList.add(new KioskItem(cardType, iTeaser));
        return ++iTeaser;
    }

    protected int addRssCard(int iRss, List<KioskItem> positionTypeList) {
        FullRSS fullRssItem = mRssItems.get(iRss);
        int cardType = getRssCardType(fullRssItem);
        positionTypeList.add(new KioskItem(cardType, iRss));
        return ++iRss;
    }

    /**
     * No image, or an empty image string, gives text only. Otherwise an image narrower than 1.1
     * times its height goes on the left: 1000x1000 qualifies since 1000 < 1100, while 1200x1000 or
     * a size of zero goes on top.
     */
    protected int getRssCardType(FullRSS fullRssItem) {
        int cardType;
        if (fullRssItem.getImage() == null || fullRssItem.getImage().length() <= 0) {
            cardType = RSS_CARD_TEXT_ONLY_TYPE;
        } else {
            FullRSS.ImageSize imageSize = fullRssItem.getImageSize();
            if (imageSize.width > 0 && imageSize.height > 0 && imageSize.width < imageSize.height * 1.1f) {
                cardType = RSS_CARD_LEFT_IMAGE_TYPE;
            } else {
                cardType = RSS_CARD_TOP_IMAGE_TYPE;
            }
        }
        return cardType;
    }

    /**
     * Web view cards span the full width when the kiosk_web_view_full_span resource is set;
     * onBindViewHolder applies that through setFullSpan.
     */
    protected int addWebViewCard(int iWebView, List<KioskItem> positionTypeList) {
        positionTypeList.add(new KioskItem(
                WEB_VIEW_CARD_TYPE, iWebView, mResources.getBoolean(R.bool.kiosk_web_view_full_span)));
        return ++iWebView;
    }

    @Override
    public void removeDemoFromAdapter() {
        int demoPosition = -1;
        for (int i = 0; mPositionTypeList.size() > i; i++) {
            if(mPositionTypeList.get(i).mType == DEMO_CARD_TYPE) {
                demoPosition = i;
                break;
            }
        }
        if (demoPosition >= 0) {
            mPositionTypeList.remove(demoPosition);
        }

        notifyDataSetChanged();
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
    }

    /**
     * Rebinds each read teaser with its KioskItem as payload, so onBindViewHolder updates only the
     * read state instead of filling the card again; indexes past the teaser list are skipped.
     * Category list cards are refreshed every time because they show several teasers.
     */
    public void updateArticleTeasers() {
        // Check all elements of teasers and update them accordingly to the read status
        for (int position = 0; position < getItemCount(); position++) {
            KioskItem item = mPositionTypeList.get(position);
            if (isTeaserType(item)) {
                Teaser teaser = item.mIndex < mTeasers.size() ? mTeasers.get(item.mIndex) : null;
                if (teaser != null && teaser.isRead()) {
                    notifyItemChanged(position, item);
                }
            } else if (item.mType == CATEGORY_LIST_CARD_TYPE) {
                // Update category list card
                notifyItemChanged(position, item);
            }
        }
    }

    /**
     * Same pattern for RSS: read RSS cards and every RSS list card are rebound with their
     * KioskItem as payload.
     */
    public void updateRssTeasers() {
        // Check all elements of teasers and update them accordingly to the read status
        for (int position = 0; position < getItemCount(); position++) {
            KioskItem item = mPositionTypeList.get(position);
            if (isRssType(item)) {
                FullRSS teaser = item.mIndex < mRssItems.size() ? mRssItems.get(item.mIndex) : null;
                if (teaser != null && teaser.isRead()) {
                    notifyItemChanged(position, item);
                }
            } else if (item.mType == RSS_LIST_CARD_TYPE) {
                // Update rss list card
                notifyItemChanged(position, item);
            }
        }
    }

    /**
     * Shows one teaser category only. Mobile gets a single expanded category list card. Other
     * editions get one card per teaser in that category, and each card keeps its teaser's index in
     * mTeasers so binding still finds it. A category missing from mCategories restores the full
     * list.
     */
    public void setCategoryFilter(String category) {
        int categoryIndex = mCategories.indexOf(category);
        if (categoryIndex >= 0) {
            if (Application.isMobileEdition()) {
                mPositionTypeList = new ArrayList<>(1);
                addCategoryListCard(categoryIndex, mPositionTypeList, true);
            } else {
                mPositionTypeList = new ArrayList<>();
                for (int i = 0; i < mTeasers.size(); i++) {
                    if (mTeasers.get(i).getCategory().equals(category)) {
                        addTeaserCard(i, mPositionTypeList);
                    }
                }
            }
        } else {
            mPositionTypeList = buildPositionTypeMap();
        }
        notifyDataSetChanged();
    }

    /**
     * Shows RSS content only. Mobile gets one expanded list card for the first RSS category, at
     * index 0. Other editions show every RSS item as its own card. Calling setCategoryFilter with
     * an unknown category rebuilds the full list.
     */
    public void setRssFilter() {
        if (Application.isMobileEdition()) {
            mPositionTypeList = new ArrayList<>(1);
            mPositionTypeList.add(new KioskItem(RSS_LIST_CARD_TYPE, 0, false, true));
        } else {
            mPositionTypeList = new ArrayList<>(mRssItems.size());
            for (int i = 0; i < mRssItems.size(); i++) {
                addRssCard(i, mPositionTypeList);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the list fall back to the edition's default teaser layout.
        if (position < mPositionTypeList.size()) {
            return mPositionTypeList.get(position).mType;

        } else {
            return Application.isMobileEdition() ? TEASER_CARD_TYPE : TEASER_CARD_TOP_IMAGE_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return mPositionTypeList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Several types share a layout and holder: both teaser top image types, both RSS top image
        // types, and the category and RSS list cards, which both use CategoryListCardViewHolder.
        // RSS holders come from the RSS card helper, which builds the holder for the inflated
        // view.
        View view;
        switch (viewType) {
            case FRONT_PAGE:
                view = Application.isMobileEdition() ?
                        mInflater.inflate(R.layout.kiosk_phone_frontpage_place_holder_item_frontpage_only, parent, false) :
                        mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(view);
            case TEASER_CARD_TOP_IMAGE_TYPE:
            case TEASER_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_teaser_top_image, parent, false);
                return new TeaserCardViewHolder(view);

            case WEB_VIEW_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_webview, parent, false);
                return new WebCardViewHolder(view);
            case VIDEO_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_youtube, parent, false);
                return new VideoCardViewHolder(view);
            case RSS_CARD_TOP_IMAGE_TYPE:
            case RSS_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_rss_top_image, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case RSS_CARD_TEXT_ONLY_TYPE:
                view = mInflater.inflate(R.layout.kiosk_rss_text_only, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case TEASER_CARD_LEFT_IMAGE_TYPE:
                view = mInflater.inflate(R.layout.kiosk_teaser_left_image, parent, false);
                return new TeaserCardViewHolder(view);
            case DEMO_CARD_TYPE:
                view = mInflater.inflate(R.layout.demo_issue_card, parent, false);
                return new DemoCardViewHolder(view);
            case RSS_CARD_LEFT_IMAGE_TYPE:
                view = mInflater.inflate(R.layout.kiosk_rss_left_image, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case FRONT_PAGE_WITH_SECTIONS:
                view = mInflater.inflate(
                        R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections, parent, false);
                return new FrontPageCardViewHolder(view);
            case TEASER_CARD_TEXT_ONLY_TYPE:
                view = mInflater.inflate(R.layout.kiosk_teaser_text_only, parent, false);
                return new TeaserCardViewHolder(view);
            case CATEGORY_LIST_CARD_TYPE:
            case RSS_LIST_CARD_TYPE:
                view = mInflater.inflate(R.layout.category_list_card, parent, false);
                return new CategoryListCardViewHolder(view);
            case COVER_IMAGE_OVERLAY_TYPE:
                view = mInflater.inflate(R.layout.cover_image_overlay, parent, false);
                return new CoverImageCardViewHolder(view);
            case COVER_IMAGE_TOP_BOTTOM_TYPE:
                view = mInflater.inflate(R.layout.cover_image_top_bottom, parent, false);
                return new CoverImageCardViewHolder(view);
            case APPENDIX_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_appendix_card, parent, false);
                return new AppendixCardViewHolder(view);
            case DFP_AD_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_dfp_card, parent, false);
                return new AdCardViewHolder(view);
            case PODCAST_MODULE_CARD_TYPE:
                view = mInflater.inflate(R.layout.kiosk_podcast_card_item, parent, false);
                // The divider is added when the holder is created, not on each bind, so a recycled
                // holder does not gain another decoration every time it is bound.
                PodcastModuleViewHolder podcastModuleViewHolder = new PodcastModuleViewHolder(view);
                RecyclerView podcastModuleRecyclerView = podcastModuleViewHolder.getPodcastModuleRecyclerView();

                if (podcastModuleRecyclerView != null) {
                    DividerItemDecoration divider = new DividerItemDecoration(mActivity, RecyclerView.VERTICAL);
                    podcastModuleRecyclerView.addItemDecoration(divider);
                }

                return podcastModuleViewHolder;
        }
        // Any type not handled above gets a holder with no view.
        return new ViewHolder(null);
    }

    protected int getFrontPageType() {
        // Sections are shown only when they are enabled and the provisional has more than one
        // front page.
        return mIsSectionsUnderCoverCard && mProvisional.getFrontPages().size() > 1 ? FRONT_PAGE_WITH_SECTIONS : FRONT_PAGE;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // A partial rebind from the update methods. Only the first payload is read, as a
        // KioskItem, and only the read state or the list content is refreshed. A bind without
        // payloads falls through to the full bind.
        if (payloads.size() > 0) {
            KioskItem item = (KioskItem) payloads.get(0);
            if (item != null) {
                if (item.mType == CATEGORY_LIST_CARD_TYPE) {
                    mCategoryListCardHelper.updateCardView((CategoryListCardViewHolder) holder);
                } else if (item.mType == RSS_LIST_CARD_TYPE) {
                    mRssListCardHelper.updateCardView((CategoryListCardViewHolder) holder);
                } else if (isTeaserType(item)) {
                    mKioskContentFactory.updateTeaserCard(item.mIndex, (TeaserCardViewHolder) holder);
                } else if (isRssType(item)) {
                    mRssCardHelper.updateRead(mRssItems.get(item.mIndex), (RssCardViewHolder) holder);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Looks up the item by the holder's current adapter position rather than the position
        // argument.
        KioskItem item = mPositionTypeList.get(holder.getAdapterPosition());
        if (item.mType == FRONT_PAGE) {
            mKioskContentFactory.fillFrontPageCard((FrontPageCardViewHolder) holder);
        } else if (item.mType == FRONT_PAGE_WITH_SECTIONS) {
            mKioskContentFactory.fillFrontPageCard((FrontPageCardViewHolder) holder);
            mKioskContentFactory.fillSectionsCard((FrontPageCardViewHolder) holder);
        } else if (item.mType == PODCAST_MODULE_CARD_TYPE) {
            try {
                // The view model key joins the region id, or the activity id when no region is
                // selected, with the module index; region id r with index 1 gives r1. This
                // requires the activity to be a KioskActivity.
                JSONObject selectedRegion = ((KioskActivity) mActivity).getSelectedRegion();
                String uniqueBundleId = "";
                if (selectedRegion != null) {
                    uniqueBundleId = selectedRegion.getString("id") + item.mIndex;
                } else {
                    // Without a selected region the activity id is used as key
                    uniqueBundleId = ((KioskActivity) mActivity).mId + item.mIndex;
                }
                PodcastModuleViewModel podcastModuleViewModel = mActivity.getUniqueViewModel(PodcastModuleViewModel.class, uniqueBundleId);

                if (mPodcastModules.size() > item.mIndex) {
                    PodcastModuleConfiguration module = mPodcastModules.get(item.mIndex);
                    podcastModuleViewModel.setupPodcastModule(module.getFileName(), module.getDirectory(), module.getTitle(), (PodcastModuleViewHolder) holder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (item.mType == APPENDIX_CARD_TYPE) {
            // Before its request answers, or after it fails, an appendix slot holds null, and null
            // is passed on to the fill method; only a loaded empty list hides the card.
            List<ProvisionalKt.ProvisionalItem> provisionals = null;
            String sectionTitle = "";
            if (mAppendixCardsAndProvisionalsLists != null &&
                    mAppendixCardsAndProvisionalsLists.size() > item.mIndex) {
                provisionals = mAppendixCardsAndProvisionalsLists.get(item.mIndex);
                sectionTitle = mAppendixCardsTitles.get(item.mIndex);
            }

            if (provisionals != null && provisionals.isEmpty()) {
                holder.mView.findViewById(R.id.appendix_card).setVisibility(View.GONE);
            } else {
                mKioskContentFactory.fillAppendixCard(
                        (AppendixCardViewHolder) holder, provisionals, sectionTitle);
            }
        } else if (item.mType == DFP_AD_CARD_TYPE) {
            // A new DFP helper is created on every bind, with full span taken from the
            // kiosk_dfp_view_full_span resource.
            DfpKioskHelper helper = new DfpKioskHelper(
                    mActivity, mResources.getBoolean(R.bool.kiosk_dfp_view_full_span));
            helper.fillDfpCard(holder);
        } else if (item.mType == DEMO_CARD_TYPE) {
            DemoCardViewHolder demoHolder = (DemoCardViewHolder) holder;
            // Passes this adapter so the demo helper can call removeDemoFromAdapter.
            getDemoCardHelper().setupDemoCard(demoHolder, this, mDemoProvisional);
        } else if (item.mType == WEB_VIEW_CARD_TYPE) {
            String url = mWebViewUrls[item.mIndex];
            WebCardViewHolder webHolder = (WebCardViewHolder) holder;
            getWebViewCardHelper().setupWebViewCard(url, webHolder);
        } else if (item.mType == VIDEO_CARD_TYPE) {
            YoutubeContentItem youtubeContentItem = mListOfYoutubeItems.get(item.mIndex);
            VideoCardViewHolder videoHolder = (VideoCardViewHolder) holder;
            getYouTubeCardHelper().setupYoutubeCard(youtubeContentItem, videoHolder);
        } else if (isTeaserType(item)) {
            mKioskContentFactory.fillTeaserCard(item.mIndex, (TeaserCardViewHolder) holder);
        } else if (isRssType(item)) {
            FullRSS rssItem = mRssItems.get(item.mIndex);
            mRssCardHelper.setupCardView(rssItem, mRssItems, mProvisional, (RssCardViewHolder) holder, mProvisional != null);
        } else if (item.mType == CATEGORY_LIST_CARD_TYPE) {
            CategoryListCardViewHolder categoryListViewHolder = (CategoryListCardViewHolder) holder;
            mCategoryListCardHelper.setupCardView(item.mIndex, categoryListViewHolder, item.mExpanded, mCollapsedListener);
        } else if (item.mType == RSS_LIST_CARD_TYPE) {
            // The RSS items for this card's category are filtered again on each bind, keeping
            // their order from mRssItems.
            String category = mRssCategories.get(item.mIndex);
            List<FullRSS> categoryItems = new ArrayList<>();
            for (FullRSS rssItem : mRssItems) {
                if (rssItem.getCategory().equals(category)) {
                    categoryItems.add(rssItem);
                }
            }

            CategoryListCardViewHolder categoryListViewHolder = (CategoryListCardViewHolder) holder;
            categoryListViewHolder.mCategory.setText(category);
            mRssListCardHelper.setupCardView(categoryListViewHolder, item.mExpanded, mCollapsedListener, categoryItems);
        } else if (item.mType == COVER_IMAGE_OVERLAY_TYPE || item.mType == COVER_IMAGE_TOP_BOTTOM_TYPE) {
            // Both cover layouts show the provisional's top story through one fill method.
            mKioskContentFactory.fillCoverImageCard(mProvisional.getTopStory(), (CoverImageCardViewHolder) holder);
        }

        // Items flagged full span stretch across all grid columns.
        if (item.mFullSpan) {
            setFullSpan(holder);
        }

        // Check device CPU and only animate on new devices
        if (YearClass.get(Application.getAppContext()) > YearClass.CLASS_2011) {
            // Only positions past the highest one animated so far slide up, starting 1.5 card
            // heights below and taking 400 ms; with a 200 px card height the start is 300 px.
            // Other positions have any animation cleared and their translation reset, so a
            // recycled view is not left offset.
            if (holder.getAdapterPosition() > lastPositionAnimated) {
                ObjectAnimator translateY = ObjectAnimator.ofFloat(holder.itemView,
                        "translationY",
                        mCardHeight * 1.5f,
                        0);
                translateY.setDuration(400);
                translateY.setInterpolator(new FastOutSlowInInterpolator());
                translateY.start();
                lastPositionAnimated = holder.getAdapterPosition();
            } else {
                holder.itemView.clearAnimation();
                ViewCompat.setTranslationY(holder.itemView, 0);
            }
        }
    }

    /**
     * Top image, left image, text only and the generic RSS type all bind through the RSS card
     * helper by index into mRssItems.
     */
    protected boolean isRssType(KioskItem item) {
        return item.mType == RSS_CARD_TOP_IMAGE_TYPE || item.mType == RSS_CARD_LEFT_IMAGE_TYPE ||
                item.mType == RSS_CARD_TEXT_ONLY_TYPE || item.mType == RSS_CARD_TYPE;
    }

    /**
     * All four teaser layouts bind through KioskContentFactory by teaser index.
     */
    protected boolean isTeaserType(KioskItem item) {
        return item.mType == TEASER_CARD_TOP_IMAGE_TYPE ||
                item.mType == TEASER_CARD_LEFT_IMAGE_TYPE ||
                item.mType == TEASER_CARD_TEXT_ONLY_TYPE || item.mType == TEASER_CARD_TYPE;
    }

    /**
     * Returns the first category list card whose index matches the category's position in
     * mCategories, or the first RSS list card when the name equals the rss string resource.
     * Returns -1 when no such card is shown, for example after a filter removed it.
     */
    public int getPositionOfCategoryCard(String category) {

        for (int pos = 0; pos < mPositionTypeList.size(); pos++) {
            KioskItem item = mPositionTypeList.get(pos);
            if ((item.mType == CATEGORY_LIST_CARD_TYPE && mCategories.indexOf(category) == item.mIndex) ||
                    (item.mType == RSS_LIST_CARD_TYPE && category.equals(Application.getVR().getString(R.string.rss)))) {
                return pos;
            }
        }
        return -1;
    }

    protected RssCardHelper getRssCardHelper() {
        // These protected factory methods let a subclass supply other card helpers; the RSS helper
        // is obtained from CustomClassOverrider.
        return CustomClassOverrider.INSTANCE.getRssCardHelper(mActivity);
    }

    /**
     * The video, demo and web view helpers are created anew on every bind that uses them.
     */
    protected YouTubeCardHelper getYouTubeCardHelper() {
        return new YouTubeCardHelper(mActivity, this);
    }

    protected DemoCardHelper getDemoCardHelper() {
        return new DemoCardHelper(mActivity);
    }

    protected WebViewCardHelper getWebViewCardHelper() {
        return new WebViewCardHelper(mActivity);
    }

    protected CategoryListCardHelper getCategoryListCardHelper() {
        // Created once in the constructor, so the helper holds the category and teaser lists
        // present at that time.
        return new CategoryListCardHelper(mActivity, mProvisional, mCategories, mTeasers);
    }

    protected RssListCardHelper getRssListCardHelper() {
        return new RssListCardHelper(mActivity, mProvisional, mRssItems);
    }

    protected void setFullSpan(ViewHolder holder) {
        // Casts to the staggered grid's layout params, so the RecyclerView must use a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    /**
     * Starts one request per appendix card. Each result is stored in its card's slot and refreshes
     * the whole list; until then binding sees null for that card.
     */
    protected void loadPublicationsForAppendixCards() {
        int length = 0;
        // Returns without reserving slots when there are no appendix cards.
        if (mAppendixCards == null || (length = mAppendixCards.length()) <= 0) {
            return;
        }
        KioskRepository kioskRepository = mActivity.kioskRepository;
        for (int i = 0; i < length; i++) {
            // Each slot is reserved with null before any request starts, so results can be written
            // by index in whatever order they arrive. A slot whose request fails keeps null. A
            // title slot is reserved too, empty for an entry that is not a card.
            mAppendixCardsAndProvisionalsLists.add(i, null);
            mAppendixCardsTitles.add(i, "");
            JSONObject card = mAppendixCards.optJSONObject(i);
            if (card == null) continue;

            // The title falls back to an empty string.
            String title = card.optString("title");
            title = title == null ? "" : title;
            mAppendixCardsTitles.set(i, title);

            String[] titles = JSONHelper.toStringArray(card.optJSONArray("titles"));
            String type = card.optString("type");
            // position of this card's result list, captured by the callbacks
            final int index = i;

            // An unrelated card loads provisionals for its listed titles, limited by the card's
            // limit or 14 when the key is missing. Any other type loads publications related to
            // the current provisional.
            if (type.equals("unrelated")) {
                // The request runs on the io scheduler and its result is delivered on the main
                // thread, where the lists and the adapter are touched.
                kioskRepository
                        .getProvisionals(titles, "tomorrow", card.optInt("limit", 14))
                        .compose(mActivity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                provisionalsResponse -> {
                                    mAppendixCardsAndProvisionalsLists.set(
                                            index, provisionalsResponse.getProvisionalItems());
                                    notifyDataSetChanged();
                                },
                                throwable -> {}
                        );
            } else {
                // Each related-search value comes from the card first and falls back to the kiosk
                // config when it is empty, or when the limit is zero.
                String tags = card.optString("related_tags");
                if (tags == null || tags.equals("")) {
                    tags = mConfig.optString("related_tags");
                }
                String matchTags = card.optString("match_tags");
                if (matchTags == null || matchTags.equals("")) {
                    matchTags = mConfig.optString("related_match_tags");
                }
                String tagsMode = card.optString("tags_mode");
                if (tagsMode == null || tagsMode.equals("")) {
                    tagsMode = mConfig.optString("related_tags_mode");
                }
                int limit = card.optInt("limit");
                if (limit == 0) {
                    limit = mConfig.optInt("related_limit");
                }
                String relatedDates = card.optString("related_dates");
                relatedDates = relatedDates == null ? "" : relatedDates;
                // The current provisional's customer with its folder id, and its customer with its
                // catalog, set the scope of the related search.
                kioskRepository
                        .getRelated(
                                new String[] { mProvisional.getCustomer() + "/" + mProvisional.getFolderId() },
                                new String[] { mProvisional.getCustomer() + "/" + mProvisional.getCatalog() },
                                tags,
                                matchTags,
                                tagsMode,
                                limit,
                                relatedDates
                        )
                        .compose(mActivity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                provisionalsItems -> {
                                    // The related results are copied into a new list before being
                                    // stored in the slot.
                                    List<ProvisionalKt.ProvisionalItem> list = new ArrayList<>();
                                    list.addAll(provisionalsItems.getProvisionalItems());
                                    mAppendixCardsAndProvisionalsLists.set(index, list);
                                    notifyDataSetChanged();
                                },
                                throwable -> {}
                        );
            }
        }
    }

    public List<String> getCategories() {
        // Returns the adapter's own list rather than a copy.
        return mCategories;
    }

    /**
     * One card slot: a view type, an index into the list that type reads, and layout flags. The
     * index is -1 for the front page, demo and DFP cards and 0 for cover cards.
     */
    protected static class KioskItem {
        public int mType;
        /**
         * Depending on mType, points into mTeasers, mRssItems, mCategories, mRssCategories,
         * mWebViewUrls, mListOfYoutubeItems, mPodcastModules or the appendix lists.
         */
        public int mIndex;
        /**
         * Read on bind to stretch the card across all grid columns.
         */
        public boolean mFullSpan = false;
        // For the expanded state of CategoryListCardView
        public boolean mExpanded = false;

        public KioskItem(int type) {
            mType = type;
        }

        public KioskItem(int type, int index) {
            this(type);
            mIndex = index;
        }

        public KioskItem(int type, int index, boolean fullSpan) {
            this(type, index);
            mFullSpan = fullSpan;
        }

        public KioskItem(int type, int index, boolean fullSpan, boolean expanded) {
            this(type, index, fullSpan);
            mExpanded = expanded;
        }
    }
}
