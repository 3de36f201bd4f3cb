/*
 * Part of the lender server stand-in: everything the server holds, loaded from seed.json and
 * changed by the endpoints.
 */
package lender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    /** seeded users; by phone after load */
    List<Account> users = new ArrayList<>();
    public transient Map<String, Account> accounts = new LinkedHashMap<>();
    /** session -> phone */
    transient Map<String, String> sessions = new HashMap<>();
    transient Map<String, String> smsCodes = new HashMap<>();
    transient int nextId = 1000;
    List<Bank> banks = new ArrayList<>();
    /** content nodes by id: {title, body} */
    Map<String, Map<String, String>> nodes = new HashMap<>();

    Bank bank(String id) {
        for (Bank b : banks) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    // money
    /** every user's bills, oldest first */
    List<MoneyRoutes.Bill> bills = new ArrayList<>();
    List<MoneyRoutes.WithdrawTicket> withdrawTickets = new ArrayList<>();
    String rechargeMinMoney = "100";
    /** withdraw fee: this share of the amount, at least withdrawFeeMin yuan */
    double withdrawFeeRate = 0.001;
    double withdrawFeeMin = 2;
    /** recharges and withdrawals waiting for their page, by the id in the page's URL */
    transient Map<String, MoneyRoutes.Order> moneyOrders = new HashMap<>();

    // direct investing
    /** direct-invest loans; what each has raised is the sum of its investments */
    public List<InvestRoutes.Loan> loans = new ArrayList<>();
    /** every investment in a loan, oldest first; a user's holdings are derived from these */
    public List<InvestRoutes.Investment> loanInvestments = new ArrayList<>();
    /** the direct-invest minimum; amounts must be whole multiples of it */
    double directMinInvestMoney = 100;
    /** a new-user loan takes users whose invested total is below this */
    double newUserInvestLimit = 1;

    // invest tab
    /** the current plan (零钱卡) and the regular plans (定存卡) */
    List<InvestTabRoutes.Plan> plans = new ArrayList<>();
    /** member levels, lowest first */
    List<InvestTabRoutes.Level> levels = new ArrayList<>();
    /** money put into the plans, oldest first */
    List<InvestTabRoutes.PlanInvest> planInvests = new ArrayList<>();
    /** money taken back out of the current plan */
    List<InvestTabRoutes.PlanInvest> redeems = new ArrayList<>();

    // rewards
    /** bonus bills, red packets, interest coupons (current and regular), referred users, invite codes */
    public List<Reward.BonusBill> bonusBills = new ArrayList<>();
    public List<Reward.Coupon> packets = new ArrayList<>();
    public List<Reward.Coupon> currentCoupons = new ArrayList<>();
    public List<Reward.Coupon> regularCoupons = new ArrayList<>();
    public List<Reward.Invitee> invitees = new ArrayList<>();
    /** phone -> invite code; users without one get "MK" + userId */
    public Map<String, String> inviteCodes = new HashMap<>();

    // my investments
    /**
     * Every user's investments, one plain record each (Investment.java documents the fields). An
     * invest endpoint adds one: DIRECT {id, phone, type, loanId, loanName, money, rate, addRate,
     * deadline, unit, time}; REGULAR and CURRENT {id = the order id, phone, type, productId, money,
     * rate, levelAddRate, productAddRate, addRate, deadline, unit (REGULAR), time, matches}; a
     * current redeem appends {id, time, money} to one of the user's CURRENT records' redeems.
     * MyInvestRoutes derives holdings, income, the repayment plan and the flows from these
     * against the clock (MyInvestRoutes.sums gives the per-product totals).
     */
    public List<Investment> investments = new ArrayList<>();

    // home
    /** pictures by group: type "banner" (outId mk_app_index), "loan_info_pic" (outId the loan id) */
    List<HomeRoutes.Picture> pictures = new ArrayList<>();
    /** the setting configs/max_current_fee: {name, value} */
    Map<String, String> maxCurrentFee = new HashMap<>();

    // me
    /** the hotline RootServiceFragment dials (configs/customer_service_phone) */
    String servicePhone = "";
    /** uploaded files by the path file/upload answered */
    public transient Map<String, byte[]> uploads = new LinkedHashMap<>();

    void afterLoad() {
        accounts = new LinkedHashMap<>();
        sessions = new HashMap<>();
        smsCodes = new HashMap<>();
        uploads = new LinkedHashMap<>();
        for (Account a : users) {
            accounts.put(a.phone, a);
        }
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }
}
