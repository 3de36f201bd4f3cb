/*
 * Part of the lender server stand-in: what the rewards area holds (bonus bills, red packets,
 * interest coupons, referred users), as seed.json and the endpoints keep it.
 */
package lender;

import java.time.LocalDate;

public class Reward {

    /** One bonus bill: TI_BALANCE received, TO_BALANCE used; booked daysAgo days before today at clock. */
    public static class BonusBill {
        public String id;
        public String phone;
        public String type;
        /** INVITE, INTEREST_COUPONS (received) or INVEST (used) */
        public String typeInfo;
        public double money;
        public int daysAgo;
        public String clock = "12:00:00";
        /** a bill booked by an endpoint carries its own time instead */
        public String time;

        public String time() {
            return time != null ? time : LocalDate.now().minusDays(daysAgo) + " " + clock;
        }
    }

    /** A red packet (value in yuan) or an interest coupon (value a rate fraction) of one user. */
    public static class Coupon {
        public String id;
        public String phone;
        public double value;
        public double lowerLimitMoney;
        public int leastDays;
        public int mostDays;
        /** days the rate is added for (current-product coupons) */
        public int days;
        public String source = "REGISTER";
        public String generateTime;
        public String endDate;
        public boolean used;
        public String useTime;

        /** Valid now: generated before and ending after now. */
        public boolean valid(String now) {
            return generateTime.compareTo(now) < 0 && now.compareTo(endDate) < 0;
        }
    }

    /** A user someone referred. */
    public static class Invitee {
        public String referrer;
        public String phone;
        public String registerTime;
        public int investCount;
        public int repayingCount;
    }
}
