package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.first.BillFragment;

/**
 * Tabs of the current product's capital details: page i is BillFragment.newInstance(i) (0 all
 * flows, 1 money put in, 2 daily income, 3 redeem orders), so the titles must come in that order.
 */
public class CapitalPagerFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTitles;

    public CapitalPagerFragmentAdapter(FragmentManager fm, String... titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The position goes straight to the fragment as its list kind, so reordering the titles
        // changes what each tab shows.
        return BillFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
