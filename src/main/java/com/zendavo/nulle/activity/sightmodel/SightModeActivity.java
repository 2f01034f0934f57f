/*
 * Shows the user's scenes in a two-column grid, runs, edits, deletes and reorders them, and opens
 * the editors for adding new ones. The grid mixes two kinds of entry. "zig" scenes travel as
 * binary frames over NettyClientManager, and their replies come back through the registered
 * callback's onData. "air" scenes are listed over the same socket, but they are fetched and
 * deleted over HTTP through ApiService. Both kinds live in one shared Model list, aliased to
 * Appdate.AppModel. onData merges frames into that list, and a final extra cell works as the add
 * button. delPosition and the loading dialog are shared between the method that sends a request
 * and the handler that later gets its reply.
 */
package com.zendavo.nulle.activity.sightmodel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.sightmodel.air.AirSightAddInfoActivity;
import com.zendavo.nulle.activity.sightmodel.air.SetAirSightModelActivity;
import com.zendavo.nulle.activity.sightmodel.model.AirModel;
import com.zendavo.nulle.activity.sightmodel.model.Model;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.DelAirModelHead;
import com.zendavo.nulle.net.head.GetAirModelInfoHead;
import com.zendavo.nulle.net.response.DelAirModelEntity;
import com.zendavo.nulle.net.response.GetAirModelInfoEntity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.ModelDevice;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.packageParse.ScenceHelper;
import com.zendavo.nulle.packageParse.ScenceModel;
import com.zendavo.nulle.utils.AnimUtils;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.SortHelper;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lvtushiguang.widget.dialog.LoadingDailog;
import net.lvtushiguang.widget.intro.SlipPageIntroView;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 情景模式主界面
 */
