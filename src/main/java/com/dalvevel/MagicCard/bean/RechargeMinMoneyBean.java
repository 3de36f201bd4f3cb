/*
 * Wraps a single value string in the code, message and url envelope, so any numeric use needs
 * parsing.
 */
package com.dalvevel.MagicCard.bean;

public class RechargeMinMoneyBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String value;
    }
}
