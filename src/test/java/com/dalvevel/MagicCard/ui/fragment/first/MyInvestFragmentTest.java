/*
 * Checks the my-investments screen's three pages against the lending server's own sums. The direct
 * page is checked for header totals, held and settled rows, the rate breakdown dialog and the
 * creditor web page. The current page's totals lead on to the capital screen's four flow tabs, and
 * the regular page's rows lead to its rate dialog. Each list is also checked to keep its rows
 * after a refused refresh. setUp resets the server, logs in and builds the activity, so every test
 * starts from the home screen. The static row and rateDialog helpers read bound rows and wait for
 * a loaded dialog.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.utils.NumberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import lender.LenderServer;
import lender.MyInvestRoutes;

import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInvestFragmentTest {

    private LenderServer server;
    /**
     * Built in setUp after login; each test reaches its screens from this activity's home tile.
     */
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

    /** The bound row at an adapter position (the list laid out tall enough to bind them all). */
    public static View row(RecyclerView list, int position) {
        // A height of 20000 px makes the RecyclerView bind every position; otherwise
        // findViewHolderForAdapterPosition returns null for an unbound row and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // The layout runs again on each call, so a row read after new data reflects the latest
        // bind.
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rate breakdown dialog, once its reply has landed (the progress dialog shows first). */
    static Dialog rateDialog() {
        // A progress dialog shows first and has no tv_rate1, so the wait holds until the latest
        // showing dialog carries the rate views.
        idleUntil("rate dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_rate1) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** My investments, opened from the home tile as the user does. */
    private MyInvestFragment myInvestments() {
        // Opens the screen through the home tile rather than starting it directly, so the
        // navigation path is tested too.
        click(activity.findViewById(R.id.rl_invest));
        idleUntil("my investments", () -> TestSupport.top(activity) instanceof MyInvestFragment);
        return (MyInvestFragment) TestSupport.top(activity);
    }

    /** J38: the "魔卡直投" page shows the holdings and totals; rate dialog; creditor page. */
    @Test
    public void directHoldings() {
        MyInvestFragment screen = myInvestments();
        ViewPager pager = screen.getView().findViewById(R.id.viewPager);
        // The direct page is the third tab, at index 2.
        assertEquals("魔卡直投", pager.getAdapter().getPageTitle(2));
        View direct = TestSupport.page(screen, 2, MkDirectInvestFragment.class).getView();
        RecyclerView list = direct.findViewById(R.id.recyclerview);
        // At least three items: the totals header and two holdings.
        idleUntil("holdings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);

        // Expected figures come from the same sums the server route computes over this user's
        // investments.
        Map<String, Object> sums = MyInvestRoutes.sums(server.state(), TestSupport.PHONE);
        View header = row(list, 0);
        // Waits until the header shows the rounded server total, since it fills in after the
        // reply.
        idleUntil("totals", () -> text(header, R.id.tv_allMoney).equals(NumberUtils.round((Double) sums.get("directInvestMoney"))));
        assertEquals("2000.00", text(header, R.id.tv_allMoney));
        assertEquals(NumberUtils.round((Double) sums.get("directUnPaidIncome")), text(header, R.id.tv_unPaidIncome));

        // newest first: D1001 (held, full card), then D1002 (settled, short card)
        View held = row(list, 1);
        assertEquals("车贷2001", text(held, R.id.tv_name));
        assertEquals("2000.00", text(held, R.id.tv_investMoney));
        assertEquals("10.00%", text(held, R.id.tv_rate));
        assertEquals("+1.00%", text(held, R.id.tv_add_ratio));
        assertEquals("回款中", text(held, R.id.tv_status));
        View settled = row(list, 2);
        assertEquals("房贷2002", text(settled, R.id.tv_duration));
        assertEquals("已结清", text(settled, R.id.tv_status));
        // Expected settled income is 1000 × 0.09 / 12 × 3 = 22.5 before rounding.
        assertEquals(NumberUtils.round(1000 * 0.09 / 12 * 3), text(settled, R.id.tv_allMoney));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(direct, list, "mkInvestRepays/appMyDirectList");
        // Re-reads row 1 after the refresh, because the earlier view may have been rebound.
        held = row(list, 1);
        assertEquals("车贷2001", text(held, R.id.tv_name));

        click(held.findViewById(R.id.rl_profit));
        Dialog dialog = rateDialog();
        assertEquals("10.00%", text(dialog.getWindow().getDecorView(), R.id.tv_rate1));
        assertEquals("1.00%", text(dialog.getWindow().getDecorView(), R.id.tv_rate2));
        assertEquals("加息利率", text(dialog.getWindow().getDecorView(), R.id.tv2));
        click(dialog.findViewById(R.id.tv_ok));
        // Pressing OK must dismiss the dialog.
        assertTrue(!dialog.isShowing());

        click(held.findViewById(R.id.tv_debt));
        idleUntil("creditor page", () -> TestSupport.top(activity) instanceof WebViewFragment);
        // Reads the last URL the shadow WebView loaded to check which creditor page opened.
        String url = shadowOf((android.webkit.WebView) TestSupport.top(activity).getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("directCreditorDetails.html?loanId=L2001"));
    }

    /** J39: my investments' 零钱卡 and 定存卡 pages show totals and rows; the capital tabs list the flows. */
    @Test
    public void currentAndRegularHoldings() {
        MyInvestFragment screen = myInvestments();
        MKCurrentInvestFragment current = TestSupport.page(screen, 0, MKCurrentInvestFragment.class);
        // 5000 + 1000 put in, 1000 redeemed
        idleUntil("current totals", () -> text(current.getView(), R.id.tv_money).equals("5000.00"));
        Map<String, Object> sums = MyInvestRoutes.sums(server.state(), TestSupport.PHONE);
        assertEquals(NumberUtils.round((Double) sums.get("currentIncome")), text(current.getView(), R.id.tv_allMoney));
        // Yesterday's income is expected as 5000 × 0.055 / 365 ≈ 0.753 before rounding.
        assertEquals(NumberUtils.round(5000 * 0.055 / 365), text(current.getView(), R.id.tv_yesterdayMoney));

        click(current.getView().findViewById(R.id.rl_capital));
        idleUntil("capital", () -> TestSupport.top(activity) instanceof CapitalFragment);
        CapitalFragment capital = (CapitalFragment) TestSupport.top(activity);
        ViewPager pager = capital.getView().findViewById(R.id.viewPager);
        // Exactly four tabs; the loop below indexes them 0 to 3.
        assertEquals(4, pager.getAdapter().getCount());
        // Income flow count from the server; tabs 0 and 2 are sized from it.
        int incomes = MyInvestRoutes.flows(server.state(), TestSupport.PHONE, "INCOME").size();
        // Expected rows per tab, in tab order: income count plus 3, then 2, then the income count,
        // then 1.
        int[] counts = {incomes + 3, 2, incomes, 1};
        String[] firstTitles = {"收益", "转入", "收益", "赎回"};
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            // Assumes the child fragment list is in tab order, so index tab is that tab's page.
            final BillFragment page = (BillFragment) capital.getChildFragmentManager().getFragments().get(tab);
            // Waits for at most 20 rows as one page; a tab with 25 flows is considered loaded at
            // 20.
            final int expected = Math.min(20, counts[tab]);
            idleUntil("tab " + tab, () -> page.getView() != null
                    && ((RecyclerView) page.getView().findViewById(R.id.recyclerview)).getAdapter() != null
                    && ((RecyclerView) page.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount() >= expected);
            View first = row((RecyclerView) page.getView().findViewById(R.id.recyclerview), 0);
            assertEquals(firstTitles[tab], text(first, R.id.tv_title));
        }
        // Tab 3's first row is the single redemption.
        View redeem = row((RecyclerView) ((BillFragment) capital.getChildFragmentManager().getFragments().get(3)).getView().findViewById(R.id.recyclerview), 0);
        assertEquals("-1000.00元", text(redeem, R.id.tv_money));
        assertEquals("2026-11-20 15:00:00", text(redeem, R.id.tv_time));
        // a refused refresh leaves the last good page to page on from
        View redeemPage = capital.getChildFragmentManager().getFragments().get(3).getView();
        RecyclerView redeems = redeemPage.findViewById(R.id.recyclerview);
        TestSupport.refusedRefreshThenListEnd(redeemPage, redeems, "mkOrderRedeems/listLoggedOrderRedeem");
        assertEquals("-1000.00元", text(row(redeems, 0), R.id.tv_money));

        // Pops the capital screen to return to my investments before the regular page is checked.
        capital.pop();
        idleUntil("my investments again", () -> TestSupport.top(activity) == screen);
        MkRegularInvestFragment regular = TestSupport.page(screen, 1, MkRegularInvestFragment.class);
        RecyclerView list = regular.getView().findViewById(R.id.recyclerview);
        // Header plus at least two orders.
        idleUntil("regular rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        View header = row(list, 0);
        idleUntil("regular totals", () -> text(header, R.id.tv_allMoney).equals("5000.00"));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(regular.getView(), list, "mkInvestRepays/appMyRegularList");
        View order = row(list, 1);
        assertEquals("定存卡36月", text(order, R.id.tv_duration));
        assertEquals("8.00%", text(order, R.id.tv_rate));
        click(order.findViewById(R.id.rl_profit));
        // This dialog shows four rates where the direct one showed two.
        View dialog = rateDialog().getWindow().getDecorView();
        assertEquals("8.00%", text(dialog, R.id.tv_rate1));
        assertEquals("0.50%", text(dialog, R.id.tv_rate2));
        assertEquals("1.00%", text(dialog, R.id.tv_rate3));
        assertEquals("0.20%", text(dialog, R.id.tv_rate4));
    }
}
