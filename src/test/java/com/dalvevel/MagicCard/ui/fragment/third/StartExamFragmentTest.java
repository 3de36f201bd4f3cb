/*
 * Runs the risk-assessment exam as a second account, which starts with evaluation false on the
 * server. openExam waits until the eight-question ViewPager has built its first page. answer waits
 * for the page tagged with its index and taps one of its four options. The first test answers
 * every page in order and expects the server to score the exam, App.user to follow, one ExamEvent
 * and a closing toast. The second test skips to the last page early, expects a refusal naming the
 * first open question, then answers the rest and expects the server to record the evaluation.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.event.ExamEvent;
import com.dalvevel.MagicCard.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lender.LenderServer;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartExamFragmentTest {

    /**
     * The second account is used so the exam starts unevaluated on the server.
     */
    private static final String PHONE2 = "13800000002";
    private LenderServer server;

    /**
     * A separate subscriber, so only the test that needs ExamEvent registers for it.
     */
    public static class ExamCatcher {
        public int count;

        @Subscribe
        public void onExam(ExamEvent event) {
            count++;
        }
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.login(PHONE2, TestSupport.PASSWORD);
    }

    private ViewPager openExam(MainActivity activity) {
        StartExamFragment exam = TestSupport.open(activity, StartExamFragment.newInstance());
        ViewPager pager = exam.getView().findViewById(R.id.viewPager);
        // The page tagged 0 must exist before answer can find it; the adapter alone is not enough.
        idleUntil("questions", () -> pager.getAdapter() != null && pager.findViewWithTag(0) != null);
        assertEquals(8, pager.getAdapter().getCount());
        return pager;
    }

    /** Taps option `option` (1-based) of the question on page `page`. */
    private static void answer(ViewPager pager, int page, int option) {
        idleUntil("page " + page, () -> pager.findViewWithTag(page) != null);
        View view = pager.findViewWithTag(page);
        LinearLayout options = view.findViewById(R.id.ll_options);
        // Each question must have exactly four options, so options 1 to 4 are valid.
        assertEquals(4, options.getChildCount());
        // option is 1-based, so option 2 is child index 1.
        click(options.getChildAt(option - 1));
    }

    /** J37: eight answers submit; the server scores them, evaluation becomes true, ExamEvent is posted. */
    @Test
    public void answeringAllQuestionsPassesTheTest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExamCatcher catcher = new ExamCatcher();
        EventBus.getDefault().register(catcher);
        try {
            ViewPager pager = openExam(activity);
            assertFalse(server.state().account(PHONE2).evaluation);
            for (int page = 0; page < 8; page++) {
                final int p = page;
                // Answering a page moves the pager on, so the test waits for it to reach the page
                // before tapping.
                idleUntil("on page " + p, () -> pager.getCurrentItem() == p);
                answer(pager, page, 2);
            }
            // Exactly one ExamEvent once scoring completes.
            idleUntil("scored", () -> catcher.count == 1);
            assertTrue(server.state().account(PHONE2).evaluation);
            assertTrue(App.user.data.evaluation);
            assertEquals("评测完成，您的风险承受能力为稳健型", TestSupport.lastToast());
            idleUntil("exam closed", () -> !(TestSupport.top(activity) instanceof StartExamFragment));
        } finally {
            // Unregistered even when an assertion fails, so the catcher cannot receive events from
            // another test.
            EventBus.getDefault().unregister(catcher);
        }
    }

    /** Swiping to the last question and answering it with earlier ones open is refused; answering them submits. */
    @Test
    public void aQuestionLeftOpenIsRefused() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openExam(activity);
        answer(pager, 0, 1);
        // false jumps without smooth scrolling, leaving pages 1 to 6 unanswered.
        pager.setCurrentItem(7, false);
        answer(pager, 7, 4);
        // The refusal names question 2, the first unanswered one, which is page 1.
        idleUntil("refusal", () -> "请回答第2题".equals(TestSupport.lastToast()));
        assertFalse(server.state().account(PHONE2).evaluation);
        assertFalse(App.user.data.evaluation);
        assertTrue(TestSupport.top(activity) instanceof StartExamFragment);
        // the first open question is shown again; answering it and the rest submits
        assertEquals(1, pager.getCurrentItem());
        for (int page = 1; page < 8; page++) {
            // Page 7 is answered again with a new option before the exam submits.
            answer(pager, page, 1);
        }
        idleUntil("scored", () -> server.state().account(PHONE2).evaluation);
    }
}
