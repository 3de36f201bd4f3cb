package com.dalvevel.MagicCard.ui.activity;

import com.dalvevel.MagicCard.TestSupport;
import com.dalvevel.MagicCard.event.FinishEvent;
import com.dalvevel.MagicCard.ui.fragment.third.UpdatePasswordFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import static com.dalvevel.MagicCard.TestSupport.idleUntil;
import static com.dalvevel.MagicCard.TestSupport.top;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J2 (part): screens opened by StartBrotherEvent, back, and FinishEvent on either bus. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void startBrotherOpensScreenAndBackPopsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdatePasswordFragment screen = TestSupport.open(activity, UpdatePasswordFragment.newInstance("修改密码"));
        assertSame(screen, top(activity));
        activity.onBackPressed();
        idleUntil("popped", () -> top(activity) != screen);
        assertNotSame(screen, top(activity));
    }

    @Test
    public void finishEventOnEitherBusClosesMain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new FinishEvent());
        assertTrue(first.isFinishing());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBusActivityScope.getDefault(second).post(new FinishEvent());
        assertTrue(second.isFinishing());
    }
}
