/*
 * Sets a gesture password by having the user draw a pattern twice on the nine-dot lock view and
 * comparing the two drawings. index tracks the step. At 0, a pattern of at least four nodes is
 * stored as a digit string. After that, each new pattern is compared with the stored one, and a
 * match reports success and calls setUnlock(false) on the lock view. The user's photo is loaded
 * into the head image once the enter animation ends.
 */
package com.dalvevel.MagicCard.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevel.MagicCard.App;
import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseBackFragment;
import com.dalvevel.MagicCard.utils.UIUtils;
import com.dalvevel.MagicCard.view.Lock9View;

import org.xutils.view.annotation.ViewInject;

public class GestureLockFragment extends BaseBackFragment implements View.OnClickListener {
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.lock_9_view)
    private Lock9View lock9View;
    @ViewInject(R.id.tv_depict)
    private TextView tv_depict;

    /**
     * 0 while waiting for the first drawing and 1 once it is stored. It never returns to 0, so
     * after a mismatch only the confirmation is retried against the first pattern.
     */
    private int index;
    /**
     * Digit string of the first accepted drawing, set when index leaves 0.
     */
    private String password;

    public GestureLockFragment() {
    }

    public static GestureLockFragment newInstance() {

        Bundle args = new Bundle();

        GestureLockFragment fragment = new GestureLockFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected int setLayoutId() {
        return R.layout.fragment_gesture_lock;
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("手势密码");

    }

    @Override
    protected void initData() {
        super.initData();
        index = 0;
    }

    @Override
    protected void setListener() {
        super.setListener();
        back.setOnClickListener(this);

        lock9View.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onNodeConnected(@NonNull int[] numbers) {
                //已经连接了一个点的时候调用
            }

            @Override
            public void onGestureFinished(@NonNull int[] numbers) {
                //手指完全抬起，手势输入完之后的回调

                if (numbers.length < 4) {
                    tv_depict.setText("至少需连接4个点，请重试。");
                } else {
                    if (index == 0) {
                        index++;
                        password = array2string(numbers);
                        tv_depict.setText("请再次绘制图案进行确认");
                    } else {
                        String confirmPW = array2string(numbers);
                        // The joined digits are compared, so node order matters: 1,2,3,6 gives
                        // 1236 and 6,3,2,1 gives 6321, which do not match.
                        if (password.equals(confirmPW)) {
                            tv_depict.setText("手势密码设置成功");
                            lock9View.setUnlock(false);
                        } else {
                            tv_depict.setText("绘制图案不一致，请重试。");
                        }
                    }

                }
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

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_head);
        // The application context is used, and App.user.data is read without null checks, so the
        // user must already be loaded when this screen opens; the placeholder shows until the
        // photo arrives.
        Glide.with(UIUtils.getContext())
                .load("http://www.app-server.example" + App.user.data.photo)
                .apply(options).into(head);

    }

    /**
     * int[] 转字符串
     **/
    private String array2string(int[] array) {
        // Node numbers are appended with no separator, so [1,5,9,8] becomes 1598.
        StringBuffer result = new StringBuffer();
        for (int number : array) {
            result.append(number);
        }
        return result.toString();
    }

}
