/*
 * Runs the archive search screen: a query from the search view, from an intent or from saved state
 * becomes a search URL with an optional date range and a title list, is fetched by
 * ArchiveSearchParser tasks, and is shown in an ArchiveSearchAdapter. A calendar button opens a
 * tooltip popup whose two fields open date pickers, bounded by the earliest archive date that
 * GetDatesFromTitles loads and by the current time in the Europe/Copenhagen zone. performSearch
 * fetches the first page, resets the offsets and replaces the adapter; the endless scroll listener
 * appends later pages, coordinated through mOffset and mNextOffset. Results, dates, the query and
 * the popup state are kept across recreation through the instance bundle. Opening a result checks
 * connectivity and the mobile-data preferences before handing the item to a download task.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.adapters.ArchiveSearchAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.ToolTip;
import com.velrotor.reader.ui.ToolTipRelativeLayout;
import com.velrotor.reader.ui.ToolTipView;
import com.velrotor.reader.ui.parser.ArchiveSearchParser;
import com.velrotor.reader.view.EndlessScrollListenerWithItemCount;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ToolTipView.ViewGoneCallback so the popup tooltip can report back through viewGone,
 * which hides its dimmed container and clears the popup flag.
 */
public class ArchiveSearchActivity extends BaseActivity implements ToolTipView.ViewGoneCallback {

    private static final String TAG = ArchiveSearchActivity.class.getSimpleName();
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. Most values are
     * written only when set or non-empty, so each read has to cope with an absent key.
     */
    private final String SEARCH_DATE_FROM_KEY = "com.velrotor.areaderarchive_search_date_from";
    private final String SEARCH_DATE_TO_KEY = "com.velrotor.areader.archive_search_date_to";
    private final String SEARCH_MIN_DATE_KEY = "com.velrotor.areader.archive_search_min_date_for_customer";
    private final String SEARCH_RESULTS_KEY = "com.velrotor.areader.archive_search_results";
    private final String ARCHIVE_POPUP_IS_VISIBLE_KEY = "com.velrotor.areader.archive_popup_visible";
    private final String SEARCH_TOTAL_AMOUNT_OF_ITEMS = "com.velrotor.areader.archive_amount_of_items_total";
    private final String SEARCH_QUERY_KEY = "com.velrotor.areader.archive_search_query";
    private final String MIN_DATE_CALENDAR_KEY = "com.velrotor.areader.min_calender_date";
    private RecyclerView mRecyclerView;
    private ToolTipRelativeLayout mToolTipLayout;
    private ImageButton mCalendarButton;
    /**
     * Set on a calendar button click and cleared by viewGone or by a back press. It is saved so
     * that a recreated screen can reopen the popup by clicking the button again.
     */
    private Boolean mIsCalendarViewVisible = false;
    private TextView mDateFromTextView;
    private ImageButton mDateFromClearButton;
    private TextView mDateToTextView;
    private ImageButton mDateToClearButton;
    private ToolTipView mToolTipView;
    private ProgressBar mProgress;
    /**
     * Holds the running first-page or later-page task. performSearch cancels it before starting a
     * new search, and onDestroy cancels it.
     */
    private AsyncTask<Void, Void, ArchiveSearchResultSet> mArchiveSearchParser;
    private EndlessScrollListenerWithItemCount mEndlessScrollListenerWithItemCount;
    private ArchiveSearchAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Query of the current search. It fills the QUERY part of every search URL, including the URLs
     * for later pages.
     */
    private String mSearchQuery = "";
    /**
     * Result count reported by the first page. It bounds the endless scroll listener and is saved
     * only when it is above zero.
     */
    private int mTotalAmountOfSearchItemsFound = 0;
    /**
     * Offset of the page requested most recently; it is 0 for the first page.
     */
    private int mOffset;
    /**
     * Offset the backend reported for the next page. A negative value means there are no more
     * pages, and a value equal to mOffset means that page was already requested.
     */
    private int mNextOffset;
    /**
     * Every page received for the current search, in order. It is saved in the bundle so that the
     * adapter can be rebuilt without a request.
     */
    private ArrayList<SearchResultSet> mListOfResults = new ArrayList<>();
    public static final String QUERY = "extra_query";
    public static final String TITLES = "extra_titles";
    /**
     * Chosen dates in the UI date format. An empty string means no bound was chosen, and
     * generateSearchUrl then uses the customer minimum date or today.
     */
    private String mDateFromString = "";
    private String mDateToString = "";
    /**
     * Calendars in the server zone that hold the picked days. Each one bounds the other's picker,
     * so "from" can't pass "to" and "to" can't precede "from".
     */
    private Calendar mDateFromCalendar;
    private Calendar mDateToCalendar;
    /**
     * Titles that limit both the search and the date interval lookup. They come from the intent,
     * from a resource list or from the first kiosk.
     */
    private String mTitlesToSearch[];
    /**
     * Current time in millis, refreshed each time the popup is set up. It is the upper bound of
     * the "to" picker.
     */
    private long mCurrentTimeMillis;
    /**
     * Lower bound of the "from" picker. It starts as now and is replaced by the archive minimum
     * date once GetDatesFromTitles answers or saved state supplies it.
     */
    private Date mMinDate;
    /**
     * Archive minimum date in the UI format. It serves as the "from" hint and as the default
     * search start, and once filled it stops further lookups.
     */
    private String mMinDateForCustomer = "";
    /**
     * True while the empty state layout is shown. The custom layout manager refuses vertical
     * scrolling during that time.
     */
    private boolean mShowWatermark;

