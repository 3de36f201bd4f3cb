package com.dalvevel.MagicCard.bean;

/**
 * Rate breakdown (currentIncomeCaculator/incomeDetail): base rate, the user level's and the
 * product's additions, a regular order's coupon addition, and their sum. All fractions.
 */
public class InterestRateBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double baseRate;
        public double levelAddRate;
        public double productAddRate;
        public double addInterestRegularRate;
        /**
         * The four parts above added: 0.06 + 0.005 + 0.003 + 0.002 gives 0.07, that is 7%.
         */
        public double sum;
    }
}
