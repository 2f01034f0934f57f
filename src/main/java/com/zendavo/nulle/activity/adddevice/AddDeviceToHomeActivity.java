/*
 * Bottom-sheet chooser for one device. onCreate reads the position and type extras, sizes the
 * window to full width at the bottom, and hides the mode row for other types. Every click ends in
 * finish, which also sets the exit animation.
 */
package com.zendavo.nulle.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendavo.nulle.R;

/**
 * The add-device screen's long-press panel, anchored at the bottom. A row returns RESULT_OK with
 * "code" ("1" add to a room, "2" switch mode, "3" panel settings) and the incoming "position"
 * unchanged; cancel returns nothing. The mode row shows only for the types that
 * AddZigbeeDeviceActivity.changeDeviceType switches, 259 and 265.
 */
public class AddDeviceToHomeActivity extends Activity implements View.OnClickListener {
    /**
     * Kept as the String received, and returned unchanged with the result.
     */
    private String position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adddevice_panel);
        position = getIntent().getStringExtra("position");
        String type = getIntent().getStringExtra("type");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // A missing type extra (null) also hides the mode row.
        if (!"259".equals(type) && !"265".equals(type)) {
            findViewById(R.id.tv_mode).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_room).setOnClickListener(this);
        findViewById(R.id.tv_mode).setOnClickListener(this);
        findViewById(R.id.tv_panel).setOnClickListener(this);
        findViewById(R.id.button_cancle).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Setting the animation here applies it to every exit: a row, cancel or back.
        overridePendingTransition(0, R.anim.dialog_phone_exit);
    }

    @Override
    public void onClick(View v) {
        String code = null;
        // The cancel button falls to default, so code stays null.
        switch (v.getId()) {
            case R.id.tv_room:
                code = "1";
                break;
            case R.id.tv_mode:
                code = "2";
                break;
            case R.id.tv_panel:
                code = "3";
                break;
            default:
                break;
        }
        if (code != null) {
            // No result is set on cancel, so the caller receives RESULT_CANCELED with no data.
            setResult(RESULT_OK, new Intent().putExtra("code", code).putExtra("position", position));
        }
        finish();
    }
}
