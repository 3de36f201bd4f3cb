package com.dalvevel.MagicCard.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalvevel.MagicCard.ui.activity.LoginActivity;

import org.xutils.x;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the tab roots, the login root and pager pages: inflates setLayoutId(), injects the
 * @ViewInject fields, then runs initData(), initView() and setListener() once per view. When
 * isImmersionBarEnabled() the content goes under a transparent status bar, setStatusBarView()
 * (may be null) takes its height and statusBarDarkFont() picks dark icons. Back on a root needs a
 * second press within two seconds to leave.
 */
public abstract class BaseMainFragment extends SupportFragment {

    /**
     * Time of the last press that only showed the hint; 0 before any press.
     */
    private long lastBackPressed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        // Injection must come before the hooks, which read the injected fields.
        x.view().inject(this, view);
        initData();
        initView();
        setListener();
        return view;
    }

    @Override
    public void onSupportVisible() {
        // Reapplied on every show, because the window belongs to the activity and another screen
        // may have changed its bar settings.
        super.onSupportVisible();
        if (isImmersionBarEnabled()) {
            Window window = _mActivity.getWindow();
            // setStatusBarColor takes effect only with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lays content under the bar; LAYOUT_STABLE keeps the insets steady
            // when bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | (statusBarDarkFont() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
            View statusBar = setStatusBarView();
            if (statusBar != null) {
                // Sizes the placeholder to the bar's height, so content below it starts clear of
                // the icons.
                statusBar.getLayoutParams().height = BarUtils.getStatusBarHeight();
                statusBar.requestLayout();
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        long now = System.currentTimeMillis();
        // A press within 2000 ms of the last one finishes the activity; otherwise this press is
        // recorded and the hint shown.
        if (now - lastBackPressed < 2000) {
            _mActivity.finish();
        } else {
            lastBackPressed = now;
            ToastUtils.showShort("再按一次退出");
        }
        // Always consumes back, so a root is never popped from here.
        return true;
    }

    protected void gotoLogin(boolean isLogout) {
        Intent intent = new Intent(_mActivity, LoginActivity.class);
        // isLogout goes under the key "data"; LoginActivity must read that same key.
        intent.putExtra("data", isLogout);
        startActivity(intent);
    }

    protected abstract int setLayoutId();

    protected abstract View setStatusBarView();

    protected abstract boolean isImmersionBarEnabled();

    protected abstract boolean statusBarDarkFont();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }
}
