/*
 * Tests the me tab of MainActivity: the header's user data, the two signing switches, the screen
 * each entry opens, logout and the risk test. meTab logs a seeded account in, opens the third
 * bottom tab and keeps the activity and fragment in fields that view, opens and the tests use.
 * Signing and the risk test change account fields on the fake server, which the tests read back
 * once the web pages or exam pages are done. Each test must call meTab before using those fields.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.LoginActivity;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ch.ielse.view.SwitchView;
import lender.Account;
import lender.LenderServer;
import me.yokeyword.fragmentation.SupportFragment;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: header, signing switches, its entries, logout, and the risk test's entry page. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private LenderServer server;
    /**
     * Set by meTab; null until a test calls it.
     */
    private MainActivity activity;
    private MeFragment me;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    /** Logs in as phone, starts MainActivity and taps the bottom bar's third tab. */
    private void meTab(String phone) throws Exception {
        TestSupport.login(phone, TestSupport.PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bottom bar's third child is the me tab.
        click(((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(2));
        idleUntil("me tab", () -> top(activity) instanceof MeFragment);
        me = (MeFragment) top(activity);
    }

    /**
     * The result type is inferred at the call site, so a wrong type fails there with a
     * ClassCastException.
     */
    private <T extends View> T view(int id) {
        return me.getView().findViewById(id);
    }

    /** Taps an entry, checks the screen it opens, and goes back to the me tab. */
    private void opens(int entry, Class<?> screen) {
        click(view(entry));
        // Waits until the screen is resumed, not only on top, before popping it.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top(activity)) && top(activity).isResumed());
        ((SupportFragment) top(activity)).pop();
        // The next entry can be tapped only once the me tab is back on top.
        idleUntil("me again", () -> top(activity) == me);
    }

    /** A tap on a switch: it asks its listener (performClick is false: the switch has no click listener). */
    private static void tap(SwitchView view) {
        view.performClick();
        // Gives the switch's listener time to act.
        TestSupport.idleFor(50);
    }

    /**
     * Tells which source the image was asked to load by reading the request's private field model
     * by reflection; fails with NoSuchFieldException if the tag's class has no such field.
     */
    private static Object glideModel(ImageView image) throws Exception {
        Object request = image.getTag(); // Glide's request for the view
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** J41: header, signing state, signing auto-bid and auto-transfer on the server's pages, and every entry's screen. */
    @Test
    public void headerSwitchesAndEntries() throws Exception {
        Account account = server.state().account(TestSupport.PHONE);
        // Set before the tab opens, so the header shows it as the signature.
        account.comment = "稳健出借";
        meTab(TestSupport.PHONE);
        assertEquals(TestSupport.PHONE, ((TextView) view(R.id.tv_phone)).getText().toString());
        assertEquals("普通用户", ((TextView) view(R.id.tv_user)).getText().toString());
        assertEquals("稳健出借", ((TextView) view(R.id.tv_autograph)).getText().toString());
        // Visible for this account; examEntryStartsTheTest shows the same view turning visible
        // once an evaluation is done.
        assertEquals(View.VISIBLE, view(R.id.tv_evaluation).getVisibility());
        assertEquals("http://www.finance-portal.example/upload/head1.png", glideModel(view(R.id.head)));

        SwitchView bid = view(R.id.switch_bid);
        SwitchView debt = view(R.id.switch_debt);
        TestSupport.idleFor(300); // the signing state's reply
        assertFalse(bid.isOpened());
        assertFalse(debt.isOpened());
        // Turning auto-bid on opens the signing page instead of setting the flag.
        tap(bid);
        idleUntil("signing page", () -> top(activity) instanceof WebViewFragment);
        // The flag stays off until the page is completed.
        assertFalse(account.autoInvest);
        TestSupport.visitWebPage(activity);
        assertTrue(account.autoInvest);
        idleUntil("me again", () -> top(activity) == me);
        // The switch turns on only after the server holds the signing.
        idleUntil("signed", bid::isOpened);
        assertFalse(debt.isOpened());
        // Auto-transfer takes the same path through its own page.
        tap(debt);
        TestSupport.visitWebPage(activity);
        assertTrue(account.autotransfer);
        idleUntil("me again", () -> top(activity) == me);
        idleUntil("auto-transfer signed", debt::isOpened);

        // Each entry must open its screen and return; rl_info and rl_bank_password both open a
        // WebViewFragment.
        opens(R.id.rl_plan, PlanFragment.class);
        opens(R.id.tv_packet, PacketFragment.class);
        opens(R.id.tv_coupon, CouponFragment.class);
        opens(R.id.tv_bonus, BonusFragment.class);
        opens(R.id.tv_ticket, TicketFragment.class);
        opens(R.id.rl_service, RootServiceFragment.class);
        opens(R.id.rl_about, AboutFragment.class);
        opens(R.id.rl_evaluate, ExamFragment.class);
        opens(R.id.rl_password, UpdatePasswordFragment.class);
        opens(R.id.rl_info, WebViewFragment.class);
        opens(R.id.rl_bank, BankCardFragment.class);
        opens(R.id.rl_gestureLock, GestureLockFragment.class);
        opens(R.id.iv_edit, UserInfoFragment.class);
        opens(R.id.tv_user, UpgradeFragment.class);
        opens(R.id.rl_bank_password, WebViewFragment.class);
    }

    /** J41: without a bound card, turning auto-bid on says so and opens the bank-card screen. */
    @Test
    public void signingWithoutCardOpensBankCard() throws Exception {
        meTab("13800000003");
        tap(view(R.id.switch_bid));
        idleUntil("bank card screen", () -> top(activity) instanceof BankCardFragment);
        assertEquals("请先绑定银行卡", TestSupport.lastToast());
        // Only the toast and the bank card screen followed; auto-bid is still off on the server.
        assertFalse(server.state().account("13800000003").autoInvest);
    }

    /** J9: logout clears the session and password, opens login; backing out gives a fresh main screen. */
    @Test
    public void logout() throws Exception {
        meTab(TestSupport.PHONE);
        click(view(R.id.tv_logout));
        // Logout acts on the click itself: the activity finishes, App.user is cleared and the
        // stored cookie and password are emptied.
        assertTrue(activity.isFinishing());
        assertNull(App.user);
        assertEquals("", SPUtils.getInstance().getString("Cookie"));
        assertEquals("", SPUtils.getInstance().getString("password"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen built from this intent keeps the phone and leaves the password empty.
        assertTrue(login.getBooleanExtra("data", false));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(TestSupport.PHONE, ((TextView) loginActivity.findViewById(R.id.et_username)).getText().toString());
        assertEquals("", ((TextView) loginActivity.findViewById(R.id.et_password)).getText().toString());
        // Backing out of this login starts MainActivity again, which opens logged out.
        loginActivity.onBackPressed();
        assertTrue(loginActivity.isFinishing());
        Intent main = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(fresh.isFinishing());
        assertFalse(App.getIsLogin());
    }

    /** J37: the entry page shows the user's evaluation and starts the test; done, both pages say so. */
    @Test
    public void examEntryStartsTheTest() throws Exception {
        meTab("13800000002");
        // Before the test this account's header hides the evaluation label.
        assertEquals(View.GONE, view(R.id.tv_evaluation).getVisibility());
        click(view(R.id.rl_evaluate));
        idleUntil("exam entry", () -> top(activity) instanceof ExamFragment && top(activity).isResumed());
        ExamFragment entry = (ExamFragment) top(activity);
        TextView state = entry.getView().findViewById(R.id.tv_evaluation);
        idleUntil("state shown", () -> state.getText().toString().equals("您尚未进行风险承受能力评测"));
        click(entry.getView().findViewById(R.id.tv_start));
        idleUntil("test", () -> top(activity) instanceof StartExamFragment);

        ViewPager pager = top(activity).getView().findViewById(R.id.viewPager);
        // The test has 8 pages; each page's view is tagged with its position, and the second
        // option, child 1, is tapped on each.
        for (int page = 0; page < 8; page++) {
            final int p = page;
            // Waits both for the pager to reach page p and for that page's view to exist.
            idleUntil("page " + p, () -> pager.getCurrentItem() == p && pager.findViewWithTag(p) != null);
            click(((LinearLayout) pager.findViewWithTag(p).findViewById(R.id.ll_options)).getChildAt(1));
        }
        // After the last answer the test screen closes and the entry page is on top again.
        idleUntil("back on the entry", () -> top(activity) == entry);
        // The server stored the evaluation, and both the entry page and the header now show it.
        assertTrue(server.state().account("13800000002").evaluation);
        assertEquals("您已完成风险承受能力评测", state.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_evaluation).getVisibility());
    }
}
