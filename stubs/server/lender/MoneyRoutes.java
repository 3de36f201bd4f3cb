/*
 * Part of the lender server stand-in: the money area. Balance and bills, the bound card and its
 * bank's limits, the depository account number, recharge and withdraw (each a page on this server
 * that carries the order out when requested, then redirects to the app's success_url), the
 * withdraw fee, withdraw tickets and the asset statistics.
 */
package lender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lender.LenderServer.Call;
import lender.LenderServer.Reply;

class MoneyRoutes {

    /** Smallest withdrawal, as the app checks it too. */
    static final double WITHDRAW_MIN = 2;

    /** One line of a user's account history; money is signed, balance is the balance after it. */
    static class Bill {
        String id;
        String phone;
        String type;
        double money;
        double balance;
        String time;
    }

    /** A ticket that waives the fee of one withdrawal while unused and before its end date. */
    static class WithdrawTicket {
        String id;
        String phone;
        double money;
        String createTime;
        String endDate;
        boolean used;
    }

    /** A recharge or withdraw waiting for its page to be requested. */
    static class Order {
        String phone;
        boolean withdraw;
        double money;
        double fee;
        String ticketId;
        String successUrl;
        boolean done;
    }

    static final Map<String, String> BILL_TYPES = new LinkedHashMap<>();

    static {
        BILL_TYPES.put("RECHARGE", "充值");
        BILL_TYPES.put("WITHDRAW", "提现");
        BILL_TYPES.put("WITHDRAW_FEE", "提现手续费");
        BILL_TYPES.put("INVEST", "投资");
        BILL_TYPES.put("REDEEM", "赎回");
        BILL_TYPES.put("INCOME", "收益");
    }

    static void register(LenderServer s) {
        s.user("GET", "userBills/getLoggedBalance", c -> LenderServer.ok(c.user.balance));
        s.user("POST", "userBills/listLoggedUserBill", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Bill> bills = new ArrayList<>();
            for (Bill b : s.state().bills) {
                if (b.phone.equals(c.user.phone)) {
                    bills.add(0, b);
                }
            }
            // newest first (sortField=time, sortOrder=-1); bills of one second keep newest first
            Collections.sort(bills, (a, b) -> b.time.compareTo(a.time));
            for (Bill b : bills) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", named(b.type, BILL_TYPES.get(b.type)));
                row.put("money", b.money);
                row.put("balance", b.balance);
                row.put("time", b.time);
                rows.add(row);
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.open("GET", "bankCodes/*", c -> {
            Bank code = s.state().bank(c.var(0));
            if (code == null) {
                throw Reply.fail("NOT_FOUND", "银行不存在");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", code.name);
            m.put("singleLimit", code.singleLimit);
            m.put("todayLimit", code.todayLimit);
            return LenderServer.ok(m);
        });
        s.open("GET", "configs/recharge_min_money", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("value", s.state().rechargeMinMoney);
            return LenderServer.ok(m);
        });
        s.user("POST", "mkUserAccounts/appSumAccount", c -> {
            Account a = c.user;
            Map<String, Object> sums = MyInvestRoutes.sums(s.state(), a.phone);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("balance", a.balance);
            double direct = (Double) sums.get("directInvestMoney");
            double unPaid = round((Double) sums.get("directUnPaidIncome") + (Double) sums.get("regularUnPaidIncome"));
            double bonus = RewardRoutes.bonusBalance(s.state(), a.phone);
            m.put("directMoney", direct);
            m.put("unPaidIncome", unPaid);
            m.put("bonus", bonus);
            m.put("sum", round(a.balance + direct + unPaid + bonus));
            return LenderServer.ok(m);
        });

        s.user("POST", "recharges/recharge", c -> {
            Account a = c.user;
            double money = c.money("money");
            checkBank(a);
            double min = Double.parseDouble(s.state().rechargeMinMoney);
            if (money < min) {
                throw Reply.fail("VALIDATE_FAIL", "单笔充值不能小于" + s.state().rechargeMinMoney + "元");
            }
            Bank code = s.state().bank(a.bankNo);
            if (code != null && money > code.singleLimit) {
                throw Reply.fail("VALIDATE_FAIL", "单笔充值不能大于" + code.singleLimit + "元");
            }
            if (code != null && rechargedToday(s.state(), a) + money > code.todayLimit) {
                throw Reply.fail("VALIDATE_FAIL", "超过单日充值限额" + code.todayLimit + "元");
            }
            Order o = order(s, a, false, money, c);
            return LenderServer.ok(url(s, "recharge", o));
        });
        s.open("GET", "pages/recharge/*", c -> {
            Order o = pending(s, c.var(0), false);
            if (!o.done) {
                Account a = s.state().account(o.phone);
                a.balance = round(a.balance + o.money);
                bill(s.state(), a, "RECHARGE", o.money);
                o.done = true;
            }
            throw Reply.redirect(o.successUrl);
        });

        s.open("GET", "withDrawCashs/feeCompute", c -> LenderServer.ok(fee(s.state(), c.money("money"))));
        s.user("POST", "withDrawCashs/creatWithDrawCash", c -> {
            Account a = c.user;
            double money = c.money("money");
            checkBank(a);
            String cardId = c.json != null && c.json.has("bankCard") && c.json.get("bankCard").isJsonObject()
                    && c.json.getAsJsonObject("bankCard").has("id")
                    ? c.json.getAsJsonObject("bankCard").get("id").getAsString() : null;
            if (!a.userId.equals(cardId)) { // the card's id as bankCards/getMyBankCard gives it
                throw Reply.fail("VALIDATE_FAIL", "银行卡不存在");
            }
            if (money < WITHDRAW_MIN) {
                throw Reply.fail("VALIDATE_FAIL", "单笔提现不能小于2元");
            }
            String ticketId = c.param("cashTicket");
            double fee = fee(s.state(), money);
            if (ticketId != null && !ticketId.isEmpty()) {
                usableTicket(s.state(), a, ticketId);
                fee = 0;
            }
            if (money + fee > a.balance) {
                throw Reply.fail("VALIDATE_FAIL", "账户余额不足");
            }
            Order o = order(s, a, true, money, c);
            o.fee = fee;
            o.ticketId = fee == 0 ? ticketId : null;
            return LenderServer.ok(url(s, "withdraw", o));
        });
        s.open("GET", "pages/withdraw/*", c -> {
            Order o = pending(s, c.var(0), true);
            if (!o.done) {
                Account a = s.state().account(o.phone);
                if (o.money + o.fee > a.balance) {
                    throw Reply.fail("VALIDATE_FAIL", "账户余额不足");
                }
                if (o.ticketId != null) {
                    usableTicket(s.state(), a, o.ticketId).used = true;
                }
                a.balance = round(a.balance - o.money);
                bill(s.state(), a, "WITHDRAW", -o.money);
                if (o.fee > 0) {
                    a.balance = round(a.balance - o.fee);
                    bill(s.state(), a, "WITHDRAW_FEE", -o.fee);
                }
                o.done = true;
            }
            throw Reply.redirect(o.successUrl);
        });

        s.user("POST", "withdrawTickets/getTicketByUserId", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (WithdrawTicket t : s.state().withdrawTickets) {
                if (t.phone.equals(c.user.phone)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", t.id);
                    m.put("money", t.money);
                    m.put("createTime", t.createTime);
                    m.put("endDate", t.endDate);
                    m.put("isUse", t.used ? named("Y", "已使用") : named("N", "未使用"));
                    list.add(m);
                }
            }
            return LenderServer.ok(list);
        });
        s.user("POST", "withdrawTickets/countUserTicket", c -> {
            int n = 0;
            for (WithdrawTicket t : s.state().withdrawTickets) {
                if (t.phone.equals(c.user.phone)) {
                    n++;
                }
            }
            return LenderServer.ok(n);
        });
    }

