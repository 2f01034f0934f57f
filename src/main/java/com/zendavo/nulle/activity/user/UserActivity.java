/*
 * Opens the gateway and message screens by class name, and signs out. Signing out sets a
 * preference flag, finishes every open activity and starts the sign-in screen.
 */
package com.zendavo.nulle.activity.user;

import android.content.Intent;
import android.view.View;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.AppManager;
import com.zendavo.nulle.utils.SP_Utils;

/** The user centre: the gateways, the messages, and signing out (back to sign-in). */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void setContentLayout() {
        setContentView(R.layout.user_activity);
    }

    @Override
    public void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_host).setOnClickListener(this);
        findViewById(R.id.rl_message).setOnClickListener(this);
        findViewById(R.id.tv_sign_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_host:
                // Screens are started by class name through setClassName in this package.
                open("com.zendavo.nulle.activity.user.HostActivity");
                break;
            case R.id.rl_message:
                open("com.zendavo.nulle.activity.user.MessageActivity");
                break;
            case R.id.tv_sign_out:
                // The sign-in screen then stays, instead of going straight on to the home screen.
                SP_Utils.saveBoolean("is_login_out", true);
                // Closes every activity tracked by AppManager, so back does not return to
                // signed-in screens.
                AppManager.getAppManager().finishAllActivity();
                open("com.zendavo.nulle.activity.login.LoginActivity");
                break;
            default:
                // The back button, the only other registered view, closes this screen.
                finish();
                break;
        }
    }

    private void open(String screen) {
        // startActivity is called on this activity even after finishAllActivity has run.
        startActivity(new Intent().setClassName(this, screen));
    }
}
