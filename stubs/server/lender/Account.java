/*
 * Part of the lender server stand-in: one user of the server, as the seed and the endpoints keep it.
 */
package lender;

import java.util.LinkedHashMap;
import java.util.Map;

public class Account {
    public String phone;
    public String password;
    public String userId;
    public String realname = "";
    public String idCard = "";
    public String photo = "";
    public String comment = "";
    public String userLevel = "普通用户";
    public String userLevelId = "1";
    public String nickname = "";
    public String referrer = "";
    public boolean evaluation;
    public boolean autoInvest;
    public boolean autotransfer;
    /** bound bank card: number, reserved phone, bank code and name; empty when none */
    public String bankCard = "";
    public String bankPhone = "";
    public String bankNo = "";
    public String bankName = "";
    /** account at the depository bank, opened through its page; empty until then */
    public String depositAccount = "";
    public double balance;

    /** The user as UserBean.DataBean reads it. */
    Map<String, Object> userData() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", phone);
        m.put("realname", realname);
        m.put("comment", comment);
        m.put("photo", photo);
        m.put("userId", userId);
        m.put("userLevel", userLevel);
        m.put("autotransfer", autotransfer);
        m.put("autoInvest", autoInvest);
        m.put("bankCard", bankCard);
        m.put("bankPhone", bankPhone);
        m.put("evaluation", evaluation);
        return m;
    }
}
