/*
 * RecyclerView adapter over a caller's list of MainDevice that reports one item more than the
 * list, the last being the add cell. onCreateViewHolder wires each device cell's click and long
 * press through its current adapter position to the listener. Both onBindViewHolder and the long
 * press draw a cell through show, which takes its icon and state text from the device type. amin
 * and cancleAnimator keep at most one wobble running in objectAnimator. The listener is expected
 * to be set before any cell can be tapped.
 */
package com.zendavo.nulle.activity.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavo.nulle.R;

import java.util.List;

/**
 * The home grid: one cell per device of the room plus a trailing cell that adds a device. A long
 * press puts the cell in edit mode (MainDevice.select); a dragged cell wobbles (amin).
 */
public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DEVICE = 0;
    private static final int TYPE_ADD = 1;
    private final Context context;
    /**
     * The list is kept by reference. The caller changes it and then notifies the adapter.
     */
    private final List<MainDevice> list;
    private OnItemClickListener listener;
    public ObjectAnimator objectAnimator;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemAnimLongClick(RecyclerView.ViewHolder holder);
    }

    public MyAdapter(Context context, List<MainDevice> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra item is the add cell. An empty list gives 1 item: the add cell at position 0.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 devices, positions 0 to 2 are devices and position 3 is the add
        // cell.
        return position == list.size() ? TYPE_ADD : TYPE_DEVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.main_device_add_item, parent, false);
            // Opens the zigbee device search showing every kind ("type" "0").
            view.setOnClickListener(v -> context.startActivity(new Intent().setClassName(context,
                    "com.zendavo.nulle.activity.adddevice.AddZigbeeDeviceActivity").putExtra("type", "0")));
            return new AddHolder(view);
        }
        DeviceHolder holder = new DeviceHolder(inflater.inflate(R.layout.main_device_item, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so a cell moved by a drag reports
            // its current index. NO_POSITION, while a change is still pending, is ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // Edit mode is cleared on every other cell and those cells are redrawn, so after a
            // long press only this one is selected.
            for (int i = 0; i < list.size(); i++) {
                if (i != position && list.get(i).isSelect()) {
                    list.get(i).setSelect(false);
                    notifyItemChanged(i);
                }
            }
            list.get(position).setSelect(true);
            // This cell is redrawn directly so its edit label appears at once, without a
            // notifyItemChanged.
            show(holder, list.get(position));
            listener.onItemLongClick(v, position);
            listener.onItemAnimLongClick(holder);
            // Not consumed, so the long press also starts the drag.
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceHolder) {
            show((DeviceHolder) holder, list.get(position));
        }
    }

    private void show(DeviceHolder holder, MainDevice device) {
        String type = device.getDevice_type();
        // A missing state is read as "0", i.e. off.
        String state = device.getState() == null ? "0" : device.getState();
        holder.tv_name.setText(device.getNickname());
        holder.iv_icon.setImageResource(icon(type));
        boolean on;
        // For types 259, 781 and 266: state "1" shows home_on with the lit background, and state
        // "0" shows home_off with the plain background.
        if ("259".equals(type) || "781".equals(type) || "266".equals(type)) {
            on = !"0".equals(state);
            holder.tv_state.setText(on ? R.string.home_on : R.string.home_off);
        } else if ("260".equals(type) || "512".equals(type) || "514".equals(type)) {
            on = !"0".equals(state);
            holder.tv_state.setText(state + "%");
        } else {
            // Any other type gets no state text and always the plain background.
            on = false;
            holder.tv_state.setText("");
        }
        holder.itemView.setBackgroundResource(on ? R.drawable.home_item_bg_on : R.drawable.home_item_bg);
        holder.tv_edit.setVisibility(device.isSelect() ? View.VISIBLE : View.GONE);
    }

    /**
     * Unknown types, null included, get euq_nomal. Type "10" has its own icon but no state text in
     * show.
     */
    private static int icon(String type) {
        if ("259".equals(type)) {
            return R.drawable.euq_light;
        } else if ("260".equals(type)) {
            return R.drawable.euq_light_remote;
        } else if ("512".equals(type)) {
            return R.drawable.equ_curtain;
        } else if ("514".equals(type)) {
            return R.drawable.euq_pus_window;
        } else if ("781".equals(type)) {
            return R.drawable.euq_small_watervalve;
        } else if ("266".equals(type)) {
            return R.drawable.equ_small_switchpanel;
        } else if ("10".equals(type)) {
            return R.drawable.equ_small_euq_lock;
        }
        return R.drawable.euq_nomal;
    }

    public boolean isStartAmin() {
        // True only while a wobble started by amin is running.
        return objectAnimator != null && objectAnimator.isRunning();
    }

    /** Wobbles the cell between -2 and 2 degrees until cancleAnimator, then sets it straight. */
    public void amin(RecyclerView.ViewHolder holder) {
        // The previous wobble is cancelled so only one cell moves at a time; cancel also ends it,
        // which sets that cell straight.
        cancleAnimator();
        View view = holder.itemView;
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", -2f, 2f);
        // 100 ms per sweep, repeated forever in reverse: -2 to 2, then back to -2, and so on.
        objectAnimator.setDuration(100);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this, a cancelled wobble would leave the cell tilted at whatever angle
                // it had reached.
                view.setRotation(0);
            }
        });
        objectAnimator.start();
    }

    public void cancleAnimator() {
        if (objectAnimator != null) {
            // The field is cleared so that isStartAmin returns false afterwards.
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

    /**
     * Looks up a device cell's four views once, when the holder is created.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_state;
        TextView tv_edit;

        DeviceHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_edit = itemView.findViewById(R.id.tv_edit);
        }
    }

    /**
     * The add cell needs no view lookups; its click is set in onCreateViewHolder.
     */
    static class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(View itemView) {
            super(itemView);
        }
    }
}