    /** The fee of a withdrawal: the rate of the amount, at least the minimum fee, in cents. */
    static double fee(State state, double money) {
        return Math.max(state.withdrawFeeMin, round(money * state.withdrawFeeRate));
    }

    private static WithdrawTicket usableTicket(State state, Account a, String id) throws Reply {
        for (WithdrawTicket t : state.withdrawTickets) {
            if (t.id.equals(id) && t.phone.equals(a.phone)) {
                if (t.used || t.endDate.compareTo(now()) <= 0) {
                    throw Reply.fail("VALIDATE_FAIL", "提现票已使用或已过期");
                }
                return t;
            }
        }
        throw Reply.fail("VALIDATE_FAIL", "提现票不存在");
    }

    private static void checkBank(Account a) throws Reply {
        if (a.bankCard.isEmpty()) {
            throw Reply.fail("VALIDATE_FAIL", "请先绑定银行卡");
        }
        if (a.depositAccount.isEmpty()) {
            throw Reply.fail("VALIDATE_FAIL", "请先开通存管账户");
        }
    }

    private static double rechargedToday(State state, Account a) {
        String today = now().substring(0, 10);
        double sum = 0;
        for (Bill b : state.bills) {
            if (b.phone.equals(a.phone) && b.type.equals("RECHARGE") && b.time.startsWith(today)) {
                sum += b.money;
            }
        }
        return sum;
    }

    private static Order order(LenderServer s, Account a, boolean withdraw, double money, Call c) {
        Order o = new Order();
        o.phone = a.phone;
        o.withdraw = withdraw;
        o.money = money;
        String success = c.param("success_url") == null ? "/user/accountOverview.html" : c.param("success_url");
        o.successUrl = s.baseUrl() + (success.startsWith("/") ? success.substring(1) : success);
        return o;
    }

    private static Map<String, Object> url(LenderServer s, String page, Order o) {
        String id = UUID.randomUUID().toString().replace("-", "");
        s.state().moneyOrders.put(id, o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", s.baseUrl() + "pages/" + page + "/" + id);
        return m;
    }

    private static Order pending(LenderServer s, String id, boolean withdraw) throws Reply {
        Order o = s.state().moneyOrders.get(id);
        if (o == null || o.withdraw != withdraw) {
            throw Reply.status(404);
        }
        return o;
    }

    static void bill(State state, Account a, String type, double money) {
        Bill b = new Bill();
        b.id = "B" + state.nextId++;
        b.phone = a.phone;
        b.type = type;
        b.money = money;
        b.balance = a.balance;
        b.time = now();
        state.bills.add(b);
    }

    private static Map<String, Object> named(String name, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("value", value);
        return m;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
