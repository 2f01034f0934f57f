/*
 * Lets the user ask for an SMS code and submit it to open the camera cloud service for the family
 * id saved under "familyId". A successful open stores the returned lc_token in Business and, once
 * OK is tapped, passes it on to AddLCCameraActivity. A -2 reply from either request refreshes the
 * access token through setToken and then repeats that same request. MyCount keeps the SMS button
 * disabled for 90 seconds after a code is sent.
 */
package com.zendavo.nulle.activity.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.device.lccamera.business.Business;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.OpenLCServiceHeader;
import com.zendavo.nulle.net.head.SmsCodeHeader;
import com.zendavo.nulle.net.response.OpenLCServiceEntity;
import com.zendavo.nulle.net.response.SmsCodeEntity;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;
import com.zendavo.nulle.zxing.view.ErrorDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenLCServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by a new builder for every dialog shown.
     */
    private ErrorDialog.Builder errbuilder;
    RelativeLayout rl_back;
    TextView tv_open, tv_getmsm;
    EditText et_yzm;
    /**
     * Made on each successful SMS request and cancelled in onDestroy.
     */
    private MyCount timer;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.open_lcservice_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_open = findViewById(R.id.tv_open);
        tv_getmsm = findViewById(R.id.tv_getmsm);
        et_yzm = findViewById(R.id.et_yzm);
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_getmsm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_open:
                // Whitespace is trimmed, so a code of only spaces counts as empty and just shows
                // the prompt.
                String code = et_yzm.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    openLCService(code);
                } else {
                    showMessage("请输入验证码");
                }
                break;
            case R.id.tv_getmsm:
                smsLCCode();
                break;
        }
    }

    private void smsLCCode() {
        // A missing "familyId" preference sends an empty id.
        String id = SP_Utils.getString("familyId", "");
        ApiService.newInstance(ct).smsLCCode(new SmsCodeHeader(ct, id)).enqueue(new Callback<SmsCodeEntity>() {
            @Override
            public void onResponse(Call<SmsCodeEntity> call, Response<SmsCodeEntity> response) {
                // Non-2xx HTTP responses show nothing; only network failures reach onFailure.
                if (response.isSuccessful()) {
                    SmsCodeEntity smsCodeEntity = response.body();
                    if (1 == smsCodeEntity.getCode()) {
                        showMessage("发送成功");
                        // 90000 ms with 1000 ms ticks counts down ninety seconds on the button.
                        timer = new MyCount(90000, 1000);
                        timer.start();
                        // no new code until the countdown ends
                        tv_getmsm.setEnabled(false);
                    } else if (-2 == smsCodeEntity.getCode()) {
                        // The empty code is ignored; request 1 only resends the SMS after the
                        // refresh.
                        setToken("", 1);
                    } else {
                        MsgType.showMsg(ct, smsCodeEntity.getCode());
                    }
                }
            }

            @Override
            public void onFailure(Call<SmsCodeEntity> call, Throwable t) {
                showMessage(getString(R.string.net_err));
            }
        });
    }

    private void openLCService(String code) {
        String id = SP_Utils.getString("familyId", "");
        ApiService.newInstance(ct).openLCService(new OpenLCServiceHeader(ct, id, code)).enqueue(new Callback<OpenLCServiceEntity>() {
            @Override
            public void onResponse(Call<OpenLCServiceEntity> call, Response<OpenLCServiceEntity> response) {
                if (response.isSuccessful()) {
                    OpenLCServiceEntity entity = response.body();
                    if (1 == entity.getCode()) {
                        // The token is stored in Business as soon as the reply arrives, before the
                        // user taps OK.
                        String lcToken = entity.getData().getLc_token();
                        showOpenedMessage(lcToken, "开通成功");
                        Business.getInstance().setToken(lcToken);
                    } else if (-2 == entity.getCode()) {
                        // Passes the same code, so the retry after the refresh submits exactly
                        // what the user typed.
                        setToken(code, 2);
                    } else {
                        MsgType.showMsg(ct, entity.getCode());
                    }
                }
            }

            @Override
            public void onFailure(Call<OpenLCServiceEntity> call, Throwable t) {
                showMessage(getString(R.string.net_err));
            }
        });
    }

    /**
     * request picks which call to repeat once the token is refreshed: 1 for the SMS request, 2
     * for opening the service with code. Any other value repeats nothing.
     */
    private void setToken(final String code, final int request) {
        RefreshTokenHelper refreshTokenHelper = new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                switch (request) {
                    case 1:
                        smsLCCode();
                        break;
                    case 2:
                        openLCService(code);
                        break;
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // A failed refresh shows the network error and repeats neither request.
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        });
        refreshTokenHelper.refreshAccessToken();
    }

    /**
     * Shows content as the only text, for failures and successes alike. OK just dismisses it.
     */
    private void showMessage(String content) {
        errbuilder = new ErrorDialog.Builder(ct);
        errbuilder.setTitle(content);
        errbuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        errbuilder.create().show();
    }

    private void showOpenedMessage(final String lcToken, String content) {
        errbuilder = new ErrorDialog.Builder(ct);
        errbuilder.setTitle(content);
        errbuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(ct, AddLCCameraActivity.class).putExtra("lcToken", lcToken));
            }
        });
        errbuilder.create().show();
    }

    /*定义一个倒计时的内部类*/
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_getmsm.setText("点击获取开通乐橙服务验证码");
            tv_getmsm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 89500 ms left is shown as 89.
            tv_getmsm.setText(millisUntilFinished / 1000 + "秒后可再次获取验证码");
        }
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching the views after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
