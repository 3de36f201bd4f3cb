package com.dalvevel.MagicCard.bean;

/**
 * Totals of the user's holdings per product (mkInvestRepays/getSumInvestRepay): the amount held,
 * yesterday's income, the income received so far and, for direct and regular holdings, the income
 * still to come. One reply serves the three "my investments" pages, each reading its own group.
 */
public class InvestMoneyBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        /**
         * Current group; each "my investments" page reads only its own group of three or four
         * fields.
         */
        public double currentInvestMoney;
        public double yesterdayCurrentIncome;
        public double currentIncome;
        public double directInvestMoney;
        public double yesterdayDirectIncome;
        public double directIncome;
        /**
         * Only direct and regular carry an unpaid figure; current has none.
         */
        public double directUnPaidIncome;
        public double regularInvestMoney;
        public double yesterdayRegularIncome;
        public double regularIncome;
        public double regularUnPaidIncome;
    }
}
