/*
 * Drives the kiosk screen. It reads this kiosk's navigation JSON, fetches the provisional issues,
 * and chains optional teaser, narrated audio, video, RSS and demo loaders in executeLoadKioskData.
 * The result is shown either in a tabbed pager or in a single grid or title fragment. Loaders
 * write shared fields such as mListOfProvisionals, mRssItems, mYouTubeItems, mDemoProvisional and
 * mHasTeasers. KioskFragmentPagerAdapterArguments copies those fields when createAdapter runs, so
 * new data appears only after the adapter is rebuilt. Scroll reports from the kiosk fragments go
 * through scrollContent into the header and top photo code, which keeps the header height,
 * translation and transparency in step with a panning photo. Further paths handle login and
 * SmartLock credential results, region changes, push and pull messages, and the consent flow.
 */
package com.velrotor.reader.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.notification.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.HackyViewPager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks. RegionPickerFragment reports choices through newRegionSelected and
 * sameRegionSelected, SlidingTabLayout reports page offsets through pageScrolled, and each
 * KioskFragment reports its scrolling through scrollContent, so all three drive this activity's
 * header and top photo.
 */
public class KioskActivity extends BaseActivity implements RegionPickerFragment.RegionPickerCallBack, SlidingTabLayout.SlidingTabLayoutPageOffsetListener, KioskFragment.OnScrolledListener {
    private static final String KIOSK_FIRST_ITEM_OFFSET = "kiosk_first_item_offset";
    /**
     * Preference key that onCreate reads with a default of true. When it is still true on the
     * start kiosk with a region picker, the pager opens on picker page 0 and the key is then
     * stored as false, so this happens only on the first start.
     */
    public static final String KIOSK_FIRST_START_SHOW_REGION_PICKER = "com.velrotor.areader.show.region.picker.first.start";
    private static final String KIOSK_FRAGMENT_TAG = "com.velrotor.areader.KIOSK_FRAGMENT_TAG";
    private static final String KIOSK_HEADER_CONTAINER_HEIGHT = "kiosk_header_container_height";
    private static final String KIOSK_HEADER_CONTAINER_TRANSLATION = "kiosk_header_container_translation";
    private static final String KIOSK_HEADER_CONTAINER_TRANSPARENT = "kiosk_header_container_transparent";
    public static final String KIOSK_KEEP_ADAPTER_STATE = "kiosk_keep_adapter_state";
    private static final String KIOSK_TOP_PHOTO_TRANSLATION = "kiosk_top_photo_translation";
    public static final String KIOSK_VIEW_PAGER_POSITION = "kiosk_view_pager_position";
    /**
     * The four content flags 1, 2, 4 and 8 are distinct bits. Each loader in executeLoadKioskData
     * emits one of them or 0, and zeros are filtered out. The collected list decides between
     * recreating the adapter and offering the refresh snackbar, whose text showRefreshDataSnackbar
     * picks by which flags the list contains.
     */
    public static final int NEW_PROVISIONAL = 1;
    public static final String KIOSK_SAVE_SOLID_TOOLBAR_STATE = "com.velrotor.areader.show.solid.toolbar";
    public static final int NEW_TEASER_CONTENT = 2;
    public static final int NEW_VIDEO_CONTENT = 4;
    /**
     * Saved with the current time in onSaveInstanceState. onCreate honours the saved adapter state
     * only if this stamp is less than 10000 ms old.
     */
    public static final String KIOSK_SAVE_STATE_TIME = "kiosk_save_state_time";
    public static final String SUPPORTS_SUBSCRIPTION_NUMBER = "com.velrotor.areader.kiosk.supports_subscription_number";
    public static final String SUPPORTS_LOGIN = "com.velrotor.areader.kiosk.supports_login";
    public static final String SUPPORTS_BUY = "com.velrotor.areader.kiosk.supports_buy";
    public static final String SUPPORTS_VOUCHER = "com.velrotor.areader.kiosk.supports_voucher";
    public static final int NEW_RSS_CONTENT = 8;
    private static final String TAG = "KioskActivity";
    /**
     * Duration in milliseconds of animateTopPhotoHeight, which shrinks the top photo from its
     * current height to mPhotoHeightPixels.
     */
    public static final int TOP_PHOTO_ANIMATION_DURATION = 200;//ms
    /**
     * Delay in milliseconds, counted from setupHeaderItem, before a full-screen top photo starts
     * shrinking to its normal height.
     */
    public static final int TOP_PHOTO_FULLSCREEN_DURATION = 300;
    /**
     * Request code given to startResolutionForResult in resolveResult. onActivityResult reads the
     * chosen Credential when a result with this code and RESULT_OK comes back.
     */
    private static final int RC_READ_CREDENTIALS = 1001;
    public static final int RC_VIEW_ARTICLE = 1002;
    public static final int RC_VIEW_SPREAD = 1003;
    /**
     * RC_VIEW_RSS has the same value as RC_VIEW_SPREAD. Results of RssDetailActivity, which
     * openRssDetailActivity starts with RC_VIEW_SPREAD, are therefore handled by the RC_VIEW_RSS
     * branches of onActivityResult.
     */
    public static final int RC_VIEW_RSS = 1003;
    /**
     * Static screen size in pixels, filled from the default display in initVariables. onCreate
     * derives the top photo height from the height, moveTopImage derives its sideways offset from
     * the width, and showEmptyStateWaterMark derives its padding from the height.
     */
    private static int mScreenHeight;
    private static int mScreenWidth;

    /**
     * Pan duration used by animate, set in initVariables from the configured duration multiplied
     * by an adjustment factor.
     */
    protected static int mAnimationDuration;
    @Inject
    AudioRepository audioRepository;
    /**
     * Subscription of the running executeLoadKioskData chain. It is disposed before a new chain
     * starts, so at most one load writes the shared list fields and rebuilds the adapter at a
     * time.
     */
    private Disposable loadingTask;
    private String mTopPhotoUrl;
    private ImageView mTopPhotoView;
    private FrameLayout mTopPhotoViewContainer;
    private boolean mAnimationEnabled;
    public String mId;
    protected int mOffSetToFirstKioskItem;
    protected AsyncTask<Void,Void,Integer> mLoadDataTask;
    /**
     * Set in onSaveInstanceState so the following onDestroy leaves ArticleDataHolder untouched.
     * onDestroy resets it to false afterwards.
     */
    private boolean mKeepCache;
    /**
     * Navigation item JSON for this kiosk, chosen by getNavDrawerItem in initVariables. Most
     * feature switches read an optional key from it and fall back to a resource default.
     */
    protected JSONObject mConfig;
    private HackyViewPager mViewPager;
    private ProgressBar mProgressbar;
    /**
     * Page the pager should show. It is restored from saved state or from the stored tab, updated
     * by the page change listener, and used by scrollContent to ignore scrolls coming from other
     * pages.
     */
    protected int mViewPagerPosition = 0;
    /**
     * Bounds of the top photo drawable after the matrix is applied. startMovingAnimationOfTopImage
     * derives its pan limits from it.
     */
    private RectF mDisplayRect = new RectF();
    private ValueAnimator mImageMovingAnimation;
    /**
     * Created once, when the first top photo arrives in setupHeaderItem; a null value marks that
     * no photo has been set up yet. The pan listener resets and rewrites this same instance on
     * every frame.
     */
    private Matrix mMatrix;
    private float mTopPhotoTranslation;
    /**
     * Replaced in initVariables by getTopPhotoScale; the initial 2.0 only holds until then.
     */
    private float mScaleFactor = 2.0f;
    /**
     * True only after a restore from state saved less than 10 s earlier. finishAdapterSetup reads
     * it once, lets the adapter restore its fragments, and then clears it.
     */
    private boolean mKeepAdapterState;
    private AsyncTask mLoadAdsTask;
    protected Snackbar mRefreshSnackbar;
    protected String[] mTitles;
    protected Toolbar mToolBar;
    protected ValueAnimator mToolbarColorAnimator;
    protected RelativeLayout mHeaderContainer;
    protected SlidingTabLayout mSlidingTabs;
    protected boolean mHasRegionPicker;
    protected boolean mIsSectionsUnderCoverCard;
    protected KioskFragmentAdapter mPagerAdapter;
    /**
     * Starts as an immutable empty list and is only ever replaced as a whole, when
     * checkForNewEntries reports a change. checkForNewEntries also compares this reference with
     * the adapter's list by identity.
     */
    protected List<ProvisionalKt.ProvisionalItem> mListOfProvisionals = Collections.<ProvisionalKt.ProvisionalItem>emptyList();
    protected boolean mHasTeasers;
    /**
     * First provisional of the demo title, found by getDemoLoadingTaskRx. executeLoadKioskData
     * resets it to null once the demo is disabled or has been downloaded.
     */
    protected ProvisionalKt.ProvisionalItem mDemoProvisional = null;
    private BroadcastReceiver mPowerSaveModeReceiver;
    private AsyncTask mRegisterPushTask;
    protected boolean mKioskUseGridLayout;
    protected List<FullRSS> mRssItems = Collections.emptyList();
    protected List<YoutubeContentItem> mYouTubeItems = Collections.emptyList();
    /**
     * Whether the header background is currently see-through. scrollHeaderContent,
     * animateTransparentToolbar and animateShowToolbarAlpha flip it, and it is saved and restored
     * with the instance state.
     */
    protected boolean mHeaderContainerIsTransparent = true;
    /**
     * Guards setTransparentStatusBar and setOpaqueStatusBar, so the colour animation runs only on
     * an actual change and not on every scroll event.
     */
    private boolean mStatusBarIsTransparent = true;
    /**
     * Vertical translation of the header container. scrollHeaderContent keeps it between minus the
     * header height and 0.
     */
    protected int mHeaderContainerTranslation = 0;
    protected boolean mInitialToolbarVisibility = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the activity. The delayed ads load, the region title update and the full-screen photo shrink
     * all go through it.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Vertical scroll of the top photo container, always 0 or negative. The view is translated by
     * 0.8 of this value, so the photo moves more slowly than the content.
     */
    private int mTopPhotoViewContainerScroll = 0;
    private int mPhotoHeightPixels;
    protected int mStatusBarHeight;
    /**
     * Set by retrieveSmartLockCredentials and cleared when the credential request answers.
     * onConnected issues a request only while it is set.
     */
    private boolean mResolvingCredentials;
    /**
     * When true, onCreate makes the top photo as tall as the screen and setupHeaderItem shrinks it
     * afterwards. It is false here and is not changed anywhere in this class.
     */
    private boolean mAnimateFullscreenTopPhoto = false;
    /**
     * Written by getNarratedArticlesTask and passed to the adapter as the narrated article tab
     * switch.
     */
    protected boolean mShowAudioTab;
    @Inject
    TeaserRepository teaserRepository;

    /**
     * Fills the injected fields, audioRepository and teaserRepository, from the application-wide
     * component before the load paths use them.
     */
    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a network the kiosk cannot load, so it hands over to LibraryActivity and
        // finishes.
        if (NetworksUtility.noNetworkAvailable()) {
            L.d(TAG, getString(R.string.no_network));
            Intent intent = new Intent(this, LibraryActivity.class);
            startActivity(intent);
            finish();
        }
        // These flags let the layout extend under the status bar. setHeaderContainerPadding then
        // pads the header by the status bar height so the toolbar stays below it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_kiosk);
        overridePendingTransition(0, 0);

        // Must run before the rest of onCreate, because it sets mConfig, mId, the views and the
        // screen size that every later step reads.
        initVariables();

        // mTitles starts as this kiosk's titles. executeLoadKioskData replaces it with the
        // selected region's titles when a region is set.
        UserConfig.saveSelectedKiosk(mId);
        mTitles = UserConfig.getTitles(mId);

        // Parses the config flags, including mHasRegionPicker and mKioskUseGridLayout, which
        // choose the branches below.
        configure();

        if (Application.isMobileEdition()) {
            mInitialToolbarVisibility = true;
        }
        setActionbarTitleVisibility(mInitialToolbarVisibility);

        int photoHeightDivider = appResources.getInteger(R.integer.top_photo_height_divider);
        // The top photo height is a fixed fraction of the screen height. With a screen height of
        // 1920 and a divider of 3 it is 640 px.
        mPhotoHeightPixels = mScreenHeight / photoHeightDivider;

        // Set top photo height to fullscreen if it should be animated
        setTopPhotoHeight(mAnimateFullscreenTopPhoto ? mScreenHeight : mPhotoHeightPixels);

