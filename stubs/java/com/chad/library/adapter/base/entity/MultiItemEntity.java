/*
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: a data item that tells a
 * BaseMultiItemQuickAdapter which of its registered layouts to use.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
