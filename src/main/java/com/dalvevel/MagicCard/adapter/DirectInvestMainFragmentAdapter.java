/*
 * Supplies the pages of a tabbed detail screen for one investment row: page 0 gets the whole row,
 * page 1 a picture page and every later page an investment log, the last two keyed by the row's
 * id. The number of titles passed in sets the page count.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.ui.fragment.second.DirectInvestLogFragment;
import com.dalvevel.MagicCard.ui.fragment.second.PicturesFragment;
import com.dalvevel.MagicCard.ui.fragment.second.ProjectDetailsFragment;

public class DirectInvestMainFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTitles;
    private DirectInvestBean.DataBean.RowsBean rowsBean;

    public DirectInvestMainFragmentAdapter(FragmentManager fm, DirectInvestBean.DataBean.RowsBean rowsBean,String... titles) {
        super(fm);
        mTitles = titles;
        this.rowsBean = rowsBean;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 and up dereference rowsBean.id, so rowsBean must be non-null. With more than
        // three titles, each extra page is another log fragment.
        return position == 0 ? ProjectDetailsFragment.newInstance(rowsBean) : position==1?PicturesFragment.newInstance(rowsBean.id):DirectInvestLogFragment.newInstance(rowsBean.id);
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
