/*
 * Shows the user's downloaded catalogs in a grid and keeps each cell's download state current. The
 * activity-scoped LibraryViewModel supplies catalogs and top-story covers. onActivityCreated
 * passes them, together with any selection positions saved in the bundle, to createAdapter, which
 * builds a LibraryItemAdapter whose callbacks go to the hosting LibraryActivity. A local broadcast
 * receiver, alive from onCreate until onDestroy, finds a catalog's cell by stable item id and
 * updates its progress and download button. Options-menu items and the public methods switch the
 * adapter into delete mode, select items and delete them.
 */
package com.velrotor.reader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewHolder;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * The host must be a LibraryActivity, because createAdapter and onCreateOptionsMenu cast
 * getActivity() to it.
 */
public class LibraryFragment extends BaseFragment {
    private static final String TAG = "LibraryFragment";
    /**
     * Bundle key for the adapter's selected positions: onSaveInstanceState writes it and
     * onActivityCreated reads it back after recreation.
     */
    public static final String DELETE_POSITIONS = "delete_positions";
    /**
     * Set by createAdapter from the catalog count; while true, onCreateOptionsMenu adds no menu
     * items.
     */
    private boolean mLibraryIsEmpty = false;

    private RecyclerView mRecyclerView;
    private LibraryItemAdapter mAdapter;
    private View mWaterMarkOverlay;
    private LibraryViewModel mViewModel;

    private BroadcastReceiver mDownloadInfoReceiver;
    @Inject
    AuthenticateManager authenticateManager;

    public LibraryFragment() {
    }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void injectDaggerComponent() {
        // Fills the injected fields from the application's generic component; createAdapter hands
        // authenticateManager to the adapter, so this must have run first.
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment of the same activity that asks for
        // LibraryViewModel this way, including LibrarySearchFragment, gets one shared instance.
        mViewModel = new ViewModelProvider(getActivity()).get(LibraryViewModel.class);

        // Registered here and unregistered only in onDestroy, so a recreated view adds no second
        // receiver. The filter lists exactly the two actions that onReceive handles.
        mDownloadInfoReceiver = getDownloadProgressReceiver();
        IntentFilter intentFilter = new IntentFilter("com.velrotor.reader.action.PAGE_DOWNLOADED");
        intentFilter.addAction("com.velrotor.reader.action.DOWNLOAD_STATUS");
        LocalBroadcastManager.getInstance(Application.getAppContext()).registerReceiver(mDownloadInfoReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.library_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.library_recycler_view);
        // Two columns by default. Small screens go to three in landscape. Big two-panel screens
        // use three in portrait and four in landscape. Other big screens use three in landscape
        // and stay at two in portrait.
        int numLayoutColumns = 2;

        // Should more columns be added in the grid?
        if (Screen.isBigScreen()) {
            if (Screen.hasTwoPanels()) {
                if (Screen.isInLandscape()) {
                    numLayoutColumns = 4;
                } else {
                    numLayoutColumns = 3;
                }
            } else if (Screen.isInLandscape()) {
                numLayoutColumns = 3;
            }
        } else if (Screen.isInLandscape()) {
            numLayoutColumns = 3;
        }

        RecyclerView.LayoutManager layoutManager;

        // Tablets get a uniform grid; other devices get a vertical staggered grid, where cells of
        // different heights pack without row gaps.
        if (appResources.isTablet()) {
            layoutManager = new GridLayoutManager(Application.getAppContext(), numLayoutColumns);
        } else {
            layoutManager = new StaggeredGridLayoutManager(numLayoutColumns, StaggeredGridLayoutManager.VERTICAL);
        }

        layoutManager.generateDefaultLayoutParams();
        mRecyclerView.setLayoutManager(layoutManager);
        mWaterMarkOverlay = view.findViewById(R.id.library_empty_state_layout);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<Integer> listOfPositionsToRestore;
        // On a first start there is no saved selection, so the adapter gets an empty list rather
        // than null.
        if (savedInstanceState != null) {
            listOfPositionsToRestore = (ArrayList<Integer>) savedInstanceState.getSerializable(DELETE_POSITIONS);
        } else {
            listOfPositionsToRestore = new ArrayList<>();
        }

        createAdapter(
                mViewModel.getCatalogs(),
                mViewModel.getTopStories(),
                listOfPositionsToRestore);
    }

