/*
 * Checks the two old bonus pages, which share the same pattern. Each test opens the page, waits
 * for the RecyclerView adapter, then finds the header as the only row holding tv_allMoney. It
 * waits for the header totals, which arrive after the adapter is set, and checks the bill rows by
 * a view that only bill rows carry. refusedRefreshThenListEnd then refuses the named server route
 * on a refresh, and the test asserts that the rows on screen stay the same. Finally, the header's
 * invite button must bring InviteFragment to the top.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.first.HomeOldBonusFragment;
import com.dalvevel.MagicCard.ui.fragment.first.InviteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalvevel.MagicCard.RewardViews.rowViews;
import static com.dalvevel.MagicCard.RewardViews.text;
import static com.dalvevel.MagicCard.RewardViews.texts;
import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OldBonusPagesTest {

    private MainActivity activity;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept here; every check reads the views.
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** J23: the old invite bonus page: balance, invite totals, bonus used, the invite bills; 去邀请 opens InviteFragment. */
    @Test
    public void homeOldBonusShowsTotalsAndInviteBills() {
        HomeOldBonusFragment page = TestSupport.open(activity, HomeOldBonusFragment.newInstance());
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // The adapter is attached before its data arrives, so this wait only makes the list safe
        // to search.
        idleUntil("bills", () -> list.getAdapter() != null);
        // rowViews returns the rows that contain the given id. Only the header has tv_allMoney, so
        // index 0 is the header.
        View header = rowViews(list, R.id.tv_allMoney).get(0);
        // Waits on the used amount, since the header totals fill in after the rows appear.
        idleUntil("totals", () -> "15.00".equals(text(header, R.id.tv_useMoney)));
        assertEquals("47.50", text(header, R.id.tv_allMoney));
        assertEquals("50.00", text(header, R.id.tv_inviteMoney));
        assertEquals("20.00", text(header, R.id.tv_yesterdayInviteMoney));

        // Bill rows are the rows with tv_balance, which leaves out the header.
        List<View> bills = rowViews(list, R.id.tv_balance);
        assertEquals(2, bills.size());
        assertEquals("邀请奖励", text(bills.get(0), R.id.title));
        assertEquals("余额：47.50", text(bills.get(0), R.id.tv_balance));
        assertEquals("+20.00元", text(bills.get(0), R.id.tv_money));
        assertEquals("余额：30.00", text(bills.get(1), R.id.tv_balance));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(page.getView(), list, "bonusBills/listLoggedBonusBill");
        // Still two bills: the refused refresh did not clear the rows already shown.
        assertEquals(2, rowViews(list, R.id.tv_balance).size());

        click(header.findViewById(R.id.tv_invite));
        idleUntil("invite page", () -> TestSupport.top(activity) instanceof InviteFragment);
    }

    /** J25: the old bonus page: the bonus received in all, every bill; 去邀请 opens InviteFragment. */
    @Test
    public void bonusOldShowsTotalAndBills() {
        BonusOldFragment page = TestSupport.open(activity, BonusOldFragment.newInstance());
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        idleUntil("bills", () -> list.getAdapter() != null);
        View header = rowViews(list, R.id.tv_allMoney).get(0);
        // The total fills in asynchronously, so the test waits on it before reading the bills.
        idleUntil("total", () -> "62.50".equals(text(header, R.id.tv_allMoney)));

        List<List<String>> bills = new ArrayList<>();
        // texts collects the texts of a row; the type and the signed amount come first.
        for (View row : rowViews(list, R.id.tv_type)) {
            bills.add(texts(row));
        }
        // All four bills, received and spent, are listed on this page.
        assertEquals(4, bills.size());
        assertEquals(Arrays.asList("邀请奖励", "+20.00元"), bills.get(0).subList(0, 2));
        assertEquals(Arrays.asList("投资抵用", "-15.00元"), bills.get(1).subList(0, 2));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(page.getView(), list, "bonusBills/listLoggedBonusBill");
        // The refusal leaves all four bill rows in place.
        assertEquals(4, rowViews(list, R.id.tv_type).size());

        click(header.findViewById(R.id.tv_invite));
        idleUntil("invite page", () -> TestSupport.top(activity) instanceof InviteFragment);
    }
}
