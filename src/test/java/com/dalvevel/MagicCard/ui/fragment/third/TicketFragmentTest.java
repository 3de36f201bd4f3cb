/*
 * Checks the withdraw-ticket list. It opens TicketFragment and waits until the RecyclerView has
 * four laid-out children: the header and three tickets. It then waits for the received count in
 * the header and reads each ticket's state and amount in list order. The local text helper reads a
 * TextView's text by id.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J17: the user's withdraw tickets, each with its state, under the count received. */
    @Test
    public void listsTicketsWithState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TicketFragment screen = TestSupport.open(activity, TicketFragment.newInstance());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        // Counts laid-out children, so all four rows must fit on screen to be seen.
        idleUntil("tickets", () -> list.getChildCount() == 4);
        View header = list.getChildAt(0);
        idleUntil("count", () -> "共获得提现票张数3（张）".equals(text(header, R.id.tv_depict)));
        assertEquals("3张可用", text(header, R.id.tv_allMoney));
        List<String> states = new ArrayList<>();
        // Starts at 1 to skip the header at child 0.
        for (int i = 1; i < list.getChildCount(); i++) {
            states.add(text(list.getChildAt(i), R.id.tv_state));
            assertEquals("2.00元", text(list.getChildAt(i), R.id.tv_money));
        }
        // Tickets appear in the order unused, used, expired.
        assertEquals(Arrays.asList("未使用", "已使用", "已过期"), states);
        // Checks the validity dates on the expired ticket.
        assertEquals("有效时间：2023-01-05至2023-12-31", text(list.getChildAt(3), R.id.tv_date));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
