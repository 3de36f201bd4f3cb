/*
 * Robolectric tests cover investing in the 零钱卡 current plan from the StartInvestFragment form,
 * starting from a freshly reset server with the test user logged in. openCurrentInvest opens
 * CurrentInvestFragment, waits for its plan to load, taps invest and waits until the form shows
 * the 10000.00 balance and the plan's open amount. One test invests within the balance, then
 * checks the server's balance, the form's reload and the new holding on MKCurrentInvestFragment.
 * The other test goes over the balance and checks that the app turns to RechargeFragment while
 * nothing changes on the server.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.view.View;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.first.MKCurrentInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.first.RechargeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlanInvestTest {

    private LenderServer server;
    private MainActivity activity;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The 零钱卡 page's invest button opens the form, which shows the balance and the plan's open amount. */
    private View openCurrentInvest() {
        // The plan page is opened directly instead of through the bottom-bar tab.
        CurrentInvestFragment f = open(activity, CurrentInvestFragment.newInstance());
        // The invest button is tapped only after the plan's minimum has loaded.
        idleUntil("plan", () -> text(f.getView(), R.id.tv_startMoney).equals("起投金额100.00元"));
        click(f.getView().findViewById(R.id.tv_invest));
        idleUntil("invest form", () -> top(activity) instanceof StartInvestFragment && top(activity).getView() != null);
        View v = top(activity).getView();
        // 1,000,000 less the 25 seeded investments (3000 + 2000 + 100..2300)
        idleUntil("balances", () -> text(v, R.id.tv_balance).equals("10000.00")
                && text(v, R.id.tv_Projectbalance).equals("967400.00"));
        return v;
    }

    /** 零钱卡: the order is paid from the balance and the holding shows in my current investments. */
    @Test
    public void investInCurrentPlan() {
        View v = openCurrentInvest();
        type((TextView) v.findViewById(R.id.et_investMoney), "1000");
        click(v.findViewById(R.id.tv_invest));
        idleUntil("success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        // 10000 - 1000 invested = 9000.
        assertEquals(9000.0, server.state().account(TestSupport.PHONE).balance, 0.001);
        // The form reloads after success, and the plan's open amount drops by the 1000: 967400 -
        // 1000 = 966400.
        idleUntil("reloaded", () -> text(v, R.id.tv_balance).equals("9000.00")
                && text(v, R.id.tv_Projectbalance).equals("966400.00"));

        // The success dialog is dismissed before the holdings page is opened.
        ShadowDialog.getLatestDialog().dismiss();
        MKCurrentInvestFragment mine = open(activity, MKCurrentInvestFragment.newInstance());
        // the seeded 5000 held plus the new 1000
        idleUntil("holding", () -> text(mine.getView(), R.id.tv_money).equals("6000.00"));
    }

    /** More than the balance is refused with its message and the recharge page; nothing moves. */
    @Test
    public void investOverBalanceRefused() {
        View v = openCurrentInvest();
        // The number of investments is taken before the attempt, so the test can show that no
        // investment was added.
        int held = server.state().investments.size();
        type((TextView) v.findViewById(R.id.et_investMoney), "20000");
        click(v.findViewById(R.id.tv_invest));
        idleUntil("refused", () -> "账户余额不足，请先充值".equals(TestSupport.lastToast()));
        idleUntil("recharge", () -> top(activity) instanceof RechargeFragment);
        assertEquals(10000.0, server.state().account(TestSupport.PHONE).balance, 0.001);
        assertEquals(held, server.state().investments.size());
    }
}
