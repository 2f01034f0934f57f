/*
 * Lists the current family's Recent rows, sorted by count from highest to lowest. Each row is
 * joined to the Device with the same long address and shown as its nickname and count. Recent rows
 * with no matching device are left out, so the list can be shorter than the usage table.
 */
package com.zendavo.nulle.activity.device;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Recent;
import com.zendavo.nulle.utils.SP_Utils;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The devices used from the home screen, most used first, with how often. */
public class RecentActivity extends BaseActivity {

    @Override
    public void setContentLayout() {
        setContentView(R.layout.recent_activity);
    }

    @Override
    public void initView() {
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        List<Recent> recents = DataSupport.where("family_id = ?", SP_Utils.getString("familyId", "")).find(Recent.class);
        // Compares b to a so the higher count comes first; counts 3, 9, 5 become 9, 5, 3.
        Collections.sort(recents, (a, b) -> Integer.compare(b.getCount(), a.getCount()));
        List<String> rows = new ArrayList<>();
        for (Recent recent : recents) {
            // findFirst returns null when no device has this long address, and that entry is
            // skipped.
            Device device = DataSupport.where("long_address = ?", recent.getLong_address()).findFirst(Device.class);
            if (device != null) {
                rows.add(device.getNickname() + "    " + recent.getCount() + "次");
            }
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
