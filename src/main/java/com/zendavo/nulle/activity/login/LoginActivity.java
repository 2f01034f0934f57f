/*
 * Decides at start whether to show the sign-in form or skip it, then signs in through ApiService
 * and hands over to the home screen. initView wires the button, and initData runs the skip check
 * once the views exist. login validates the fields and posts them; on code 1 it stores the session
 * in SP_Utils, starts the gateway link and opens MainActivity. The stored usercode and the
 * is_login_out flag are the state that one sign-in leaves for the next launch's skip check.
 */
package com.zendavo.nulle.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.MainActivity;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.head.LoginHead;
import com.zendavo.nulle.net.response.LoginEntity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: sign-in with phone and password. Already signed in, it goes straight on to the
 * home screen. Extra "code" = 1 (sent by NettyClient when the account signed in elsewhere) tells so.
 */
public class LoginActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_password;
    private TextView tv_tip;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.login_activity);
    }

    @Override
    public void initView() {
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        tv_tip = findViewById(R.id.tv_tip);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(v -> login());
    }

    @Override
    public void initData() {
        // A forced sign-out takes priority: the tip is shown and the stored session is not reused,
        // even while usercode is still saved.
        if (getIntent().getIntExtra("code", 0) == 1) {
            tv_tip.setText(R.string.login_elsewhere);
            tv_tip.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(SP_Utils.getString("usercode", "")) && !SP_Utils.getBoolean("is_login_out", true)) {
            MyApplication.getInstance().startGatewayLink();
            openMain();
        }
    }

    private void login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.INSTANCE.showToast(ct, getString(R.string.login_phone_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CustomToast.INSTANCE.showToast(ct, getString(R.string.login_password_empty));
            return;
        }
        showLoadingDialog();
        ApiService.newInstance(ct).login(new LoginHead(ct, phone, password)).enqueue(new Callback<LoginEntity>() {
            @Override
            public void onResponse(Call<LoginEntity> call, Response<LoginEntity> response) {
                dismissLoadingDialog();
                LoginEntity entity = response.body();
                // Retrofit gives a null body for a non-2xx HTTP reply as well as for an empty one,
                // so both end in the generic network error.
                if (entity == null) {
                    CustomToast.INSTANCE.showToast(ct, getString(R.string.net_err));
                } else if (1 == entity.getCode()) {
                    LoginEntity.DataBean data = entity.getData();
                    SP_Utils.saveString("usercode", data.getUsercode());
                    SP_Utils.saveString("familyId", data.getFamily_id());
                    SP_Utils.saveString("accessToken", data.getAccess_token());
                    SP_Utils.saveString("refreshToken", data.getRefresh_token());
                    SP_Utils.saveString("ezToken", data.getEz_token());
                    // Clearing is_login_out is what lets initData skip this screen on the next
                    // launch.
                    SP_Utils.saveBoolean("is_login_out", false);
                    MyApplication.getInstance().startGatewayLink();
                    openMain();
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(Call<LoginEntity> call, Throwable t) {
                dismissLoadingDialog();
                CustomToast.INSTANCE.showToast(ct, getString(R.string.net_err));
            }
        });
    }

    private void openMain() {
        // finish removes this screen from the back stack, so Back from the home screen does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
