package com.dalvevel.MagicCard.bean;

import java.util.List;

/**
 * The calculator's table: for each day, the principal plus interest and the interest so far.
 */
public class CalculationRateListBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public int maxPage;
        public int curPage;
        public List<RowsBean> rows;

        public static class RowsBean {

            public int days;
            public double amount;
            /**
             * Interest only, while amount includes principal: amount 10065 with income 65 means
             * 10000 principal.
             */
            public double income;
        }
    }
}
