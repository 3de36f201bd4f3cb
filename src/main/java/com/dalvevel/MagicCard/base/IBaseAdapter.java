package com.dalvevel.MagicCard.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list held in mList; subclasses only write getView.
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {

    protected List<T> mList;

    public IBaseAdapter(List<T> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such guard.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }
}
