/*
 * Lists the Zigbee nodes a gateway reports and lets the user open its search window, close it, or
 * act on a node. While the screen is resumed, a task repeats every 5 s and sends frame 177 to
 * hosts[hostIndex]. Replies reach the registered callback's onData, which decodes 16-byte records
 * into Device rows, drops rows that hasTheDevice rejects, filters the rest by the "type" extra and
 * refreshes the grid. The start and stop buttons send frames 176 and 178; a successful 176 reply
 * runs a 60 s countdown and locks the gateway chooser. Long-press results (request 1, then 3) and
 * the gateway picker (request 2) all work on the shared list, hostIndex and mPosition.
 */
package com.zendavo.nulle.activity.adddevice;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.SettingStateActivity;
import com.zendavo.nulle.activity.sightmodel.SetHostActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.lvtushiguang.widget.intro.SlipPageIntroView;

import org.litepal.crud.DataSupport;

/**
 * Handles clicks for the four views wired in initData; grid rows get their own tap and long-press
 * listeners in MyAdapter.
 */
public class AddZigbeeDeviceActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_back;
    RelativeLayout rl_chenge;
    TextView tv_time;
    TextView tv_start;
    TextView tv_center;
    GridView gridView;
    /**
     * Rows shown in the grid, in arrival order. The adapter, the frame 6 reply and
     * onActivityResult all address rows by their index here.
     */
    List<Device> list = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Filter taken from the "type" extra. "0" accepts every decoded row, "1" accepts a per-branch
     * subset in onData, and any other value accepts only rows whose device_type string equals it.
     */
    private String types;
    /**
     * Gateways read from the database once, in initView. hostIndex indexes into this list.
     */
    private List<Host> hosts;
    /**
     * The 5 s poll: the task and its handle are always cancelled together before a new pair is
     * scheduled.
     */
    private ScheduledFuture<?> scheduledFuture;
    private TimerTask timerTask;
    /**
     * The one-second countdown started by a successful 176 reply. It is cancelled by a 178 reply,
     * by reaching zero, or in onDestroy.
     */
    private TimerTask countdownTask;
    private ScheduledFuture<?> countdownFuture;
    /**
     * Which gateway every frame 177, 176 and 178 is sent to, and which gateway hasTheDevice
     * accepts rows from. It changes only through the picker result (request 2).
     */
    private int hostIndex = 0;
    /**
     * Seconds left in the search countdown. It is written by the countdown tick and by the UI
     * runnable it posts. It is reset to 60 on each successful start, and set to -1 once the stop
     * frame has gone out.
     */
    private int time = 60;
    private SlipPageIntroView mIntro;

    private static final String TAG = "AddZigbeeDeviceActivity";
    /**
     * Row index, as a string, returned by the long-press screen. It is kept so that the later
     * frame 6 reply can find the row it changed.
     */
    private String mPosition;
    String familyId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_addzigbeedevice);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        rl_chenge = findViewById(R.id.rl_chenge);
        tv_time = findViewById(R.id.tv_time);
        tv_start = findViewById(R.id.tv_start);
        tv_center = findViewById(R.id.tv_center);
        gridView = findViewById(R.id.gridView);
        familyId = SP_Utils.getString("familyId", "");
        // Registered here and unregistered in onDestroy, so onData can touch list and the views
        // only while the activity exists.
        MyApplication.MyCallBack.getInstance().register(call);
        types = getIntent().getStringExtra("type");
        // Read once. A gateway added while this screen stays alive is not seen until the screen is
        // created again.
        hosts = DataSupport.findAll(Host.class);
        mIntro = findViewById(R.id.intro);
        // The intro shows a single page.
        int[] array = {R.drawable.guide_equ_add};
        mIntro.setDate(array);
        // Tapping next hides the intro and stores false, so later visits skip it.
        mIntro.setOnClickNextListener(v -> {
            mIntro.setVisibility(View.GONE);
            SP_Utils.saveBoolean("not_sure_intro_3", false);
        });
        // The preference defaults to true, so the intro appears until the user has dismissed it
        // once.
        if (SP_Utils.getBoolean("not_sure_intro_3", true))
            mIntro.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
        // The search countdown must not outlive the screen.
        if (null != countdownFuture) {
            countdownFuture.cancel(true);
        }
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        rl_chenge.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_center.setOnClickListener(this);
        // The adapter reads list directly. Every change to list therefore needs
        // notifyDataSetChanged to show.
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An earlier poll is cancelled first, so a second resume cannot leave two loops sending
        // frame 177.
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != scheduledFuture) {
            scheduledFuture.cancel(true);
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
               findDevice();
            }
        };
        // An initial delay of 0 sends the first request at once. Fixed delay counts 5000 ms from
        // the end of each run, and run only queues the send on networkIO, so requests go out about
        // every 5 s.
        scheduledFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(timerTask, 0, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != timerTask) {
            // Polling runs only while the screen is in the foreground. The search countdown is not
            // touched here and keeps running.
            timerTask.cancel();
            timerTask = null;
        }
        if (null != scheduledFuture) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * Asks gateway hosts[hostIndex] for its node list with frame 177, and the answer arrives in
     * onData. Does nothing when there is no gateway.
     */
    private void findDevice(){
        if (null == hosts || hosts.size() == 0) return;
        // The scheduled task only queues this runnable. The send itself runs on the network
        // executor and reads hostIndex at that moment.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hosts.get(hostIndex).getHost_code());
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(49152);
                // findDevice (177), startSearch (176) and stopSearch (178) build identical frames
                // except for this frame type: same head type, port 38, address 0, device type 80
                // and the one-byte payload {0}.
                model.setFrameType(177);
                model.setPort(38);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{0});
                byte[] req = PackageParse.initPackageWithModel(model);
                // The send returns nothing. The gateway's answer comes back through the callback's
                // onData as a frame of the same type.
                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
            }
        });
    }

    /**
     * Sends frame 176 to hosts[hostIndex]. There is no empty check here; the only caller, the
     * start button in onClick, checks hosts.size() first. The reply is handled in onData, which
     * starts the countdown on success.
     */
    private void startSearch(){
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hosts.get(hostIndex).getHost_code());
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(49152);
                model.setFrameType(176);
                model.setPort(38);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{0});
                byte[] req = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
            }
        });
    }

    /**
     * Sends frame 178 to hosts[hostIndex]. It is called by the stop button and by the countdown
     * tick at zero. The reply in onData restores the start button and unlocks the gateway chooser.
     */
    private void stopSearch(){
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hosts.get(hostIndex).getHost_code());
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(49152);
                model.setFrameType(178);
                model.setPort(38);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{0});
                byte[] req = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_chenge:
                // The gateway picker opens only when a gateway exists, and its choice returns as
                // request 2. rl_chenge is made unclickable during a search countdown, so the
                // gateway cannot change mid-search.
                if (hosts.size() > 0)
                    startActivityForResult(new Intent(ct, SetHostActivity.class), 2);
                else CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                break;
            case R.id.tv_start: {
                if (hosts.size() > 0) {
                    // The loading dialog is dismissed when the 176 reply arrives in onData.
                    showLoadingDialog();
                    startSearch();
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }
            }
            break;
            case R.id.tv_center: {
                if (hosts.size() > 0) {
                    // Same pattern as start. The 178 reply dismisses the dialog and resets the
                    // buttons.
                    showLoadingDialog();
                    stopSearch();
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }
            }
            break;
        }
    }

    /**
     * Sends frame 6 for list[position] to that row's own gateway (its host_code). The reply in
     * onData updates the row at mPosition, so onActivityResult sets mPosition before calling this.
     */
    private void changeDeviceType(int position) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(list.get(position).getHost_code());
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(6);
            // The payload encodes the current type: a 259 row sends {0, 1}, and any other row
            // sends {0, 0}. On success the frame 6 reply swaps the row between 259 and 265.
            if (259 == Integer.parseInt(list.get(position).getDevice_type())) {
                model.setData(new byte[]{0, 1});
            } else {
                model.setData(new byte[]{0, 0});
            }
            // Expects a long address with a "_n" channel suffix, as the per-channel branches of
            // onData produce. Example: "1:2:3:4:5:6:7:8_1" splits into the address
            // "1:2:3:4:5:6:7:8" and channel 1, which maps to port 18. Channels 0 and 2 map to 8
            // and 28, and other channel numbers are used as the port unchanged.
            String[] ss = list.get(position).getLong_address().split("_");
            int port = Integer.parseInt(ss[1]);
            if (port == 0) {
                port = 8;
            } else if (port == 1) {
                port = 18;
            } else if (port == 2) {
                port = 28;
            }
            String addr = ss[0];
            model.setPort(port);
            model.setDeviceAddress(Integer.parseInt(list.get(position).getDevice_address()));
            model.setLongAddress(addr);
            model.setDeviceType(Integer.parseInt(list.get(position).getDevice_type()));
            byte[] req = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
        });
    }

    /**
     * Grid adapter over list. The position passed to getView is the list index, and the long-press
     * screen receives it back as "position".
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered. Recycled rows keep their
            // ViewHolder in the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ct).inflate(R.layout.equipmentgridview_item, null);
                holder.iv_image = view.findViewById(R.id.iv_image);
                holder.tv_name = view.findViewById(R.id.tv_name);
                holder.tv_address = view.findViewById(R.id.tv_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Device device = list.get(i);
            // The icon and label are chosen by device_type. For graded types, device_small_type
            // "0", "1" or any other value picks one of three labels; for type 10 only "0" versus
            // anything else matters.
            if ("259".equals(device.getDevice_type())) {
                if ("0".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light);
                    holder.tv_name.setText("普通灯");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light_vip);
                    holder.tv_name.setText("中级灯");
                } else {
                    holder.iv_image.setImageResource(R.drawable.euq_light_vip);
                    holder.tv_name.setText("高级灯");
                }
            } else if ("265".equals(device.getDevice_type())) {
                if ("0".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light);
                    holder.tv_name.setText("控制面板");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light_vip);
                    holder.tv_name.setText("中级控制面板");
                } else {
                    holder.iv_image.setImageResource(R.drawable.euq_light_vip);
                    holder.tv_name.setText("高级控制面板");
                }
            } else if ("260".equals(device.getDevice_type())) {
                if ("0".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light_remote);
                    holder.tv_name.setText("调光灯");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.euq_light_remote_vip);
                    holder.tv_name.setText("中级调光灯");
                } else {
                    holder.iv_image.setImageResource(R.drawable.euq_light_remote_vip);
                    holder.tv_name.setText("高级调光灯");
                }
            } else if ("512".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.equ_small_curtain);
                if ("0".equals(device.getDevice_small_type())) {
                    holder.tv_name.setText("普通窗帘");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.tv_name.setText("中级窗帘");
                } else {
                    holder.tv_name.setText("高级窗帘");
                }
            } else if ("10".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.equ_small_euq_lock);
                if ("0".equals(device.getDevice_small_type())) {
                    holder.tv_name.setText("普通门锁");
                } else {
                    holder.tv_name.setText("高级门锁");
                }
            } else if ("264".equals(device.getDevice_type())) {
                if ("0".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.equ_small_switchpanel);
                    holder.tv_name.setText("普通情景面板");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.iv_image.setImageResource(R.drawable.equ_small_switchpanel);
                    holder.tv_name.setText("中级情景面板");
                } else {
                    holder.iv_image.setImageResource(R.drawable.equ_small_switchpanel);
                    holder.tv_name.setText("高级情景面板");
                }
            } else if ("776".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_sencer);
                holder.tv_name.setText("温湿度传感器");
            } else if ("777".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_bodyinfrared);
                holder.tv_name.setText("人体红外");
            } else if ("778".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_magneticdoor);
                holder.tv_name.setText("门磁");
            } else if ("516".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.equ_small_curtain);
                if ("0".equals(device.getDevice_small_type())) {
                    holder.tv_name.setText("窗帘面板");
                } else if ("1".equals(device.getDevice_small_type())) {
                    holder.tv_name.setText("中级窗帘面板");
                } else {
                    holder.tv_name.setText("高级窗帘面板");
                }
            } else if ("781".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_small_watervalve);
                holder.tv_name.setText("水阀");
            } else if ("514".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_pus_window);
                holder.tv_name.setText("推窗器");
            } else if ("266".equals(device.getDevice_type())) {
                holder.iv_image.setImageResource(R.drawable.euq_socket_vip);
                holder.tv_name.setText("插座");
            } else {
                // Any device_type not matched above gets the generic icon and label.
                holder.iv_image.setImageResource(R.drawable.euq_nomal);
                holder.tv_name.setText("未知设备");
            }
            // Shows the stored long address as is, including any "_n" channel suffix.
            holder.tv_address.setText(device.getLong_address());
            // A tap sends frame 2 straight to the row's gateway for the types handled below. Each
            // type uses its own payload and port, and other types send nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String device_type = device.getDevice_type();
                    if ("259".equals(device_type)) {
                        AppExecutors.getInstance().networkIO().execute(() -> {
                            PackageModel model = new PackageModel();
                            model.setDeviceId(device.getHost_code());
                            model.setUserId(SP_Utils.getString("usercode", ""));
                            model.setHeadType(49152);
                            model.setFrameType(2);
                            model.setData(new byte[]{0, 2});
                            // Same suffix-to-port mapping as changeDeviceType: "_0"→8, "_1"→18,
                            // "_2"→28. The frame carries the address without the suffix.
                            String[] ss = device.getLong_address().split("_");
                            int port = Integer.parseInt(ss[1]);
                            if (port == 0) {
                                port = 8;
                            } else if (port == 1) {
                                port = 18;
                            } else if (port == 2) {
                                port = 28;
                            }
                            String addr = ss[0];
                            model.setPort(port);
                            model.setDeviceAddress(Integer.parseInt(device.getDevice_address()));
                            model.setLongAddress(addr);
                            model.setDeviceType(Integer.parseInt(device.getDevice_type()));
                            byte[] req = PackageParse.initPackageWithModel(model);
                            NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
                        });
                    } else if ("260".equals(device_type)) {
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                PackageModel model = new PackageModel();
                                model.setDeviceId(device.getHost_code());
                                model.setUserId(SP_Utils.getString("usercode", ""));
                                model.setHeadType(49152);
                                model.setFrameType(2);
                                // nextInt(101) gives 0 to 100 inclusive, placed in the first
                                // payload byte. Port 8 is fixed, and the long address is sent
                                // unsplit.
                                model.setData(new byte[]{(byte) new Random().nextInt(101), 0});
                                String device_address = device.getDevice_address();
                                model.setPort(8);
                                model.setDeviceAddress(Integer.parseInt(device_address));
                                model.setLongAddress(device.getLong_address());
                                model.setDeviceType(Integer.parseInt(device.getDevice_type()));
                                byte[] req = PackageParse.initPackageWithModel(model);
                                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
                            }
                        });
                    } else if ("512".equals(device_type)) {
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                PackageModel model = new PackageModel();
                                model.setDeviceId(device.getHost_code());
                                model.setUserId(SP_Utils.getString("usercode", ""));
                                model.setHeadType(49152);
                                model.setFrameType(2);
                                // Same random first byte as type 260, but on fixed port 18 and
                                // with the long address unsplit.
                                model.setData(new byte[]{(byte) new Random().nextInt(101), 0});
                                String device_address = device.getDevice_address();
                                model.setPort(18);
                                model.setDeviceAddress(Integer.parseInt(device_address));
                                model.setLongAddress(device.getLong_address());
                                model.setDeviceType(Integer.parseInt(device.getDevice_type()));
                                byte[] req = PackageParse.initPackageWithModel(model);
                                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
                            }
                        });
                    } else if ("264".equals(device_type) || "265".equals(device_type) || "516".equals(device_type)) {
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                PackageModel model = new PackageModel();
                                model.setDeviceId(device.getHost_code());
                                model.setUserId(SP_Utils.getString("usercode", ""));
                                model.setHeadType(49152);
                                model.setFrameType(2);
                                // These three types share payload {0, 0} and port 8 whatever the
                                // channel suffix. Only the address before "_" is sent.
                                model.setData(new byte[]{0, 0});
                                String[] ss = device.getLong_address().split("_");
                                int port = 8;
                                String addr = ss[0];
                                model.setPort(port);
                                model.setDeviceAddress(Integer.parseInt(device.getDevice_address()));
                                model.setLongAddress(addr);
                                model.setDeviceType(Integer.parseInt(device.getDevice_type()));
                                byte[] req = PackageParse.initPackageWithModel(model);
                                NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
                            }
                        });
                    } else if ("781".equals(device_type)) {
                        AppExecutors.getInstance().networkIO().execute(() -> {
                            PackageModel model = new PackageModel();
                            model.setDeviceId(device.getHost_code());
                            model.setUserId(SP_Utils.getString("usercode", ""));
                            model.setHeadType(49152);
                            model.setFrameType(2);
                            Integer state = Integer.parseInt(device.getState());
                            // The payload is the fixed {0, 2}; the parsed state is not placed in
                            // the frame.
                            model.setData(new byte[]{0, 2});
                            model.setPort(8);
                            model.setDeviceAddress(Integer.parseInt(device.getDevice_address()));
                            model.setLongAddress(device.getLong_address());
                            model.setDeviceType(Integer.parseInt(device.getDevice_type()));
                            byte[] req = PackageParse.initPackageWithModel(model);
                            NettyClientManager.manager().sendMsg(req, Constants.TCP_URL);
                        });
                    }
                    // The shake runs on every tap, including for types that send no frame.
                    amin(view);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Opens AddDeviceToHomeActivity as request 1 with this row's list index and
                    // type. Its result ("code" and "position") is handled in onActivityResult.
                    startActivityForResult(new Intent(ct, AddDeviceToHomeActivity.class).putExtra("position", "" + i).putExtra("type", "" + device.getDevice_type()), 1);
                    // Consumed, so the tap handler does not also drive the device.
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Caches the three child views of a grid row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView iv_image;
        public TextView tv_name;
        public TextView tv_address;
    }

    /**
     * Reads the bytes as an unsigned little-endian number, with the first byte lowest. Example:
     * {0x03, 0x01} gives 0x03 + (0x01 << 8) = 0x0103 = 259. A one-byte array gives 0 to 255; four
     * or more bytes can overflow int.
     */
    public int toInt(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;

        for (int i = 0; i < bRefArr.length; i++) {
            bLoop = bRefArr[i];
            iOutcome += (bLoop & 0xFF) << (8 * i);
        }
        return iOutcome;
    }

    /**
     * Callback registered in initView. onChange receives status codes and onData receives parsed
     * frames. Both post their UI work with runOnUiThread.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes 2, 3 and 4 each show a toast; any other code is ignored.
                    switch (type) {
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
                }
            });
        }

        @Override
        public void onData(PackageModel model) {
            // Dispatches on frame type: 177 is the node list, 176 the start reply, 178 the stop
            // reply, and 6 the type-change reply. Other frame types are ignored.
            if (model.getFrameType() == 177) {
                byte[] bytes = model.getData();
                // Each record is 16 bytes. A payload whose length is not a multiple of 16 is
                // dropped whole, without a grid refresh. An empty payload passes and only triggers
                // the refresh at the end.
                if (bytes.length % 16 != 0) return;
                for (int i = 0; i < bytes.length; i = i + 16) {
                    // Record layout: bytes 0–1 type and 2–3 short address (both little-endian),
                    // 4–11 long address, 12 channel count, 13 state bits, 14 small type, 15 child
                    // bits.
                    int type = toInt(new byte[]{bytes[i], bytes[i + 1]});
                    int address = toInt(new byte[]{bytes[i + 2], bytes[i + 3]});
                    byte[] longAddressByte = new byte[8];
                    System.arraycopy(bytes, i + 4, longAddressByte, 0, longAddressByte.length);
                    // Each long-address byte is written as unsigned decimal and joined with ":".
                    // Example: bytes 1,2,…,8 give "1:2:3:4:5:6:7:8", and a byte 0xFF gives 255.
                    String longAddress = "";
                    for (int m = 0; m < longAddressByte.length; m++) {
                        if (m == 0) {
                            longAddress = longAddress + (longAddressByte[m] & 0xFF);
                        } else {
                            longAddress = longAddress + ":" + (longAddressByte[m] & 0xFF);
                        }
                    }
                    int count = toInt(new byte[]{bytes[i + 12]});
                    byte state = bytes[i + 13];
                    int deviceInformation = toInt(new byte[]{bytes[i + 14]});
                    byte childDeviceState = bytes[i + 15];
                    // Type 0x0103 (259) yields one row per channel, with suffix "_j". Bit j of
                    // byte 13 gives on/off and bit j of byte 15 decides the type. Only bits for j
                    // = 0..2 are read, so channels 3 and up stay off and are not child channels.
                    if (type == 0x0103) {
                        for (int j = 0; j < count; j++) {
                            boolean isOn = false;
                            boolean isChild = false;
                            if (j == 0) {
                                isOn = (state & 0x01) == 0x01;
                                isChild = (childDeviceState & 0x01) == 0x01;
                            } else if (j == 1) {
                                isOn = (state & 0x02) == 0x02;
                                isChild = (childDeviceState & 0x02) == 0x02;
                            } else if (j == 2) {
                                isOn = (state & 0x04) == 0x04;
                                isChild = (childDeviceState & 0x04) == 0x04;
                            }
                            int channelType;
                            // Example: count 2, state 0b10 and child bits 0b01 give channel 0 as
                            // type 265, off, and channel 1 as type 259, on.
                            if (isChild) {
                                channelType = 0x0109;
                            } else {
                                channelType = 0x0103;
                            }
                            Log.e("TAG", "type = " + channelType + "address = " + address + "longaddress = " + longAddress);
                            Device device = new Device();
                            device.setDevice_type(channelType + "");
                            device.setDevice_address(address + "");
                            device.setLong_address(longAddress + "_" + j);
                            device.setHost_code(model.getDeviceId());
                            device.setState((isOn ? 1 : 0) + "");
                            device.setDevice_small_type(deviceInformation + "");
                            // hasTheDevice compares the suffixed long address, so each channel is
                            // checked on its own.
                            boolean isHas = hasTheDevice(device);
                            if (!isHas) {
                                // "0" adds every new channel. "1" adds none from this branch. Any
                                // other filter adds only channels whose resulting type matches,
                                // e.g. "265" keeps only child channels.
                                if (types.equals("0")) {
                                    list.add(device);
                                } else if (types.equals("1")) {

                                } else {
                                    if (types.equals(device.getDevice_type()))
                                        list.add(device);
                                }
                            }
                        }

                    } else if (type == 0x0108) {//情景面板
                        // Type 0x0108 (264) also yields one suffixed row per channel. Here the
                        // state stores the channel count rather than per-channel bits, and both
                        // "0" and "1" accept the row.
                        for (int j = 0; j < count; j++) {
                            Device device = new Device();
                            device.setDevice_type(type + "");
                            device.setDevice_address(address + "");
                            device.setLong_address(longAddress + "_" + j);
                            device.setHost_code(model.getDeviceId());
                            device.setState(count + "");
                            device.setDevice_small_type(deviceInformation + "");
                            boolean isHas = hasTheDevice(device);
                            if (!isHas) {
                                if (types.equals("0")) {
                                    list.add(device);
                                } else if (types.equals("1")) {
                                    list.add(device);
                                } else {
                                    if (types.equals(device.getDevice_type()))
                                        list.add(device);
                                }
                            }
                        }
                    }else if (type == 0x0308) {// 温湿度传感器
                        // 0x0308 is 776. It gives a single entry with no suffix. State stores
                        // temperature (bytes 12–13) and humidity (bytes 14–15) joined by "_",
                        // each read as two little-endian bytes.
                        int temperature = toInt(new byte[]{bytes[12+i], bytes[13+i]});
                        int humidity = toInt(new byte[]{bytes[14+i], bytes[15+i]});
                        Device device = new Device();
                        device.setDevice_type(type + "");
                        device.setDevice_address(address + "");
                        device.setLong_address(longAddress);
                        device.setHost_code(model.getDeviceId());
                        device.setState(temperature+"_"+humidity);
                        // The small type is fixed at "0" because byte 14 holds humidity in this
                        // record.
                        device.setDevice_small_type("0");
                        boolean isHas = hasTheDevice(device);
                        if (!isHas) {
                            // Sensor rows are accepted under both "0" and "1".
                            if (types.equals("0")) {
                                list.add(device);
                            } else if (types.equals("1")) {
                                list.add(device);
                            } else {
                                if (types.equals(device.getDevice_type()))
                                    list.add(device);
                            }
                        }
                    } else if (type != 171) {
                        // Type 0x0109 (265) reported directly is split per channel like 0x0103,
                        // but without child bits, so every channel keeps type 265. Filter "1" adds
                        // none of them. Records of type 171 are skipped by the enclosing branch.
                        if (type == 0x0109) {
                            Log.e("TAG", "控制面板");
                            for (int j = 0; j < count; j++) {
                                boolean isOn = false;
                                if (j == 0) {
                                    isOn = (state & 0x01) == 0x01;
                                } else if (j == 1) {
                                    isOn = (state & 0x02) == 0x02;
                                } else if (j == 2) {
                                    isOn = (state & 0x04) == 0x04;
                                }
                                Device device = new Device();
                                device.setDevice_type(type + "");
                                device.setDevice_address(address + "");
                                device.setLong_address(longAddress + "_" + j);
                                device.setHost_code(model.getDeviceId());
                                device.setState((isOn ? 1 : 0) + "");
                                device.setDevice_small_type(deviceInformation + "");
                                boolean isHas = hasTheDevice(device);
                                if (!isHas) {
                                    if (types.equals("0")) {
                                        list.add(device);
                                    } else if (types.equals("1")) {

                                    } else {
                                        if (types.equals(device.getDevice_type()))
                                            list.add(device);
                                    }
                                }
                            }

                        } else {
                            // Any other type yields a single row with no suffix, with the
                            // channel-count byte stored as its state. Example: a 777 record
                            // becomes one row.
                            Device device = new Device();
                            device.setDevice_type(type + "");
                            device.setDevice_address(address + "");
                            device.setLong_address(longAddress);
                            device.setHost_code(model.getDeviceId());
                            device.setState(count + "");
                            device.setDevice_small_type(deviceInformation + "");
                            boolean isHas = hasTheDevice(device);
                            if (!isHas) {
                                if (types.equals("0")) {
                                    list.add(device);
                                } else if (types.equals("1")) {
                                    // Under filter "1" this branch adds only the four listed
                                    // types.
                                    if ("264".equals(device.getDevice_type()) ||
                                            "776".equals(device.getDevice_type()) ||
                                            "777".equals(device.getDevice_type()) ||
                                            "778".equals(device.getDevice_type())) {
                                        list.add(device);
                                    }
                                } else {
                                    if (types.equals(device.getDevice_type()))
                                        list.add(device);
                                }
                            }

                        }
                    }
                }
                // Runs once after all records, whether or not any row was added.
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            } else if (model.getFrameType() == 176) {
                // The status is the first data byte. The (byte) casts are needed because Java
                // bytes are signed: 0xff as an int is 255 and would never equal the byte -1.
                byte state = model.getData()[0];
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    if (state == (byte) 0xff) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else if (state == (byte) 0xF0) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        // On success, the countdown label and stop button replace the start
                        // button.
                        tv_time.setVisibility(View.VISIBLE);
                        tv_center.setVisibility(View.VISIBLE);
                        tv_start.setVisibility(View.GONE);
                        // Every successful start restarts the count from 60 s, even if a countdown
                        // was already running.
                        time = 60;
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Each tick shows the current value and then decrements it on the
                                // UI thread. Starting at 60 with 1000 ms ticks, the stop command
                                // goes out about 60 s after the search started, and the countdown
                                // ends there.
                                if (time == 0) {
                                    stopSearch();
                                    if (null != countdownTask) {
                                        countdownTask.cancel();
                                    }
                                    if (null != countdownFuture) {
                                        countdownFuture.cancel(true);
                                    }
                                    time = -1;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_time.setText(time < 0 ? "0S" : time + "S");
                                            time--;
                                        }
                                    });
                                }
                            }
                        };
                        // Cancels any earlier countdown, so two tasks never decrement time at
                        // once.
                        if (null != countdownFuture) {
                            countdownFuture.cancel(true);
                        }
                        countdownFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(countdownTask, 0, 1000, TimeUnit.MILLISECONDS);
                        // Locks the gateway chooser, so hostIndex still points at this gateway
                        // when stopSearch sends 178.
                        rl_chenge.setClickable(false);
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    }
                });

            } else if (model.getFrameType() == 178) {
                // Same status byte and signed comparison as the 176 reply.
                byte state = model.getData()[0];
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    if (state == (byte) 0xff) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else if (state == (byte) 0xF0) {
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    } else {
                        // Restores the idle layout and stops the countdown, whether the stop came
                        // from the button or from the countdown reaching zero.
                        tv_time.setVisibility(View.GONE);
                        tv_center.setVisibility(View.GONE);
                        tv_start.setVisibility(View.VISIBLE);
                        if (null != countdownTask) {
                            countdownTask.cancel();
                        }
                        if (null != countdownFuture) {
                            countdownFuture.cancel(true);
                        }
                        // Reopens the gateway chooser once the search window is closed.
                        rl_chenge.setClickable(true);
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    }
                });

            }else if (model.getFrameType() == 6) {
                // For frame 6 the status sits in the second data byte, not the first.
                byte state = model.getData()[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (state == (byte) 0xff) {
                            CustomToast.INSTANCE.showToast(ct, "失败");
                        } else if (state == (byte) 0xF0) {
                            CustomToast.INSTANCE.showToast(ct, "超时");
                        } else {
                            CustomToast.INSTANCE.showToast(ct, "成功");
                            // mPosition was set by the request 1 result that triggered
                            // changeDeviceType. On success the row's type is swapped 259↔265 to
                            // match the payload that was sent.
                            Device device = list.get(Integer.parseInt(mPosition));
                            if ("259".equals(device.getDevice_type())) {
                                device.setDevice_type("265");
                            } else {
                                device.setDevice_type("259");
                            }
                            list.set(Integer.parseInt(mPosition),device);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the long-press screen, 2 the gateway picker and 3 the info screen opened
        // from request 1.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // "code" picks the follow-up action: "1" opens the info screen, "2" changes
                    // the type, "3" opens SettingStateActivity, and any other value does nothing.
                    // "position" is the list index that was sent out on long-press.
                    String type = bundle.getString("code").trim();
                    mPosition = bundle.getString("position").trim();
                    if ("1".equals(type)) {
                        Device device = list.get(Integer.parseInt(mPosition));
                        // Opened as request 3. Its result returns "longAddress" and "where" to
                        // decide which rows to remove.
                        startActivityForResult(new Intent(ct, AddZigbeeInfoActivity.class)
                                .putExtra("hostCode", device.getHost_code())
                                .putExtra("longAddress", device.getLong_address())
                                .putExtra("deviceAddress", device.getDevice_address())
                                .putExtra("deviceType", device.getDevice_type())
                                .putExtra("deviceSmallType", device.getDevice_small_type())
                                , 3);
                    } else if ("2".equals(type)) {
                        changeDeviceType(Integer.parseInt(mPosition));
                    } else if ("3".equals(type)) {
                        Device device = list.get(Integer.parseInt(mPosition));
                        SettingStateActivity.start(ct, Integer.parseInt(device.getDevice_address()), device.getLong_address(), device.getHost_code(), device.getDevice_small_type(), device.getDevice_type());
                    }
                }
            }
            break;
            case 2: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The picker returns an index into hosts, which becomes hostIndex for every
                    // later frame. The list is cleared because it holds only devices of the selected
                    // gateway, and polling restarts at once for the new one.
                    hostIndex = Integer.parseInt(bundle.getString("position").trim());
                    // The old poll is cancelled before the new one is scheduled, so only the newly
                    // chosen gateway is queried.
                    if (null != timerTask) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if (null != scheduledFuture) {
                        scheduledFuture.cancel(true);
                    }
                    list.clear();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                           findDevice();
                        }
                    };
                    scheduledFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(timerTask, 0, 5000, TimeUnit.MILLISECONDS);
                }
            }
            break;
            case 3: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Rows that the info screen handled are removed from the grid so they are not
                    // offered again.
                    String longAddress = bundle.getString("longAddress").trim();
                    String where = bundle.getString("where").trim();
                    if ("add".equals(where)) {
                        int pos = -1;
                        // At most one row can match, since hasTheDevice keeps long addresses
                        // unique within list; the loop keeps the last match.
                        for (int i = 0; i < list.size(); i++) {
                            if (longAddress.equals(list.get(i).getLong_address())) {
                                pos = i;
                            }
                        }
                        if (pos != -1) {
                            list.remove(pos);
                        }
                    } else {
                        // Any other "where" strips the suffix and removes every row whose long
                        // address contains that base. Example: "A_1" removes "A_0", "A_1", "A_2"
                        // and an unsuffixed "A".
                        String[] ss = longAddress.split("_");
                        String addr = ss[0];
                        Iterator<Device> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Device device = iterator.next();
                            if (device.getLong_address().contains(addr)) {
                                iterator.remove();
                            }
                        }
                    }
                    // One refresh covers both removal paths, including when nothing matched.
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    /**
     * A scanned device counts as present when its long address is already stored in the database
     * or already in the list. It also counts as present when it came from a gateway other than
     * hosts[hostIndex]. Long addresses compare as exact strings, so "x_0" and "x_1" are different
     * devices. The database is read in full on every call, i.e. once per decoded entry.
     */
    private boolean hasTheDevice(Device device) {
        boolean isHas = false;
        List<Device> devices = DataSupport.findAll(Device.class);
        for (int i = 0; i < devices.size(); i++) {
            if (device.getLong_address().equals(devices.get(i).getLong_address())) {
                isHas = true;
                break;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (device.getLong_address().equals(list.get(i).getLong_address())) {
                isHas = true;
                break;
            }
        }
        // The gateway check runs only for addresses not yet known; a row already known is rejected
        // either way.
        if (!isHas) {
            if (!device.getHost_code().equals(hosts.get(hostIndex).getHost_code()))
                isHas = true;
        }
        return isHas;
    }

    /**
     * Holds the animator from the latest tap only; each call to amin replaces it.
     */
    public ObjectAnimator objectAnimator;

    /**
     * Shakes the tapped row by rotating it between -1 and 1 degrees.
     */
    public void amin(View view) {
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", -1f, 1f);
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,rotation);
        objectAnimator.setDuration(100);
        // Twenty repeats after the first run make 21 passes of 100 ms, about 2.1 s. Each pass
        // restarts from -1 degrees.
        objectAnimator.setRepeatCount(20);
        // Only the cancel callback does anything: it puts the row's rotation back to 0.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 取消时还原
                view.setRotation(0f);
                view.clearAnimation();
                view.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }
}
