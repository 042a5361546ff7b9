/*
 * Lists RSS articles in a tabbed pager whose adapter is built from the feed items and their
 * distinct categories, with a progress bar shown while the feed loads. loadData parses the feed
 * off the main thread, queues a separate save, drops uncached items when offline and builds
 * RssFragmentAdapter. onPostExecute then shows the empty state or wires up the pager and the tab
 * strip. The toolbar hides on scroll: setupScrollListenerOnCurrentFragment moves the auto-hide
 * listener to the current page's list whenever a page is selected or the current page's fragment
 * is created. Results from the login and detail screens are routed back to the current page.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.RSSItem;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RssActivity extends BaseActivity {
    private static final String TAG = RssActivity.class.getSimpleName();

    private ViewPager mViewPager;
    private RssFragmentAdapter mAdapter;
    private ProgressBar mProgressBar;
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        // Turns off the enter animation; onBackPressed does the same for the exit.
        overridePendingTransition(0, 0);
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.rss);
        mAnimateStatusBarColorWhenHidingToolBar = false;
        initToolBarAutoHide();

        mProgressBar = findViewById(R.id.progress_bar);
        mViewPager = findViewById(R.id.rss_view_pager);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);

        // Tab setup is skipped when the layout has no tab strip.
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setCustomTabView(R.layout.rss_tab_indicator, android.R.id.text1);
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.rss_tab_selected_strip));
            mSlidingTabLayout.setOnPageChangeListener(getPageChangeListener());
        }

        // Hidden again in onPostExecute, whatever the load result.
        mProgressBar.setVisibility(View.VISIBLE);

        loadData();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("RSSList");
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    /**
     * Slides the header bar up by the toolbar's bottom edge to hide it, or back to 0 to show it,
     * over 300 ms.
     */
    @Override
    protected void onToolBarAutoShowOrHide(boolean show) {
        View mHeaderbarView = findViewById(R.id.headerbar);
        View mActionbarView = findViewById(R.id.toolbar_actionbar);
        if (show) {
            mHeaderbarView.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            mHeaderbarView.animate().translationY(-mActionbarView.getBottom()).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_rss";
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // A new page brings a new list, so the auto-hide listener moves to it and the
                // toolbar is shown again.
                setupScrollListenerOnCurrentFragment();
                autoShowOrHideToolBar(true);
                // Announces the selected tab's title.
                mSlidingTabLayout.announceForAccessibility(mAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };
    }

    /**
     * Parsing runs in doInBackground off the main thread; all view changes happen in onPostExecute
     * on the main thread. A null result means the parse threw an IOException.
     */
    private void loadData() {
        new AsyncTask<Void, Void, RssFragmentAdapter>() {

            @Override
            protected RssFragmentAdapter doInBackground(Void... voids) {
                try {
                    FullRSSParser fullRSSParser = FullRSS.getFullRSSItems();


                    // A copy, so filtering offline items below leaves the parser's list intact.
                    // Typed as RssFragmentAdapter's List<FullRSS>.
                    List<FullRSS> rssItemList = new ArrayList<>(fullRSSParser.getFullRSSItems());

                    // Queued as a separate task, so storage writes do not hold up building the
                    // adapter.
                    saveItems(fullRSSParser);

                    //filter offline cached items only
                    if(!NetworksUtility.isNetworkAvailable()){
                        ListIterator<FullRSS> i = rssItemList.listIterator();
                        while(i.hasNext()) {
                            RSSItem item = i.next();

                            //check cache item exists
                            String localName = item.getLocalName();
                            if (!Storage.getInstance().doesFileExists(localName)) {
                                i.remove();
                            }
                        }
                    }

                    // Distinct categories in first-seen order. For example, items in A, B, A give
                    // [A, B].
                    List<String> categoryList = new ArrayList<>();

                    if (rssItemList.size() > 0) {
                        for (RSSItem rssItem : rssItemList) {
                            if (!categoryList.contains(rssItem.getCategory())) {
                                categoryList.add(rssItem.getCategory());
                            }
                        }
                    }

                    return new RssFragmentAdapter(getSupportFragmentManager(), rssItemList, categoryList);
                } catch (IOException e) {
                    L.e(TAG, "IOException: " + e.getMessage(), e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(RssFragmentAdapter adapter) {
                mProgressBar.setVisibility(View.GONE);
                mAdapter = adapter;
                // A failed load (null) and an empty feed both show the empty-state layout.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    View emptyLayout = findViewById(R.id.rss_empty_state_layout);
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (mAdapter != null) {
                    // Fragments are created after setAdapter, so this listener attaches auto-hide
                    // once the current page's fragment exists.
                    mAdapter.addItemInstantiatedListener(new RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener() {
                        @Override
                        public void onItemInstantiated(int position) {
                            if (position == mViewPager.getCurrentItem()) {
                                setupScrollListenerOnCurrentFragment();
                            }
                        }
                    });
                    // The tab strip stays hidden when there is only a single page.
                    if (mAdapter.getCount() > 1) {
                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                    }
                    mViewPager.setAdapter(mAdapter);
                    mSlidingTabLayout.setViewPager(mViewPager);
                }
            }
        }.execute();
    }


    /**
     * The caller does not wait for the save. An IOException inside the task is only logged there.
     */
    private void saveItems(final FullRSSParser parser) throws IOException {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FullRSS.saveRSSItemsToStorage(parser);
                } catch (IOException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Clears the scroll listener on every registered page's list, then enables auto-hide on the
     * current page alone, so only the visible list drives the toolbar. Positions with no
     * registered fragment are skipped.
     */
    public void setupScrollListenerOnCurrentFragment() {

        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment fragment = mAdapter.getRegisteredFragment(i);
            if (fragment != null && fragment instanceof RssContentFragment) {
                RecyclerView articlesRecyclerView = ((RssContentFragment) fragment).getRecyclerView();
                if (articlesRecyclerView != null) {
                    articlesRecyclerView.setOnScrollListener(null);
                }
            }
        }
        int position = mViewPager.getCurrentItem();
        Fragment fragment = mAdapter.getRegisteredFragment(position);
        if (fragment != null && fragment instanceof RssContentFragment) {
            RecyclerView articlesRecyclerView = ((RssContentFragment) fragment).getRecyclerView();
            if (articlesRecyclerView != null) {
                L.v(TAG, "Enabling toolbar auto hide for position " + position);
                enableToolBarAutoHide(articlesRecyclerView);
            } else {
                L.w(TAG, "Null when enabling toolbar auto hide for position " + position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the nav drawer is refreshed and the detail screen opens with the returned
        // extras under RC_VIEW_RSS. Otherwise the spinner is turned off.
        if (requestCode == RC_LOGIN_BUY) {
            setSpinnerState(true);
            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                Intent i = new Intent(this,RssDetailActivity.class);
                i.putExtras(data.getExtras());
                startActivityForResult(i, KioskActivity.RC_VIEW_RSS);

            } else {
                setSpinnerState(false);
            }
        }

        // Forwards the detail screen's result to the fragment of the page currently shown.
        if(requestCode == KioskActivity.RC_VIEW_RSS){
            if (mAdapter != null && mViewPager != null) {
                Fragment fragment = mAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof RssContentFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }


    }

    /**
     * Injects this activity's dependencies through the application's generic component.
     */
    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
