package com.dalvevel.MagicCard.ui.fragment.first;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;




/** The money screens' tests: texts shown in a list. */
public final class MoneyTestSupport {

    private MoneyTestSupport() {
    }

    /** The texts of the views with this id in the list's shown rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
