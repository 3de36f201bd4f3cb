/*
 * Robolectric tests drive the loan ("direct invest") screens inside MainActivity against a
 * LenderServer. Each test starts from a freshly reset server with the test user logged in. Tests
 * open a fragment, wait with idleUntil for its asynchronous loads to show, tap views, and then
 * check both the rendered text and the server's state. openLoan1 fetches the first listed loan the
 * way the list does and opens its detail. openInvest builds on openLoan1 to reach the
 * StartInvestFragment form once its balances have loaded. The view helpers go through getView, so
 * they work only after a fragment's view exists.
 */
package com.dalvevel.MagicCard.ui.fragment.second;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.RewardViews;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.bean.DirectInvestBean;
import com.dalvevel.MagicCard.service.RetrofitHelper;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.first.MkDirectInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.first.MyInvestFragment;
import com.dalvevel.MagicCard.ui.fragment.first.MyInvestFragmentTest;
import com.dalvevel.MagicCard.ui.fragment.first.RechargeFragment;
import com.dalvevel.MagicCard.ui.fragment.third.StartExamFragment;
import com.dalvevel.MagicCard.utils.GsonUtils;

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
import static com.dalvevel.MagicCard.TestSupport.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DirectInvestTest {

    /**
     * The tests read and edit this server's state() directly to set up cases and to check results.
     * setUp replaces it before every test.
     */
    private LenderServer server;
    private MainActivity activity;

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // The server is reset first and the login made next. The activity is built last, so it
        // starts after the login call against the fresh server.
        server = TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView list(Fragment page) {
        // Throws a NullPointerException if the fragment's view has not been created yet.
        return page.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Returns -1 while no adapter is set, so waits such as rows(list) == 20 keep polling instead
     * of throwing. It counts the adapter's data items, which can differ from getItemCount when the
     * adapter adds header rows.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the first child fragment of the given class, or null. Callers inside idleUntil check
     * for null before using the result.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens loan L1's detail as the list's tap does, with the row the server lists. */
    private DirectInvestMainFragment openLoan1() throws Exception {
        // Calls the list's endpoint synchronously and parses the reply with GsonUtils. This way
        // the row given to newInstance matches what a tap on the list would pass.
        String json = RetrofitHelper.getInstance().getServer().postRequest("loanInfo/listAppLoanByTypeAndStatus").execute().body().string();
        DirectInvestBean.DataBean.RowsBean row = GsonUtils.json2Bean(json, DirectInvestBean.class).data.rows.get(0);
        // The text assertions in the tests below depend on the server's first row being loan L1.
        assertEquals("L1", row.id);
        DirectInvestMainFragment main = TestSupport.open(activity, DirectInvestMainFragment.newInstance(row));
        // The details child counts as loaded only when it exists and its tv_repayment text is not
        // empty.
        idleUntil("details", () -> child(main, ProjectDetailsFragment.class) != null
                && text(child(main, ProjectDetailsFragment.class), R.id.tv_repayment).length() > 0);
        return main;
    }

    /** Opens the invest form from the loan's details, and waits for its balances. */
    private StartInvestFragment openInvest() throws Exception {
        ProjectDetailsFragment details = child(openLoan1(), ProjectDetailsFragment.class);
        // Waits for the progress rate as the sign that the details have loaded before tv_ok is
        // tapped.
        idleUntil("progress", () -> text(details, R.id.tv_moneyRate).equals("33.33%"));
        click(details.getView().findViewById(R.id.tv_ok));
        // The form must be on top and must have its view, because the next step reads its
        // TextViews.
        idleUntil("invest form", () -> TestSupport.top(activity) instanceof StartInvestFragment
                && TestSupport.top(activity).getView() != null);
        StartInvestFragment invest = (StartInvestFragment) TestSupport.top(activity);
        // The form starts with 10000.00 in the account and 50000.00 left on the project. The
        // invest tests derive their expected results from these two values.
        idleUntil("balances", () -> text(invest, R.id.tv_balance).equals("10000.00")
                && text(invest, R.id.tv_Projectbalance).equals("50000.00"));
        return invest;
    }

    /** J28: the list pages through all loans; a tap opens that loan's detail. */
    @Test
    public void loanListPagesAndOpensDetail() {
        DirectInvestFragment screen = TestSupport.open(activity, DirectInvestFragment.newInstance());
        RecyclerView list = list(screen);
        // The first page holds 20 rows. Scrolling to the last item loads the next page, and a
        // total of 23 means the second page brought 3 more.
        idleUntil("first page", () -> rows(list) == 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("second page", () -> rows(list) == 23);
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(screen.getView(), list, "loanInfo/listAppLoanByTypeAndStatus");
        assertEquals(23, rows(list));
        // Position 22 is the last of the 23 rows, counted from zero. Scrolling there first lets
        // its view holder be created.
        list.scrollToPosition(22);
        idleUntil("last row", () -> list.findViewHolderForAdapterPosition(22) != null);
        View last = list.findViewHolderForAdapterPosition(22).itemView;
        assertEquals("消费贷023号", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
        click(last);
        idleUntil("detail", () -> TestSupport.top(activity) instanceof DirectInvestMainFragment);
        DirectInvestMainFragment main = (DirectInvestMainFragment) TestSupport.top(activity);
        // The details must show the last row's name, which proves that the tapped row was opened
        // and not the first loan.
        idleUntil("details", () -> child(main, ProjectDetailsFragment.class) != null
                && text(child(main, ProjectDetailsFragment.class), R.id.tv_name).equals("消费贷023号"));
        assertEquals("魔卡直投", text(main, R.id.title));
    }

    /** J29: the detail's tabs show details and progress, pictures, and the investment records. */
    @Test
    public void loanDetailTabs() throws Exception {
        DirectInvestMainFragment main = openLoan1();
        ProjectDetailsFragment details = child(main, ProjectDetailsFragment.class);
        idleUntil("progress", () -> text(details, R.id.tv_moneyRate).equals("33.33%"));
        assertEquals("经营贷001号", text(details, R.id.tv_name));
        assertEquals("8.50%", text(details, R.id.tv_ratio));
        assertEquals("个月", text(details, R.id.tv_unit));
        assertEquals("还款方式 按月付息到期还本", text(details, R.id.tv_repayment));
        // The bar holds 33, the whole-number part of the 33.33% shown in tv_moneyRate.
        assertEquals(33, ((ProgressBar) details.getView().findViewById(R.id.pb)).getProgress());

        TabLayout tabs = main.getView().findViewById(R.id.tab);
        ViewPager pager = main.getView().findViewById(R.id.viewPager);
        assertEquals("图片资料", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting tab 1 brings up PicturesFragment, which loads three picture rows.
        idleUntil("pictures", () -> child(main, PicturesFragment.class) != null && rows(list(child(main, PicturesFragment.class))) == 3);
        // on each page a refused refresh leaves the last good page to page on from
        PicturesFragment pictures = child(main, PicturesFragment.class);
        TestSupport.refusedRefreshThenListEnd(pictures.getView(), list(pictures), "pictures/list");
        assertEquals(3, rows(list(pictures)));

        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // child is not null-checked here, so the log fragment has to exist once tab 2 is selected.
        RecyclerView log = list(child(main, DirectInvestLogFragment.class));
        idleUntil("records", () -> rows(log) == 2);
        // the header is row 0; the newest record comes first
        idleUntil("record shown", () -> log.findViewHolderForAdapterPosition(1) != null);
        View first = log.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("139****2222", ((TextView) first.findViewById(R.id.tv_left)).getText().toString());
        // The amount is shown with two decimals followed by 元.
        assertEquals("5000.00元", ((TextView) first.findViewById(R.id.tv_right)).getText().toString());
        TestSupport.refusedRefreshThenListEnd(child(main, DirectInvestLogFragment.class).getView(), log, "invests/listInvestAndHidePhone");
        assertEquals(2, rows(log));
    }

    /** J30: invest with a red packet picked in PrizeFragment; money moves on the server. */
    @Test
    public void investWithRedPacket() throws Exception {
        StartInvestFragment invest = openInvest();
        type(invest.getView().findViewById(R.id.et_investMoney), "2000");
        click(invest.getView().findViewById(R.id.rl_prize));
        idleUntil("prizes", () -> TestSupport.top(activity) instanceof PrizeFragment);
        PrizeFragment prize = (PrizeFragment) TestSupport.top(activity);
        idleUntil("packets", () -> child(prize, PrizesPacketsFragment.class) != null
                && rows(list(child(prize, PrizesPacketsFragment.class))) == 1);
        RecyclerView packets = list(child(prize, PrizesPacketsFragment.class));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(child(prize, PrizesPacketsFragment.class).getView(), packets, "userCoupons/listLoggedUserCoupon");
        assertEquals(1, rows(packets));
        idleUntil("packet shown", () -> packets.findViewHolderForAdapterPosition(0) != null);
        // Tapping the packet's tv_ok returns to the form, and tv_reward then shows the packet's
        // 50.00元.
        click(packets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ok));
        idleUntil("picked", () -> TestSupport.top(activity) == invest && text(invest, R.id.tv_reward).equals("50.00元"));

        click(invest.getView().findViewById(R.id.tv_invest));
        idleUntil("success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        // 10000 - 2000 invested + 50 from the packet = 8050. The packet's value is paid into the
        // balance along with the investment.
        assertEquals(8050.0, server.state().account(TestSupport.PHONE).balance, 0.001);
        // The newest investment is the last entry in loanInvestments, and it records packet P1.
        assertEquals("P1", server.state().loanInvestments.get(server.state().loanInvestments.size() - 1).packetId);
        assertEquals(2000.0, server.state().loanInvestments.get(server.state().loanInvestments.size() - 1).money, 0.001);
        // After success the form reloads: the balance is 8050.00 and the project has 50000 - 2000
        // = 48000.00 left.
        idleUntil("reloaded", () -> text(invest, R.id.tv_balance).equals("8050.00")
                && text(invest, R.id.tv_Projectbalance).equals("48000.00"));
        // Once the form reloads, the picked reward is cleared and the label goes back to its
        // prompt.
        assertEquals("请选择投资金额查看可使用奖励", text(invest, R.id.tv_reward));
    }

    /** J30: an interest coupon picked in PrizeFragment's second tab rides with the investment. */
    @Test
    public void investWithInterestCoupon() throws Exception {
        StartInvestFragment invest = openInvest();
        type(invest.getView().findViewById(R.id.et_investMoney), "2000");
        click(invest.getView().findViewById(R.id.rl_prize));
        idleUntil("prizes", () -> TestSupport.top(activity) instanceof PrizeFragment);
        PrizeFragment prize = (PrizeFragment) TestSupport.top(activity);
        ((ViewPager) prize.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        idleUntil("coupons", () -> child(prize, PrizesCouponFragment.class) != null
                && rows(list(child(prize, PrizesCouponFragment.class))) == 1);
        RecyclerView coupons = list(child(prize, PrizesCouponFragment.class));
        TestSupport.refusedRefreshThenListEnd(child(prize, PrizesCouponFragment.class).getView(), coupons,
                "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon");
        assertEquals(1, rows(coupons));
        idleUntil("coupon shown", () -> coupons.findViewHolderForAdapterPosition(0) != null);
        click(coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ok));
        // With the coupon picked, tv_reward shows the coupon's rate instead of a cash amount.
        idleUntil("picked", () -> TestSupport.top(activity) == invest && text(invest, R.id.tv_reward).equals("1.50%"));

        click(invest.getView().findViewById(R.id.tv_invest));
        // The test waits on the server's state here, because no success dialog is checked in this
        // case.
        idleUntil("invested", () -> server.state().loanInvestments.get(server.state().loanInvestments.size() - 1).money == 2000);
        assertEquals("R1", server.state().loanInvestments.get(server.state().loanInvestments.size() - 1).couponId);
        // 10000 - 2000 = 8000. Unlike the red packet, the coupon adds no cash to the balance.
        assertEquals(8000.0, server.state().account(TestSupport.PHONE).balance, 0.001);

        // it is the user's newest holding in my investments, at the loan's rate plus its extra and the coupon
        MyInvestFragment mine = TestSupport.open(activity, MyInvestFragment.newInstance());
        RecyclerView holdings = list(TestSupport.page(mine, 2, MkDirectInvestFragment.class));
        // Page 2 of MyInvestFragment lists the loan holdings. Row 0 carries the tv_allMoney total
        // of 4000.00, and the new holding is row 1.
        idleUntil("holdings", () -> rows(holdings) == 3);
        idleUntil("totals", () -> RewardViews.text(MyInvestFragmentTest.row(holdings, 0), R.id.tv_allMoney).equals("4000.00"));
        View held = MyInvestFragmentTest.row(holdings, 1);
        assertEquals("经营贷001号", RewardViews.text(held, R.id.tv_name));
        assertEquals("2000.00", RewardViews.text(held, R.id.tv_investMoney));
        assertEquals("8.50%", RewardViews.text(held, R.id.tv_rate));
        assertEquals("+2.50%", RewardViews.text(held, R.id.tv_add_ratio));
    }

    /** J30: under the minimum, over the balance, and without a risk test, the server refuses. */
    @Test
    public void investRefusals() throws Exception {
        // a loan without a repayment time unit, whose new-user flag has no name, opens the form
        server.state().loans.get(0).unit = null;
        // Both fields are cleared before openInvest, so the form must still open with them null.
        server.state().loans.get(0).isNew = null;
        StartInvestFragment invest = openInvest();
        // 50 is under the minimum, so the server's refusal text comes back as the toast.
        type(invest.getView().findViewById(R.id.et_investMoney), "50");
        click(invest.getView().findViewById(R.id.tv_invest));
        idleUntil("minimum", () -> "投资金额不能低于100元，且须为100的整倍数".equals(TestSupport.lastToast()));

        // 20000 is more than the 10000 balance. The refusal also moves the app to
        // RechargeFragment.
        type(invest.getView().findViewById(R.id.et_investMoney), "20000");
        click(invest.getView().findViewById(R.id.tv_invest));
        idleUntil("balance", () -> "账户余额不足，请先充值".equals(TestSupport.lastToast()));
        idleUntil("recharge", () -> TestSupport.top(activity) instanceof RechargeFragment);
        assertEquals(10000.0, server.state().account(TestSupport.PHONE).balance, 0.001);

        // The evaluation flag is cleared only after the earlier refusals, so those cases never met
        // the risk-test check. Pressing back then returns to the form.
        server.state().account(TestSupport.PHONE).evaluation = false;
        activity.onBackPressed();
        idleUntil("back to the form", () -> TestSupport.top(activity) == invest);
        // 1000 meets the minimum and fits the balance, so only the missing risk test can refuse
        // it.
        type(invest.getView().findViewById(R.id.et_investMoney), "1000");
        click(invest.getView().findViewById(R.id.tv_invest));
        idleUntil("risk test", () -> TestSupport.top(activity) instanceof StartExamFragment);
        assertEquals("请先完成风险承受能力评测", TestSupport.lastToast());
        assertEquals(10000.0, server.state().account(TestSupport.PHONE).balance, 0.001);
    }
}
