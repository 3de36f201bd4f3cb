package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * One page of the user's bills, newest first. money is signed (negative for money going out),
 * balance is the account balance after the bill, and time is "yyyy-MM-dd HH:mm:ss".
 */
public class BalanceBean {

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

            /**
             * name is the bill kind (RECHARGE, WITHDRAW, ...), value its label.
             */
            public TypeBean type;
            /**
             * The sign gives the direction: BalanceAdapter adds "+" only when money is above 0.
             */
            public double money;
            public double balance;
            /**
             * Kept as a string; BalanceAdapter cuts it to the day using the pattern above.
             */
            public String time;

            public static class TypeBean {

                public String name;
                public String value;
            }
        }
    }
}