public class SightModeActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RelativeLayout rl_back;
    private TextView tv_model;
    /**
     * Backs the grid. It starts as Appdate.AppModel and is replaced by the list
     * SortHelper.getSenceList returns once both kinds of scene have loaded. Adapter positions 0 to
     * size-1 map to it, and position size is the add cell.
     */
    private List<Model> list;
    private MyViewAdapter adapter;
    private LoadingDailog dialog;
    private ObjectAnimator objectAnimator;
    private List<Device> deviceList;
    private static final String TAG = "SightModeActivity";
    private SlipPageIntroView mIntro;
    /**
     * Each flag turns true when its first valid list frame arrives and is never reset in this
     * class. From then on, every list frame of either kind re-sorts the whole list.
     */
    private boolean isLoadAirModel = false;
    private boolean isLoadMode = false;

    /**
     * Registered in initData and unregistered in onDestroy. Every reply frame for this screen
     * passes through onData, which dispatches on the frame type set by the matching request method
     * below.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(int i) {
            // Status codes 2, 3 and 4 each get a toast. Any other code is ignored.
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

        @Override
        public void onData(PackageModel packageModel) {
            // Only the frame-167 branch reads this. It uses it to look up the icon and name of
            // scenes nested inside a scene.
            List<Model> appModel = Appdate.AppModel;
            // Any reply frame closes the loading dialog, whatever its type, so the dialog opened
            // by control, controlAir or getModelItem ends on the next frame received.
            if (dialog != null)
                dialog.dismiss();
            if (packageModel.getFrameType() == 162) {//查询情景
                byte[] data = packageModel.getData();

                // A reply to findModel's frame 162 packs 20-byte records. A 40-byte payload gives
                // two records at offsets 0 and 20. A 30-byte payload fails this check, and the
                // whole frame is dropped without touching the list.
                if (data.length % 20 != 0)
                    return;
                // Set only after the length check, so a malformed frame does not count as loaded.
                isLoadMode = true;

                // Record layout: byte 0 is the scene index, byte 1 is the icon, bytes 2 to 13 are
                // the name, and bytes 14 to 19 are not read.
                for (int i = 0; i < data.length; i += 20) {//每条数据20字节
                    // An index byte of 0xff marks an empty slot, and that record is skipped.
                    if (0xff == (data[i] & 0xff))
                        continue;
                    Model model = new Model();
                    // toInt on one byte gives 0 to 255. Since 255 was skipped above, stored
                    // positions are "0" to "254". They are parsed back with Integer.parseInt when
                    // a scene is run, edited or deleted.
                    model.setPosition("" + toInt(new byte[]{data[i]}));
                    model.setIcon(toInt(new byte[]{data[i + 1]}));
                    // The 12-byte name field is padded with zero bytes. getLenght and getNewArray
                    // drop every zero byte before UTF-8 decoding.
                    byte[] b = new byte[12];
                    for (int j = 0; j < 12; j++) {
                        b[j] = data[j + i + 2];
                    }

                    byte[] bytes = getNewArray(b, getLenght(b));
                    try {
                        model.setName(new String(bytes, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The host that answered becomes the scene's deviceId. Together with the
                    // position, it is the key hasModel matches on.
                    model.setDeviceId(packageModel.getDeviceId());
                    model.setSelect(false);
                    model.setType("zig");

                    // An existing entry with the same host and index gets its icon and name
                    // updated in place, so repeated queries on each onResume don't duplicate
                    // cells.
                    if (!hasModel(model))
                        list.add(model);
                }
                // Sorting waits until both kinds have arrived, because the order SortHelper keeps
                // covers the merged list.
                if (isLoadMode && isLoadAirModel) {
                    list = SortHelper.getSenceList(SightModeActivity.this.ct, list);
                }
                // Frames arrive on the main thread (MyApplication posts them there), so the list
                // changes on the thread that draws and drags the grid.
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            } else if (packageModel.getFrameType() == 163) {//删除情景
                // Reply to delModel's frame 163. Only byte 0 is read: -1, -2 and -16 each show
                // their own failure toast, and any other value counts as success.
                byte[] da = packageModel.getData();
                byte b = da[0];
                runOnUiThread(() -> {
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else if (b == -2) {
                        CustomToast.INSTANCE.showToast(ct, "请先解除联动绑定,再做删除");
                    } else if (b == -16) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "删除成功");
                        // delPosition was set when the delete was confirmed. The bound check keeps
                        // a stale index from throwing if the list shrank in the meantime.
                        if (delPosition < list.size()) {
                            list.remove(delPosition);
                            adapter.notifyItemRemoved(delPosition);
                        }
                    }
                });
            } else if (packageModel.getFrameType() == 164) {
                // Reply to control's frame 164. Byte 0 is -1 for a failure toast, -16 for a
                // timeout toast, and anything else shows success.
                byte[] bytes = packageModel.getData();
                byte b = bytes[0];
                runOnUiThread(() -> {
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else if (b == -16) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    }
                });
            } else if (packageModel.getFrameType() == 167) {//获取单个情景信息
                // Reply to getModelItem's frame 167. It holds the full scene, which is unpacked
                // into Appdate.modelDevices before the editor opens.
                byte[] bytes = packageModel.getData();
                byte b = bytes[0];
                runOnUiThread(() -> {
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct, "获取失败");
                    } else {
                        // The payload must be a 20-byte header plus whole 17-byte entries. 54
                        // bytes (20 + 2 × 17) passes, and 50 does not. On a mismatch the lambda
                        // returns without any toast or editor.
                        if ((bytes.length - 20) % 17 != 0)
                            return;
                        // ScenceHelper turns the payload into the scene's icon, index, name,
                        // schedule and its list of device actions.
                        ScenceModel scenceModel = ScenceHelper.praseSceneData(bytes);
                        List<ModelDevice> modelDeviceList = scenceModel.getList();
                        // Emptied first, so the editor only sees the actions of this scene.
                        Appdate.modelDevices.clear();
                        for (ModelDevice modelDevice : modelDeviceList) {
                            // Falls back to "" when no stored Device has this long address. The
                            // last branch below uses that to skip unknown devices.
                            String name = getName(modelDevice.getLong_address());
                            // Type "65488" entries point at another scene. They are labelled with
                            // that scene's name and icon, and the icon goes in the last
                            // constructor slot that other entries fill with the host id.
                            if ("65488".equals(modelDevice.getDevice_type())) {
                                String device_address = "";
                                // Colons are dropped and the short address is appended to form the
                                // key. For example, long address "AA:BB" and device address "7"
                                // give "AABB7", which is compared with each scene position in
                                // Appdate.AppModel.
                                String[] a = modelDevice.getLong_address().split(":");
                                for (int j = 0; j < a.length; j++) {
                                    device_address += a[j];
                                }
                                String s = device_address + modelDevice.getDevice_address();
                                int icon = 0;
                                // The loop does not break, so when several scenes match, the last
                                // one wins. Without a match the icon stays 0 and the name stays
                                // the one from getName.
                                for (int i = 0; i < appModel.size(); i++) {
                                    if (s.equals(appModel.get(i).getPosition())) {
                                        icon = appModel.get(i).getIcon();
                                        name = appModel.get(i).getName();
                                    }
                                }

                                // Copies the entry with the resolved name and icon rather than
                                // changing the parsed one.
                                ModelDevice device = new ModelDevice(modelDevice.getTime(), modelDevice.getDevice_address(), modelDevice.getLong_address(),
                                        modelDevice.getDevice_type(), modelDevice.getState(), name, "" + icon);

                                Appdate.modelDevices.add(device);

                            } else if ("65535".equals(modelDevice.getDevice_address())) {
                                // Entries with device address "65535" keep only types 259, 260,
                                // 512 and 514. They are kept even when getName found no name.
                                if ("259".equals(modelDevice.getDevice_type()) || "260".equals(modelDevice.getDevice_type()) ||
                                        "512".equals(modelDevice.getDevice_type()) || "514".equals(modelDevice.getDevice_type())) {
                                    ModelDevice modelDevice1 = new ModelDevice(modelDevice.getTime(), modelDevice.getDevice_address(), modelDevice.getLong_address(),
                                            modelDevice.getDevice_type(), modelDevice.getState(), name, packageModel.getDeviceId());

                                    Appdate.modelDevices.add(modelDevice1);
                                }
                            } else {
                                // Other addresses also accept type 266, but only when a stored
                                // device supplied a non-empty name. Entries of any other type are
                                // left out of the editor.
                                if ("259".equals(modelDevice.getDevice_type())
                                        || "260".equals(modelDevice.getDevice_type())
                                        || "512".equals(modelDevice.getDevice_type())
                                        || "514".equals(modelDevice.getDevice_type())
                                        || "266".equals(modelDevice.getDevice_type())) {
                                    if (!TextUtils.isEmpty(name)) {
                                        ModelDevice modelDevice1 = new ModelDevice(modelDevice.getTime(), modelDevice.getDevice_address(), modelDevice.getLong_address(),
                                                modelDevice.getDevice_type(), modelDevice.getState(), name, packageModel.getDeviceId());

                                        Appdate.modelDevices.add(modelDevice1);
                                    }
                                }
                            }
                        }
                        // Opens the zig scene editor in "edit" mode. The index and icon are passed
                        // as strings, and the schedule fields come straight from the parsed scene.
                        startActivity(new Intent(ct, SightAddInfoActivity.class)
                                .putExtra("where", "edit")
                                .putExtra("icon", "" + scenceModel.getIcon())
                                .putExtra("index", "" + scenceModel.getIndex())
                                .putExtra("name", scenceModel.getName())
                                .putExtra("hostId", packageModel.getDeviceId())
                                .putExtra("week", scenceModel.getWeek())
                                .putExtra("hour", scenceModel.getHour())
                                .putExtra("minutes", scenceModel.getMinutes())
                        );
                    }
                });
            } else if (packageModel.getFrameType() == 241) {//空调模式
                // Reply to findAirModel's frame 241. It packs 29-byte records, and a payload of
                // any other length is dropped.
                byte[] data = packageModel.getData();
                if (data.length % 29 != 0)
                    return;
                isLoadAirModel = true;
                // Record layout: bytes 0 to 9 are the position, byte 10 is the icon, bytes 11 to
                // 22 are the name, and bytes 23 to 28 are not read.
                for (int i = 0; i < data.length; i += 29) {//每条数据29字节
                    Model model = new Model();
                    // All 10 position bytes are decoded, with no zero bytes stripped. The
                    // resulting string is the key for hasAirModel and the value sent back by
                    // controlAir, delAirModel and getAirModelInfo.
                    byte[] pos = new byte[10];
                    for (int j = 0; j < 10; j++) {
                        pos[j] = data[j + i];
                    }
                    try {
                        model.setPosition(new String(pos, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Same one-byte icon index as the zig records, used against the sight and
                    // sightWhite arrays.
                    model.setIcon(toInt(new byte[]{data[i + 10]}));
                    byte[] b = new byte[12];
                    for (int j = 0; j < 12; j++) {
                        b[j] = data[j + i + 11];
                    }
                    // Name bytes are stripped of every zero byte, as in the zig branch.
                    byte[] bytes = getNewArray(b, getLenght(b));
                    try {
                        model.setName(new String(bytes, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    model.setDeviceId(packageModel.getDeviceId());
                    model.setType("air");
                    model.setSelect(false);
                    // Matches on position alone, with no host check, and updates an existing entry
                    // in place.
                    if (!hasAirModel(model))
                        list.add(model);
                }
                // Same deferred sort as the zig branch. Whichever kind arrives second triggers the
                // first sort.
                if (isLoadMode && isLoadAirModel) {
                    list = SortHelper.getSenceList(SightModeActivity.this.ct, list);
                }
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            } else if (packageModel.getFrameType() == 242) {//控制空调情景
                // Reply to controlAir's frame 242. Byte 0 is read with the same -1 and -16 codes
                // as frame 164.
                byte b = packageModel.getData()[0];
                runOnUiThread(() -> {
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else if (b == -16) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    }
                });
            }
        }
    };

    /**
     * Little-endian: byte i is shifted by 8 × i bits. {0x34, 0x12} gives 0x1234 = 4660. Masking
     * with 0xff keeps a negative byte such as -1 as 255 rather than -1. Every call here passes a
     * single byte, so the result is 0 to 255.
     */
    public int toInt(byte[] b) {
        int result = 0;
        for (int i = 0; i < b.length; i++) {
            result = result + ((b[i] & 0xff) << i * 8);
        }
        return result;
    }

    /**
     * Counts the non-zero bytes anywhere in the array, not just up to the first zero. It sizes the
     * array that getNewArray fills.
     */
    public int getLenght(byte[] bytes) {
        int count = 0;
        for (int j = 0; j < bytes.length; j++) {
            if ((bytes[j] & 0xff) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies the non-zero bytes in order and drops every zero, including zeros in the middle.
     * {0x41, 0, 0x42, 0} with lenght 2 gives {0x41, 0x42}. lenght must equal getLenght(b), or the
     * copy overruns or leaves zeros at the end.
     */
    private byte[] getNewArray(byte[] b, int lenght) {
        byte[] newB = new byte[lenght];
        int m = 0;
        for (int j = 0; j < b.length; j++) {
            if ((b[j] & 0xff) != 0) {
                newB[m] = b[j];
                m++;
            }
        }
        return newB;
    }

    /**
     * Zig lookup keyed on position plus host. On a match it copies the fresh icon and name into
     * the existing entry and returns true, so the caller skips adding a duplicate.
     */
    private boolean hasModel(Model model) {//更新数据
        for (Model model1 : list) {
            if (model.getPosition().equals(model1.getPosition()) && model.getDeviceId().equals(model1.getDeviceId())) {
                model1.setIcon(model.getIcon());
                model1.setName(model.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Air lookup keyed on position only. On a match it updates the existing entry in place, as
     * hasModel does.
     */
    private boolean hasAirModel(Model model) {
        for (Model model1 : list) {
            if (model.getPosition().equals(model1.getPosition())) {
                model1.setIcon(model.getIcon());
                model1.setName(model.getName());
                return true;
            }
        }
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.sight_mode_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.sight_left_recycler);
        rl_back = findViewById(R.id.rl_back);
        tv_model = findViewById(R.id.tv_model);
        mIntro = findViewById(R.id.intro);
        // Two guide images are shown in order. Tapping next hides the guide and stores false under
        // the key, so it is skipped on later visits.
        mIntro.setDate(new int[]{R.drawable.guide_scene_2kind, R.drawable.guide_scene_longpress});
        mIntro.setOnClickNextListener(view -> {
            mIntro.setVisibility(View.GONE);
            SP_Utils.saveBoolean("not_sure_intro_4", false);
        });
        // The key defaults to true, so the guide shows until it has been dismissed once.
        if (SP_Utils.getBoolean("not_sure_intro_4", true)) {
            mIntro.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Normal icons, indexed by Model.icon. sightWhite holds the matching white icon for the
     * selected state.
     */
    private int[] sight = {R.drawable.scene_pet, R.drawable.scene_film, R.drawable.scene_work, R.drawable.scene_back, R.drawable.scene_leave, R.drawable.scene_romance, R.drawable
            .scene_getup, R.drawable.scene_clean, R.drawable.scene_lightsoff, R.drawable.scene_lightson, R.drawable.scene_sleep, R.drawable.scene_baby, R.drawable.scene_read, R.drawable
            .scene_happy, R.drawable.scene_game};

    private int[] sightWhite = {R.drawable.scene_pet_white, R.drawable.scene_film_white, R.drawable.scene_work_white, R.drawable.scene_back_white, R.drawable.scene_leave_white, R.drawable
            .scene_romance_white, R.drawable.scene_getup_white, R.drawable.scene_clean_white, R.drawable.scene_lightsoff_white, R.drawable.scene_lightson_white, R.drawable
            .scene_sleep_white, R.drawable.scene_baby_white, R.drawable.scene_read_white, R.drawable.scene_happy_white, R.drawable.scene_game_white};

    @Override
    public void initData() {
        // Loaded once per screen. getName searches this snapshot when frame-167 replies arrive.
        deviceList = DataSupport.findAll(Device.class);
        // Registered before any request goes out, so onResume's queries already have a receiver.
        MyApplication.MyCallBack.getInstance().register(call);
        recyclerView.setLayoutManager(new GridLayoutManager(ct, 2));
        // The same list object as Appdate.AppModel, so clearing selection in onResume and the
        // lookup in the frame-167 branch see these entries until a sort replaces the list.
        list = Appdate.AppModel;


        adapter = new MyViewAdapter();
        recyclerView.setAdapter(adapter);

        //拖拽
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemCallback());
        // Enables long-press drag through ItemCallback. Swiping is off there.
        touchHelper.attachToRecyclerView(recyclerView);

        // Watches touches without taking them. Returning false from onInterceptTouchEvent lets
        // item clicks and drags go through as usual.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childViewUnder = rv.findChildViewUnder(e.getX(), e.getY());
                // Lifting a finger over empty grid space clears every select flag.
                if (childViewUnder == null && e.getAction() == MotionEvent.ACTION_UP) {
                    for (Model model : list) {
                        model.setSelect(false);
                    }
                }
                // Lifting over an item stops any wobble animation left from a drag.
                if (childViewUnder != null && e.getAction() == MotionEvent.ACTION_UP) {
                    if (objectAnimator != null) {
                        objectAnimator.cancel();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        rl_back.setOnClickListener(this);
        tv_model.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cells come back unselected, then both kinds of scene are queried again. The replies
        // update the list in place through onData.
        for (int i = 0; i < Appdate.AppModel.size(); i++) {
            Appdate.AppModel.get(i).setSelect(false);
        }
        // findModel sends at once on the network executor, and findAirModel sends 200 ms later on
        // the scheduled executor.
        findModel();
        findAirModel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back finishes this screen, and the model button opens FixedModelActivity.
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_model:
                startActivity(new Intent(ct, FixedModelActivity.class));
                break;
        }
    }

    class MyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a scene cell. Type 1 is the single add cell, using its own layout.
            return viewType == 0 ? new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sight_left_item, parent, false)) : new AddViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sight_left_item_defute, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder parent, int position) {
            // The last adapter position has no Model behind it. It binds the add button instead.
            if (position == list.size()) {
                ((AddViewHolder) parent).rl_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //选择类型
                        if (DataSupport.findAll(Host.class).size() > 0) {
                            // Request code 1 is handled in onActivityResult, which opens the
                            // matching editor for the chosen kind.
                            startActivityForResult(new Intent(ct, SetAirSightModelActivity.class), 1);
                        } else {
                            CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                        }
                    }
                });
            } else {
                // model and position are captured at bind time. The delete and tap handlers use
                // them until the cell is bound again.
                final Model model = list.get(position);
                MyViewHolder holder = (MyViewHolder) parent;
                holder.tv_name.setText(model.getName());
                if (model.isSelect()) {
                    // icon indexes sightWhite here and sight below. The two arrays run parallel
                    // with 15 entries each, so icon must be 0 to 14.
                    holder.iv_icon.setBackgroundResource(sightWhite[model.getIcon()]);
                    holder.iv_online.setBackgroundResource(R.drawable.icon_draw_withe);
                    holder.tv_name.setTextColor(getResources().getColor(R.color.white));
                    holder.iv_del.setVisibility(View.VISIBLE);
                    holder.rl_bg.setBackgroundResource(R.drawable.icon_item_bg_red);
                } else {
                    holder.iv_icon.setBackgroundResource(sight[model.getIcon()]);
                    holder.iv_online.setBackgroundResource(R.drawable.icon_draw_grey);
                    holder.tv_name.setTextColor(getResources().getColor(R.color.text_color_small));
                    holder.iv_del.setVisibility(View.GONE);
                    holder.rl_bg.setBackgroundResource(R.drawable.icon_item_bg);
                }

                // The delete button is visible only on the selected cell. It asks for confirmation
                // before sending anything.
                holder.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除模式
                        new AlertDialog.Builder(ct).setMessage("删除情景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Stored for the reply handlers: the frame-163 branch of onData
                                // for zig scenes and delAirModel for air scenes.
                                delPosition = position;
                                // Zig scenes are deleted over the socket by host and one-byte
                                // index. Air scenes are deleted over HTTP by their position
                                // string.
                                if ("zig".equals(model.getType())) {
                                    delModel(list.get(position).getDeviceId(), Integer.parseInt(list.get(position).getPosition()));
                                } else {
                                    delAirModel();
                                }
                                // Selection is cleared and the cell redrawn at once, before any
                                // reply arrives. The entry is removed only when a success reply
                                // comes back.
                                list.get(position).setSelect(false);
                                notifyItemChanged(position);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();

                    }
                });
                // A tap on the selected cell opens its editor. While another cell is selected, a
                // tap only deselects that cell. Otherwise the tap runs the scene.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Zig details arrive later as a frame-167 reply, which opens the editor.
                        // Air details come from the HTTP call in getAirModelInfo.
                        if (model.isSelect()) {
                            if ("zig".equals(model.getType())) {
                                //获取详细信息，修改情景
                                getModelItem(model.getDeviceId(), Integer.parseInt(model.getPosition()));
                            } else {
                                getAirModelInfo(model.getPosition());
                            }
                        } else {
                            // w ends as the index of the last selected entry found. Since a long
                            // press leaves at most one selected, that is the one cell that needs
                            // redrawing.
                            int w = -1;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isSelect()) {
                                    list.get(i).setSelect(false);
                                    w = i;
                                }
                            }
                            if (-1 != w) {
                                notifyItemChanged(w);
                            } else {
                                //执行情景
                                AnimUtils.animZoom(view);
                                // Zig scenes run through frame 164 with the host and index. Air
                                // scenes run through frame 242 with the position.
                                if ("zig".equals(model.getType())) {
                                    control(model.getDeviceId(), Integer.parseInt(model.getPosition()));
                                } else {
                                    controlAir(model.getPosition());
                                }
                            }
                        }

                    }
                });

                // A long press leaves exactly one item selected, which shows its delete button.
                // Returning false leaves the event unconsumed. The holder's current position is
                // read, because a removal above (notifyItemRemoved) does not rebind this cell.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        //长按出现删除按钮
                        for (Model model : list) {
                            model.setSelect(false);
                        }
                        list.get(holder.getAdapterPosition()).setSelect(true);
                        notifyDataSetChanged();
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list, for the trailing add cell.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Kept in step with onBindViewHolder, which treats the same position as the add cell.
            return position == list.size() ? 1 : 0;
        }
    }

    /**
     * Holds the add cell. Its click listener is set in onBindViewHolder.
     */
    class AddViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_add;

        public AddViewHolder(View itemView) {
            super(itemView);
            rl_add = itemView.findViewById(R.id.rl_add);
        }
    }

    /**
     * Holds a scene cell's views. onBindViewHolder restyles all five of them for the selected and
     * normal states.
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
     * Drag-to-reorder for scene cells. The add cell can be neither dragged nor dropped on.
     */
    public class ItemCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Zero flags keep the add cell fixed at the end.
            if (viewHolder.getAdapterPosition() == list.size()) {
                return makeMovementFlags(0, 0);
            }
            // Dragging works in all four directions, to suit the two-column grid. The swipe flags
            // are 0.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Refusing the add cell as a target keeps it last.
            if (target.getAdapterPosition() == list.size()) {
                return false;
            }
            //得到当拖拽的viewHolder的Position
            int fromPosition = viewHolder.getAdapterPosition();
            //拿到当前拖拽到的item的Position
            int toPosition = target.getAdapterPosition();
            // Adjacent swaps shift the cells in between by one, instead of trading two cells.
            // Moving 1 to 3 swaps (1,2) then (2,3): the dragged entry ends at 3, and the old 2 and
            // 3 move to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // The new order is saved on every step of a drag, not just when the drag ends.
            SortHelper.saveSenceList(SightModeActivity.this.ct, list);
            // Only the moved cell is announced here. clearView rebinds everything once the drag
            // ends.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press both starts a drag and fires the cell's long-click listener, so the
            // dragged cell is also the selected one.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Starts the wobble when a drag begins. The idle state, sent when the drag ends, is
            // left to clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                amin(viewHolder);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Stops the wobble, drops the reference and sets the rotation back to level.
            if (objectAnimator != null) {
                objectAnimator.cancel();
                objectAnimator = null;
                viewHolder.itemView.setRotation(0);
            }
            // Rebinds every cell so each one is restyled for its position after the reorder.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wobbles a dragged cell between -1 and 1 degrees. Only one animator lives in objectAnimator,
     * so a running one is cancelled before the next starts.
     */
    public void amin(RecyclerView.ViewHolder viewHolder) {
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", -1, 1);
        if (null != objectAnimator) {
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, rotation);
        objectAnimator.setDuration(100);
        // -1 repeats until cancelled. With REVERSE, each 100 ms pass swings back the other way.
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel can stop the view mid-swing, so it is set back to 0 degrees.
                viewHolder.itemView.setRotation(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }


    //获取联动设备别名
    private String getName(String longA) {
        // Linear search of the snapshot taken in initData. It returns the first matching nickname,
        // or "" when none matches.
        for (Device device : deviceList) {
            if (longA.equals(device.getLong_address())) {
                return device.getNickname();
            }
        }
        return "";
    }

    //查询情景
    private void findModel() {
        // Sends one frame-162 query per stored Host, with its host code as the device id. Each
        // host answers separately, and onData merges the answers into the list.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                List<Host> hosts = DataSupport.findAll(Host.class);
                // No stored hosts means no query is sent, and only air scenes can appear.
                for (int i = 0; i < hosts.size(); i++) {
                    PackageModel packageModel = new PackageModel();
                    packageModel.setDeviceId(hosts.get(i).getHost_code());
                    packageModel.setUserId(SP_Utils.getString("usercode", ""));
                    packageModel.setHeadType(49152);
                    packageModel.setFrameType(162);
                    packageModel.setPort(8);
                    packageModel.setDeviceAddress(0);
                    packageModel.setDeviceType(80);
                    // The payload is a single zero byte.
                    packageModel.setData(new byte[]{0});
                    byte[] bytes = PackageParse.initPackageWithModel(packageModel);
                    NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
                }
            }
        });

    }

    private void findAirModel() {
        // A single frame-241 query for all air scenes, with an empty device id. It runs 200 ms
        // after being scheduled.
        AppExecutors.getInstance().scheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                PackageModel airPackageModel = new PackageModel();
                airPackageModel.setDeviceId("");
                airPackageModel.setUserId(SP_Utils.getString("usercode", ""));
                airPackageModel.setHeadType(49152);
                airPackageModel.setFrameType(241);
                airPackageModel.setPort(8);
                airPackageModel.setDeviceAddress(0);
                airPackageModel.setDeviceType(80);
                // The payload is the stored familyId as bytes in the platform default charset.
                airPackageModel.setData(SP_Utils.getString("familyId", "").getBytes());
                byte[] bytes1 = PackageParse.initPackageWithModel(airPackageModel);
                NettyClientManager.manager().sendMsg(bytes1, Constants.TCP_URL);
            }
        }, 200, TimeUnit.MILLISECONDS);
    }


    //执行情景
    private void control(String deviceId, int index) {
        // The dialog stays open until any reply frame reaches onData.
        dialog = new LoadingDailog(this);
        dialog.setMessage("执行中");
        dialog.show();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel packageModel = new PackageModel();
            packageModel.setDeviceId(deviceId);
            packageModel.setUserId(SP_Utils.getString("usercode", ""));
            packageModel.setHeadType(49152);
            packageModel.setFrameType(164);
            packageModel.setPort(8);
            packageModel.setDeviceAddress(0);
            packageModel.setDeviceType(80);
            // The cast keeps the low 8 bits: 300 would go out as 44. Indexes from frame-162
            // records stay within 0 to 254, so they fit.
            packageModel.setData(new byte[]{(byte) index});
            byte[] bytes = PackageParse.initPackageWithModel(packageModel);
            NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
        });
    }

    //执行空调情景
    private void controlAir(String position) {
        // Same loading dialog as control, closed by the next frame in onData.
        dialog = new LoadingDailog(this);
        dialog.setMessage("执行中");
        dialog.show();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel airPackageModel = new PackageModel();
                airPackageModel.setDeviceId("");
                airPackageModel.setUserId(SP_Utils.getString("usercode", ""));
                airPackageModel.setHeadType(49152);
                airPackageModel.setFrameType(242);
                airPackageModel.setPort(8);
                airPackageModel.setDeviceAddress(0);
                airPackageModel.setDeviceType(80);
                // Sends the 10-character position string that the frame-241 record supplied,
                // encoded in the platform default charset.
                airPackageModel.setData(position.getBytes());
                byte[] bytes1 = PackageParse.initPackageWithModel(airPackageModel);
                NettyClientManager.manager().sendMsg(bytes1, Constants.TCP_URL);
            }
        });
    }

    /**
     * Index of the entry whose delete was last confirmed. It is written by the delete dialog and
     * read by the frame-163 handler and delAirModel.
     */
    private int delPosition;

    //删除情景
    private void delModel(String deviceId, int position) {
        // The reply comes back as frame 163. The entry leaves the list only there.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel packageModel = new PackageModel();
                packageModel.setDeviceId(deviceId);
                packageModel.setUserId(SP_Utils.getString("usercode", ""));
                packageModel.setHeadType(49152);
                packageModel.setFrameType(163);
                packageModel.setPort(8);
                packageModel.setDeviceAddress(0);
                packageModel.setDeviceType(80);
                // One byte, truncated like control's index.
                packageModel.setData(new byte[]{(byte) position});
                byte[] bytes = PackageParse.initPackageWithModel(packageModel);
                NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
            }
        });
    }

    //删除空调情景
    private void delAirModel() {
        // Reads delPosition when the request is built. On a -2 code, setToken calls this again,
        // and it reads the field again at that point.
        ApiService.newInstance(this).delAirModel(new DelAirModelHead(ct, list.get(delPosition).getPosition())).enqueue(new Callback<DelAirModelEntity>() {
            @Override
            public void onResponse(Call<DelAirModelEntity> call, Response<DelAirModelEntity> response) {
                DelAirModelEntity delAirModelEntity = response.body();
                // An HTTP error status comes without a body.
                if (null == delAirModelEntity) {
                    CustomToast.INSTANCE.showToast(ct, "删除失败");
                    return;
                }
                // Code 1 means deleted: the entry leaves the list and the grid at delPosition.
                if (1 == delAirModelEntity.getCode()) {
                    list.remove(delPosition);
                    adapter.notifyItemRemoved(delPosition);
                    CustomToast.INSTANCE.showToast(ct, "删除成功");

                    // After a successful air delete this screen closes.
                    SightModeActivity.this.finish();
                } else if (-2 == delAirModelEntity.getCode()) {
                    // -2 triggers a token refresh, and on success the delete is retried.
                    setToken(1, "");
                } else {
                    MsgType.showMsg(ct, delAirModelEntity.getCode());
                }
            }

            @Override
            public void onFailure(Call<DelAirModelEntity> call, Throwable t) {
                CustomToast.INSTANCE.showToast(ct, "删除失败");
            }
        });

    }

    //获取空调情景信息
    private void getAirModelInfo(String position) {
        dialog = new LoadingDailog(this);
        dialog.setMessage("请稍等");
        dialog.show();
        // Retrofit calls back on the main thread, so the dialog, toasts and startActivity below
        // run there.
        ApiService.newInstance(this).getAirModelInfo(new GetAirModelInfoHead(ct, position)).enqueue(new Callback<GetAirModelInfoEntity>() {
            @Override
            public void onResponse(Call<GetAirModelInfoEntity> call, Response<GetAirModelInfoEntity> response) {
                // Closed first, so it does not stay open on any outcome.
                dialog.dismiss();
                GetAirModelInfoEntity getAirModelInfoEntity = response.body();
                if (null == getAirModelInfoEntity) {
                    CustomToast.INSTANCE.showToast(ct, "获取失败");
                    return;
                }
                if (1 == getAirModelInfoEntity.getCode()) {
                    // Rebuilt from scratch from the action list, for AirSightAddInfoActivity to
                    // read.
                    Appdate.airDevices.clear();
                    GetAirModelInfoEntity.DataBean dataBean = getAirModelInfoEntity.getData();
                    List<GetAirModelInfoEntity.DataBean.ActionBean> action = dataBean.getAction();
                    for (GetAirModelInfoEntity.DataBean.ActionBean actionBean : action) {
                        AirModel airModel = new AirModel("", actionBean.getSmaTelecontrollerId(), actionBean.getSmaHiId(), actionBean.getSmaDeviceType(), actionBean
                                .getSmaViceType(), actionBean.getSmaState(), actionBean.getSmaExecuteTime(), actionBean.getSmaCodePackage(), actionBean.getSmaFrequency(),
                                actionBean.getSmaDeviceName());
                        Appdate.airDevices.add(airModel);
                    }
                    // Expects "HH:mm": "07:30" gives hour "07" and minutes "30". A value without a
                    // colon has no time[1], and that line throws.
                    String[] time = dataBean.getSmTime().split(":");
                    startActivity(new Intent(ct, AirSightAddInfoActivity.class).putExtra("where", "edit").putExtra("icon", "" + dataBean.getSmIco()).putExtra("index", position)
                            .putExtra("name", dataBean.getSmName())
                            .putExtra("week", dataBean.getSmWeek())
                            .putExtra("hour", time[0]).putExtra("minutes", time[1]));
                } else if (-2 == getAirModelInfoEntity.getCode()) {
                    // -2 refreshes the token and then calls this again with the same position.
                    setToken(2, position);
                } else {
                    MsgType.showMsg(ct, getAirModelInfoEntity.getCode());
                }
            }

            @Override
            public void onFailure(Call<GetAirModelInfoEntity> call, Throwable t) {
                dialog.dismiss();
                CustomToast.INSTANCE.showToast(ct, "获取失败");
            }
        });
    }

    /**
     * Refreshes the access token, then retries the call that got -2: flag 1 retries delAirModel,
     * and flag 2 retries getAirModelInfo with position.
     */
    private void setToken(final int flag, final String position) {
        RefreshTokenHelper helper = new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                switch (flag) {
                    case 1:
                        delAirModel();
                        break;
                    case 2:
                        getAirModelInfo(position);
                        break;
                }
            }

            @Override
            public void onFailed(int responseCode) {
                // When the refresh fails, nothing is retried and a network-error dialog is shown.
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        });

        // The refresh runs only when this is called. Its result comes back through the callback
        // above.
        helper.refreshAccessToken();
    }

    private void getModelItem(final String deviceId, final int position) {
        dialog = new LoadingDailog(this);
        dialog.setMessage("请稍等");
        dialog.show();
        // Sends frame 167 for one scene of one host. The dialog opened above is closed when any
        // reply reaches onData, and a valid reply opens the editor.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel packageModel = new PackageModel();
                packageModel.setDeviceId(deviceId);
                packageModel.setUserId(SP_Utils.getString("usercode", ""));
                packageModel.setHeadType(49152);
                packageModel.setFrameType(167);
                packageModel.setPort(8);
                packageModel.setDeviceAddress(0);
                packageModel.setDeviceType(80);
                //数据为情景编号下标
                packageModel.setData(new byte[]{(byte) position});

                byte[] bytes = PackageParse.initPackageWithModel(packageModel);
                NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add cell's request (code 1) with RESULT_OK is handled. Its extras must carry
        // "model" and "position", or trim() throws.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String model = bundle.getString("model").trim();
            String position = bundle.getString("position").trim();

            // "0" chooses a zig scene, and position indexes the Host rows read here. Any other
            // value opens the air scene editor.
            if ("0".equals(model)) {
                Appdate.modelDevices.clear();
                List<Host> hosts = DataSupport.findAll(Host.class);
                // Refuses a host that already has more than 30 entries: 30 is still allowed, and
                // 31 is refused.
                if (getModelCount(hosts.get(Integer.parseInt(position)).getHost_code()) > 30) {
                    CustomToast.INSTANCE.showToast(ct, "该主机下情景已达上限");
                } else {
                    startActivity(new Intent(ct, SightAddInfoActivity.class).putExtra("where", "add").putExtra("hostId", hosts.get(Integer.parseInt(position)).getHost_code()));
                }
            } else {
                // Emptied so the new air scene starts with no actions.
                Appdate.airDevices.clear();
                startActivity(new Intent(ct, AirSightAddInfoActivity.class).putExtra("where", "add"));
            }
        }
    }

    /**
     * Counts list entries whose deviceId equals hostId. Entries from other hosts do not add to the
     * count.
     */
    private int getModelCount(String hostId) {
        int k = 0;
        for (int i = 0; i < list.size(); i++) {
            if (hostId.equals(list.get(i).getDeviceId())) {
                k++;
            }
        }
        return k;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onData from touching this finished screen's list and adapter.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
