/*
 * Runs the risk tolerance test as a ViewPager of question pages and collects the chosen option
 * index for each question into a shared JSONArray. The questions come from eight string-array
 * resources loaded in initData, and the adapter is built only after the enter animation ends, so
 * data is already filled by then. The adapter reports each tap through onClickListener, which
 * records the answer. It then advances, returns to the first unanswered page, or submits. A
 * successful submit marks the user as evaluated, posts ExamEvent on the global bus and closes the
 * screen.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.adapter.ExamPagerAdapter;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.bean.BaseBean;
import com.dalvevel.MagicCard.event.ExamEvent;
import com.dalvevel.MagicCard.interfaces.ExamOnClickListener;
import com.dalvevel.MagicCard.interfaces.LoadHandler;
import com.dalvevel.MagicCard.service.HttpUtils;
import com.dalvevel.MagicCard.utils.GsonUtils;
import com.dalvevel.MagicCard.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * Eight-question risk tolerance test; each answer moves to the next page, and the answer to the
 * last question submits all the scores once every question has one.
 */
public class StartExamFragment extends BaseBackFragment implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_depict)
    private TextView tv_depict;

    @ViewInject(R.id.statusBar)
    private View statusBar;

    /**
     * One entry per question, each holding that question's options in resource order. Its size
     * sets the number of pages and of scores.
     */
    private List<String[]> data;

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

    public static StartExamFragment newInstance() {
        Bundle args = new Bundle();
        StartExamFragment fragment = new StartExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_start_evaluate;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("风险承受能力评测");
    }

    @Override
    protected void initData() {
        super.initData();
        data = new ArrayList<>();
        data.add(UIUtils.getStringArray(R.array.question1));
        data.add(UIUtils.getStringArray(R.array.question2));
        data.add(UIUtils.getStringArray(R.array.question3));
        data.add(UIUtils.getStringArray(R.array.question4));
        data.add(UIUtils.getStringArray(R.array.question5));
        data.add(UIUtils.getStringArray(R.array.question6));
        data.add(UIUtils.getStringArray(R.array.question7));
        data.add(UIUtils.getStringArray(R.array.question8));
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The description view becomes visible once the last page is selected and is not
                // hidden again here.
                if (position == data.size() - 1)
                    tv_depict.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pop();
                break;

        }
    }

    /**
     * Answers by question: slot i holds the chosen option index for question i+1. Unanswered slots
     * read as null.
     */
    JSONArray array = new JSONArray();

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The adapter gets the listener and the question list. onClickListener is a field set at
        // construction, so it is ready by now.
        viewPager.setAdapter(new ExamPagerAdapter(onClickListener, data));
    }

    /**
     * 回调函数
     */
    ExamOnClickListener onClickListener = new ExamOnClickListener() {
        @Override
        public void onClick(int position, int index) {
            // position arrives zero-based and is made one-based. After that, position - 1 is the
            // question's slot and position is the next page's index.
            position = position + 1;
            try {
                // A tap whose index is not a valid option for that question is ignored, with no
                // change to the answers or the page.
                if (index < data.get(position - 1).length) {
                    // A put past the end pads the array with nulls. For example, answering
                    // question 5 first leaves nulls in slots 0 to 3, which later count as
                    // unanswered.
                    array.put(position - 1, index);
                    // open is the first question without an answer: the last answer submits only
                    // when there is none, and otherwise shows that question again.
                    int open = 0;
                    while (open < data.size() && !array.isNull(open))
                        open++;
                    // Example with eight questions: if slots 0 to 6 are answered except 3 and the
                    // last question is then answered, position is 8 and open is 3. A toast asks
                    // for question 4 and the pager scrolls to page 3. With every slot set, open
                    // reaches 8 and the scores are sent.
                    if (position == data.size() && open == data.size())
                        sendScore();
                    else if (position == data.size()) {
                        ToastUtils.showShort("请回答第" + (open + 1) + "题");
                        viewPager.setCurrentItem(open, true);
                    } else viewPager.setCurrentItem(position, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 提交
     */
    private void sendScore() {
        try {
            JSONObject object = new JSONObject();
            // The body is a single score field holding the answers array in question order.
            object.put("score", array);
            HttpUtils.postRequest(_mActivity, "evaluations/computeSave", object, new LoadHandler() {
                @Override
                public void onSuccess(String data) {
                    BaseBean bean = GsonUtils.json2Bean(data, BaseBean.class);
                    if (bean.code.equals("OK")) {
                        // On OK the local user is flagged as evaluated before ExamEvent is posted,
                        // so subscribers reading App.user see the new state; then the screen pops.
                        App.user.data.evaluation = true;
                        EventBus.getDefault().post(new ExamEvent());
                        pop();
                        ToastUtils.showShort(bean.message);
                    } else ToastUtils.showShort(bean.message);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null)
                        ToastUtils.showShort(t.getMessage());
                }

                @Override
                public void onLogin() {
                    gotoLogin(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
