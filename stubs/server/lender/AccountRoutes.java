/*
 * Part of the lender server stand-in: login, registration, SMS codes, passwords, bank cards and the
 * depository account.
 */
package lender;

import java.util.UUID;

class AccountRoutes {

    static void register(LenderServer s) {
        s.open("POST", "appLogin", c -> {
            Account a = s.state().account(c.param("username"));
            if (a == null || !a.password.equals(c.param("password"))) {
                throw LenderServer.Reply.fail("LOGIN_FAIL", "用户名或密码错误");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            s.state().sessions.put(session, a.phone);
            c.responseHeaders.put("Set-Cookie", LenderServer.COOKIE_NAME + "=" + session + "; Path=/");
            return LenderServer.ok(a.userData());
        });
        s.user("GET", "users/getLoginUser", c -> LenderServer.ok(c.user.userData()));
    }
}
