/*
 * Checks the withdraw screen: card and limits, the server-computed fee and arrival amount as an
 * amount is typed, a refusal above the balance, and a payout that takes the amount plus its fee. A
 * second test works the ticket spinner: an expired or already used ticket is refused with the
 * balance unchanged, and a usable one waives the fee. A reload that returns no tickets hides the
 * spinner and brings the fee back. setUp opens the screen and waits for its data, so each test
 * starts with the fields loaded.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.Account;
import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawFragmentTest {

    /**
     * The reset server; the account read from its state shows the balance after each payout.
     */
    private LenderServer server;
    private MainActivity activity;
    private View view;
    private EditText amount;
    private TextView fee;
    private TextView arrival;
    /**
     * Views looked up once in setUp and shared by both tests.
     */
    private TextView money;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = TestSupport.open(activity, WithdrawFragment.newInstance()).getView();
        amount = view.findViewById(R.id.et_content);
        fee = view.findViewById(R.id.tv_withdrawalsMoney);
        arrival = view.findViewById(R.id.tv_arrivalMoney);
        money = view.findViewById(R.id.tv_money);
        TextView bankInfo = view.findViewById(R.id.tv_bankInfo);
        // The balance and bank info come from server replies, so both must be non-empty before any
        // test reads them.
        idleUntil("page data", () -> money.getText().length() > 0 && bankInfo.getText().length() > 0);
    }

    /** J16: card, limits, the server's fee as the amount is typed; too much refused; a good amount is paid out with its fee. */
    @Test
    public void withdrawWithFeeThroughBankPage() throws Exception {
        assertEquals("开户人：张三", ((TextView) view.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("8001000000000001", ((TextView) view.findViewById(R.id.tv_bank_number)).getText().toString());
        assertEquals("工商银行单笔限额为：50000.0元，单日限额为：200000.0元。",
                ((TextView) view.findViewById(R.id.tv_bankInfo)).getText().toString());
        assertEquals("账户余额：10000.00元", money.getText().toString());

        type(amount, "5000");
        // The fee arrives from the server after typing, so the test waits; 5000 gives 5.00.
        idleUntil("fee", () -> "提现费用：5.00元".equals(fee.getText().toString()));
        // Arrival is amount minus fee: 5000 − 5 = 4995.00.
        assertEquals("实际到账费用：4995.00元", arrival.getText().toString());

        // One cent more than the 10000 balance.
        type(amount, "10000.01");
        click(view.findViewById(R.id.tv_ok));
        idleUntil("too much refused", () -> "提现金额不能大于账户余额".equals(TestSupport.lastToast()));

        type(amount, "1000");
        // 1000 gives a fee of 2.00, the minimum.
        idleUntil("minimum fee", () -> "提现费用：2.00元".equals(fee.getText().toString()));
        click(view.findViewById(R.id.tv_ok));
        TestSupport.visitWebPage(activity);
        // 10000 − 1000 − 2 = 8998.
        assertEquals(10000 - 1000 - 2, server.state().account(TestSupport.PHONE).balance, 0.001);
        idleUntil("balance lower", () -> "账户余额：8998.00元".equals(money.getText().toString()));
    }

    /** A chosen usable ticket waives the fee and is used up; an expired one is refused by the server. */
    @Test
    public void ticketWaivesFee() throws Exception {
        Spinner spinner = view.findViewById(R.id.spinner);
        // Four entries are expected; the positions used below are 1 for the unused ticket and 3
        // for the expired one.
        idleUntil("tickets", () -> spinner.getVisibility() == View.VISIBLE && spinner.getCount() == 4);
        Account account = server.state().account(TestSupport.PHONE);

        choose(spinner, 3); // the expired ticket
        type(amount, "1000");
        click(view.findViewById(R.id.tv_ok));
        // A refusal leaves no state change to wait on, so the test idles a fixed 1500 ms and then
        // checks that it is still on this screen.
        TestSupport.idleFor(1500);
        assertTrue(TestSupport.top(activity) instanceof WithdrawFragment);
        assertEquals(10000, account.balance, 0.001);

        choose(spinner, 1); // the unused one
        assertEquals("提现费用：0.00元", fee.getText().toString());
        // With the fee waived, arrival equals the full amount, shown without decimals.
        assertEquals("实际到账费用：1000元", arrival.getText().toString());
        click(view.findViewById(R.id.tv_ok));
        TestSupport.visitWebPage(activity);
        // 10000 − 1000 with no fee = 9000.
        assertEquals(9000, account.balance, 0.001);

        // the ticket is used now: choosing it again is refused
        choose(spinner, 1);
        type(amount, "1000");
        click(view.findViewById(R.id.tv_ok));
        TestSupport.idleFor(1500);
        assertTrue(TestSupport.top(activity) instanceof WithdrawFragment);
        assertEquals(9000, account.balance, 0.001);

        // a reload that brings no tickets drops the chosen one: the fee is charged again
        server.refuseNext("withdrawTickets/getTicketByUserId");
        ((TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout)).startRefresh();
        // With the ticket request refused, the spinner is hidden and the chosen ticket is dropped.
        idleUntil("tickets gone", () -> spinner.getVisibility() == View.GONE);
        // The amount typed earlier stays, so the fee for 1000 returns to 2.00.
        idleUntil("fee again", () -> "提现费用：2.00元".equals(fee.getText().toString()));
        click(view.findViewById(R.id.tv_ok));
        TestSupport.visitWebPage(activity);
        // 9000 − 1000 − 2 = 7998.
        assertEquals(9000 - 1000 - 2, account.balance, 0.001);
    }

    /**
     * setSelection's listener runs on the main looper, so idling it lets the fee update before the
     * caller asserts.
     */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