    /**
     * Builds the views, listeners and server-zone calendars first, then either restores saved
     * state or submits a query passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_search);
        mRecyclerView = findViewById(R.id.archive_recycler_view);
        mProgress = findViewById(R.id.archive_search_spinner);
        mToolTipLayout = findViewById(R.id.archive_search_tooltip_layout);
        mCalendarButton = findViewById(R.id.archive_search_calendar_button);
        mCalendarButton.setNextFocusDownId(R.id.archive_date_from);
        getActionBarToolbar();
        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(mRecyclerView);
        // The empty state stays visible until results arrive.
        toggleWatermark(true);
        setupSearchView();
        createCalenderAnimation();
        setupScrollListener();
        // Titles are read before any search or popup, because both generateSearchUrl and setupHint
        // depend on them.
        mTitlesToSearch = getTitles();
        // An intent query is used only on a fresh start. With saved state, the saved query
        // replaces it, or an empty string when none was saved.
        if (getIntent().hasExtra(QUERY)) {
            mSearchQuery = getIntent().getStringExtra(QUERY);
        }
        // Both calendars start at now in the server zone. The "from" calendar moves to the archive
        // minimum date later.
        mDateFromCalendar = Calendar.getInstance();
        mDateFromCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        mDateToCalendar = Calendar.getInstance();
        mDateToCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        // A Calendar's zone changes its field values, not its instant, so this is simply the
        // current time.
        mCurrentTimeMillis = calendar.getTime().getTime();
        mMinDate = calendar.getTime();
        // Tapping the dimmed container outside the tooltip removes the popup.
        mToolTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolTipView != null) {
                    mToolTipView.remove();
                    mToolTipView = null;
                }
            }
        });

        if (savedInstanceState != null) {

            mDateFromString = savedInstanceState.getString(SEARCH_DATE_FROM_KEY, "");
            mDateToString = savedInstanceState.getString(SEARCH_DATE_TO_KEY, "");
            mMinDateForCustomer = savedInstanceState.getString(SEARCH_MIN_DATE_KEY, "");
            mSearchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY, "");

            // The click runs after the date strings and the customer minimum date are restored, so
            // the rebuilt fields show them and setupHint skips the network lookup.
            if(savedInstanceState.getBoolean(ARCHIVE_POPUP_IS_VISIBLE_KEY)) {
                mCalendarButton.performClick();
            }

            // A saved minimum date also becomes the start of the "from" calendar.
            if(savedInstanceState.containsKey(MIN_DATE_CALENDAR_KEY)){
                mMinDate = (Date) savedInstanceState.getSerializable(MIN_DATE_CALENDAR_KEY);
                mDateFromCalendar.setTime(mMinDate);
            }

            // Saved pages are replayed into a fresh adapter on a worker thread. mNextOffset ends
            // at the last page's next offset, so scrolling continues from there.
            if (savedInstanceState.containsKey(SEARCH_RESULTS_KEY)) {

                setSpinnerState(true);
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        mListOfResults = (ArrayList<SearchResultSet>) savedInstanceState.getSerializable(SEARCH_RESULTS_KEY);
                        mAdapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
                        for (SearchResultSet resultSet : mListOfResults) {
                            mAdapter.addSearchResultSet(resultSet);
                            mNextOffset = ((ArchiveSearchResultSet) resultSet).getNextOffset();
                        }

                        // When no total was saved, getInt returns 0.
                        mEndlessScrollListenerWithItemCount.setTotalAmountOfItems(savedInstanceState.getInt(SEARCH_TOTAL_AMOUNT_OF_ITEMS));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The filled adapter is attached on the main thread, and only then is the
                        // empty state hidden.
                        mRecyclerView.setAdapter(mAdapter);
                        toggleWatermark(false);
                        setSpinnerState(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else if(!TextUtils.isEmpty(mSearchQuery))
        {
            // Submitting through setQuery fires the same listener as a typed search, including its
            // three-character minimum.
            mSearchView.setQuery(mSearchQuery, true);
        }
    }

    /**
     * Shows or hides the empty state and records that state for the layout manager's scroll check.
     */
    public void toggleWatermark(boolean visibility) {
        findViewById(R.id.search_empty_state_layout).setVisibility(visibility ? View.VISIBLE : View.GONE);
        mShowWatermark = visibility;
    }

