/*
 * Shows and sets the alarm phone number stored for one lock, identified by the lockAddress extra.
 * On start it sends a voice-notice request with both numbers empty to read the current alarm
 * number. Tapping the alarm field opens a dialog, and a confirmed, valid number is sent in the
 * alarm slot. Every request goes through alarmRecords, which sends the same arguments again after
 * setToken refreshes the token when the server answers -2.
 */
package com.zendavo.nulle.activity.device.lock;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.AlarmNoticeHeader;
import com.zendavo.nulle.net.response.AlarmNoticeEntity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;
import com.zendavo.nulle.view.AbnormalDialog1;

import retrofit2.Call;
import retrofit2.Response;

public class CallManageActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_emergency;
    private TextView tv_alarm;

    private String lockAddress;

    /**
     * Replaced on each showDialog call, so only the most recent dialog's builder is held.
     */
    private AbnormalDialog1.Builder builder;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock_callmanage);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_alarm = findViewById(R.id.tv_alarm);
        // Every later request is built from this value.
        lockAddress = getIntent().getStringExtra("lockAddress");
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_alarm.setOnClickListener(this);

        // Both numbers empty is a read request; the success branch covers this case by showing the
        // alarm number the server returns.
        alarmRecords("", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_alarm:
                showDialog("alarm");
                break;
        }
    }

    /**
     * slot is captured by the confirm lambda; within this class it is only ever called with
     * "alarm".
     */
    private void showDialog(final String slot) {
        builder = new AbnormalDialog1.Builder(ct);
        LinearLayout customView = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
        final EditText input = customView.findViewById(R.id.input);
        builder.setContentView(customView);
        builder.setSet("输入号码");
        builder.setTitle("输入号码");
        // The positive button only closes the dialog; the negative button, labelled with
        // R.string.ok, is the one that validates and sends.
        builder.setPositiveButton(getResources().getString(R.string.center),
                (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(getResources().getString(R.string.ok),
                (dialog, which) -> {
                    String phone = input.getText().toString().trim();
                    // A number passes only if it is non-empty, starts with 1 and has exactly 11
                    // characters. For example, an 11-character string beginning with 1 is sent,
                    // while a 10-character one gets the toast.
                    if ((TextUtils.isEmpty(phone)) || (!phone.startsWith("1")) || (phone.length()!=11)) {
                        CustomToast.INSTANCE.showToast(ct, "请输入正确的手机号");
                    } else {
                        // slot picks where the number goes. Any other value sends nothing.
                        if ("alarm".equals(slot)) {
                            alarmRecords(phone, "");
                        } else if ("emergency".equals(slot)) {
                            alarmRecords("", phone);
                        }
                    }
                    // Dismissed whether or not the number was accepted, so after a rejected entry
                    // the user has to reopen the dialog.
                    dialog.dismiss();
                });
        builder.create().show();
    }

    /**
     * Posts both numbers together with the lock address; an empty string marks a slot that is not
     * being set. tv_alarm changes only on code 1.
     */
    private void alarmRecords(final String alarmPhone, final String emergencyPhone){
        ApiService.newInstance(this)
                .voiceNotice(new AlarmNoticeHeader(ct, lockAddress, alarmPhone, emergencyPhone))
                .enqueue(new retrofit2.Callback<AlarmNoticeEntity>() {
                    @Override
                    public void onResponse(Call<AlarmNoticeEntity> call, Response<AlarmNoticeEntity> response) {
                        AlarmNoticeEntity entity = response.body();
                        // No body (an HTTP error status) fails as a network failure does. 1 means
                        // success. -2 triggers a token refresh and a resend with the same
                        // arguments. Every other code goes to MsgType.
                        if (entity == null) {
                            CustomToast.INSTANCE.showToast(ct, "获取失败");
                        } else if (1 == entity.getCode()) {
                            // tv_alarm is updated when an alarm number was sent, or when both were
                            // empty (the initial read); a request carrying only an emergency
                            // number leaves the view unchanged.
                            if (!TextUtils.isEmpty(alarmPhone)) {
                                tv_alarm.setText(entity.getData().getAlarmPhone());
                            } else {
                                if (TextUtils.isEmpty(emergencyPhone)) {
                                    tv_alarm.setText(entity.getData().getAlarmPhone());
                                }
                            }
                        } else if (-2 == entity.getCode()) {
                            setToken(alarmPhone, emergencyPhone);
                        } else {
                            MsgType.showMsg(ct, entity.getCode());
                        }
                    }

                    @Override
                    public void onFailure(Call<AlarmNoticeEntity> call, Throwable t) {
                        CustomToast.INSTANCE.showToast(ct, "获取失败");
                    }
                });
    }

    // 刷新access_token
    private void setToken(final String alarmPhone, final String emergencyPhone) {
        // The helper calls onSuccess once a new access token is obtained, and the same two numbers
        // are then sent again; onFailed shows a network error dialog and does not resend.
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                alarmRecords(alarmPhone, emergencyPhone);
            }

            @Override
            public void onFailed(int errCode) {
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        }).refreshAccessToken();
    }

}
