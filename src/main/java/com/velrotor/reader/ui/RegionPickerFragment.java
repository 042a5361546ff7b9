/*
 * Shows the region picker as a vertical list backed by RegionAdapter and passes taps to the host
 * activity, which onAttach requires to implement RegionPickerCallBack. onAttach stores the host as
 * the callback before onCreateView hands it to the adapter. The list scrolls to the selected
 * region once after its first layout, and again each time the page becomes visible to the user.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;
import com.velrotor.reader.view.DividerItemDecoration;

public class RegionPickerFragment extends Fragment implements KioskFragment, NotifyKioskContent {

    public static RegionPickerFragment newInstance() {
        return new RegionPickerFragment();
    }

    private final static String TAG = RegionPickerFragment.class.getSimpleName();

    private RegionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RegionPickerCallBack mCallBack;

    /**
     * Implemented by the host. newRegionSelected gets a region other than the current one;
     * sameRegionSelected gets a tap on the current one.
     */
    public interface RegionPickerCallBack {
        void newRegionSelected(int id, String title);
        void sameRegionSelected();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, so both the list and the adapter
        // are checked first.
        if (isVisibleToUser && mRecyclerView != null && mAdapter != null) {
            final int currentRegion = mAdapter.getScrollPositionOfSelectedRegion();
            mRecyclerView.smoothScrollToPosition(currentRegion);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regionpicker_fragment, parent, false);

        mRecyclerView = view.findViewById(R.id.regionpicker_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(parent.getContext(), LinearLayoutManager.VERTICAL));
        // mCallBack was set in onAttach, which runs before onCreateView.
        mAdapter = new RegionAdapter(mCallBack);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the scroll runs only once, after the list
                // has been laid out.
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int currentRegion = mAdapter.getScrollPositionOfSelectedRegion();
                mRecyclerView.smoothScrollToPosition(currentRegion);
                return true;
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        return Application.getVR().getString(R.string.toregion);
    }

    @Override
    public void notifyKioskFragmentReset() {

    }

    @Override
    public void notifyKioskFragmentSelected() {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set the same callback, so running both leaves the same value. A
        // host without the interface fails at once here.
        if (context instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RegionPickerCallBack");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement RegionPickerCallBack");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference. The adapter keeps the callback it was built with.
        mCallBack = null;
    }

}
