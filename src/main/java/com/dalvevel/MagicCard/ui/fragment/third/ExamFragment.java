/*
 * Entry page of the risk test. The status text and the label on the start button come from
 * App.user.data.evaluation. They are set in onSupportVisible rather than initView, so the flag is
 * read again each time this fragment is shown. The start button pushes StartExamFragment, and back
 * pops.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;

import org.xutils.view.annotation.ViewInject;

/**
 * The risk test's entry page: whether the user has taken the risk tolerance test, and the button
 * that starts it (again). Coming back from the test shows the new state.
 */
public class ExamFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_evaluation)
    private TextView tv_evaluation;
    @ViewInject(R.id.tv_start)
    private TextView tv_start;

    public static ExamFragment newInstance() {
        Bundle args = new Bundle();
        ExamFragment fragment = new ExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_exam;
    }

    @Override
    protected View setStatusBarView() {
        return statusBar;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // The status texts are not set here because the flag may change while the test runs.
        title.setText("风险评估");
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        tv_start.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A null App.user gets the not-taken texts, the same as a user whose evaluation flag is
        // false.
        if (App.user != null && App.user.data.evaluation) {
            tv_evaluation.setText("您已完成风险承受能力评测");
            tv_start.setText("重新评测");
        } else {
            tv_evaluation.setText("您尚未进行风险承受能力评测");
            tv_start.setText("开始评测");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;
            case R.id.tv_start:
                // This fragment stays underneath, so leaving the test brings it back through
                // onSupportVisible.
                start(StartExamFragment.newInstance());
                break;
        }
    }
}
