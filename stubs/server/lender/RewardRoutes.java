/*
 * Part of the lender server stand-in: rewards. Bonus statistics, bills and sums; red packets;
 * current and regular interest coupons (activating a current one); the invite link and the
 * referred users. Everything is computed from the state.
 */
package lender;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RewardRoutes {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(LenderServer s) {
        // ---- bonus ----
        s.user("GET", "bonusBills/statisticsLoggedBonus", c -> {
            State st = s.state();
            String phone = c.user.phone;
            String yesterday = LocalDate.now().minusDays(1).toString();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("balance", bonusBalance(st, phone));
            m.put("sumYesterdayInvite", sumBills(st, phone, "TI_BALANCE", "INVITE", yesterday + " 00:00:00", yesterday + " 23:59:59"));
            m.put("sumAllInvite", sumBills(st, phone, "TI_BALANCE", "INVITE", null, null));
            m.put("sumInterestCoupon", sumBills(st, phone, "TI_BALANCE", "INTEREST_COUPONS", null, null));
            m.put("sumhasUse", sumBills(st, phone, "TO_BALANCE", null, null, null));
            int invited = 0, invested = 0, onInvest = 0;
            for (Reward.Invitee i : st.invitees) {
                if (phone.equals(i.referrer)) {
                    invited++;
                    int[] counts = inviteeCounts(st, i);
                    if (counts[0] > 0) invested++;
                    if (counts[1] > 0) onInvest++;
                }
            }
            m.put("countInviteUser", invited);
            m.put("countInviteUserHasInvest", invested);
            m.put("countInviteUserOnInvest", onInvest);
            return LenderServer.ok(m);
        });
        s.user("GET", "bonusBills/getLoggedBalance", c -> LenderServer.ok(bonusBalance(s.state(), c.user.phone)));
        // filters type / typeInfo / startTime / endTime, each optional (empty = any); without a
        // type the sum is of the bonus received
        s.user("POST", "bonusBills/sumLoggedBonusMoney", c -> {
            String type = blank(c.param("type")) ? "TI_BALANCE" : c.param("type");
            return LenderServer.ok(sumBills(s.state(), c.user.phone, type, c.param("typeInfo"), c.param("startTime"), c.param("endTime")));
        });
        // newest first; filters type / typeInfo (empty = any)
        s.user("POST", "bonusBills/listLoggedBonusBill", c -> {
            List<Map<String, Object>> rows = billRows(s.state(), c.user.phone);
            List<Map<String, Object>> picked = new ArrayList<>();
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> r = rows.get(i);
                if (matches(c.param("type"), enumName(r.get("type"))) && matches(c.param("typeInfo"), enumName(r.get("typeInfo")))) {
                    picked.add(r);
                }
            }
            return LenderServer.ok(LenderServer.page(picked, c));
        });

        // ---- invites ----
        s.user("GET", "marketChannels/getLoggedMarketUrl", c -> LenderServer.ok(inviteUrl(s, c.user)));
        s.user("GET", "invests/listLoggedReferrerInvestUser", c -> {
            List<Reward.Invitee> mine = new ArrayList<>();
            for (Reward.Invitee i : s.state().invitees) {
                if (c.user.phone.equals(i.referrer)) mine.add(i);
            }
            mine.sort(Comparator.comparing((Reward.Invitee i) -> i.registerTime).reversed());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Reward.Invitee i : mine) {
                int[] counts = inviteeCounts(s.state(), i);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", i.phone.substring(0, 3) + "****" + i.phone.substring(i.phone.length() - 4));
                r.put("registerTime", i.registerTime);
                r.put("investCount", counts[0]);
                r.put("repayingCount", counts[1]);
                rows.add(r);
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });

        // ---- red packets and coupons: unused first, newest first ----
        s.user("POST", "userCoupons/listLoggedUserCoupon", c -> LenderServer.ok(LenderServer.page(couponRows(s.state().packets, c, "packet"), c)));
        // what the user can still use: unused packets within their dates
        s.user("GET", "userCoupons/sumLoggedValue", c -> {
            String now = now();
            double sum = 0;
            for (Reward.Coupon p : s.state().packets) {
                if (c.user.phone.equals(p.phone) && !p.used && p.valid(now)) sum += p.value;
            }
            return LenderServer.ok(sum);
        });
        s.user("POST", "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon",
                c -> LenderServer.ok(LenderServer.page(couponRows(s.state().regularCoupons, c, "regular"), c)));
        s.user("POST", "userCurrentInterestCoupons/listLoggedUserCurrentInterestCoupon",
                c -> LenderServer.ok(LenderServer.page(couponRows(s.state().currentCoupons, c, "current"), c)));
        s.user("POST", "userCurrentInterestCoupons/toUseCurrentInterestCoupon", c -> {
            Reward.Coupon coupon = null;
            for (Reward.Coupon k : s.state().currentCoupons) {
                if (k.id.equals(c.param("id")) && c.user.phone.equals(k.phone)) coupon = k;
            }
            if (coupon == null) {
                throw LenderServer.Reply.fail("NOT_FOUND", "加息券不存在");
            }
            if (coupon.used) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "加息券已使用");
            }
            String now = now();
            if (!coupon.valid(now)) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "加息券不在有效期内");
            }
            coupon.used = true;
            coupon.useTime = now;
            Map<String, Object> reply = LenderServer.ok(null);
            reply.put("message", "启用成功");
            return reply;
        });
    }

    // ---- helpers ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The invite link: the registration page on this server with the user's invite code. */
    static String inviteUrl(LenderServer s, Account user) {
        return s.baseUrl() + "pages/register.html?inviteCode=" + inviteCode(s.state(), user);
    }

    /** The user's invite code: the seeded one, else "MK" and the user id. */
    static String inviteCode(State st, Account user) {
        String code = st.inviteCodes.get(user.phone);
        return code == null ? "MK" + user.userId : code;
    }

    /**
     * An invitee's {investCount, repayingCount}: for one with an account here, its holdings (each
     * counts as invested; one not yet settled, or a current one not wholly redeemed, as on invest);
     * a seeded invitee keeps its seeded figures.
     */
    static int[] inviteeCounts(State st, Reward.Invitee i) {
        if (st.account(i.phone) == null) {
            return new int[]{i.investCount, i.repayingCount};
        }
        int invested = 0, held = 0;
        for (Investment inv : MyInvestRoutes.investments(st, i.phone, null)) {
            invested++;
            if ("CURRENT".equals(inv.type) ? inv.left() > 0 : !MyInvestRoutes.settled(inv)) held++;
        }
        return new int[]{invested, held};
    }

    /** The user's bills oldest first, each with the bonus balance after it. */
    static List<Map<String, Object>> billRows(State st, String phone) {
        List<Reward.BonusBill> bills = new ArrayList<>();
        for (Reward.BonusBill b : st.bonusBills) {
            if (phone.equals(b.phone)) bills.add(b);
        }
        bills.sort(Comparator.comparing(Reward.BonusBill::time));
        List<Map<String, Object>> rows = new ArrayList<>();
        double balance = 0;
        for (Reward.BonusBill b : bills) {
            balance += "TI_BALANCE".equals(b.type) ? b.money : -b.money;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("balance", round(balance));
            r.put("money", b.money);
            r.put("time", b.time());
            r.put("type", named(b.type, "TI_BALANCE".equals(b.type) ? "奖金收入" : "奖金使用"));
            r.put("typeInfo", named(b.typeInfo, typeInfoText(b.typeInfo)));
            rows.add(r);
        }
        return rows;
    }

    static double bonusBalance(State st, String phone) {
        return round(sumBills(st, phone, "TI_BALANCE", null, null, null) - sumBills(st, phone, "TO_BALANCE", null, null, null));
    }

    /** Sum of the user's bills of a type, optionally of one typeInfo, within [start, end]. */
    static double sumBills(State st, String phone, String type, String typeInfo, String start, String end) {
        double sum = 0;
        for (Reward.BonusBill b : st.bonusBills) {
            String t = b.time();
            if (phone.equals(b.phone) && matches(type, b.type) && matches(typeInfo, b.typeInfo)
                    && (blank(start) || t.compareTo(start) >= 0) && (blank(end) || t.compareTo(end) <= 0)) {
                sum += b.money;
            }
        }
        return round(sum);
    }

    /** The user's coupons; the invest form asks only for unused ones (isUse=N) that fit its term and amount. */
    static List<Map<String, Object>> couponRows(List<Reward.Coupon> all, LenderServer.Call c, String kind) throws LenderServer.Reply {
        int days = c.intParam("coupon_loanDays", 0);
        double money = c.param("lower_limit_money") == null || c.param("lower_limit_money").isEmpty() ? -1 : c.money("lower_limit_money");
        List<Reward.Coupon> mine = new ArrayList<>();
        for (Reward.Coupon k : all) {
            if (c.user.phone.equals(k.phone) && !("N".equals(c.param("isUse")) && k.used)
                    && (days == 0 || InvestRoutes.fits(k, days)) && (money < 0 || k.lowerLimitMoney <= money)) mine.add(k);
        }
        mine.sort(Comparator.comparing((Reward.Coupon k) -> k.used).thenComparing(k -> k.generateTime, Comparator.reverseOrder()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Reward.Coupon k : mine) {
            Map<String, Object> coupon = new LinkedHashMap<>();
            coupon.put("value", k.value);
            if (kind.equals("current")) {
                coupon.put("days", k.days);
            } else {
                if (kind.equals("packet")) coupon.put("lowerLimitMoney", k.lowerLimitMoney);
                coupon.put("leastDays", k.leastDays);
                coupon.put("mostDays", k.mostDays);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", k.id);
            r.put("generateTime", k.generateTime);
            r.put("endDate", k.endDate);
            r.put("coupon", coupon);
            r.put("source", named(k.source, sourceText(k.source)));
            r.put("isUse", named(k.used ? "Y" : "N", k.used ? "已使用" : "未使用"));
            rows.add(r);
        }
        return rows;
    }

    static Map<String, Object> named(String name, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("value", value);
        return m;
    }

    static String typeInfoText(String typeInfo) {
        if ("INVITE".equals(typeInfo)) return "邀请奖励";
        if ("INTEREST_COUPONS".equals(typeInfo)) return "加息券奖金";
        if ("INVEST".equals(typeInfo)) return "投资抵用";
        return "其他";
    }

    static String sourceText(String source) {
        if ("REGISTER".equals(source)) return "注册奖励";
        if ("INVITE".equals(source)) return "邀请奖励";
        if ("ACTIVITY".equals(source)) return "活动奖励";
        return "其他";
    }

    static String enumName(Object named) {
        return (String) ((Map<?, ?>) named).get("name");
    }

    static boolean matches(String filter, String value) {
        return blank(filter) || filter.equals(value);
    }

    static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
