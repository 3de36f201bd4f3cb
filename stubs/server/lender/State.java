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

    // money
    /** every user's bills, oldest first */
    List<MoneyRoutes.Bill> bills = new ArrayList<>();
    List<MoneyRoutes.WithdrawTicket> withdrawTickets = new ArrayList<>();
    List<MoneyRoutes.BankCode> bankCodes = new ArrayList<>();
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
    List<InvestRoutes.Picture> loanPictures = new ArrayList<>();
    /** red packets (PACKET, value in yuan) and interest coupons (COUPON, value a rate) of the users */
    List<InvestRoutes.Reward> rewards = new ArrayList<>();
    /** the direct-invest minimum; amounts must be whole multiples of it */
    double directMinInvestMoney = 100;
    /** a new-user loan takes users whose invested total is below this */
    double newUserInvestLimit = 1;

    // invest tab

    // rewards

    // my investments

    // home

    // me

    void afterLoad() {
        accounts = new LinkedHashMap<>();
        sessions = new HashMap<>();
        smsCodes = new HashMap<>();
        for (Account a : users) {
            accounts.put(a.phone, a);
        }
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }
}
