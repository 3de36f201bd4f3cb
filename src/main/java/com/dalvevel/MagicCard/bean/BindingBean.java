package com.dalvevel.MagicCard.bean;

/**
 * A bank page to open in the app's web view; url may be empty when the server has none.
 */
public class BindingBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * The page link is this data.url, not the outer url field.
         */
        public String url;
    }
}
