package com.dalvevel.MagicCard.bean;

/**
 * Bonus statistics of the logged-in user: the bonus balance, the bonus totals by kind and the
 * invite counts. The used total is spelled sumhasUse, as the server sends it.
 */
public class InvitationBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public double balance;
        public double sumYesterdayInvite;
        public double sumAllInvite;
        public double sumInterestCoupon;
        /**
         * Spelled as in the server's JSON; Gson maps by field name, so keep this spelling.
         */
        public double sumhasUse;
        public int countInviteUser;
        public int countInviteUserHasInvest;
        public int countInviteUserOnInvest;
    }
}
