/*
 * Part of the lender server stand-in: one investment of a user, as seed.json holds it and as the
 * invest endpoints are to create it. Plain records only; everything "my investments" shows
 * (holdings, income, repayment schedule and its statuses, current-product flows) is derived from
 * them by MyInvestRoutes, against the clock.
 */
package lender;

import java.util.ArrayList;
import java.util.List;

public class Investment {
    /** the invest id (DIRECT) or the order id (REGULAR, CURRENT); unique */
    public String id;
    /** the owner's phone (Account.phone) */
    public String phone;
    /** DIRECT (one loan), REGULAR (a fixed-term plan order) or CURRENT (the current plan) */
    public String type;
    /** DIRECT: the loan invested in */
    public String loanId = "";
    public String loanName = "";
    /** REGULAR, CURRENT: the plan's id */
    public String productId = "";
    /** the amount invested */
    public double money;
    /** yearly rates as fractions; interest runs on their sum. rate is the loan's or plan's base
     *  rate, levelAddRate the user level's, productAddRate the plan's, addRate a coupon's (for
     *  DIRECT the loan's extra rate) */
    public double rate;
    public double levelAddRate;
    public double productAddRate;
    public double addRate;
    /** DIRECT, REGULAR: the term. unit "月": interest every month on the invest day, the principal
     *  with the last; unit "天": one repayment of principal and interest after deadline days.
     *  A repayment whose day has come is repaid (COMPLETE), else REPAYING. */
    public int deadline;
    public String unit = "月";
    /** when invested, "yyyy-MM-dd HH:mm:ss" */
    public String time;
    /** REGULAR, CURRENT: the loans the money is lent to */
    public List<Match> matches = new ArrayList<>();
    /** CURRENT: money taken out again; income accrues daily on what is left */
    public List<Redeem> redeems = new ArrayList<>();

    public static class Match {
        public String loanId;
        public String loanName;
        public double money;
        public double rate;
    }

    public static class Redeem {
        public String id;
        public String time;
        public double money;
    }

    double totalRate() {
        return rate + levelAddRate + productAddRate + addRate;
    }

    /** The amount less what has been redeemed of it. */
    double left() {
        double left = money;
        for (Redeem r : redeems) {
            left -= r.money;
        }
        return left;
    }
}
