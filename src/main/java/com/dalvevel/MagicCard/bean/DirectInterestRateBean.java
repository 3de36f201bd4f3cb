package com.dalvevel.MagicCard.bean;

/**
 * Rate breakdown of one direct investment (mkInvestRepays/getDirectDetail): the loan's rate and
 * the extra rate on top, both fractions.
 */
public class DirectInterestRateBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double rate;
        /**
         * Added on top of rate: 0.08 plus 0.005 gives 0.085, that is 8.5%.
         */
        public double extraRate;
    }
}
