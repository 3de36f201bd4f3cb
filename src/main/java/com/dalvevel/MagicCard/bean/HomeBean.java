package com.dalvevel.MagicCard.bean;

/**
 * Home overview of the logged-in user; the money figures are yuan, addInterestTickets is a count
 * and time is "yyyy-MM-dd HH:mm:ss" (it may be empty).
 */
public class HomeBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double yesterdayIncome;
        public double sumMoney;
        public double accountBalance;
        public double sumInviteBonus;
        public double couponMoney;
        public double bonusBalance;
        public double sumInvestMoney;
        /**
         * A count of tickets, not money, hence int.
         */
        public int addInterestTickets;
        /**
         * May be empty; check before parsing it as "yyyy-MM-dd HH:mm:ss".
         */
        public String time;
        public String userId;
    }
}
