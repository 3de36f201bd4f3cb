package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged loans matched to the user's current holding or to one regular order
 * (invests/matchingLoanInfo). id is the loan's id (it opens the loan page); money is the part of
 * the user's money lent to it.
 */
public class BondBean {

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
            public String id;
            public String loanName;
            public double money;
            /**
             * A fraction: 0.08 shows as 8% once BondAdapter scales it by 100.
             */
            public double rate;
        }
    }
}
