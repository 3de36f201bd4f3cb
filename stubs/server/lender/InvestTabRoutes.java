/*
 * Part of the lender server stand-in: the invest tab. The current plan (零钱卡) with its rates,
 * the user's holding and the income calculator; the regular plans (定存卡) and their details;
 * investment records of a plan; redeem (back to the balance); member levels.
 */
package lender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InvestTabRoutes {

    /** A plan; its open amount is its size less what is invested, plus what was redeemed. */
    static class Plan {
        String id;
        /** CURRENT or REGULAR */
        String planType;
        String productId;
        double size;
        int cycle;
        String cycleUnit = "天";
        String repayType = "到期还本付息";
        double minInvestAmount;
        double baseRate;
        double productAddRate;
    }

    /** A member level; rate is the current plan's whole rate at that level. */
    static class Level {
        String id;
        String name;
        double rate;
        String upGradeDesc;
        int freeWithdraws;
        double currentLimit;
    }

    /** Money moved into (invest) or out of (redeem) a plan by a user. */
    static class PlanInvest {
        String planId;
        String phone;
        double money;
        String time;
    }

    static void register(final LenderServer s) {
        s.open("POST", "mkPlans/listEnablePlan", c -> {
            State st = s.state();
            Map<String, Object> data = new LinkedHashMap<>();
            List<Object> regular = new ArrayList<>();
            for (Plan p : st.plans) {
                if ("CURRENT".equals(p.planType)) {
                    data.put("CURRENT", plan(st, p));
                } else {
                    // the 定存卡 list gives what is left in 万元, as OrderInvestFragment reads it
                    Map<String, Object> m = plan(st, p);
                    m.put("redisMoney", (Double) m.get("redisMoney") / 10000);
                    regular.add(m);
                }
            }
            int size = Math.max(1, c.intParam("pageSize", regular.size() + 1));
            int from = Math.min(regular.size(), (Math.max(1, c.intParam("pageNum", 1)) - 1) * size);
            data.put("REGULAR", new ArrayList<>(regular.subList(from, Math.min(regular.size(), from + size))));
            return LenderServer.ok(data);
        });
        s.open("GET", "mkPlans/*", c -> LenderServer.ok(plan(s.state(), find(s.state(), c.var(0)))));
        s.open("POST", "currentIncomeCaculator/incomeDetail", c -> {
            if (c.param("orderId") != null) {
                return MyInvestRoutes.orderRates(s, c);
            }
            State st = s.state();
            Plan plan = null;
            for (Plan p : st.plans) {
                if (p.productId.equals(c.param("productId"))) {
                    plan = p;
                }
            }
            if (plan == null) {
                throw LenderServer.Reply.fail("NOT_FOUND", "产品不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("baseRate", plan.baseRate);
            data.put("levelAddRate", levelAdd(st, plan, c.user));
            data.put("productAddRate", plan.productAddRate);
            data.put("addInterestRegularRate", 0.0);
            data.put("sum", rate(st, plan, c.user));
            return LenderServer.ok(data);
        });
        s.open("POST", "currentIncomeCaculator/caculator", c -> {
            double rate = c.money("rate");
            double money = c.money("money");
            int days = c.intParam("days", 0);
            if (money <= 0 || days <= 0 || days > 3650) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "请输入正确的金额和期限");
            }
            List<Object> rows = new ArrayList<>();
            for (int d = 1; d <= days; d++) {
                double income = round2(money * rate * d / 365);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("days", d);
                row.put("amount", round2(money + income));
                row.put("income", income);
                rows.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rows", rows);
            data.put("curPage", 1);
            data.put("maxPage", 1);
            return LenderServer.ok(data);
        });
        // the plan's rate for the calculator, as the asking user gets it
        s.open("POST", "currentIncomeCaculator/*", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rate", rate(s.state(), find(s.state(), c.var(0)), c.user));
            return LenderServer.ok(data);
        });
        s.open("POST", "userLevel/appUserLevelList", c -> LenderServer.ok(s.state().levels));
        // invests/listInvestAndHidePhone is shared with the loans' records: InvestRoutes serves
        // it and hands the plans' records (plan_id / loan_type, no loan_id) to planRecords
        s.user("POST", "joinPlan/createOrder", c -> order(s.state(), c));
        s.user("POST", "currentRedeem/getCurrentOrderAmount", c ->
                LenderServer.ok(holding(s.state(), find(s.state(), c.param("planId")), c.user.phone)));
        s.user("POST", "currentRedeem/apply", c -> {
            State st = s.state();
            Plan plan = find(st, c.param("planId"));
            double money = c.money("applyMoney");
            if (money <= 0) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "赎回金额必须大于0");
            }
            if (money > holding(st, plan, c.user.phone) + 1e-9) {
                throw LenderServer.Reply.fail("MONEY_NOT_ENOUGH", "赎回金额超过可赎回金额");
            }
            PlanInvest r = new PlanInvest();
            r.planId = plan.id;
            r.phone = c.user.phone;
            r.money = money;
            r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            st.redeems.add(r);
            redeemHoldings(st, c.user.phone, money, r.time);
            c.user.balance = round2(c.user.balance + money);
            return LenderServer.ok("");
        });
    }

    /**
     * joinPlan/createOrder: the plan, risk test, minimum, what is left, the packet or coupon, the
     * balance, as invests/createInvest checks them. The order is one planInvests entry (the plan's
     * open amount, its records, what can be redeemed) and one State.investments record (the
     * user's holdings in "my investments").
     */
    private static Object order(State st, LenderServer.Call c) throws LenderServer.Reply {
        Account user = c.user;
        Plan plan = null;
        for (Plan p : st.plans) {
            if (p.id.equals(c.param("planId"))) {
                plan = p;
            }
        }
        if (plan == null) {
            return InvestRoutes.refuse("MK000002", "该计划已不可投资");
        }
        if (!user.evaluation) {
            return InvestRoutes.refuse("MK0000013", "请先完成风险承受能力评测");
        }
        double money = c.money("planAmount");
        double min = plan.minInvestAmount;
        if (money < min || Math.abs(money / min - Math.rint(money / min)) > 1e-9) {
            return InvestRoutes.refuse("MK000004", "投资金额不能低于" + money(min) + "元，且须为" + money(min) + "的整倍数");
        }
        double left = (Double) plan(st, plan).get("redisMoney");
        if (money > left + 1e-9) {
            return InvestRoutes.refuse("MK000003", "投资金额超过计划剩余可投金额" + money(left) + "元");
        }
        String couponType = c.param("couponType") == null ? "" : c.param("couponType");
        boolean packet = "COUPON".equals(couponType);
        boolean current = "CURRENT".equals(plan.planType);
        Reward.Coupon reward = null;
        if (packet || "CURRENT_INTEREST_COUPON".equals(couponType) || "REGULAR_INTEREST_COUPON".equals(couponType)) {
            List<Reward.Coupon> list = packet ? st.packets : current ? st.currentCoupons : st.regularCoupons;
            boolean kindFits = packet || "CURRENT_INTEREST_COUPON".equals(couponType) == current;
            for (Reward.Coupon r : list) {
                if (kindFits && r.id.equals(c.param("couponId")) && r.phone.equals(user.phone)) {
                    reward = r;
                }
            }
            if (reward == null || !InvestRoutes.usable(reward, plan.cycle, money)) {
                return InvestRoutes.refuse("MK0000025", packet ? "所选红包不可用" : "所选加息券不可用");
            }
        } else if (!couponType.isEmpty() && !"NONE".equals(couponType)) {
            return InvestRoutes.refuse("MK0000016", "暂不支持奖金抵扣");
        }
        double paid = money - (reward != null && packet ? reward.value : 0);
        if (user.balance < paid - 1e-9) {
            return InvestRoutes.refuse("MK0000014", "账户余额不足，请先充值");
        }
        user.balance = round2(user.balance - paid);
        MoneyRoutes.bill(st, user, "INVEST", -paid);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        PlanInvest entry = new PlanInvest();
        entry.planId = plan.id;
        entry.phone = user.phone;
        entry.money = money;
        entry.time = now;
        st.planInvests.add(entry);
        Investment inv = new Investment();
        inv.id = "O" + (st.nextId++);
        inv.phone = user.phone;
        inv.type = plan.planType;
        inv.productId = plan.productId;
        inv.money = money;
        inv.rate = plan.baseRate;
        inv.levelAddRate = levelAdd(st, plan, user);
        inv.productAddRate = plan.productAddRate;
        inv.addRate = reward != null && !packet ? reward.value : 0;
        inv.deadline = current ? 0 : plan.cycle;
        inv.unit = plan.cycleUnit;
        inv.time = now;
        st.investments.add(inv);
        if (reward != null) {
            reward.used = true;
            reward.useTime = now;
        }
        Map<String, Object> m = LenderServer.ok(null);
        m.put("message", "投资成功");
        return m;
    }

    /** A redeem also leaves the user's CURRENT holdings, newest first, so "my investments" agrees. */
    private static void redeemHoldings(State st, String phone, double money, String time) {
        List<Investment> current = MyInvestRoutes.investments(st, phone, "CURRENT");
        for (int i = current.size() - 1; i >= 0 && money > 1e-9; i--) {
            Investment inv = current.get(i);
            double part = round2(Math.min(inv.left(), money));
            if (part > 0) {
                Investment.Redeem r = new Investment.Redeem();
                r.id = "RD" + (st.nextId++);
                r.time = time;
                r.money = part;
                inv.redeems.add(r);
                money = round2(money - part);
            }
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Investment records of the current plan (loan_type) or of one plan (plan_id), newest first. */
    static Object planRecords(LenderServer s, LenderServer.Call c) throws LenderServer.Reply {
        State st = s.state();
        String planId = c.param("plan_id");
        String type = c.param("loan_type");
        List<Object> rows = new ArrayList<>();
        for (PlanInvest i : st.planInvests) {
            Plan p = find(st, i.planId);
            if (planId != null ? p.id.equals(planId) : p.planType.equals(type)) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("id", i.phone.substring(0, 3) + "****" + i.phone.substring(7));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("time", i.time);
                row.put("money", i.money);
                row.put("user", user);
                rows.add(row);
            }
        }
        // sortField=time&sortOrder=-1: newest first
        Collections.reverse(rows);
        return LenderServer.ok(LenderServer.page(rows, c));
    }

    static Plan find(State st, String id) throws LenderServer.Reply {
        for (Plan p : st.plans) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw LenderServer.Reply.fail("NOT_FOUND", "计划不存在");
    }

    /** The plan as RegularInvestBean / CurrentInvestBean / RegularProjectBalanceBean read it. */
    static Map<String, Object> plan(State st, Plan p) {
        double invested = 0;
        for (PlanInvest i : st.planInvests) {
            invested += i.planId.equals(p.id) ? i.money : 0;
        }
        for (PlanInvest r : st.redeems) {
            invested -= r.planId.equals(p.id) ? r.money : 0;
        }
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("cycle", p.cycle);
        product.put("minInvestAmount", p.minInvestAmount);
        product.put("compositeRate", p.baseRate + p.productAddRate);
        product.put("addInterestRate", p.productAddRate);
        product.put("cycleUnit", value(p.cycleUnit));
        product.put("repayType", value(p.repayType));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("planType", p.planType);
        m.put("redisMoney", round2(p.size - invested));
        m.put("product", product);
        return m;
    }

    /** What the user holds in the plan: invested less redeemed. */
    static double holding(State st, Plan p, String phone) {
        double sum = 0;
        for (PlanInvest i : st.planInvests) {
            sum += i.planId.equals(p.id) && i.phone.equals(phone) ? i.money : 0;
        }
        for (PlanInvest r : st.redeems) {
            sum -= r.planId.equals(p.id) && r.phone.equals(phone) ? r.money : 0;
        }
        return round2(sum);
    }

    /** The level's extra on the current plan over its base and product rates; none for guests. */
    static double levelAdd(State st, Plan p, Account user) {
        if (user == null || !"CURRENT".equals(p.planType)) {
            return 0;
        }
        for (Level l : st.levels) {
            if (l.id.equals(user.userLevelId)) {
                return Math.max(0, round4(l.rate - p.baseRate - p.productAddRate));
            }
        }
        return 0;
    }

    static double rate(State st, Plan p, Account user) {
        return round4(p.baseRate + p.productAddRate + levelAdd(st, p, user));
    }

    private static Map<String, Object> value(String v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("value", v);
        return m;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double round4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }
}
