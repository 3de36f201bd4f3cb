/*
 * Part of the lender server stand-in: what the rewards area holds (bonus bills, red packets,
 * interest coupons, referred users), as seed.json and the endpoints keep it.
 */
package lender;

import java.time.LocalDate;

class Reward {

    /** One bonus bill: TI_BALANCE received, TO_BALANCE used; booked daysAgo days before today at clock. */
    static class BonusBill {
        String id;
        String phone;
        String type;
        /** INVITE, INTEREST_COUPONS (received) or INVEST (used) */
        String typeInfo;
        double money;
        int daysAgo;
        String clock = "12:00:00";
        /** a bill booked by an endpoint carries its own time instead */
        String time;

        String time() {
            return time != null ? time : LocalDate.now().minusDays(daysAgo) + " " + clock;
        }
    }

    /** A red packet (value in yuan) or an interest coupon (value a rate fraction) of one user. */
    static class Coupon {
        String id;
        String phone;
        double value;
        double lowerLimitMoney;
        int leastDays;
        int mostDays;
        /** days the rate is added for (current-product coupons) */
        int days;
        String source = "REGISTER";
        String generateTime;
        String endDate;
        boolean used;
        String useTime;

        /** Valid now: generated before and ending after now. */
        boolean valid(String now) {
            return generateTime.compareTo(now) < 0 && now.compareTo(endDate) < 0;
        }
    }

    /** A user someone referred. */
    static class Invitee {
        String referrer;
        String phone;
        String registerTime;
        int investCount;
        int repayingCount;
    }
}
