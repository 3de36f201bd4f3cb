package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * Paged flows of the current product (one row type for its four lists: all flows, money put in,
 * daily income, redeem orders). type.name is IN, INCOME or REDEEM; type.value is its label.
 */
public class BillBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public List<RowsBean> rows;
        public int size;
        public int maxPage;
        public int curPage;
        public int start;
        public int totalRecords;
        public int limit;

        public static class RowsBean {
            /**
             * No sign is taken from money for display; BillAdapter signs it from type.
             */
            public double money;
            /**
             * Shown as received, not reformatted.
             */
            public String time;
            public TypeBean type;

            public static class TypeBean {

                public String name;
                public String value;
            }
        }
    }
}
