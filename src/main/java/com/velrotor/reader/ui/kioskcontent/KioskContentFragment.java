/*
 * Shows one kiosk tab as a RecyclerView whose adapter class is named in the fragment arguments and
 * built by reflection through a fixed nine-parameter constructor. onCreate reads the provisional
 * item, the RSS and YouTube lists and the flags from the arguments. onCreateView picks a linear or
 * a staggered-grid layout by edition, then fetches teasers from the injected repository off the
 * main thread and installs the adapter on the main thread when the fetch succeeds or fails. A
 * category filter, kept as a string and saved across recreation, drives both the options menu and
 * the adapter's filtering. Scroll events are forwarded to the host, which onAttach requires to
 * implement OnScrolledListener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.trello.rxlifecycle4.android.RxLifecycleAndroid;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class KioskContentFragment extends BaseFragment implements IKioskContentFragment, NotifyKioskContent {
    /**
     * Filled through injectDaggerComponent. loadTeasers calls it, so injection must be done before
     * loadData runs.
     */
    @Inject TeaserRepository teaserRepository;
    private static final String TAG = "KioskContentFragment";

    protected ProgressBar mProgressbar;

    /**
     * Argument keys read in onCreate. The values under PROVISIONAL, DEMO_PROVISIONAL, RSS_ITEMS
     * and YOUTUBE_ITEMS must be Serializable values of the types they are cast to.
     */
    public static final String PROVISIONAL = "provisional_id_content";
    public static final String DEMO_PROVISIONAL = "demo_provisional_id_content";
    public static final String RSS_ITEMS = "rss_items";
    public static final String YOUTUBE_ITEMS = "youtube_items";
    public static final String CONTENT_ADAPTER_CLASS = "extra_content_adapter_class";
    public static final String IS_FIRST_KIOSK_TAB = "is_first_kiosk_tab";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String SECTIONS_UNDER_COVER_CARD = "sections_under_cover_card";
    public static final String OFF_SET_TO_FIRST_ITEM = "off_set_to_first_item";
    public static final String POSITION = "position";
    protected ProvisionalKt.ProvisionalItem mProvisional;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected List<FullRSS> mRssItems;
    protected List<YoutubeContentItem> mYouTubeItems;
    protected boolean mIsFirstKioskTab = false;

    /**
     * Fully qualified name of the adapter class to instantiate; it defaults to KioskContentAdapter
     * when the argument is absent.
     */
    private String mContentAdapterClass;
    private boolean mIsSectionsUnderCoverCard;
    private boolean mLoadCoverImageOnTabSelection;
    /**
     * Tab index reported with each scroll event; it is -1 when the argument is absent.
     */
    private int mPosition;
    protected JSONObject mConfig;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected KioskContentAdapter mAdapter;
    protected String mTitle;
    protected KioskFragment.OnScrolledListener mOnScrolledListener;

    /**
     * Menu item ids. CATEGORY_ALL and CATEGORY_RSS mark the two fixed filter entries, while named
     * categories get id 0, so onOptionsItemSelected tells them apart by id and reads a category
     * from the item title. CATEGORY_GROUP is the group id that every filter entry shares.
     */
    public static final int CATEGORY_ALL = 100;
    public static final int CATEGORY_GROUP = 1;
    public static final int CATEGORY_RSS = 101;
    /**
     * Kept as a string so it can hold either a special id such as "100" or a category title. It
     * starts as the all-articles filter.
     */
    private String mSelectedCategory = Integer.toString(CATEGORY_ALL);

    public KioskContentFragment() {
        // Required empty public constructor
    }

    public static KioskContentFragment newInstance(Bundle args) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(this.getActivity().getApplication()).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        // Any of these may be null when its key is missing. A null provisional makes loadData skip
        // the repository and build the adapter with no teaser list.
        mProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(KioskContentFragment.PROVISIONAL);
        mDemoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(KioskContentFragment.DEMO_PROVISIONAL);
        mRssItems = (List<FullRSS>) getArguments().getSerializable(KioskContentFragment.RSS_ITEMS);
        mYouTubeItems = (List<YoutubeContentItem>) getArguments().getSerializable(KioskContentFragment.YOUTUBE_ITEMS);
        mIsFirstKioskTab = getArguments().getBoolean(KioskContentFragment.IS_FIRST_KIOSK_TAB);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(KioskContentFragment.SECTIONS_UNDER_COVER_CARD);
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(KioskContentFragment.LOAD_COVER_IMAGE_ON_TAB_SELECTION);
        mPosition = getArguments().getInt(KioskContentFragment.POSITION, -1);

        mContentAdapterClass = getArguments().getString(KioskContentFragment.CONTENT_ADAPTER_CLASS, KioskContentAdapter.class.getName());

        // Restores what onSaveInstanceState wrote, so setupAdapter applies the same filter to the
        // rebuilt adapter.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mSelectedCategory = savedInstanceState.getString("selected_category");
        }

    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        L.v(TAG, "Called onDestroy with provisional "+mProvisional);

        // Hands the fragment to the application's ref watcher, then detaches the adapter so the
        // RecyclerView no longer references it.
        Application.getRefWatcher(getActivity()).watch(KioskContentFragment.this);
        mRecyclerView.setAdapter(null);
	}

    public void setSpinnerState(boolean show) {
        // INVISIBLE rather than GONE keeps the space the progress bar takes in the layout.
        mProgressbar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.v(TAG, "Called onCreateView with provisional "+mProvisional);
        View view;

        // The phone and tablet layouts differ, but both must contain the progress bar and recycler
        // view ids looked up below.
        if (Application.isMobileEdition()) {
            view = inflater.inflate(R.layout.kiosk_phone_content_fragment, container, false);
        }
        else {
            view = inflater.inflate(R.layout.kiosk_content_fragment, container, false);
        }

        mProgressbar = view.findViewById(R.id.kiosk_content_progress_bar);
        // The spinner stays visible until loadData or one of the teaser callbacks hides it.
        setSpinnerState(true);

        mRecyclerView = view.findViewById(R.id.kiosk_content_recycler_view);

        if (Application.isMobileEdition()) {
            // setWillNotDraw(false) lets the RecyclerView run its own drawing. Fixed size is off
            // on phones, so adapter changes may resize the list view.
            mRecyclerView.setWillNotDraw(false);
            mRecyclerView.setHasFixedSize(false);

            mLayoutManager = new LinearLayoutManager(getActivity());
        }
        else {
            // On tablets, adapter changes are declared not to change the RecyclerView's own size.
            mRecyclerView.setHasFixedSize(true);
            int spancount = Application.getVR().getInteger(R.integer.kiosk_content_span_count);
            // The span count comes from a resource.
            mLayoutManager = new StaggeredGridLayoutManager(spancount, StaggeredGridLayoutManager.VERTICAL);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        setupOnScrollListener();

        // Loading starts here, so every view creation fetches teasers again and builds a fresh
        // adapter.
        loadData();
                
        return view;
    }

    protected void loadData() {
        if (mProvisional != null) {
            // A fresh list is passed in and filled in the callback, so each load gives the adapter
            // its own list object.
            loadTeasers(new ArrayList<>());
        }
        else {
            // Without a provisional there is nothing to fetch, so the adapter constructor receives
            // a null teaser list.
            setupAdapter(null);
            setSpinnerState(false);
        }
    }

    /**
     * Fetches teasers for the provisional's customer and catalog on the io scheduler and delivers
     * them on the main thread. The subscription is bound to the fragment lifecycle, so callbacks
     * stop once the fragment goes away. Both the success path and the error path build the adapter
     * and hide the spinner, so either outcome ends the loading state.
     */
    protected void loadTeasers(final List<Teaser> teaserList) {
        final ProvisionalKt.ProvisionalItem provisional = mProvisional;
        teaserRepository.getTeasers(provisional.getCustomer(), provisional.getCatalog())
            .compose(RxLifecycleAndroid.bindFragment(lifecycle()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(teasers -> {
                // The kiosk config's show_teaser_cards key overrides the resource default. When it
                // is false the fetched teasers are dropped and the adapter gets the empty list.
                boolean showTeaserCards = mConfig.optBoolean("show_teaser_cards", Application.getVR().getBoolean(R.bool.use_teaser_cards_in_kiosk));
                if (showTeaserCards) {
                    teaserList.addAll(teasers);
                }

                setupAdapter(teaserList);
                setSpinnerState(false);
                return;
            }, throwable -> {
                L.e(TAG, "Getting teasers failed", throwable);
                // The tab then shows its cards without teasers.
                setupAdapter(teaserList);
                setSpinnerState(false);
                return;});
    }

    /**
     * Builds the adapter, decides whether the fragment has an options menu, reapplies the saved
     * category filter, and only then attaches the adapter to the RecyclerView. A null adapter,
     * which getKioskContentAdapter returns when there is no activity, leaves the current
     * RecyclerView adapter in place.
     */
    protected void setupAdapter(final List<Teaser> teaserList) {
        mAdapter = getKioskContentAdapter(teaserList);

        if (mAdapter != null) {
            List<String> categories = mAdapter.getCategories();

            // only show the filter menu when there is more than one category
            setHasOptionsMenu(
                    Application.isMobileEdition() && categories != null && categories.size() > 1 ||
                    !Application.isMobileEdition() && categories.size() > 1 && Application.getVR().getBoolean(R.bool.show_article_category_filter));

            // The saved string is compared with the two special ids first; anything else counts as
            // a category title. For example, "101" selects the RSS filter, while "Sport" filters
            // on that category.
            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                mAdapter.setCategoryFilter(null);
            }
            else if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                mAdapter.setRssFilter();
            }
            else {
                mAdapter.setCategoryFilter(mSelectedCategory);
            }

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Loads mContentAdapterClass by name and calls its public constructor whose parameter types
     * match signatureTypes, passing the fields in the same order. Every reflection failure is
     * rethrown as a RuntimeException, so a wrong class name or constructor signature crashes
     * instead of leaving an empty tab. Returns null only when the fragment has no activity.
     */
    protected KioskContentAdapter getKioskContentAdapter(List<Teaser> teaserList) {
        BaseActivity activity = (BaseActivity)getActivity();
        KioskContentAdapter adapter = null;
        if (activity != null) {
            try {
                Class<?> contentAdapterClass = Class.forName(mContentAdapterClass);
                Class<?>[] signatureTypes = new Class[]{
                        BaseActivity.class,
                        ProvisionalKt.ProvisionalItem.class, //kioskProvisionalItem,
                        List.class, // Teasers,
                        List.class, // List<YoutubeContentItem>,
                        List.class, // List<FullRSS>,
                        boolean.class, // is first kiosk tab,
                        ProvisionalKt.ProvisionalItem.class, // demo provisional,
                        boolean.class, // sections under cover card
                        OnListCollapsedListener.class
                };
                // getConstructor finds only a public constructor with exactly these parameter
                // types, so any adapter class named in the arguments must declare this full
                // nine-parameter constructor.
                Constructor<?> contentAdapterConstructor = contentAdapterClass.getConstructor(signatureTypes);

                // create collapse listener only on mobile edition
                OnListCollapsedListener collapseListener = null;
                if (Application.isMobileEdition()) {
                    collapseListener = new OnListCollapsedListener() {
                        @Override
                        public void listCollapsed(String category) {
                            scrollToTeaserListCard(category);
                        }
                    };
                }

                // The order must match signatureTypes. The boolean fields are boxed here and
                // unboxed again by newInstance.
                Object[] arguments = new Object[]{
                        activity,
                        mProvisional,
                        teaserList, // Teasers,
                        mYouTubeItems, // List<YoutubeContentItem>,
                        mRssItems, // List<FullRSS>,
                        mIsFirstKioskTab, // is first kiosk tab,
                        mDemoProvisional, // demo provisional,
                        mIsSectionsUnderCoverCard, // sections under cover card
                        collapseListener
                };

                // If the named class is not a KioskContentAdapter, this cast throws a
                // ClassCastException, which none of the catch blocks below handles.
                adapter = (KioskContentAdapter)contentAdapterConstructor.newInstance(arguments);
            }
            catch (ClassNotFoundException e) {
                throw new RuntimeException("Class not found: " + mContentAdapterClass, e);
            }
            catch (NoSuchMethodException e) {
                throw new RuntimeException("Constructor arguments does not match in " + mContentAdapterClass, e);
            }
            catch (IllegalAccessException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
            catch (java.lang.InstantiationException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
            catch (InvocationTargetException e) {
                // This exception wraps whatever the adapter constructor itself threw.
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
        return adapter;
    }

    /**
     * Used by the collapse listener to bring a collapsed list's category card back into view. A
     * position of -1 means the adapter has no card for that category, and nothing scrolls.
     */
    private void scrollToTeaserListCard(String category) {
        final int indexToScrollTo = mAdapter.getPositionOfCategoryCard(category);
        if (indexToScrollTo > -1) {
            mLayoutManager.scrollToPosition(indexToScrollTo);
        }
    }

    /**
     * On phones, the raw vertical offset is reported once the list has a first child view. On
     * tablets, the offset becomes Integer.MAX_VALUE as soon as the first span's first visible item
     * is past position 0. For example, positions {2, 3} report MAX_VALUE, while {0, 1} report the
     * computed offset.
     */
    private void setupOnScrollListener() {
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (Application.isMobileEdition()) {
                        if (mRecyclerView.getChildAt(0) != null) {
                            int listOffset = mRecyclerView.computeVerticalScrollOffset();
                            mOnScrolledListener.scrollContent(mPosition, listOffset, dy);
                        }
                    }
                    else {
                        // Passing null makes the layout manager allocate an array with one entry
                        // per span; only the first entry is checked.
                        int[] positions = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);
                        boolean isPastFirstItem = positions.length > 0 && positions[0] > 0;
                        int listOffset = isPastFirstItem ? Integer.MAX_VALUE : mRecyclerView.computeVerticalScrollOffset();
                        mOnScrolledListener.scrollContent(mPosition, listOffset, dy);
                    }
                }
            });
        }
    }

    /**
     * stopScroll halts any fling that would otherwise carry the list away from the top. The jump
     * to position 0 is then repeated 100 ms later through the view's message queue. The whole step
     * is skipped while the fragment is not added to its activity.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (isAdded()) {
                L.v(TAG, "Fragment " + mTitle + " scrolling to top");
                mRecyclerView.stopScroll();
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(0);
                }
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable runs later than the check above it.
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            }
            else {
                L.e(TAG, "Fragment " + mTitle + " is not added");
            }
        }
    }

    @Override
    public void notifyKioskFragmentSelected() {
        scrollToTop();

        // show top photo
        if (!Application.isMobileEdition()) {
            loadTopPhoto();
        }
    }

    /**
     * A non-empty static image resource takes priority; otherwise the provisional's cover image
     * URL is used. Nothing happens unless the argument flag is set, a provisional exists and the
     * host is a KioskActivity.
     */
    protected void loadTopPhoto() {
        if (mLoadCoverImageOnTabSelection) {
            if (mProvisional != null) {
                String imageURL = getAppResources().getString(R.string.top_photo_static_image);

                if (TextUtils.isEmpty(imageURL)) {
                    imageURL = mProvisional.getCoverImageUrl();
                }

                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof KioskActivity) {
                    KioskActivity kioskActivity = (KioskActivity) activity;
                    kioskActivity.loadTopPhoto(imageURL);
                }
            }
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title and the filter survive recreation; onCreateView fetches the teasers
        // again.
        outState.putString("title", mTitle);
        outState.putString("selected_category", mSelectedCategory);
    }

    /**
     * Reads the adapter from the RecyclerView rather than from mAdapter, so it acts only on an
     * adapter that is actually attached.
     */
    @Override
    public void updateArticleTeasers() {
        if (mRecyclerView != null) {
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();

            if (adapter != null) {
                adapter.updateArticleTeasers();
            }
        }
    }

    @Override
    public void updateRssTeasers() {
        if (mRecyclerView != null) {
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();

            if (adapter != null) {
                adapter.updateRssTeasers();
            }
        }
    }

    /**
     * Filter entries are added only while the menu has no visible items, so a menu that has
     * already been filled is left unchanged. The submenu gets an all-articles entry, an RSS entry
     * when RSS items exist, and then one entry per adapter category, with the current filter
     * checked.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!menu.hasVisibleItems()) {
            inflater.inflate(R.menu.kiosk_menu, menu);

            MenuItem filterItem = menu.findItem(R.id.menu_filter);
            SubMenu subMenu = filterItem.getSubMenu();
            MenuItem allArticlesItem = subMenu.add(CATEGORY_GROUP, CATEGORY_ALL, 0, Application.getVR().getString(R.string.all));
            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                allArticlesItem.setChecked(true);
            }

            if (mRssItems != null && mRssItems.size() > 0) {
                MenuItem rssItem = subMenu.add(CATEGORY_GROUP, CATEGORY_RSS, 0, Application.getVR().getString(R.string.rss));
                if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                    rssItem.setChecked(true);
                }
            }

            // setHasOptionsMenu is only called from setupAdapter after mAdapter has been set, so
            // the adapter exists by the time this menu is built.
            List<String> categories = mAdapter.getCategories();
            for (String category : categories) {
                MenuItem item = subMenu.add(CATEGORY_GROUP, 0, 0, category);
                if (mSelectedCategory.equals(category)) {
                    item.setChecked(true);
                }
            }

            // An exclusive checkable group makes the entries act like radio buttons, so checking
            // one in onOptionsItemSelected unchecks the others.
            subMenu.setGroupCheckable(CATEGORY_GROUP, true, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        if (item.getGroupId() == CATEGORY_GROUP) {
            isHandled = true;

            item.setChecked(true);

            if (item.getItemId() == CATEGORY_ALL) {
                mSelectedCategory = Integer.toString(CATEGORY_ALL);
                mAdapter.setCategoryFilter(null);
            }
            else if (item.getItemId() == CATEGORY_RSS) {
                mSelectedCategory = Integer.toString(CATEGORY_RSS);
                mAdapter.setRssFilter();
            }
            else {
                mSelectedCategory = item.getTitle().toString();
                mAdapter.setCategoryFilter(mSelectedCategory);
            }
        }
        return isHandled;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mOnScrolledListener = (KioskFragment.OnScrolledListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnScrolledListener");
        }
    }

    public void notifyContentAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ProvisionalKt.ProvisionalItem getProvisional() {
        return mProvisional;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
