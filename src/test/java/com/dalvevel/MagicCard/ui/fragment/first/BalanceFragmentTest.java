/*
 * Checks BalanceFragment for the default account. The balance is in the list's first row, page one
 * holds 20 bills and the list end brings 25. A pull-down refresh reloads the balance and drops
 * back to 20 bills, and after a refused refresh paging works on again.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.adapter.BalanceAdapter;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BalanceFragmentTest {

    /**
     * Kept so the account balance can be changed in server state between loads.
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

    /** J14: the balance and the bills 20 a page, newest first; pulling down reloads both. */
    @Test
    public void showsBalanceAndPagedBillsAndReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BalanceFragment screen = TestSupport.open(activity, BalanceFragment.newInstance());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        // Child 0 is the balance header, so more than one child means a bill row is bound too.
        idleUntil("bills", () -> list.getAdapter() != null && list.getChildCount() > 1);
        BalanceAdapter adapter = (BalanceAdapter) list.getAdapter();
        TextView balance = list.getChildAt(0).findViewById(R.id.tv_allMoney);
        idleUntil("balance", () -> "10000.00".equals(balance.getText().toString()));
        assertEquals(20, adapter.getData().size());
        assertEquals("余额：10000.00元", MoneyTestSupport.texts(list, R.id.tv_balance).get(0));

        // Scrolling to the last item, past page one's 20 bills, loads page two; the account holds
        // 25 bills, so 20 + 5 = 25.
        list.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil("second page", () -> adapter.getData().size() == 25);

        // Back at the top, the header row holding the balance view is attached again.
        list.scrollToPosition(0);
        // Changed straight in server state, so only a reload can show 10500.00.
        server.state().account(TestSupport.PHONE).balance = 10500;
        ((TwinklingRefreshLayout) screen.getView().findViewById(R.id.refreshLayout)).startRefresh();
        // A refresh updates the header and also drops the list back to page one's 20 bills.
        idleUntil("reloaded", () -> "10500.00".equals(balance.getText().toString()) && adapter.getData().size() == 20);

        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(screen.getView(), list, "userBills/listLoggedUserBill");
        // Before the refusal the list held page one, so the next page asked for is two, giving 25
        // again.
        idleUntil("second page again", () -> adapter.getData().size() == 25);
    }
}
