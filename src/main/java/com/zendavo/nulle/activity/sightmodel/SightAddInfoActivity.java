/*
 * Builds or edits a scene kept by one gateway. The gateway's devices of a few types are listed,
 * and each row's check box adds or removes an entry, keyed by long address, in entries. The row's
 * switch picks whether that entry turns the device on or off. Edit mode preloads entries from
 * Appdate.modelDevices and the scene fields from the extras. Save encodes the scene with
 * ScenceHelper.initSceneData and sends it through NettyClientManager on a network thread. The
 * reply comes back through the MyCallBack listener that initData registers and onDestroy removes.
 */
package com.zendavo.nulle.activity.sightmodel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.ModelDevice;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.packageParse.ScenceHelper;
import com.zendavo.nulle.packageParse.ScenceModel;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加/编辑情景 of one gateway (extra hostId): name, icon (a tap takes the next one) and which of
 * the gateway's devices the scene switches on or off. Edit ("where" "edit") starts from the extras
 * and Appdate.modelDevices; save sends frame 0xA5 with the scene (index 0xFF for a new one).
 */
public class SightAddInfoActivity extends BaseActivity {
    /** the scene icons, by icon index */
    public static final int[] ICONS = {R.drawable.scene_pet, R.drawable.scene_film, R.drawable.scene_work, R.drawable.scene_back,
            R.drawable.scene_leave, R.drawable.scene_romance, R.drawable.scene_getup, R.drawable.scene_clean,
            R.drawable.scene_lightsoff, R.drawable.scene_lightson, R.drawable.scene_sleep, R.drawable.scene_baby,
            R.drawable.scene_read, R.drawable.scene_happy, R.drawable.scene_game};
    /**
     * Only devices of these types are offered; entry() treats "259" and "266" as on/off types and
     * the rest as level types.
     */
    private static final List<String> TYPES = Arrays.asList("259", "260", "512", "514", "266");
    private EditText et_name;
    private ImageView iv_icon;
    private String hostId;
    /**
     * "255" for a new scene, which is the index 0xFF of the class comment; in edit mode, the
     * scene's own index from the extras.
     */
    private String index;
    private int icon;
    /**
     * The week, hour and minutes values are passed unchanged from the extras into the saved scene;
     * this screen shows them but does not edit them.
     */
    private String week;
    private String hour;
    private String minutes;
    /** the gateway's devices a scene can set */
    private final List<Device> devices = new ArrayList<>();
    /** the scene's entries by long address, in order */
    private final Map<String, ModelDevice> entries = new LinkedHashMap<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.sight_add_info_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        et_name = findViewById(R.id.et_name);
        iv_icon = findViewById(R.id.iv_icon);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        iv_icon.setOnClickListener(v -> {
            // Wraps around, so with the 15 icons a tap on index 14 gives 0.
            icon = (icon + 1) % ICONS.length;
            iv_icon.setImageResource(ICONS[icon]);
        });
    }

    @Override
    public void initData() {
        boolean edit = "edit".equals(getIntent().getStringExtra("where"));
        ((TextView) findViewById(R.id.tv_title)).setText(edit ? R.string.scene_edit_title : R.string.scene_add_title);
        hostId = getIntent().getStringExtra("hostId");
        index = edit ? getIntent().getStringExtra("index") : "255";
        // The modulo maps a stored index past the table back into it; for example, "17" becomes 2.
        icon = Integer.parseInt(extra("icon", "0")) % ICONS.length;
        week = extra("week", "0");
        hour = extra("hour", "0");
        minutes = extra("minutes", "0");
        et_name.setText(extra("name", ""));
        iv_icon.setImageResource(ICONS[icon]);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.scene_time, hour, minutes, week));
        // Entries are seeded before the list is built so each row's check box can show membership;
        // an entry whose device is not listed below is still sent on save.
        for (ModelDevice device : Appdate.modelDevices) {
            entries.put(device.getLong_address(), device);
        }
        for (Device device : DataSupport.findAll(Device.class)) {
            // Keeps only devices of this gateway whose type is in TYPES.
            if (device.getHost_code().equals(hostId) && TYPES.contains(device.getDevice_type())) {
                devices.add(device);
            }
        }
        ((ListView) findViewById(R.id.listview)).setAdapter(new DeviceAdapter());
        // Registered here and removed in onDestroy, so replies reach this screen only while it
        // exists.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    /**
     * Returns def when the intent has no such extra, which is the case in add mode.
     */
    private String extra(String key, String def) {
        String value = getIntent().getStringExtra(key);
        return value == null ? def : value;
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        // An empty or blank name stops the save before anything is encoded or sent.
        if (TextUtils.isEmpty(name)) {
            CustomToast.INSTANCE.showToast(ct, "请输入情景名称");
            return;
        }
        // Built on the calling thread from a copy of entries' values, in insertion order; later
        // toggles replace map entries rather than change this list.
        byte[] data = ScenceHelper.initSceneData(new ScenceModel(index, "" + icon, name, week, hour, minutes,
                new ArrayList<>(entries.values())));
        // Closed again by the callback, in onChange or when a frame of type 165 arrives.
        showLoadingDialog();
        // The send runs on the network executor, off the UI thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostId);
            // The user code comes from preferences and is "" when none is stored.
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            // 165 is the 0xA5 frame of the class comment; onData only reacts to replies with the
            // same frame type.
            model.setFrameType(165);
            model.setPort(8);
            model.setDeviceAddress(0);
            model.setDeviceType(80);
            model.setData(data);
            NettyClientManager.manager().sendMsg(PackageParse.initPackageWithModel(model), Constants.TCP_URL);
        });
    }

    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(int state) {
            dismissLoadingDialog();
            // States 2 and 3 show a message; any other state only closes the dialog.
            if (state == 2) {
                CustomToast.INSTANCE.showToast(ct, "网关不在线");
            } else if (state == 3) {
                CustomToast.INSTANCE.showToast(ct, "失败");
            }
        }

        @Override
        public void onData(PackageModel data) {
            // Other frame types are ignored, so unrelated traffic leaves the dialog open.
            if (data.getFrameType() != 165) {
                return;
            }
            dismissLoadingDialog();
            // The reply's first byte is the result: -1 (0xFF) shows a failure, -16 (0xF0) a
            // timeout, and any other value counts as success.
            byte b = data.getData()[0];
            if (b == -1) {
                CustomToast.INSTANCE.showToast(ct, "保存失败");
            } else if (b == -16) {
                CustomToast.INSTANCE.showToast(ct, "超时");
            } else {
                CustomToast.INSTANCE.showToast(ct, "保存成功");
                // finish is posted through runOnUiThread.
                runOnUiThread(() -> finish());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the callback first stops replies from reaching a finished screen.
        MyApplication.MyCallBack.getInstance().unRegister(call);
        super.onDestroy();
    }

    /**
     * One row per device in devices; each row's checked and switch states are rebuilt from entries
     * on every bind.
     */
    class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ct).inflate(R.layout.sight_add_info_item, parent, false);
            }
            Device device = devices.get(i);
            CheckBox cb_add = view.findViewById(R.id.cb_add);
            Switch sw_state = view.findViewById(R.id.sw_state);
            ModelDevice entry = entries.get(device.getLong_address());
            // Clears the old listeners before setChecked, so restoring a recycled row's state does
            // not fire the previous row's listener and change entries.
            cb_add.setOnCheckedChangeListener(null);
            sw_state.setOnCheckedChangeListener(null);
            cb_add.setText(device.getNickname());
            cb_add.setChecked(entry != null);
            // The switch shows on for a device not yet in the scene, and for an entry whose state
            // is anything but "0".
            sw_state.setChecked(entry == null || !"0".equals(entry.getState()));
            cb_add.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    // A newly checked device takes the switch's current position as its on or off
                    // action.
                    entries.put(device.getLong_address(), entry(device, sw_state.isChecked()));
                } else {
                    entries.remove(device.getLong_address());
                }
            });
            sw_state.setOnCheckedChangeListener((b, on) -> {
                // The switch only updates a device already in the scene; on an unchecked row it
                // just waits for the check box.
                if (entries.containsKey(device.getLong_address())) {
                    entries.put(device.getLong_address(), entry(device, on));
                }
            });
            return view;
        }
    }

    /** The scene entry that sets the device on (on/off 1, level 100) or off, at once. */
    private ModelDevice entry(Device device, boolean on) {
        // For example, "259" switched on gives "1", "260" switched on gives "100", and any type
        // switched off gives "0".
        String state = on ? ("259".equals(device.getDevice_type()) || "266".equals(device.getDevice_type()) ? "1" : "100") : "0";
        return new ModelDevice("0", device.getDevice_address(), device.getLong_address(), device.getDevice_type(), state,
                device.getNickname(), hostId);
    }
}
