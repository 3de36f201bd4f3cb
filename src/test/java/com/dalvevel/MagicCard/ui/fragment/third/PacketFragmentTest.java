/*
 * Checks the red-packet list. It opens PacketFragment in a fresh MainActivity, waits for the
 * adapter, and finds the header as the only row holding tv_allMoney. After the usable total
 * appears, it checks each packet row's amount, conditions and state icon, in the order unused,
 * overdue, used. A refused refresh of the user-coupon route must then leave all three rows in
 * place.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dalvevel.MagicCard.RewardViews.imageRes;
import static com.dalvevel.MagicCard.RewardViews.rowViews;
import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PacketFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J26: the packets, unused first, with their states, and the total still usable in the header. */
    @Test
    public void listsPacketsWithStatesAndTotal() {
        // Built inside the test, so the activity starts after setUp's login.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PacketFragment packets = TestSupport.open(activity, PacketFragment.newInstance());
        RecyclerView list = packets.getView().findViewById(R.id.recyclerview);
        idleUntil("packets", () -> list.getAdapter() != null);
        View header = rowViews(list, R.id.tv_allMoney).get(0);
        // The total loads after the adapter is attached, so the test waits for it.
        idleUntil("total", () -> "50.00".equals(text(header, R.id.tv_allMoney)));
        assertEquals("红包", text(header, R.id.title));

        // Packet rows are the rows with an icon view, which leaves out the header.
        List<View> rows = rowViews(list, R.id.icon);
        assertEquals(3, rows.size());
        assertEquals("50.00元", text(rows.get(0), R.id.tv_money));
        assertEquals("起投金额：1000.00元", text(rows.get(0), R.id.tv_invest));
        assertEquals("适用范围：投资期限30天至360天可用", text(rows.get(0), R.id.tv_term));
        assertEquals("获得来源：注册奖励", text(rows.get(0), R.id.tv_source));
        assertEquals("有效时间：2020-01-01至2099-12-31", text(rows.get(0), R.id.tv_date));
        // imageRes gives the resource id of the state icon, so the state is checked by picture,
        // not by text.
        assertEquals(R.mipmap.not_used, imageRes(rows.get(0).findViewById(R.id.icon)));
        assertEquals("10.00元", text(rows.get(1), R.id.tv_money));
        assertEquals(R.mipmap.overdue, imageRes(rows.get(1).findViewById(R.id.icon)));
        assertEquals("20.00元", text(rows.get(2), R.id.tv_money));
        assertEquals(R.mipmap.used, imageRes(rows.get(2).findViewById(R.id.icon)));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(packets.getView(), list, "userCoupons/listLoggedUserCoupon");
        // The refused refresh kept all three packets.
        assertEquals(3, rowViews(list, R.id.icon).size());
    }
}
