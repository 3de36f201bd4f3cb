package com.dalvevel.MagicCard.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * Shortens a TabLayout's indicator by giving every tab view left and right margins (in dp).
 */
public class TabLayoutUtils {

    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout strip = null;
        // the tab strip is a private field: slidingTabIndicator in support 28, mTabStrip before
        for (String name : new String[]{"slidingTabIndicator", "mTabStrip"}) {
            try {
                Field field = TabLayout.class.getDeclaredField(name);
                field.setAccessible(true);
                strip = (LinearLayout) field.get(tabs);
                // Stops at the first name that resolves.
                break;
            } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
                // try the next name
            }
        }
        // If neither field is found, the tabs are left as they are.
        if (strip == null) {
            return;
        }
        int left = UIUtils.dip2px(leftDip);
        int right = UIUtils.dip2px(rightDip);
        // Only tabs that already exist get margins; call this after the tabs are added.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            // Cleared padding lets the indicator span the tab view minus its margins.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 shares the strip evenly, so every tab narrows by the same
            // margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
