package com.zendavo.nulle.activity.infrared;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

/**
 * 选择空调品牌和遥控器: the infrared hub's long address comes in as "infraredCode"; AirActivity gets
 * the hub's gateway code as "infraredCode", the chosen remote's Kookong id as "teleController"
 * and the brand.
 */
public class InfraredModelActivity extends BaseActivity {
    /** {brand, Kookong remote id} */
    private static final String[][] REMOTES = {{"格力", "1001"}, {"美的", "1002"}, {"海尔", "1003"}, {"奥克斯", "1004"}};
    private ListView listView;
    private String infraredCode;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.scene_list_activity);
        TitleUtils.setStatusTextColor(true, this);
        infraredCode = getIntent().getStringExtra("infraredCode");
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listview);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scene_infrared_title);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        String[] brands = new String[REMOTES.length];
        for (int i = 0; i < REMOTES.length; i++) {
            brands[i] = REMOTES[i][0];
        }
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_1, brands));
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(ct, AirActivity.class)
                .putExtra("infraredCode", hostCode())
                .putExtra("teleController", REMOTES[position][1])
                .putExtra("brand", REMOTES[position][0])));
    }

    /** The gateway the infrared hub belongs to: the frames go to it. */
    private String hostCode() {
        for (Device device : DataSupport.findAll(Device.class)) {
            if (device.getLong_address().equals(infraredCode)) {
                return device.getHost_code();
            }
        }
        return infraredCode;
    }
}
