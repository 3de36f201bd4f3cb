package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged picture list, used for banner images; each row carries an id, a pictureUrl and a title,
 * and a banner's row the url of the page a click opens.
 */
public class PictureBean {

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
