/*
 * Lists the local gateways by name and closes with the index of the tapped row.
 */
package com.zendavo.nulle.activity.sightmodel;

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

/** 选择网关: returns the index of the chosen local gateway as "position" (String). */
public class SetHostActivity extends BaseActivity {
    private ListView listView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.scene_list_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.listview);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scene_choose_host);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        // Rows follow findAll order, so the caller must read the Host table in the same order to
        // turn the returned index back into a gateway; an empty table shows an empty list.
        List<Host> hosts = DataSupport.findAll(Host.class);
        String[] names = new String[hosts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = hosts.get(i).getHost_name();
        }
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The index goes back as a String; for example, the third row returns "2".
            setResult(RESULT_OK, new Intent().putExtra("position", "" + position));
            finish();
        });
    }
}
