/*
 * Data holder for a paged list of repayment plan rows, wrapped in the code, message and url
 * envelope. Each row keeps its corpus, interest, default interest and fee as doubles. It links
 * through InvestBean and LoanInfoBean down to a loan type held as a name/value pair.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class PlanBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public int size;
        public int maxPage;
        public int curPage;
        public int totalRecords;
        public int limit;
        public List<RowsBean> rows;

        public static class RowsBean {

            public double corpus;
            public double defaultInterest;
            public double fee;
            public String id;
            public double interest;
            /**
             * Reaching the loan type takes three steps, invest.loanInfo.loanType, and each of
             * those fields stays null until it is assigned, so every step needs a null check.
             */
            public InvestBean invest;

            public static class InvestBean {

                public String id;
                public LoanInfoBean loanInfo;
                public String time;

                public static class LoanInfoBean {

                    public LoanTypeBean loanType;

                    public static class LoanTypeBean {

                        public String name;
                        public String value;
                    }
                }
            }
        }
    }
}
