/*
 * Plain data holder for a paged list of one user's regular investments. The outer class wraps
 * DataBean in a code, message and url envelope, and DataBean carries the paging counters beside
 * the list of rows. Each RowsBean holds one order's amounts and rate as doubles, its dates as
 * strings, and its status as a name/value pair in StatusBean. There are no methods, and every
 * field is public and stays null or zero until it is assigned.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class MyRegularInvesBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public List<RowsBean> rows;
        public int size;
        public int maxPage;
        public int curPage;
        public int start;
        public int totalRecords;
        public int limit;

        public static class RowsBean {
            public String createTime;
            public int deadline;
            public String investId;
            public double investMoney;
            public String orderId;
            public double rate;
            public String repayDay;
            public StatusBean status;
            public double unPaidIncome;
            public double income;
            public double yesterdayIncome;
            public String productId;
            public String unit;

            public static class StatusBean {

                public String name;
                public String value;
            }
        }
    }
}
