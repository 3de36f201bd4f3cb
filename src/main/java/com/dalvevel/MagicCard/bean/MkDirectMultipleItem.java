package com.dalvevel.MagicCard.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One direct holding as MkDirectAdapter shows it: type 1 (the full card, with repay date and the
 * creditor button) while the holding is being repaid, type 2 (the short card) once it is settled.
 */
public class MkDirectMultipleItem implements MultiItemEntity {

    public MyDirectInvestBean.DataBean.RowsBean bean;

    public MkDirectMultipleItem(MyDirectInvestBean.DataBean.RowsBean bean) {
        this.bean = bean;
    }

    @Override
    public int getItemType() {
        // Only status.name "COMPLETE" gives the short card; a null status counts as still being
        // repaid and gets type 1.
        return bean.status != null && "COMPLETE".equals(bean.status.name) ? 2 : 1;
    }
}
