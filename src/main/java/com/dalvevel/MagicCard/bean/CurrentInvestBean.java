package com.dalvevel.MagicCard.bean;

/**
 * The enabled current plan (零钱卡) from mkPlans/listEnablePlan: its id, type, the amount still
 * open (redisMoney) and its product's cycle and minimum amount.
 */
public class CurrentInvestBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Named as the server's JSON key "CURRENT"; Gson maps by field name, so renaming it breaks
         * parsing.
         */
        public CURRENTBean CURRENT;

        public static class CURRENTBean {

            public String id;
            public String planType;
            /**
             * The amount still open, as opposed to minInvestAmount, the least one order may be.
             */
            public double redisMoney;
            public ProductBean product;

            public static class ProductBean {

                public int cycle;
                public double minInvestAmount;
            }
        }
    }
}
