/*
 * Checks the recharge screen: card owner, card number, bank limits, balance and minimum hint after
 * the page data loads. An empty amount and one below the minimum are refused with toasts. A valid
 * amount goes through the bank web page and raises both the server balance and the shown balance.
 * A second test opens the screen for a result from a root fragment and expects the recharge result
 * code after a recharge and leaving with back.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.LenderServer;
import me.yokeyword.fragmentation.SupportFragment;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    /**
     * Kept from reset so the test can read the account balance after paying.
     */
    private LenderServer server;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J15: card, limits and balance; empty and too small amounts refused; a good one is paid on the bank page. */
    @Test
    public void rechargeThroughBankPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RechargeFragment screen = TestSupport.open(activity, RechargeFragment.newInstance());
        View view = screen.getView();
        TextView money = view.findViewById(R.id.tv_money);
        TextView bankInfo = view.findViewById(R.id.tv_bankInfo);
        EditText amount = view.findViewById(R.id.et_content);
        // Both the balance and the bank limits come from server replies; asserting before they
        // land would see empty text.
        idleUntil("page data", () -> money.getText().length() > 0 && bankInfo.getText().length() > 0);
        assertEquals("开户人：张三", ((TextView) view.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("8001000000000001", ((TextView) view.findViewById(R.id.tv_bank_number)).getText().toString());
        assertEquals("工商银行单笔限额为：50000.0元，单日限额为：200000.0元。", bankInfo.getText().toString());
        assertEquals("账户余额：10000.00元", money.getText().toString());
        assertEquals("最低充值金额100元", amount.getHint().toString());

        click(view.findViewById(R.id.tv_ok));
        // The empty-amount toast must match the app's own string resource.
        idleUntil("empty refused", () -> activity.getString(R.string.money).equals(TestSupport.lastToast()));
        // 50 is below the 100 minimum shown in the hint.
        type(amount, "50");
        click(view.findViewById(R.id.tv_ok));
        idleUntil("small refused", () -> "单笔充值不能小于100元".equals(TestSupport.lastToast()));

        type(amount, "500.5");
        click(view.findViewById(R.id.tv_ok));
        // Completes the payment on the bank page; without this the balance would not change.
        TestSupport.visitWebPage(activity);
        // 10000 + 500.5 = 10500.5, checked to within 0.001.
        assertEquals(10500.5, server.state().account(TestSupport.PHONE).balance, 0.001);
        // The screen reloads and shows the new balance with two decimals.
        idleUntil("balance grown", () -> "账户余额：10500.50元".equals(money.getText().toString()));
    }

    /** After a recharge, leaving the page tells the screen that opened it for a result (120) to reload. */
    @Test
    public void leavingAfterRechargeSendsRefreshResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Opener opener = new Opener();
        // Puts the opener at the root of the activity's container so it can start the recharge
        // screen for a result.
        activity.loadRootFragment(R.id.fl_container, opener);
        // Idles briefly so the root fragment attaches before it starts another.
        TestSupport.idleFor(50);
        RechargeFragment screen = RechargeFragment.newInstance();
        opener.startForResult(screen, 100);
        idleUntil("recharge shown", () -> screen.getView() != null && screen.isResumed());
        // 200 meets the 100 minimum.
        type((EditText) screen.getView().findViewById(R.id.et_content), "200");
        click(screen.getView().findViewById(R.id.tv_ok));
        TestSupport.visitWebPage(activity);
        // The result is delivered on leaving, so back is pressed only after the payment.
        click(screen.getView().findViewById(R.id.back));
        idleUntil("result", () -> opener.resultCode == RechargeFragment.RESULT_CODE);
    }

    /** A screen that opens the recharge page for a result, as StartInvestFragment does. */
    public static class Opener extends SupportFragment {
        /**
         * Stays 0 until a result arrives; only the result code is kept, and the request code and
         * data are ignored.
         */
        int resultCode;

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            this.resultCode = resultCode;
        }
    }
}
