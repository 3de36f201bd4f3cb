/*
 * Data holder for a paged notice list. DataBean carries the paging counters and a list of rows,
 * and each row keeps its title, description, thumbnail, id and creation time as strings.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class NoticeBean {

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

            public String createTime;
            public String descp;
            public String id;
            public String thumb;
            public String title;
        }
    }
}
