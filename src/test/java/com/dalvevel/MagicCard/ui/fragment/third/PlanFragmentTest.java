/*
 * Checks the repayment calendar screen against numbers worked out from the server's own repayment
 * data through MyInvestRoutes.repays. For a month, repays collects the repayments that fall in it
 * and the keys of the days still pending. The test compares these with the adapter data, with the
 * keys from Utils.loadMarkData, and with the day cells that markedCells finds showing a marker. It
 * then pages the MonthPager to the next month, waits for the header date, list and marks to
 * follow, taps a marked day, and checks that the day is selected without the list being filtered.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.utils.NumberUtils;
import com.ldf.calendar.Utils;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.MonthPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lender.LenderServer;
import lender.MyInvestRoutes;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.ui.fragment.first.MyInvestFragmentTest.row;
import static com.dalvevel.MagicCard.RewardViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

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

    /** The server's repayments in a month: all of them, and the pending days as mark keys. */
    private List<MyInvestRoutes.Repay> repays(CalendarDate month, Set<String> pendingDays) {
        // A repayment belongs to the month when both its year and its month match. Calendar.MONTH
        // counts from 0, so 1 is added to compare with CalendarDate's month. For example, March
        // gives 2 + 1 = 3.
        List<MyInvestRoutes.Repay> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (MyInvestRoutes.Repay r : MyInvestRoutes.repays(server.state(), TestSupport.PHONE)) {
            c.setTime(r.day);
            if (c.get(Calendar.YEAR) == month.getYear() && c.get(Calendar.MONTH) + 1 == month.getMonth()) {
                list.add(r);
                if (!r.complete()) {
                    // Keys use yyyy-M-d with no zero padding, for example 2024-3-5, and must match
                    // the mark data keys exactly. Only repayments that are not complete are added
                    // to pendingDays, which the caller passes in and reads back.
                    pendingDays.add(new SimpleDateFormat("yyyy-M-d").format(r.day));
                }
            }
        }
        return list;
    }

    /**
     * The pager keeps several month pages as children. Only the page whose tag equals the current
     * item counts, and within it each child is a day cell. A cell counts as marked when its maker
     * view is visible. The tag is compared as an Integer, so a page with any other tag never
     * matches.
     */
    private static List<View> markedCells(MonthPager pager) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.getTag())) {
                for (int j = 0; j < page.getChildCount(); j++) {
                    if (page.getChildAt(j).findViewById(R.id.maker).getVisibility() == View.VISIBLE) {
                        cells.add(page.getChildAt(j));
                    }
                }
            }
        }
        return cells;
    }

    /** J40: the month's repayments, totals and marked days; the next month reloads; a tap selects. */
    @Test
    public void repaymentCalendar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlanFragment screen = TestSupport.open(activity, PlanFragment.newInstance());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        // Captured once, so the test assumes the screen keeps this adapter when the month changes.
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();

        CalendarDate today = new CalendarDate();
        Set<String> pending = new TreeSet<>();
        // Worked out before waiting, so idleUntil compares against a fixed expected count and key
        // set.
        int count = repays(today, pending).size();
        idleUntil("this month's repayments", () -> adapter.getData().size() == count && Utils.loadMarkData().keySet().equals(pending));
        double paid = 0, toPay = 0;
        // The header totals cover every repayment, not only this month's. Each repayment adds its
        // corpus plus interest to paid or to still-to-pay.
        for (MyInvestRoutes.Repay r : MyInvestRoutes.repays(server.state(), TestSupport.PHONE)) {
            if (r.complete()) paid += r.corpus + r.interest; else toPay += r.corpus + r.interest;
        }
        View header = row(list, 0);
        // Rounded with the app's own NumberUtils, so the expected text uses the same format as the
        // screen.
        final String paidText = NumberUtils.round(paid);
        idleUntil("totals", () -> text(header, R.id.tv_repayment).equals(paidText));
        assertEquals(NumberUtils.round(toPay), text(header, R.id.tv_unRepayment));
        assertEquals(today.getYear() + "年" + today.getMonth() + "月", text(header, R.id.tv_date));
        MonthPager pager = header.findViewById(R.id.calendar_view);
        // pending is a set, so two pending repayments on the same day add up to one marked cell.
        assertEquals(pending.size(), markedCells(pager).size());

        // next month: every repayment there is still to come, so each has its day marked
        CalendarDate next = today.modifyMonth(1);
        Set<String> nextPending = new TreeSet<>();
        int nextCount = repays(next, nextPending).size();
        // Guards the month check: with no pending days in the next month, the counts below would
        // match trivially.
        assertFalse(nextPending.isEmpty());
        // Moving the pager by one page is what makes the screen load the next month.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idleUntil("next month", () -> text(header, R.id.tv_date).equals(next.getYear() + "年" + next.getMonth() + "月")
                && adapter.getData().size() == nextCount && Utils.loadMarkData().keySet().equals(nextPending));
        row(list, 0);
        List<View> marked = markedCells(pager);
        assertEquals(nextPending.size(), marked.size());

        // tapping a marked day selects it; the month and its list stay (the screen does not filter by day)
        View day = marked.get(0);
        click(day);
        row(list, 0);
        // The tapped day still shows its marker and now also its selected background.
        assertEquals(View.VISIBLE, markedCells(pager).get(0).findViewById(R.id.selected_background).getVisibility());
        assertEquals(next.getYear() + "年" + next.getMonth() + "月", text(header, R.id.tv_date));
        assertEquals(nextCount, adapter.getData().size());
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(screen.getView(), list, "investRepays/listLoggedInvestRepay");
        assertEquals(nextCount, adapter.getData().size());
    }
}
