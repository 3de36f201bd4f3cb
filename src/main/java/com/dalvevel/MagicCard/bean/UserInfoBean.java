/*
 * Data holder for personal details, all kept as strings, the birthday included, so any date
 * handling needs parsing by the caller.
 */
package com.dalvevel.MagicCard.bean;

public class UserInfoBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String id;
        public String birthday;
        public String realname;
        public String idCard;
        public String mobileNumber;
        public String photo;
        public String nickname;
    }
}
