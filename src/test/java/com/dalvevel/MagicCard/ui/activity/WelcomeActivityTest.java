/*
 * Checks where WelcomeActivity leads: with cleared preferences it shows a four-page guide, and
 * only the last page's image starts MainActivity; a relaunch then goes straight there. A launch
 * carrying the chat-notification extra passes the data extra as true to MainActivity.
 */
package com.dalvevel.MagicCard.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Only clears preferences, without TestSupport.reset, which would store the welcome flag
        // and skip the guide.
        SPUtils.getInstance().clear();
    }

    /** J1: four guide pages once; the last one leads on to MainActivity; later launches skip the guide. */
    @Test
    public void firstLaunchShowsGuideThenMainActivity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // While the guide shows, no activity has been started yet.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Jumps to the last page without animation; the idle lets the pager attach that page's
        // view.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        View last = null;
        // The pager keeps neighbouring pages attached too, so each one is scanned; assertNull
        // allows at most one clickable image, and performClick on last fails if there is none.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.hasOnClickListeners()) {
                assertNull("only the last page leads on", last);
                last = image;
            }
        }
        assertTrue(last.performClick());

        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(started.getBooleanExtra("data", true));
        assertTrue(welcome.isFinishing());

        // The first run stored the welcome flag, so this launch starts MainActivity and finishes
        // without a guide.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** J3: a launch from the chat notification with nobody logged in opens MainActivity with "data" true. */
    @Test
    public void chatNotificationLaunchLoggedOutOpensMainWithData() {
        // Marks the guide as seen, so only the notification routing is tested.
        SPUtils.getInstance().put("welcome", true);
        // Only the presence of this extra is used; its value is empty.
        Intent intent = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default is false, so this passes only if the extra is present and true.
        assertTrue(started.getBooleanExtra("data", false));
    }
}
