package com.dalvevel.MagicCard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading what the rewards screens show: the texts of visible views under a view, and the rows of
 * a list laid out as on screen.
 */
public final class RewardViews {

    private RewardViews() {
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list's rows as bound (header rows included), each as the texts it shows. */
    public static List<List<String>> rows(RecyclerView list) {
        // Measuring at exactly 1080 by 20000 px lets the list bind as many rows as fit in 20000
        // px; rows beyond that height are not children and do not appear.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The drawable resource an ImageView shows, or 0. */
    public static int imageRes(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        // The resource id comes from Robolectric's record of how the drawable was made.
        return d == null ? 0 : org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
    }

    /** The list's child views of the rows that hold the given view id (laid out as in rows()). */
    public static List<View> rowViews(RecyclerView list, int id) {
        // Called only for its layout; without it the children may not be bound yet.
        rows(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    public static String text(View root, int id) {
        // Throws if id is absent under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
