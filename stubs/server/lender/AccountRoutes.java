/*
 * Part of the lender server stand-in: login, registration, SMS codes, passwords, bank cards, the
 * depository account and its opening page, content nodes.
 */
package lender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class AccountRoutes {

    private static final Random RANDOM = new Random();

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
        s.user("GET", "users/getLoginUser", c -> {
            Map<String, Object> data = c.user.userData();
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("id", c.user.userLevelId);
            level.put("name", c.user.userLevel);
            data.put("userLevel", level);
            data.put("id", c.user.userId);
            data.put("idCard", c.user.idCard);
            data.put("mobileNumber", c.user.phone);
            data.put("nickname", c.user.nickname);
            // yyyy-MM-dd from the ID card's 7th to 14th digits
            data.put("birthday", c.user.idCard.length() == 18 ? c.user.idCard.replaceAll("\\d{6}(\\d{4})(\\d{2})(\\d{2})\\w{4}", "$1-$2-$3") : "");
            return LenderServer.ok(data);
        });
        LenderServer.Handler sms = c -> {
            String phone = c.param("mobile");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.state().smsCodes.put(phone, code);
            // No text message is sent here: the six-digit code is only printed to the console, and
            // it must be read from there to pass checkCode in users/register or
            // users/findPwdByMobile.
            System.out.println("[lender] SMS code for " + phone + ": " + code);
            return LenderServer.ok("");
        };
        s.open("GET", "smsService/send", sms);
        s.open("POST", "smsService/send", sms);
        s.open("POST", "users/register", c -> {
            String phone = c.param("mobile");
            checkCode(s, phone, c.param("code"));
            if (s.state().account(phone) != null) {
                throw LenderServer.Reply.fail("USER_EXISTS", "该手机号已注册");
            }
            Account a = new Account();
            a.phone = phone;
            a.password = c.param("password");
            a.referrer = c.param("referrer") == null ? "" : c.param("referrer");
            a.userId = String.valueOf(s.state().nextId++);
            // a known referrer (by phone or invite code) gets the new user in its invite log
            for (Account r : s.state().accounts.values()) {
                if (a.referrer.equals(r.phone) || a.referrer.equals(RewardRoutes.inviteCode(s.state(), r))) {
                    Reward.Invitee invitee = new Reward.Invitee();
                    invitee.referrer = r.phone;
                    invitee.phone = phone;
                    invitee.registerTime = RewardRoutes.now();
                    s.state().invitees.add(invitee);
                }
            }
            s.state().accounts.put(phone, a);
            return LenderServer.ok("");
        });
        s.open("POST", "users/findPwdByMobile", c -> {
            String phone = c.param("mobile");
            checkCode(s, phone, c.param("authCode"));
            Account a = s.state().account(phone);
            if (a == null) {
                throw LenderServer.Reply.fail("USER_NOT_FOUND", "该手机号未注册");
            }
            a.password = c.param("password");
            return LenderServer.ok("");
        });
        s.user("POST", "users/modifyPassword", c -> {
            if (!c.user.password.equals(c.param("oldPassword"))) {
                throw LenderServer.Reply.fail("PASSWORD_ERROR", "旧密码错误");
            }
            c.user.password = c.param("newPassword");
            return LenderServer.ok("");
        });
        s.user("GET", "bankCards/getMyBankCard", c -> {
            List<Object> cards = new ArrayList<>();
            if (!c.user.bankCard.isEmpty()) {
                Map<String, Object> card = new LinkedHashMap<>();
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("realname", c.user.realname);
                card.put("id", c.user.userId);
                card.put("bankNo", c.user.bankNo);
                card.put("cardNo", c.user.bankCard);
                card.put("user", user);
                cards.add(card);
            }
            return LenderServer.ok(cards);
        });
        s.user("POST", "bankCards/unBindBankCard", c -> {
            c.user.bankCard = "";
            c.user.bankPhone = "";
            c.user.bankNo = "";
            c.user.bankName = "";
            return LenderServer.ok("");
        });
        s.open("POST", "bankCodes/getList", c -> LenderServer.ok(s.state().banks));
        s.user("POST", "bankCards/addMyBankCard", c -> {
            String cardNo = c.param("cardNo");
            Bank bank = s.state().bank(c.param("bankNo"));
            if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "银行卡号不正确");
            }
            if (bank == null) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "请选择银行");
            }
            c.user.bankCard = cardNo;
            c.user.bankPhone = c.param("reservePhone");
            c.user.bankNo = bank.id;
            c.user.bankName = bank.name;
            return LenderServer.ok("");
        });
        s.user("GET", "mkUserAccounts/getByUserId", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", c.user.userId);
            data.put("cardNo", c.user.depositAccount);
            data.put("balance", c.user.balance);
            // signing serial numbers: empty until the user signs on the signing pages (MeRoutes)
            data.put("signAutoBidOutSerialNo", c.user.autoInvest ? "SAB" + c.user.userId : "");
            data.put("signCreditTransferOutSerialNo", c.user.autotransfer ? "SCT" + c.user.userId : "");
            return LenderServer.ok(data);
        });
        s.user("GET", "mkUserAccounts/pegeCreateAccount", c -> page(s, "openAccount", c.param("success_url")));
        s.user("GET", "pages/openAccount", c -> {
            if (c.user.depositAccount.isEmpty()) {
                c.user.depositAccount = String.format("8001%012d", Long.parseLong(c.user.userId));
            }
            throw LenderServer.Reply.redirect(c.param("success_url"));
        });
        s.open("GET", "nodes/*", c -> {
            Map<String, String> node = s.state().nodes.get(c.var(0));
            if (node == null) {
                throw LenderServer.Reply.fail("NOT_FOUND", "内容不存在");
            }
            return LenderServer.ok(node);
        });
    }

    /** A page of this server that does its action when requested, then goes on to successUrl. */
    static Map<String, Object> page(LenderServer s, String name, String successUrl) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", s.baseUrl() + "pages/" + name + "?success_url=" + successUrl);
        return LenderServer.ok(data);
    }

    private static void checkCode(LenderServer s, String phone, String code) throws LenderServer.Reply {
        String sent = s.state().smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw LenderServer.Reply.fail("SMS_CODE_ERROR", "短信验证码错误");
        }
        s.state().smsCodes.remove(phone);
    }
}
