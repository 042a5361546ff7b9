/*
 * Shows a grid of titles. onCreate takes the grid span count from integer resources by screen size
 * and orientation and turns the archive off. onCreateView inflates the grid layout, prepares the
 * views and scroll listener, then starts the titles fetch. The fetch keeps each title's
 * provisional, orders them by date or by the configured title list, replaces the contents of
 * mProvisionals with the result, and calls setupAdapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = "KioskTitleFragment";

    private VolatileResources mResources;

    public static KioskTitleFragment newInstance(Bundle bundle) {
        KioskTitleFragment kioskTitleFragment = new KioskTitleFragment();
        kioskTitleFragment.setArguments(bundle);
        return kioskTitleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = Application.getVR();
        // Four resource values cover big screen or not, each in landscape or portrait.
        if (Screen.isBigScreen()) {
            mAmountOfGridSpans = Screen.isInLandscape() ?
                    mResources.getInteger(R.integer.title_grid_span_tablet_landscape) : mResources.getInteger(R.integer.title_grid_span_tablet_portrait);
        } else {
            mAmountOfGridSpans = Screen.isInLandscape() ?
                    mResources.getInteger(R.integer.title_grid_span_phone_landscape) : mResources.getInteger(R.integer.title_grid_span_phone_portrait);
        }
        // Set after super.onCreate, so this replaces any value assigned there.
        mArchiveEnable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);
        initiateVariables(view);
        setupOnScrollListener();

        executeFetchingTitlesRx();

        return view;
    }

    protected void executeFetchingTitlesRx() {
        // Fetched on the io scheduler; results come back on the main thread because setupAdapter
        // works with views. bindToLifecycle ties the subscription to the fragment's lifecycle.
        // Without titles, the first kiosk's titles are fetched, as the sort below falls back to.
        kioskRepository.getTiles(Arrays.asList(mTitles == null || mTitles.length == 0 ? UserConfig.getTitlesFromFirstKiosk() : mTitles))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(titles -> {
                    // Titles without a provisional are dropped, so the grid can hold fewer items
                    // than titles were fetched.
                    ArrayList<ProvisionalKt.ProvisionalItem> provisionalItems = new ArrayList<>();
                    for(TitleItem title : titles.getTitles()) {
                        if(title.getProvisional() != null) {
                            provisionalItems.add(title.getProvisional());
                        }
                    }
                    // A value in mConfig overrides the boolean resource default.
                    boolean sortNewestFirst = mConfig.optBoolean("title_sort_newest_first",
                            mResources.getBoolean(R.bool.title_sort_newest_first)
                    );
                    if (sortNewestFirst) {
                        // Comparing p2 against p1 puts the newest publication date first.
                        Collections.sort(provisionalItems, (p1, p2) -> p2.getPublicationDate().compareTo(p1.getPublicationDate()));
                    } else {
                        // Uses the same fallback as the fetch, so the order follows the list of
                        // titles that was requested.
                        boolean titlesIsEmpty = (mTitles == null || mTitles.length == 0);
                        List<String> listOfTitles = Arrays.asList(!titlesIsEmpty ? mTitles : UserConfig.getTitlesFromFirstKiosk());
                        Collections.sort(provisionalItems,
                                (p1, p2) -> {
                                    String firstTitle = (p1.getCustomer() + "/" + p1.getFolderId());
                                    String secondTitle = (p2.getCustomer() + "/" + p2.getFolderId());
                                    // Items sort by the position of their customer/folderId key in
                                    // the list, and a key not in the list gets -1. Example: with
                                    // the list [a/1, b/2], a/1 (0) comes before b/2 (1), and an
                                    // unlisted c/3 (-1) comes before both.
                                    return listOfTitles.indexOf(firstTitle) - listOfTitles.indexOf(secondTitle);
                                });
                    }
                    // The list is cleared and refilled in place, so anything holding this same
                    // list object sees the new contents.
                    mProvisionals.clear();
                    mProvisionals.addAll(provisionalItems);

                    setupAdapter();
                }, e -> {
                    // Any error is only logged; mProvisionals and the adapter stay as they were.
                    L.e(TAG, "IOException: " + e.getMessage(), e);
                });
    }

    /**
     * This page always reports an empty title.
     */
    public String getTitle() {
        return "";
    }
}
