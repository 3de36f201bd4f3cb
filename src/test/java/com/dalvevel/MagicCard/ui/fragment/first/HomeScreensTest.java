/*
 * Tests the home tab of MainActivity and the screens it opens. It covers the overview figures
 * compared with the server's own reply, the banner, each tile's screen and the push alias. It also
 * covers the logged-out and nothing-invested cases, the chat opened from a notification launch,
 * and the paged notices with their detail page. setUp leaves the user logged out; each test that
 * needs a session logs in itself before calling launch, which builds the activity.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.LoginActivity;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.second.InvestFragment;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;
import com.dalvevel.MagicCard.ui.fragment.third.BonusFragment;
import com.dalvevel.MagicCard.ui.fragment.third.CouponFragment;
import com.dalvevel.MagicCard.ui.fragment.third.PacketFragment;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import lender.LenderServer;
import me.yokeyword.fragmentation.SupportFragment;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the screens it opens itself: notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Kept so a test can change account state on the server mid-test.
     */
    private LenderServer server;
    /**
     * Set by launch, so each test must call launch before shown or opens.
     */
    private MainActivity activity;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    private void launch(boolean openChat) {
        // openChat goes into the data extra, the one WelcomeActivityTest expects a
        // chat-notification launch to pass on.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("data", openChat);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String shown(int id) {
        // Searches the whole activity, so the id must be unique on the shown screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a home tile, checks the screen it opens, and goes back home. */
    private void opens(int tile, Class<?> screen) {
        // Waits for the screen to be resumed before popping it. Popping it directly and waiting
        // for HomeFragment means each call starts and ends at home, so calls can be chained.
        click(activity.findViewById(tile));
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top(activity)) && top(activity).isResumed());
        ((SupportFragment) top(activity)).pop();
        idleUntil("home again", () -> top(activity) instanceof HomeFragment);
    }

    /** J11: the overview from the server, the banner, every tile's screen, the push alias. */
    @Test
    public void homeOverviewAndTiles() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        server.state().account(TestSupport.PHONE).balance = 10000.005; // an exact half rounds up
        // Asks the server for the same overview home will load, so the figures are checked against
        // its reply, not fixed numbers; this runs after the balance change so the change is
        // included.
        JSONObject expected = new JSONObject(com.dalvevel.MagicCard.service.RetrofitHelper.getInstance().getServer()
                .postRequest("indexControl/index").execute().body().string()).getJSONObject("data");
        launch(false);
        idleUntil("overview", () -> shown(R.id.tv_balance).equals("10000.01元"));
        // Each money figure is the reply's value formatted to two decimals, with the currency sign
        // added where the view shows one, and the ticket count is followed by its unit.
        assertEquals(String.format("%.2f", expected.getDouble("yesterdayIncome")), shown(R.id.yesterdayIncome));
        assertEquals(String.format("%.2f元", expected.getDouble("sumMoney")), shown(R.id.tv_money));
        assertEquals(String.format("%.2f元", expected.getDouble("sumInviteBonus")), shown(R.id.tv_bonus));
        assertEquals(String.format("%.2f元", expected.getDouble("couponMoney")), shown(R.id.tv_envelopes));
        assertEquals(expected.getInt("addInterestTickets") + "张", shown(R.id.tv_coupon));
        assertEquals(String.format("%.2f元", expected.getDouble("bonusBalance")), shown(R.id.tv_bonu));
        assertEquals(String.format("%.2f元", expected.getDouble("sumInvestMoney")), shown(R.id.tv_invest));
        // Makes sure this account has investments and bonus, so these rows show sums, not the
        // nothing-invested text tested below.
        assertTrue(expected.getDouble("sumInvestMoney") > 0 && expected.getDouble("bonusBalance") > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dot).getVisibility()); // a notice since the bell was last opened
        // The alias set for this account; the second account gets 2 below.
        assertEquals("1", JPushInterface.getAlias());

        // The banner's first child is its ViewPager; two pages are expected.
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        idleUntil("banner", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        click(pages.getChildAt(0));
        idleUntil("banner page", () -> top(activity) instanceof WebViewFragment);
        WebView web = top(activity).getView().findViewById(R.id.webview);
        idleUntil("banner url", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.portal.example/activity/newcomer.html?from=app&showHeader=0&showFooter=0", shadowOf(web).getLastLoadedUrl());
        ((SupportFragment) top(activity)).pop();
        idleUntil("home again", () -> top(activity) instanceof HomeFragment);

        opens(R.id.rl_statistics, StatisticsFragment.class);
        opens(R.id.rl_balance, BalanceFragment.class);
        opens(R.id.rl_invest, MyInvestFragment.class);
        opens(R.id.rl_bonus, HomeBonusFragment.class);
        opens(R.id.rl_packet, PacketFragment.class);
        opens(R.id.tv_pay, RechargeFragment.class);
        opens(R.id.tv_withdraw, WithdrawFragment.class);
        opens(R.id.rl_coupon, CouponFragment.class);
        opens(R.id.rl_bonu, BonusFragment.class);
        opens(R.id.fl_notice, NoticeFragment.class);
        // Visiting the notices screen clears the dot, and it stays gone back home.
        assertEquals(View.GONE, activity.findViewById(R.id.dot).getVisibility());

        // back home, the overview is asked again: what the server holds now
        server.state().account(TestSupport.PHONE).balance = 1234.5;
        // Any return home asks for the overview again, so one round trip through statistics is
        // enough to see the new balance.
        opens(R.id.rl_statistics, StatisticsFragment.class);
        idleUntil("new balance", () -> shown(R.id.tv_balance).equals("1234.50元"));
    }

    /** J11: with nothing invested the investments tile shows the setting and goes to the invest tab. */
    @Test
    public void nothingInvestedGoesToInvestTab() throws Exception {
        // The second account has nothing invested.
        TestSupport.login("13800000002", TestSupport.PASSWORD);
        launch(false);
        idleUntil("setting", () -> shown(R.id.tv_invest).equals("零钱卡年化收益最高8%"));
        assertEquals("2", JPushInterface.getAlias());
        View investTab = ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(1);
        assertFalse(investTab.isSelected());
        // The tab is selected within the click's single looper pass; the fragment switch is
        // awaited after.
        click(activity.findViewById(R.id.rl_invest));
        assertTrue(investTab.isSelected());
        idleUntil("invest tab shown", () -> top(activity) instanceof InvestFragment);
    }

    /** J11: logged out, a tile opens the login screen. */
    @Test
    public void loggedOutTileOpensLogin() {
        launch(false);
        // Waits for the banner adapter, so home has loaded before the tile is tapped.
        idleUntil("banner", () -> ((ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0)).getAdapter() != null);
        click(activity.findViewById(R.id.rl_balance));
        // Logged out, the tile starts LoginActivity as a new activity instead of pushing a screen,
        // so home stays on top.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(top(activity) instanceof HomeFragment);
    }

    /** J3: launched from a chat notification, the chat opens with the user's details once home has loaded. */
    @Test
    public void chatFromNotification() throws Exception {
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        launch(true);
        // The chat's opening is seen through its toast; the balance check right after confirms
        // home had loaded by then.
        idleUntil("chat", () -> "在线客服".equals(TestSupport.lastToast()));
        assertEquals("10000.00元", shown(R.id.tv_balance));
        assertEquals("1", Unicorn.getUserInfo().userId);
        // The chat user data is a JSON array whose entries hold, in order, the name, the phone and
        // the avatar URL under value.
        JSONArray info = new JSONArray(Unicorn.getUserInfo().data);
        assertEquals("张三", info.getJSONObject(0).getString("value"));
        assertEquals(TestSupport.PHONE, info.getJSONObject(1).getString("value"));
        assertEquals("http://www.portal.example/upload/head1.png", info.getJSONObject(2).getString("value"));
        assertFalse(activity.getIntent().hasExtra("data")); // once only
    }

    /**
     * Looks up a view inside one row rather than in the whole activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J12: the notices, newest first, 20 to a page; the next page loads at the end; a tap shows the notice. */
    @Test
    public void noticesPagedWithDetail() {
        launch(false);
        NoticeFragment screen = open(activity, NoticeFragment.newInstance());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        idleUntil("first page", () -> list.getAdapter() != null && list.getChildCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // With 22 notices, newest first, page one holds numbers 22 down to 3 at positions 0 to 19.
        assertEquals(20 + 1, adapter.getItemCount()); // + the load-more footer
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("平台公告第22期", text(first, R.id.title));
        assertEquals("第22期运营公告摘要", text(first, R.id.tv_describe));
        assertEquals("2024-03-22 10:00:00", text(first, R.id.tv_date));

        // Position 19 is page one's last row; showing it loads page two, which adds the last 2
        // notices.
        list.scrollToPosition(19);
        idleUntil("second page", () -> adapter.getItemCount() == 22 + 1);
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(screen.getView(), list, "nodes/list");
        // The refusal left all 22 rows; a third page at 22 notices added nothing.
        assertEquals(22 + 1, adapter.getItemCount());
        list.scrollToPosition(21);
        // Rows are bound only once laid out, so the holder for position 21 is awaited.
        idleUntil("last row", () -> list.findViewHolderForAdapterPosition(21) != null);
        // Newest first, the oldest notice, number 1, is the last row.
        assertEquals("平台公告第1期", text(list.findViewHolderForAdapterPosition(21).itemView, R.id.title));

        click(list.findViewHolderForAdapterPosition(21).itemView);
        idleUntil("detail", () -> top(activity) instanceof WebFragment);
        Fragment detail = top(activity);
        WebView web = detail.getView().findViewById(R.id.webview);
        // The detail is loaded as data with loadDataWithBaseURL, not from a URL, so that call is
        // what is awaited.
        idleUntil("detail page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("平台公告第1期", ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第1期运营公告"));
    }
}
