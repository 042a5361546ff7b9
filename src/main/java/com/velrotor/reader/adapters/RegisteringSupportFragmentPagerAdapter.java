/*
 * Records each fragment by position when instantiateItem returns it and forgets it in destroyItem.
 * After recording, it calls every added listener with the position. Listeners are kept in the
 * order they were added and are never removed, so a listener added twice is called twice. A
 * listener can hear of the same position again whenever the pager instantiates that item anew.
 */
package com.velrotor.reader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragments the pager currently holds, by position, and tells listeners each time a
 * page's fragment is instantiated.
 */
public abstract class RegisteringSupportFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();
    private final List<RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener> mListeners = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public RegisteringSupportFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        // Listeners run after the fragment is registered, so getRegisteredFragment(position)
        // inside the callback already returns it.
        for (RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener listener : mListeners) {
            listener.onItemInstantiated(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }

    public void addItemInstantiatedListener(RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener listener) {
        mListeners.add(listener);
    }
}
