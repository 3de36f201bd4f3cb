/*
 * Data holder whose data is a list rather than an object. Each entry has a money amount, an id,
 * its creation and end dates as strings, and an isUse name/value pair.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class TicketBean {

    public String code;
    public String message;
    public String url;
    public List<DataBean> data;

    public static class DataBean {

        public String createTime;
        public String endDate;
        public String id;
        public IsUseBean isUse;
        public double money;

        public static class IsUseBean {

            public String name;
            public String value;
        }
    }
}
