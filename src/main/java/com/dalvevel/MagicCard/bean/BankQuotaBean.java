package com.dalvevel.MagicCard.bean;

/**
 * A bank's limits for card payments, in yuan: per transaction and per day.
 */
public class BankQuotaBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Unlike BankInfoBean, no id comes back, only the display name.
         */
        public String name;
        public double singleLimit;
        public double todayLimit;
    }
}
