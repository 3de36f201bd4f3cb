package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.second.CurrentInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.second.DirectInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.second.RegularInvestFragment;

/**
 * Pages of the invest tab, one per title, chosen by the title's text: "零钱卡" the current plan,
 * "定存卡" the regular plans, anything else ("直投") the direct loans. The icons are kept per tab.
 */
public class InvestPagerFragmentAdapter extends FragmentPagerAdapter {

    private int[] mIcons;
    private String[] mTitles;

    public InvestPagerFragmentAdapter(FragmentManager fm, int[] icons, String... titles) {
        super(fm);
        mIcons = icons;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Chosen by text, not position, so titles may come in any order; an unknown or misspelt
        // title falls through to the direct page.
        return "零钱卡".equals(mTitles[position]) ? CurrentInvestFragment.newInstance()
                : "定存卡".equals(mTitles[position]) ? RegularInvestFragment.newInstance()
                : DirectInvestFragment.newInstance();
    }

    @Override
    public int getCount() {
        // One page per title; the icon array is not counted.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
