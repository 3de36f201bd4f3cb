/*
 * Wraps one value string under data, beside code and message, with no url field.
 */
package com.dalvevel.MagicCard.bean;

public class ServicePhoneBean {

    public DataBean data;
    public String code;
    public String message;

    public static class DataBean {

        public String value;
    }
}
