/*
 * Each helper reads through getContext, which returns the application Context from the utilcode
 * Utils, so none of them needs an Activity.
 */
package com.dalvevel.MagicCard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * Resources read through the application context, so they work from anywhere.
 */
public class UIUtils {

    public static Context getContext() {
        return Utils.getApp();
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(getContext(), res);
    }

    public static String getString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public static String[] getStringArray(int arrayRes) {
        return getContext().getResources().getStringArray(arrayRes);
    }

    /**
     * Adds 0.5 before truncation to round to the nearest pixel: at density 3, 8dp gives 24.5 and
     * then 24; at density 1.5, 5dp gives 8.0 and then 8.
     */
    public static int dip2px(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
