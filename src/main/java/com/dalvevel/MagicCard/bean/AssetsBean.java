package com.dalvevel.MagicCard.bean;

/**
 * The user's assets split four ways (yuan) for the statistics pie; sum is the server's total and
 * is shown as it comes, not added up by the app.
 */
public class AssetsBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double balance;
        public double directMoney;
        public double unPaidIncome;
        public double bonus;
        /**
         * A separate field, so it may differ from the four parts added together.
         */
        public double sum;
    }
}
