/*
 * Asks the gateway for its scene table, shows the filled slots, sends one binding frame for the
 * tapped scene and waits for the gateway's answer. The callback is registered in setContentLayout,
 * before initData sends frame 162 on the network executor, so the reply cannot arrive with no
 * listener; onDestroy removes it. Replies come back through call.onData. Frame 162 fills the
 * scenes list on the UI thread, and frame 0xA9 or 0xE3 closes the screen on success. frame builds
 * the header both requests share, and bind builds the body from the intent extras.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择情景: lists the scenes of the sensor's gateway (frame 162) and binds the tapped one to the
 * sensor. The binding frame carries the record that the binding lists read back: the scene's
 * 20-byte record followed by the binding itself,
 * <ul>
 * <li>sensors: frame 0xA9, 58 bytes = scene + [bindPosition, scene position, type (2), address (2),
 * long address (8), trigger index, trigger value (2), 21 execution bytes] (as 0xA8 and reply 170);</li>
 * <li>RF (type 171): frame 0xE3, 44 bytes = scene + [bindPosition, scene position, RF slot,
 * 21 execution bytes] (as 0xE4 and reply 230).</li>
 * </ul>
 * bindPosition 0xFF asks the gateway for a new binding ("add"); "change" rebinds the given one.
 * The reply's first byte is -1 failed, -16 timeout, else the binding's position: RESULT_OK.
 */
