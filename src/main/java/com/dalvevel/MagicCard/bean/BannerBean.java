package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged picture list of the home banner; pictureUrl is a path on the portal host and url is the
 * page a click opens (the caller appends "&showHeader=0&showFooter=0", so it already has a query).
 */
public class BannerBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public int size;
        public int maxPage;
        public int curPage;
        public int start;
        public int totalRecords;
        public int limit;
        public List<RowsBean> rows;

        public static class RowsBean {

            public String id;
            public String pictureUrl;
            public String title;
            public String url;
        }
    }
}