        // The scrim filter is applied before any photo loads, so the placeholder colour already
        // carries the themed tint.
        int scaledTopPhotoColor = UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary));
        mTopPhotoView.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(scaledTopPhotoColor));

        // On a restore, the header is made solid again if the region picker page was showing.
        // Otherwise it is resized so it keeps its position relative to the first kiosk item.
        if (savedInstanceState != null) {

            // Handle toolbar visibility/offset
            if (savedInstanceState.getBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, false)) {
                // Show toolbar, this will show the carousel and tabbar, if available
                animateShowToolbarAlpha();

                // Reset header view positions/heights
                animateHeaderViewsOnKioskSelection(false);
            } else {
                int firstItemOffset = savedInstanceState.getInt(KIOSK_FIRST_ITEM_OFFSET);
                // Example: with an offset of 600, a saved first item offset of 400 and a saved
                // header height of 250, the header becomes 250 + 200 = 450 px.
                int containerHeightWithoutOffset = mOffSetToFirstKioskItem - firstItemOffset;
                int containerHeight = savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_HEIGHT) + containerHeightWithoutOffset;
                int toolbarHeight = getToolbarAndTabHeight();
                // Example: with a computed height of 200 and a toolbar plus tabs height of 260,
                // the header is set to 260 and moved up by 60, so its bottom edge stays where a
                // 200 px header would end.
                if (containerHeight < toolbarHeight) {
                    //With toolbar having reached to it's lowest height, the carousel starts overlapping the tabbar & hides it.
                    setHeaderContainerHeight(toolbarHeight);
                    mHeaderContainerTranslation -= toolbarHeight - containerHeight;
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                } else {
                    setHeaderContainerHeight(containerHeight);
                }
            }

            // Position in the viewpager
            mViewPagerPosition = savedInstanceState.getInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);

            // Clear adapter state bundle if we are waiting longer than 10 sec. before using the adapter
            long saveStateTime = savedInstanceState.getLong(KIOSK_SAVE_STATE_TIME, 0);
            // Example: state saved at time T and restored at T + 4000 ms keeps the saved flag.
            // Restored at T + 12000 ms, mKeepAdapterState stays false and finishAdapterSetup calls
            // avoidRestore.
            if (saveStateTime > System.currentTimeMillis() - 10000) {
                mKeepAdapterState = savedInstanceState.getBoolean(KIOSK_KEEP_ADAPTER_STATE, mKeepAdapterState);
            }
        } else {
            // On a fresh start the header fills the space above the first kiosk item;
            // setHeaderContainerHeight caps it at that offset anyway.
            setHeaderContainerHeight(mOffSetToFirstKioskItem);
            if (mHasRegionPicker) {
                // With a region picker, page 0 is the picker, so the stored tab defaults to 1, the
                // first content page.
                mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), 1);
                if (isStartKiosk() && ReaderPreferenceUtilities.getPreferenceBoolean(KIOSK_FIRST_START_SHOW_REGION_PICKER, true)) {
                    mViewPagerPosition = 0;
                    KioskActivity.this.animateShowToolbar();
                    ReaderPreferenceUtilities.setPreferenceValue(KIOSK_FIRST_START_SHOW_REGION_PICKER, false);
                }
            }
        }

        // The spinner stays visible until a load path hides it, either in the doFinally of a
        // reactive chain or in finishAdapterSetup.
        setSpinnerState(true);

        // The three modes are exclusive: a single grid fragment, a single title fragment, or the
        // tabbed pager. Only the pager path asks executeLoadKioskData for smooth scrolling, a new
        // load and region verification.
        if (mKioskUseGridLayout) {
            createGridKioskFragment();
        } else if (mConfig.optBoolean("title_picker")) {
            createTitleKioskFragment();
        } else {
            executeLoadKioskData(true, true, true);
        }

        // The power save receiver registered here is unregistered in onDestroy.
        registerReceivers();

        // Read only once at creation, so later setting changes are not seen until the activity is
        // recreated. startTopPhotoAnimation and animate both check it.
        mAnimationEnabled = UIHelper.animationEnabled(getContentResolver());

        if (!User.hasCredentials()) {
            // Attempt retrieving credentials from SmartLock
            retrieveSmartLockCredentials();
        }

        // Register push titles if they haven't been registered yet
        if (ReaderPreferenceUtilities.getPreferencesString("push_titles") == null) {
            // Runs only when no titles have been stored yet. newRegionSelected and
            // verifySelectedRegion register again after a region change.
            registerPushNotificationTitles();
        }

        if (mConfig.has("web_views")) {
            try {
                // Instantiate a WebView early; failures are ignored
                new WebView(this);
            } catch (Throwable e) {
                // WebView not available
            }
        }

        var notificationManager = ContextHolder.Companion.getInstance().appResources.getNotificationManager();
        if (notificationManager != null) {
            // The permission dialog is requested only when cloud messaging is enabled, on Android
            // 13 or later, and only if it was not shown before.
            if (appResources.getBoolean(R.bool.use_cloud_messaging)
                    && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !AppPrefs.Companion.instance().getAndroid13runtimeNotificationPermissionShown()) {

                // Registered in onCreate, as activity result launchers must be registered before
                // the activity starts. The shown flag is set whatever the answer, so the request
                // is made at most once, and only from Android 13, where the permission exists.
                var notificationPermissionLauncher = registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        new ActivityResultCallback<Boolean>() {
                            @Override
                            public void onActivityResult(Boolean isGranted) {
                                AppPrefs.Companion.instance().setAndroid13runtimeNotificationPermissionShown(true);
                                // The answer is stored, and cloud messaging is registered or
                                // unregistered to match it.
                                setNotificationsAllowed(isGranted);
                            }
                        });
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // Notification channels exist from Android 8.0 on, so they are only set up there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.initNotificationChannels();
        }
    }

    /**
     * Stores whether push messaging is allowed and registers or unregisters cloud messaging accordingly.
     *
     * @param isGranted Whether the user has accepted to receive notifications from the app.
     */
    private void setNotificationsAllowed(boolean isGranted) {
        // Writes the answer into the reader_preferences file. apply makes the in-memory value
        // visible at once and writes it to disk asynchronously.
        SharedPreferences preferences = ContextHolder.Companion.getInstance().context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.velrotor.reader.google_push_messaging", isGranted);
        editor.apply();

        if (isGranted) {
            CloudMessagingUtilities.register();
        } else {
            CloudMessagingUtilities.unregister();
        }
    }

    /**
     * RSS counts as shown when any of three sources asks for it, checked in order: the kiosk flag
     * with its resource default, any tab of the kiosk config, then any tab of the selected region.
     */
    private boolean isRssShown() {
        if (mConfig.optBoolean("show_rss", appResources.getBoolean(R.bool.show_rss_cards_in_kiosk))) {
            return true;
        }
        // check if any tabs has rss
        if (hasTabWithRss(mConfig)) {
            return true;
        }
        JSONObject selectedRegion = getSelectedRegion();
        return (selectedRegion != null && hasTabWithRss(selectedRegion));
    }

    /**
     * Returns true on the first tab object with show_rss set. A missing or empty tabs array, or
     * entries that are not objects, give false.
     */
    private boolean hasTabWithRss(JSONObject config) {
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                if (tab != null && tab.optBoolean("show_rss")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the video items and treats them as new when the fetched list is not empty and either
     * nothing is held yet or the first video id differs. Example: held [a, b] and fetched [c, a,
     * b] gives NEW_VIDEO_CONTENT and replaces mYouTubeItems; fetched [] gives 0.
     */
    protected Single<Integer> getYoutubeLoadingTaskRx() {
        return Single.create(emitter -> {
            YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
            ArrayList<YoutubeContentItem> youTubeItems = youtubeContentLoader.getYouTubeItems(null);
            if (youTubeItems.size() > 0
                    && (mYouTubeItems.size() == 0
                    || !(youTubeItems.get(0).getVideoId().equals(mYouTubeItems.get(0).getVideoId())))) {
                L.d(TAG, "Found new YouTube items, was: " + mYouTubeItems.size() + ", now: " + youTubeItems.size());
                mYouTubeItems = youTubeItems;
                emitter.onSuccess(NEW_VIDEO_CONTENT);
            }
            // A Single delivers only its first signal, so after NEW_VIDEO_CONTENT has been emitted
            // this 0 has no effect. It is the result only when nothing new was found.
            emitter.onSuccess(0);
        });
    }

    protected Single<Integer> getRssLoadingTaskRx() {
        return Single.create(emitter -> {
            // When RSS is disabled for this kiosk, held items are dropped so the adapter shows
            // none, and nothing counts as new.
            if (!isRssShown()) {
                mRssItems = Collections.emptyList();
                emitter.onSuccess(0);
                return;
            }
            try {
                FullRSSParser parser = FullRSS.getFullRSSItems();
                List<FullRSS> rssItems = parser.getFullRSSItems();
                // New when more items arrive than are held, or when both lists are non-empty and
                // the first GUIDs differ. Example: 10 held and 10 fetched with the same first GUID
                // gives 0, while 11 fetched gives NEW_RSS_CONTENT. A shorter list with the same
                // first GUID does not count as new.
                if (mRssItems.size() < rssItems.size() || (rssItems.size() > 0 && mRssItems.size() > 0 && !(rssItems.get(0).getGUID().equals(mRssItems.get(0).getGUID())))) {
                    L.d(TAG, "Found new RSS items, was: " + mRssItems.size() + ", now: " + rssItems.size());
                    if (rssItems.size() > 0 && mRssItems.size() > 0) {
                        L.d(TAG, "Found new RSS items, first item was: " + mRssItems.get(0).getGUID() + ", now: " + rssItems.get(0).getGUID());
                    }
                    mRssItems = rssItems;
                    // The fetched items are written to storage on a thread pool task, so the
                    // emission below does not wait for the write.
                    saveItems(parser);
                    emitter.onSuccess(NEW_RSS_CONTENT);
                }
            } catch (IOException e) {
                L.d(TAG, "IOException: " + e.getMessage(), e);
                // The error ends the whole concatenated load in executeLoadKioskData, whose error
                // handler then shows the network error dialog.
                emitter.onError(e);
            }
            emitter.onSuccess(0);
        });
    }

    /**
     * The receiver pauses the top photo pan when power save mode turns on and resumes it when
     * power save turns off.
     */
    private void registerReceivers() {
        // Register BroadcastReceivers
        mPowerSaveModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,Intent intent) {
                L.d(TAG, "Power save mode changed");
                PowerManager pm = (PowerManager) KioskActivity.this.getSystemService(Context.POWER_SERVICE);
                if (!pm.isPowerSaveMode()) {
                    startTopPhotoAnimation();
                } else {
                    stopTopPhotoAnimation();
                }
            }
        };
        registerReceiver(mPowerSaveModeReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    /**
     * Pausing keeps the pan position, so startTopPhotoAnimation can resume from it. Before the
     * first photo is set up there is no animator and nothing happens.
     */
    protected void stopTopPhotoAnimation() {
        if (mImageMovingAnimation != null) {
            mImageMovingAnimation.pause();
        }
    }

    /**
     * Does nothing while animations are off, while the configured duration is 0 or less, or before
     * the first photo has built the animator. An animator that was never started is started; a
     * running or paused one is resumed.
     */
    protected void startTopPhotoAnimation() {
        final boolean disabledViaAnimatorScale = !mAnimationEnabled || appResources.getInteger(R.integer.top_photo_animation_duration) <= 0;
        if (mImageMovingAnimation != null && !disabledViaAnimatorScale) {
            if (!mImageMovingAnimation.isRunning()) {
                mImageMovingAnimation.start();
            } else {
                mImageMovingAnimation.resume();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views exist, and the header translation already adjusted
        // there is added to rather than overwritten.
        if (savedInstanceState != null) {
            // Reposition top photo container
            mTopPhotoViewContainerScroll = savedInstanceState.getInt(KIOSK_TOP_PHOTO_TRANSLATION);
            mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);

            // Reposition header container and correct toolbar color if needed
            mHeaderContainerIsTransparent = savedInstanceState.getBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT);
            // The saved translation is added to whatever onCreate already applied while shrinking
            // a restored header.
            mHeaderContainerTranslation += savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_TRANSLATION);
            mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
            // An opaque header is painted with the theme colour directly, without animation, and
            // its title is shown again.
            if (!mHeaderContainerIsTransparent) {
                mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                setActionbarTitleVisibility(true);
            }
        }
    }

    private void configure() {
        JSONObject navigationItem = mConfig;
        // toolbar_title wins over title when both are present; a config with neither sets an empty
        // title.
        final String configTitle = navigationItem.optString("toolbar_title", navigationItem.optString("title"));
        setTitle(configTitle);
        // The region picker exists exactly when the config has a regions key, whatever that array
        // contains.
        mHasRegionPicker = mConfig.has("regions");

        mKioskUseGridLayout = mConfig.optBoolean("grid_layout");

        mIsSectionsUnderCoverCard = mConfig.optBoolean("show_sections_under_cover_card", appResources.getBoolean(R.bool.show_sections_under_cover_card));

        // Each login and purchase option takes the config value when present and the matching
        // resource flag otherwise.
        mSupportsLogin = mConfig.optBoolean("supports_login", appResources.getBoolean(R.bool.loginbuy_show_login_tab));
        mSupportsSubscriptionNumber = mConfig.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.loginbuy_show_subscription_tab));
        mSupportsBuy = mConfig.optBoolean("supports_buy", appResources.getBoolean(R.bool.loginbuy_show_buy_tab));
        mSupportsVoucher = mConfig.optBoolean("supports_voucher", appResources.getBoolean(R.bool.loginbuy_show_voucher_tab));
    }

    /**
     * Shows the consent dialog unless a fragment with the dialog tag already exists. The dialog
     * class name comes from a string resource and the instance is created through its static
     * newInstance by reflection; any failure there is printed and ignored. The view model's event
     * stream is then followed until a FinishedFlow event arrives.
     */
    public void showConsentDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialogFragment = fragmentManager.findFragmentByTag("GDPR3ConsentDialog");
        if (dialogFragment == null) {
            try {
                Class<?> clazz = getClassLoader().loadClass(appResources.getString(R.string.consent_dialog_class));
                Method method = clazz.getMethod("newInstance");
                Object gdpr3ConsentDialog = method.invoke(null);
                if (gdpr3ConsentDialog != null) {
                    ((GDPR3ConsentDialog) gdpr3ConsentDialog).show(fragmentManager, "GDPR3ConsentDialog");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The subscription is tied to the activity lifecycle, and each event is delayed by 100 ms
        // before it is handled.
        getViewModel(Consent3SharedViewModel.class).getEventStream()
                .compose(bindToLifecycle())
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribe(event -> {
                    if (event instanceof Consent3SharedViewModel.ViewModelEvents.FinishedFlow) {

                        // Tracking is switched on only when the user allowed it; a refusal leaves
                        // the tracking setting as it was.
                        if (((Consent3SharedViewModel.ViewModelEvents.FinishedFlow) event).getAllowTracking()) {
                            TrackingUtilities.INSTANCE.trackScreenOpening("Splash");
                            appPrefs.setTrackingEnabled(true);
                        }

                        ConsentPreferences consentPrefs = ConsentPreferences.Companion.instance();
                        // The concatenated consent texts are stored as the dialog text to which
                        // the consent applies.
                        String consentHeader = appResources.getString(R.string.consent_main_text) + appResources.getString(R.string.consent_headline) + appResources.getString(R.string.consent_necessary) + appResources.getString(R.string.consent_selected) + appResources.getString(R.string.consent_all)
                                + appResources.getString(R.string.consent_group_necessary_name) + appResources.getString(R.string.consent_group_necessary_description) +
                                appResources.getString(R.string.consent_group_tracking_name) + appResources.getString(R.string.consent_group_tracking_description)
                                + appResources.getString(R.string.consent_group_targeting_name) + appResources.getString(R.string.consent_group_targeting_description);
                        consentPrefs.setConsentDialogText(consentHeader);
                        // The consent groups and links from the app settings are stored as JSON
                        // text, or cleared when the settings have none.
                        JSONArray consentGroupData = AppConfig.getConfig().getSettings().optJSONArray("consent_groups");
                        if (consentGroupData != null) {
                            consentPrefs.setConsentGroupData(consentGroupData.toString());
                        } else {
                            consentPrefs.setConsentGroupData(null);
                        }
                        JSONArray consentLinks = AppConfig.getConfig().getSettings().optJSONArray("consent_links");
                        if (consentLinks != null) {
                            consentPrefs.setConsentLinkData(consentLinks.toString());
                        } else {
                            consentPrefs.setConsentLinkData(null);
                        }
                        appPrefs.setHaveSeenGDPRDialog(true);
                        Date currentDate = Calendar.getInstance().getTime();
                        // The date is stored as day/month/year text in the device locale.
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        ConsentPreferences.Companion.instance().setConsentDateShown(df.format(currentDate));
                        ConsentPreferences.Companion.instance().setFromNavdrawer(false);
                        // After the flow, the main activity is started and this kiosk finishes.
                        ActivityUtility.startMainActivity(this);
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name comes from the config's tracking key and defaults to Coverflow.
        TrackingUtilities.INSTANCE.trackScreenOpening(mConfig.optString("tracking", "Coverflow"));

        // Informational message if requested
        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
        String infoMessage = settings.getString("auto_download_finished_message", "");
        // A message left by the auto download is shown once. commit writes the cleared value
        // synchronously.
        if (infoMessage != null && !infoMessage.equals("")) {
            Toast.makeText(this, infoMessage, Toast.LENGTH_LONG).show();
            settings.edit().putString("auto_download_finished_message", "").commit();
        }

        // Both notification checks run on every resume: the push message from the launching
        // intent, and a network request for a pull message.
        showPushNotification();

        showPullNotification();

        // Resume Glide and load again in case we have been in the background
        Glide.with(this).resumeRequests();

        startTopPhotoAnimation();

        // A missing legacy task counts as finished.
        AsyncTask.Status loadDataTaskStatus = mLoadDataTask != null
                ? mLoadDataTask.getStatus()
                : AsyncTask.Status.FINISHED;
        L.d(TAG, "Load data task status: " + loadDataTaskStatus);
        // Reload data (if needed)
        boolean pagerAdapterExists = mPagerAdapter != null;
        L.d(TAG, "mPagerAdapter exists " + pagerAdapterExists);
        // Grid kiosks never reload here. Other kiosks reload when titles are known and the legacy
        // task is finished or absent, or when there is still no adapter and that task is not
        // running. The call neither smooth-scrolls nor counts as a new load, so while an adapter
        // exists, new content only offers the refresh snackbar.
        if (!mKioskUseGridLayout &&
                ((mTitles != null && loadDataTaskStatus == AsyncTask.Status.FINISHED)
                        ||
                        (loadDataTaskStatus != AsyncTask.Status.RUNNING && mPagerAdapter == null))) {
            executeLoadKioskData(false, false, false);
        }

        // The flag is set when the consent dialog was requested from the navigation drawer.
        if (ConsentPreferences.Companion.instance().getFromNavdrawer()) {
            showConsentDialog();
        }

        // Lets the visible content fragment rebind, for instance after an article was read
        // elsewhere.
        notifyContentAdapterDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the pan and image loading while the activity is hidden; onResume restarts both.
        stopTopPhotoAnimation();

        // Stop loading images
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Glide.with(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Glide.with(this).onStop();

        // Cancels the legacy load task without interrupting it, and hides the spinner since any
        // visible load is abandoned.
        cancelLoadTask();
        setSpinnerState(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
        // Always stored as true; onCreate uses it only when the save time stamp is recent.
        savedInstanceState.putBoolean(KIOSK_KEEP_ADAPTER_STATE, true);

        // Stamp with current system time to determine how long we have been away from the kiosk
        savedInstanceState.putLong(KIOSK_SAVE_STATE_TIME, System.currentTimeMillis());

        boolean isChangingConfig = isChangingConfigurations();
        if (mPagerAdapter == null || !isChangingConfig) {
            // Drop the saved fragment and view states unless the configuration is changing,
            // so the content is regenerated instead of restored by the fragment manager
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:viewHierarchyState");
        }

        savedInstanceState.putBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT, mHeaderContainerIsTransparent);
        savedInstanceState.putInt(KIOSK_HEADER_CONTAINER_TRANSLATION, mHeaderContainerTranslation);
        // The measured height is saved so onCreate can rebuild the header height relative to the
        // first kiosk item.
        savedInstanceState.putInt(KIOSK_HEADER_CONTAINER_HEIGHT, mHeaderContainer.getHeight());
        savedInstanceState.putInt(KIOSK_TOP_PHOTO_TRANSLATION, mTopPhotoViewContainerScroll);

        // On the region picker page the header is solid. The flag makes onCreate show the toolbar
        // again instead of resizing the header.
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            savedInstanceState.putBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, true);
        }

        // Avoid clearing image cache if we are restarting
        mKeepCache = true;
    }

    @Override
    protected void networkChangedState(boolean isConnected) {
        // Losing the connection sends the user to LibraryActivity with the no-network message as
        // an extra, and this kiosk finishes.
        if (!isConnected) {
            Intent intent = new Intent(this, LibraryActivity.class);
            intent.putExtra("com.velrotor.areader.info.message.to.display.in.kiosk", appResources.getString(R.string.no_network));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login or purchase result. The spinner is shown while the flow resumes; on success the
        // drawer is refreshed, and the content that led to the login is opened again when the
        // result carries it.
        if (requestCode == RC_LOGIN_BUY) {
            setSpinnerState(true);
            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();

                if (data != null) {
                    // Retrieve intent extras if any from the open activity and resume opening this content
                    ProvisionalKt.ProvisionalItem provisional = (ProvisionalKt.ProvisionalItem) data.getSerializableExtra(LoginBuyActivity.EXTRA_PROVISIONAL);
                    String refId = data.getStringExtra("refid");
                    // Page 1 is opened when the result does not name a page.
                    int pageToOpenOnStart = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                    boolean reorderArticleToFront = data.getBooleanExtra("extra_reorder_article_to_front", false);
                    String rssGuid = data.getStringExtra("extra_rss_guid");
                    ArrayList<FullRSS> rssList = (ArrayList<FullRSS>) data.getSerializableExtra("extra_rss_list");

                    // A provisional takes precedence over RSS. For RSS, every item in the returned
                    // list whose GUID matches is opened.
                    if (provisional != null) {
                        open(provisional, refId, reorderArticleToFront, pageToOpenOnStart);
                    } else if(rssList != null) {
                        for (FullRSS rss : rssList) {
                            if (rss.getGUID().equals(rssGuid)) {
                                openRssItem(rss, rssList);
                            }
                        }
                        setSpinnerState(false);
                    } else {
                        setSpinnerState(false);
                    }
                }

                // Hide demo card
                hideDemoCard();
            } else {
                setSpinnerState(false);
            }
        }

        // Handle result from settings activity
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            // Request code 7001 comes from onKeyUp opening SettingsActivity. After it returns,
            // stored credentials hide the demo card.
            if (User.hasCredentials()) {
                // Hide demo card if user have credentials
                hideDemoCard();
            }
        }

        // Handle result from retrieving credentials from SmartLock
        if (requestCode == RC_READ_CREDENTIALS && resultCode == RESULT_OK) {
            // The SmartLock picker puts the chosen Credential under this extra name.
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            onCredentialRetrieved(credential);

            // Hide demo card
            hideDemoCard();
        }

        // Returning from an article or an RSS detail refreshes the teasers so read states show.
        // Because RC_VIEW_RSS equals RC_VIEW_SPREAD, RSS detail results update both kinds.
        if (requestCode == RC_VIEW_ARTICLE || requestCode == RC_VIEW_RSS) {
            updateArticleTeasers();
        }

        if (requestCode == RC_VIEW_RSS) {
            updateRssTeasers();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only once: when the demo card is enabled and not yet marked as downloaded, it marks it
     * and rebuilds the adapter so the card disappears.
     */
    protected void hideDemoCard() {
        if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded")) {
            ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
            recreateAdapter(false);
        }
    }

    /**
     * Only the fragment on the current page is told; other pages are left alone.
     * getRegisteredFragment may return null when that page has not been created.
     */
    protected void notifyContentAdapterDataSetChanged() {
        if (mPagerAdapter != null) {
            int position = mViewPager.getCurrentItem();
            Fragment currentKioskFragment = mPagerAdapter.getRegisteredFragment(position);
            if (currentKioskFragment != null && currentKioskFragment instanceof KioskContentFragment) {
                ((KioskContentFragment)currentKioskFragment).notifyContentAdapterDataSetChanged();
            }
        }
    }

    /**
     * Same lookup as notifyContentAdapterDataSetChanged, but any fragment implementing
     * IKioskContentFragment qualifies.
     */
    protected void updateArticleTeasers() {
        if (mPagerAdapter != null) {
            int position = mViewPager.getCurrentItem();
            Fragment currentKioskFragment = mPagerAdapter.getRegisteredFragment(position);
            if (currentKioskFragment != null && currentKioskFragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment)currentKioskFragment).updateArticleTeasers();
            }
        }
    }

    protected void updateRssTeasers() {
        if (mPagerAdapter != null) {
            int position = mViewPager.getCurrentItem();
            Fragment currentKioskFragment = mPagerAdapter.getRegisteredFragment(position);
            if (currentKioskFragment != null && currentKioskFragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment)currentKioskFragment).updateRssTeasers();
            }
        }
    }

    /**
     * When links are enabled and the URL is a valid http URL, the RSS item opens as a link, inside
     * WebActivity or through an external ACTION_VIEW; if no app handles it, the detail activity is
     * used instead. Otherwise the detail activity opens, but only for an item present in
     * mRssItems.
     */
    protected void openRssItem(FullRSS rssItem, ArrayList<FullRSS> rssItemList) {
        if (appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(rssItem.getUrl())) {
            try {
                TrackingUtilities.INSTANCE.trackRSS(rssItem);
                if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)) {
                    WebActivity.openWebActivity(this, rssItem.getUrl(), Application.getVR().getString(R.string.rss));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rssItem.getUrl()));
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // Open RSS detail activity
                openRssDetailActivity(rssItem, rssItemList);
            }

            // Marks the item as read and refreshes the RSS teasers, also after the fallback to the
            // detail activity.
            rssItem.hasBeenRead();
            updateRssTeasers();
        } else {
            // An item that is not in the held list is ignored; the loop stops after the first
            // equal item.
            for (int i = 0; i < mRssItems.size(); i++) {
                FullRSS item = mRssItems.get(i);
                if (item.equals(rssItem)) {
                    openRssDetailActivity(rssItem, rssItemList);
                    return;
                }
            }
        }
    }

    protected void openRssDetailActivity(FullRSS rssItem, ArrayList<FullRSS> rssItemList) {
        // Open RSS detail activity
        Intent intent = new Intent(this, RssDetailActivity.class);
        // The detail activity gets the whole list plus the GUID to select, and its result comes
        // back with RC_VIEW_SPREAD.
        intent.putExtra("extra_rss_guid", rssItem.getGUID());
        intent.putExtra("extra_rss_list", rssItemList);
        startActivityForResult(intent, RC_VIEW_SPREAD);
    }

    @Override
    public void setSpinnerState(boolean showState) {
        // Null until initVariables has found the progress bar.
        if (mProgressbar != null) {
            mProgressbar.setVisibility(showState ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pans the scaled photo from its left edge until its right edge meets the screen's right edge.
     * Example: a mapped width of 2160 on a 1080 px screen with left 0 gives limits 0 and -1080.
     */
    protected void startMovingAnimationOfTopImage() {
        float leftLimit, rightLimit;

        updateDisplayRect();

        leftLimit = mDisplayRect.left;
        rightLimit = leftLimit - (mDisplayRect.right - Application.getVR().getDisplayMetrics().widthPixels);
        animate(leftLimit, rightLimit);
    }

    private void animate(float x, float y) {
        // The two arguments are the start and end X translations, not coordinates. The listener
        // rebuilds the matrix with the animated X on each frame.
        mImageMovingAnimation = ValueAnimator.ofFloat(x, y);
        mImageMovingAnimation.setInterpolator(new LinearInterpolator());
        mImageMovingAnimation.addUpdateListener(new TopPhotoAnimatorUpdateListener(mMatrix, mTopPhotoView, mScaleFactor, mTopPhotoTranslation));
        mImageMovingAnimation.setDuration(mAnimationDuration);
        // Repeating forever in reverse mode moves the photo back and forth between the two limits.
        mImageMovingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mImageMovingAnimation.setRepeatMode(ValueAnimator.REVERSE);
        // Only start the animator if animations are enabled and a duration is configured
        if(mAnimationEnabled && appResources.getInteger(R.integer.top_photo_animation_duration) > 0) {
            mImageMovingAnimation.start();
        }
    }

    private void updateDisplayRect() {
        // Needs a drawable on the view and mMatrix set up, so it is only called from
        // setupHeaderItem after the matrix exists.
        mDisplayRect.set(0, 0, mTopPhotoView.getDrawable().getIntrinsicWidth(),
                mTopPhotoView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    protected void setTopPhotoHeight(int topPhotoHeight) {
        FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) mTopPhotoViewContainer.getLayoutParams();
        // Layout is requested only when the height really changes, which matters because the
        // height animation calls this on every frame.
        if (headerLayoutParams.height != topPhotoHeight) {
            headerLayoutParams.height = topPhotoHeight;
            mTopPhotoViewContainer.setLayoutParams(headerLayoutParams);
        }
    }

    public void scrollKioskContent(int absoluteScrollY, int dY) {
        // Scrolling is ignored while the region picker page is visible.
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            return;
        }

        // Handle snackbar anchored above
        if (mRefreshSnackbar!=null) {
            // Scrolling down hides the refresh snackbar, and scrolling up shows it again.
            if (dY > 0) {
                mRefreshSnackbar.dismiss();
            } else {
                mRefreshSnackbar.show();
            }
        }

        // The photo moves before the header; both read the same absolute scroll.
        scrollPhotoViewContainer(absoluteScrollY, dY);

        scrollHeaderContent(absoluteScrollY, dY);


    }

    /**
     * Scroll the photo view container together with the main guideline.
     */
    protected void scrollPhotoViewContainer(int absoluteScrollY, int dY) {
        // Allow photo container to scroll with a factor, instead of using normal parallax
        mTopPhotoViewContainerScroll = -absoluteScrollY;

        // Example: an absolute scroll of 300 gives -300 and a translation of -240. A negative
        // absolute scroll, as when overscrolling at the top, is capped at 0 so the photo never
        // moves down.
        if (mTopPhotoViewContainerScroll > 0) {
            mTopPhotoViewContainerScroll = 0;
        }
        mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
    }

    /**
     * Scroll the header content based on whether the scroll is above the guideline or not.
     */
    public void scrollHeaderContent(int absoluteScrollY, int dY) {
        // Distance from the top of the window to the first kiosk item. Example with an offset of
        // 600 and a toolbar plus tabs height of 250: a scroll of 200 leaves 400, so the header
        // stays transparent and 400 px tall; a scroll of 500 leaves 100, and the header becomes
        // solid and starts scrolling away.
        int firstItemInsetWithStatusBar = mOffSetToFirstKioskItem - absoluteScrollY;
        int toolbarAndTabsHeight = getToolbarAndTabHeight();

        if (firstItemInsetWithStatusBar >= toolbarAndTabsHeight) {

            L.v(TAG, "First item is still further down than the standard toolbar + tab height");

            // Coming back above the guideline reverses the solid state: transparent header, faded
            // title, transparent status bar and a resumed pan.
            if (!mHeaderContainerIsTransparent) {
                animateTransparentToolbar();
                fadeoutActionbarTitle();
                setTransparentStatusBar();
                startTopPhotoAnimation();
            }
            // Update header height as it is needed to capture the movement of the DIUs
            setHeaderContainerHeight(firstItemInsetWithStatusBar >= toolbarAndTabsHeight ? firstItemInsetWithStatusBar : toolbarAndTabsHeight);
            mHeaderContainerTranslation = 0;
        } else {

            // The solid state starts only once the first item passes the bottom of the status bar
            // plus, when tabs show, one action bar height. Example: a status bar of 50 and an
            // action bar of 100 give 150, so an inset of 150 stays transparent and 149 turns
            // solid.
            boolean pushUnderStatusBar = firstItemInsetWithStatusBar < ((mSlidingTabs.getVisibility() == View.VISIBLE) ? ResourcesUtilities.getActionBarHeight() : 0) + mStatusBarHeight;
            if (pushUnderStatusBar) {
                setOpaqueStatusBar();
                if (mHeaderContainerIsTransparent) {
                    // A running fade would overwrite the solid colour, so it is cancelled first.
                    if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                        mToolbarColorAnimator.cancel();
                    }
                    mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                    setActionbarTitleVisibility(true);
                    mHeaderContainerIsTransparent = false;
                    stopTopPhotoAnimation();
                }
            }

            int headerHeight = mHeaderContainer.getHeight();
            // When the header is resized to the toolbar plus tabs height, its translation shifts
            // by the difference so the bottom edge stays in place. Example: a 200 px header at
            // translation 0 resized to 250 gets a translation of -50.
            if (headerHeight != toolbarAndTabsHeight) {
                setHeaderContainerHeight(toolbarAndTabsHeight);

                if (firstItemInsetWithStatusBar > 0) {
                    mHeaderContainerTranslation -= toolbarAndTabsHeight - headerHeight;
                }
            }

            // Translate header container
            mHeaderContainerTranslation -= dY;
            // The header follows each scroll delta and is then capped: never moved down past 0,
            // and never further up than its own height, where it is fully hidden.
            if (mHeaderContainerTranslation > 0) {
                mHeaderContainerTranslation = 0;
            }
            if (-mHeaderContainerTranslation > mHeaderContainer.getHeight()) {
                mHeaderContainerTranslation = -mHeaderContainer.getHeight();
            }

        }
        mHeaderContainer.setTranslationY(mHeaderContainerTranslation);

    }

    protected void setHeaderContainerHeight(int height) {
        int headerHeight;

        // Null until initVariables has found the header.
        if (mHeaderContainer == null) {
            return;
        }

        // Grid kiosks ignore the argument and always use one action bar height plus the status
        // bar. Otherwise the height is capped at the offset to the first kiosk item; with an
        // offset of 600, a request of 700 gives 600.
        if (mKioskUseGridLayout) {
            headerHeight = ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
        } else {
            // Make sure height is not exceeding the offset to the first kiosk item
            headerHeight = height > mOffSetToFirstKioskItem ? mOffSetToFirstKioskItem : height;
        }

        FrameLayout.LayoutParams newLayoutParams = (FrameLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        newLayoutParams.height = headerHeight;
        mHeaderContainer.setLayoutParams(newLayoutParams);
        L.v(TAG, "Header height set to " + headerHeight);
    }

    /**
     * Only region picker kiosks shift the photo sideways while pages scroll. Example on a 1080 px
     * screen at an offset of 0.5: a big screen moves it 178.2 px, other screens 540 px; an offset
     * of 1 gives 0.
     */
    public void moveTopImage(float positionOffSet) {
        if (mHasRegionPicker) {
            float offset;
            if (Screen.isBigScreen()) {
                float positionOffSetReverse = 1 - positionOffSet;
                offset = positionOffSetReverse * mScreenWidth * 0.33f;
            } else {
                float positionOffSetReverse = 1 - positionOffSet;
                offset = positionOffSetReverse * mScreenWidth;
            }

            // Offsets under 2 px snap to 0 so the photo settles exactly in place.
            if (offset < 2.0) {
                offset = 0;
            }
            mTopPhotoViewContainer.setTranslationX(offset);
        }
    }

    /**
     * Example: with an action bar of 168 and a status bar of 72, visible tabs give 408 and hidden
     * tabs give 240. Callers hide the tabs first when they want the height without them.
     */
    public int getToolbarAndTabHeight() {
        return (mSlidingTabs.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : 0) + ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
    }

    /**
     * Toggles every TextView child of the toolbar. INVISIBLE keeps their layout space so the
     * toolbar does not shift.
     */
    public void setActionbarTitleVisibility(boolean visible) {
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
           if (mToolBar.getChildAt(i) instanceof TextView) {
                mToolBar.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void animateShowToolbarIfNotShowingTopPhoto() {
        // Shows the toolbar only when the photo has scrolled fully away. Example: with a 640 px
        // photo, a scroll of -700 shows it and a scroll of -300 does not.
        if (mTopPhotoViewContainerScroll <= -mPhotoHeightPixels) {
            animateShowToolbar();
        }
    }

    public void animateShowToolbar() {
        animateShowToolbarAlpha();
        animateShowToolbarTranslation();
    }

    /**
     * Fades the header background from full to zero alpha over 250 ms. A running colour animator
     * is cancelled first so two fades do not fight, and the transparent flag is set at once rather
     * than when the fade ends.
     */
    protected void animateTransparentToolbar() {
        if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
            mToolbarColorAnimator.cancel();
        }

        mToolbarColorAnimator = ValueAnimator.ofInt(255, 0);
        mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderContainer.getBackground().setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        mToolbarColorAnimator.setDuration(250);
        mToolbarColorAnimator.start();
        mHeaderContainerIsTransparent = true;
        setTransparentStatusBar();
    }

    protected void setTransparentStatusBar() {
        // Runs the status bar colour animation only on a real change; the flag keeps it from
        // restarting on every scroll event.
        if (!mStatusBarIsTransparent) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.theme_primary_dark, R.color.invincible);
            mStatusBarIsTransparent = true;
        }
    }

    protected void setOpaqueStatusBar() {
        if (mStatusBarIsTransparent) {
            UIHelper.animateStatusBarColor(getWindow(), R.color.invincible, R.color.theme_primary_dark);
            mStatusBarIsTransparent = false;
        }
    }

    public void animateShowToolbarAlpha() {
        // Only a transparent header is faded in. The theme colour is set and its alpha cleared
        // first, so the fade starts from invisible.
        if (mHeaderContainerIsTransparent) {
            if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                mToolbarColorAnimator.cancel();
            }
            mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
            mHeaderContainer.getBackground().setAlpha(0);

            mToolbarColorAnimator = ValueAnimator.ofInt(0, 255);
            mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mHeaderContainer.getBackground().setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            mToolbarColorAnimator.setDuration(250);
            mToolbarColorAnimator.start();
            mHeaderContainerIsTransparent = false;

            // Avoid the toolbar title to be lost
            setActionbarTitleVisibility(true);
        }
    }

    public void animateShowToolbarTranslation() {
        // Slides the header back to translation 0 over 250 ms, updating the field on each frame so
        // scroll handling continues from the current position.
        if (mHeaderContainerTranslation != 0) {
            ValueAnimator translationAnimator = ValueAnimator.ofInt(mHeaderContainerTranslation, 0);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mHeaderContainerTranslation = (int) animation.getAnimatedValue();
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                }
            });
            translationAnimator.setDuration(250);
            translationAnimator.setInterpolator(new DecelerateInterpolator());
            translationAnimator.start();
        }
    }

    /**
     * Called when a kiosk page is selected. The header grows back to the first item offset and
     * slides in, and a scrolled top photo is brought back. With newSelection, a solid header also
     * turns transparent and its title fades out.
     */
    public void animateHeaderViewsOnKioskSelection(boolean newSelection) {
        // Animate height change
        animateHeaderContainerHeight();

        // Animate translation
        animateShowToolbarTranslation();

        if (mTopPhotoViewContainerScroll != 0) {
            // Before animating back, the photo is placed where it visually is: just below a solid
            // header, or no further up than its own height. Example: a 640 px photo under a 250 px
            // header starts at -390, translated to -312.
            if (!mHeaderContainerIsTransparent) {
                mTopPhotoViewContainerScroll = -(mPhotoHeightPixels - mHeaderContainer.getHeight());
                mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            } else if (mTopPhotoViewContainerScroll < -mPhotoHeightPixels) {
                mTopPhotoViewContainerScroll = -mPhotoHeightPixels;
                mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            }

            // The photo then scrolls back to 0 over 250 ms, with the 0.8 factor applied on each
            // frame.
            ValueAnimator scrollAnimator = ValueAnimator.ofInt(mTopPhotoViewContainerScroll, 0);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTopPhotoViewContainerScroll = (int) animation.getAnimatedValue();
                    mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
                }
            });
            scrollAnimator.setDuration(250);
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
            scrollAnimator.start();
        }

        if (!mHeaderContainerIsTransparent && newSelection) {
            animateTransparentToolbar();
            fadeoutActionbarTitle();
        }
    }

    /**
     * Grows or shrinks the header to the first item offset. Each frame goes through
     * setHeaderContainerHeight, so grid mode and the offset cap still apply.
     */
    protected void animateHeaderContainerHeight() {
        int headerHeight = mHeaderContainer.getHeight();
        if (headerHeight != mOffSetToFirstKioskItem) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(headerHeight, mOffSetToFirstKioskItem);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int headerHeight = (int) animation.getAnimatedValue();
                    setHeaderContainerHeight(headerHeight);
                }
            });
            heightAnimator.setDuration(250);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.start();
        }
    }

    /**
     * Shrinks the top photo from its current height, which is full screen when it started that
     * way, to mPhotoHeightPixels.
     */
    protected void animateTopPhotoHeight() {
        int topPhotoHeight = mTopPhotoViewContainer.getHeight();
        if (topPhotoHeight != mPhotoHeightPixels) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(topPhotoHeight, mPhotoHeightPixels);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topPhotoHeight = (int) animation.getAnimatedValue();
                    setTopPhotoHeight(topPhotoHeight);
                }
            });
            heightAnimator.setDuration(TOP_PHOTO_ANIMATION_DURATION);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.start();
        }
    }

    protected void fadeoutActionbarTitle() {
        // Mobile editions keep the title visible, matching onCreate. Otherwise the titles fade
        // over 400 ms and become invisible at the end; one Animation instance is shared by all
        // title views.
        if (!Application.isMobileEdition()) {
            Animation anim = new AlphaAnimation(1, 0);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setActionbarTitleVisibility(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            for (int i = 0; i < mToolBar.getChildCount(); i++) {
                if (mToolBar.getChildAt(i) instanceof TextView) {
                    mToolBar.getChildAt(i).startAnimation(anim);
                }
            }
        }
    }

    /**
     * Applies a picked region: the region is stored for this kiosk, teasers are reset, ads reload
     * after 3 seconds, and the pager returns to page 1, the first content page.
     */
    @Override
    public void newRegionSelected(int regionId, String regionTitle) {
        setSpinnerState(true);
        UserConfig.saveSelectedRegion(regionId, getKioskId());
        mHasTeasers = false;

        setTitle(regionTitle);

        mHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     executeLoadAdsTask();
                                 }
                             }
                , 3000);
        mViewPagerPosition = 1;

        String rssURL = appResources.getString(R.string.rss_url);
        // The stored RSS download key is removed only for URLs that contain customer or a format
        // placeholder; other RSS URLs keep it across region changes.
        if (rssURL.contains("customer") || rssURL.contains("%s") || rssURL.contains("%1$s")) {
            // Clean up for customer specific URLs when changing region
            ReaderPreferenceUtilities.removePreferenceKey("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.xmlFileNameSuffix());
        }

        // Re-register push titles as selected region has changed
        registerPushNotificationTitles();

        // Counts as a new load, so the adapter is recreated rather than offering the snackbar. No
        // region check is needed, since a region was just picked.
        executeLoadKioskData(false, true, false);
    }

    @Override
    public void sameRegionSelected() {
        // Picking the same region only closes the picker by moving to page 1.
        mViewPagerPosition = 1;
        mViewPager.setCurrentItem(1, true);
    }

    private void showPushNotification() {
        String msg = "";
        String title = "";
        Intent intent = getIntent();
        // The title falls back to the push messaging label, with only its first letter in upper
        // case.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("com.velrotor.reader.push_notification_message") != null) {
            title = intent.getExtras().getString("com.velrotor.reader.push_notification_title", StringHelper.upperCaseFirstLetter(appResources.getString(R.string.google_push_messaging).toLowerCase()));
            msg = intent.getExtras().getString("com.velrotor.reader.push_notification_message", "");
            // The message extra is removed so a later resume with the same intent does not show
            // the dialog again.
            intent.removeExtra("com.velrotor.reader.push_notification_message");
        }
        if (msg.length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null).show();

            // Cancel the notification
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1337);
        }
    }

    /**
     * Asks the server for a pull notification, passing the last seen id when there is one, and
     * shows the message if a new id comes back.
     */
    protected void showPullNotification() {
        int lastPullId = ReaderPreferenceUtilities.getPreferencesInt("PULL_NOTIFICATION_ID", 0);
        // The ID placeholder is filled only when a stored id above 0 exists; otherwise it is left
        // empty.
        final String url = URLHelper.enrichUrl(Replace.in(appResources.getString(R.string.url_pull_notification))
                .replaceOptional("ID", lastPullId > 0 ? "" + lastPullId : ""))
                .format().toString();

        L.d(TAG, "showPullNotification url=" + url);

        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                Response response = null;

                try {
                    response = URLHelper.getHttpResponse(url);
                    final String content = response.body().string();
                    L.d(TAG, "showPullNotification response=" + content);

                    if (content != null && content.length() > 0) {
                        JSONObject json = new JSONObject(content);
                        // A missing id yields the text "null", which means no new notification. A
                        // new id is stored so the next request passes it.
                        String id = json.optString("id", "null");
                        if (!"null".equalsIgnoreCase(id)) {
                            ReaderPreferenceUtilities.setPreferenceValue("PULL_NOTIFICATION_ID", Integer.parseInt(id));
                            return json.getString("message");
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a non-numeric id or invalid JSON, leads to an empty
                    // message and no dialog.
                    L.d(TAG, e.getMessage() + ", url=" + url, e);
                } finally {
                    // The response is closed whether or not reading succeeded.
                    Utils.closeResponse(response);
                }

                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // The dialog is skipped once the activity is finishing or destroyed, since the
                // request may outlive it.
                if (msg.length() > 0 && !isFinishingOrDestroyed()) {
                    new AlertDialog.Builder(KioskActivity.this)
                        .setTitle(R.string.notification_headline)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, null).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the support action bar title is set; before the toolbar exists this does nothing.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public boolean isStartKiosk() {
        // A kiosk is the start kiosk when its navigation item matches the id of the first
        // navigation item.
        return getNavDrawerItem().equals(AppConfig.getConfig().getNavigation().getItem(0).optString("id"));
    }

    @Override
    protected void onDestroy() {
        // Clear cache if not preparing for quick restart
        if (!mKeepCache && !isFinishing()) {
            // ArticleDataHolder is cleared only when the activity is neither saving state for a
            // restart nor finishing.
            ArticleDataHolder.getInstance().clear();
        }
        mKeepCache = false;

        // Removing the listeners drops the animator's references to the image view and the matrix.
        if (mImageMovingAnimation != null) {
            mImageMovingAnimation.removeAllListeners();
            mImageMovingAnimation.removeAllUpdateListeners();
        }

        // Unregister BroadcastReceiver
        unregisterReceiver(mPowerSaveModeReceiver);

        // The credentials client is disconnected only while it is connected.
        if (mCredentialsClient != null && mCredentialsClient.isConnected()) {
            mCredentialsClient.disconnect();
        }

        L.d(TAG, "onDestroy called");

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.v(TAG, "onTrimMemory: " + level);

        // Glide trims its caches at every level, while ArticleDataHolder is cleared only from
        // TRIM_MEMORY_MODERATE upwards.
        Glide.get(this).onTrimMemory(level);

        if (level >= TRIM_MEMORY_MODERATE) {
            ArticleDataHolder.getInstance().clear();
        }
    }

    @Override
    public void pageScrolled(float positionOffset) {
        moveTopImage(positionOffset);
    }

    @Override
    public void scrollContent(int position, int absoluteScrollY, int dY) {
        // Offscreen pages stay alive and may report scrolls; only the page in mViewPagerPosition
        // moves the header and photo.
        if (position == mViewPagerPosition) {
            scrollKioskContent(absoluteScrollY, dY);
        } else {
            L.v(TAG, "Ignoring scroll from fragment at position " + position);
        }
    }

    /**
     * Grid mode fetches the provisionals off the main thread. Back on the main thread it hides the
     * pager and tabs and shows one KioskGridFragment in the placeholder. An empty list or a failed
     * fetch shows the empty state.
     */
    protected void createGridKioskFragment() {
        getProvisionalRx()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(provisionalKt -> {
                    List<ProvisionalKt.ProvisionalItem> listOfProvisionals = provisionalKt.getProvisionalItems();
                    if (listOfProvisionals.size() > 0) {
                        try {
                            View fragmentPlaceHolder = findViewById(R.id.kiosk_fragment_placeholder);
                            if (fragmentPlaceHolder != null) {
                                fragmentPlaceHolder.setVisibility(View.VISIBLE);
                            }

                            mViewPager.setVisibility(View.GONE);
                            // The tabs are hidden before the offset is computed, so the offset
                            // counts only the toolbar and the status bar.
                            mSlidingTabs.setVisibility(View.GONE);

                            // Set the offset
                            mOffSetToFirstKioskItem = getToolbarAndTabHeight();

                            // Create fragment transaction
                            if (getSupportFragmentManager().findFragmentByTag(KIOSK_FRAGMENT_TAG) == null) {
                                // The fragment is created only when none with the tag exists yet,
                                // for example when one was restored after rotation.
                                Bundle fragmentBundle = createKioskGridFragmentBundle(mTitles, listOfProvisionals, mConfig.optBoolean("archive", appResources.getBoolean(R.bool.archive)), mDemoProvisional, mIsSectionsUnderCoverCard, 0);
                                KioskGridFragment kioskGridFragment = getKioskGridFragment(fragmentBundle);
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.kiosk_fragment_placeholder, kioskGridFragment, KIOSK_FRAGMENT_TAG)
                                        .commit();
                            }
                        } catch (IllegalStateException e) {
                            // A commit after the state was saved throws IllegalStateException; it
                            // is logged and no fragment is added.
                            L.w(TAG, e.getMessage(), e);
                        }
                    } else {
                        showEmptyStateWaterMark();
                    }
                }, throwable -> showEmptyStateWaterMark());
    }

    /**
     * Title picker mode makes the same layout switch as grid mode. The KioskTitleFragment needs no
     * provisionals, so it is added at once.
     */
    protected void createTitleKioskFragment() {
        View fragmentPlaceHolder = findViewById(R.id.kiosk_fragment_placeholder);
        if (fragmentPlaceHolder != null) {
            fragmentPlaceHolder.setVisibility(View.VISIBLE);
        }

        mViewPager.setVisibility(View.GONE);
        mSlidingTabs.setVisibility(View.GONE);

        // Set the offset
        mOffSetToFirstKioskItem = getToolbarAndTabHeight();

        // Create fragment transaction
        if (getSupportFragmentManager().findFragmentByTag(KIOSK_FRAGMENT_TAG) == null) {
            Bundle fragmentBundle = createKioskTitleFragmentBundle(mTitles, mIsSectionsUnderCoverCard, 0);
            KioskTitleFragment kioskTitleFragment = getKioskTitleFragment(fragmentBundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kiosk_fragment_placeholder, kioskTitleFragment, KIOSK_FRAGMENT_TAG)
                    .commit();
        }
    }

    protected Bundle createKioskGridFragmentBundle(String[] titles, List<ProvisionalKt.ProvisionalItem> listOfProvisionals, boolean enableArchive, ProvisionalKt.ProvisionalItem demoProvisional, boolean hasSectionsUnderCoverCard, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        bundle.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        bundle.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        // Defaults to the grid_layout flag, so grid kiosks load cover images on tab selection
        // unless the config says otherwise.
        bundle.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection", mConfig.optBoolean("grid_layout")));
        bundle.putBoolean("com.velrotor.areader.sections_under_cover_card", hasSectionsUnderCoverCard);
        bundle.putInt("extra_position", position);
        if(listOfProvisionals != null) {
            // Copied into an ArrayList so the bundle can hold it as Serializable; a null list is
            // left out.
            bundle.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", new ArrayList<ProvisionalKt.ProvisionalItem>(listOfProvisionals));
        }
        return bundle;
    }

    protected Bundle createKioskTitleFragmentBundle(String[] titles, boolean hasSectionsUnderCoverCard, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        bundle.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        bundle.putBoolean("com.velrotor.areader.sections_under_cover_card", hasSectionsUnderCoverCard);
        bundle.putInt("extra_position", position);
        return bundle;
    }

    protected KioskGridFragment getKioskGridFragment(Bundle fragmentBundle) {
        return KioskGridFragment.newInstance(fragmentBundle);
    }

    protected KioskTitleFragment getKioskTitleFragment(Bundle fragmentBundle) {
        return KioskTitleFragment.newInstance(fragmentBundle);
    }

    protected void executeLoadKioskData(boolean smoothScrollToCurrentItem, boolean newLoad, boolean verifyRegion) {
        // Disposing the previous chain means only the newest load can write the shared fields and
        // rebuild the adapter.
        if (loadingTask != null && !loadingTask.isDisposed()) {
            loadingTask.dispose();
        }

        L.d(TAG, "executeLoadKioskData, smoothScrollToCurrentItem=" + smoothScrollToCurrentItem + ", autoRefresh=" + newLoad + ", refreshRegionContent=" + verifyRegion);

        if (mHasRegionPicker && verifyRegion) {
            verifySelectedRegion();
        }

        // A stored tab wins; the current position is only its default.
        mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), mViewPagerPosition);

        try {

            // A selected region replaces mTitles with its own titles, and the title update is
            // posted to the handler.
            JSONObject selectedRegion = getSelectedRegion();
            if (selectedRegion != null) {
                JSONArray jsonArray = selectedRegion.optJSONArray("titles");
                mTitles = JSONHelper.toStringArray(jsonArray);
                final String regionTitle = selectedRegion.optString("title");
                mHandler.post(() -> setTitle(regionTitle));
            }
        } catch (Exception e) {
            // Any failure while reading the region stops the load and shows the network error
            // dialog.
            L.d(TAG, "IOException: " + e.getMessage(), e);
            showErrorDialog(R.string.network_error);
            return;
        }

        // The provisionals are fetched first, and their result builds a Flowable of further
        // loaders joined with concatWith, which run one after another. Each loader emits a content
        // flag or 0; zeros are filtered out, and toList collects the flags for the decision below.
        loadingTask = getProvisionalRx()
                .compose(bindToLifecycle())
                .flatMapPublisher(provisionalKt -> {
                    List<ProvisionalKt.ProvisionalItem> listOfProvisionals = provisionalKt.getProvisionalItems();
                    Flowable<Integer> flowable = Flowable.empty();
                    // New provisionals replace the held list and add NEW_PROVISIONAL to the
                    // results.
                    if (checkForNewEntries(listOfProvisionals)) {
                        flowable = flowable.concatWith(Single.just(NEW_PROVISIONAL));
                        mListOfProvisionals = listOfProvisionals;
                    }

                    if (!mListOfProvisionals.isEmpty()) {
                        ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(0);

                        // Teaser cards are used when enabled and the first or second provisional
                        // has imported articles. mHasTeasers is not cleared here, only in
                        // newRegionSelected.
                        if (mConfig.optBoolean("show_teaser_cards", appResources.getBoolean(R.bool.use_teaser_cards_in_kiosk))) {
                            if (provisional.isArticlesImported()) {
                                mHasTeasers = true;
                            } else if (mListOfProvisionals.size() > 1 && mListOfProvisionals.get(1).isArticlesImported()) {
                                mHasTeasers = true;
                            }
                        }

                        // Check if we should download and show the audio universe tab
                        if (appResources.getBoolean(R.bool.enable_narrated_articles)) {
                                       // The narrated article check emits no flag and only sets
                                       // mShowAudioTab, but its failure ends the whole load.
                                       flowable = flowable.concatWith(getNarratedArticlesTask(provisional));
                        }

                    }

                    // Load YouTube RSS items
                    boolean hasYouTubePlaylist = !TextUtils.isEmpty(appResources.getString(R.string.youtube_playlist_id));
                    // Videos are shown by default when a playlist id is configured.
                    if (mConfig.optBoolean("show_video", hasYouTubePlaylist)) {
                        flowable = flowable.concatWith(getYoutubeLoadingTaskRx());
                    }

                    // Load RSS items
                    if (appResources.getBoolean(R.bool.rss_enabled)) {
                        flowable = flowable.concatWith(getRssLoadingTaskRx());
                    }

                    // Lookup demo card
                    if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
                        // The demo is looked up only while mDemoProvisional is null. The found
                        // value is kept until the demo is disabled or downloaded, which clears it.
                        if (mDemoProvisional == null) {
                            flowable = flowable.concatWith(getDemoLoadingTaskRx());
                        }
                    } else {
                        mDemoProvisional = null;
                    }
                    return flowable;
                })
                .filter(newData -> newData > 0)
                .toList()
                .flatMapCompletable(result -> {
                    // Nothing happens without provisionals unless the config defines tabs. An
                    // empty result with an adapter present changes nothing. A new load, a new
                    // provisional or a missing adapter recreates the adapter, and any other new
                    // content offers the snackbar. Example: a resume that finds only [8] with an
                    // adapter present shows the new RSS text.
                    if ((mListOfProvisionals != null && mListOfProvisionals.size() > 0) || mConfig.has("tabs")) {
                        if (result.isEmpty() && mPagerAdapter != null) {
                            L.d(TAG, "No new data");
                        } else {
                            boolean hasNewProvisional = result.contains(NEW_PROVISIONAL);
                            if (!newLoad && !hasNewProvisional && mPagerAdapter != null) {
                                // Show snackbar
                                showRefreshDataSnackbar(smoothScrollToCurrentItem, result);
                            } else {
                                // Recreate
                                recreateAdapter(smoothScrollToCurrentItem);
                            }
                        }
                        KioskFragment kioskFragment = null;
                        if (mPagerAdapter != null) {
                            // The first content page is index 1 behind a region picker and 0
                            // otherwise.
                            kioskFragment = (KioskFragment)mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0);
                        }
                        // A tab labelled with the tomorrow string while the first provisional is
                        // dated today is outdated, so the adapter is rebuilt to relabel it.
                        if (kioskFragment != null && appResources.getString(R.string.tomorrow).equals(kioskFragment.getTitle()) && DateHelper.getTodaysDate().equals(mListOfProvisionals.get(0).getPublicationDate())) {
                            // Recreate if wrong title
                            L.d(TAG, "Recreating adapter due to wrong Tomorrow title in tab");
                            recreateAdapter(smoothScrollToCurrentItem);
                        }
                    } else {
                        L.w(TAG, "Unable to load provisionals");
                        showEmptyStateWaterMark();
                    }
                    // This block is not moved to the main thread by the chain, since observeOn
                    // comes after it. recreateAdapter and showEmptyStateWaterMark switch to the
                    // main thread themselves.
                    return Completable.complete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(() -> {
                            // Once the data is in place, the template package loads, teaser
                            // updates are checked and the auto-delete hint may appear, in that
                            // order.
                            L.d(TAG, "Done loading kiosk data");
                            executeLoadTemplatePackage();
                            executeUpdateCatalogAndTeasersTask();
                            showAutoDeleteSuggestionMessage();
                        },
                        throwable -> {
                            // Cancellation is expected when a load is replaced or the lifecycle
                            // ends, so it shows no dialog.
                            if (!(throwable instanceof CancellationException)) {
                                L.e(TAG, "getProvisionalRx error " + throwable.getMessage(), throwable);
                                showErrorDialog(R.string.network_error);
                            }
                        });
    }

    /**
     * Sets mShowAudioTab for each emitted teaser list, true when the list is not empty, and
     * discards the items. The Completable therefore only signals completion or failure.
     */
    private Completable getNarratedArticlesTask(ProvisionalKt.ProvisionalItem provisional) {
        return audioRepository.getTeasersWithNarratedArticles(provisional.getCustomer(), provisional.getCatalog())
                .doAfterNext(data -> mShowAudioTab = !data.isEmpty())
                .ignoreElements();
    }

    /**
     * An empty result never counts as new and keeps the held list. Otherwise the list counts as
     * unchanged only when it equals the held non-empty list, the adapter was built from that very
     * list instance, and the first content page holds the first provisional. Example: an equal
     * list while the adapter still shows an older list instance counts as new.
     */
    private boolean checkForNewEntries(List<ProvisionalKt.ProvisionalItem> provisionals) {
        if (provisionals.size() > 0) {
            // Unchanged provisional list
            if (mListOfProvisionals.size() != 0 && provisionals.equals(mListOfProvisionals)
                    // that the adapter already shows
                    && (mPagerAdapter == null || mPagerAdapter.getProvisionals() == mListOfProvisionals)
                    // with the first provisional in the first fragment
                    && (mPagerAdapter == null || isFirstFragmentFirstProvisional(provisionals))) {
                return false;
            }
            return true;
        } else {
            // No new provisionals
            return false;
        }
    }

    protected void verifySelectedRegion() {
        // When no matching region is stored, page 0 (the picker) is shown with the toolbar, and
        // the first region in the config is saved as the default under this kiosk's id.
        if (getSelectedRegion() == null) {
            // Reset tab position, show toolbar with region picker open at startup
            mViewPagerPosition = 0;
            // runOnUiThread runs the animation at once when already on the main thread, and posts
            // it otherwise.
            runOnUiThread(this::animateShowToolbar);

            // Select the first region as default
            JSONArray regions = mConfig.optJSONArray("regions");
            if (regions != null && regions.length() > 0) {
                JSONObject region = regions.optJSONObject(0);
                if (region != null) {
                    UserConfig.saveSelectedRegion(region.optInt("id"), mConfig.optString("id"));
                }
            }

            // Re-register push titles as selected region has changed
            registerPushNotificationTitles();
        }
    }

    private Single<ProvisionalKt> getProvisionalRx() {
        // related_only kiosks query related issues by tags. Others ask for provisionals in
        // tomorrow mode with the configured count, which is 0 when missing.
        if (mConfig.optBoolean("related_only")) {
            return kioskRepository.getRelated(mTitles,
                    mConfig.optString("related_tags"),
                    mConfig.optString("related_match_tags"),
                    mConfig.optString("related_tags_mode"));
        } else {
            int count = mConfig.optInt("count");
            return kioskRepository.getProvisionals(mTitles, "tomorrow", count);
        }
    }

    /**
     * Returns the region whose id equals the stored one. Example: a stored 3 with regions of ids 1
     * and 3 gives the second. A stored id of 0 or less, no match, or no regions gives null.
     */
    public JSONObject getSelectedRegion() {
        JSONArray regions = mConfig.optJSONArray("regions");
        if (regions != null && regions.length() > 0) {
            int selectedRegionId = UserConfig.getSelectedRegion(mConfig.optString("id"));
            if (selectedRegionId > 0) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.optJSONObject(i);
                    if (region != null && selectedRegionId == region.optInt("id")) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    protected void showAutoDeleteSuggestionMessage() {
        // The flag is removed before the dialog is shown, so it appears once per request. Both
        // buttons record that it was shown, and only the positive one opens the auto-delete
        // settings.
        if (ReaderPreferenceUtilities.getPreferenceBoolean("auto_delete_suggestion_display_message", false)) {
            ReaderPreferenceUtilities.removePreferenceKey("auto_delete_suggestion_display_message");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(StringHelper.upperCaseFirstLetter(appResources.getString(R.string.warning_on_number_of_downloads_title, appResources.getString(R.string.defaultPublicationsTerm))));
            alertDialog.setCanceledOnTouchOutside(false);
            String term = appResources.getString(R.string.defaultPublicationsTerm);
            int maxCatalogCount = appResources.getInteger(R.integer.auto_delete_suggestion_message_catalog_count);
            alertDialog.setMessage(appResources.getString(R.string.warning_on_number_of_downloads, maxCatalogCount, term, term));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, appResources.getString(R.string.show_me).trim(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
                        Intent openAutoDeleteSettings = new Intent(KioskActivity.this, SettingsActivity.class);
                        openAutoDeleteSettings.putExtra("extra_open_auto_delete", true);
                        startActivity(openAutoDeleteSettings);
                    }
                });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
                    }
                });
            alertDialog.show();
        }
    }

    protected void executeUpdateCatalogAndTeasersTask() {
        //Check for update of teasers/catalog
        if (mListOfProvisionals.size() > 0) {
            final ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(0);
            // Checked only when teaser cards are in use and the first provisional has imported
            // articles. A positive result mask offers the snackbar without smooth scrolling.
            if (mHasTeasers && provisional.isArticlesImported()) {
                UpdateTeasersAndCatalogTask updateTeasersAndCatalogTask = new UpdateTeasersAndCatalogTask(provisional, teaserRepository);
                updateTeasersAndCatalogTask.checkForUpdates().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resultMask -> {
                                    L.d(TAG, "Has new data mask is " + String.valueOf(resultMask));
                                    if (resultMask > 0) {
                                        showRefreshDataSnackbar(false, Collections.singletonList(resultMask));
                                    }
                                },
                                throwable -> {
                                    // Cancellation is ignored as in executeLoadKioskData; other
                                    // errors are only logged.
                                    if (!(throwable instanceof CancellationException)) {
                                        L.e(TAG, "Error while trying to get updates", throwable);
                                    }
                                });
            }
        }
    }

    /**
     * Returns false only when the first content page holds a provisional whose catalog differs
     * from the first given one. A missing page, a page without a provisional, or an empty list
     * gives true, so an unknown state does not force a rebuild.
     */
    protected boolean isFirstFragmentFirstProvisional(List<ProvisionalKt.ProvisionalItem> provisionals) {
        int index = mHasRegionPicker ? 1 : 0;
        Fragment fragment = mPagerAdapter.getRegisteredFragment(index);
        if (fragment != null && fragment instanceof IKioskContentFragment) {
            ProvisionalKt.ProvisionalItem provisional = ((IKioskContentFragment)fragment).getProvisional();
            if (provisionals != null && provisionals.size() > 0 && provisional != null) {
                if (provisionals.get(0).getCatalog() == provisional.getCatalog()) {
                    return true;
                } else {
                    L.d(TAG, "First fragment did not have first provisional");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Always emits 0, so finding a demo never triggers a refresh by itself; the found provisional
     * is stored in mDemoProvisional for the next adapter. An empty demo title skips the lookup.
     */
    private Single<Integer> getDemoLoadingTaskRx() {
        if (!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
            String demoTitle = mConfig.optString("demo_title", appResources.getString(R.string.demo_title));
            if (demoTitle.isEmpty()) {
                return Single.just(0);
            }
            return kioskRepository.getDemoProvisional(demoTitle).map(provisionalKt -> {
                List<ProvisionalKt.ProvisionalItem> provisionals = provisionalKt.getProvisionalItems();
                if (provisionals.size() > 0) {
                    mDemoProvisional = provisionals.get(0);
                }
                return 0;
            });
        } else {
            return Single.just(0);
        }
    }

    protected void showRefreshDataSnackbar(boolean smoothScrollToCurrentItem, List<Integer> tasks) {
        // The text follows a fixed priority: video, then teasers, then RSS, then the generic text,
        // which covers new provisionals. Example: [1, 8] shows the RSS text.
        String refreshText = appResources.getString(R.string.new_content_available);
        if (tasks.contains(NEW_VIDEO_CONTENT)) {
            refreshText = appResources.getString(R.string.new_video_available);
        } else if (tasks.contains(NEW_TEASER_CONTENT)) {
            refreshText = appResources.getString(R.string.new_article_data_available);
        } else if (tasks.contains(NEW_RSS_CONTENT)) {
            refreshText = appResources.getString(R.string.new_rss_available);
        }
        // The snackbar stays until dismissed, and its action rebuilds the adapter with the same
        // smooth-scroll choice.
        mRefreshSnackbar = Snackbar.make(findViewById(R.id.main_content), refreshText, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.refresh, view -> recreateAdapter(smoothScrollToCurrentItem));
        mRefreshSnackbar.show();
    }

    protected void hideRefreshDataSnackbar() {
        // The reference is cleared only when the snackbar was shown or queued.
        if (mRefreshSnackbar!=null && mRefreshSnackbar.isShownOrQueued()) {
            mRefreshSnackbar.dismiss();
            mRefreshSnackbar = null;
        }
    }

    protected void recreateAdapter(final boolean smoothScrollToCurrentItem) {
        // Loads can finish after destruction, so a destroyed activity is left alone.
        if (isDestroyed()) {
            return;
        }
        try {
            // A static top photo from the resources wins. Otherwise the first provisional's cover
            // image is used, and with no provisionals the static value is kept.
            String topPhotoUrl = appResources.getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(topPhotoUrl) && mListOfProvisionals.size() > 0) {
                final ProvisionalKt.ProvisionalItem provisional = mListOfProvisionals.get(0);
                topPhotoUrl = provisional.getCoverImageUrl();
            }
            final String finalTopPhotoUrl = topPhotoUrl;
            // The photo load and the snackbar are handled on the main thread, because this method
            // may be called from another thread.
            runOnUiThread(() -> {
                loadTopPhoto(finalTopPhotoUrl);
                hideRefreshDataSnackbar();
            });

            // Finally, create and set the adapter
            createAdapter(!smoothScrollToCurrentItem);
        } catch (IllegalStateException e) {
            // A fragment transaction after the state was saved throws IllegalStateException, and
            // the rebuild is then skipped.
            L.w(TAG, e.getMessage(), e);
        }
    }

    public void loadTopPhoto(String topPhotoUrl) {
        // The photo is loaded only when the URL differs from the last one and the scrim alpha
        // resource is above 0. The old image is cleared and the background set to the tinted theme
        // colour until Glide delivers the new one.
        if ((mTopPhotoUrl == null || !mTopPhotoUrl.equals(topPhotoUrl)) && ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha)>0f) {
            mTopPhotoUrl = topPhotoUrl;
            L.d(TAG,"Loading top photo: " + mTopPhotoUrl);
            mTopPhotoView.setImageDrawable(null);
            mTopPhotoView.setBackgroundColor(UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary)));
            // Glide is bound to the application context, so this request is not paused by this
            // activity's pauseRequests.
            Glide.with(Application.getAppContext()).load(mTopPhotoUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    setupHeaderItem(resource);
                }
            });
        }
    }

    protected void cancelLoadTask() {
        // cancel(false) does not interrupt a task that is already running.
        if (mLoadDataTask != null && mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED && !mLoadDataTask.isCancelled()) {
            mLoadDataTask.cancel(false);
        }
    }

    /**
     * On a thread pool task, loads the article data of the first provisional's catalog when that
     * catalog is stored in the database. Otherwise it loads the template manifest for that
     * provisional, unless the held manifest already belongs to the same customer and folder.
     * Example: a held manifest for folder 12 and a provisional in folder 12 skip the load.
     */
    protected void executeLoadTemplatePackage() {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Catalog todaysCatalog = null;
                ProvisionalKt.ProvisionalItem todaysProvisional = null;
                if (mListOfProvisionals != null && mListOfProvisionals.size() > 0) {
                    todaysProvisional = mListOfProvisionals.get(0);
                    todaysCatalog = DatabaseHelper.getDatabaseHelper().getCatalog(todaysProvisional.getCustomer(), todaysProvisional.getCatalog());
                }
                if (todaysCatalog != null) {
                    ArticleDataHolder.getInstance().loadData(todaysCatalog.getCustomer(), todaysCatalog.getFolderId(), todaysCatalog.getCatalog(), true, 1, true, true, true, null);
                } else if (todaysProvisional != null) {
                    ArticleDataHolder articleDataHolder = ArticleDataHolder.getInstance();
                    final TemplateManifest templateManifest = articleDataHolder.getTemplateManifest();
                    if (templateManifest == null || !todaysProvisional.getCustomer().equals(templateManifest.getCustomer()) || !Long.toString(todaysProvisional.getFolderId()).equals(templateManifest.getFolderId())) {
                        try {
                            articleDataHolder.setTemplateManifest(TemplateManifest.initTemplateManifest(todaysProvisional.getCustomer(), Long.toString(todaysProvisional.getFolderId())));
                            L.d(TAG, "Loaded template manifest to ArticleDataHolder");
                        } catch (FileNotFoundException e) {
                            // A missing manifest file is expected and only noted.
                            L.d(TAG, "Template manifest file not found");
                        } catch (IOException e) {
                            L.e(TAG, "IOException: " + e.getMessage(), e);
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches ads in the background
     */
    protected void executeLoadAdsTask(){
        // A new ads load cancels the previous task first.
        if(mLoadAdsTask != null){
            mLoadAdsTask.cancel(false);
        }
        mLoadAdsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Holding the AdUtility class lock serialises fetches. Cancellation is checked
                    // inside the lock, so a task cancelled while waiting never fetches.
                    synchronized (AdUtility.class) {
                        if (!isCancelled()) {
                            AdUtility.fetchAds(AdUtility.getAdsUrl());
                        }
                    }
                } catch (IOException e) {
                    L.e(TAG, "Error downloading: " + e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Initialize all variables inside this Method
     */
    protected void initVariables() {
        // The config is looked up first, because mId and the later steps depend on it.
        mConfig = AppConfig.getConfig().getNavigation().getItem(getNavDrawerItem());
        mId = mConfig.optString("id");

        mScaleFactor = getTopPhotoScale();
        mTopPhotoTranslation = getTopPhotoTranslation();
        mToolBar = getActionBarToolbar();
        mToolBar.setBackgroundColor(appResources.getColor(R.color.invincible));
        mHeaderContainer = findViewById(R.id.kiosk_header_container);
        mSlidingTabs = findViewById(R.id.kiosk_sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.kiosk_tab_indicator, android.R.id.text1);
        // The offset to the first kiosk item starts from a dimension resource; grid and title
        // modes later replace it with the toolbar height.
        mOffSetToFirstKioskItem = appResources.getDimensionPixelSize(R.dimen.top_margin_to_kiosk_content);
        mSlidingTabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_selected_strip));
        mSlidingTabs.setPageOffsetListener(this);
        mTopPhotoView = findViewById(R.id.header_image);
        mTopPhotoViewContainer = findViewById(R.id.header_image_container);
        mAnimationDuration = getTopPhotoAnimationDuration();

        // Set number of loaded fragments based on available memory
        int maxMemoryMegabytes = (int)((Runtime.getRuntime().maxMemory() / 1024) / 1024);
        int loadedFragments;
        // Pages kept on each side of the current one: 2 when the VM may use 128 MB or more,
        // otherwise 1. Example: 96 MB gives 1.
        if (maxMemoryMegabytes >= 128) {
            loadedFragments = 2;
        } else {
            loadedFragments = 1;
        }

        mViewPager = findViewById(R.id.kiosk_view_pager);
        mViewPager.setOffscreenPageLimit(loadedFragments);
        mProgressbar = findViewById(R.id.kiosk_download_progress_bar);

        Point point = new Point();
        // The display size in pixels feeds the static screen width and height.
        KioskActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
        mScreenHeight = point.y;
        mScreenWidth = point.x;

        // The status bar height must be known before setHeaderContainerPadding uses it.
        mStatusBarHeight = ResourcesUtilities.getStatusBarHeight();
        setHeaderContainerPadding();
    }

    /**
     * Shows a loaded top photo. The first time, the matrix is built with the scale and vertical
     * translation, the view is switched to matrix scaling, and the pan starts on devices with a
     * year class above 2010 when power save is off. Later photos reuse the matrix and only resume
     * the pan.
     */
    protected void setupHeaderItem(Drawable resource) {
        mTopPhotoView.setImageDrawable(resource);

        if (mMatrix == null) {
            mMatrix = new Matrix();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate(0, mTopPhotoTranslation);

            // setImageMatrix only takes effect with the MATRIX scale type.
            mTopPhotoView.setScaleType(ImageView.ScaleType.MATRIX);
            mTopPhotoView.setImageMatrix(mMatrix);
            if (YearClass.get(Application.getAppContext()) > 2010) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isPowerSaveMode()) {
                    // Any paused pan is stopped before a new one is built from the current
                    // drawable bounds.
                    stopTopPhotoAnimation();
                    startMovingAnimationOfTopImage();
                }
            }
        } else {
            startTopPhotoAnimation();
        }

        int overlayColor = UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary));
        // The scrim fades in from 0 to the configured alpha over one second.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTopPhotoView.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(overlayColor, (float)animation.getAnimatedValue()));
            }
        });

        valueAnimator.setDuration(1000);
        valueAnimator.start();

        // A full-screen photo shrinks to its normal height after TOP_PHOTO_FULLSCREEN_DURATION.
        if (mAnimateFullscreenTopPhoto) mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTopPhotoHeight();
            }
        }, TOP_PHOTO_FULLSCREEN_DURATION);
    }

    protected float getTopPhotoTranslation() {
        float heightIncrease = appResources.getDimension(R.dimen.top_photo_translation_y);
        float topPhotoExtraTranslationPixels = appResources.getDimension(R.dimen.top_photo_extra_translation);
        // Example: a translation of 40 px plus an extra of 10 px moves the photo 50 px down.
        float translationY = heightIncrease + topPhotoExtraTranslationPixels;
        return translationY;
    }

    protected float getTopPhotoScale() {
        TypedValue topPhotoScalePixelsValue = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale_adjustment, topPhotoScalePixelsValue, true);
        TypedValue topPhotoScaleValue = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale, topPhotoScaleValue, true);
        // The raw float values are multiplied. Example: 1.5 and 1.2 give 1.8.
        float topPhotoScale = topPhotoScaleValue.getFloat() * topPhotoScalePixelsValue.getFloat();
        L.v(TAG, "Top photo scaled by " + topPhotoScale);
        return topPhotoScale;
    }

    protected int getTopPhotoAnimationDuration() {
        TypedValue duration = new TypedValue();
        appResources.getValue(R.dimen.top_photo_animation_duration_adjustment, duration, true);
        // Example: 20000 with a factor of 1.5 gives 30000 ms; the int cast drops any fraction.
        float topPhotoDuration = appResources.getInteger(R.integer.top_photo_animation_duration) * duration.getFloat();
        L.v(TAG, "Top photo animation duration " + topPhotoDuration);
        return (int) topPhotoDuration;
    }

    protected void showEmptyStateWaterMark() {
        // Posted to the main thread, since callers may run elsewhere. The top padding equals the
        // top photo height, so the text sits below the photo.
        runOnUiThread(() -> {
            View view = findViewById(R.id.kiosk_empty_state_layout);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                int photoHeightDevider = appResources.getInteger(R.integer.top_photo_height_divider);
                view.setPadding(0, mScreenHeight / photoHeightDevider, 0, 0);
                TextView textView = findViewById(R.id.no_kiosk_items_text);
                if (textView != null) {
                    textView.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
                }
            }
        });
    }

    /**
     * The arguments object copies the activity fields at this moment, so data loaded later needs
     * another createAdapter call.
     */
    public void createAdapter(boolean smoothScrollToCurrentItem) {
        L.v(TAG, "Creating new adapter");
        mPagerAdapter = getKioskFragmentPagerAdapter();
        finishAdapterSetup(smoothScrollToCurrentItem);
    }

    private void finishAdapterSetup(final boolean smoothScrollToCurrentItem) {
        // Set/create the adapter on the main thread
        runOnUiThread(() -> {
            // Without a recent saved state, the adapter is told not to restore old fragments and
            // the photo scroll is reset. A restore is allowed once, and then the flag is cleared.
            if (!mKeepAdapterState) {
                L.d(TAG, "Avoid adapter restore");
                mPagerAdapter.avoidRestore();
                scrollPhotoViewContainer(0, 0);
            } else {
                L.d(TAG, "Use adapter restore, due to orientation change");
                mKeepAdapterState = false;
            }
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mViewPagerPosition, smoothScrollToCurrentItem);
            // Tabs are linked only when there is more than one page; a single page hides them.
            if (mPagerAdapter.getCount() > 1) {
                mSlidingTabs.setViewPager(mViewPager);
                mSlidingTabs.registerPagerToUpdatePosition(mPagerAdapter);
                ViewPager.OnPageChangeListener onPageChangeListener = getPageChangeListener();
                mSlidingTabs.setOnPageChangeListener(onPageChangeListener);
            } else {
                mSlidingTabs.setVisibility(View.GONE);
            }

            setSpinnerState(false);
        });
    }

    /**
     * Subclasses may return a different adapter here.
     */
    protected KioskFragmentAdapter getKioskFragmentPagerAdapter() {
        return new KioskFragmentPagerAdapter(getSupportFragmentManager(), new KioskFragmentPagerAdapterArguments(), this);
    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mViewPagerPosition = position;

                // With save_tab_selection the page is stored, and executeLoadKioskData reads it
                // back on the next load.
                if (mConfig.optBoolean("save_tab_selection")) {
                    UserConfig.saveSelectedTab(position, getKioskId());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    protected String getPushNotificationTitles() {
        // All titles, joined with commas.
        return StringHelper.join(UserConfig.getAllTitles(), ",");
    }

    protected void registerPushNotificationTitles() {
        // The titles are stored first, even without a registration id; the server call follows
        // only when a registration id exists.
        ReaderPreferenceUtilities.setPreferenceValue("push_titles", getPushNotificationTitles());
        String registrationId = CloudMessagingUtilities.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            if (mRegisterPushTask != null) {
                mRegisterPushTask.cancel(false);
            }
            // A previous registration task is cancelled. execute runs tasks on the default serial
            // executor.
            mRegisterPushTask = new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Skip the registration if the task is cancelled or the activity is finishing
                    if (!(isCancelled() || isFinishingOrDestroyed())) {
                        CloudMessagingUtilities.sendRegisterNotification(registrationId);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Static, so it holds no reference to the activity. On every frame it rebuilds the shared
     * matrix from scratch: scale first, then the animated X and the fixed Y translation.
     */
    private static class TopPhotoAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final Matrix mMatrix;
        private final ImageView mTopPhotoImageView;
        private final float mScaleFactor;
        private float mTopPhotoTranslation;

        public TopPhotoAnimatorUpdateListener(Matrix matrix, ImageView topPhotoImageView, float scaleFactor, float topPhotoTranslation) {
            mMatrix = matrix;
            mTopPhotoImageView = topPhotoImageView;
            mScaleFactor = scaleFactor;
            mTopPhotoTranslation = topPhotoTranslation;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Resetting first keeps transforms from adding up frame after frame.
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate((float) animation.getAnimatedValue(), mTopPhotoTranslation);
            mTopPhotoImageView.setImageMatrix(mMatrix);
        }
    }

    /**
     * Keyboard shortcuts: space opens the first provisional, L opens login and purchase, S opens
     * the settings with request code 7001, and M toggles the navigation drawer. Space without
     * provisionals falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_SPACE == keyCode) {
            if (mListOfProvisionals.size() > 0) {
                setSpinnerState(true);
                open(mListOfProvisionals.get(0), null, false, 0);
                return true;
            }
        } else if (KeyEvent.KEYCODE_L == keyCode) {
            startLoginBuyActivity(null, 0, null, null);
            return true;
        } else if (KeyEvent.KEYCODE_S == keyCode) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingsIntent, 7001);
            return true;
        } else if (KeyEvent.KEYCODE_M == keyCode) {
            if (isNavDrawerOpen()) {
                closeNavDrawer();
            } else {
                openNavDrawer();
            }
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    protected void setHeaderContainerPadding() {
        //Place the padding for the full header container. Making the padding = the height of status bar needed during color transition.
        //Note, that the padding for the toolbar is in this case also correctly placed on this layout.
        mHeaderContainer.setPadding(mHeaderContainer.getPaddingLeft(), mStatusBarHeight, mHeaderContainer.getPaddingRight(), mHeaderContainer.getPaddingBottom());
    }

    public String getKioskId() {
        return mId;
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_start";
    }

    /**
     * Copy of the activity state the pager adapter is built from. Each field is assigned once in
     * the constructor from the current activity fields, so a later load needs a new instance to
     * reach the adapter.
     */
    public class KioskFragmentPagerAdapterArguments {
        public final JSONObject mConfigArg;
        public final List<ProvisionalKt.ProvisionalItem> mListOfProvisionalsArg;
        public final boolean mHasTeasersArg;
        public final List<FullRSS> mRssItemsArg;
        public final List<YoutubeContentItem> mYouTubeItemsArg;
        public final boolean mKioskHaveRegionPickerArg;
        public final int mOffSetToFirstKioskItemArg;
        public final int mStartPositionOfKioskViewArg;
        public final ProvisionalKt.ProvisionalItem mDemoProvisionalArg;
        public final boolean mIsSectionsUnderCoverCardArg;
        public final boolean mShowNarratedArticleTabArg;
        public final boolean mShowAudioUniverseTabArg;

        public KioskFragmentPagerAdapterArguments() {
            mConfigArg = KioskActivity.this.mConfig;
            mListOfProvisionalsArg = KioskActivity.this.mListOfProvisionals;
            mHasTeasersArg = KioskActivity.this.mHasTeasers;
            mRssItemsArg = KioskActivity.this.mRssItems;
            mYouTubeItemsArg = KioskActivity.this.mYouTubeItems;
            mKioskHaveRegionPickerArg = KioskActivity.this.mHasRegionPicker;
            mOffSetToFirstKioskItemArg = KioskActivity.this.mOffSetToFirstKioskItem;
            mStartPositionOfKioskViewArg = KioskActivity.this.mViewPagerPosition;
            mDemoProvisionalArg = KioskActivity.this.mDemoProvisional;
            mIsSectionsUnderCoverCardArg = KioskActivity.this.mIsSectionsUnderCoverCard;
            mShowNarratedArticleTabArg = KioskActivity.this.mShowAudioTab;
            boolean hasValidAudioConfig = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getConfig()) != null;
            // The audio universe tab needs both the resource switch and an audio configuration.
            mShowAudioUniverseTabArg = KioskActivity.this.appResources.getBoolean(R.bool.show_podcast_tab_in_kiosk_view_pager) && hasValidAudioConfig;
        }
    }

    /**
     * Marks a retrieval as pending. onConnected then makes the request, either later when the
     * connection is established or at once when already connected.
     */
    private void retrieveSmartLockCredentials() {
        mResolvingCredentials = true;
        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        } else {
            onConnected(null);
        }
    }

    private void onCredentialRetrieved(Credential credential) {
        // An id with a password is stored as login credentials. An id alone becomes a subscription
        // number, but only when the subscription tab is enabled. In every case a local broadcast
        // announces the result and the drawer is updated.
        if (credential.getId() != null && credential.getId().length() > 0 && credential.getPassword() != null && credential.getPassword().length() > 0) {
            User.setCredentials(credential.getId(), credential.getPassword());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        } else if (credential.getId() != null && credential.getId().length() > 0 && appResources.getBoolean(R.bool.loginbuy_show_subscription_tab)) {
            User.setSubscription(credential.getId());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        }
        Intent intent = new Intent("com.velrotor.reader.action.CREDENTIALS_RETRIEVED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNavDrawerOnUpdatedCredentials();
    }

    private void resolveResult(com.google.android.gms.common.api.Status status) {
        // Only a status that needs user input is resolved, by showing the picker whose result
        // returns with RC_READ_CREDENTIALS.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            try {
                status.startResolutionForResult(this, RC_READ_CREDENTIALS);
            } catch (IntentSender.SendIntentException e) {
                L.e(TAG, "STATUS: Failed to send resolution.", e);
            }
        } else {
            L.d(TAG, "STATUS: Unsuccessful credential request.");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Connection callbacks made for other purposes issue no request.
        if (mResolvingCredentials) {
            CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes("https://accounts.example")
                .build();
            Auth.CredentialsApi.request(mCredentialsClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>() {
                @Override
                public void onResult(CredentialRequestResult credentialRequestResult) {
                    if (credentialRequestResult.getStatus().isSuccess()) {
                        // Successfully read credentials
                        onCredentialRetrieved(credentialRequestResult.getCredential());

                        // Hide demo card
                        hideDemoCard();
                    } else {
                        // Attempt to resolve result
                        resolveResult(credentialRequestResult.getStatus());
                    }
                    // Cleared whatever the outcome, so a later reconnect does not repeat the
                    // request.
                    mResolvingCredentials = false;
                }
            });
        }
    }

    /**
     * Writes the parsed items on a thread pool task; write failures are only logged.
     */
    private void saveItems(final FullRSSParser fullRSSParser) throws IOException{
        AsyncTask<Void,Void,Void> saveFullRSSTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FullRSS.saveRSSItemsToStorage(fullRSSParser);
                } catch (IOException e) {
                    L.e(TAG, e.getMessage(), e);
                }
                return null;
            }
        };
        saveFullRSSTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
