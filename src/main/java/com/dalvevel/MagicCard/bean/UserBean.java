/*
 * Data holder for a user profile, with contact, name, level, photo and bank card details as
 * strings. Its three boolean flags default to false when they are never assigned.
 */
package com.dalvevel.MagicCard.bean;

public class UserBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String phone;
        public String realname;
        public String comment;
        public String photo;
        public String userId;
        public String userLevel;
        public boolean autotransfer;
        public boolean autoInvest;
        public String bankCard;
        public String bankPhone;
        public boolean evaluation;
    }
}
