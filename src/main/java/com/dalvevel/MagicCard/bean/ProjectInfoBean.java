/*
 * Data holder that keeps raisedMoney and sumMoney as doubles inside the code, message and url
 * envelope.
 */
package com.dalvevel.MagicCard.bean;

public class ProjectInfoBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double raisedMoney;
        public double sumMoney;
    }
}
