/*
 * Checks the bonus screen of a logged-in seeded account: the balance with its three totals, and
 * four tabs that each list one kind of bonus bill. The test waits for the totals, then selects
 * each tab, finds its page through the "data" argument and compares kind and amount of every bill
 * row with an expected table. It ends by making a refresh fail and checking that the list keeps
 * its last page.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;
import java.util.List;

import static com.dalvevel.MagicCard.RewardViews.rows;
import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BonusFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Each test starts from the seeded server with the user already logged in.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J24: the balance and three totals; the four tabs list all bills, coupon bonus, invite bonus, bonus used. */
    @Test
    public void showsTotalsAndBillsByKind() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BonusFragment bonus = TestSupport.open(activity, BonusFragment.newInstance());
        View root = bonus.getView();
        // 0.00 shows until the totals arrive, so the wait ends on the first loaded value.
        idleUntil("totals", () -> !"0.00".equals(text(root, R.id.tv_money)));
        // The balance is the totals with the used amount taken off: 12.50 + 50.00 - 15.00 = 47.50.
        assertEquals("47.50", text(root, R.id.tv_money));
        assertEquals("12.50", text(root, R.id.tv_money1));
        assertEquals("50.00", text(root, R.id.tv_money2));
        assertEquals("15.00", text(root, R.id.tv_money3));

        TabLayout tabs = root.findViewById(R.id.tab);
        ViewPager pager = root.findViewById(R.id.viewPager);
        assertEquals(4, tabs.getTabCount());
        assertEquals("邀请奖金", tabs.getTabAt(2).getText().toString());

        // One row per tab in tab order, each holding kind and amount pairs as shown. The invite
        // amounts 20.00 and 30.00 add up to the 50.00 total, and the coupon and used rows match
        // their totals.
        String[][] expected = {
                {"邀请奖励", "+20.00元", "投资抵用", "-15.00元", "加息券奖金", "+12.50元", "邀请奖励", "+30.00元"},
                {"加息券奖金", "+12.50元"},
                {"邀请奖励", "+20.00元", "邀请奖励", "+30.00元"},
                {"投资抵用", "-15.00元"}};
        for (int tab = 0; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            // Gives the pager time to switch before its current item is checked.
            TestSupport.idleFor(50);
            assertEquals(tab, pager.getCurrentItem());
            RecyclerView list = page(bonus, tab).getView().findViewById(R.id.recyclerview);
            // A page's adapter is set only once its bills have loaded.
            idleUntil("bills of tab " + tab, () -> list.getAdapter() != null);
            List<String> shown = new ArrayList<>();
            for (List<String> row : rows(list)) {
                if (row.size() == 4) { // a bill: kind, amount, time, balance (not the load-more footer)
                    shown.add(row.get(0));
                    shown.add(row.get(1));
                }
            }
            assertEquals("tab " + tab, java.util.Arrays.asList(expected[tab]), shown);
        }
        // the first row of "all" is the newest bill with the balance after it
        RecyclerView all = page(bonus, 0).getView().findViewById(R.id.recyclerview);
        // Column 3 of a bill row is its balance text.
        assertEquals("余额：47.50", rows(all).get(0).get(3));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(page(bonus, 0).getView(), all, "bonusBills/listLoggedBonusBill");
        // The failed refresh left the balance row as it was.
        assertEquals("余额：47.50", rows(all).get(0).get(3));
    }

    /**
     * Finds the pager's page by its "data" argument, which holds the tab position; every child
     * fragment must carry arguments, or getArguments() is null.
     */
    private static Fragment page(BonusFragment bonus, int position) {
        for (Fragment f : bonus.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("data") == position) {
                return f;
            }
        }
        // Fails the test if no page for that position was created.
        throw new AssertionError("no page " + position);
    }
}
