package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.third.BonusChildFragment;

/**
 * One BonusChildFragment a title; the page's position is its filter (0 all, 1 interest coupon
 * bonus, 2 invite bonus, 3 bonus used).
 */
public class BonusPagerFragmentAdapter extends FragmentPagerAdapter {
    private String[] mTitles;

    public BonusPagerFragmentAdapter(FragmentManager fm, String... titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The position itself is the filter, so titles must come in filter order; a fifth title
        // would pass 4.
        return BonusChildFragment.newInstance(position);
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
