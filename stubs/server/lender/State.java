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
    /** every user's investments (Investment: plain records; MyInvestRoutes derives the rest) */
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
