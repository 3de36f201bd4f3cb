/*
 * Holds coupon tab titles and builds one fragment per title. Position decides the fragment type,
 * and the titles only give the count and the labels.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.ui.fragment.third.CurrentCouponFragment;
import com.dalvevel.MagicCard.ui.fragment.third.RegularCouponFragment;

/**
 * Page 0 is the current-product coupons, every other page the regular ones; titles in page order.
 */
public class CouponPagerFragmentAdapter extends FragmentPagerAdapter {
    private String[] mTitles;

    public CouponPagerFragmentAdapter(FragmentManager fm, String... titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made for each page requested. Position 0 gives the current-product
        // list, and any other position gives the regular list.
        return position == 0 ? CurrentCouponFragment.newInstance() : RegularCouponFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count is the number of titles passed in, so three titles would give one current
        // page and two regular pages.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
