/*
 * ListView adapter over a caller's list of Video. Each row shows the camera's name, its state text
 * and its snapshot, and recycled rows are reused through convertView.
 */
package com.ht.vedio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.video.dao.Video;
import com.zendavo.nulle.R;

import java.util.ArrayList;

/** The P2P cameras: a snapshot, the name and the connection state of each. */
public class VedioListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is kept by reference, not copied. Changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    private final ArrayList<Video> list;

    public VedioListAdapter(Context context, ArrayList<Video> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise a new one is inflated with parent for layout params,
        // without being attached.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.vedio_list_item, parent, false);
        Video video = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(video.getDeviceName());
        ((TextView) view.findViewById(R.id.tv_state)).setText(video.getState());
        ImageView snapshot = view.findViewById(R.id.iv_snapshot);
        // Clearing the image when there is no bitmap stops a recycled row from showing the
        // previous camera's snapshot.
        if (video.getCameBitmap() != null) {
            snapshot.setImageBitmap(video.getCameBitmap());
        } else {
            snapshot.setImageDrawable(null);
        }
        return view;
    }
}
