/*
 * Shows the preset scene names from resources and opens the scene editor in add mode for the
 * tapped one. The row position serves as both the name index and the icon number, so the string
 * array's order must follow the icon order.
 */
package com.zendavo.nulle.activity.sightmodel;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 固定模式: the preset scenes, one per scene icon; tapping one starts a new zigbee scene with that
 * name and icon on the first gateway.
 */
public class FixedModelActivity extends BaseActivity {
    private ListView listView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.scene_list_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listview);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scene_fixed_title);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        String[] names = getResources().getStringArray(R.array.scene_names);
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Gateways are read at tap time, so one added in the meantime is counted; with none,
            // the user is told to add one and nothing opens.
            List<Host> hosts = DataSupport.findAll(Host.class);
            if (hosts.size() == 0) {
                CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                return;
            }
            // Empties the shared Appdate.modelDevices before the editor opens, so the new scene
            // starts from an empty list.
            Appdate.modelDevices.clear();
            // The first Host row in table order is always the gateway used; others cannot be
            // chosen here.
            startActivity(new Intent(ct, SightAddInfoActivity.class).putExtra("where", "add")
                    .putExtra("hostId", hosts.get(0).getHost_code())
                    .putExtra("icon", "" + position).putExtra("name", names[position]));
        });
    }
}
