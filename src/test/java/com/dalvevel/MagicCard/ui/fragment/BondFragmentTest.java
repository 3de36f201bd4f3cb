/*
 * Opens BondFragment for regular order R3001 in a logged-in MainActivity and checks its paged list
 * of matched loans. Page one holds 20, and showing the list end adds the last 2. A refused refresh
 * keeps the 22 rows, and a row tap opens that loan's page in a WebViewFragment.
 */
package com.dalvevel.MagicCard.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.ui.fragment.first.MyInvestFragmentTest.row;
import static com.dalvevel.MagicCard.RewardViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BondFragmentTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Every test in this class starts logged in as the default account.
        TestSupport.reset();
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
    }

    /** J36: the loans matched to regular order R3001 (22 of them) list 20 a page; a tap opens one. */
    @Test
    public void matchedLoansPageAndOpen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BondFragment screen = TestSupport.open(activity, BondFragment.newInstance("REGULAR", "R3001"));
        assertEquals("已匹配债权", text(screen.getView(), R.id.title));
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        // Waits on the adapter's item count, so it passes once at least page one's 20 rows are
        // bound.
        idleUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        View first = row(list, 0);
        assertEquals("定存卡债权1号", text(first, R.id.tv_name));
        assertEquals("200.00元", text(first, R.id.tv_money));
        assertEquals("9.00%", text(first, R.id.tv_rate));

        // showing the end of the list asks for page 2
        row(list, 19);
        // Counts the adapter's data rather than its item count, so any load-more footer is left
        // out: 20 + 2 = 22.
        idleUntil("second page", () -> ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size() == 22);
        // Row 21 is the last of the 22 loans, the one from page 2.
        assertEquals("800.00元", text(row(list, 21), R.id.tv_money));
        // a refused refresh leaves the last good page to page on from
        TestSupport.refusedRefreshThenListEnd(screen.getView(), list, "invests/matchingLoanInfo");
        // After the refusal the data still holds the 22 loans: the failed refresh did not clear
        // them, and asking on at 22 loans added nothing.
        assertEquals(22, ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size());

        click(row(list, 21));
        idleUntil("loan page", () -> TestSupport.top(activity) instanceof WebViewFragment);
        WebView web = TestSupport.top(activity).getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the URL's prefix and its final id parameter are pinned; the query between them is
        // left free.
        assertTrue(url, url.startsWith("http://www.lender.example/treasure.html?") && url.endsWith("&id=L3021"));
    }
}
