package com.dalvevel.MagicCard.ui.fragment.first;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.ui.activity.MainActivity;
import com.dalvevel.MagicCard.ui.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.open;
import static com.dalvevel.MagicCard.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the screens it opens itself: notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private LenderServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J12: the notices, newest first, 20 to a page; the next page loads at the end; a tap shows the notice. */
    @Test
    public void noticesPagedWithDetail() {
        NoticeFragment screen = open(activity, NoticeFragment.newInstance());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        idleUntil("first page", () -> list.getAdapter() != null && list.getChildCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(20 + 1, adapter.getItemCount()); // + the load-more footer
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("平台公告第22期", text(first, R.id.title));
        assertEquals("第22期运营公告摘要", text(first, R.id.tv_describe));
        assertEquals("2024-03-22 10:00:00", text(first, R.id.tv_date));

        list.scrollToPosition(19);
        idleUntil("second page", () -> adapter.getItemCount() == 22 + 1);
        list.scrollToPosition(21);
        idleUntil("last row", () -> list.findViewHolderForAdapterPosition(21) != null);
        assertEquals("平台公告第1期", text(list.findViewHolderForAdapterPosition(21).itemView, R.id.title));

        click(list.findViewHolderForAdapterPosition(21).itemView);
        idleUntil("detail", () -> top(activity) instanceof WebFragment);
        Fragment detail = top(activity);
        WebView web = detail.getView().findViewById(R.id.webview);
        idleUntil("detail page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("平台公告第1期", ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("第1期运营公告"));
    }
}
