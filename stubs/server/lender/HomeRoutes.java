/*
 * Part of the lender server stand-in: the home overview (computed from the user's balance,
 * holdings, bonus, red packets and interest coupons), the home tab's banner pictures and the
 * setting its investments tile shows while nothing is invested. The notices are content nodes (MeRoutes'
 * nodes/list, category "notices"; AccountRoutes' nodes/* for one).
 */
package lender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    /** One picture of a picture group (type, outId), shown in seqNum order; url is the page it opens. */
    static class Picture {
        String id;
        String type;
        String outId;
        int seqNum;
        String pictureUrl;
        String title;
        String url;
    }

    static void register(LenderServer s) {
        // HomeBean.DataBean; also read by the recharge and withdraw pages (accountBalance)
        s.user("POST", "indexControl/index", c -> LenderServer.ok(overview(s.state(), c.user)));
        s.open("POST", "pictures/list", c -> {
            List<Picture> group = new ArrayList<>();
            for (Picture p : s.state().pictures) {
                if (p.type.equals(c.param("type")) && p.outId.equals(c.param("outId"))) {
                    group.add(p);
                }
            }
            final int order = "-1".equals(c.param("sortOrder")) ? -1 : 1;
            group.sort((a, b) -> order * Integer.compare(a.seqNum, b.seqNum));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Picture p : group) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", p.id);
                row.put("pictureUrl", p.pictureUrl);
                row.put("title", p.title);
                row.put("url", p.url);
                rows.add(row);
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.open("GET", "configs/max_current_fee", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", s.state().maxCurrentFee.get("name"));
            data.put("value", s.state().maxCurrentFee.get("value"));
            return LenderServer.ok(data);
        });
    }

    /**
     * The user's overview: held is what the direct, regular and current investments still hold,
     * total assets are balance + held + bonus balance; packets count while unused and valid, interest
     * coupons (regular and current) likewise; time is the newest notice's, for the bell's dot.
     */
    static Map<String, Object> overview(State st, Account user) {
        Map<String, Object> sums = MyInvestRoutes.sums(st, user.phone);
        double held = (Double) sums.get("directInvestMoney") + (Double) sums.get("regularInvestMoney")
                + (Double) sums.get("currentInvestMoney");
        double yesterday = (Double) sums.get("yesterdayDirectIncome") + (Double) sums.get("yesterdayRegularIncome")
                + (Double) sums.get("yesterdayCurrentIncome");
        double bonus = RewardRoutes.bonusBalance(st, user.phone);
        String now = RewardRoutes.now();
        double packets = 0;
        for (Reward.Coupon p : st.packets) {
            if (user.phone.equals(p.phone) && !p.used && p.valid(now)) {
                packets += p.value;
            }
        }
        int tickets = 0;
        List<Reward.Coupon> coupons = new ArrayList<>(st.regularCoupons);
        coupons.addAll(st.currentCoupons);
        for (Reward.Coupon k : coupons) {
            if (user.phone.equals(k.phone) && !k.used && k.valid(now)) {
                tickets++;
            }
        }
        String time = "";
        for (Map<String, String> node : st.nodes.values()) {
            if ("notices".equals(node.get("category")) && node.get("createTime") != null && node.get("createTime").compareTo(time) > 0) {
                time = node.get("createTime");
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("yesterdayIncome", round(yesterday));
        m.put("sumMoney", round(user.balance + held + bonus));
        m.put("accountBalance", user.balance);
        m.put("sumInviteBonus", RewardRoutes.sumBills(st, user.phone, "TI_BALANCE", "INVITE", null, null));
        m.put("couponMoney", round(packets));
        m.put("addInterestTickets", tickets);
        m.put("bonusBalance", bonus);
        m.put("sumInvestMoney", round(held));
        m.put("time", time);
        m.put("userId", user.userId);
        return m;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
