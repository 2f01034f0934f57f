/*
 * Read-only info screen for one device. start packs the device's addresses and types into extras.
 * initView looks up the Device by its long address and the Host by the gateway code in the LitePal
 * tables, then writes one multi-line text.
 */
package com.zendavo.nulle.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;

import org.litepal.crud.DataSupport;

/**
 * The panel's settings: what the app knows of the device (name, gateway, addresses, kind). All
 * extras are Strings: deviceAddress, longAddress, deviceId (the gateway's code), type (small
 * type), deviceType.
 */
public class SettingStateActivity extends BaseActivity {

    public static void start(Context ct, int deviceAddress, String longAddress, String hostCode, String deviceSmallType, String deviceType) {
        Intent intent = new Intent(ct, SettingStateActivity.class);
        // The short address is sent as a String so that every extra is read back with
        // getStringExtra; for example, 5 becomes "5".
        intent.putExtra("deviceAddress", String.valueOf(deviceAddress));
        intent.putExtra("longAddress", longAddress);
        intent.putExtra("deviceId", hostCode);
        intent.putExtra("type", deviceSmallType);
        intent.putExtra("deviceType", deviceType);
        ct.startActivity(intent);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.setting_state_activity);
    }

    @Override
    public void initView() {
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        Intent intent = getIntent();
        String longAddress = intent.getStringExtra("longAddress");
        String hostCode = intent.getStringExtra("deviceId");
        // findFirst gives null when no row matches, and the text below handles that case.
        Device device = DataSupport.where("long_address = ?", longAddress).findFirst(Device.class);
        Host host = DataSupport.where("host_code = ?", hostCode).findFirst(Host.class);
        // Five labelled lines: name, gateway, short address, long address and type. With no
        // Device, the name is empty; with no Host, the gateway line shows the raw code. The type
        // line puts deviceType, then the small type, e.g. "A / B".
        String text = "名称：" + (device == null ? "" : device.getNickname())
                + "\n网关：" + (host == null ? hostCode : host.getHost_name())
                + "\n短地址：" + intent.getStringExtra("deviceAddress")
                + "\n长地址：" + longAddress
                + "\n类型：" + intent.getStringExtra("deviceType") + " / " + intent.getStringExtra("type");
        ((TextView) findViewById(R.id.tv_info)).setText(text);
    }
}
