/*
 * Settings menu for a lock. It holds the lock identifiers passed in by the lock control screen and
 * hands them on to three sub-screens: call management, alarm history and fingerprint management.
 * Each sub-screen gets only the extras its Intent puts in. The history screen is also given
 * "where" = "alarm".
 */
package com.zendavo.nulle.activity.device.lock;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.TitleUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_back;
    private TextView tv_call_police_manage;
    private TextView tv_alarm_history;
    private TextView tv_fingerprint;

    private String lockAddress;
    private String hostCode;
    private String shortAddress;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock_setting);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_call_police_manage = findViewById(R.id.tv_call_police_manage);
        tv_alarm_history = findViewById(R.id.tv_alarm_history);
        tv_fingerprint = findViewById(R.id.tv_fingerprint);

        // These extras come from the lock control screen; any missing one is null and is forwarded
        // as null.
        lockAddress = getIntent().getStringExtra("lockAddress");
        hostCode = getIntent().getStringExtra("hostCode");
        shortAddress = getIntent().getStringExtra("shortAddress");
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_call_police_manage.setOnClickListener(this);
        tv_alarm_history.setOnClickListener(this);
        tv_fingerprint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_call_police_manage:
                // Only the lock address is passed here; host code and short address are not.
                startActivity(new Intent(ct, CallManageActivity.class).putExtra("lockAddress", lockAddress));
                break;
            case R.id.tv_alarm_history:
                // The "where" extra set to "alarm" is passed to LockHistoryActivity together with
                // the lock address.
                startActivity(new Intent(ct, LockHistoryActivity.class).putExtra("where", "alarm").putExtra("lockAddress", lockAddress));
                break;
            case R.id.tv_fingerprint:
                // This is the only sub-screen that receives all three identifiers.
                startActivity(new Intent(ct, FingerprintManageActivity.class)
                        .putExtra("lockAddress", lockAddress)
                        .putExtra("hostCode", hostCode)
                        .putExtra("shortAddress", shortAddress)
                );
                break;
        }
    }
}
