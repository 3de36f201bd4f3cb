package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged list of the user's direct holdings (mkInvestRepays/appMyDirectList). Each row is one
 * investment in one loan; investId opens its rate breakdown and loanId its creditor page. Rates are
 * fractions (0.085 = 8.5%); addRate 0 means no extra rate.
 */
public class MyDirectInvestBean {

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
            /**
             * Opens this investment's rate breakdown; loanId, not this, opens the creditor page.
             */
            public String investId;
            public String loanId;
            public String loanName;
            public double investMoney;
            public double rate;
            public double addRate;
            public String repayDay;
            /**
             * name "COMPLETE" marks a settled holding and selects the short card in
             * MkDirectMultipleItem.
             */
            public StatusBean status;
            public double unPaidIncome;
            public double income;
            public double yesterdayIncome;
            public String unit;

            public static class StatusBean {

                public String name;
                public String value;
            }
        }
    }
}
