/*
 * Robolectric tests cover the invest tab reached from MainActivity's bottom bar and the pages it
 * opens: its three tabs, the current plan overview, the regular plans, the return calculator,
 * investment records, redeeming and member levels. Each test starts from a freshly reset server
 * with the test user logged in, opens a screen, waits with idleUntil for its asynchronous data,
 * and checks the rendered text or the server's state. Navigation tests pop each opened page and
 * wait until the starting fragment is back on top before the next tap. Expected amounts come from
 * the server's seeded data and are formatted with NumberUtils.round, so they track the app's own
 * formatting.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.bean.CalculationRateListBean;
import com.dalvevel.MagicCard.bean.InvestmentLogBean;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.third.UpgradeFragment;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvestTabTest {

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

    /** The row's view, scrolled into place. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so the
        // row is scrolled to and waited for before its view is taken.
        list.scrollToPosition(position);
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The invest tab, shown by tapping it on the bottom bar. */
    private InvestFragment investTab() {
        // Taps child 1 of the bottom bar, the second tab, as a user would.
        android.view.ViewGroup bar = activity.findViewById(R.id.bottomBar);
        click(bar.getChildAt(1));
        idleUntil("invest tab", () -> top(activity) instanceof InvestFragment);
        return (InvestFragment) top(activity);
    }

    /** J2 (part): the second tab shows the invest tab; its 直投 page lists the loans. */
    @Test
    public void investTabListsLoans() {
        InvestFragment tab = investTab();
        android.support.design.widget.TabLayout tabs = tab.getView().findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("零钱卡", tabs.getTabAt(0).getText().toString());
        assertEquals("定存卡", tabs.getTabAt(1).getText().toString());
        assertEquals("直投", tabs.getTabAt(2).getText().toString());
        // Page index 2 is the 直投 tab, which hosts DirectInvestFragment.
        RecyclerView loans = TestSupport.page(tab, 2, DirectInvestFragment.class).getView().findViewById(R.id.recyclerview);
        // At least three loans must be listed before the first row is read.
        idleUntil("loans", () -> loans.getAdapter() != null && loans.getAdapter().getItemCount() >= 3);
        assertEquals("经营贷001号", text(row(loans, 0), R.id.tv_name));
    }

    /** J31: the invest tab's 零钱卡 page: rates, amounts and levels show; the buttons open invest, redeem, calculator, records, levels. */
    @Test
    public void currentPlanOverview() {
        InvestFragment f = investTab();
        View v = TestSupport.page(f, 0, CurrentInvestFragment.class).getView();
        // base 5% + product 1% + level (普通用户 6.5%) 0.5%
        idleUntil("rate", () -> text(v, R.id.tv_rate).equals("6.50%"));
        idleUntil("plan", () -> text(v, R.id.tv_startMoney).equals("起投金额100.00元"));
        // 1,000,000 less the 25 seeded investments (3000 + 2000 + 100..2300)
        assertEquals("剩余金额" + NumberUtils.round(1000000 - 5000 - 27600) + "元", text(v, R.id.tv_voteMoney));
        ListView levels = v.findViewById(R.id.listview);
        idleUntil("levels", () -> levels.getAdapter() != null && levels.getAdapter().getCount() == 3);
        ListAdapter a = levels.getAdapter();
        // The row's view is built straight from the adapter, with no scrolling. Index 1 is the
        // second level.
        assertEquals("白银用户 7.00%复合出借收益率",
                ((TextView) a.getView(1, null, levels).findViewById(R.id.name)).getText().toString());

        // Each button opens its page. The page is popped, and the test waits until f is on top
        // again before the next button is tapped.
        click(v.findViewById(R.id.tv_invest));
        idleUntil("invest", () -> top(activity) instanceof StartInvestFragment);
        assertEquals("零钱卡", text(top(activity).getView(), R.id.title));
        ((StartInvestFragment) top(activity)).pop();
        idleUntil("back", () -> top(activity) == f);
        click(v.findViewById(R.id.tv_redeem));
        idleUntil("redeem", () -> top(activity) instanceof RedeemFragment);
        ((RedeemFragment) top(activity)).pop();
        idleUntil("back", () -> top(activity) == f);
        click(v.findViewById(R.id.rl_calculator));
        idleUntil("calculator", () -> top(activity) instanceof CalculatorFragment);
        ((CalculatorFragment) top(activity)).pop();
        idleUntil("back", () -> top(activity) == f);
        click(v.findViewById(R.id.rl_log));
        idleUntil("records", () -> top(activity) instanceof InvestLogFragment);
        ((InvestLogFragment) top(activity)).pop();
        idleUntil("back", () -> top(activity) == f);
        click(v.findViewById(R.id.tv_upgrade));
        idleUntil("levels", () -> top(activity) instanceof UpgradeFragment);
    }

    /** J32: the invest tab's 定存卡 page lists the plans; one plan's page shows it and opens invest in 定存卡 mode. */
    @Test
    public void regularPlans() {
        // Page index 1 of the invest tab lists the regular plans.
        RecyclerView list = TestSupport.page(investTab(), 1, RegularInvestFragment.class).getView().findViewById(R.id.recyclerview);
        idleUntil("plans", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View second = row(list, 1);
        assertEquals("9.00%", text(second, R.id.tv_rate));
        assertEquals("90天", text(second, R.id.tv_day));
        // Tapping a row's tv_ok opens OrderInvestFragment for that row's plan.
        click(second.findViewById(R.id.tv_ok));
        idleUntil("plan page", () -> top(activity) instanceof OrderInvestFragment);
        View v = top(activity).getView();
        idleUntil("plan shown", () -> text(v, R.id.tv_ratio).equals("9.00%"));
        assertEquals("90", text(v, R.id.tv_day));
        assertEquals("起投金额 1000.00元", text(v, R.id.tv_startMoney));
        assertEquals("还款方式 到期还本付息", text(v, R.id.tv_repayment));
        assertEquals("剩余金额 " + NumberUtils.round(500000) + "元", text(v, R.id.tv_useMoney));
        // From the plan page, tv_ok opens the same StartInvestFragment form, this time titled for
        // the regular plan.
        click(v.findViewById(R.id.tv_ok));
        idleUntil("invest", () -> top(activity) instanceof StartInvestFragment);
        View invest = top(activity).getView();
        assertEquals("定存卡", text(invest, R.id.title));
        // StartInvestFragment reads the plan's detail (mkPlans/r2) from the server
        idleUntil("plan balance", () -> text(invest, R.id.tv_Projectbalance).contains(NumberUtils.round(500000)));
    }

    /** J33: amount and days give the server's table; an empty amount is refused with its toast. */
    @Test
    public void calculator() {
        // The calculator is opened for plan c1, whose rate 6.50% is loaded before any input.
        CalculatorFragment f = open(activity, CalculatorFragment.newInstance("c1"));
        View v = f.getView();
        idleUntil("rate", () -> text(v, R.id.tv_rate).equals("6.50%"));
        // With the amount empty, the toast is checked at once without waiting, so the refusal
        // happens on the spot.
        click(v.findViewById(R.id.tv_ok));
        assertEquals(activity.getString(R.string.money), TestSupport.lastToast());

        type((EditText) v.findViewById(R.id.et_money), "10000");
        type((EditText) v.findViewById(R.id.et_day), "30");
        click(v.findViewById(R.id.tv_ok));
        RecyclerView list = v.findViewById(R.id.recyclerview);
        idleUntil("table", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        @SuppressWarnings("unchecked")
        List<CalculationRateListBean.DataBean.RowsBean> rows = ((BaseQuickAdapter) list.getAdapter()).getData();
        // days 1, 2, 3 and the last (30): 10000 * 6.5% * 30 / 365 = 53.42
        assertEquals(4, rows.size());
        assertEquals(30, rows.get(3).days);
        assertEquals(53.42, rows.get(3).income, 0.001);
        View last = row(list, 3);
        assertEquals("30", text(last, R.id.tv_left));
        // tv_center shows the principal plus the income: 10000 + 53.42 = 10053.42.
        assertEquals("10053.42", text(last, R.id.tv_center));
    }

    /** J34: a plan's investment records, newest first, 20 a page; scrolling loads the rest. */
    @Test
    public void investmentRecordsPage() {
        // Opens the records of the CURRENT plan type. The second argument is null.
        InvestLogFragment f = open(activity, InvestLogFragment.newInstance("CURRENT", null));
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        idleUntil("first page", () -> list.getAdapter() != null);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertEquals(20, adapter.getData().size());
        InvestmentLogBean.DataBean.RowsBean newest = (InvestmentLogBean.DataBean.RowsBean) adapter.getData().get(0);
        assertEquals("2019-03-28 09:30:00", newest.time);
        assertEquals("138****0001", newest.user.id);
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Scrolling to the end loads the last 5 of the 25 seeded records. The oldest record is the
        // 3000 one.
        idleUntil("second page", () -> adapter.getData().size() == 25);
        InvestmentLogBean.DataBean.RowsBean oldest = (InvestmentLogBean.DataBean.RowsBean) adapter.getData().get(24);
        assertEquals(3000.0, oldest.money, 0.001);
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(f.getView(), list, "invests/listInvestAndHidePhone");
        assertEquals(25, adapter.getData().size());
    }

    /** J35: the total shows, too much is cut back, redeeming pays into the balance; empty is refused. */
    @Test
    public void redeem() {
        // a failed call is told to the user (a 407 without a proxy fails inside OkHttp, as a
        // dropped connection does)
        server.failNext("currentRedeem/getCurrentOrderAmount", 407);
        // The first open meets the injected 407 and shows it in a toast. That fragment is then
        // popped, and a second open loads normally.
        RedeemFragment failed = open(activity, RedeemFragment.newInstance("c1"));
        idleUntil("failure shown", () -> TestSupport.lastToast() != null && TestSupport.lastToast().contains("407"));
        failed.pop();
        RedeemFragment f = open(activity, RedeemFragment.newInstance("c1"));
        View v = f.getView();
        // The user holds 5000 in the plan.
        idleUntil("total", () -> text(v, R.id.tv_money).equals(NumberUtils.round(5000)));
        click(v.findViewById(R.id.tv_ok));
        assertEquals(activity.getString(R.string.money), TestSupport.lastToast());

        EditText amount = v.findViewById(R.id.et_content);
        type(amount, "6000");
        // 6000 is cut back to the 5000 held. The text shows the double's form, "5000.0".
        assertEquals("5000.0", amount.getText().toString());
        type(amount, "1500");
        // The next apply call fails, so the first tap leaves the balance at 10000. The second tap
        // sends the same 1500 again.
        server.failNext("currentRedeem/apply", 407);
        click(v.findViewById(R.id.tv_ok));
        idleUntil("apply failure shown", () -> TestSupport.lastToast() != null && TestSupport.lastToast().contains("407"));
        assertEquals(10000.0, server.state().account(TestSupport.PHONE).balance, 0.001);
        click(v.findViewById(R.id.tv_ok));
        // 5000 - 1500 = 3500 stays held, and the balance rises to 10000 + 1500 = 11500.
        idleUntil("new total", () -> text(v, R.id.tv_money).equals(NumberUtils.round(3500)));
        assertEquals(11500.0, server.state().account(TestSupport.PHONE).balance, 0.001);
    }

    /** J43: the user's level card and the list of levels. */
    @Test
    public void memberLevels() {
        UpgradeFragment f = open(activity, UpgradeFragment.newInstance());
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        // Four rows: the user's card at row 0, then the levels, with 黄金用户 last at row 3.
        idleUntil("levels", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        View header = row(list, 0);
        idleUntil("level", () -> text(header, R.id.tv_name).equals("普通用户"));
        assertEquals(TestSupport.PHONE, text(header, R.id.tv_user));
        View gold = row(list, 3);
        assertEquals("黄金用户", text(gold, R.id.tv_name));
        assertEquals("累计出借满20万元\n自动升级", text(gold, R.id.tv_depict));
        // Only the start of the text is checked.
        assertTrue(text(gold, R.id.tv_rate).startsWith("享受项目8.00%的复合出借收益率"));
    }
}
