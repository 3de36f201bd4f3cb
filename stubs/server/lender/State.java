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

    // direct investing

    // invest tab

    // rewards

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
