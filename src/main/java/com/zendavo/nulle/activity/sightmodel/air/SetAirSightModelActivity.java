/*
 * Asks which kind of scene to create and returns the answer to the caller. The list has one row
 * per gateway in the local database, followed by a last row for air-conditioner scenes.
 */
package com.zendavo.nulle.activity.sightmodel.air;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 选择情景类型: a zigbee scene of one gateway (returns "model" "0" and the gateway's index as
 * "position") or an air-conditioner scene ("model" "1", "position" "0").
 */
public class SetAirSightModelActivity extends BaseActivity {
    private ListView listView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.scene_list_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listview);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scene_choose_kind);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        List<Host> hosts = DataSupport.findAll(Host.class);
        // One slot per gateway plus one for the air row, so the array is never empty.
        String[] items = new String[hosts.size() + 1];
        for (int i = 0; i < hosts.size(); i++) {
            items[i] = hosts.get(i).getHost_name() + getString(R.string.scene_kind_zig);
        }
        items[hosts.size()] = getString(R.string.scene_kind_air);
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The last position is the air row; every earlier position is a gateway.
            boolean air = position == hosts.size();
            // For example, with two gateways, positions 0 and 1 return "model" "0" and "position"
            // "0" or "1", while position 2 returns "model" "1" and "position" "0".
            setResult(RESULT_OK, new Intent().putExtra("model", air ? "1" : "0").putExtra("position", air ? "0" : "" + position));
            finish();
        });
    }
}
