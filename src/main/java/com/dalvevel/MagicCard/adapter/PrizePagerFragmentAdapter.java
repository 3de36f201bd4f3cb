/*
 * Supplies the pages of a ViewPager of prize lists: the page count and tab titles come from the
 * titles varargs, and the url, type, term and investMoney passed in are forwarded to each page's
 * fragment factory.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.second.PrizesCouponFragment;
import com.dalvevel.MagicCard.ui.fragment.second.PrizesPacketsFragment;

public class PrizePagerFragmentAdapter extends FragmentPagerAdapter {
    private String url,type,investMoney;
    private int term;
    private String[] mTitles;

    public PrizePagerFragmentAdapter(FragmentManager fm, String url, String type, int term, String investMoney, String... titles) {
        super(fm);
        mTitles = titles;
        this.url = url;
        this.type = type;
        this.term = term;
        this.investMoney = investMoney;
    }

    @Override
    public Fragment getItem(int position) {

        // Only position 0 gets the packets fragment; every other position gets a coupon fragment,
        // so with three titles pages 1 and 2 would both be coupon lists.
        return position == 0 ? PrizesPacketsFragment.newInstance(type, term, investMoney) : PrizesCouponFragment.newInstance(url, type, term);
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
