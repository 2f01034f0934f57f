/*
 * Shows one air box's name, icon and address once, and redraws its readings each time they may
 * have changed. initData fills the fixed fields, draws the readings through setWen and then
 * registers the callback with MyApplication.MyCallBack. onDestroy unregisters it, so the two calls
 * must stay paired. An onChange with state 1 is the only trigger for a redraw, and it goes through
 * runOnUiThread because the views may only be touched on that thread.
 */
package com.zendavo.nulle.activity.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The detail screen of a Wi-Fi sensor (type 5000, the air box): its name, icon, address and its
 * last temperature and humidity. Extras (String): "type", "name", "hostId", "deviceAddress",
 * "lonAddress". The readings are the device's stored state "T_H" (T = (℃ + 128) * 100,
 * H = % * 100), read again whenever the gateway reports a state change.
 */
public class AddWifiSecurityActivity extends BaseActivity {
    private TextView tv_name, tv_wen, tv_sd, tv_address;
    private ImageView iv_icon;
    private String name, lonAddress;

    /**
     * onData is empty: this screen reacts only to the change notice and then rereads the Device
     * table.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel model) {
        }

        @Override
        public void onChange(int state) {
            if (state == 1) {
                runOnUiThread(() -> setWen());
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.addwifisecurity_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        tv_name = findViewById(R.id.tv_name);
        tv_wen = findViewById(R.id.tv_wen);
        tv_sd = findViewById(R.id.tv_sd);
        tv_address = findViewById(R.id.tv_address);
        iv_icon = findViewById(R.id.iv_icon);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        name = getIntent().getStringExtra("name");
        lonAddress = getIntent().getStringExtra("lonAddress");
    }

    @Override
    public void initData() {
        tv_name.setText(name);
        iv_icon.setImageResource(R.drawable.euq_airbox_white);
        tv_address.setText(lonAddress);
        setWen();
        MyApplication.MyCallBack.getInstance().register(call);
    }

    private void setWen() {
        // Both readings start hidden and reappear only when a matching device has a two-part
        // state, so a missing or malformed state shows nothing instead of stale values.
        tv_wen.setVisibility(View.GONE);
        tv_sd.setVisibility(View.GONE);
        List<Device> devices = DataSupport.findAll(Device.class);
        for (Device d : devices) {
            // The sensor is matched by type 5000 plus long address; lonAddress is null-checked
            // because the extra may be absent.
            if ("5000".equals(d.getDevice_type()) && lonAddress != null && lonAddress.equals(d.getLong_address())
                    && d.getState() != null) {
                String[] split = d.getState().split("_");
                if (split.length == 2) {
                    tv_wen.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.VISIBLE);
                    // Integer division happens first: state "14850_5530" gives 14850 / 100 = 148,
                    // minus 128 = 20℃, and 5530 / 100 = 55%, with fractions dropped.
                    tv_wen.setText(Integer.parseInt(split[0]) / 100 - 128 + "℃");
                    tv_sd.setText(Integer.parseInt(split[1]) / 100 + "%");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
