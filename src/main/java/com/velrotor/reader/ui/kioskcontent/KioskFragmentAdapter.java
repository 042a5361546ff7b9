package com.velrotor.reader.ui.kioskcontent;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;

import java.util.List;

/**
 * Base of the kiosk pager's adapters. The tab layout reports each page selection here.
 */
public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {
    private boolean mAvoidRestore;

    public KioskFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list the pages were built from, as the activity held it.
     */
    public abstract List<ProvisionalKt.ProvisionalItem> getProvisionals();

    /**
     * Pages saved by an earlier adapter are then not restored into this one.
     */
    public void avoidRestore() {
        mAvoidRestore = true;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (!mAvoidRestore) {
            super.restoreState(state, loader);
        }
    }

    /**
     * The selected page is told it was selected; every other held page is reset.
     */
    public void onPageSelected(int position) {
        SparseArray<Fragment> fragments = getRegisteredFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment instanceof NotifyKioskContent) {
                if (fragments.keyAt(i) == position) {
                    ((NotifyKioskContent) fragment).notifyKioskFragmentSelected();
                } else {
                    ((NotifyKioskContent) fragment).notifyKioskFragmentReset();
                }
            }
        }
    }
}
