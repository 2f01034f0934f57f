/*
 * Shows the scene bindings stored on a gateway for one device, and lets the user add, edit or
 * delete them. initView registers the callback `call` with MyApplication.MyCallBack and then calls
 * refresh, which builds a PackageModel and sends it through NettyClientManager on the networkIO
 * executor. Replies come back in call.onData, which rebuilds `list` and hands adapter updates to
 * runOnUiThread. MyAdapter shows one row per binding plus a trailing add row. Its row actions open
 * other activities, and their results in onActivityResult update rows or trigger a new refresh.
 * onDestroy unregisters the callback.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.lvtushiguang.widget.dialog.LoadingDailog;

import org.litepal.crud.DataSupport;

/**
 * Every request and child activity reuses the intent extras type, hostId, deviceAddress and
 * lonAddress, which initView reads once.
 */
public class AddSecurityActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddSecurityActivity";
    private RelativeLayout rl_back;
    /**
     * The device type string is compared against literal codes to choose the header icon, the row
     * texts and which query refresh sends.
     */
    private String type;
    private String name;
    private String hostId;
    /**
     * Must parse as an integer when getBindModel runs, and for type "171" it also indexes rfIcon1.
     */
    private String deviceAddress;
    /**
     * For non-RF types the text before "_" is a colon-separated list of decimal bytes and the text
     * after it is a number matched against binding indexes. For type "171" the whole string is
     * parsed as one byte.
     */
    private String lonAddress;
    private TextView tv_name;
    private ImageView iv_icon;
    private RecyclerView recyclerView;
    /**
     * delBindModel shows this dialog; it is dismissed by a 166 or 229 reply, or by onChange status
     * 2 or 3.
     */
    private LoadingDailog mLoadingDailog;
    /**
     * Holds the bindings from the latest 170 or 230 reply and is cleared at the start of each one;
     * the adapter shows these rows plus one add row.
     */
    private List<Model> list = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Indexed by deviceAddress for type "171", so that address must be 0, 1 or 2 or
     * setImageResource is never reached.
     */
    private int[] rfIcon1 = {R.drawable.euq_rfpbtn_white, R.drawable.euq_rfdoor_white, R.drawable.euq_rfsmock_white};
    /**
     * View work in every branch goes through runOnUiThread, while list itself is cleared and
     * filled directly inside onData.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel model) {
            // Frame 170 answers getBindModel; its payload is a run of fixed 58-byte binding
            // records.
            if (model.getFrameType() == 170) {
                list.clear();
                byte[] data = model.getData();
                // A payload that is empty or not a whole number of records leaves the list empty
                // instead of parsing part of it. For example, 116 bytes give two records, while
                // 100 bytes give none.
                if (data.length == 0 || data.length % 58 != 0) {
                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                    return;
                }
                for (int i = 0; i < data.length; i += 58) {
                    // A first byte of -1 (0xFF) marks an empty slot, so that record is skipped and
                    // the loop moves on 58 bytes.
                    if (-1 != data[i]) {
                        Model m = new Model();
                        // Record layout read below: byte 0 is the position, byte 1 indexes the
                        // sight icon table, bytes 2–13 are the name, byte 20 is the bind position,
                        // byte 21 is the model position, and later fields follow.
                        m.setPosition(toInt(new byte[]{data[i]}));
                        m.setIcon(toInt(new byte[]{data[i + 1]}));
                        byte[] buf = new byte[12];
                        for (int j = 0; j < 12; j++) {
                            buf[j] = data[j + i + 2];
                        }
                        try {
                            // All 12 bytes are decoded, so a shorter name keeps its padding. A
                            // 4-byte name followed by eight zero bytes becomes a string ending in
                            // eight NUL characters.
                            m.setName(new String(buf, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        m.setBindPosition(toInt(new byte[]{data[i + 20]}));
                        m.setModelPosition(toInt(new byte[]{data[i + 21]}));
                        // Builds a little-endian 16-bit value with byte 22 as the low byte and
                        // byte 23 as the high byte. For example, 0x08 and 0x01 give 0x0108 = 264,
                        // the code tested further down.
                        String s = "" + ((data[i + 23] << 8 & 0xff00) + ((data[i + 22] & 0xff)));
                        m.setDeviceType(s);

                        // Device address comes from bytes 24 (low) and 25 (high), decoded the same
                        // way.
                        s = "" + ((data[i + 25] << 8 & 0xff00) + ((data[i + 24] & 0xff)));
                        m.setDeviceAddress(s);
                        byte[] bytes = new byte[8];
                        System.arraycopy(data, i + 26, bytes, 0, 8);
                        s = "";
                        for (int j = 0; j < bytes.length; j++) {
                            if (j == 0) {
                                s += ((bytes[j] & 0xff));
                            } else {
                                s += (":" + (bytes[j] & 0xff));
                            }
                        }
                        // Byte 34 is the trigger index, and bytes 35–36 form the little-endian
                        // trigger value; for type "776" that value is stored in the scaled form
                        // decoded in onBindViewHolder.
                        m.setIndex(toInt(new byte[]{data[i + 34]}));
                        s = "" + ((data[i + 36] << 8 & 0xff00) + ((data[i + 35] & 0xff)));
                        m.setValue(s);
                        m.setSelect(false);
                        s = "";
                        // Bytes 37–57 (21 bytes, ending exactly at the 58-byte boundary) become
                        // comma-terminated decimals. For example, a record starting 1, 0, 255
                        // gives "1,0,255," followed by the rest.
                        for (int j = 0; j < 21; j++) {
                            s += (((data[i + 37 + j] & 0xff)) + ",");
                        }
                        m.setExecution(s);
                        // A binding whose own type is "264" is kept only when its index equals the
                        // number after "_" in lonAddress. For example, "1:2:3:4:5:6:7:8_2" keeps
                        // index 2 and drops the others.
                        if ("264".equals(m.getDeviceType())) {
                            String s1 = lonAddress.split("_")[1];
                            if (s1.equals("" + m.getIndex())) {
                                list.add(m);
                            }
                        } else {
                            list.add(m);
                        }
                    }
                }
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            } else if (model.getFrameType() == 166) {
                byte state = model.getData()[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == -1) {
                            CustomToast.INSTANCE.showToast(ct, "失败");
                        } else {
                            refresh();
                            CustomToast.INSTANCE.showToast(ct, "删除成功");
                        }
                        mLoadingDailog.dismiss();
                    }
                });
            } else if (model.getFrameType() == 229) {
                byte state = model.getData()[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == -1) {
                            CustomToast.INSTANCE.showToast(ct, "失败");
                        } else {
                            refresh();
                            CustomToast.INSTANCE.showToast(ct, "删除成功");
                        }
                        mLoadingDailog.dismiss();
                    }
                });
            } else if (model.getFrameType() == 230) {
                list.clear();
                byte[] data = model.getData();
                if (data.length == 0 || data.length % 44 != 0) {
                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                    return;
                }
                // The first 22 bytes match the 58-byte layout. Byte 22 is the long address and
                // bytes 23–43 are the 21 execution bytes.
                if (-1 != data[0]) {
                    Model m = new Model();
                    m.setPosition(toInt(new byte[]{data[0]}));
                    m.setIcon(toInt(new byte[]{data[1]}));
                    byte[] buf = new byte[12];
                    for (int j = 0; j < 12; j++) {
                        buf[j] = data[j + 2];
                    }
                    try {
                        m.setName(new String(buf, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    m.setBindPosition(toInt(new byte[]{data[20]}));
                    m.setModelPosition(toInt(new byte[]{data[21]}));
                    // Fixing the type at "171" makes iv_del route this row's delete through frame
                    // 229.
                    m.setDeviceType("171");
                    // The device address is taken from byte 1, the same byte used for the icon.
                    m.setDeviceAddress("" + toInt(new byte[]{data[1]}));
                    m.setLongAddress("" + toInt(new byte[]{data[22]}));
                    m.setSelect(false);
                    String s = "";
                    for (int j = 0; j < 21; j++) {
                        s += (((data[j + 23] & 0xff)) + ",");
                    }
                    m.setExecution(s);
                    list.add(m);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onChange(int sta) {
            runOnUiThread(() -> {
                switch (sta) {
                    case 1:
                        setWen();
                        break;
                    case 2:
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        mLoadingDailog.dismiss();
                        break;
                    case 3:
                        CustomToast.INSTANCE.showToast(ct, "失败");
                        mLoadingDailog.dismiss();
                        break;
                    case 4:
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        break;
                    default:
                        break;
                }
            });
        }
    };
    private TextView tv_wen;
    private TextView tv_sd;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.addsecurity_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        // Registering before refresh sends the first query means its reply already has a receiver.
        MyApplication.MyCallBack.getInstance().register(call);
        rl_back = findViewById(R.id.rl_back);
        tv_name = findViewById(R.id.tv_name);
        tv_wen = findViewById(R.id.tv_wen);
        tv_sd = findViewById(R.id.tv_sd);
        iv_icon = findViewById(R.id.iv_icon);
        recyclerView = findViewById(R.id.recyclerView);
        // These extras are read once here; later requests and child intents reuse the stored
        // fields rather than the intent.
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        hostId = getIntent().getStringExtra("hostId");
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        lonAddress = getIntent().getStringExtra("lonAddress");
        tv_name.setText(name);
        if ("264".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_switchpanel_white);
        } else if ("776".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_sencer_white);
        } else if ("777".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_bodyinfrared_white);
        } else if ("778".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_magneticdoor_white);
        } else if ("10".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_lock_white);
        } else if ("5000".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_airbox_white);
        } else if ("171".equals(type)) {
            iv_icon.setImageResource(rfIcon1[Integer.parseInt(deviceAddress)]);
        } else if ("781".equals(type)) {
            iv_icon.setImageResource(R.drawable.euq_small_watervalve_white);
        }
        mLoadingDailog = new LoadingDailog(this);
        // Issues the first query; the list stays empty until call.onData receives the reply.
        refresh();
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ct);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Adds a 20-pixel gap below every row, the add row included.
        recyclerView.addItemDecoration(new SpacesItemDecoration(20));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Fills or hides the temperature and humidity labels as soon as the views exist; onChange
        // status 1 runs it again.
        setWen();
    }

    /**
     * For type "776" this scans every stored Device with the same type and address and splits its
     * state "temp_hum". For example, state "15300_4500" shows 15300/100 − 128 = 25℃ and 45%.
     * Integer division truncates, so 15399 also gives 25℃. Other types hide both labels.
     */
    private void setWen() {
        if ("776".equals(type)) {
            tv_wen.setVisibility(View.VISIBLE);
            tv_sd.setVisibility(View.VISIBLE);
            List<Device> all = DataSupport.findAll(Device.class);
            for (Device d : all) {
                if ("776".equals(d.getDevice_type()) && deviceAddress.equals(d.getDevice_address())) {
                    String[] split = d.getState().split("_");
                    if (split.length == 2) {
                        tv_wen.setText(Integer.parseInt(split[0]) / 100 - 128 + "℃");
                        tv_sd.setText(Integer.parseInt(split[1]) / 100 + "%");
                    }
                }
            }
        } else {
            tv_wen.setVisibility(View.GONE);
            tv_sd.setVisibility(View.GONE);
        }
    }

    /**
     * Type "171" queries with frame 230; every other type, "776" included, queries with frame 170.
     */
    private void refresh() {
        if ("171".equals(type)) {
            getRFBindModel();
        } else if ("776".equals(type)) {
            getBindModel();
        } else {
            getBindModel();
        }
    }

    /**
     * Maps the types "264", "776", "777", "778" and "10" to 0–4, so any unlisted type also yields
     * 0, the same as "264".
     */
    private int setIcon(String type) {
        if ("264".equals(type)) {
            return 0;
        } else if ("776".equals(type)) {
            return 1;
        } else if ("777".equals(type)) {
            return 2;
        } else if ("778".equals(type)) {
            return 3;
        } else if ("10".equals(type)) {
            return 4;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * Sends frame 170 with a 12-byte payload: the type and the device address, each as the two
     * bytes from convertInt2, followed by eight long-address bytes.
     */
    private void getBindModel() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hostId);
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(49152);
                model.setFrameType(170);
                model.setPort(8);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                byte[] bs = PackageParse.convertInt2(Integer.parseInt(type));
                byte[] bytes = PackageParse.convertInt2(Integer.parseInt(deviceAddress));
                // Each colon-separated decimal is cast to a byte, so 255 becomes -1. Fewer than
                // eight parts leave trailing zeros, and more than eight throw
                // ArrayIndexOutOfBoundsException.
                String[] split = lonAddress.split("_");
                byte[] longAddress = new byte[8];
                String[] sp = split[0].split(":");
                for (int i = 0; i < sp.length; i++) {
                    longAddress[i] = (byte) (Integer.parseInt(sp[i]));
                }
                model.setData(new byte[]{bs[0], bs[1], bytes[0], bytes[1], longAddress[0], longAddress[1],
                        longAddress[2], longAddress[3], longAddress[4], longAddress[5], longAddress[6], longAddress[7]});
                byte[] bytes1 = PackageParse.initPackageWithModel(model);
                // The send runs on the networkIO thread, and the answer arrives later through
                // call.onData as frame 170.
                NettyClientManager.manager().sendMsg(bytes1, Constants.TCP_URL);
            }
        });
    }

    private void getRFBindModel() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostId);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(230);
            model.setPort(8);
            model.setDeviceAddress(0);
            model.setDeviceType(80);
            // Byte.parseByte accepts only −128..127, so an RF long address such as "200" throws
            // NumberFormatException on the network thread.
            model.setData(new byte[]{Byte.parseByte(lonAddress)});
            byte[] bytes1 = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(bytes1, Constants.TCP_URL);
        });
    }

    /**
     * Sends frame 229 for RF bindings and 166 otherwise. The dialog stays open until the delete
     * reply, or an offline or failed status, arrives. Only the low 8 bits of bindPosition are
     * sent.
     */
    private void delBindModel(final String devType, int bindPosition) {
        mLoadingDailog.setMessage("正在删除...");
        mLoadingDailog.show();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostId);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            if ("171".equals(devType)) {
                model.setFrameType(229);
            } else {
                model.setFrameType(166);
            }
            model.setPort(8);
            model.setDeviceAddress(0);
            // The long address is the text before the first "_", or the whole string when there is
            // none. For example, "1:2:3:4:5:6:7:8_2" sends "1:2:3:4:5:6:7:8".
            int i = lonAddress.indexOf("_");
            if (i != -1) {
                model.setLongAddress(lonAddress.substring(0, i));
            } else {
                model.setLongAddress(lonAddress);
            }
            model.setDeviceType(80);
            model.setData(new byte[]{(byte) bindPosition});
            byte[] bytes1 = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(bytes1, Constants.TCP_URL);
        });
    }

    /**
     * The trigger picked for the add row before any binding exists; -1 and "" mean none is picked.
     * A successful add (result code 2) clears it.
     */
    int requestIndex = -1;
    String requestValue = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from SetParameterActivity, code 2 from SightModelListActivity and code 3
        // from SetSecurityExecutionActivity.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    int p = Integer.parseInt(bundle.getString("position").trim());
                    // A position equal to list.size() is the add row, so the raw index and value
                    // are kept for the add request. Any other position edits that binding only in
                    // memory.
                    if (p == list.size()) {
                        requestIndex = Integer.parseInt(bundle.getString("requestIndex").trim());
                        requestValue = bundle.getString("requestValue").trim();
                    } else {
                        list.get(p).setIndex(Integer.parseInt(bundle.getString("requestIndex").trim()));
                        // the gateway keeps temperature as (t + 128) * 100 and humidity as h * 100
                        int v = Integer.parseInt(bundle.getString("requestValue").trim());
                        // Index values 1 and 2 count as temperature. For example, index 1 with
                        // value 25 stores 15300, and index 3 with value 45 stores 4500.
                        list.get(p).setValue("" + (list.get(p).getIndex() <= 2 ? (v + 128) * 100 : v * 100));
                    }
                    // A fresh adapter rebinds every row, so the add row picks up the new
                    // requestIndex and requestValue text.
                    adapter = new MyAdapter();
                    recyclerView.setAdapter(adapter);
                }
                break;
            case 2:
                // After a binding is added or changed, the pending trigger is cleared so the next
                // add row starts empty, and then the list is reloaded from the gateway.
                if (resultCode == RESULT_OK) {
                    requestIndex = -1;
                    requestValue = "";
                    refresh();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call the callback no longer receives frames, so replies that arrive late do
        // not reach this destroyed activity.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

    /**
     * Adapter positions 0 to list.size() − 1 are bindings and position list.size() is the add row.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ct).inflate(R.layout.addsecurity_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are recycled, so icons, delete visibility and row visibility are reset
            // first. Otherwise a row could keep a delete icon or hidden state from an earlier
            // binding.
            holder.iv_cf.setImageResource(R.drawable.sys_click);
            holder.iv_qj.setImageResource(R.drawable.sys_small_plus);
            holder.tv_qj.setText("点击添加");
            holder.iv_del.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            // Set only for type "776", whose trigger is chosen in SetParameterActivity before a
            // binding can be added.
            boolean isChange = false;
            if ("264".equals(type)) {
                holder.tv_cf.setText("点击执行");
                holder.iv_cf.setImageResource(R.drawable.sys_click);
            } else if ("777".equals(type)) {
                holder.tv_cf.setText("有人经过");
                holder.iv_cf.setImageResource(R.drawable.sys_fuc_passby);
            } else if ("778".equals(type)) {
                holder.tv_cf.setText("开启");
                holder.iv_cf.setImageResource(R.drawable.sys_fuc_dooropen);
            } else if ("776".equals(type)) {
                holder.tv_cf.setText("点击设置");
                isChange = true;
                // The row position goes out as a string and comes back in onActivityResult under
                // request code 1.
                holder.ll_cf.setOnClickListener(v -> startActivityForResult(new Intent(ct, SetParameterActivity.class)
                        .putExtra("position", "" + position), 1));
            } else if ("10".equals(type)) {
                holder.tv_cf.setText("开门");
            } else if ("781".equals(type)) {
                holder.tv_cf.setText("漏水");
            } else if ("5000".equals(type)) {
                holder.tv_cf.setText("点击设置");
            } else if ("171".equals(type)) {
                holder.tv_cf.setText("射频");
            }
            if (position == list.size()) {
                if (isChange) {
                    // Shows the pending trigger with the unscaled value the user entered, for
                    // example "温度高于25℃".
                    if (requestIndex != -1 && !TextUtils.isEmpty(requestValue)) {
                        if (1 == requestIndex) {
                            holder.tv_cf.setText("温度高于" + requestValue + "℃");
                        } else if (2 == requestIndex) {
                            holder.tv_cf.setText("温度低于" + requestValue + "℃");
                        } else if (3 == requestIndex) {
                            holder.tv_cf.setText("湿度高于" + requestValue + "%");
                        } else if (4 == requestIndex) {
                            holder.tv_cf.setText("湿度低于" + requestValue + "%");
                        }
                    }
                    holder.ll_add.setOnClickListener(v -> {
                        // For type "776" a trigger must be chosen first; without one only a toast
                        // is shown.
                        if (requestIndex == -1 || TextUtils.isEmpty(requestValue)) {
                            CustomToast.INSTANCE.showToast(ct, "请先选择触发方式");
                            return;
                        }
                        startActivityForResult(new Intent(ct, SightModelListActivity.class)
                                .putExtra("where", "add")
                                .putExtra("hostId", hostId)
                                .putExtra("deviceAddress", deviceAddress)
                                .putExtra("lonAddress", lonAddress)
                                .putExtra("type", type)
                                .putExtra("index", requestIndex + "")
                                .putExtra("value", requestValue), 2);
                    });
                } else {
                    // Waits for the result (code 2), so the list reloads after a binding is added.
                    holder.ll_add.setOnClickListener(v -> startActivityForResult(new Intent(ct, SightModelListActivity.class)
                            .putExtra("where", "add")
                            .putExtra("hostId", hostId)
                            .putExtra("deviceAddress", deviceAddress)
                            .putExtra("lonAddress", lonAddress)
                            .putExtra("type", type)
                            .putExtra("index", requestIndex + "")
                            .putExtra("value", requestValue), 2));
                }

                holder.ll_set.setOnClickListener(v -> CustomToast.INSTANCE.showToast(ct, "请先绑定情景"));
                // With at least one binding the add row sits at a position other than 0, so for
                // types other than "776" it is hidden. Those devices can add only while the list
                // is empty.
                if (!"776".equals(type) && position != 0) {
                    holder.itemView.setVisibility(View.GONE);
                }
            } else {
                Model m = list.get(position);
                // The icon byte indexes sight directly, so a value outside 0–14 throws during
                // binding.
                holder.iv_qj.setImageResource(sight[m.getIcon()]);
                holder.tv_qj.setText(m.getName());
                if (m.isSelect()) {
                    holder.iv_del.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_del.setVisibility(View.GONE);
                }
                // A long press clears every selection and then selects this row, so at most one
                // row shows its delete icon. Returning false leaves the press unconsumed.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        for (Model model : list) {
                            model.setSelect(false);
                        }
                        m.setSelect(true);
                        notifyDataSetChanged();
                        return false;
                    }
                });
                holder.iv_del.setOnClickListener(v -> {
                    // Rows built from frame 230 carry type "171", so they are deleted with frame
                    // 229; all others use 166.
                    delBindModel(m.deviceType, m.getBindPosition());
                });
                holder.ll_add.setOnClickListener(v -> {
                    // Uses the same request code 2 as adding, with where set to "change" and the
                    // binding's stored fields.
                    startActivityForResult(new Intent(ct, SightModelListActivity.class)
                            .putExtra("where", "change")
                            .putExtra("hostId", hostId)
                            .putExtra("deviceAddress", deviceAddress)
                            .putExtra("lonAddress", lonAddress)
                            .putExtra("type", type)
                            .putExtra("bindPosition", m.getBindPosition() + "")
                            .putExtra("position", m.getPosition() + "")
                            .putExtra("index", m.getIndex() + "")
                            .putExtra("value", m.getValue() + "")
                            .putExtra("execution", m.getExecution()), 2);
                });
                // Decodes the stored value. For example, 15300 with index 1 reads "温度高于25℃", and
                // 4500 with index 3 reads "湿度高于45%".
                if ("776".equals(type)) {
                    int index = m.getIndex();
                    String value = m.getValue();
                    if (1 == index) {
                        holder.tv_cf.setText("温度高于" + (Integer.valueOf(value) / 100 - 128) + "℃");
                    } else if (2 == index) {
                        holder.tv_cf.setText("温度低于" + (Integer.valueOf(value) / 100 - 128) + "℃");
                    } else if (3 == index) {
                        holder.tv_cf.setText("湿度高于" + Integer.valueOf(value) / 100 + "%");
                    } else if (4 == index) {
                        holder.tv_cf.setText("湿度低于" + Integer.valueOf(value) / 100 + "%");
                    }
                    // Rebinds ll_cf with this row's position so the result updates this binding
                    // under code 1.
                    holder.ll_cf.setOnClickListener(v -> {
                        startActivityForResult(new Intent(ct, SetParameterActivity.class)
                                .putExtra("position", position + ""), 1);
                    });
                }
                // The intent is built when the row is bound, so it carries the binding's values as
                // they were at that moment.
                Intent intent = new Intent(ct, SetSecurityExecutionActivity.class)
                        .putExtra("hostId", hostId)
                        .putExtra("deviceAddress", deviceAddress)
                        .putExtra("lonAddress", lonAddress)
                        .putExtra("type", type)
                        .putExtra("bindPosition", m.getBindPosition() + "")
                        .putExtra("position", m.getPosition() + "")
                        .putExtra("index", m.getIndex() + "")
                        .putExtra("value", m.getValue() + "")
                        .putExtra("execution", m.getExecution());
                holder.ll_set.setOnClickListener(v -> startActivityForResult(intent, 3));
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the add row, so the count is 1 even when no bindings exist.
            return list.size() + 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_cf;
            LinearLayout ll_set;
            ImageView iv_cf;
            TextView tv_cf;
            LinearLayout ll_add;
            ImageView iv_qj;
            TextView tv_qj;
            ImageView iv_del;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_cf = itemView.findViewById(R.id.ll_cf);
                ll_set = itemView.findViewById(R.id.ll_set);
                iv_cf = itemView.findViewById(R.id.iv_cf);
                tv_cf = itemView.findViewById(R.id.tv_cf);
                ll_add = itemView.findViewById(R.id.ll_add);
                iv_qj = itemView.findViewById(R.id.iv_qj);
                tv_qj = itemView.findViewById(R.id.tv_qj);
                iv_del = itemView.findViewById(R.id.iv_del);
            }
        }
    }

    //情景,储存图标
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
    //设备图标
    private int[] sight1 = {
            R.drawable.euq_switchpanel_white,
            R.drawable.euq_sencer_white,
            R.drawable.euq_magneticdoor_white,
            R.drawable.euq_bodyinfrared_white,
            R.drawable.euq_lock_white,
    };

    /**
     * One binding slot parsed from a 170 or 230 reply; select is only the on-screen delete marker
     * and is never sent.
     */
    public class Model {
        int icon;
        String name;
        int position;
        int bindPosition;
        int modelPosition;
        String deviceType;
        String deviceAddress;
        int index;
        String value;
        boolean select;
        String execution;
        String longAddress;

        public Model() {
        }

        public Model(int icon, String name, int position, int bindPosition, int modelPosition, String deviceType, String deviceAddress, String longAddress, int index, String value, boolean select, String execution) {
            this.icon = icon;
            this.name = name;
            this.position = position;
            this.bindPosition = bindPosition;
            this.modelPosition = modelPosition;
            this.deviceType = deviceType;
            this.deviceAddress = deviceAddress;
            this.longAddress = longAddress;
            this.index = index;
            this.value = value;
            this.select = select;
        }

        public String getExecution() {
            return execution;
        }

        public void setExecution(String execution) {
            this.execution = execution;
        }

        public String getLongAddress() {
            return longAddress;
        }

        public void setLongAddress(String longAddress) {
            this.longAddress = longAddress;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getBindPosition() {
            return bindPosition;
        }

        public void setBindPosition(int bindPosition) {
            this.bindPosition = bindPosition;
        }

        public int getModelPosition() {
            return modelPosition;
        }

        public void setModelPosition(int modelPosition) {
            this.modelPosition = modelPosition;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Adds space only below each row, measured in pixels.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    //小端字节序转 int
    public int toInt(byte[] data) {
        // Byte i is shifted left by 8·i, so {0x08, 0x01} gives 264. Every caller passes one byte,
        // so the result is 0–255, and 0xFF reads as 255 rather than -1.
        int res = 0;
        for (int i = 0; i < data.length; i++) {
            res += (data[i] & 0xff) << (i * 8);
        }
        return res;
    }
}
