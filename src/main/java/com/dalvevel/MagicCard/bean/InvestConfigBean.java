package com.dalvevel.MagicCard.bean;

/**
 * One server setting (here configs/max_current_fee); the home tab shows its name as the
 * investments tile's text while nothing is invested.
 */
public class InvestConfigBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * The tile shows this text while nothing is invested.
         */
        public String name;
        public String value;
    }
}
