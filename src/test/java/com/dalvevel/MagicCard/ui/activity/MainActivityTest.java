/*
 * Drives MainActivity under Robolectric, with the server and stored login reset before each test
 * and in-flight replies settled after it. Each test builds a fresh activity and judges what is
 * shown by TestSupport.top, the last added and unhidden fragment, waiting on the main looper with
 * idleUntil. The tests cover bottom-bar switching and the double-back exit, a screen opened
 * through StartBrotherEvent and popped by back, and closing on FinishEvent from either the global
 * or the activity-scoped bus.
 */
package com.dalvevel.MagicCard.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.ui.fragment.first.HomeFragment;
import com.dalvevel.MagicCard.ui.fragment.second.InvestFragment;
import com.dalvevel.MagicCard.ui.fragment.third.AboutFragment;
import com.dalvevel.MagicCard.ui.fragment.third.MeFragment;
import com.dalvevel.MagicCard.ui.fragment.third.UpdatePasswordFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import static com.dalvevel.MagicCard.TestSupport.click;
import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.lastToast;
import static com.dalvevel.MagicCard.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J2: the three tabs, back on a tab root, screens opened by StartBrotherEvent, FinishEvent on either bus. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, so a reply still in flight is handled here rather than during the
     * next test's reset.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Each test starts logged out, with the guide marked seen and fresh server state, so no
        // test depends on run order.
        TestSupport.reset();
    }

    /** J2: the bottom bar switches the shown root and hides under an opened screen; back on a root needs a second press to exit. */
    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        // Logs in before the activity is built, so MainActivity starts with a stored session.
        TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = activity.findViewById(R.id.bottomBar);
        // setup() takes the activity through create, start and resume, so the home root is on top
        // at once.
        assertTrue(top(activity) instanceof HomeFragment);
        // Bar children are indexed 0 home, 1 invest and 2 me, as the waits show; click idles the
        // looper only once, so the switch is awaited.
        click(bar.getChildAt(1));
        idleUntil("invest tab", () -> top(activity) instanceof InvestFragment);
        assertTrue(bar.getChildAt(1).isSelected());
        click(bar.getChildAt(2));
        idleUntil("me tab", () -> top(activity) instanceof MeFragment);
        // Selecting a tab clears the selected state of the one before it.
        assertFalse(bar.getChildAt(1).isSelected());
        click(bar.getChildAt(0));
        idleUntil("home tab", () -> top(activity) instanceof HomeFragment);
        assertTrue(bar.getChildAt(0).isSelected());

        click(bar.getChildAt(2));
        idleUntil("me tab", () -> top(activity) instanceof MeFragment);
        // a screen opened over the tab covers the bar; back on the root brings it back
        click(activity.findViewById(R.id.rl_about));
        idleUntil("about", () -> top(activity) instanceof AboutFragment);
        // While About covers the tab, the bar is GONE; after back it must be VISIBLE again.
        assertEquals(View.GONE, bar.getVisibility());
        activity.onBackPressed();
        idleUntil("me again", () -> top(activity) instanceof MeFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // On a root, the first back only shows the exit prompt toast and keeps the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", lastToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startBrotherOpensScreenAndBackPopsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // open posts StartBrotherEvent on the activity's bus and waits until the screen is resumed
        // and has a view.
        UpdatePasswordFragment screen = TestSupport.open(activity, UpdatePasswordFragment.newInstance("修改密码"));
        assertSame(screen, top(activity));
        activity.onBackPressed();
        // The pop may take more looper passes, so it is awaited rather than checked at once.
        idleUntil("popped", () -> top(activity) != screen);
        assertNotSame(screen, top(activity));
    }

    @Test
    public void finishEventOnEitherBusClosesMain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new FinishEvent());
        // Asserted without idling, so the test expects the post itself to deliver the event.
        assertTrue(first.isFinishing());
        // A second activity is built after the first has finished; it has its own scoped bus.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBusActivityScope.getDefault(second).post(new FinishEvent());
        assertTrue(second.isFinishing());
    }
}
