/*
 * Gives every screen its shared parts in lifecycle order. onCreate takes the authentication
 * manager and kiosk repository from the generic component and reads which login and buy tabs are
 * offered. onPostCreate builds the toolbar and drawer and then follows a deep link, and onResume
 * and onPause bracket the connectivity receiver. Deep links are parsed into a map and either start
 * another screen or look up a provisional issue that goes to open, which refuses offline use of
 * unstored issues and hands on to OpenOrStartDownloadTask.
 */
package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.LoginAction;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.core.di.app.GenericComponent;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.SignOutDialog;
import com.velrotor.reader.layout.NavDrawerItemAppLink;
import com.velrotor.reader.layout.NavDrawerItemAudioUniverse;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.parsers.DeepLinkParserKt;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlinx.coroutines.Job;

/**
 * Base of the app's screens: action bar toolbar (with auto hide), the navigation drawer built from
 * the config's navigation items, deep links, opening or downloading an issue behind the login
 * check, and connectivity changes.
 */
public abstract class BaseActivity extends BaseKtActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BaseActivity";
    public static final String EXTRA_NAV_DRAWER_ITEM_ID = "extra_nav_drawer_item_id";
    /**
     * Request code that startLoginBuyActivity passes to startActivityForResult.
     */
    public static final int RC_LOGIN_BUY = 9001;
    /**
     * Preference keys: whether auto download is switched on, and whether its suggestion has
     * already been shown.
     */
    private static final String USE_AUTO_DOWNLOAD = "com.velrotor.reader.use_auto_download";
    private static final String AUTO_DOWNLOAD_SUGGESTION_SHOWN = "auto_download_suggestion_shown";
    /**
     * Scroll distance in dp, turned into pixels by initToolBarAutoHide, that bounds each scroll
     * step and the signal needed to show the toolbar again.
     */
    private static final float TOOLBAR_AUTO_HIDE_SENSITIVITY_DP = 24f;

    public AuthenticateManager authenticateManager;
    public KioskRepository kioskRepository;
    protected GoogleApiClient mCredentialsClient;

    /**
     * Which login and buy tabs the config offers; read in onCreate and passed on to
     * LoginBuyActivity.
     */
    protected boolean mSupportsLogin;
    protected boolean mSupportsSubscriptionNumber;
    protected boolean mSupportsBuy;
    protected boolean mSupportsVoucher;
    protected boolean mAnimateStatusBarColorWhenHidingToolBar = true;

    private Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Views that slide up together with the toolbar; null and duplicates are ignored on
     * registration.
     */
    private final List<View> mHideableHeaderViews = new ArrayList<>();
    /**
     * Last state applied, so a show or hide animates only on a change.
     */
    private boolean mToolBarShown = true;
    private int mToolBarAutoHideSensitivity;
    /**
     * Running scroll sum in pixels: it grows while the scroll keeps its direction and restarts
     * from the new step when the direction turns.
     */
    private int mToolBarAutoHideSignal;
    /**
     * Last connectivity state seen; it is reset on each resume, so only changes that happen while
     * resumed reach networkChangedState.
     */
    private boolean mNetworkAvailable;
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is only a trigger: the state is read again and passed on only when it
            // differs from the last one seen, so repeated broadcasts without a change are ignored.
            boolean available = NetworksUtility.isNetworkAvailable();
            if (available != mNetworkAvailable) {
                mNetworkAvailable = available;
                networkChangedState(available);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are filled after super.onCreate, so they are ready for subclass code that
        // follows super.onCreate in its own onCreate.
        GenericComponent component = GenericComponentWrapper.Companion.getGenericComponent(getApplication());
        authenticateManager = component.authenticateManager();
        kioskRepository = component.kioskRepository();
        mSupportsLogin = appResources.getBoolean(R.bool.loginbuy_show_login_tab);
        mSupportsSubscriptionNumber = appResources.getBoolean(R.bool.loginbuy_show_subscription_tab);
        mSupportsBuy = appResources.getBoolean(R.bool.loginbuy_show_buy_tab);
        mSupportsVoucher = appResources.getBoolean(R.bool.loginbuy_show_voucher_tab);
        // Both connection callbacks go to this activity; of them, only a failure is logged.
        mCredentialsClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs here rather than in onCreate because subclasses set their content view after
        // calling super.onCreate, and the toolbar and drawer views only exist after that.
        setupNavDrawer();
        // A deep link handed on by the splash screen is followed once, from the screen below it.
        Uri link = getIntent().getData();
        // Only links on the app's own scheme are followed, and not while the screen is finishing.
        if (link != null && appResources.getString(R.string.scheme).equals(link.getScheme()) && !isFinishing()) {
            handleDeepLinking(getIntent());
            // Clearing the data means a later getIntent() on this screen no longer carries the
            // link.
            getIntent().setData(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is sampled before registering, so the first broadcast only reports a real
        // change.
        mNetworkAvailable = NetworksUtility.isNetworkAvailable();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the register in onResume, so the receiver is
        // only active while the screen is resumed.
        unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when no drawer is open.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // --- Google API client (SmartLock credentials are asked for by the kiosk) ---

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        L.w(TAG, "Google API client not connected: " + result);
    }

    // --- State and messages ---

    public boolean isFinishingOrDestroyed() {
        // isDestroyed is checked as well, for callbacks that arrive after onDestroy.
        return isFinishing() || isDestroyed();
    }

    public void setSpinnerState(boolean show) {
        // Screens whose layout has no progress_bar view are left unchanged.
        View spinner = findViewById(R.id.progress_bar);
        if (spinner != null) {
            spinner.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Called on a change of connectivity while the screen is resumed. */
    protected void networkChangedState(boolean networkAvailable) {
    }

    public void showErrorDialog(int messageRes) {
        showErrorDialog(appResources.getString(messageRes));
    }

    public void showNetworkErrorMessage() {
        showErrorDialog(R.string.no_network);
    }

    public void disableOrientationChanges() {
        // LOCKED keeps the current orientation; allowOrientationChanges hands the choice back to
        // the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void allowOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // --- Toolbar and its auto hide ---

    public Toolbar getActionBarToolbar() {
        // Looked up once and made the support action bar on first use. If the layout has no
        // toolbar, this stays null and the lookup is repeated on later calls.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    /** Icon of the toolbar's navigation button on screens without a drawer; 0 shows none. */
    protected int getNavigationIcon() {
        return R.drawable.ic_arrow_back;
    }

    /** Below this adapter position the toolbar always shows. */
    protected int getToolBarAutoHideItemThreshold() {
        // With 0, no real adapter position is below the threshold; only a first child without an
        // adapter position (-1) forces the toolbar to show.
        return 0;
    }

    protected void initToolBarAutoHide() {
        // Must run before scroll events are handled: at its default of 0, every step clamps to 0
        // and the toolbar always shows.
        mToolBarAutoHideSensitivity = UIHelper.getPixels(TOOLBAR_AUTO_HIDE_SENSITIVITY_DP);
    }

    protected void registerHideableHeaderView(View view) {
        if (view != null && !mHideableHeaderViews.contains(view)) {
            mHideableHeaderViews.add(view);
        }
    }

    protected void enableToolBarAutoHide(RecyclerView recyclerView) {
        initToolBarAutoHide();
        // Each call adds another listener. The adapter position of the top child stands for the
        // first visible item, and 0 is used while the list has no children.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                View first = view.getChildAt(0);
                onMainContentScrolled(first == null ? 0 : view.getChildAdapterPosition(first), dy);
            }
        });
    }

    private void onMainContentScrolled(int firstVisibleItem, int deltaY) {
        // Each step is clamped to plus or minus the sensitivity. A step against the signal's
        // direction restarts the sum from that step; otherwise it adds on. The toolbar shows once
        // the sum reaches minus the sensitivity and hides in every other case past the item
        // threshold. Example with sensitivity 24: dy 10 from a zero signal gives 10 and hides; dy
        // -30 clamps to -24, turns the direction, so the signal becomes -24 and the toolbar shows.
        deltaY = Math.max(-mToolBarAutoHideSensitivity, Math.min(mToolBarAutoHideSensitivity, deltaY));
        if (Math.signum(deltaY) * Math.signum(mToolBarAutoHideSignal) < 0) {
            mToolBarAutoHideSignal = deltaY;
        } else {
            mToolBarAutoHideSignal += deltaY;
        }
        boolean show = firstVisibleItem < getToolBarAutoHideItemThreshold()
                || mToolBarAutoHideSignal <= -mToolBarAutoHideSensitivity;
        autoShowOrHideToolBar(show);
    }

    protected void autoShowOrHideToolBar(boolean show) {
        // Repeated states are skipped, so the animations and the status bar change run once per
        // switch.
        if (show != mToolBarShown) {
            mToolBarShown = show;
            onToolBarAutoShowOrHide(show);
        }
    }

    protected void onToolBarAutoShowOrHide(boolean shown) {
        for (View view : mHideableHeaderViews) {
            // Moves each view up by its bottom edge, which takes it fully above the top of its
            // parent; shown puts it back at 0, over 300 ms with deceleration.
            view.animate().translationY(shown ? 0 : -view.getBottom()).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
        // Subclasses can turn the status bar colour change off through
        // mAnimateStatusBarColorWhenHidingToolBar.
        if (mAnimateStatusBarColorWhenHidingToolBar) {
            UIHelper.animateStatusBarColor(getWindow(), shown ? R.color.theme_primary : R.color.theme_primary_dark,
                    shown ? R.color.theme_primary_dark : R.color.theme_primary);
        }
    }

    // --- Navigation drawer ---

    /** The config id of the navigation item this screen shows. */
    public String getNavDrawerItem() {
        // An item id in the intent overrides the screen's own one, so one activity class can stand
        // for several drawer items.
        String id = getIntent().getStringExtra(EXTRA_NAV_DRAWER_ITEM_ID);
        return id != null ? id : getSelfNavDrawerItem();
    }

    /** The navigation item of this kind of screen; null for screens outside the drawer. */
    protected String getSelfNavDrawerItem() {
        return null;
    }

    private void setupNavDrawer() {
        // Only screens that name their own drawer item look for a drawer; the rest get the back
        // arrow, if any, wired to onBackPressed.
        mDrawerLayout = getSelfNavDrawerItem() == null ? null : findViewById(R.id.drawer_layout);
        Toolbar toolbar = getActionBarToolbar();
        if (mDrawerLayout == null) {
            if (toolbar != null && getNavigationIcon() != 0) {
                toolbar.setNavigationIcon(getNavigationIcon());
                toolbar.setNavigationOnClickListener(view -> onBackPressed());
            }
            return;
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(view -> openNavDrawer());
        }
        populateNavDrawer();
    }

    private void populateNavDrawer() {
        ViewGroup list = findViewById(R.id.navdrawer_items_list);
        if (list == null) {
            return;
        }
        // Cleared first, so repopulating after a credentials change does not duplicate entries.
        list.removeAllViews();
        AppConfig.Navigation navigation = AppConfig.getConfig().getNavigation();
        String current = getNavDrawerItem();
        for (int i = 0; i < navigation.size(); i++) {
            JSONObject item = navigation.getItem(i);
            NavDrawerItemLayout view = createNavDrawerItem(item, list);
            // An item is marked selected when its config id equals this screen's item id.
            view.setSelected(item.optString("id").equals(current));
            view.setOnClickListener(v -> onNavDrawerItemClicked((NavDrawerItemLayout) v));
            list.addView(view);
        }
    }

    private NavDrawerItemLayout createNavDrawerItem(JSONObject item, ViewGroup parent) {
        int layout;
        // The config item's type picks the layout; unknown or missing types use the plain item
        // layout. bind runs before the kind-specific setters below.
        switch (item.optString("type")) {
            case NavDrawerItemLayout.TYPE_APP_LINK:
                layout = R.layout.navdrawer_item_app_link;
                break;
            case NavDrawerItemLayout.TYPE_AUDIO_UNIVERSE:
                layout = R.layout.navdrawer_item_audio_universe;
                break;
            case NavDrawerItemLayout.TYPE_CONSENT_DIALOG:
                layout = R.layout.navdrawer_item_consent_dialog;
                break;
            default:
                layout = R.layout.navdrawer_item;
        }
        NavDrawerItemLayout view = (NavDrawerItemLayout) getLayoutInflater().inflate(layout, parent, false);
        view.bind(this, item);
        // Audio universe items also need the podcast DAO and the navigator from the generic
        // component; app link items take application_id and tracking from the config, which are
        // null when absent.
        if (view instanceof NavDrawerItemAudioUniverse) {
            GenericComponent component = GenericComponentWrapper.Companion.getGenericComponent(getApplication());
            ((NavDrawerItemAudioUniverse) view).setPodcastDao(component.podcastDaoHelper());
            ((NavDrawerItemAudioUniverse) view).setNavigator(component.navigator());
        } else if (view instanceof NavDrawerItemAppLink) {
            ((NavDrawerItemAppLink) view).setApplicationId(item.optString("application_id", null));
            ((NavDrawerItemAppLink) view).setTracking(item.optString("tracking", null));
        }
        return view;
    }

    private void onNavDrawerItemClicked(NavDrawerItemLayout item) {
        closeNavDrawer();
        // Clicking the item that is already selected only closes the drawer.
        if (!item.isSelected()) {
            item.handleNavDrawerClick(this);
        }
    }

    /** Opens the navigation item at this position of the config, as a click in the drawer would. */
    public void goToNavDrawerItem(int position) {
        JSONObject item = AppConfig.getConfig().getNavigation().getItem(position);
        if (item != null) {
            // The content view serves only as the parent for inflation; the item is not attached
            // and is used just to run its click handling. A position for which getItem returns
            // null does nothing.
            createNavDrawerItem(item, findViewById(android.R.id.content)).handleNavDrawerClick(this);
        }
    }

    /** True on the screen of the first navigation item, the one the app starts with. */
    public boolean isStartNavDrawerItem() {
        JSONObject first = AppConfig.getConfig().getNavigation().getItem(0);
        // False when the config has no first item.
        return first != null && first.optString("id").equals(getNavDrawerItem());
    }

    public void showSignOutDialog() {
        new SignOutDialog().show(getSupportFragmentManager(), SignOutDialog.TAG);
    }

    public void updateNavDrawerOnUpdatedCredentials() {
        // Screens without a drawer have nothing to rebuild.
        if (mDrawerLayout != null) {
            populateNavDrawer();
        }
    }

    public boolean isNavDrawerOpen() {
        // Like openNavDrawer and closeNavDrawer, this does nothing on screens without a drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // --- Deep links ---

    /**
     * Follows a link on the app's scheme (scheme://titles/customer/session/publications/123 ...):
     * the archive search, the kiosk of a title, or an issue, page or article to open.
     */
    public void handleDeepLinking(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String authority = uri.getEncodedAuthority();
        String path = uri.getEncodedPath();
        Map<String, String> link;
        try {
            link = DeepLinkParserKt.parseDeepLink((authority == null ? "" : "/" + authority) + (path == null ? "" : path));
        } catch (IllegalArgumentException e) {
            L.w(TAG, "Malformed deep link: " + uri);
            return;
        }
        String argument = link.get("argument");
        String title = link.get("title");
        // The parsed argument picks the action: search, show, open or control. Any other value, or
        // control without goto, does nothing.
        if ("search".equals(argument)) {
            Intent search = new Intent(this, ArchiveSearchActivity.class);
            if (title != null) {
                // Without a title, the search starts with no title preset.
                search.putExtra(ArchiveSearchActivity.TITLES, new String[]{title});
            }
            startActivity(search);
        } else if ("show".equals(argument)) {
            JSONObject kiosk = kioskWithTitle(title);
            // Nothing starts when no kiosk lists the title, or when that kiosk is the item this
            // screen already shows.
            if (kiosk != null && !kiosk.optString("id").equals(getNavDrawerItem())) {
                startActivity(new Intent(this, KioskActivity.class).putExtra(EXTRA_NAV_DRAWER_ITEM_ID, kiosk.optString("id")));
            }
        } else if ("open".equals(argument)) {
            openDeepLinkedIssue(link);
        } else if ("control".equals(argument) && link.get("goto") != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.get("goto"))));
        }
    }

    private JSONObject kioskWithTitle(String title) {
        AppConfig.Navigation navigation = AppConfig.getConfig().getNavigation();
        // Returns the first kiosk-type navigation item whose titles include the given one; a null
        // title matches none, so the result is null.
        for (int i = 0; i < navigation.size(); i++) {
            JSONObject item = navigation.getItem(i);
            if (AppConfig.TYPE_KIOSK.equals(item.optString("type"))) {
                for (String kioskTitle : UserConfig.getTitles(item.optString("id"))) {
                    if (kioskTitle.equals(title)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private void openDeepLinkedIssue(Map<String, String> link) {
        String customer = link.get("customer");
        String title = link.get("title");
        // Without a title in the link, the titles of the first kiosk are searched.
        String[] titles = title != null ? new String[]{title} : UserConfig.getTitlesFromFirstKiosk();
        Single<ProvisionalKt> lookup;
        try {
            // A customer together with a catalog number looks up that one issue; otherwise the
            // lookup goes by titles and date, using "tomorrow" when the link has no date. A
            // catalog that is not a number drops the link.
            if (customer != null && link.get("catalog") != null) {
                lookup = kioskRepository.getSingleProvisional(customer, Integer.parseInt(link.get("catalog")));
            } else {
                lookup = kioskRepository.getProvisionals(titles, link.containsKey("date") ? link.get("date") : "tomorrow", 1);
            }
        } catch (NumberFormatException e) {
            L.w(TAG, "Deep link with a bad catalog: " + link);
            return;
        }
        int page = 1;
        try {
            // A page that is not a number is logged and falls back to page 1.
            page = Integer.parseInt(link.containsKey("page") ? link.get("page") : "1");
        } catch (NumberFormatException e) {
            L.w(TAG, "Deep link with a bad page: " + link);
        }
        final int startingPage = page;
        // The spinner is switched off here only on the failure paths; on success, control passes
        // to open with the first item found.
        setSpinnerState(true);
        lookup.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    if (result.getProvisionalItems().isEmpty()) {
                        setSpinnerState(false);
                        showErrorDialog(StringHelper.upperCaseFirstLetter(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.publication_not_found)));
                    } else {
                        open(result.getProvisionalItems().get(0), link.get("article"), false, startingPage);
                    }
                }, error -> {
                    setSpinnerState(false);
                    showNetworkErrorMessage();
                });
    }

    // --- Opening issues behind the login check ---

    /**
     * Opens the issue (its spread, article list for an empty ref, or the article), downloading it
     * first when it is not stored.
     */
    public void open(ProvisionalKt.ProvisionalItem provisional, String refId, boolean reorderArticleToFront, int pageToOpenOnStart) {
        if (provisional == null) {
            return;
        }
        if (NetworksUtility.noNetworkAvailable()
                && DatabaseHelper.getDatabaseHelper().getCatalog(provisional.getCustomer(), provisional.getCatalog()) == null) {
            showNetworkErrorMessage();
            return;
        }
        setSpinnerState(true);
        // Always passes retryAuthIfFailed as true, so this call never waits for a running task.
        openOrStartDownload(provisional, refId, reorderArticleToFront, pageToOpenOnStart, true);
    }

    public void openOrStartDownload(ProvisionalKt.ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront,
                                    int startingPage, boolean retryAuthIfFailed) {
        // When a task is running and retryAuthIfFailed is false, the start waits for that run to
        // complete, whatever its cause, and is then posted to the UI thread; every other case
        // starts the task at once.
        Job running = OpenOrStartDownloadTask.Companion.getJob();
        if (running != null && running.isActive() && !retryAuthIfFailed) {
            // The task's own retry after a successful re-login: it would be dropped while the
            // task still runs, so it starts when that run has ended.
            running.invokeOnCompletion(cause -> {
                runOnUiThread(() -> OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(
                        this, provisional, articleRef, reorderArticleToFront, startingPage, false));
                return Unit.INSTANCE;
            });
            return;
        }
        OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(this, provisional, articleRef, reorderArticleToFront,
                startingPage, retryAuthIfFailed);
    }

    /** All spread files are fetched for the spread view, or when the issue has no article data. */
    public boolean shouldDownloadSpreadFiles(ProvisionalKt.ProvisionalItem provisional, String articleRef) {
        // Example: an article ref with imported articles gives false; a null ref, or articles not
        // imported, gives true.
        return articleRef == null || !provisional.isArticlesImported();
    }

    /** Asked once, on the first download, while auto download is offered but not switched on. */
    public boolean shouldShowAutoDownloadSuggestion() {
        // All four must hold: the config offers auto download, it is not switched on (the default
        // comes from the config), downloads on the mobile network are allowed (true by default),
        // and the suggestion was never shown.
        return appResources.getBoolean(R.bool.auto_download_enable)
                && !ReaderPreferenceUtilities.getPreferenceBoolean(USE_AUTO_DOWNLOAD, appResources.getBoolean(R.bool.auto_download_default_value))
                && ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", true)
                && !ReaderPreferenceUtilities.getPreferenceBoolean(AUTO_DOWNLOAD_SUGGESTION_SHOWN, false);
    }

    public void showAutoDownloadSuggestion(ProvisionalKt.ProvisionalItem provisional, String articleRef, boolean reorderArticleToFront,
                                           int startingPage, boolean retryAuthIfFailed) {
        // Marked as shown before the dialog appears, so it is asked only once even if the screen
        // goes away.
        ReaderPreferenceUtilities.setPreferenceValue(AUTO_DOWNLOAD_SUGGESTION_SHOWN, true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.use_auto_download)
                .setMessage(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.auto_download_suggestion))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    ReaderPreferenceUtilities.setPreferenceValue(USE_AUTO_DOWNLOAD, true);
                    // Auto download needs downloads on the mobile network; both keys as the settings store them.
                    ReaderPreferenceUtilities.setPreferenceValue("download_on_mobile_network", true);
                    ReaderPreferenceUtilities.setPreferenceValue("see_mobile_network_dialog", false);
                    DownloadJobService.Companion.scheduleAutoDownloadJob(this);
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> openOrStartDownload(provisional, articleRef, reorderArticleToFront,
                        startingPage, retryAuthIfFailed))
                .show();
    }

    /** The login and buy screen; its result (request RC_LOGIN_BUY) hands back what was to be opened. */
    public void startLoginBuyActivity(ProvisionalKt.ProvisionalItem provisional, int startingPage, String articleRef, String message) {
        Intent intent = new Intent(this, LoginBuyActivity.class);
        if (provisional != null) {
            // A null provisional is left out of the extras, and a null or empty message is not
            // passed as a login error.
            intent.putExtra(LoginBuyActivity.EXTRA_PROVISIONAL, provisional);
        }
        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage);
        intent.putExtra("refid", articleRef);
        if (message != null && !message.isEmpty()) {
            intent.putExtra(LoginAction.ERROR_LOGIN_KEY, message);
        }
        intent.putExtra(KioskActivity.SUPPORTS_LOGIN, mSupportsLogin);
        intent.putExtra(KioskActivity.SUPPORTS_SUBSCRIPTION_NUMBER, mSupportsSubscriptionNumber);
        intent.putExtra(KioskActivity.SUPPORTS_BUY, mSupportsBuy);
        intent.putExtra(KioskActivity.SUPPORTS_VOUCHER, mSupportsVoucher);
        startActivityForResult(intent, RC_LOGIN_BUY);
    }
}
