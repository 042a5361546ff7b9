/*
 * Shows a list of RSS items, taken from the intent or the restored state, as swipeable pages and
 * reports each page the user sees to TrackingUtilities. onCreate picks the start page, by matching
 * EXTRA_GUID on a fresh start or by the saved EXTRA_POSITION after recreation, and then attaches
 * RssPagerAdapter. Tracking happens on page changes, in onStart and whenever the screen turns back
 * on. mOpeningTracked and mPreviousRssPosition keep one view from being counted twice. Toolbar
 * buttons and keys change the text zoom of every fragment the adapter holds or open sharing for
 * the current one, and a touch outside the window acts like back.
 */
package com.velrotor.reader.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.HackyViewPager;

import java.util.ArrayList;

public class RssDetailActivity extends BaseActivity {
    private static final String TAG = RssDetailActivity.class.getSimpleName();
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_RSS_LIST = "extra_rss_list";
    public static final String EXTRA_GUID = "extra_rss_guid";
    public static final String TRACKING_SOURCE = "tracking_source";
    private ArrayList<FullRSS> mRssList;
    private HackyViewPager mPager;
    private RegisteringFragmentStatePagerAdapter mAdapter;
    /**
     * Page last reported as selected; it is -1 until onCreate sets it to the start page, and after
     * that onPageSelected only tracks when the new page differs from it.
     */
    private int mPreviousRssPosition = -1;
    private String mSource;
    /**
     * Kept so the start-page and tracking branches later in onCreate can tell a fresh start from a
     * recreation.
     */
    private Bundle mSavedInstanceState;
    private BroadcastReceiver mScreenOnOffReceiver;
    /**
     * True when onCreate has already tracked the start page, so the first onStart does not track
     * it again.
     */
    private boolean mOpeningTracked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        L.d(TAG, "RssDetailActivity onCreate started");

