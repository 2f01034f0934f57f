/*
 * Stand-in for SearchListAdapter of the P2P camera library's demo package (com.ipcamera.demo), which
 * no registry serves: the cameras found by the LAN search, one row each (name and id).
 */
package com.ipcamera.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> cameras = new ArrayList<>();

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    public synchronized void ClearAll() {
        cameras.clear();
    }

    /** false when that camera is already listed */
    public synchronized boolean AddCamera(String mac, String name, String did) {
        for (Map<String, Object> c : cameras) {
            if (did.equals(c.get("cameraid"))) {
                return false;
            }
        }
        Map<String, Object> c = new HashMap<>();
        c.put("camera_mac", mac);
        c.put("camera_name", name);
        c.put("cameraid", did);
        cameras.add(c);
        return true;
    }

    public synchronized Map<String, Object> getItemContent(int position) {
        return cameras.get(position);
    }

    @Override
    public synchronized int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemContent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Map<String, Object> c = getItemContent(position);
        tv.setPadding(30, 20, 30, 20);
        tv.setText(c.get("camera_name") + "\n" + c.get("cameraid"));
        return tv;
    }
}
