package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * The user's bound bank cards; the list is empty when none is bound, and cardNo may be empty.
 */
public class BankBean {

    public List<DataBean> data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String id;
        public String bankNo;
        public String cardNo;
        /**
         * This is the nested UserBean below, not the session's bean.UserBean.
         */
        public UserBean user;

        public static class UserBean {

            public String realname;
        }
    }
}
