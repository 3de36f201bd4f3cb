package com.dalvevel.MagicCard.ui.activity;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.base.BaseActivity;
import com.dalvevel.MagicCard.ui.fragment.third.LoginFragment;

/**
 * Hosts the login screen and the screens it opens (register, reset password, bank card).
 * The "data" extra is true when the user has just logged out.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // After a restore the fragment is already in the container, and loading it again would
        // stack a second login screen.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            loadRootFragment(R.id.fl_container, LoginFragment.newInstance(getIntent().getBooleanExtra("data", false)));
        }
    }
}
