package com.dalvevel.MagicCard.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One regular order as MkRegularAdapter shows it: type 1 (the full card, with repay date and the
 * matched-loans button) while it is held, type 2 (the short card) once it is settled.
 */
public class MkRegularMultipleItem implements MultiItemEntity {

    public MyRegularInvesBean.DataBean.RowsBean rowsBean;

    public MkRegularMultipleItem(MyRegularInvesBean.DataBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }

    @Override
    public int getItemType() {
        // Only status.name "COMPLETE" gives the short card; a null status counts as held and gets
        // type 1.
        return rowsBean.status != null && "COMPLETE".equals(rowsBean.status.name) ? 2 : 1;
    }
}
