/*
 * Data holder whose data is a list of levels. Each level has a limit and a rate as doubles, a
 * count of free withdraws, and an id, name and description as strings.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class UserLevelListBean {


    public String code;
    public String message;
    public String url;
    public List<DataBean> data;


    public static class DataBean {

        public double currentLimit;
        public int freeWithdraws;
        public String id;
        public String name;
        public double rate;
        public String upGradeDesc;
    }
}
