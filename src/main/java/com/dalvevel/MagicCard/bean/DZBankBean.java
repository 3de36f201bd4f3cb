package com.dalvevel.MagicCard.bean;

/**
 * The user's account at the depository bank; cardNo is empty until that account is opened.
 */
public class DZBankBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Arrives empty, not only null, while the account is not opened; test for both.
         */
        public String cardNo;
    }
}
