/*
 * Shows one room's security devices as a two-column grid of tiles with one trailing add tile, and
 * lets the user select, rename, delete, reorder and open them. onResume rebuilds the in-memory
 * list from the local Device table and keeps only eight device type codes; adapter positions index
 * straight into that list. Delete and rename go to the server first and change the database and
 * list only on success. Some response codes trigger a token refresh and retry, or a full local
 * resync through updataData. One shared ObjectAnimator shakes the tile being dragged and is
 * cancelled when it is released.
 */
package com.zendavo.nulle.activity.security;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.SettingStateActivity;
import com.zendavo.nulle.activity.adddevice.AddZigbeeDeviceActivity;
import com.zendavo.nulle.activity.sightmodel.SetHostActivity;
import com.zendavo.nulle.activity.sightmodel.SetRoomActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.DelDeviceHeader;
import com.zendavo.nulle.net.head.UpdDeviceHeader;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.response.DelDeviceEntity;
import com.zendavo.nulle.net.response.UpdDeviceEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.view.AbnormalDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lvtushiguang.widget.dialog.BottomDialog;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 室内安全
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, used only by the delete request's failure handler.
     */
    private static final String TAG = "SecurityActivity";
    private RecyclerView recyclerView;
    private RelativeLayout rl_back;
    private RelativeLayout rl_chenge;
    private RelativeLayout rl_tz;
    /**
     * Grid model: adapter position i shows list.get(i), and position list.size() is the add tile.
     * It is rebuilt by onResume and room changes, reordered by dragging and shrunk by deletes.
     * Each entry's isSelect flag drives the highlighted look, and the handlers keep at most one
     * flag set, because the only place that sets one clears all the others first.
     */
    private List<Security> list = new ArrayList<>();
    private MyViewAdapter adapter;
    /**
     * Shake animation of the tile being dragged. amin replaces it, and the touch listener and
     * clearView cancel it, so at most one animator runs at a time.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Every Device row read at the last onResume. onActivityResult filters this cached copy again
     * when the room changes instead of querying the database.
     */
    private List<Device> deviceList;
    /**
     * Room whose devices are listed. It starts from the "roomId" preference and is replaced in
     * memory only when SetRoomActivity returns a different code. When it is empty, onResume adds
     * nothing and only the add tile shows.
     */
    private String roomCode;
    /**
     * Builder of the most recent rename dialog; each showDialog1 call makes a new one.
     */
    private AbnormalDialog.Builder abuilder;
    /**
     * Icons for type "171" tiles, chosen by parsing device_address as an index, so those rows need
     * an address of "0", "1" or "2". For example, address "1" shows euq_rfdoor, or
     * euq_rfdoor_white when selected.
     */
    private int[] rfIcon = {R.drawable.euq_rfpbtn, R.drawable.euq_rfdoor, R.drawable.euq_rfsmock};
    /**
     * Selected-state counterpart of rfIcon. Both arrays must keep the same length and order,
     * because one parsed index reads either of them.
     */
    private int[] rfIcon1 = {R.drawable.euq_rfpbtn_white, R.drawable.euq_rfdoor_white, R.drawable.euq_rfsmock_white};
    /**
     * Gateways, read once in initData. The header buttons check its size, so they see the gateway
     * table as it was when the activity was created.
     */
    private List<Host> hosts;

    /**
     * Sets the screen layout and calls TitleUtils to set the status bar text colour, with the flag
     * true.
     */
    @Override
    public void setContentLayout() {
        setContentView(R.layout.security_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    /**
     * Looks up the grid and the three header buttons. initData dereferences these fields, so it
     * relies on this method having run first.
     */
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.sight_left_recycler);
        rl_back = findViewById(R.id.rl_back);
        rl_chenge = findViewById(R.id.rl_chenge);
        rl_tz = findViewById(R.id.rl_tz);
    }

    /**
     * Loads the room code and gateway list, registers the gateway callback, and wires up the grid:
     * adapter, drag helper, a touch observer and the header click listener.
     */
    @Override
    public void initData() {
        // The empty default means no room is chosen yet.
        roomCode = SP_Utils.getString("roomId", "");
        hosts = DataSupport.findAll(Host.class);
        // Paired with the unRegister call in onDestroy, which must receive this same call
        // instance.
        MyApplication.MyCallBack.getInstance().register(call);
        // Two columns; the add tile takes one cell like any device tile.
        recyclerView.setLayoutManager(new GridLayoutManager(ct, 2));
        adapter = new MyViewAdapter();
        recyclerView.setAdapter(adapter);
        // ItemCallback turns a long-press drag into reordering of the device tiles; the add tile
        // cannot be dragged.
        new ItemTouchHelper(new ItemCallback()).attachToRecyclerView(recyclerView);    //绑定拖动
        // Only observes touches and never intercepts them, because onInterceptTouchEvent always
        // returns false. Item clicks and the drag helper therefore still receive every event.
        recyclerView.addOnItemTouchListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // A finger lifted over empty grid space clears every selection flag in the
                        // model. No adapter notification follows, so highlighted views change only
                        // at their next bind.
                        if (child == null) {
                            if (MotionEvent.ACTION_UP == e.getAction()) {
                                for (Security item : list) {
                                    item.setSelect(false);
                                }
                            }
                        }
                        // A finger lifted over any tile stops the shake. The animator's cancel
                        // listener then resets the rotation of the tile it was shaking.
                        if (child != null) {
                            if (MotionEvent.ACTION_UP == e.getAction()) {
                                if (objectAnimator != null) {
                                    objectAnimator.cancel();
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                }

        );
        // All three header areas are handled by this activity's onClick.
        rl_back.setOnClickListener(this);
        rl_chenge.setOnClickListener(this);
        rl_tz.setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, so the tiles reflect the database after devices are
     * added or edited elsewhere. It clears list and reloads every Device row. It then copies the
     * rows of roomCode whose type is one of the eight accepted codes into unselected Security
     * entries and redraws the grid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        list.clear();
        deviceList = DataSupport.findAll(Device.class);
        if (!TextUtils.isEmpty(roomCode)) {
            for (Device device : deviceList) {
                // equals is called on the stored room_id, so every Device row needs a non-null
                // room id here.
                if (device.getRoom_id().equals(roomCode)) {
                    // These eight codes are exactly the ones getItemViewType maps to device tiles.
                    // No list entry ever falls into its fallback view type 0, which is left to the
                    // trailing add tile.
                    if ("264".equals(device.getDevice_type()) || "776".equals(device.getDevice_type()) ||
                            "777".equals(device.getDevice_type()) || "778".equals(device.getDevice_type()) ||
                            "10".equals(device.getDevice_type()) || "5000".equals(device.getDevice_type())||
                            "171".equals(device.getDevice_type())||"781".equals(device.getDevice_type())) {
                        // Field-by-field copy. Renames and selection changes edit this copy, and
                        // updDevice updates the database separately.
                        Security security = new Security();
                        security.setCamera_pwd(device.getCamera_pwd());
                        security.setDevice_address(device.getDevice_address());
                        security.setLong_address(device.getLong_address());
                        security.setDevice_id(device.getDevice_id());
                        security.setDevice_small_type(device.getDevice_small_type());
                        security.setDevice_type(device.getDevice_type());
                        security.setFamily_id(device.getFamily_id());
                        security.setFloor_id(device.getFloor_id());
                        security.setHost_code(device.getHost_code());
                        security.setNickname(device.getNickname());
                        security.setRoom_id(device.getRoom_id());
                        security.setState(device.getState());
                        security.setSelect(false);
                        list.add(security);
                    }
                }
            }
        }
        // One full redraw, because both the contents and the count may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. rl_chenge and rl_tz need at least one gateway and otherwise only
        // show a toast.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_chenge:
                if (hosts.size() > 0) {
                    // Request code 1; the chosen room comes back in onActivityResult. The "where"
                    // extra is passed so SetRoomActivity knows which screen asked.
                    startActivityForResult(new Intent(ct, SetRoomActivity.class).putExtra("where", "security"), 1);
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }
                break;
            case R.id.rl_tz:
                if (hosts.size() > 0) {
                    // With exactly one gateway, SetExecutionActivity opens directly for it. With
                    // several, SetHostActivity picks one and answers under request code 2. For
                    // example, three gateways lead to request 2, and the returned "position"
                    // selects the hosts entry.
                    if (hosts.size() == 1) {
                        startActivity(new Intent(ct, SetExecutionActivity.class).putExtra("hostId", hosts.get(0).getHost_code()));
                    } else {
                        startActivityForResult(new Intent(ct, SetHostActivity.class), 2);
                    }
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the room chooser (request 1) and the gateway chooser (request 2). Both act only
        // on RESULT_OK, and the returned data must then carry the expected extra.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The returned code is trimmed. An empty or unchanged code leaves the grid as
                    // it is.
                    String roomCode2 = extras.getString("roomCode").trim();
                    if (!TextUtils.isEmpty(roomCode2) && !roomCode2.equals(roomCode)) {
                        // Only the field changes; the "roomId" preference is not written, so a
                        // recreated activity starts again from the stored room. Android delivers
                        // this result before onResume, which then rebuilds the list for the new
                        // room from a fresh database read.
                        roomCode = roomCode2;
                        list.clear();
                        // Same filter as onResume, but run over the deviceList cached at the last
                        // onResume.
                        for (Device device : deviceList) {
                            if (device.getRoom_id().equals(roomCode)) {
                                if ("264".equals(device.getDevice_type()) || "776".equals(device.getDevice_type()) ||
                                        "777".equals(device.getDevice_type()) || "778".equals(device.getDevice_type()) ||
                                        "10".equals(device.getDevice_type()) || "5000".equals(device.getDevice_type())||
                                        "171".equals(device.getDevice_type())||"781".equals(device.getDevice_type())) {
                                    Security security = new Security();
                                    security.setCamera_pwd(device.getCamera_pwd());
                                    security.setDevice_address(device.getDevice_address());
                                    security.setLong_address(device.getLong_address());
                                    security.setDevice_id(device.getDevice_id());
                                    security.setDevice_small_type(device.getDevice_small_type());
                                    security.setDevice_type(device.getDevice_type());
                                    security.setFamily_id(device.getFamily_id());
                                    security.setFloor_id(device.getFloor_id());
                                    security.setHost_code(device.getHost_code());
                                    security.setNickname(device.getNickname());
                                    security.setRoom_id(device.getRoom_id());
                                    security.setState(device.getState());
                                    security.setSelect(false);
                                    list.add(security);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The chooser returns a string index into hosts. For example, "1" opens
                    // SetExecutionActivity with hosts.get(1)'s host code.
                    String position = extras.getString("position").trim();
                    startActivity(new Intent(ct, SetExecutionActivity.class).putExtra("hostId", hosts.get(Integer.parseInt(position)).getHost_code()));
                }
                break;
        }
    }

    /**
     * Starts the drag shake on one tile. Rotation swings between -1 and 1 degrees, each leg
     * lasting 100 ms, and any previous animator is cancelled first so only one tile shakes.
     */
    public void amin(RecyclerView.ViewHolder holder) {
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", -1f, 1f);//晃动的动画
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.itemView, rotation);
        objectAnimator.setDuration(100);
        // A repeat count of -1 is ObjectAnimator.INFINITE, so the animation ends only through
        // cancel.
        objectAnimator.setRepeatCount(-1);
        // REVERSE runs every other repetition from 1 back to -1, so the tile rocks back and forth
        // instead of snapping back to the start.
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            // Cancel is the only way this animator stops, so the tile is straightened here.
            // onAnimationEnd also fires after a cancel, but it does nothing.
            @Override
            public void onAnimationCancel(Animator animation) {
                holder.itemView.setRotation(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Adapter over list with one extra trailing position for the add tile. Each of the eight
     * device type codes has its own view holder class and layout: getItemViewType chooses the view
     * type and onCreateViewHolder builds the matching holder.
     */
    class MyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types 1 to 8 map to MyViewHolder to MyViewHolder7, and type 8 reuses the
            // security_item6 layout of type 7. Any other type inflates security_item_defute; in
            // practice that is type 0, the add tile.
            if (viewType == 1) {
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item, parent, false));
            } else if (viewType == 2) {
                return new MyViewHolder1(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item1, parent, false));
            } else if (viewType == 3) {
                return new MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item2, parent, false));
            } else if (viewType == 4) {
                return new MyViewHolder3(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item3, parent, false));
            } else if (viewType == 5) {
                return new MyViewHolder4(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item4, parent, false));
            } else if (viewType == 6) {
                return new MyViewHolder5(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item5, parent, false));
            }else if (viewType == 7) {
                return new MyViewHolder6(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item6, parent, false));
            }else if (viewType == 8) {
                return new MyViewHolder7(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item6, parent, false));
            } else {
                return new MyViewHoldered(LayoutInflater.from(parent.getContext()).inflate(R.layout.security_item_defute, parent, false));
            }
        }

        /**
         * Binds either the add tile or a device tile. For a device tile, the branch for its holder
         * class sets the selected or normal look, the name and the delete action. The shared click
         * and long-click listeners are set afterwards. Every listener captures position at bind
         * time and reads list by that index when it fires.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The add tile clears all selections and opens AddZigbeeDeviceActivity with type "1".
            // The new device appears when onResume reloads the list.
            if (position == list.size()) {
                ((MyViewHoldered) holder).rl_add.setOnClickListener(v -> {
                            for (Security item : list) {
                                item.setSelect(false);
                            }
                            notifyDataSetChanged();
                            startActivity(new Intent(ct, AddZigbeeDeviceActivity.class).putExtra("type", "1"));
                        }
                );
            } else {
                Security security = list.get(position);
                // The holder branches differ only in their icons. A selected tile gets a white
                // icon, the white online marker, a red background and a visible delete icon.
                // Otherwise it gets the grey marker, the small-text colour and the plain
                // background. The delete icon shows only while selected, and only a long press
                // selects, so every deletion starts from a long-pressed tile.
                if (holder instanceof MyViewHolder) {
                    if (security.isSelect()) {
                        ((MyViewHolder) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder) holder).iv_icon.setImageResource(R.drawable.euq_switchpanel_white);
                        ((MyViewHolder) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder) holder).iv_icon.setImageResource(R.drawable.equ_small_switchpanel);
                        ((MyViewHolder) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder) holder).iv_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes "1" as the type argument of the delete request and the
                            // position as text; delDevice parses it back into an index into list.
                            delDevice("1", position + "");
                        }
                    });
                } else if (holder instanceof MyViewHolder1) {
                    if (security.isSelect()) {
                        ((MyViewHolder1) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder1) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder1) holder).iv_icon.setImageResource(R.drawable.euq_magneticdoor_white);
                        ((MyViewHolder1) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder1) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder1) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder1) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder1) holder).iv_icon.setImageResource(R.drawable.euq_magneticdoor);
                        ((MyViewHolder1) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder1) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder1) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder1) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                } else if (holder instanceof MyViewHolder2) {
                    // Tiles of type "776" (view type 3), built from security_item2.
                    if (security.isSelect()) {
                        ((MyViewHolder2) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder2) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder2) holder).iv_icon.setImageResource(R.drawable.euq_sencer_white);
                        ((MyViewHolder2) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder2) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder2) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder2) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder2) holder).iv_icon.setImageResource(R.drawable.euq_sencer);
                        ((MyViewHolder2) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder2) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder2) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder2) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                } else if (holder instanceof MyViewHolder3) {
                    // Tiles of type "777" (view type 4), built from security_item3.
                    if (security.isSelect()) {
                        ((MyViewHolder3) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder3) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder3) holder).iv_icon.setImageResource(R.drawable.euq_bodyinfrared_white);
                        ((MyViewHolder3) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder3) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder3) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder3) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder3) holder).iv_icon.setImageResource(R.drawable.euq_bodyinfrared);
                        ((MyViewHolder3) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder3) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder3) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder3) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                } else if (holder instanceof MyViewHolder4) {
                    // Tiles of type "10" (view type 5), built from security_item4.
                    if (security.isSelect()) {
                        ((MyViewHolder4) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder4) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder4) holder).iv_icon.setImageResource(R.drawable.euq_lock_white);
                        ((MyViewHolder4) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder4) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder4) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder4) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder4) holder).iv_icon.setImageResource(R.drawable.equ_small_euq_lock);
                        ((MyViewHolder4) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder4) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder4) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder4) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                } else if (holder instanceof MyViewHolder5) {
                    // Tiles of type "5000" (view type 6). A plain tap opens
                    // AddWifiSecurityActivity for them instead of AddSecurityActivity.
                    if (security.isSelect()) {
                        ((MyViewHolder5) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder5) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder5) holder).iv_icon.setImageResource(R.drawable.euq_airbox_white);
                        ((MyViewHolder5) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder5) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder5) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder5) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder5) holder).iv_icon.setImageResource(R.drawable.euq_airbox);
                        ((MyViewHolder5) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder5) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder5) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder5) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                }else if (holder instanceof MyViewHolder6) {
                    // Tiles of type "171" (view type 7). The icon is read from rfIcon, or from
                    // rfIcon1 when selected, at the index parsed from device_address.
                    if (security.isSelect()) {
                        ((MyViewHolder6) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder6) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder6) holder).iv_icon.setImageResource(rfIcon1[Integer.parseInt(security.getDevice_address())]);
                        ((MyViewHolder6) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder6) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder6) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder6) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder6) holder).iv_icon.setImageResource(rfIcon[Integer.parseInt(security.getDevice_address())]);
                        ((MyViewHolder6) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder6) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder6) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder6) holder).iv_del.setOnClickListener(v -> {
                        // Opening the delete confirmation also clears this tile's selection and
                        // redraws it at once, before the user answers. The other holders leave the
                        // tile selected.
                        delDevice("1", position + "");
                        list.get(position).setSelect(false);
                        notifyItemChanged(position);
                    });
                }else if (holder instanceof MyViewHolder7) {
                    // Tiles of type "781" (view type 8). They share the security_item6 layout with
                    // type "171" but use fixed icons.
                    if (security.isSelect()) {
                        ((MyViewHolder7) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                        ((MyViewHolder7) holder).tv_name.setTextColor(getResources().getColor(R.color.white));
                        ((MyViewHolder7) holder).iv_icon.setImageResource(R.drawable.euq_small_watervalve_white);
                        ((MyViewHolder7) holder).iv_del.setVisibility(View.VISIBLE);
                        ((MyViewHolder7) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                    } else {
                        ((MyViewHolder7) holder).iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                        ((MyViewHolder7) holder).tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                        ((MyViewHolder7) holder).iv_icon.setImageResource(R.drawable.euq_small_watervalve);
                        ((MyViewHolder7) holder).iv_del.setVisibility(View.GONE);
                        ((MyViewHolder7) holder).rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                    }
                    ((MyViewHolder7) holder).tv_name.setText(security.getNickname());
                    ((MyViewHolder7) holder).iv_del.setOnClickListener(v -> delDevice("1", position + ""));
                }
                // A tap on a selected tile opens the action sheet. A tap while another tile is
                // selected only clears the selection. A tap with nothing selected opens the
                // device's detail screen.
                holder.itemView.setOnClickListener(v -> {
                    if (security.isSelect()) {
                        BottomDialog dialog = new BottomDialog(SecurityActivity.this);
                        dialog.setTitle("添加设备");
                        List<String> list1 = new ArrayList<>();
                        list1.add("修改名称");
                        // Only type "264" tiles whose small type is not "0" get the second entry,
                        // which leads to showSettingState.
                        if ("264".equals(security.getDevice_type()) && !"0".equals(security.getDevice_small_type())) {
                            list1.add("设置面板");
                        }
                        dialog.setData(list1);
                        dialog.setOnItemClickListener(v1 -> {
                            // Dispatches on the clicked row's tag: "0" renames through showDialog1
                            // and "1" opens SettingStateActivity. The sheet closes in either case.
                            if ("0".equals(v1.getTag().toString())) {
                                showDialog1(position);
                            } else if ("1".equals(v1.getTag().toString())) {
                                showSettingState(position);
                            }
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else {
                        // s records whether any tile was selected. If one was, this tap only
                        // deselects and redraws, and the detail screen opens on the next tap.
                        boolean s = false;
                        for (Security item : list) {
                            if (item.isSelect) {
                                item.setSelect(false);
                                s = true;
                            }
                        }
                        if (s) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Type "5000" tiles open AddWifiSecurityActivity and all others open
                            // AddSecurityActivity. Both receive the type, name, host code and both
                            // addresses under the same extra keys.
                            if ("5000".equals(security.getDevice_type())) {
                                startActivity(new Intent(ct, AddWifiSecurityActivity.class).putExtra("type", security.getDevice_type()).putExtra("name", security.getNickname())
                                        .putExtra("hostId", security.getHost_code()).putExtra("deviceAddress", security.getDevice_address()).putExtra("lonAddress", security.getLong_address()));
                            } else {
                                startActivity(new Intent(ct, AddSecurityActivity.class).putExtra("type", security.getDevice_type()).putExtra("name", security.getNickname())
                                        .putExtra("hostId", security.getHost_code()).putExtra("deviceAddress", security.getDevice_address()).putExtra("lonAddress", security.getLong_address()));
                            }
                            int s1 = -1;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isSelect()) {
                                    list.get(i).setSelect(false);
                                    s1 = i;
                                }
                            }
                            if (-1 != s1) {
                                notifyItemChanged(s1);
                            }
                        }
                    }
                });
                // A long press makes this tile the only selected one and redraws the grid so its
                // delete icon shows. Returning false leaves the event unconsumed.
                holder.itemView.setOnLongClickListener(v -> {
                    for (Security item : list) {
                        item.setSelect(false);
                    }
                    list.get(position).setSelect(true);
                    notifyDataSetChanged();
                    return false;
                });
            }
        }

        /**
         * One more than list for the trailing add tile, so an empty room still shows one tile.
         */
        @Override
        public int getItemCount() {
            return list.size() + 1;
        }

        /**
         * Maps type codes to view types: "264" to 1, "778" to 2, "776" to 3, "777" to 4, "10" to
         * 5, "5000" to 6, "171" to 7 and "781" to 8. The trailing position gets 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == list.size()) {
                return 0;
            } else {
                Security security = list.get(position);
                if ("264".equals(security.getDevice_type())) {
                    return 1;
                } else if ("776".equals(security.getDevice_type())) {
                    return 3;
                } else if ("777".equals(security.getDevice_type())) {
                    return 4;
                } else if ("778".equals(security.getDevice_type())) {
                    return 2;
                } else if ("10".equals(security.getDevice_type())) {
                    return 5;
                } else if ("5000".equals(security.getDevice_type())) {
                    return 6;
                } else if ("171".equals(security.getDevice_type())) {
                    return 7;
                } else if ("781".equals(security.getDevice_type())) {
                    return 8;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Holder for the add tile; only its rl_add area takes clicks.
     */
    class MyViewHoldered extends RecyclerView.ViewHolder {
        RelativeLayout rl_add;

        public MyViewHoldered(View itemView) {
            super(itemView);
            rl_add = itemView.findViewById(R.id.rl_add);
        }
    }

    /**
     * Holder for view type 1. MyViewHolder1 to MyViewHolder7 hold the same five views; the
     * separate classes let onBindViewHolder tell tile kinds apart with instanceof.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 2, with the same view ids as MyViewHolder.
     */
    class MyViewHolder1 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder1(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 3.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder2(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 4.
     */
    class MyViewHolder3 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder3(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 5.
     */
    class MyViewHolder4 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder4(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 6.
     */
    class MyViewHolder5 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder5(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 7; its iv_icon is filled from the rfIcon arrays.
     */
    class MyViewHolder6 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder6(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Holder for view type 8, inflated from the same layout as MyViewHolder6.
     */
    class MyViewHolder7 extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_online;
        ImageView iv_del;
        RelativeLayout rl_bg;

        public MyViewHolder7(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_online = itemView.findViewById(R.id.iv_online);
            iv_del = itemView.findViewById(R.id.iv_del);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }

    /**
     * Drag-to-reorder rules for the grid. Device tiles move in four directions after a long press,
     * the add tile stays put, and swiping is disabled. Reordering changes only list, so the new
     * order is lost when onResume rebuilds it.
     */
    public class ItemCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Zero flags make the add tile undraggable.
            if (viewHolder.getAdapterPosition() == list.size()) {
                return makeMovementFlags(0, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Refusing the add tile as a target keeps it in the last position. The adapter and
            // getMovementFlags both recognise it by position == list.size().
            if (target.getAdapterPosition() == list.size()) {
                return false;
            }
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Moves the entry one step at a time, so the tiles in between shift by one rather than
            // trading places with it. For [A,B,C,D], moving from 0 to 2 swaps (0,1) then (1,2),
            // giving [B,C,A,D]. Moving from 2 to 0 swaps (2,1) then (1,0), giving [C,A,B,D].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // notifyItemMoved animates just this single move; the positions captured in listeners
            // are refreshed after the drop.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        //由于不需要滑动所以不用实现
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        //移动过程中动画
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A drag start begins the shake. The idle callback passes a null holder, and this
            // check keeps that null away from amin.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                amin(viewHolder);
            }
            // The superclass call runs after the shake starts, for every state.
            super.onSelectedChanged(viewHolder, actionState);
        }

        //手指松开后
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Rebinds after the drag, so each tile's listeners use its new position.
            recyclerView.post(() -> adapter.notifyDataSetChanged());
            // Cancelling fires the listener set in amin, which straightens the tile it was
            // shaking. This tile is also reset and the field is cleared, so the next drag starts
            // fresh.
            if (objectAnimator != null) {
                objectAnimator.cancel();
                objectAnimator = null;
                viewHolder.itemView.setRotation(0f);
            }
        }

        /**
         * Dragging starts from a long press, the same gesture whose listener selects the tile.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

    }

    /**
     * In-memory copy of one Device row plus the isSelect flag, which exists only here and is never
     * stored. Renames update both this copy and the database; reordering and selection touch only
     * this copy.
     */
    class Security {
        String family_id;
        String host_code;
        String nickname;//名称
        String device_type;//类型
        String device_small_type;//子类型
        String device_address;
        String long_address;//长地址
        String device_id;//唯一id
        String floor_id;
        String room_id;
        String camera_pwd;
        String state;
        /**
         * The tap handler reads this flag directly; the rest of the code goes through isSelect().
         */
        boolean isSelect;

        public Security() {
        }

        public Security(String family_id, String host_code, String nickname, String device_type, String device_small_type, String device_address, String long_address, String device_id, String floor_id, String room_id, String camera_pwd, String state, boolean isSelect) {
            this.family_id = family_id;
            this.host_code = host_code;
            this.nickname = nickname;
            this.device_type = device_type;
            this.device_small_type = device_small_type;
            this.device_address = device_address;
            this.long_address = long_address;
            this.device_id = device_id;
            this.floor_id = floor_id;
            this.room_id = room_id;
            this.camera_pwd = camera_pwd;
            this.state = state;
            this.isSelect = isSelect;
        }

        public String getLong_address() {
            return long_address;
        }

        public void setLong_address(String long_address) {
            this.long_address = long_address;
        }

        public String getFamily_id() {
            return family_id;
        }

        public void setFamily_id(String family_id) {
            this.family_id = family_id;
        }

        public String getHost_code() {
            return host_code;
        }

        public void setHost_code(String host_code) {
            this.host_code = host_code;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getDevice_small_type() {
            return device_small_type;
        }

        public void setDevice_small_type(String device_small_type) {
            this.device_small_type = device_small_type;
        }

        public String getDevice_address() {
            return device_address;
        }

        public void setDevice_address(String device_address) {
            this.device_address = device_address;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getFloor_id() {
            return floor_id;
        }

        public void setFloor_id(String floor_id) {
            this.floor_id = floor_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getCamera_pwd() {
            return camera_pwd;
        }

        public void setCamera_pwd(String camera_pwd) {
            this.camera_pwd = camera_pwd;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * 删除设备
     */
    private void delDevice(final String types, final String position) {
        // Asks for confirmation, then sends the delete request for list entry position with the
        // current data version; types is passed as the last header argument. The local copy
        // changes only when the response reports success.
        new AlertDialog.Builder(ct)
                .setMessage("删除设备")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Every request carries the stored data version. A successful response returns
                    // the next version, which then replaces the stored one.
                    String currentDataVersion = SP_Utils.getString("dataVersion", "");
                    ApiService.newInstance(ct).delDevice(
                            new DelDeviceHeader(ct,
                                    list.get(Integer.parseInt(position)).getFamily_id(),
                                    list.get(Integer.parseInt(position)).getDevice_id(),
                                    currentDataVersion, types)).enqueue(new Callback<DelDeviceEntity>() {
                        @Override
                        public void onResponse(Call<DelDeviceEntity> call, Response<DelDeviceEntity> response) {
                            DelDeviceEntity body = response.body();
                            // A missing body shows the message for code 0.
                            if (body == null) {
                                MsgType.showMsg(ct, 0);
                            } else if (1 == body.getCode()) {
                                DelDeviceEntity.DataBean data = body.getData();
                                DataSupport.deleteAll(Device.class, "long_address = ?", list.get(Integer.parseInt(position)).getLong_address());
                                SP_Utils.saveString("dataVersion", data.getData_version());//将dataVersion 保存起来
                                list.remove(Integer.parseInt(position));
                                adapter.notifyDataSetChanged();
                            } else if (-2 == body.getCode()) {
                                setToken(types, position, 1);
                            } else if (10010 == body.getCode()) {
                                updataData(types, position);
                            } else {
                                MsgType.showMsg(ct, body.getCode());
                            }
                        }

                        @Override
                        public void onFailure(Call<DelDeviceEntity> call, Throwable t) {
                            // On a network failure, logs the call and the error and shows the
                            // net_err toast; nothing local changes.
                            Log.e(TAG, "onFailure: " + call.toString() + "|" + t.toString());
                            CustomToast.INSTANCE.showToast(ct, getString(R.string.net_err));
                        }
                    });
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 修改设备名
     */
    private void updDevice(String name2, String position) {
        // Sends the new name for list entry position together with the current data version.
        String currentDataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct).updDevice(new UpdDeviceHeader(ct, list.get(Integer.parseInt(position)).getFamily_id(),
                list.get(Integer.parseInt(position)).getDevice_id(), currentDataVersion, name2)).enqueue(new Callback<UpdDeviceEntity>() {
            @Override
            public void onResponse(Call<UpdDeviceEntity> call, Response<UpdDeviceEntity> response) {
                UpdDeviceEntity body = response.body();
                if (body == null) {
                    MsgType.showMsg(ct, 0);
                } else if (1 == body.getCode()) {
                    UpdDeviceEntity.DataBean data = body.getData();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("nickname", name2);
                    DataSupport.updateAll(Device.class, contentValues, "device_id = ?", list.get(Integer.parseInt(position)).getDevice_id());
                    SP_Utils.saveString("dataVersion", data.getData_version());
                    list.get(Integer.parseInt(position)).setNickname(name2);
                    list.get(Integer.parseInt(position)).setSelect(false);
                    adapter.notifyDataSetChanged();
                } else if (-2 == body.getCode()) {
                    // Type 3 makes setToken call updDevice again with the same name and position.
                    setToken(name2, position, 3);
                } else if (10010 == body.getCode()) {
                    // Code 10010 resyncs the local tables; the rename is not sent again.
                    updataData(name2, position);
                } else {
                    MsgType.showMsg(ct, body.getCode());
                }
            }

            @Override
            public void onFailure(Call<UpdDeviceEntity> call, Throwable t) {
                // Only shows a toast. The rename dialog has already closed, so the typed name is
                // not kept.
                CustomToast.INSTANCE.showToast(ct, getString(R.string.net_err));
            }
        });
    }

    //数据更新
    private void updataData(String name2, String position) {
        // Downloads the family's floors, rooms, devices and gateways and replaces the four local
        // tables with them. name2 and position are used only to repeat this call after a token
        // refresh.
        ApiService newInstance = ApiService.newInstance(ct);
        String familyId = SP_Utils.getString("familyId", "");
        newInstance.updataData(new UpdataDataHeader(ct, familyId)).enqueue(new Callback<UpdataDataEntity>() {
            @Override
            public void onResponse(Call<UpdataDataEntity> call, Response<UpdataDataEntity> response) {
                UpdataDataEntity body = response.body();
                if (body == null) {
                    MsgType.showMsg(ct, 0);
                } else if (1 == body.getCode()) {
                    // Floors contain rooms and rooms contain devices. Each Device takes its floor
                    // id from the enclosing floor and its room id from the enclosing room, with
                    // state "0".
                    List<UpdataDataEntity.DataBean> dataBeans = body.getData();//楼层列表
                    List<Floor> floorList = new ArrayList<>();//楼层数据
                    List<Room> roomList = new ArrayList<>();//房间数据
                    // This local deviceList hides the field of the same name. The activity's
                    // cached devices, hosts and grid are not touched here; they pick up the new
                    // rows only by reading the database again.
                    List<Device> deviceList = new ArrayList<>();//设备数据
                    for (int i = 0; i < dataBeans.size(); i++) {//楼层数据
                        UpdataDataEntity.DataBean dataBean = dataBeans.get(i);
                        Floor floor = new Floor(familyId, dataBean.getFloor_id(), dataBean.getFloor_name());
                        floorList.add(floor);
                        List<UpdataDataEntity.DataBean.RoomInfoBean> roomInfo = dataBean.getRoomInfo();//房间列表
                        for (int j = 0; j < roomInfo.size(); j++) {//房间数据
                            UpdataDataEntity.DataBean.RoomInfoBean roomInfoBean = roomInfo.get(j);
                            Room room = new Room(familyId, roomInfoBean.getFloor_id(), roomInfoBean.getRoom_id(), roomInfoBean.getRoom_name(), roomInfoBean.getRoom_ico());
                            roomList.add(room);
                            List<UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean> deviceInfo = roomInfoBean.getDeviceInfo();//设备列表
                            for (int k = 0; k < deviceInfo.size(); k++) {//设备数据
                                UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean deviceInfoBean = deviceInfo.get(k);
                                Device device = new Device(familyId, deviceInfoBean.getHost_code(), deviceInfoBean.getNickname(), deviceInfoBean.getDevice_type(), deviceInfoBean.getDevice_small_type(), deviceInfoBean.getShort_address(),
                                        deviceInfoBean.getDevice_address(), deviceInfoBean.getDevice_id(), dataBean.getFloor_id(), roomInfoBean.getRoom_id(), deviceInfoBean.getCamera_pwd(), "0");
                                deviceList.add(device);
                            }
                        }
                    }
                    List<Host> hostList = new ArrayList<>();
                    // Gateways come from the response's msg list, not from the floor tree.
                    List<UpdataDataEntity.MsgBean> msg = body.getMsg();//网关列表
                    for (int i = 0; i < msg.size(); i++) {
                        UpdataDataEntity.MsgBean msgBean = msg.get(i);
                        Host host = new Host(familyId, msgBean.getHost_code(), msgBean.getHost_name(), msgBean.getHost_type());
                        hostList.add(host);
                    }
                    // All four tables are cleared before anything is saved, so afterwards they
                    // hold only what this response contained. The family data version then
                    // replaces the stored one.
                    DataSupport.deleteAll(Host.class);
                    DataSupport.deleteAll(Floor.class);
                    DataSupport.deleteAll(Room.class);
                    DataSupport.deleteAll(Device.class);
                    DataSupport.saveAll(hostList);
                    DataSupport.saveAll(floorList);
                    DataSupport.saveAll(roomList);
                    DataSupport.saveAll(deviceList);
                    SP_Utils.saveString("dataVersion", body.getFamily_data_version());
                } else if (-2 == body.getCode()) {
                    // Type 2 makes setToken repeat updataData after the refresh.
                    setToken(name2, position, 2);
                } else {
                    MsgType.showMsg(ct, body.getCode());
                }
            }

            // Failures are ignored: no message is shown and the tables stay as they were.
            @Override
            public void onFailure(Call<UpdataDataEntity> call, Throwable t) {

            }
        });
    }

    /**
     * Refreshes the access token, then repeats the call chosen by type: 1 is delDevice, 2 is
     * updataData and 3 is updDevice. name2 carries delDevice's type argument or the new name, and
     * position carries the list index as text. A failed refresh does nothing further.
     */
    private void setToken(String name2, String position, int type) {
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onFailed(int failed) {
            }

            @Override
            public void onSuccess() {
                switch (type) {
                    case 1:
                        delDevice(name2, position);
                        break;
                    case 2:
                        updataData(name2, position);
                        break;
                    case 3:
                        updDevice(name2, position);
                        break;
                }
            }
        }).refreshAccessToken();
    }

    /**
     * Rename dialog, prefilled with the current name and the cursor at its end. The button
     * labelled R.string.center only closes. The one labelled R.string.ok sends the trimmed name
     * through updDevice if it is not empty and otherwise shows a toast; it closes the dialog in
     * both cases.
     */
    private void showDialog1(int position) {
        abuilder = new AbnormalDialog.Builder(ct);
        LinearLayout layout = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
        final EditText vetry = layout.findViewById(R.id.input);
        Security security = list.get(position);
        vetry.setText(security.getNickname());
        // Assumes a non-null nickname, since its length is read.
        vetry.setSelection(security.getNickname().length());
        abuilder.setContentView(layout);
        abuilder.setSet("请输入设备名称");
        abuilder.setTitle("");
        abuilder.setPositiveButton(getResources().getString(R.string.center), (dialog, which) -> dialog.dismiss());
        abuilder.setNegativeButton(getResources().getString(R.string.ok), (dialog, which) -> {
            String name2 = vetry.getText().toString().trim();
            if (!TextUtils.isEmpty(name2)) {
                updDevice(name2, position + "");
            } else {
                CustomToast.INSTANCE.showToast(ct, "请输入设备名称");
            }
            dialog.dismiss();
        });
        abuilder.create().show();
    }

    /**
     * Opens SettingStateActivity for list entry position. The "deviceId" extra carries the host
     * code, not device_id.
     */
    private void showSettingState(int position) {
        Intent intent = new Intent(this, SettingStateActivity.class);
        intent.putExtra("deviceAddress", list.get(position).getDevice_address());
        intent.putExtra("longAddress", list.get(position).getLong_address());
        intent.putExtra("deviceId", list.get(position).getHost_code());
        intent.putExtra("type", list.get(position).getDevice_small_type());
        intent.putExtra("deviceType", list.get(position).getDevice_type());
        startActivity(intent);
    }

    /**
     * Listener for the application-wide callback holder, active between initData and onDestroy.
     * onChange posts its work to the UI thread before showing toasts, so it can be called from any
     * thread. Codes 2, 3 and 4 each show a toast and other codes are ignored.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel packageModel) {

        }

        @Override
        public void onChange(int i) {
            runOnUiThread(() -> {
                switch (i) {
                    case 2:
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        break;
                    case 3:
                        CustomToast.INSTANCE.showToast(ct, "失败");
                        break;
                    case 4:
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        break;
                }
            });
        }
    };

    /**
     * Unregisters the same call instance that initData registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
