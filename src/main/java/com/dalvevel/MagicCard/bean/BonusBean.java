package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * One page of bonus bills. type is TI_BALANCE for bonus received and TO_BALANCE for bonus used;
 * balance is the bonus balance after the bill.
 */
public class BonusBean {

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
            public double money;
            public String time;
            /**
             * type sets the sign (TI_BALANCE "+", anything else "-"), while typeInfo gives the
             * label the adapters show.
             */
            public TypeBean type;
            public TypeInfoBean typeInfo;

            public static class TypeBean {

                public String name;
                public String value;
            }

            public static class TypeInfoBean {

                public String name;
                public String value;
            }
        }
    }
}
