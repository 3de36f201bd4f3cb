package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * One page of the users the logged-in user referred. id is the referred user's masked phone;
 * the counts are how many investments they made and how many are still being repaid.
 */
public class InviteLogBean {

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

            /**
             * A masked phone, not a record id.
             */
            public String id;
            public String registerTime;
            public int investCount;
            /**
             * Counts the investments still being repaid, so it is at most investCount.
             */
            public int repayingCount;
        }
    }
}
