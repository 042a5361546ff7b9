/*
 * Shows a grid of provisional items in a RecyclerView. The items come from the fragment arguments,
 * from saved state, or from KioskRepository when neither supplies any. Every path writes into the
 * shared mProvisionals list, which the adapter, the FAB checks, the date lookup and the
 * endless-scroll listener all read. With the archive enabled, a background task loads the earliest
 * available date. Its callback builds the endless-scroll listener that pages older or newer items
 * in by direction, and wires the FAB to a date or year picker whose choice comes back through
 * findProvisionalOnTheSelectedDate. Visibility, taken from the pager hint and from onResume,
 * decides whether the FAB shows and whether the host activity gets a top photo.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Hosts must implement OnScrolledListener, because onAttach casts the context to it and scroll
 * positions are forwarded there together with mPosition.
 */
public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = "KioskGridFragment";
    public static final String ENABLE_ARCHIVE = "com.velrotor.areader.enable_archive";
    public static final String INITIAL_PROVISIONAL_COUNT = "com.velrotor.areader.initial_provisional_count";
    public static final String KIOSK_DEMO_PROVISONAL = "com.velrotor.areader.kiosk_demo_provisional";
    public static final String PROVISIONAL_LIST_KEY = "com.velrotor.reader.archive_kiosk_fragment_provisional_list";
    /**
     * Key for the list in the saved-state bundle; a restore reads only this key and never the
     * arguments' PROVISIONAL_LIST_KEY list.
     */
    private final String RESTORE_PROVISIONAL_LIST_KEY = "com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment";
    public static final String POSITION = "extra_position";
    public static final String TITLES = "com.velrotor.areader.titles_in_grid_kiosk_fragment";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String SECTIONS_UNDER_COVER_CARD = "com.velrotor.areader.sections_under_cover_card";
    public static final String SHOW_RELATED_PUBLICATIONS = "com.velrotor.areader.show_related";
    public static final String PROVISIONALS_TO_EXCLUDE = "com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals";
    public static final String TOOLBAR_TOP_PADDING = "com.velrotor.areader.toolbar_top_padding";
    public static final String RELATED_TAGS = "related_tags";
    public static final String RELATED_TAGS_MODE = "related_tags_mode";
    public static final String RELATED_MATCH_TAGS = "related_match_tags";
    public static final String RELATED_LIMIT = "related_limit";
    protected BaseActivity mActivity;
    /**
     * Working list of shown items; insertProvisionals changes it in place and then hands the
     * adapter a fresh copy, so the two are updated together.
     */
    protected ArrayList<ProvisionalItem> mProvisionals = new ArrayList<>();
    /**
     * Items to drop from every incoming list; null when the arguments carry no
     * PROVISIONALS_TO_EXCLUDE, which is why each use checks for null first.
     */
    protected ArrayList<ProvisionalItem> mExcludes = new ArrayList<>();
    protected KioskGridAdapter mAdapter;
    public boolean mArchiveEnable;
    /**
     * Evaluated once at construction: 2 columns on a big screen or in landscape, otherwise 1; the
     * span lookup also uses it as the full width of the loading row.
     */
    protected int mAmountOfGridSpans = (Screen.isBigScreen() || Screen.isInLandscape()) ? 2 : 1;
    protected JSONObject mConfig;
    protected GridLayoutManager mLayoutManager;
    protected OnScrolledListener mOnScrolledListener;
    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgressBar;
    protected int mPosition;
    protected boolean mVisible;
    protected String[] mTitles;
    protected boolean mIsSectionsUnderCoverCard;
    /**
     * Non-null only while the "has_demo_catalog_been_downloaded" preference is false and the
     * arguments hold a demo item.
     */
    protected ProvisionalItem mDemoProvisional;
    private FloatingActionButton mArchiveFab;
    private VolatileResources mResources;
    private EndlessScrollListener mEndlessScrollListenerWithItemCount;
    /**
     * Earliest archive date, null until the date-interval task reports back; setupFab keeps the
     * FAB hidden while it is null.
     */
    private Date mMinDate;
    /**
     * Latest date offered by the pickers, set only in onCreate and only when the archive is
     * enabled.
     */
    private Date mMaxDate;
    private boolean mLoadCoverImageOnTabSelection;
    private boolean mIsShowRelatedPublications;
    private String mRelatedTags;
    private String mRelatedMatchTags;
    private String mRelatedTagsMode;
    private int mRelatedLimit;
    private boolean mUseToolbarTopPadding;
    /**
     * How many days past the selected date checkForProvisionalOnSelectedDate has stepped; reset
     * before each lookup and capped at 366 steps.
     */
    private int mDaysSearchedInFuture = 0;
    private ArchiveSearchActivity.GetDatesFromTitles mLoadDateIntervalTask;
    private String mTitle;
    public Calendar mCalender;
    /**
     * Set by the forward day search when the exact date was missing; read and cleared once the
     * lookup answer has been handled.
     */
    private boolean mShowErrorMessage;
    /**
     * Number of items asked for in the first, non-related fetch.
     */
    private int mCount;
    private View mWaterMarkOverlay;

    @Inject
    public KioskRepository kioskRepository;


    @Override
    public void injectDaggerComponent() {
        // Fills the @Inject fields such as kioskRepository, which every fetch uses, so this has to
        // run before any of them.
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    public KioskGridFragment() {
        // mCalender gets its fixed zone only later in onCreate; until then it uses the device
        // zone.
        mTitle = Application.getVR().getString(R.string.archive_title);
        mCalender = Calendar.getInstance();
    }

    public static KioskGridFragment newInstance(Bundle args) {
        KioskGridFragment fragment = new KioskGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        mResources = Application.getVR();
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        mCalender = Calendar.getInstance();
        mCalender.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        // -1 when no position was passed; the value is only handed on to the scroll callbacks.
        mPosition = getArguments().getInt(KioskGridFragment.POSITION, -1);
        if (getArguments().containsKey(TITLES)) {
            mTitles = getArguments().getStringArray(TITLES);
        }

        // Falls back to the app's archive resource flag when the arguments say nothing.
        mArchiveEnable = getArguments().getBoolean(ENABLE_ARCHIVE, mResources.getBoolean(R.bool.archive));
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION, false);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD, false);
        mIsShowRelatedPublications = getArguments().getBoolean(SHOW_RELATED_PUBLICATIONS, false);
        mRelatedTags = getArguments().getString(RELATED_TAGS, "");
        mRelatedMatchTags = getArguments().getString(RELATED_MATCH_TAGS, "");
        mRelatedTagsMode = getArguments().getString(RELATED_TAGS_MODE, "");
        mRelatedLimit = getArguments().getInt(RELATED_LIMIT, 30);
        // Defaults to 4 items on a big screen or in landscape and 2 otherwise, which gives two
        // rows either way: 4 items over 2 columns, or 2 items over 1 column.
        mCount = getArguments().getInt(INITIAL_PROVISIONAL_COUNT, (Screen.isBigScreen() || Screen.isInLandscape()) ? 4 : 2);

        mExcludes = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONALS_TO_EXCLUDE);
        mUseToolbarTopPadding = getArguments().getBoolean(TOOLBAR_TOP_PADDING, false);

        if (!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded")) {
            mDemoProvisional = (ProvisionalItem) getArguments().getSerializable(KIOSK_DEMO_PROVISONAL);
        }

        // On a restore the saved list is taken as is; every path that fills mProvisionals has
        // already removed the excludes, so they are not applied again.
        if (savedInstanceState != null) {
            mProvisionals = (ArrayList<ProvisionalItem>) savedInstanceState.getSerializable(RESTORE_PROVISIONAL_LIST_KEY);
        } else if (getArguments().containsKey(PROVISIONAL_LIST_KEY)) {
            ArrayList<ProvisionalItem> provisionals = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONAL_LIST_KEY);
            if (provisionals != null) {
                if (mExcludes != null) {
                    // Matching uses ProvisionalItem's equals, so an excluded item must compare
                    // equal to the incoming one to be dropped.
                    provisionals.removeAll(mExcludes);
                }
                mProvisionals.addAll(provisionals);
            }
        }

        if (mArchiveEnable) {
            // The default max date is the current time; the block below may narrow it to the first
            // item's date.
            mMaxDate = mCalender.getTime();

            // Only on first creation: the picker's max date becomes the first provisional's
            // publication date at hour 23, both in the device's zone like the picker and the min
            // date. After a restore or a parse failure, the max date stays at the current time.
            if (mProvisionals.size() > 0 && savedInstanceState == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    mMaxDate = format.parse(mProvisionals.get(0).getPublicationDate());
                    mMaxDate.setHours(23);
                } catch (ParseException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets onCreateView skip the network fetch after recreation whenever the
        // list holds items.
        outState.putSerializable(RESTORE_PROVISIONAL_LIST_KEY, mProvisionals);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);

        // Must run first, because the fetch and listener setup below use the RecyclerView, layout
        // manager, progress bar and FAB looked up here.
        initiateVariables(view);
        if (mArchiveEnable) {
            // In archive mode the scroll listener comes later from setupEndlessScroll; otherwise a
            // plain listener only forwards scroll offsets.
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }

        // Fetches only when there is nothing to show and there are titles to ask for; with no
        // titles and no items the adapter is built empty and the watermark appears.
        if (mProvisionals.size() == 0 && mTitles != null) {
            executeFetchingProvisionals();
        } else {
            setupAdapter();
        }

        return view;
    }

    /**
     * Fetches the first page and replaces mProvisionals with it, then rebuilds the adapter, hides
     * the progress bar and updates the FAB.
     */
    protected void executeFetchingProvisionals() {

        Single<ProvisionalKt> provisionals;
        if (mIsShowRelatedPublications) {

            String[] regionTitles = UserConfig.getTitlesFromSelectedRegion(UserConfig.getSelectedKiosk());
            // Related mode uses the selected region's titles when the regionalized_related_tabs
            // resource is on and the region has titles; otherwise it uses this tab's titles.
            if (mResources.getBoolean(R.bool.regionalized_related_tabs) && regionTitles != null) {
                provisionals = kioskRepository.getRelated(regionTitles, new String[0], mRelatedTags, mRelatedMatchTags, mRelatedTagsMode, mRelatedLimit);
            } else {
                provisionals = kioskRepository.getRelated(mTitles, new String[0], mRelatedTags, mRelatedMatchTags, mRelatedTagsMode, mRelatedLimit);
            }

        } else {
            // Asks for mCount items anchored on "tomorrow".
            provisionals = kioskRepository.getProvisionals(mTitles, "tomorrow", mCount);
        }

        // The network work runs on the io scheduler, and the result arrives on the main thread,
        // where the views are touched.
        provisionals.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    List<ProvisionalItem> provisionalItems = response.getProvisionalItems();
                    if (mExcludes != null) {
                        provisionalItems.removeAll(mExcludes);
                    }

                    // Clearing first makes the answer replace, not extend, any items already
                    // shown.
                    mProvisionals.clear();
                    mProvisionals.addAll(provisionalItems);
                    setupAdapter();
                    mProgressBar.setVisibility(View.GONE);
                    setFabVisibility();
                    // The top photo is only requested for the tab the user can see.
                    if (mVisible) {
                        loadTopPhoto();
                    }
                }, throwable -> {
                    // A failed fetch shows the empty grid's watermark.
                    setupAdapter();
                });
    }

    /**
     * Loads the archive's date interval in the background, then sets the min date, builds the
     * endless-scroll listener and wires the FAB.
     */
    protected void executeFetchingArchiveDateInterval() {
        // A task that is still pending or running is left alone, so repeated tab selection does
        // not start a second one.
        if (mLoadDateIntervalTask == null || mLoadDateIntervalTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadDateIntervalTask = new ArchiveSearchActivity.GetDatesFromTitles(mTitles) {
                @Override
                protected void onPostExecute(Pair<String, String> dateInterval) {
                    super.onPostExecute(dateInterval);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        // Only the start of the pair is used; the max date set in onCreate stays
                        // as it is.
                        mMinDate = format.parse(dateInterval.first);
                    } catch (Exception e) {
                        L.w(TAG, e.getMessage(), e);
                        mMinDate = mCalender.getTime();
                    }

                    // onPostExecute runs on the main thread, so the listener and the FAB can be
                    // set up directly here.
                    setupEndlessScroll();
                    setupFab();
                }
            };
            mLoadDateIntervalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds a fresh adapter on every call, and the span lookup is reset with it because the
     * lookup reads mAdapter.
     */
    protected void setupAdapter() {
        mAdapter = new KioskGridAdapter(mActivity, mProvisionals, mDemoProvisional, mIsSectionsUnderCoverCard, mArchiveEnable);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading row fills the whole row. Every other item takes one cell, so
                // with 2 spans they sit two per row.
                return (mAdapter.getItemViewType(position) == KioskGridAdapter.LOADING_CONTENT) ? mAmountOfGridSpans : 1;
            }
        });
        // Null until initiateVariables has run; the watermark shows only when the list is empty.
        if (mWaterMarkOverlay != null) {
            mWaterMarkOverlay.setVisibility(mProvisionals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used when the archive is off: forwards the list's vertical scroll offset and this tab's
     * position to the host activity.
     */
    protected void setupOnScrollListener() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The callback is skipped until at least one item view exists.
                if (mRecyclerView.getChildAt(0) != null) {
                    int scrollY = mRecyclerView.computeVerticalScrollOffset();
                    //callback to activity
                    mOnScrolledListener.scrollContent(mPosition, scrollY, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        };

        if (mRecyclerView != null) {
            // setOnScrollListener keeps a single listener, so calling this again swaps in a new
            // one rather than stacking them.
            mRecyclerView.setOnScrollListener(listener);
        }


    }

    private void setupFab() {
        if (mArchiveFab != null) {
            // The archive_year_picker resource chooses between a year picker and a full date
            // picker; both receive the same min and max dates.
            if (mResources.getBoolean(R.bool.archive_year_picker)) {
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showYearPicker();
                    }
                });
            } else {
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker();
                    }
                });
            }

            // The FAB shows only on the visible tab, once the min date is known and there are
            // items.
            if (mVisible && mMinDate != null && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    protected void showDatePicker() {
        DatePickerDialogFragment dialogDatePicker = new DatePickerDialogFragment();
        // The picker is bounded by mMinDate and mMaxDate, and setTargetFragment links it back to
        // this fragment.
        dialogDatePicker.setDates(mMinDate, mMaxDate);
        dialogDatePicker.setTargetFragment(KioskGridFragment.this, 0);
        dialogDatePicker.show(getFragmentManager(), "datePicker");
    }

    protected void showYearPicker() {
        YearPickerDialogFragment dialogYearPicker = new YearPickerDialogFragment();
        dialogYearPicker.setDates(mMinDate, mMaxDate);
        dialogYearPicker.setTargetFragment(KioskGridFragment.this, 0);
        dialogYearPicker.show(getFragmentManager(), "yearPicker");
    }

    /**
     * Reloads items around selectedDate, then scrolls to the loaded item on that date, or to the
     * nearest later one, and reports a miss in a snackbar.
     */
    public void findProvisionalOnTheSelectedDate(Calendar selectedDate, final boolean hideToast) {
        // Copying the instant into a Copenhagen-zoned calendar makes the request string, the
        // matching and the day stepping all use that zone, whatever zone selectedDate had.
        final Calendar selectedDateFixedTimeZone = Calendar.getInstance();
        selectedDateFixedTimeZone.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        selectedDateFixedTimeZone.setTimeInMillis(selectedDate.getTimeInMillis());
        // The spinner is turned off when the answer or the error comes back.
        mActivity.setSpinnerState(true);
        String publicationDate = createDateString(selectedDateFixedTimeZone);

        // Asks for 6 items anchored on the chosen date.
        kioskRepository.getProvisionals(mTitles, publicationDate, 6)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    List<ProvisionalItem> provisionalItems = response.getProvisionalItems();

                    // An empty answer keeps the current list; otherwise the list is replaced
                    // completely, because the PAST insert below appends after the clear.
                    if (!provisionalItems.isEmpty()) {
                        mProvisionals.clear();
                    }
                    // PAST appends the new items at the end, which after the clear means they
                    // start at position 0.
                    insertProvisionals(provisionalItems, ApiDateDirections.PAST.INSTANCE);

                    // Relies on the endless-scroll listener from setupEndlessScroll; the FAB that
                    // opens the pickers is wired in the same callback that creates that listener.
                    mEndlessScrollListenerWithItemCount.updateProvisionalList(mProvisionals);
                    // notifyDataSetChanged redraws everything, which also covers the removed items
                    // that the range insert alone does not report.
                    mAdapter.notifyDataSetChanged();

                    // Reset search counter
                    mDaysSearchedInFuture = 0;

                    // May move selectedDateFixedTimeZone forward one day at a time and may set
                    // mShowErrorMessage.
                    int indexOfMatchingProvisional = checkForProvisionalOnSelectedDate(selectedDateFixedTimeZone);

                    if (indexOfMatchingProvisional > -1) {
                        mRecyclerView.smoothScrollToPosition(indexOfMatchingProvisional);
                    }
                    mActivity.setSpinnerState(false);

                    // The flag is set only when the exact date was missing from a non-empty list,
                    // so an exact match shows no message.
                    if (mShowErrorMessage) {
                        String message = null;
                        String selectedDateString = DateHelper.convertYYYYMMDD2Format(createDateString(mCalender),
                                mResources.getString(R.string.archive_kiosk_date));

                        // A later item was found: with hideToast true the message names both the
                        // selected date and the found date, and with it false no message is shown.
                        // If nothing turned up within the search window, the not-found message is
                        // shown instead.
                        if (indexOfMatchingProvisional >= 0 && indexOfMatchingProvisional < mProvisionals.size()) {
                            if (hideToast) {

                                String foundDateString = DateHelper
                                        .convertYYYYMMDD2Format(mProvisionals.get(indexOfMatchingProvisional).getPublicationDate(),
                                                mResources.getString(R.string.archive_kiosk_date));
                                message = mResources.getString(R.string.selected_provisional_not_found, selectedDateString, foundDateString);
                            }
                        } else {
                            message = mResources.getString(R.string.publication_not_found, selectedDateString);
                        }

                        View view = getView();
                        if (message != null && view != null) {
                            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        }

                        // Cleared so the next lookup starts without a pending message.
                        mShowErrorMessage = false;
                    }
                }, throwable -> {
                    // On failure the spinner is turned off and the activity shows its network
                    // error; the list is left as it was.
                    mActivity.setSpinnerState(false);
                    mActivity.showNetworkErrorMessage();
                });

    }

    /**
     * Returns the index of the first loaded item whose date string equals selectedDate's, and
     * recurses one day forward while nothing matches. Example: selecting day 2 with items only for
     * day 5 takes three steps, leaves mDaysSearchedInFuture at 3 and returns the day-5 index. The
     * counter check allows at most 366 steps before returning -1, and an empty list returns -1 at
     * once. selectedDate is changed in place.
     */
    private int checkForProvisionalOnSelectedDate(Calendar selectedDate) {
        int indexOfMatchingProvisional = -1;
        String selectedDateString = createDateString(selectedDate);

        for (int i = 0; i < mProvisionals.size(); i++) {
            String publicationDate = mProvisionals.get(i).getPublicationDate();
            // The comparison is an exact string match, so publication dates must use the
            // yyyy-MM-dd form that createDateString produces.
            if (publicationDate.equals(selectedDateString)) {
                indexOfMatchingProvisional = i;
                break;
            }
        }

        if (indexOfMatchingProvisional == -1
                && mDaysSearchedInFuture <= 365 && mProvisionals.size() > 0) {
            mDaysSearchedInFuture++;
            mShowErrorMessage = true;

            selectedDate.add(Calendar.DAY_OF_MONTH, 1);

            indexOfMatchingProvisional = checkForProvisionalOnSelectedDate(selectedDate);
        }

        return indexOfMatchingProvisional;
    }

    /**
     * Formats as yyyy-MM-dd in the Copenhagen zone, so the same instant gives the same date string
     * whatever the device's zone.
     */
    private String createDateString(Calendar selectedDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return format.format(selectedDate.getTime());
    }

    protected void initiateVariables(View view) {
        // The grid gets mAmountOfGridSpans columns, fixed for the life of this layout manager.
        mLayoutManager = new GridLayoutManager(Application.getAppContext(), mAmountOfGridSpans);

        mRecyclerView = view.findViewById(R.id.archive_recycler_view);

        mArchiveFab = view.findViewById(R.id.archive_fab);
        // Shown only if an earlier date-interval load already set mMinDate; INVISIBLE keeps the
        // button's layout space until setupFab or setFabVisibility switches it.
        if (mArchiveEnable && mMinDate != null) {
            mArchiveFab.setVisibility(View.VISIBLE);
        } else {
            mArchiveFab.setVisibility(View.INVISIBLE);
        }
        setupEmptyStateWaterMark(view);

        mProgressBar = view.findViewById(R.id.progress);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Replaces only the top padding with the action bar height and keeps the other three
        // sides.
        if (mUseToolbarTopPadding) {
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                    ResourcesUtilities.getActionBarHeight(),
                    mRecyclerView.getPaddingRight(),
                    mRecyclerView.getPaddingBottom());
        }
    }

    /**
     * Pushes the empty-state layout down by the display height divided by the
     * top_photo_height_divider resource; a 1920 px tall display with a divider of 4 gives 480 px.
     * With no activity attached, no padding is set. The text uses the app's default term for
     * publications.
     */
    protected void setupEmptyStateWaterMark(View view) {
        mWaterMarkOverlay = view.findViewById(R.id.kiosk_empty_state_layout);
        Point point = new Point();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            int heightDivider = mResources.getInteger(R.integer.top_photo_height_divider);
            mWaterMarkOverlay.setPadding(0, point.y / heightDivider, 0, 0);
        }

        TextView textView = view.findViewById(R.id.no_kiosk_items_text);
        textView.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
    }

    /**
     * Builds the paging listener from the archive bounds; mMinDate and mMaxDate must both be set,
     * because both are formatted here.
     */
    private void setupEndlessScroll() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        // Both bounds become yyyy-MM-dd strings in the Copenhagen zone, matching createDateString.
        final String STARTDATE = dateFormat.format(mMinDate);
        final String ENDDATE = dateFormat.format(mMaxDate);

        mEndlessScrollListenerWithItemCount = new EndlessScrollListener(mLayoutManager, mProvisionals, STARTDATE, ENDDATE, mPosition) {
            public AsyncTask<Void, Void, List<Provisional>> mLoadTask;

            // Loads one page next to anchorDate in the given direction and inserts it at the
            // matching end of the list.
            @Override
            public void onLoadMore(String anchorDate, final ApiDateDirections apiDateDirection, int amountOfProvisionals) {
                // Page loads run one at a time: the adapter's loading flag is set before the
                // request and cleared on both success and error.
                if (!isLoading()) {
                    L.d(TAG, "onLoadMore " + anchorDate);
                    mAdapter.setLoading(true);
                    mProgressBar.setVisibility(View.VISIBLE);

                    // Passes 14 together with the direction's value and the amount the listener
                    // asked for.
                    kioskRepository.getProvisionals(mTitles, anchorDate, 14, apiDateDirection.getDirection(), amountOfProvisionals)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(response -> {
                                mAdapter.setLoading(false);
                                mProgressBar.setVisibility(View.GONE);
                                // Inserts the page at the top or bottom, then gives the listener
                                // the grown list.
                                insertProvisionals(response.getProvisionalItems(), apiDateDirection);
                                mEndlessScrollListenerWithItemCount.updateProvisionalList(KioskGridFragment.this.mProvisionals);
                            }, throwable -> {
                                // TODO handle exception
                                mAdapter.setLoading(false);
                                mProgressBar.setVisibility(View.GONE);
                            });
                }

            }

            @Override
            public boolean isLoading() {
                // True from a page request until its answer or error has come back.
                return mAdapter.mIsLoading;
            }

            @Override
            public void allItemIsInTheList() {
            }
        };

        mRecyclerView.setOnScrollListener(mEndlessScrollListenerWithItemCount);
        mEndlessScrollListenerWithItemCount.setOnScrolledListener(mOnScrolledListener);
    }

    // Insert new list of provisionals at the top or bottom depending on the direction parameter (future or past)
    public void insertProvisionals(List<ProvisionalItem> provisionals, ApiDateDirections direction) {
        // The caller's list loses the excluded items as well.
        if (mExcludes != null) {
            provisionals.removeAll(mExcludes);
        }

        if (provisionals.size() > 0) {
            // Captured before the add: with 10 items held and 6 arriving in the past, the new
            // items occupy positions 10 to 15; arriving in the future, they occupy 0 to 5.
            int startPos = mProvisionals.size();
            // Any other direction type inserts and notifies nothing.
            if (direction instanceof ApiDateDirections.FUTURE) {
                mProvisionals.addAll(0, provisionals);
                if (mAdapter != null) {
                    // The adapter gets a copy of the whole list before each range notification.
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(0, provisionals.size());
                }
                L.d(TAG, "Provisional count inserted at the top: " + provisionals.size());
            } else if (direction instanceof ApiDateDirections.PAST) {
                mProvisionals.addAll(provisionals);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(startPos, provisionals.size());
                }
                L.d(TAG, "Provisional count inserted at the bottom: " + provisionals.size());
            }
        }
    }

    /**
     * Jumps without animation, now and again 100 ms later through the view's queue. Nothing
     * happens when there is no RecyclerView, and a fragment that is not added only logs.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (isAdded()) {
                L.v(TAG, "Fragment " + mTitle + " scrolling to top");
                mRecyclerView.scrollToPosition(0);
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                    }
                }, 100);
            } else {
                L.e(TAG, "Fragment " + mTitle + " is not added");
            }
        }
    }

    /**
     * Called when this tab is picked: restarts the archive setup or the plain scroll listener,
     * jumps to the top and requests the top photo.
     */
    @Override
    public void notifyKioskFragmentSelected() {
        if (mArchiveEnable) {
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }
        scrollToTop();
        loadTopPhoto();
    }

    protected void loadTopPhoto() {
        // Only for tabs configured with LOAD_COVER_IMAGE_ON_TAB_SELECTION that hold items. The
        // static top_photo_static_image resource wins, and the first item's cover is used only
        // when that string is empty; hosts other than KioskActivity get nothing.
        if (mLoadCoverImageOnTabSelection && mProvisionals != null && !mProvisionals.isEmpty()) {
            String imageUrl = mResources.getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = mProvisionals.get(0).getCoverImageUrl();
            }
            //Callback to change top photo in activity
            if (mActivity instanceof KioskActivity) {
                ((KioskActivity) mActivity).loadTopPhoto(imageUrl);
            }
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume only ever turns mVisible on; turning it off is left to setUserVisibleHint.
        if (!mVisible) {
            // Get visibility status from (now deprecated) method
            mVisible = this.getUserVisibleHint();
        }

        if (mVisible) {
            setFabVisibility();
            loadTopPhoto();
        }
    }

    /**
     * Records the pager's visibility and updates the FAB; the top photo is only requested when the
     * tab becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisible = isVisibleToUser;
        setFabVisibility();
        if (mVisible) {
            loadTopPhoto();
        }
    }

    /**
     * Unlike setupFab, this does not wait for mMinDate. It clears any vertical offset on the FAB
     * and shows the button for a visible tab with items.
     */
    private void setFabVisibility() {
        if (mArchiveFab != null && mArchiveEnable) {
            mArchiveFab.setTranslationY(0);
            if (mVisible && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at once with a clearer message when the host does not implement
            // OnScrolledListener.
            mOnScrolledListener = (OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        mOnScrolledListener = null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Replaces the default archive title set in the constructor.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