public class SightModelListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Every extra arrives as a String and is turned into a number through number only when a frame
     * is built.
     */
    private String where, hostId, deviceAddress, lonAddress, type, index, value, bindPosition, position, execution;
    /**
     * Each element is one 20-byte scene record: byte 0 is its position, byte 1 its icon index, and
     * bytes 2 to 13 its name.
     */
    private final List<byte[]> scenes = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Indexed by a scene record's icon byte when a row is drawn.
     */
    private int[] sight = {
            R.drawable.scene_pet,
            R.drawable.scene_film,
            R.drawable.scene_work,
            R.drawable.scene_back,
            R.drawable.scene_leave,
            R.drawable.scene_romance,
            R.drawable.scene_getup,
            R.drawable.scene_clean,
            R.drawable.scene_lightsoff,
            R.drawable.scene_lightson,
            R.drawable.scene_sleep,
            R.drawable.scene_baby,
            R.drawable.scene_read,
            R.drawable.scene_happy,
            R.drawable.scene_game,
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.sightmodellist_activity);
        TitleUtils.setStatusTextColor(true, this);
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        where = intent.getStringExtra("where");
        hostId = intent.getStringExtra("hostId");
        deviceAddress = intent.getStringExtra("deviceAddress");
        lonAddress = intent.getStringExtra("lonAddress");
        type = intent.getStringExtra("type");
        index = intent.getStringExtra("index");
        value = intent.getStringExtra("value");
        bindPosition = intent.getStringExtra("bindPosition");
        position = intent.getStringExtra("position");
        execution = intent.getStringExtra("execution");
        listView = findViewById(R.id.listView);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, i, id) -> bind(scenes.get(i)));
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = frame(162, 8);
            model.setData(new byte[]{0});
            NettyClientManager.manager().sendMsg(PackageParse.initPackageWithModel(model), Constants.TCP_URL);
        });
    }

    private PackageModel frame(int frameType, int port) {
        // Every frame goes to the gateway named by hostId with the signed-in usercode; the list
        // request and both binding frames share these header values and differ only in frame type
        // and port.
        PackageModel model = new PackageModel();
        model.setDeviceId(hostId);
        model.setUserId(SP_Utils.getString("usercode", ""));
        model.setHeadType(49152);
        model.setFrameType(frameType);
        model.setPort(port);
        model.setDeviceAddress(0);
        model.setDeviceType(80);
        return model;
    }

    /**
     * Any unparsable or null string becomes 0, because trim on null throws a NullPointerException,
     * which is a RuntimeException; a missing bindPosition, for example, yields 0.
     */
    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The 21 execution bytes: those of the binding being changed, all 0 for a new one. */
    private byte[] execution() {
        byte[] exec = new byte[21];
        if ("change".equals(where) && execution != null) {
            String[] split = execution.split(",");
            // Each comma-separated value is parsed as a decimal number and cast to a byte; fewer
            // than 21 values leave trailing zeros, and extra values are dropped.
            for (int i = 0; i < split.length && i < 21; i++) {
                exec[i] = (byte) number(split[i]);
            }
        }
        return exec;
    }

    private void bind(byte[] scene) {
        // For "add", 0xFF lets the gateway choose the slot; for "change", the existing binding's
        // number is sent so that binding is the one rebound.
        int bind = "change".equals(where) ? number(bindPosition) : 0xFF;
        byte[] exec = execution();
        PackageModel model;
        byte[] body;
        if ("171".equals(type)) {
            model = frame(0xE3, 38);
            // The RF slot is lonAddress itself parsed as a number, so the body has 3 bytes and the
            // whole frame 20 + 3 + 21 = 44.
            body = new byte[]{(byte) bind, scene[0], (byte) number(lonAddress)};
        } else {
            model = frame(0xA9, 8);
            // lonAddress holds the ":"-separated long address, and for panels a key number after
            // "_", as in "1:2:3:4:5:6:7:8_2".
            String[] split = lonAddress.split("_");
            // A negative trigger index is raised to 0.
            int idx = Math.max(number(index), 0);
            int val = number(value);
            if ("264".equals(type)) {
                // a panel's bindings are per key: the key is the channel after "_"
                idx = split.length > 1 ? number(split[1]) : 0;
            } else if ("776".equals(type) && "add".equals(where)) {
                // a new trigger comes in ℃ or %; the gateway keeps temperature as (t + 128) * 100
                // and humidity as h * 100
                val = idx <= 2 ? (val + 128) * 100 : val * 100;
            } else if ("10".equals(type)) {
                // For type 10 the trigger index and value are both sent as zero.
                idx = 0;
                val = 0;
            }
            // Worked case for type "776" when adding, with index 1 and value 25: val = (25 + 128)
            // * 100 = 15300, which convertInt2 turns into the two value bytes; index 3 with value
            // 60 gives 6000 instead.
            byte[] t = PackageParse.convertInt2(number(type));
            byte[] a = PackageParse.convertInt2(number(deviceAddress));
            byte[] v = PackageParse.convertInt2(val);
            byte[] l = new byte[8];
            // Each ":" part is parsed as a decimal number; missing parts leave zeros, and parts
            // past the eighth are ignored.
            String[] sp = split[0].split(":");
            for (int i = 0; i < sp.length && i < 8; i++) {
                l[i] = (byte) number(sp[i]);
            }
            body = new byte[]{(byte) bind, scene[0], t[0], t[1], a[0], a[1],
                    l[0], l[1], l[2], l[3], l[4], l[5], l[6], l[7], (byte) idx, v[0], v[1]};
        }
        // The scene record comes first, then the binding body, then the 21 execution bytes, which
        // is the layout that the binding lists read back.
        byte[] data = new byte[20 + body.length + 21];
        System.arraycopy(scene, 0, data, 0, 20);
        System.arraycopy(body, 0, data, 20, body.length);
        System.arraycopy(exec, 0, data, 20 + body.length, 21);
        model.setData(data);
        showLoadingDialog("正在绑定...");
        // The send runs off the UI thread; its outcome arrives later through call.onData, which
        // also closes the dialog.
        AppExecutors.getInstance().networkIO().execute(() ->
                NettyClientManager.manager().sendMsg(PackageParse.initPackageWithModel(model), Constants.TCP_URL));
    }

    private static String name(byte[] scene) {
        // The name ends at the first zero byte or after 12 bytes, whichever comes first; a 6-byte
        // name at offsets 2 to 7 followed by 0 gives end 8 and a length of 6.
        int end = 2;
        while (end < 14 && scene[end] != 0) {
            end++;
        }
        return new String(scene, 2, end - 2, StandardCharsets.UTF_8);
    }

    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel model) {
            // Only the table from this screen's own gateway is taken; other gateways' replies are
            // ignored.
            if (model.getFrameType() == 162 && model.getDeviceId().equals(hostId)) {
                byte[] data = model.getData();
                dismissLoadingDialog();
                // A length that is not a whole number of records is dropped; the dialog is already
                // closed, so the list just stays as it was.
                if (data.length % 20 != 0) {
                    return;
                }
                List<byte[]> found = new ArrayList<>();
                for (int i = 0; i < data.length; i += 20) {
                    // A position byte of 0xFF marks an empty slot and is skipped.
                    if ((data[i] & 0xff) != 0xff) {
                        byte[] scene = new byte[20];
                        System.arraycopy(data, i, scene, 0, 20);
                        found.add(scene);
                    }
                }
                runOnUiThread(() -> {
                    // Records are merged by position on the UI thread, so a repeated reply adds
                    // only slots not yet listed and never duplicates a row.
                    for (byte[] scene : found) {
                        boolean has = false;
                        for (byte[] s : scenes) {
                            has |= s[0] == scene[0];
                        }
                        if (!has) {
                            scenes.add(scene);
                        }
                    }
                    adapter.notifyDataSetChanged();
                });
            } else if (model.getFrameType() == 0xA9 || model.getFrameType() == 0xE3) {
                // An empty reply is treated the same as the failure byte -1.
                byte b = model.getData().length == 0 ? -1 : model.getData()[0];
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct, "绑定失败");
                    } else if (b == -16) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "绑定成功");
                        // Only success closes the screen; failure and timeout keep it open for
                        // another tap.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onChange(int code) {
            runOnUiThread(() -> {
                // Codes 2 and 3 end the wait with their own message; any other code leaves the
                // dialog showing.
                if (code == 2 || code == 3) {
                    dismissLoadingDialog();
                    CustomToast.INSTANCE.showToast(ct, code == 2 ? "网关不在线" : "失败");
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return scenes.size();
        }

        @Override
        public Object getItem(int i) {
            return scenes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ct).inflate(R.layout.sightmodellist_item, parent, false);
            }
            byte[] scene = scenes.get(i);
            // Masked to 0 through 255; an icon byte past the end of sight passes resource 0, so
            // the row shows no icon.
            int icon = scene[1] & 0xff;
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(icon < sight.length ? sight[icon] : 0);
            ((TextView) view.findViewById(R.id.tv_name)).setText(name(scene));
            // The check mark appears only when changing, on the record whose position matches the
            // "position" extra; "3", for example, marks the record whose byte 0 is 3.
            boolean current = "change".equals(where) && number(position) == (scene[0] & 0xff);
            view.findViewById(R.id.tv_check).setVisibility(current ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
