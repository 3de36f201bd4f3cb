/*
 * Data holder that pairs paidMoney and repayMoney as doubles inside the code, message and url
 * envelope.
 */
package com.dalvevel.MagicCard.bean;

public class PlanInfoBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double paidMoney;
        public double repayMoney;
    }
}
