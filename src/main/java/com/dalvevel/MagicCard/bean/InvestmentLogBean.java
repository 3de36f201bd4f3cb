/*
 * Gson maps the server's paged reply into these public fields: data carries the page counters and
 * the rows, and each row holds a time string, an amount and a user whose only declared field is
 * id.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged investment records: time, amount and the investor (masked).
 */
public class InvestmentLogBean {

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

            public String time;
            public double money;
            public UserBean user;

            public static class UserBean {

                public String id;
            }
        }
    }
}
