/*
 * Drives the account screens of LoginActivity and MainActivity under Robolectric against the fake
 * LenderServer that TestSupport.reset prepares before each test. Each test types into the real
 * views and clicks, then waits with idleUntil for the screen or server state it expects. It checks
 * both the UI (top fragment, toasts, App's login state) and the account the server stored. Several
 * tests try a refused input first and then the accepted one on the same form, so one run shows
 * both paths. Tests share App and SharedPreferences state, which is why setUp resets and settle
 * runs after each test.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.RewardViews;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.ui.activity.LoginActivity;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.first.InviteLogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lender.LenderServer;
import okhttp3.ResponseBody;
import retrofit2.Call;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.lastToast;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: register, stay logged in, reset and change the password, bank card. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The fake server of the current test, kept to read SMS codes and each account's stored fields
     * after the UI acts.
     */
    private LenderServer server;

    /**
     * Runs after every test so work left over by one test does not reach the next.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Puts the server back to its seeded accounts before each test; the returned server is
        // what the assertions read.
        server = TestSupport.reset();
    }

    /**
     * Looks the id up in the fragment's root view; the fragment must have created its view, or
     * getView() is null.
     */
    private static TextView view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** J4: register with the SMS code and a referrer; a wrong code shows the server's message. */
    @Test
    public void registerLogsInAndOpensBankCard() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_right));
        // The registration fragment appears asynchronously, so the test waits for it before
        // reading top.
        idleUntil("register screen", () -> top(activity) instanceof RegisterFragment);
        Fragment register = top(activity);
        String phone = "13900000009";
        type(view(register, R.id.et_phone), phone);
        click(view(register, R.id.tv_timer));
        // The server creates the code only when the timer tap's request reaches it, so the test
        // polls until a code for this phone exists.
        idleUntil("sms code", () -> server.smsCode(phone) != null);
        // Types a code that surely differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(view(register, R.id.et_code), "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        type(view(register, R.id.et_password), "pass123");
        type(view(register, R.id.et_ok_password), "pass123");
        type(view(register, R.id.et_nickname), "MK8A3F2"); // the invite code of TestSupport.PHONE
        ((CheckBox) view(register, R.id.cb)).setChecked(true);
        click(view(register, R.id.tv_ok));
        // Waiting for the server's refusal toast proves the wrong code was sent and registration
        // stopped there.
        idleUntil("refusal", () -> "短信验证码错误".equals(lastToast()));

        // Retypes the right code into the same form; the other fields keep their values.
        type(view(register, R.id.et_code), server.smsCode(phone));
        click(view(register, R.id.tv_ok));
        // A successful registration leads straight to the bank card screen.
        idleUntil("bank card screen", () -> top(activity) instanceof BankCardFragment);
        // The server stored the form's password, and the app is logged in as the new phone.
        assertEquals("pass123", server.state().account(phone).password);
        assertTrue(App.getIsLogin());
        assertEquals(phone, App.user.data.phone);

        // the new user is the newest in the referrer's invite log
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView log = TestSupport.open(main, InviteLogFragment.newInstance()).getView().findViewById(R.id.recyclerview);
        // Polls until at least two rows exist, since the new user is read from row index 1.
        idleUntil("invite log", () -> RewardViews.rows(log).size() > 1);
        List<String> newest = RewardViews.rows(log).get(1);
        // The phone is masked to its first three and last four digits: 13900000009 shows as
        // 139****0009.
        assertEquals("139****0009", newest.get(0));
        // The second column starts with today's date as LocalDate.toString gives it, yyyy-MM-dd,
        // so the invite was logged today.
        assertTrue(newest.get(1), newest.get(1).startsWith(java.time.LocalDate.now().toString()));
        assertEquals("否", newest.get(2));
    }

    /** J6: an expired cookie gets 403; HttpUtils logs in again by itself and delivers the reply. */
    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        // Replaces the stored cookie with a value the server does not know, so the next request
        // meets the expired-session case.
        SPUtils.getInstance().put("Cookie", LenderServer.COOKIE_NAME + "=expired");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<String> reply = new AtomicReference<>();
        // Calls HttpUtils directly; each callback stores its own marker, so a failing assertion
        // shows which path ran.
        HttpUtils.getRequest(activity, "users/getLoginUser", new LoadHandler() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                reply.set("failure");
            }

            @Override
            public void onLogin() {
                reply.set("login");
            }
        });
        // The AtomicReference lets the anonymous class and the lambda share the reply; the test
        // polls until any callback has set it.
        idleUntil("reply", () -> reply.get() != null);
        // Only onSuccess can store a text holding the phone, so this proves the retried request
        // succeeded.
        assertTrue(reply.get(), reply.get().contains(TestSupport.PHONE));
        // The silent re-login stored a new cookie in place of the expired one.
        assertNotEquals(LenderServer.COOKIE_NAME + "=expired", SPUtils.getInstance().getString("Cookie"));
    }

    /** J6: a cold start with a stored login and a live session loads the home tab logged in again. */
    @Test
    public void coldStartWithStoredLogin() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        App.logout(); // the process is gone; SharedPreferences keep phone, password and cookie
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the login flag and App.bean must be set, so the wait covers the home tab's data,
        // not just the login.
        idleUntil("logged in again", () -> App.getIsLogin() && App.bean != null);
        assertEquals(TestSupport.PHONE, App.user.data.phone);
        // The stored login kept MainActivity open instead of sending the user away.
        assertTrue(!activity.isFinishing());
    }

    /** J7: reset the password by SMS; a confirmation that differs is refused first. */
    @Test
    public void resetPasswordBySms() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_resetPass));
        idleUntil("reset screen", () -> top(activity) instanceof ResetPasswordFragment);
        Fragment reset = top(activity);
        type(view(reset, R.id.et_phoneNumber), TestSupport.PHONE);
        click(view(reset, R.id.tv_timer));
        idleUntil("sms code", () -> server.smsCode(TestSupport.PHONE) != null);
        type(view(reset, R.id.et_code), server.smsCode(TestSupport.PHONE));
        type(view(reset, R.id.et_password), "newpass1");
        type(view(reset, R.id.et_ok_password), "newpass2");
        click(view(reset, R.id.tv_ok));
        // Checked without idling: the mismatch toast comes from the form check on the tap, before
        // any request.
        assertEquals(activity.getString(R.string.not_password), lastToast());

        // Fixing the confirmation lets the same form submit.
        type(view(reset, R.id.et_ok_password), "newpass1");
        click(view(reset, R.id.tv_ok));
        // A successful reset returns to the login screen.
        idleUntil("back on login", () -> top(activity) instanceof LoginFragment);
        assertEquals("newpass1", server.state().account(TestSupport.PHONE).password);
    }

    /** J8: change the password from MainActivity; an empty old password is refused first. */
    @Test
    public void changePasswordLogsOut() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdatePasswordFragment update = open(activity, UpdatePasswordFragment.newInstance("修改密码"));
        type(view(update, R.id.et_password), "newpass1");
        type(view(update, R.id.et_ok_password), "newpass1");
        click(view(update, R.id.tv_ok));
        // No wait is needed; the refusal comes from the form check itself.
        assertEquals("请输入旧密码", lastToast());

        type(view(update, R.id.et_old_password), TestSupport.PASSWORD);
        click(view(update, R.id.tv_ok));
        // A changed password ends the session: MainActivity finishes, the login flag is cleared
        // and LoginActivity is started.
        idleUntil("main closed", activity::isFinishing);
        assertEquals("newpass1", server.state().account(TestSupport.PHONE).password);
        assertEquals(false, App.getIsLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J18: the bound card shows and unbinds; without an account, binding opens the bank's page. */
    @Test
    public void bankCardShowsUnbindsAndOpensAccount() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BankCardFragment card = open(activity, BankCardFragment.newInstance(false));
        // The stored card arrives asynchronously; only its last four digits, 1234, are shown.
        idleUntil("card", () -> "1234".equals(view(card, R.id.tv_bank_number).getText().toString()));
        assertEquals("张三", view(card, R.id.tv_name).getText().toString());
        // Unbinding clears the server's card and leads to the binding screen.
        click(view(card, R.id.tv_delete));
        idleUntil("binding screen", () -> top(activity) instanceof BindingCardFragment);
        assertEquals("", server.state().account(TestSupport.PHONE).bankCard);

        // A fresh server state and another seeded account, which per the test's description has no
        // deposit account yet.
        TestSupport.reset();
        TestSupport.login("13800000002", TestSupport.PASSWORD);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        BankCardFragment empty = open(second, BankCardFragment.newInstance(false));
        click(view(empty, R.id.tv_binding_card));
        // Completes the bank's web page; that creates the deposit account on the server.
        TestSupport.visitWebPage(second);
        assertTrue(!server.state().account("13800000002").depositAccount.isEmpty());
        // After the page the same bank card screen is still on top; no other screen was pushed.
        assertSame(empty, top(second));
    }

    /** J19: bind a card: pick a bank, card number and phone; BankCard shows it after. */
    @Test
    public void bindCard() throws Exception {
        TestSupport.login("13800000003", TestSupport.PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab's requests (each with a progress dialog) are over before the picker is shown
        idleUntil("home loaded", () -> ((TextView) activity.findViewById(R.id.tv_invest)).length() > 0);
        BankCardFragment card = open(activity, BankCardFragment.newInstance(false));
        click(view(card, R.id.tv_binding_card));
        idleUntil("binding screen", () -> top(activity) instanceof BindingCardFragment);
        Fragment binding = top(activity);
        // The name arrives from a request, so waiting for it means the form is loaded.
        idleUntil("identity", () -> "王五".equals(view(binding, R.id.tv_name).getText().toString()));
        click(binding.getView().findViewById(R.id.rl_bank));
        idleUntil("bank picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the list's second item; the bank label and the server's bankNo follow from that
        // choice.
        shadowOf(picker).clickOnItem(1);
        assertEquals("建设银行", view(binding, R.id.tv_bank).getText().toString());
        type(view(binding, R.id.et_phone), "13800000003");
        type(view(binding, R.id.et_bankNumber), "6217000000005678");
        type(view(binding, R.id.et_ok_bankNumber), "6217000000005678");
        click(view(binding, R.id.tv_ok));
        // Binding pops back to the same BankCardFragment instance, not a new one.
        idleUntil("back on bank card", () -> top(activity) == card);
        // The card number 6217000000005678 is shown by its last four digits, 5678.
        idleUntil("card shown", () -> "5678".equals(view(card, R.id.tv_bank_number).getText().toString()));
        assertEquals("CCB", server.state().account("13800000003").bankNo);
    }
}
