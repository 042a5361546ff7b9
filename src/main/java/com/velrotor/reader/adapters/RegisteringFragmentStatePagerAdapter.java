/*
 * Lets the fragments alive in the pager be looked up by position. instantiateItem records each
 * fragment the parent returns, and destroyItem drops it before the parent removes it. Only
 * positions the pager currently holds are present.
 */
package com.velrotor.reader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Keeps the fragments the pager currently holds, by position, so callers can reach a page.
 * Pages get setUserVisibleHint as they come and go.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Listener type the support adapter also uses; this class itself never calls it.
     */
    public interface OnItemInstantiatedListener {
        void onItemInstantiated(int position);
    }

    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    @SuppressWarnings("deprecation")
    public RegisteringFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a position the pager holds no fragment for.
        return mRegisteredFragments.get(position);
    }

    public SparseArray<Fragment> getRegisteredFragments() {
        // The live map itself is returned, so a caller's changes affect later lookups.
        return mRegisteredFragments;
    }
}
