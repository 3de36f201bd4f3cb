package com.dalvevel.MagicCard.bean;

/**
 * One direct-invest loan in detail: the amount raised so far, the new-user flag and the loan's
 * texts (HTML) for the description pages.
 */
public class DirectInvestInfoBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Compared with loanMoney: loanMoney 100000 with 60000 raised leaves 40000 open.
         */
        public double alreadyRaise;
        public IsNewBean isNew;
        public LoanBean loan;

        public static class IsNewBean {

            public String name;
            public String value;
        }

        public static class LoanBean {

            public double loanMoney;
            /**
             * A fraction added on top of the loan's own rate.
             */
            public double extraRate;
            /**
             * This and the texts below are HTML, so render them as HTML, not as plain text.
             */
            public String description;
            public String guaranteeDescription;
            public String companyDescription;
            public String pledge;
            public String opinion;
            public InterestFormulaBean interestFormula;

            public static class InterestFormulaBean {

                public String name;
            }
        }
    }
}
