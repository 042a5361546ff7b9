/*
 * Lists library search results with sticky headers, taking the query and results from the
 * activity-scoped LibraryViewModel that the library grid shares. The adapter is built once in
 * onCreate and attached to each new view, and it is detached again in onDestroyView. The host
 * calls updateSearchResults or removeSearchResultsFromView after the model changes. An overlay
 * shows either the empty-search text or a no-results text. Scrolling clears focus from the host's
 * search view.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

public class LibrarySearchFragment extends Fragment {

    private LibraryViewModel mViewModel;
    private LinearLayoutManager mLayoutManager;
    private LibraryCardSearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mWaterMarkOverLay;

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    public void updateSearchResults() {
        if (mAdapter != null) {
            mAdapter.setSearchQuery(mViewModel.getSearchQuery());
            mAdapter.notifyDataSetChanged();
        }

        // Needs onCreateView to have run when there are no results, because the overlay is used
        // without a null check. The no-results text is set after toggleWaterMarkOverlay, which
        // always writes the empty-search text, so that it is the text that stays.
        if (mViewModel.getSearchResults().size() == 0) {
            toggleWaterMarkOverlay(true);
            TextView text = mWaterMarkOverLay.findViewById(R.id.no_search_items_text);
            text.setText(Application.getVR().getString(R.string.search_no_results));
        } else {
            toggleWaterMarkOverlay(false);
        }
    }

    /**
     * A null query clears the adapter's query, and the overlay comes back with the empty-search
     * text.
     */
    public void removeSearchResultsFromView() {
        if (mAdapter != null) {
            mAdapter.setSearchQuery(null);
            mAdapter.notifyDataSetChanged();
        }
        toggleWaterMarkOverlay(true);
    }

    public void toggleWaterMarkOverlay(boolean shouldShow) {
        if (mWaterMarkOverLay != null) {
            mWaterMarkOverLay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            // The text is reset to the empty-search text on every call, when hiding as well as
            // when showing.
            TextView text = mWaterMarkOverLay.findViewById(R.id.no_search_items_text);
            text.setText(Application.getVR().getString(R.string.empty_search_watermark_text));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(LibraryViewModel.class);
        // Built here rather than in onCreateView so that it outlives view recreation. It lists the
        // model's results and starts from the query already stored.
        mAdapter = new LibraryCardSearchAdapter(mViewModel.getSearchResults(), getActivity());
        mAdapter.setSearchQuery(mViewModel.getSearchQuery());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_search, container, false);
        mWaterMarkOverLay = view.findViewById(R.id.search_empty_state_layout);
        mRecyclerView = view.findViewById(R.id.library_search_recycler_view);
        // A layout manager serves one RecyclerView only, so each new view gets its own.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The activity is null once the fragment is detached, and only a LibraryActivity
                // has a search view to clear.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LibraryActivity) {
                    ((LibraryActivity) activity).clearSearchViewFocus();
                }
            }
        });

        // The decoration reads its header data from the same adapter as the list.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);

        // Only an empty result list changes the overlay here. Otherwise it keeps the layout's own
        // visibility. A query long enough to have been searched shows the no-results text.
        if (mViewModel.getSearchResults().size() == 0) {
            toggleWaterMarkOverlay(true);
            // With no query or one shorter than three characters, the overlay keeps the
            // empty-search text.
            if (mViewModel.getSearchQuery() != null && mViewModel.getSearchQuery().length() >= 3) {
                ((TextView) mWaterMarkOverLay.findViewById(R.id.no_search_items_text)).setText(Application.getVR().getString(R.string.search_no_results));
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so the old RecyclerView is detached from it.
        mRecyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