    /**
     * Only values that are set get written, so the matching reads in onCreate fall back to empty
     * strings, zero or absent keys. The popup flag is written every time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if(!TextUtils.isEmpty(mDateFromString)) {
            outState.putString(SEARCH_DATE_FROM_KEY, mDateFromString);
        }
        if(!TextUtils.isEmpty(mDateToString)) {
            outState.putString(SEARCH_DATE_TO_KEY, mDateToString);
        }
        if(!TextUtils.isEmpty(mMinDateForCustomer)) {
            outState.putString(SEARCH_MIN_DATE_KEY, mMinDateForCustomer);
        }
        // The whole result list is serialized with its pages, so SearchResultSet instances must be
        // Serializable.
        if(!mListOfResults.isEmpty()) {
            outState.putSerializable(SEARCH_RESULTS_KEY, mListOfResults);
        }
        if(!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(SEARCH_QUERY_KEY, mSearchQuery);
        }
        if(mTotalAmountOfSearchItemsFound > 0) {
            outState.putInt(SEARCH_TOTAL_AMOUNT_OF_ITEMS, mTotalAmountOfSearchItemsFound);
        }
        if(mMinDate != null) {
            outState.putSerializable(MIN_DATE_CALENDAR_KEY, mMinDate);
        }
        outState.putBoolean(ARCHIVE_POPUP_IS_VISIBLE_KEY, mIsCalendarViewVisible);
    }

    /**
     * These will be applied to the dialog
     * that have been inflated.
     *
     * @param contentView
     */
    private void setupDatePickerDialogOnClicks(View contentView) {
        // These references point into the newly inflated popup and replace those of any earlier
        // popup.
        mDateFromTextView = contentView.findViewById(R.id.archive_date_from);
        mDateToTextView = contentView.findViewById(R.id.archive_date_to);
        mDateFromClearButton = contentView.findViewById(R.id.archive_clear_date_from);
        mDateToClearButton = contentView.findViewById(R.id.archive_clear_date_to);
        ProgressBar progressBar = contentView.findViewById(R.id.archive_search_popup_spinner);
        GridLayout layout = contentView.findViewById(R.id.archive_search_hidden_layout);
        // The spinner stays visible while setupHint may be fetching the minimum date; setupHint
        // hides it and reveals the layout.
        progressBar.setVisibility(View.VISIBLE);

        setupHint(progressBar, layout);
        // Dates chosen before are shown again, each with its clear button.
        if (mDateFromString.length() > 0) {
            mDateFromTextView.setText(mDateFromString);
            mDateFromClearButton.setVisibility(View.VISIBLE);
        }

        if (mDateToString.length() > 0) {
            mDateToTextView.setText(mDateToString);
            mDateToClearButton.setVisibility(View.VISIBLE);
        }

        // Refreshed here so that the "to" picker's maximum is the time the popup opened.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        mCurrentTimeMillis = calendar.getTime().getTime();

        // One formatter in the server zone serves both pickers, so a day picked at server-zone
        // midnight formats back to that same day.
        final SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatForUi(), Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        mDateFromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDateFromPicker(sdf).show();
            }
        });

        mDateToTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDateToPicker(sdf).show();
            }
        });

        // Clearing empties only the text and the string. The calendar keeps its day, so the other
        // picker's bound does not change.
        mDateFromClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateFromTextView.setText("");
                mDateFromString = "";
                mDateFromClearButton.setVisibility(View.INVISIBLE);
            }
        });

        mDateToClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateToTextView.setText("");
                mDateToString = "";
                mDateToClearButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the "to" picker, opened on the current "to" calendar day. Its range runs from the
     * "from" calendar to the time the popup opened.
     */
    private DatePickerDialog createDateToPicker(final SimpleDateFormat sdf) {

        DatePickerDialog datePicker = new DatePickerDialog(ArchiveSearchActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked day is stored at 00:00:00 in the server zone.
                        mDateToCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        // The chosen day is checked again against the picker bounds, in the
                        // picker's device-local time. When it is out of range, only a toast is
                        // shown, and the previous text and mDateToString are kept.
                        long picked = mDateToCalendar.getTime().getTime() - getTimeZoneOffsetFromServerTime();
                        if (view.getMinDate() <= picked && view.getMaxDate() >= picked) {
                            mDateToTextView.setText(sdf.format(mDateToCalendar.getTime()));
                            mDateToClearButton.setVisibility(View.VISIBLE);
                            mDateToString = mDateToTextView.getText().toString();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
                        }
                    }
                }, mDateToCalendar.get(Calendar.YEAR), mDateToCalendar.get(Calendar.MONTH),
                mDateToCalendar.get(Calendar.DAY_OF_MONTH));
        // Picker bounds are device-local millis, so server-zone instants are shifted by the local
        // minus server offset. On a device at UTC while Copenhagen is at UTC+1, the offset is
        // -3600000 and each bound moves one hour later, so Copenhagen midnight lands on the same
        // calendar day locally.
        long timeZoneOffsetFromServerTime = getTimeZoneOffsetFromServerTime();
        datePicker.getDatePicker().setMinDate(mDateFromCalendar.getTime().getTime() - timeZoneOffsetFromServerTime);
        datePicker.getDatePicker().setMaxDate(mCurrentTimeMillis - timeZoneOffsetFromServerTime);
        return datePicker;
    }

    /**
     * Returns the device zone's offset minus the Europe/Copenhagen offset at this moment, in
     * millis, with daylight saving applied in each zone. A device at UTC+3 with Copenhagen at
     * UTC+1 gives 10800000 - 3600000 = 7200000.
     */
    private long getTimeZoneOffsetFromServerTime() {
        long now = System.currentTimeMillis();
        int serverOffset = TimeZone.getTimeZone("Europe/Copenhagen").getOffset(now);
        int localOffset = TimeZone.getDefault().getOffset(now);
        return (localOffset - serverOffset);
    }

    /**
     * Builds the "from" picker, opened on the current "from" calendar day. That day is the archive
     * minimum date until the user picks another.
     */
    private DatePickerDialog createDateFromPicker(final SimpleDateFormat sdf) {

        DatePickerDialog datePicker = new DatePickerDialog(ArchiveSearchActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDateFromCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        // Uses the same range check as the "to" picker, done in device-local
                        // millis.
                        long picked = mDateFromCalendar.getTime().getTime() - getTimeZoneOffsetFromServerTime();
                        if (view.getMaxDate() >= picked && view.getMinDate() <= picked) {
                            mDateFromTextView.setText(sdf.format(mDateFromCalendar.getTime()));
                            mDateFromClearButton.setVisibility(View.VISIBLE);
                            mDateFromString = mDateFromTextView.getText().toString();
                        } else {
                            // User has selected date out of range. Show if to user, so he can fix it.
                            Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
                        }
                    }
                }, mDateFromCalendar.get(Calendar.YEAR), mDateFromCalendar.get(Calendar.MONTH),
                mDateFromCalendar.get(Calendar.DAY_OF_MONTH));
        // The "from" date is bounded by the earliest archive date and by the current "to"
        // calendar, so "from" can never be later than "to". The bounds get the same zone shift as
        // the "to" picker.
        long timeZoneOffsetFromServerTime = getTimeZoneOffsetFromServerTime();
        datePicker.getDatePicker().setMinDate(mMinDate.getTime() - timeZoneOffsetFromServerTime);
        datePicker.getDatePicker().setMaxDate(mDateToCalendar.getTime().getTime() - timeZoneOffsetFromServerTime);

        return datePicker;
    }

    /**
     * Sets the "from" hint to the archive minimum date and the "to" hint to today. The minimum
     * date is fetched only once; later popups reuse mMinDateForCustomer and show the layout at
     * once.
     */
    private void setupHint(final ProgressBar progressBar, final GridLayout layout) {
        if (TextUtils.isEmpty(mMinDateForCustomer)) {
            new GetDatesFromTitles(mTitlesToSearch) {
                @Override
                protected void onPostExecute(Pair<String, String> pair) {
                    super.onPostExecute(pair);
                    // pair.first is an empty string when the lookup request or its JSON failed,
                    // because getDates then returns empty strings.
                    mMinDateForCustomer = DateHelper.formatDate(pair.first, "yyyy-MM-dd", getDateFormatForUi());
                    mDateFromTextView.setHint(mMinDateForCustomer);
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                        // The date is parsed at midnight in the server zone and becomes the "from"
                        // picker's lower bound and the "from" calendar's start. On a parse failure
                        // both keep their earlier values.
                        mMinDate = simpleDateFormat.parse(pair.first);
                        mDateFromCalendar.setTime(mMinDate);
                    } catch (ParseException e) {
                        L.e(TAG, e.getMessage(), e);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
            mDateFromTextView.setHint(mMinDateForCustomer);
            layout.setVisibility(View.VISIBLE);
        }
        // The "to" hint is set straight away in both branches.
        mDateToTextView.setHint(DateHelper.formatDate(getTodaysServerDate(), "yyyy-MM-dd", getDateFormatForUi()));
    }


    /**
     * Installs a layout manager that won't scroll while the empty state is shown, and an endless
     * scroll listener that fetches later pages of the current search.
     */
    private void setupScrollListener() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                return !mShowWatermark && super.canScrollVertically();
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mEndlessScrollListenerWithItemCount = new EndlessScrollListenerWithItemCount(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // Example: the first page sets mOffset to 0 and mNextOffset to, say, 20. A scroll
                // then sets mOffset to 20 and requests offset 20; while both are 20, further calls
                // return here. A response with next offset 40 allows the next request, and -1 ends
                // the list.
                if (mNextOffset == mOffset) {
                    // We have already seen this result
                    return;
                } else if (mNextOffset < 0) {
                    // End of list
                    mAdapter.setEndOfListReached(true);
                    return;
                } else {
                    mAdapter.setEndOfListReached(false);
                }
                // mOffset is advanced before the request. The equality check above therefore
                // blocks further loads until a response moves mNextOffset on, or a failed request
                // moves mOffset back so that a later scroll asks again.
                final int previousOffset = mOffset;
                mOffset = mNextOffset;
                String url = generateSearchUrl(mOffset);
                // Held as the current search, so a new search cancels this page as well.
                mArchiveSearchParser = new ArchiveSearchParser(url) {

                    // Runs on the main thread once the page request finishes; a null result set
                    // means the request failed.
                    protected void onPostExecute(ArchiveSearchResultSet searchResultSet) {

                        if (searchResultSet != null) {

                            int nextOffset = searchResultSet.getNextOffset();
                            // Each page with results is tagged with the query and kept in
                            // mListOfResults, so it is saved along with the first page.
                            if (searchResultSet.getSearchResults().size() > 0) {
                                searchResultSet.setQuery(mSearchQuery);
                                mNextOffset = nextOffset;
                                mListOfResults.add(searchResultSet);
                                mAdapter.addSearchResultSet(searchResultSet);
                                mAdapter.notifyDataSetChanged();
                            } else if (nextOffset != 0 && nextOffset != mNextOffset) {
                                // Backend sent an empty response. A negative next offset makes
                                // onLoadMore mark the end of the list.
                                mNextOffset = nextOffset;
                                // Retries straight away with the new offset, so the call can
                                // recurse through several empty pages in a row.
                                onLoadMore();
                            }
                            // Else no results was found
                        } else {
                            mOffset = previousOffset;
                            showNetworkErrorMessage();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Marks the end of the list in the adapter when the listener reports that all items
            // are present.
            @Override
            public void allItemIsInTheList() {
                mAdapter.setEndOfListReached(true);
            }
        };
        mRecyclerView.setOnScrollListener(mEndlessScrollListenerWithItemCount);
    }

    /**
     * Connects the search view to this activity's searchable configuration and searches on submit.
     * A query shorter than three characters only opens an error dialog and leaves the previous
     * query in place.
     */
    private void setupSearchView() {
        mSearchView = findViewById(R.id.archive_search_view);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() < 3) {
                    showErrorDialog(appResources.getString(R.string.empty_search_watermark_text));
                } else {
                    mSearchQuery = query;
                    performSearch();
                    mSearchView.clearFocus();
                }
                // Returning true tells the view that the submit was handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mSearchView.requestFocus();
    }

    /**
     * Toggles the date popup from the calendar button. When a tooltip is showing, the click
     * removes it; otherwise a new popup is inflated, shown under the button and wired.
     */
    private void createCalenderAnimation() {

        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mIsCalendarViewVisible = true; // Popup is now visible

                // Create container, where tooltip will be visible (This same container will to some
                // extent fill out the background, so it can be seen and handle onClicks, where tooltip
                // is dismissed.
                mToolTipLayout.setVisibility(View.VISIBLE);
                if (mToolTipView != null) {
                    mToolTipView.remove();
                    mToolTipView = null;
                } else {
                    View inflatedView = LayoutInflater.from(view.getContext()).inflate(R.layout.archive_search_popup_placeholder, null);
                    ToolTip toolTip = new ToolTip().withContentView(inflatedView).withShadow().withColor(getAppResources().getColor(R.color.white))
                            .withAnimationType(ToolTip.AnimationType.FROM_TOP);
                    mToolTipView = mToolTipLayout.showToolTipForView(toolTip, findViewById(R.id.archive_search_calendar_button), ArchiveSearchActivity.this);
                    // Clicking the tooltip itself only drops the reference, so the next button
                    // click builds a fresh popup.
                    mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                        @Override
                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                            mToolTipView = null;
                        }
                    });
                    // Wiring happens after the tooltip holds the view, and it sets up the date
                    // fields, the hints and the pickers.
                    setupDatePickerDialogOnClicks(inflatedView);
                }
            }
        });
    }

    /**
     * Hides the dimmed container so it stops catching clicks, and records that the popup is
     * closed.
     */
    @Override
    public void viewGone() {
        mToolTipLayout.setVisibility(View.GONE);
        mIsCalendarViewVisible = false; // Popup is no longer visible
    }

    /**
     * Shows or hides the main progress spinner used by searches and by opening items.
     */
    @Override
    public void setSpinnerState(boolean state) {
        mProgress.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * cancel(false) does not interrupt a running request, but it stops onPostExecute from being
     * delivered, because AsyncTask calls onCancelled instead.
     */
    @Override
    protected void onDestroy() {
        if (mArchiveSearchParser != null) {
            mArchiveSearchParser.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Starts a new search from offset 0. On success it replaces the results with the first page,
     * sets the listener total and shows the count in a snackbar; on failure it shows a network
     * error. In both cases it tracks the search, hides the keyboard, the popup and the empty
     * state.
     */
    private void performSearch() {
        setSpinnerState(true);
        // Both offsets stay 0 until the first page answers, so onLoadMore returns early if a
        // scroll happens in the meantime.
        mOffset = 0;
        mNextOffset = 0;
        String url = generateSearchUrl(mOffset);
        L.d(TAG, "Searching url: " + url);
        // The previous search, or a further page of it, is cancelled so that its late result
        // cannot replace or join the one for the new query. onPostExecute also checks isCancelled.
        if (mArchiveSearchParser != null) {
            mArchiveSearchParser.cancel(false);
        }
        mArchiveSearchParser = new ArchiveSearchParser(url) {

            @Override
            protected void onPostExecute(ArchiveSearchResultSet searchResultSet) {
                super.onPostExecute(searchResultSet);
                if (!isCancelled()) {

                    if (searchResultSet != null) {

                        searchResultSet.setQuery(mSearchQuery);
                        mNextOffset = searchResultSet.getNextOffset();
                        // The total comes from the first page only; later pages don't change it.
                        mTotalAmountOfSearchItemsFound = searchResultSet.getResultCount();
                        mEndlessScrollListenerWithItemCount.setTotalAmountOfItems(mTotalAmountOfSearchItemsFound);

                        String amountOfResultFound = Application.getVR().getString(R.string.search_results, mTotalAmountOfSearchItemsFound);

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), amountOfResultFound, Snackbar.LENGTH_LONG);
                        snackbar.show();

                        // A fresh list and adapter drop the pages of the previous query.
                        mListOfResults = new ArrayList<>();
                        mListOfResults.add(searchResultSet);

                        mAdapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
                        mAdapter.addSearchResultSet(searchResultSet);

                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        showNetworkErrorMessage();
                    }
                    setSpinnerState(false);
                    // Tracking runs after success and failure alike.
                    TrackingUtilities.INSTANCE.trackSearch(null, mSearchQuery,
                            AbstractTracker.Action.Archive, mTotalAmountOfSearchItemsFound
                    );
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    if (mToolTipView != null) {
                        mToolTipView.remove();
                        mToolTipView = null;
                    }
                    toggleWatermark(false);
                }
            }
        };
        mArchiveSearchParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the URL for one page. With no dates chosen and a zero archive limit, DATE_FROM is the
     * customer minimum date converted from the UI format to yyyy-MM-dd, and DATE_TO is today's
     * server date.
     */
    private String generateSearchUrl(int offset) {
        // The trimmed query is percent-encoded before it goes into the URL.
        String encodedQuery = Uri.encode(mSearchQuery.trim());
        String language = StringHelper.getSearchLanguage();
        String dateTo = mDateToString.length() > 0 ? DateHelper.formatDate(mDateToString, getDateFormatForUi(), "yyyy-MM-dd") :
                getTodaysServerDate();
        // A positive archive limit replaces any chosen "from" date with today minus that many
        // days. Otherwise the chosen date is used, or the customer minimum when none was chosen.
        Integer archiveLimit = appResources.getInteger(R.integer.archive_search_from_date_limit);
        String dateFrom;
        if (archiveLimit > 0) {
            dateFrom = DateHelper.subtractDays(new Date(), archiveLimit);
        } else {
            dateFrom = mDateFromString.length() > 0 ? mDateFromString : mMinDateForCustomer;
            dateFrom = DateHelper.formatDate(dateFrom, getDateFormatForUi(), "yyyy-MM-dd");
        }

        // CUSTOMER and CATALOG are filled with empty strings. TITLES is the comma-joined title
        // list, encoded as one value.
        return URLHelper.enrichUrl(Replace.in(appResources.getString(R.string.url_search)))
                .replaceOptional("QUERY", encodedQuery)
                .replaceOptional("DATE_FROM", dateFrom)
                .replaceOptional("DATE_TO", dateTo)
                .replaceOptional("CUSTOMER", "")
                .replaceOptional("CATALOG", "")
                .replaceOptional("OFFSET", offset)
                .replaceOptional("TITLES", Uri.encode(StringHelper.join(mTitlesToSearch, ",")))
                .replaceOptional("LANGUAGE", language)
                .format().toString();
    }

    /**
     * Returns today's date as yyyy-MM-dd in Europe/Copenhagen, so near midnight it can differ from
     * the device's date.
     */
    private String getTodaysServerDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return sdf.format(date);
    }

    /**
     * UI date format from resources. Every conversion of the shown date strings must use this same
     * pattern.
     */
    private String getDateFormatForUi() {
        return appResources.getString(R.string.archive_datepicker_date_format);
    }

    /**
     * A search intent delivered to the running screen puts the query in the field without
     * submitting it, then searches directly, so the three-character check in the submit listener
     * does not apply.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            mSearchView.setQuery(query, false);
            mSearchQuery = query;
            performSearch();
        }
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_archive_search";
    }

    /**
     * Fetches the archive date interval for a title list on a worker thread and returns the pair
     * (min_date, max_date) as strings. Each is empty when the request or parsing fails or the
     * field is absent. Callers override onPostExecute to use the pair.
     */
    public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
        private String[] mTitles;
        private final static String AGGREGATES = "aggregates";

        public GetDatesFromTitles(String[] titles) {
            mTitles = titles;
        }

        /**
         * Holding the class lock makes concurrent lookups run one after another, even on the
         * thread pool executor.
         */
        @Override
        protected Pair<String, String> doInBackground(Void... params) {

            synchronized (GetDatesFromTitles.class) {

                String selector = StringHelper.join(mTitles, ",");
                return getDates(selector);
            }
        }

        /**
         * Only TITLES is replaced, with the comma-joined titles encoded as one value.
         */
        private Pair<String, String> getDates(String selector) {

            String url = URLHelper.enrichUrl(Replace.in(Application.getVR().getString(R.string.url_date_interval)))
                    .replace("TITLES", Uri.encode(selector))
                    .format().toString();
            L.d(TAG, "Get dates: " + url);

            OkHttpClient client = OkHttpFactory.INSTANCE.getClient();
            // The cache control accepts a stored answer up to an hour old, and a stale one for a
            // further hour, if the client has a cache.
            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder()
                            .maxAge(1, TimeUnit.HOURS)
                            .maxStale(1, TimeUnit.HOURS)
                            .build())
                    .url(url)
                    .build();

            Response response = null;
            String string = "";
            String minDateString = "";
            String maxDateString = "";
            try {
                response = client.newCall(request).execute();
                // A non-2xx status is handled like an I/O failure, so both dates stay empty.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                string = response.body().string();
                JSONObject json = new JSONObject(string);
                // A missing aggregates object throws JSONException. Missing fields inside it
                // become empty strings through optString.
                JSONObject aggregates = json.getJSONObject(AGGREGATES);
                minDateString = aggregates.optString("min_date");
                maxDateString = aggregates.optString("max_date");
                L.d(TAG, "Min date is " + minDateString);
                L.d(TAG, "Max date is " + maxDateString);
            } catch (IOException e) {
                L.e(TAG, "IOException: " + e.getMessage(), e);
            } catch (JSONException e) {
                L.e(TAG, "JSONException: " + e.getMessage() + "\n" + string, e);
            } finally {
                // The response is closed in every case, including after an exception.
                Utils.closeResponse(response);
            }

            return new Pair<>(minDateString, maxDateString);
        }
    }


    /**
     * Opens a result's provisional item after checking connectivity. On a mobile connection
     * without the always-download preference, it either asks first, when the dialog preference is
     * on, or refuses with a toast. On any other connection it opens or downloads at once. The
     * refusal paths hide the spinner.
     */
    public void open(final ProvisionalKt.ProvisionalItem provisional, final String articleRef, final int startingPage, final SearchResultSet searchResultSet) {
        L.d(TAG, "Opening provisional "+provisional.getCatalog());
        if (NetworksUtility.isNetworkAvailable()) {
            final boolean alwaysDownload = ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", false);
            if (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE && !alwaysDownload) {
                boolean askForDownload = ReaderPreferenceUtilities.getPreferenceBoolean("see_mobile_network_dialog", true);
                if (askForDownload) {
                    showAskBeforeDownloadDialog(provisional, articleRef, startingPage, searchResultSet);
                } else {
                    Toast.makeText(this, R.string.download_not_start_on_mobile_network, Toast.LENGTH_SHORT).show();
                    setSpinnerState(false);
                }
            } else {
                openOrStartDownload(provisional, articleRef, startingPage, searchResultSet);
            }
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            setSpinnerState(false);
        }
    }

    /**
     * Offers three choices. OK downloads this once; Always stores download_on_mobile_network as
     * true and then downloads; Cancel only hides the spinner.
     */
    private void showAskBeforeDownloadDialog(final ProvisionalKt.ProvisionalItem provisional, final String articleRef,
                                             final int startingPage, final SearchResultSet searchResultSet) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_error_24dp)
                .setTitle(R.string.allow_download_question)
                .setMessage(R.string.warning_download_on_mobile_network)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openOrStartDownload(provisional, articleRef, startingPage, searchResultSet);
                    }
                }).setNeutralButton(R.string.always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReaderPreferenceUtilities.applyPreferenceValue("download_on_mobile_network", true);
                openOrStartDownload(provisional, articleRef, startingPage, searchResultSet);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setSpinnerState(false);
            }
        }).show();
    }

    /**
     * Hands the item to the companion task, which opens it or starts its download.
     */
    private void openOrStartDownload(ProvisionalKt.ProvisionalItem provisional, String articleRef, int startingPage, SearchResultSet searchResultSet) {
        OpenOrStartDownloadArchiveSearchTask.Companion.openOrStartDownloadArchiveSearch(this, provisional, articleRef, startingPage, searchResultSet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_LOGIN_BUY is handled here. The spinner is shown while reopening and hidden when
        // the result is not OK.
        if (requestCode == RC_LOGIN_BUY) {
            setSpinnerState(true);
            if (resultCode == Activity.RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                // Reopens the item with the extras returned from login, using page 1 when no page
                // extra is present.
                open((ProvisionalKt.ProvisionalItem) data.getSerializableExtra(LoginBuyActivity.EXTRA_PROVISIONAL), data.getStringExtra("refid"),
                        data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1), (SearchResultSet) data.getSerializableExtra("com.velrotor.reader.search_result_set")
                );
            } else {
                setSpinnerState(false);
            }
        }
        // The superclass receives every result, RC_LOGIN_BUY included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the search titles in this order: the intent extra if present, then the comma-separated
     * resource list if it isn't empty, then the titles of the first kiosk. A resource value of
     * "a,b" gives two titles.
     */
    private String[] getTitles() {
        String[] titles;
        if (getIntent().hasExtra(TITLES)) {
            titles = getIntent().getStringArrayExtra(TITLES);
        } else {
            String titlesString = Application.getVR().getString(R.string.archive_search_titles);
            if (titlesString.length() > 0) {
                titles = titlesString.split(",");
            } else {
                titles = UserConfig.getTitlesFromFirstKiosk();
            }
        }
        return titles;
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    /**
     * Injects this activity's dependencies from the shared generic component.
     */
    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /**
     * Back first closes the date popup by hiding its container and returns focus to the search
     * field. Only when no popup is open does it leave the screen, with no transition animation.
     */
    @Override
    public void onBackPressed() {
        if (mIsCalendarViewVisible) {
            mToolTipLayout.setVisibility(View.GONE);
            mIsCalendarViewVisible = false;
            mSearchView.requestFocus();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }
}
