package com.dalvevel.MagicCard.bean;

/**
 * The logged-in user with identity and member level; unlike UserBean, userLevel is an object here.
 */
public class LevelBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public String idCard;
        public String realname;
        /**
         * An object here, unlike UserBean's userLevel, so the two beans cannot share this field's
         * type.
         */
        public UserLevelBean userLevel;

        public static class UserLevelBean {

            public String id;
            public String name;
        }
    }
}
