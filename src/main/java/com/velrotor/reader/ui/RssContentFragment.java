/*
 * Shows a list of RSS items in a vertical staggered grid inside RssActivity. newInstance copies
 * the items into the fragment arguments, onCreate reads them back, and onCreateView builds the
 * RecyclerView with an RssContentAdapter. It also pads the list for the action bar and tabs, then
 * asks the activity to hook its scroll listener. The computed top clearance survives state saving,
 * and any activity result refreshes the read dimming on the cards.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class RssContentFragment extends Fragment {

    private static final String TAG = RssContentFragment.class.getSimpleName();

    private static final String EXTRA_RSS_ITEMS = "extra_rss_items";

    public static final String TOP_CLEARANCE = "top_clearance";

    private List<FullRSS> mRssItems;

    private RecyclerView mRecyclerView;
    private int mTopClearance;

    /**
     * Create a new instance of the rss content fragment.
     * @param rssItems The rss items we'd like to display.
     * @return The rss content fragment.
     */
    public static RssContentFragment newInstance(List<FullRSS> rssItems) {
        RssContentFragment rssContentFragment = new RssContentFragment();

        Bundle bundle = new Bundle();
        // Copying into an ArrayList stores a Serializable snapshot, so later changes to the
        // caller's list don't reach the fragment.
        bundle.putSerializable(EXTRA_RSS_ITEMS, new ArrayList<FullRSS>(rssItems));
        rssContentFragment.setArguments(bundle);

        return rssContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extract rss items.
        mRssItems = (List<FullRSS>) getArguments().getSerializable(EXTRA_RSS_ITEMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss_content, container, false);
        mRecyclerView = view.findViewById(R.id.rss_content_recycler_view);

        // The column count is read from an integer resource.
        int spanCount = Application.getVR().getInteger(R.integer.rss_content_span_count);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        RssActivity rssActivity = (RssActivity) getActivity();
        // The cast requires the host to be an RssActivity; without an attached activity, no view
        // is returned.
        if (rssActivity == null) {
            return null;
        }

        // Has to run after mRecyclerView is assigned, since it pads that view.
        setContentTopClearance(savedInstanceState);

        RssContentAdapter rssContentAdapter = new RssContentAdapter(rssActivity, mRssItems);
        mRecyclerView.setAdapter(rssContentAdapter);

        // Called only after the adapter is attached.
        rssActivity.setupScrollListenerOnCurrentFragment();

        return view;
    }

    public void updateRssTeasers() {
        if (mRecyclerView != null) {
            RssContentAdapter rssContentAdapter = (RssContentAdapter) mRecyclerView.getAdapter();

            if (rssContentAdapter != null) {
                rssContentAdapter.updateRssTeasers();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the clearance lets a recreated fragment reuse it instead of measuring the action
        // bar and tabs again.
        outState.putInt(TOP_CLEARANCE, mTopClearance);
    }

    public void setContentTopClearance(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Falls back to 0 when the saved state lacks the key.
            mTopClearance = savedInstanceState.getInt(TOP_CLEARANCE, 0);
        } else {
            int actionBarHeight = UIHelper.calculateActionBarSize(getActivity());

            View slidingTabs = getActivity().findViewById(R.id.sliding_tabs);

            boolean slidingTabsVisible = slidingTabs != null && slidingTabs.getVisibility() == View.VISIBLE;

            // Visible tabs add ResourcesUtilities.getActionBarHeight() to the bar height; for
            // example, a 56 bar and a return value of 48 give 104. Hidden or absent tabs leave
            // only the bar height.
            int combinedHeight = slidingTabsVisible ? (actionBarHeight + ResourcesUtilities.getActionBarHeight()) : actionBarHeight;

            mTopClearance = combinedHeight;
        }

        // The clearance is added on top of the existing top padding rather than replacing it.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop() + mTopClearance, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request or result code, refreshes the read dimming on the
        // cards.
        updateRssTeasers();
    }

    /**
     * Returns null until onCreateView has run.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