        setContentView(R.layout.activity_detail_rss);
        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ImageView smallerText = toolbar.findViewById(R.id.rss_smaller_text);
            ImageView share = toolbar.findViewById(R.id.rss_share);
            ImageView biggerText = toolbar.findViewById(R.id.rss_bigger_text);
            if (smallerText != null) {
                smallerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each press passes a step of -10, or +10 below, to every registered
                        // fragment through setNewZoomValue.
                        setNewZoomValue(-10);
                    }
                });
            }
            if (biggerText != null) {
                biggerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNewZoomValue(+10);
                    }
                });
            }
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createShareIntent();
                    }
                });

                if (!appResources.getBoolean(R.bool.enable_rss_sharing)) {
                    // Hide share button if sharing of RSS articles is disabled
                    share.setVisibility(View.GONE);
                }
            }
        }
        Application.isDebug();
        mScreenOnOffReceiver = getScreenOnOffReceiver();

        // Both values come from the intent or the saved state through ActivityUtility.get; the
        // list must be non-null because its size and items are read below.
        mRssList = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_RSS_LIST);
        mSource = ActivityUtility.get(getIntent(), savedInstanceState, TRACKING_SOURCE);

        mPager = findViewById(R.id.rss_pager);
        mPager.setBackgroundColor(appResources.getColor(R.color.white));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mPreviousRssPosition != position) {
                    trackRssOpened(position);
                    mPreviousRssPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Fullscreen and keep-screen-on suit reading. NOT_TOUCH_MODAL lets touches outside the
        // window pass to what is behind it, and WATCH_OUTSIDE_TOUCH also delivers them here as
        // ACTION_OUTSIDE, which onTouchEvent turns into a back press.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        int currentPosition = 0;

        if (mSavedInstanceState == null) {
            // The instance state is not saved so check for GUID

            final String guid = getIntent().getStringExtra(EXTRA_GUID);
            // Takes the first item whose GUID equals the extra, e.g. a match at index 2 of 5
            // starts on page 2; with no match the start page stays 0.
            int size = mRssList.size();
            for (int i = 0; i < size; i++) {
                FullRSS rss = mRssList.get(i);
                if (rss.getGUID().equals(guid)) {
                    currentPosition = i;
                    break;
                }
            }

            if (currentPosition >= 0) {
                // Positions the pager before any adapter exists, so that setAdapter below opens on
                // the matched page.
                mPager.setCurrentItemWhenAdapterIsNull(currentPosition);
            }

        } else {
            // Value written by onSaveInstanceState from the pager's current item, or 0 if it is
            // absent.
            currentPosition = mSavedInstanceState.getInt(EXTRA_POSITION, 0);
        }

        mAdapter = new RssPagerAdapter(getSupportFragmentManager(), mRssList);

        mPager.setAdapter(mAdapter);

        // Only a fresh start on page 0 is tracked and flagged here; for any other start page, and
        // after recreation, mOpeningTracked stays false and the onStart that follows tracks the
        // current item instead.
        if (mSavedInstanceState == null) {
            if (currentPosition == 0) {
                trackRssOpened(currentPosition);
                mOpeningTracked = true;
            }
        }
        // Set after setAdapter so that a later onPageSelected for the same page does not report it
        // again.
        mPreviousRssPosition = currentPosition;


        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_SCREEN_ON);

        // Paired with the unregister in onDestroy, since the receiver is an inner object that
        // holds this activity.
        registerReceiver(mScreenOnOffReceiver, filterScreen);


    }

    @Override
    protected int getNavigationIcon() {
        return isFloatingWindow() ? R.drawable.ic_close_white_24dp : R.drawable.ic_arrow_back;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenOnOffReceiver);
    }

    public BroadcastReceiver getScreenOnOffReceiver() {
        // Each screen-on counts the page in view as opened again; screen-off is in the filter but
        // causes nothing here.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    trackRssOpened(mPager.getCurrentItem());
                }

            }
        };
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Close when touched outside the window
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Returning true marks the event as handled, so super never sees it.
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }


    private void trackRssOpened(int position) {
        // position must be a valid index into mRssList, otherwise get throws.
        final FullRSS rss = mRssList.get(position);
        TrackingUtilities.INSTANCE.trackRSS(rss);
    }

    public void createShareIntent() {
        // The adapter only knows the fragments it has registered, so null means the page has no
        // live fragment and sharing is skipped without feedback.
        RssDetailFragment frag = (RssDetailFragment) mAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (frag != null) {
            frag.displayShareDialog();
        }
    }

    public void setNewZoomValue(int increase) {
        // Covers every fragment the adapter holds, not only the visible one, so neighbouring pages
        // already show the new size when swiped to. The cast assumes every page is an
        // RssDetailFragment.
        SparseArray<Fragment> fragments = mAdapter.getRegisteredFragments();
        for (int i = 0; i < fragments.size(); i++) {
            RssDetailFragment rssFrag = (RssDetailFragment) fragments.get(fragments.keyAt(i));
            if (rssFrag != null) {
                rssFrag.setTextZoom(increase);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the page after recreation.
        outState.putInt(EXTRA_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks again every time the activity becomes visible, for example when returning from
        // another screen, except for the page onCreate has just tracked.
        if (!mOpeningTracked) {
            trackRssOpened(mPager.getCurrentItem());
        }
        // Cleared on every start, so only the first onStart after onCreate can be skipped.
        mOpeningTracked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts the screen as opened on every resume, apart from the per-item tracking.
        TrackingUtilities.INSTANCE.trackScreenOpening("RSS");
        // Hide the platform action bar if present
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Runs only when a platform action bar exists; the toolbar from getActionBarToolbar is
            // a separate widget and stays visible.
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            actionBar.hide();
        }

        L.d(TAG, "onResume done");
    }

    public void onUserInteraction() {
        // Any key, touch or trackball interaction restarts the engagement timer; nothing happens
        // when no handler is set.
        TrackingUtilities.EngagementDurationHandler engagementDurationHandler = TrackingUtilities.INSTANCE.getEngagementDurationHandler();
        if (engagementDurationHandler != null) {
            engagementDurationHandler.resetEngagementTimer();
        }
    }

    private boolean isFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // Floating only when the attribute resolves and its data is non-zero, so an unset
        // attribute counts as not floating; this picks the navigation icon.
        return theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, typedValue, true)
                && typedValue.data != 0;
    }

    public void onBackPressed() {
        final boolean consumed;
        // The current page's fragment gets the back press first. Only when it does not consume it,
        // or when no fragment is registered for that page, does the activity's default back
        // handling run.
        RssDetailFragment fragment = (RssDetailFragment) mAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (fragment != null) {
            consumed = fragment.backPressed();
        } else {
            consumed = false;
        }

        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean consumed;
        // Left and right step the pager by one page, slash and minus both shrink the text by 10,
        // and every other key goes to the default handling.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mPager.setCurrentItem(mPager.getCurrentItem() -1);
                consumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mPager.setCurrentItem(mPager.getCurrentItem() +1);
                consumed = true;
                break;
            case KeyEvent.KEYCODE_SLASH:
                consumed = true;
                setNewZoomValue(-10);
                break;
            case KeyEvent.KEYCODE_MINUS:
                consumed = true;
                setNewZoomValue(-10);
                break;
            default:
                consumed = super.onKeyUp(keyCode, keyEvent);
                break;
        }
        return consumed;
    }

    @Override
    public void injectDaggerComponent() {
        // Fills this activity's injected fields from the app-wide component.
        GenericComponentWrapper.Companion.getGenericComponent(this.getApplication()).inject(this);
    }
}
