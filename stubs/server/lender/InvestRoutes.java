/*
 * Part of the lender server stand-in: direct investing. The loan list and a loan's detail,
 * progress, investment records and pictures; the user's red packets and interest coupons for an
 * investment; the invest call; the risk test's scoring.
 */
package lender;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InvestRoutes {

    /** A direct-invest loan as the seed holds it; alreadyRaise is derived from the investments. */
    public static class Loan {
        public String id;
        public String name;
        public double loanMoney;
        /** yearly rate as a fraction, plus the platform's extra rate */
        public double rate;
        public double extraRate;
        public int deadline;
        /** MONTH or DAY; null: the loan has no repayTimeUnit */
        public String unit;
        /** WAITING_RAISE, RAISING, FULL, REPAYING */
        public String status;
        /** Y: only for users who have not invested yet */
        public String isNew;
        public String repayMethod;
        public String endDate;
    }

    /** One investment in a loan; the user's money paid is money less the red packet used. */
    public static class Investment {
        public String id;
        public String loanId;
        public String phone;
        public double money;
        public double paid;
        public String time;
        /** the red packet or interest coupon used, if any */
        public String packetId;
        public String couponId;
        public double couponRate;
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(LenderServer s) {
        s.open("POST", "loanInfo/listAppLoanByTypeAndStatus", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Loan loan : s.state().loans) {
                rows.add(loanRow(s.state(), loan));
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.open("GET", "loanInfo/*", c -> {
            Loan loan = loan(s.state(), c.var(0));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("alreadyRaise", raised(s.state(), loan));
            m.put("isNew", named(loan.isNew, "Y".equals(loan.isNew) ? "新手标" : "普通标"));
            Map<String, Object> l = loanMap(loan);
            l.put("extraRate", loan.extraRate);
            l.put("description", "<p>" + loan.name + "：借款金额" + money(loan.loanMoney) + "元，期限" + loan.deadline
                    + unitName(loan.unit) + "，预期年化" + money(loan.rate * 100) + "%。</p>");
            l.put("guaranteeDescription", "<p>" + loan.name + "由合作担保机构提供本息全额担保。</p>");
            l.put("companyDescription", "<p>借款用途：" + loan.name.replaceAll("\\d+号$", "") + "。</p>");
            l.put("pledge", "<p>借款人以自有资产质押，质押率不超过70%。</p>");
            l.put("opinion", "<p>经审核，" + loan.name + "资料齐全，同意发布。</p>");
            m.put("loan", l);
            return LenderServer.ok(m);
        });
        s.open("POST", "loanInfo/appGetLoanDetail", c -> {
            Loan loan = loan(s.state(), c.param("loanId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sumMoney", loan.loanMoney);
            m.put("raisedMoney", raised(s.state(), loan));
            return LenderServer.ok(m);
        });
        s.open("POST", "invests/listInvestAndHidePhone", c -> {
            // the direct-invest records of one loan, newest first (the plans' records are the
            // invest tab's: plan_id / loan_type)
            String loanId = c.param("loan_id");
            if (loanId == null) {
                return InvestTabRoutes.planRecords(s, c);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Investment i : s.state().loanInvestments) {
                if (loanId != null && loanId.equals(i.loanId)) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("time", i.time);
                    r.put("money", i.money);
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("id", i.phone.substring(0, 3) + "****" + i.phone.substring(i.phone.length() - 4));
                    r.put("user", user);
                    rows.add(0, r);
                }
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.user("POST", "invests/userInvestSuccessMoney", c -> {
            // data: what the user has invested; message: the new-user limit (the app compares them)
            Map<String, Object> m = LenderServer.ok(investedBy(s.state(), c.user.phone));
            m.put("message", money(s.state().newUserInvestLimit));
            return m;
        });
        s.open("GET", "configs/direct_min_invest_money", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("value", s.state().directMinInvestMoney);
            return LenderServer.ok(m);
        });
        s.user("POST", "invests/createInvest", c -> invest(s.state(), c));
        s.user("POST", "evaluations/computeSave", c -> {
            JsonArray score = c.json == null || !c.json.has("score") || !c.json.get("score").isJsonArray()
                    ? new JsonArray() : c.json.getAsJsonArray("score");
            int sum = 0;
            for (int i = 0; i < 8; i++) {
                JsonElement e = i < score.size() ? score.get(i) : null;
                if (e == null || e.isJsonNull()) {
                    throw LenderServer.Reply.fail("VALIDATE_FAIL", "请回答第" + (i + 1) + "题");
                }
                int answer = e.getAsInt();
                if (answer < 1 || answer > 4) {
                    throw LenderServer.Reply.fail("VALIDATE_FAIL", "第" + (i + 1) + "题的答案无效");
                }
                sum += answer;
            }
            c.user.evaluation = true;
            String level = sum <= 14 ? "保守型" : sum <= 22 ? "稳健型" : "积极型";
            Map<String, Object> m = LenderServer.ok(null);
            m.put("message", "评测完成，您的风险承受能力为" + level);
            return m;
        });
    }

    /** invests/createInvest: loan open, risk test, minimum, what is left, the reward, the balance. */
    private static Object invest(State state, LenderServer.Call c) throws LenderServer.Reply {
        Account user = c.user;
        Loan loan = null;
        for (Loan l : state.loans) {
            if (l.id.equals(c.param("loanId"))) {
                loan = l;
            }
        }
        if (loan == null || !("RAISING".equals(loan.status) || "WAITING_RAISE".equals(loan.status))) {
            return refuse("MK000002", "该项目已不可投资");
        }
        if ("Y".equals(loan.isNew) && investedBy(state, user.phone) >= state.newUserInvestLimit) {
            return refuse("MK000000", "该项目为新手标，您不符合条件！");
        }
        if (!user.evaluation) {
            return refuse("MK0000013", "请先完成风险承受能力评测");
        }
        double money = c.money("money");
        double min = state.directMinInvestMoney;
        if (money < min || Math.abs(money / min - Math.rint(money / min)) > 1e-9) {
            return refuse("MK000004", "投资金额不能低于" + money(min) + "元，且须为" + money(min) + "的整倍数");
        }
        double left = loan.loanMoney - raised(state, loan);
        if (money > left + 1e-9) {
            return refuse("MK000003", "投资金额超过项目剩余可投金额" + money(left) + "元");
        }
        String marketType = c.param("marketType") == null ? "NONE" : c.param("marketType");
        Reward.Coupon reward = null;
        boolean packet = "COUPON".equals(marketType);
        if (packet || "REGULAR_INTEREST_COUPON".equals(marketType)) {
            for (Reward.Coupon r : packet ? state.packets : state.regularCoupons) {
                if (r.id.equals(c.param("marketValue")) && r.phone.equals(user.phone)) {
                    reward = r;
                }
            }
            if (reward == null || !usable(reward, days(loan), money)) {
                return refuse("MK0000025", packet ? "所选红包不可用" : "所选加息券不可用");
            }
        } else if (!"NONE".equals(marketType)) {
            return refuse("MK0000016", "暂不支持奖金抵扣");
        }
        double paid = money - (reward != null && packet ? reward.value : 0);
        if (user.balance < paid - 1e-9) {
            return refuse("MK0000014", "账户余额不足，请先充值");
        }
        user.balance = Math.round((user.balance - paid) * 100) / 100.0;
        MoneyRoutes.bill(state, user, "INVEST", -paid);
        Investment i = new Investment();
        i.id = "I" + (state.nextId++);
        i.loanId = loan.id;
        i.phone = user.phone;
        i.money = money;
        i.paid = paid;
        i.time = new SimpleDateFormat(TIME, Locale.CHINA).format(new java.util.Date());
        if (reward != null) {
            reward.used = true;
            reward.useTime = i.time;
            if (packet) {
                i.packetId = reward.id;
            } else {
                i.couponId = reward.id;
                i.couponRate = reward.value;
            }
        }
        state.loanInvestments.add(i);
        // and the user's own holding, as "my investments" and the repayment plan read it
        lender.Investment own = new lender.Investment();
        own.id = i.id;
        own.phone = user.phone;
        own.type = "DIRECT";
        own.loanId = loan.id;
        own.loanName = loan.name;
        own.money = money;
        own.rate = loan.rate;
        own.addRate = loan.extraRate + i.couponRate;
        own.deadline = loan.deadline;
        own.unit = "MONTH".equals(loan.unit) ? "月" : "天";
        own.time = i.time;
        state.investments.add(own);
        if (raised(state, loan) >= loan.loanMoney - 1e-9) {
            loan.status = "FULL";
        }
        Map<String, Object> m = LenderServer.ok(null);
        m.put("message", "投资成功");
        return m;
    }

    /** A refusal as the invest form reads it: its code in data, the text in message. */
    static Map<String, Object> refuse(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "FAIL");
        m.put("message", message);
        m.put("data", code);
        return m;
    }

    static boolean fits(Reward.Coupon r, int days) {
        return (r.leastDays == 0 && r.mostDays == 0) || (r.leastDays <= days && days <= r.mostDays);
    }

    static boolean usable(Reward.Coupon r, int days, double money) {
        return !r.used && fits(r, days) && money >= r.lowerLimitMoney
                && r.valid(new SimpleDateFormat(TIME, Locale.CHINA).format(new java.util.Date()));
    }


    private static Loan loan(State state, String id) throws LenderServer.Reply {
        for (Loan l : state.loans) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        throw LenderServer.Reply.fail("NOT_FOUND", "项目不存在");
    }

    static double raised(State state, Loan loan) {
        double sum = 0;
        for (Investment i : state.loanInvestments) {
            if (i.loanId.equals(loan.id)) {
                sum += i.money;
            }
        }
        return sum;
    }

    static double investedBy(State state, String phone) {
        double sum = 0;
        for (Investment i : state.loanInvestments) {
            if (i.phone.equals(phone)) {
                sum += i.money;
            }
        }
        return sum;
    }

    private static int days(Loan loan) {
        return "MONTH".equals(loan.unit) ? loan.deadline * 30 : loan.deadline;
    }

    /** A row of the loan list (DirectInvestBean.DataBean.RowsBean). */
    private static Map<String, Object> loanRow(State state, Loan loan) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", loan.id);
        m.put("endDate", loan.endDate);
        m.put("alreadyRaise", raised(state, loan));
        m.put("isNew", named(loan.isNew, "Y".equals(loan.isNew) ? "新手标" : "普通标"));
        m.put("loan", loanMap(loan));
        return m;
    }

    private static Map<String, Object> loanMap(Loan loan) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("name", loan.name);
        l.put("rate", loan.rate);
        l.put("deadline", loan.deadline);
        l.put("loanMoney", loan.loanMoney);
        l.put("status", named(loan.status, statusName(loan.status)));
        Map<String, Object> formula = new LinkedHashMap<>();
        formula.put("name", loan.repayMethod);
        formula.put("interestType", named("MONTHLY_INTEREST", loan.repayMethod));
        formula.put("repayTimeUnit", loan.unit == null ? null : named(loan.unit, unitName(loan.unit)));
        l.put("interestFormula", formula);
        return l;
    }

    private static String statusName(String status) {
        switch (status) {
            case "WAITING_RAISE":
                return "待募集";
            case "RAISING":
                return "募集中";
            case "FULL":
                return "已满标";
            default:
                return "还款中";
        }
    }

    private static String unitName(String unit) {
        return "MONTH".equals(unit) ? "个月" : "天";
    }

    private static Map<String, Object> named(String name, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("value", value);
        return m;
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
