package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Banks a card can be bound to: id is the bank code, the limits are yuan per payment and per day.
 */
public class BankInfoBean {

    public List<DataBean> data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * id is the code sent back to the server; name is what gets shown.
         */
        public String id;
        public String name;
        public double singleLimit;
        public double todayLimit;
    }
}
