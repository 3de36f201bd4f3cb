/*
 * Covers the coupon screen: its current-coupon tab, where tapping a coupon activates it, and its
 * regular-coupon tab, which only lists. Seeded coupons C1, C2 and C3 show as the three current
 * rows; the test checks rates, states and icons, taps the expired and the valid one, and reads the
 * server's coupons to see what was stored. A second test posts activation requests straight
 * through Retrofit to show the server refuses expired and used coupons by itself.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.service.RetrofitHelper;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lender.LenderServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import lender.Reward;

import static com.dalvevel.MagicCard.RewardViews.imageRes;
import static com.dalvevel.MagicCard.RewardViews.rowViews;
import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

    /**
     * Kept from reset so the tests can read each coupon's used flag on the server.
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

    /** J27: current and regular coupons; a valid unused current coupon is activated, an expired one is not. */
    @Test
    public void listsCouponsAndActivatesValidCurrentOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CouponFragment coupons = TestSupport.open(activity, CouponFragment.newInstance());
        TabLayout tabs = coupons.getView().findViewById(R.id.tab);
        assertEquals("流动券", tabs.getTabAt(0).getText().toString());
        assertEquals("定期理财我的券", tabs.getTabAt(1).getText().toString());

        RecyclerView current = list(page(coupons, CurrentCouponFragment.class));
        idleUntil("current coupons", () -> current.getAdapter() != null);
        // Rows are the list children holding an R.id.icon view, so only coupon rows are counted.
        List<View> rows = rowViews(current, R.id.icon);
        assertEquals(3, rows.size());
        assertEquals("1.00%", text(rows.get(0), R.id.tv_rate));
        assertEquals("点击启用", text(rows.get(0), R.id.tv_state));
        assertEquals("2.00%", text(rows.get(1), R.id.tv_rate));
        // Row 1 is the expired coupon and row 2 the used one; the icon resource tells their state.
        assertEquals(R.mipmap.overdue, imageRes(rows.get(1).findViewById(R.id.icon)));
        assertEquals(R.mipmap.used, imageRes(rows.get(2).findViewById(R.id.icon)));

        // the expired one: nothing is sent, it stays unused
        click(rows.get(1));
        // Nothing is sent, so there is no reply to wait for; a fixed idle gives any request time
        // to land before C2 is checked.
        TestSupport.idleFor(300);
        assertFalse(coupon("C2").used);
        // The row, looked up afresh, still shows its expired state.
        assertEquals("已过期", text(rowViews(current, R.id.icon).get(1), R.id.tv_state));

        click(rows.get(0));
        // The toast follows the server's reply, so the test waits for it.
        idleUntil("activated", () -> "启用成功".equals(TestSupport.lastToast()));
        // Row 0 is C1: the server now has it used, and its row shows the used state and icon.
        assertTrue(coupon("C1").used);
        View first = rowViews(current, R.id.icon).get(0);
        assertEquals("已使用", text(first, R.id.tv_state));
        assertEquals(R.mipmap.used, imageRes(first.findViewById(R.id.icon)));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(page(coupons, CurrentCouponFragment.class).getView(), current,
                "userCurrentInterestCoupons/listLoggedUserCurrentInterestCoupon");
        // All three coupons are still listed after the failed refresh.
        assertEquals(3, rowViews(current, R.id.icon).size());

        // Selecting tab 1 brings up the regular coupons, loaded by their own request.
        tabs.getTabAt(1).select();
        RecyclerView regular = list(page(coupons, RegularCouponFragment.class));
        idleUntil("regular coupons", () -> regular.getAdapter() != null);
        rows = rowViews(regular, R.id.icon);
        assertEquals(2, rows.size());
        assertEquals("1.50%", text(rows.get(0), R.id.tv_rate));
        // A regular coupon shows the range of investment periods it can be used for.
        assertEquals("使用范围：投资期限90天至360天可用", text(rows.get(0), R.id.tv_time));
        assertEquals(R.mipmap.not_used, imageRes(rows.get(0).findViewById(R.id.icon)));
        assertEquals(R.mipmap.used, imageRes(rows.get(1).findViewById(R.id.icon)));
        TestSupport.refusedRefreshThenListEnd(page(coupons, RegularCouponFragment.class).getView(), regular,
                "userRegularInterestCoupons/listLoggedUserRegularInterestCoupon");
        assertEquals(2, rowViews(regular, R.id.icon).size());
    }

    /** The server itself refuses an expired or already used coupon. */
    @Test
    public void serverRefusesExpiredAndUsedCoupons() throws Exception {
        // C2 is the expired coupon and C3 the used one; each gets its own refusal message.
        assertEquals("加息券不在有效期内", activate("C2").message);
        assertEquals("加息券已使用", activate("C3").message);
        // The refusal left C2 unused.
        assertFalse(coupon("C2").used);
    }

    /**
     * Posts {"id":"<id>"} as JSON synchronously with execute(), bypassing the UI; it asserts
     * VALIDATE_FAIL, so it suits only requests meant to be refused.
     */
    private static BaseBean activate(String id) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{\"id\":\"" + id + "\"}");
        String reply = RetrofitHelper.getInstance().getServer()
                .postRequest("userCurrentInterestCoupons/toUseCurrentInterestCoupon", body).execute().body().string();
        BaseBean bean = GsonUtils.json2Bean(reply, BaseBean.class);
        assertEquals("VALIDATE_FAIL", bean.code);
        return bean;
    }

    /**
     * Finds a coupon in the server's current coupons by id, failing the test with that id if none
     * matches.
     */
    private Reward.Coupon coupon(String id) {
        for (Reward.Coupon c : server.state().currentCoupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new AssertionError(id);
    }

    private static Fragment page(CouponFragment coupons, Class<?> type) {
        // Lets a newly selected tab attach its page before the child fragments are searched.
        TestSupport.idleFor(50);
        for (Fragment f : coupons.getChildFragmentManager().getFragments()) {
            // Returns the first child fragment of the given class.
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerview);
    }
}
