package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.first.MKCurrentInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.first.MkDirectInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.first.MkRegularInvestFragment;

/**
 * Pages of "my investments", one per title, chosen by the title's text: "零钱卡" the current
 * holding, "定存卡" the regular orders, anything else ("魔卡直投") the direct holdings.
 */
public class MyInvestPagerFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTitles;

    public MyInvestPagerFragmentAdapter(FragmentManager fm, String... titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Chosen by text, not position; any title other than the two exact strings, misspelt ones
        // included, opens the direct holdings.
        return "零钱卡".equals(mTitles[position]) ? MKCurrentInvestFragment.newInstance()
                : "定存卡".equals(mTitles[position]) ? MkRegularInvestFragment.newInstance()
                : MkDirectInvestFragment.newInstance();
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
