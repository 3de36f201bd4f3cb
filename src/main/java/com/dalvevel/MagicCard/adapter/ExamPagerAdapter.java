/*
 * Builds one view per question on demand. It inflates the question text, adds one tappable option
 * view per remaining array element, and routes taps to the listener with the page and the option's
 * array index.
 */
package com.dalvevel.MagicCard.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.interfaces.ExamOnClickListener;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.List;

/**
 * One page per question: element 0 of each array is the question, the rest its options. Tapping
 * an option reports (page, index of the option in the array).
 */
public class ExamPagerAdapter extends PagerAdapter {

    private ExamOnClickListener listener;
    private List<String[]> data;

    public ExamPagerAdapter(ExamOnClickListener listener, List<String[]> data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // matches a page to its view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = View.inflate(container.getContext(), R.layout.item_exam_layout, null);
        // The view is tagged with its position so callers can find the page for a position among
        // the pager's children.
        view.setTag(position);
        String[] question = data.get(position);
        TextView tv_question = view.findViewById(R.id.tv_question);
        // The header is 1-based; the first of 10 questions reads "1/10" and then the question
        // text.
        tv_question.setText((position + 1) + "/" + data.size() + "  " + question[0]);
        LinearLayout ll_options = view.findViewById(R.id.ll_options);
        // The loop starts at 1 because element 0 is the question. An array of length 5 therefore
        // gives four options with indexes 1 to 4.
        for (int i = 1; i < question.length; i++) {
            TextView option = (TextView) View.inflate(container.getContext(), R.layout.item_exam_option, null);
            option.setText(question[i]);
            // A final copy of i is captured, so each listener reports its own option index, not
            // the loop's end value.
            final int index = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(position, index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each option gets a 12dp top margin, converted to pixels, to space it from the view
            // above.
            params.topMargin = UIUtils.dip2px(12);
            ll_options.addView(option, params);
        }
        // The page must be added to the container here, because the pager does not add it itself.
        // destroyItem removes this same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
