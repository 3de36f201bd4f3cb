/*
 * Stand-in for Fragmentation's SwipeBackActivity (not served by any registry). The edge-swipe
 * gesture that finishes the activity belongs to a touch screen; the stand-in has none to turn off.
 */
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;

public class SwipeBackActivity extends SupportActivity {

    /**
     * Does nothing here, unlike Fragmentation, where it turns the edge-swipe gesture on or off.
     */
    public void setSwipeBackEnable(boolean enable) {
    }
}
