/*
 * Event pairing an int result code with one coupon row, both held in public mutable fields.
 */
package com.dalvevel.MagicCard.event;

import com.dalvevel.MagicCard.bean.RegularCouponBean;

public class CouponEvent {
    public int resultCode;
    public RegularCouponBean.DataBean.RowsBean bean;

    public CouponEvent(int resultCode, RegularCouponBean.DataBean.RowsBean bean) {
        this.resultCode = resultCode;
        this.bean = bean;
    }
}