    public void createAdapter(
            final List<Catalog> catalogs,
            final HashMap<Long, TopStoryCoverData> topStoryCoverData,
            final ArrayList<Integer> listOfPositionsForToRestoreSelectedStates) {
        // Computed before invalidateOptionsMenu below, so the rebuilt menu already sees whether
        // the library is empty.
        mLibraryIsEmpty = catalogs.size() == 0;
        mAdapter = new LibraryItemAdapter(catalogs, topStoryCoverData, listOfPositionsForToRestoreSelectedStates, authenticateManager);
        // Selection and deletion callbacks go to the activity; a host of any other type makes this
        // cast throw ClassCastException.
        mAdapter.setCallbackListener((LibraryActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // Makes onCreateOptionsMenu run again, so the menu appears or disappears to match the new
        // catalog list.
        getActivity().invalidateOptionsMenu();
        // Looks the text up in the activity's view hierarchy, not the fragment's view, and sets it
        // even when the library has catalogs.
        TextView view = getActivity().findViewById(R.id.no_library_items_download_text);
        String emptyCollectionWatermarkText = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_library_items_downloaded);
        view.setText(emptyCollectionWatermarkText);

        // Only an empty library changes the overlay here; a non-empty one leaves the overlay as it
        // was.
        if (mLibraryIsEmpty) {
            toggleWaterMarkOverlay(true);
        }
    }


    public void toggleWaterMarkOverlay(boolean shouldShow) {
        // Null before onCreateView has run, and then the call does nothing.
        if (mWaterMarkOverlay != null) {
            mWaterMarkOverlay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        LibraryActivity listener = (LibraryActivity) getActivity();
        // Do not add menu if search view is added to menu
        if (listener != null &&
                !mLibraryIsEmpty &&
                listener.getStateOfLibrary() != LibraryActivity.StateOfLibrary.SEARCHING) {
            inflater.inflate(R.menu.library_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items turn delete mode on, and select-all also marks every item; either way the
        // result comes from super.
        if (id == R.id.library_selected_items) {
            mAdapter.toggleDeletingModeActive(true);
        } else if (id == R.id.library_select_all) {
            mAdapter.toggleDeletingModeActive(true);
            selectAllItems();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter's selected positions go into the bundle so that onActivityCreated can
        // restore them after recreation.
        outState.putSerializable(DELETE_POSITIONS, mAdapter.getListOfPositionsToRestoreDeletingState());
    }

    protected BroadcastReceiver getDownloadProgressReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cell id mixes the catalog number and the customer's hash: catalog 5 with a
                // customer whose hashCode is 100 gives 5 * 31 + 100 = 255. A missing catalog extra
                // counts as -1, and the lookups below find a cell only when this equals the stable
                // id the adapter gives it.
                String customer = intent.getStringExtra("customer");
                int catalog = intent.getIntExtra("catalog", -1);
                int id = catalog * 31 + customer.hashCode();
                if (intent.getAction().equals("com.velrotor.reader.action.PAGE_DOWNLOADED")) {
                    final int pagesDownloaded = intent.getIntExtra("pages_downloaded", -1);
                    final int pagesTotal = intent.getIntExtra("pages_total", 0);
                    boolean success = intent.getBooleanExtra("success", false);

                    // Failed page reports change nothing. The holder is null when the cell is off
                    // screen or not bound, and then no update is made.
                    if (success && mRecyclerView != null) {
                        LibraryViewHolder viewHolder = (LibraryViewHolder) mRecyclerView.findViewHolderForItemId(id);
                        if (viewHolder != null) {
                            viewHolder.setDownloadProgress(pagesDownloaded, pagesTotal);
                            // The first page triggers a full rebind of the cell; later pages only
                            // update its progress in place.
                            if (pagesDownloaded == 1) {
                                mRecyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        }
                    }
                }
                // A separate if, not else-if, because each action is tested on its own. Both
                // actions come from the filter registered in onCreate.
                if (intent.getAction().equals("com.velrotor.reader.action.DOWNLOAD_STATUS")) {
                    final boolean isDownloadRunning = intent.getBooleanExtra("download_running", false);
                    final boolean isDownloadComplete = intent.getBooleanExtra("download_complete", false);
                    // Unlike page reports, status reports are applied whatever their outcome. The
                    // cell's button shows only while the download is not complete.
                    if (mRecyclerView != null) {
                        LibraryViewHolder viewHolder = (LibraryViewHolder) mRecyclerView.findViewHolderForItemId(id);
                        if (viewHolder != null) {
                            L.d(TAG, "Download is running=" + isDownloadRunning + " and complete=" + isDownloadComplete);
                            viewHolder.setIsDownloading(isDownloadRunning);
                            viewHolder.setupDownloadButton();
                            viewHolder.setupDownloadVisible(!isDownloadComplete);
                        }
                    }
                }
            }
        };
    }

    /**
     * Does nothing before createAdapter has built the adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs createAdapter to have run, because mAdapter is used without a null check; the same
     * holds for deleteSelectedCatalogs.
     */
    public void selectAllItems() {
        mAdapter.selectAllItems();
    }

    public void deleteSelectedCatalogs() {
        mAdapter.deleteSelectedCatalogs();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter so that the RecyclerView lets go of it and its view holders.
        mRecyclerView.setAdapter(null);
        /** Unregister receiver again to avoid memory leak */
        LocalBroadcastManager.getInstance(Application.getAppContext()).unregisterReceiver(mDownloadInfoReceiver);

        super.onDestroy();
    }

    /**
     * Leaving delete mode also returns every cell to its normal look; nothing happens before the
     * adapter exists.
     */
    public void setDeletingMode(boolean isDeletingMode) {
        if (mAdapter != null) {
            mAdapter.setDeletingMode(isDeletingMode);

            if (!isDeletingMode) {
                mAdapter.resetAllViewItemsToNormalState();
            }
        }
    }
}
