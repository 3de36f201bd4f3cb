package com.dalvevel.MagicCard.bean;

/**
 * The user's account at the depository, read for its balance.
 */
public class DirectInvestbBalanceBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Gson leaves this at 0 when the reply omits it.
         */
        public double balance;
    }
}
