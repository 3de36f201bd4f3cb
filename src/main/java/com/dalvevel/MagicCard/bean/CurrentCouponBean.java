package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * One page of the user's interest coupons for the current product. isUse.name is "N" until the
 * coupon is activated, then "Y"; coupon.value is a rate fraction added for coupon.days days.
 */
public class CurrentCouponBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public int size;
        public int maxPage;
        public int curPage;
        public int start;
        public int totalRecords;
        public int limit;
        public List<RowsBean> rows;

        public static class RowsBean {

            public String id;
            public String generateTime;
            public String endDate;
            public CouponBean coupon;
            public SourceBean source;
            public IsUseBean isUse;

            public static class CouponBean {

                /**
                 * Example: value 0.01 with days 30 adds 1% a year on top of the plan's rate for 30
                 * days.
                 */
                public double value;
                public int days;
            }

            public static class SourceBean {

                public String name;
                public String value;
            }

            public static class IsUseBean {

                /**
                 * Holds the "N"/"Y" flag: "N" until the coupon is activated, "Y" after.
                 */
                public String name;
                public String value;
            }
        }
    }
}
