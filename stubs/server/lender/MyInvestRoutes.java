/*
 * Part of the lender server stand-in: "my investments" - the user's direct, regular and current
 * holdings with their totals and rate breakdowns, the loans matched to an order, the current
 * product's flows and the repayment plan. Everything is derived from State.investments (see
 * Investment) against the clock: repayments whose day has come count as repaid, current income
 * accrues daily on what is held.
 */
package lender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyInvestRoutes {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(LenderServer s) {
        s.user("POST", "mkInvestRepays/getSumInvestRepay", c -> LenderServer.ok(sums(s.state(), c.user.phone)));
        s.user("POST", "mkInvestRepays/appMyDirectList", c -> LenderServer.ok(paged(holdingRows(s.state(), c.user.phone, "DIRECT"), c)));
        s.user("POST", "mkInvestRepays/appMyRegularList", c -> LenderServer.ok(paged(holdingRows(s.state(), c.user.phone, "REGULAR"), c)));
        s.user("GET", "mkInvestRepays/getDirectDetail", c -> {
            Investment inv = own(s.state(), c.user.phone, c.param("investId"), "DIRECT");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rate", inv.rate);
            m.put("extraRate", inv.addRate);
            return LenderServer.ok(m);
        });
        // Shared path: the invest tab asks it with productId for a plan's rates; an orderId asks
        // for the breakdown of the user's order. Without an orderId the call passes on.
        s.user("POST", "currentIncomeCaculator/incomeDetail", c -> {
            if (c.param("orderId") == null) {
                return null;
            }
            Investment inv = own(s.state(), c.user.phone, c.param("orderId"), null);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("baseRate", inv.rate);
            m.put("levelAddRate", inv.levelAddRate);
            m.put("productAddRate", inv.productAddRate);
            m.put("addInterestRegularRate", inv.addRate);
            m.put("sum", inv.totalRate());
            return LenderServer.ok(m);
        });
        s.user("POST", "invests/matchingLoanInfo", c -> LenderServer.ok(paged(matches(s.state(), c.user.phone, c.param("loanType"), c.param("orderId")), c)));
        s.user("POST", "mkCurrentIncomes/getCurrentFlow", c -> LenderServer.ok(paged(flows(s.state(), c.user.phone, "IN", "INCOME", "REDEEM"), c)));
        s.user("POST", "mkCurrentRecords/listLoggedCurrentRecord", c -> LenderServer.ok(paged(flows(s.state(), c.user.phone, "IN"), c)));
        s.user("POST", "mkCurrentIncomes/listLoggedCurrentIncome", c -> LenderServer.ok(paged(flows(s.state(), c.user.phone, "INCOME"), c)));
        s.user("POST", "mkOrderRedeems/listLoggedOrderRedeem", c -> LenderServer.ok(paged(flows(s.state(), c.user.phone, "REDEEM"), c)));
        s.user("POST", "mkInvestRepays/getMkInvestRepayDetail", c -> {
            double paid = 0, toPay = 0;
            for (Repay r : repays(s.state(), c.user.phone)) {
                if (r.complete()) {
                    paid += r.corpus + r.interest;
                } else {
                    toPay += r.corpus + r.interest;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("paidMoney", round2(paid));
            m.put("repayMoney", round2(toPay));
            return LenderServer.ok(m);
        });
        s.user("POST", "mkInvestRepays/getRepayDayList", c -> {
            Date from = parse(c.param("startTime")), to = parse(c.param("endTime"));
            List<String> statuses = Arrays.asList(String.valueOf(c.param("status")).split(","));
            Set<String> days = new LinkedHashSet<>();
            for (Repay r : repays(s.state(), c.user.phone)) {
                if (within(r.day, from, to) && statuses.contains(r.status())) {
                    days.add(format(r.day));
                }
            }
            return LenderServer.ok(new ArrayList<>(days));
        });
        s.user("POST", "investRepays/listLoggedInvestRepay", c -> {
            Date from = parse(c.param("startRepayTime")), to = parse(c.param("endRepayTime"));
            List<Repay> month = new ArrayList<>();
            for (Repay r : repays(s.state(), c.user.phone)) {
                if (within(r.day, from, to)) {
                    month.add(r);
                }
            }
            // sortField=status,repay_day sortOrder=-1: pending before repaid, later days first
            Collections.sort(month, new Comparator<Repay>() {
                @Override
                public int compare(Repay a, Repay b) {
                    int byStatus = b.status().compareTo(a.status());
                    return byStatus != 0 ? byStatus : b.day.compareTo(a.day);
                }
            });
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Repay r : month) {
                rows.add(r.row());
            }
            return LenderServer.ok(paged(rows, c));
        });
    }

    // ---- derived data (public for the other areas' totals and for tests) ----

    /** One scheduled repayment of a DIRECT or REGULAR investment. */
    public static class Repay {
        public final Investment invest;
        public final int index;
        public final Date day;
        public final double corpus;
        public final double interest;

        Repay(Investment invest, int index, Date day, double corpus, double interest) {
            this.invest = invest;
            this.index = index;
            this.day = day;
            this.corpus = corpus;
            this.interest = interest;
        }

        public boolean complete() {
            return !day.after(new Date());
        }

        public String status() {
            return complete() ? "COMPLETE" : "REPAYING";
        }

        Map<String, Object> row() {
            Map<String, Object> loanType = new LinkedHashMap<>();
            loanType.put("name", invest.type);
            loanType.put("value", label(invest.type));
            Map<String, Object> loanInfo = new LinkedHashMap<>();
            loanInfo.put("loanType", loanType);
            Map<String, Object> inv = new LinkedHashMap<>();
            inv.put("id", invest.id);
            inv.put("time", invest.time);
            inv.put("loanInfo", loanInfo);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", invest.id + "-" + index);
            m.put("corpus", corpus);
            m.put("interest", interest);
            m.put("defaultInterest", 0.0);
            m.put("fee", 0.0);
            m.put("repayDay", format(day));
            m.put("status", status());
            m.put("invest", inv);
            return m;
        }
    }

    /** The user's investments of a type (null: all), oldest first. */
    public static List<Investment> investments(State state, String phone, String type) {
        List<Investment> list = new ArrayList<>();
        for (Investment inv : state.investments) {
            if (inv.phone.equals(phone) && (type == null || type.equals(inv.type))) {
                list.add(inv);
            }
        }
        return list;
    }

    /** The repayment schedule of one DIRECT or REGULAR investment (empty for CURRENT). */
    public static List<Repay> schedule(Investment inv) {
        List<Repay> list = new ArrayList<>();
        if ("CURRENT".equals(inv.type) || inv.deadline <= 0) {
            return list;
        }
        Calendar start = startOfDay(parse(inv.time));
        if ("天".equals(inv.unit)) {
            Calendar day = (Calendar) start.clone();
            day.add(Calendar.DAY_OF_MONTH, inv.deadline);
            list.add(new Repay(inv, 1, day.getTime(), inv.money, round2(inv.money * inv.totalRate() * inv.deadline / 365)));
            return list;
        }
        double monthly = round2(inv.money * inv.totalRate() / 12);
        for (int i = 1; i <= inv.deadline; i++) {
            Calendar day = (Calendar) start.clone();
            day.add(Calendar.MONTH, i);
            list.add(new Repay(inv, i, day.getTime(), i == inv.deadline ? inv.money : 0, monthly));
        }
        return list;
    }

    /** Every repayment of the user's DIRECT and REGULAR investments. */
    public static List<Repay> repays(State state, String phone) {
        List<Repay> list = new ArrayList<>();
        for (Investment inv : investments(state, phone, null)) {
            list.addAll(schedule(inv));
        }
        return list;
    }

    /** Held until its last repayment has been made. */
    static boolean settled(Investment inv) {
        List<Repay> plan = schedule(inv);
        return !plan.isEmpty() && plan.get(plan.size() - 1).complete();
    }

    /** What a held DIRECT/REGULAR investment earned yesterday (0 if invested today or settled). */
    static double yesterdayIncome(Investment inv) {
        if (settled(inv) || !parse(inv.time).before(startOfDay(new Date()).getTime())) {
            return 0;
        }
        return round2(inv.money * inv.totalRate() / 365);
    }

    /** InvestMoneyBean.DataBean: per product, held amount, yesterday's, received and coming income. */
    public static Map<String, Object> sums(State state, String phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String type : new String[]{"DIRECT", "REGULAR"}) {
            double held = 0, yesterday = 0, income = 0, unPaid = 0;
            for (Investment inv : investments(state, phone, type)) {
                if (!settled(inv)) {
                    held += inv.money;
                }
                yesterday += yesterdayIncome(inv);
                for (Repay r : schedule(inv)) {
                    if (r.complete()) {
                        income += r.interest;
                    } else {
                        unPaid += r.interest;
                    }
                }
            }
            String name = type.equals("DIRECT") ? "Direct" : "Regular";
            m.put(name.toLowerCase() + "InvestMoney", round2(held));
            m.put("yesterday" + name + "Income", round2(yesterday));
            m.put(name.toLowerCase() + "Income", round2(income));
            m.put(name.toLowerCase() + "UnPaidIncome", round2(unPaid));
        }
        double currentIncome = 0, yesterdayCurrent = 0;
        String yesterday = format(addDays(startOfDay(new Date()), -1).getTime()).substring(0, 10);
        for (Map<String, Object> f : flows(state, phone, "INCOME")) {
            currentIncome += (Double) f.get("money");
            if (((String) f.get("time")).startsWith(yesterday)) {
                yesterdayCurrent += (Double) f.get("money");
            }
        }
        m.put("currentInvestMoney", round2(currentHeld(state, phone, null)));
        m.put("yesterdayCurrentIncome", round2(yesterdayCurrent));
        m.put("currentIncome", round2(currentIncome));
        return m;
    }

    /** What the user holds in the current product at a moment (null: now). */
    public static double currentHeld(State state, String phone, Date at) {
        double held = 0;
        Date when = at == null ? new Date() : at;
        for (Investment inv : investments(state, phone, "CURRENT")) {
            if (parse(inv.time).before(when)) {
                held += inv.money;
                for (Investment.Redeem r : inv.redeems) {
                    if (parse(r.time).before(when)) {
                        held -= r.money;
                    }
                }
            }
        }
        return held;
    }

    /** Rows of MyDirectInvestBean / MyRegularInvesBean, newest first. */
    static List<Map<String, Object>> holdingRows(State state, String phone, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Investment> list = investments(state, phone, type);
        Collections.sort(list, new Comparator<Investment>() {
            @Override
            public int compare(Investment a, Investment b) {
                return b.time.compareTo(a.time);
            }
        });
        for (Investment inv : list) {
            double income = 0, unPaid = 0;
            // the next repayment day; the last one once all are made
            String repayDay = null;
            List<Repay> plan = schedule(inv);
            for (Repay r : plan) {
                if (r.complete()) {
                    income += r.interest;
                } else {
                    unPaid += r.interest;
                    if (repayDay == null) {
                        repayDay = format(r.day);
                    }
                }
            }
            if (repayDay == null && !plan.isEmpty()) {
                repayDay = format(plan.get(plan.size() - 1).day);
            }
            boolean settled = settled(inv);
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("name", settled ? "COMPLETE" : "REPAYING");
            status.put("value", settled ? "已结清" : "回款中");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("investId", inv.id);
            m.put("orderId", inv.id);
            m.put("productId", inv.productId);
            m.put("loanId", inv.loanId);
            m.put("loanName", inv.loanName);
            m.put("investMoney", inv.money);
            m.put("rate", inv.rate);
            m.put("addRate", inv.addRate);
            m.put("deadline", inv.deadline);
            m.put("unit", inv.unit);
            m.put("createTime", inv.time);
            m.put("repayDay", repayDay);
            m.put("yesterdayIncome", yesterdayIncome(inv));
            m.put("income", round2(income));
            m.put("unPaidIncome", round2(unPaid));
            m.put("status", status);
            rows.add(m);
        }
        return rows;
    }

    /** BondBean rows: the loans of one REGULAR order, or of all the user's CURRENT holdings. */
    static List<Map<String, Object>> matches(State state, String phone, String loanType, String orderId) throws LenderServer.Reply {
        List<Investment> orders = new ArrayList<>();
        if ("REGULAR".equals(loanType)) {
            orders.add(own(state, phone, orderId, "REGULAR"));
        } else {
            orders.addAll(investments(state, phone, "CURRENT"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Investment inv : orders) {
            for (Investment.Match match : inv.matches) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", match.loanId);
                m.put("loanName", match.loanName);
                m.put("money", match.money);
                m.put("rate", match.rate);
                rows.add(m);
            }
        }
        return rows;
    }

    /**
     * BillBean rows of the current product, newest first: IN (money put in), REDEEM (money taken
     * out) and INCOME (one a day, from the day after the first investment to yesterday, on what
     * was held at the start of that day).
     */
    public static List<Map<String, Object>> flows(State state, String phone, String... kinds) {
        List<String> wanted = Arrays.asList(kinds);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Investment> current = investments(state, phone, "CURRENT");
        Date first = null;
        for (Investment inv : current) {
            if (wanted.contains("IN")) {
                rows.add(flow("IN", inv.money, inv.time));
            }
            for (Investment.Redeem r : inv.redeems) {
                if (wanted.contains("REDEEM")) {
                    rows.add(flow("REDEEM", r.money, r.time));
                }
            }
            Date t = parse(inv.time);
            if (first == null || t.before(first)) {
                first = t;
            }
        }
        if (wanted.contains("INCOME") && first != null) {
            Calendar today = startOfDay(new Date());
            for (Calendar day = addDays(startOfDay(first), 1); day.before(today); day = addDays(day, 1)) {
                double rate = 0, held = currentHeld(state, phone, day.getTime());
                for (Investment inv : current) {
                    rate = Math.max(rate, inv.totalRate());
                }
                double money = round2(held * rate / 365);
                if (money > 0) {
                    rows.add(flow("INCOME", money, format(day.getTime()).substring(0, 10) + " 02:00:00"));
                }
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) b.get("time")).compareTo((String) a.get("time"));
            }
        });
        return rows;
    }

    private static Map<String, Object> flow(String kind, double money, String time) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("name", kind);
        type.put("value", kind.equals("IN") ? "转入" : kind.equals("REDEEM") ? "赎回" : "收益");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("money", money);
        m.put("time", time);
        m.put("type", type);
        return m;
    }

    // ---- helpers ----

    /** The user's own investment by id (and type, unless null), else a refusal. */
    static Investment own(State state, String phone, String id, String type) throws LenderServer.Reply {
        for (Investment inv : investments(state, phone, type)) {
            if (inv.id.equals(id)) {
                return inv;
            }
        }
        throw LenderServer.Reply.fail("NOT_FOUND", "投资记录不存在");
    }

    /** One page; the app names the page pageNum (query or JSON body). */
    static Map<String, Object> paged(List<?> all, LenderServer.Call call) {
        if (call.param("curPage") == null && call.param("pageNum") != null) {
            call.params.put("curPage", call.param("pageNum"));
        }
        if (call.params.get("pageSize") == null && call.param("pageSize") != null) {
            call.params.put("pageSize", call.param("pageSize"));
        }
        return LenderServer.page(all, call);
    }

    static String label(String type) {
        return "DIRECT".equals(type) ? "魔卡直投" : "REGULAR".equals(type) ? "定存卡" : "零钱卡";
    }

    static boolean within(Date day, Date from, Date to) {
        return (from == null || !day.before(from)) && (to == null || !day.after(to));
    }

    static Date parse(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date date) {
        return new SimpleDateFormat(TIME).format(date);
    }

    static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static Calendar addDays(Calendar c, int days) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        return d;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
