package com.zendavo.nulle.activity.login;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;

/** The launcher: sign-in with phone and password. */
public class LoginActivity extends BaseActivity {
    @Override
    public void setContentLayout() {
        setContentView(R.layout.login_activity);
    }
}
