/*
 * Feeds a fixed list of tip pages to a view pager and stamps each page with its position the first
 * time the pager asks for it.
 */
package com.renrinex.deviceStatus.statusHint.hintPages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the tips dialog; each page gets its position as its tip index.
 */
public class HintFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<HintContentFragment> fragments;

    public HintFragmentAdapter(FragmentManager fragmentManager, List<HintContentFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        HintContentFragment fragment = fragments.get(position);
        // Only the first call sets the index, so page 2 keeps index 2 even when the pager asks for
        // it again.
        fragment.setPageIndex(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
