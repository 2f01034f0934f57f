package com.zendavo.nulle.activity.camera;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;

/**
 * Adds a Lechange camera with the service token in the "lcToken" extra: takes the camera's serial
 * and goes on to its Wi-Fi setup (LCWifiConfigActivity, extra "serial").
 */
public class AddLCCameraActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_serial;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.add_lccamera_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        et_serial = findViewById(R.id.et_serial);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Kept as the home screen reads it ("lcToken") to list and play the Lechange cameras.
        SP_Utils.saveString("lcToken", getIntent().getStringExtra("lcToken"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_next:
                String serial = et_serial.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(serial)) {
                    CustomToast.INSTANCE.showToast(ct, getString(R.string.lc_add_serial));
                    return;
                }
                startActivity(new Intent(ct, LCWifiConfigActivity.class).putExtra("serial", serial));
                finish();
                break;
        }
    }
}
