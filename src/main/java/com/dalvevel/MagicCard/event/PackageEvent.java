/*
 * Event pairing an int result code with one wallet list row, both held in public mutable fields.
 */
package com.dalvevel.MagicCard.event;

import com.dalvevel.MagicCard.bean.WalletListBean;

public class PackageEvent {
    public int resultCode;
    public WalletListBean.DataBean.RowsBean bean;

    public PackageEvent(int resultCode, WalletListBean.DataBean.RowsBean bean) {
        this.resultCode = resultCode;
        this.bean = bean;
    }
}
