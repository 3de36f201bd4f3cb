package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * One page of invite bonus bills, as the old invite bonus page reads them; typeInfo.value names
 * the bill.
 */
public class HomeBonusBean {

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

            public double balance;
            /**
             * This bill's own amount.
             */
            public double money;
            public String time;
            /** TI_BALANCE: bonus received; otherwise used */
            public TypeInfoBean type;
            /**
             * Shares its class with type but is a separate field; its value names the bill.
             */
            public TypeInfoBean typeInfo;

            public static class TypeInfoBean {

                public String name;
                public String value;
            }
        }
    }
}
