package com.dalvevel.MagicCard.bean;

/**
 * The direct-invest minimum amount (config direct_min_invest_money); value is a number.
 */
public class DirectInvestMinMoneyBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Gson reads this as a number; a non-numeric value fails the whole reply.
         */
        public double value;
    }
}
