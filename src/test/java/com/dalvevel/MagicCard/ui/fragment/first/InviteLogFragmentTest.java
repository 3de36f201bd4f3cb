/*
 * Checks that the referred-users list pages newest first and still shows every user after a
 * refused refresh. setUp resets the server and appends 22 extra invitees for the test phone before
 * logging in, so the list request sees 25 users in all. The test waits for an adapter, then for
 * all 25 user rows, then checks the first three rows, the last row and the column header. After a
 * refused refresh and a scroll to the end, the count must still be 25. The users helper filters
 * the shown rows down to user rows.
 */
package com.dalvevel.MagicCard.ui.fragment.first;

import android.support.v7.widget.RecyclerView;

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

import lender.LenderServer;
import lender.Reward;

import static com.dalvevel.MagicCard.RewardViews.rows;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InviteLogFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Invitees are added after reset, since adding them before it would have them wiped by the
        // fresh state.
        LenderServer server = TestSupport.reset();
        // 22 more referred users, registered before the seeded three: 25 in all, two pages
        for (int i = 0; i < 22; i++) {
            Reward.Invitee invitee = new Reward.Invitee();
            invitee.referrer = TestSupport.PHONE;
            // %02d keeps the phone at eleven digits: i = 0 gives 13700000000, which the list masks
            // as 137****0000 in row 24.
            invitee.phone = String.format("137000000%02d", i);
            // The day of month is i + 1, so i = 0 is the earliest of the added users and sorts
            // last.
            invitee.registerTime = String.format("2022-01-%02d 10:00:00", i + 1);
            server.state().invitees.add(invitee);
        }
        // Login comes after seeding so the invitees exist when the screen first asks for the list.
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J21: the referred users, newest first, 20 a page; the second page comes on scrolling to the end. */
    @Test
    public void listsReferredUsersPaged() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InviteLogFragment log = TestSupport.open(activity, InviteLogFragment.newInstance());
        RecyclerView list = log.getView().findViewById(R.id.recyclerview);
        // Waits only for an adapter, which at this point may hold just the first page.
        idleUntil("first page", () -> list.getAdapter() != null);
        List<List<String>> users = users(list);
        // laying the whole list out reaches its end, which asks for page 2
        idleUntil("second page", () -> users(list).size() == 25);
        users = users(list);
        assertEquals(Arrays.asList("139****0013", "2023-07-01 10:00:00", "否", "否"), users.get(0));
        assertEquals(Arrays.asList("139****0012", "2023-06-01 10:00:00", "是", "否"), users.get(1));
        assertEquals(Arrays.asList("139****0011", "2023-05-01 10:00:00", "是", "是"), users.get(2));
        // Index 24 is the 25th and last user, which shows that newest-first order holds across
        // both pages.
        assertEquals(Arrays.asList("137****0000", "2022-01-01 10:00:00", "否", "否"), users.get(24));
        assertEquals(Arrays.asList("好友", "注册时间", "是否投资", "是否在投"), rows(list).get(0));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(log.getView(), list, "invests/listLoggedReferrerInvestUser");
        // Still 25 rows: the refused refresh neither cleared the list nor added a duplicate page.
        assertEquals(25, users(list).size());
    }

    /**
     * Keeps rows with exactly four cells whose first cell is not the header's first title; the
     * header and rows of any other size are dropped.
     */
    private static List<List<String>> users(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        for (List<String> row : rows(list)) {
            if (row.size() == 4 && !row.get(0).equals("好友")) {
                out.add(row);
            }
        }
        return out;
    }
}
