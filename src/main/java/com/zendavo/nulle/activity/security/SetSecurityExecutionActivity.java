/*
 * Edits the four timed on/off entries of a binding and sends them to a gateway through the Netty
 * client. The caller passes the target's ids and addresses plus an execution string. setData
 * parses that string into FixedModel rows, sorts them by time of day and shows them; tapping a row
 * opens SetExecutionTimeActivity, whose result replaces that row. Save packs the master switch and
 * the rows back into bytes and sends them on a network thread, using one of two frame layouts
 * chosen by type. The reply reaches the callback registered in setContentLayout and removed in
 * onDestroy, and a success closes the screen with RESULT_OK.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SetSecurityExecutionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_save;
    private TextView tv_on;
    private TextView tv_off;
    private SwipeMenuRecyclerView recyclerView; //定时设置列表
    private MyAdapter adapter;
    /**
     * This is the master on/off flag for the whole schedule. The default true is replaced by the
     * first field of execution in setData, and the on/off texts toggle it.
     */
    private boolean isOpen = true;
    /**
     * Rows are kept in display order. The adapter, the row click listener and onActivityResult all
     * index into this list by the same position, so each re-sort is followed by an adapter
     * refresh.
     */
    private List<FixedModel> list = new ArrayList<>();
    private String type;//模式类型
    private String hostId;//设备Id
    private String deviceAddress;//设备地址
    private String bindPosition;//设备通道
    private String lonAddress;//设备长地址
    private String position;//通道
    private String index;//联动时的状态
    private String value;//联动时的触发值，如：20
    /**
     * This is a comma-separated schedule from the caller: a switch field, then groups of five
     * fields (state index, weekday mask, hour, minute, and a fifth field setData skips).
     */
    private String execution;
    private Handler handler = new Handler();
    @Override
    public void setContentLayout() {
        setContentView(R.layout.setexecution_acticity);
        TitleUtils.setStatusTextColor(true,this);
        // Registered here so that replies to the save reach call; onDestroy unregisters it.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        hostId = getIntent().getStringExtra("hostId");
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        lonAddress = getIntent().getStringExtra("lonAddress");
        type = getIntent().getStringExtra("type");
        bindPosition = getIntent().getStringExtra("bindPosition");
        position = getIntent().getStringExtra("position");
        index = getIntent().getStringExtra("index");
        value = getIntent().getStringExtra("value");
        execution = getIntent().getStringExtra("execution");
        rl_back = findViewById(R.id.rl_back);
        tv_save = findViewById(R.id.tv_save);
        tv_on = findViewById(R.id.tv_on);
        tv_off = findViewById(R.id.tv_off);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_on.setOnClickListener(this);
        tv_off.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.ct);
        recyclerView.setLayoutManager(mLayoutManager);
        // 添加分割线。
        recyclerView.addItemDecoration(new SpacesItemDecoration(20));
        recyclerView.setSwipeItemClickListener(mItemClickListener);
        setData();
    }

    private void setData() {
        // The string needs at least 20 fields, because the last group read ends at field 19; with
        // fewer fields the array access throws.
        String[] result1 = execution.split(",");

        // Only "0" means off; any other first field turns the schedule on.
        isOpen = result1[0].equals("0") ? false : true;
        setState();

        for (int i = 0; i < 4; i++) {
            // Group i starts at field 5 * i + 1, so the third group (i = 2) reads fields 11 to 14.
            int w = 5 * i;
            String index = result1[w+1];
            String s = result1[w + 2];//0,127  表示一周七天   0表示关闭  1表示开启
            // The mask has to parse as a byte, so values above 127 throw. For example, 65 (bits 0
            // and 6) becomes "1,0,0,0,0,0,1".
            String week = getWeek(Byte.valueOf(s));
            String time = result1[w + 3] + ":" + result1[w + 4];
            // The time is kept as the raw "hour:minute" text with no zero padding; the adapter
            // pads it only for display.
            list.add(new FixedModel(Integer.parseInt(index),week,time));
        }
        // Rows are ordered by minutes since midnight. Equal times compare as 0 and keep their
        // parse order, because Collections.sort is stable.
        Collections.sort(list, new Comparator<FixedModel>() {
            @Override
            public int compare(FixedModel lhs, FixedModel rhs) {

                if (toMinutes(lhs.getTime()) > toMinutes(rhs.getTime())) {
                    return 1;
                } else if (toMinutes(lhs.getTime()) == toMinutes(rhs.getTime())) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

    }

    // 字符串转int
    private int toMinutes(String s) {
        // Turns "h:m" into minutes since midnight; for example "8:30" gives 8 * 60 + 30 = 510. A
        // string without a colon makes split[1] throw.
        String[] split = s.split(":");
        int hour = Integer.parseInt(split[0]);
        int minute = Integer.parseInt(split[1]);
        return hour * 60 + minute;
    }

    /**
     * Expands the low seven bits of the mask into seven comma-separated 0/1 flags, bit 0 first,
     * and ignores bit 7. For 62 (0x3E) the result is "0,1,1,1,1,1,0".
     */
    private String getWeek(Byte s) {
        String s1 = "";
        s1 += ((s & 0x01) == 0x01) ? 1 : 0;//星期天
        s1 += ",";
        s1 += ((s & 0x02) == 0x02) ? 1 : 0;//星期一
        s1 += ",";
        s1 += ((s & 0x04) == 0x04) ? 1 : 0;//星期二
        s1 += ",";
        s1 += ((s & 0x08) == 0x08) ? 1 : 0;//星期三
        s1 += ",";
        s1 += ((s & 0x10) == 0x10) ? 1 : 0;//星期四
        s1 += ",";
        s1 += ((s & 0x20) == 0x20) ? 1 : 0;//星期五
        s1 += ",";
        s1 += ((s & 0x40) == 0x40) ? 1 : 0;//星期六
        return s1;
    }

    /**
     * Gives the text that matches isOpen the home_bg_color and the other text the text_color; it
     * runs after each change to isOpen.
     */
    private void setState() {
        if (isOpen) {
            //开启状态
            tv_on.setTextColor(getResources().getColor(R.color.home_bg_color));
            tv_off.setTextColor(getResources().getColor(R.color.text_color));
        } else {
            tv_off.setTextColor(getResources().getColor(R.color.home_bg_color));
            tv_on.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_off:
                // The guard skips the redraw when the schedule is already off.
                if (isOpen) {
                    isOpen = false;
                    setState();
                }
                break;
            case R.id.tv_on:
                if (!isOpen) {
                    isOpen = true;
                    setState();
                }
                break;
            case R.id.tv_save:
                // The array holds one switch byte plus five bytes per row, so with the four rows
                // from setData it is 21 bytes.
                byte[] execution = new byte[list.size() * 5 + 1];
                if(isOpen){
                    execution[0] = (byte)1;
                }else{
                    execution[0] = (byte)0;
                }
                for (int i = 1; i < list.size()+1; i++) {

                    int t = (i-1) * 5;
                    execution[t + 1] = (byte) list.get(i - 1).getIndex();
                    String s = list.get(i - 1).getWeek();
                    String[] split1 = s.split(",");
                    byte result = 0x00;
                    // Rebuilds the mask from the flags, the reverse of getWeek: "1,0,0,0,0,0,1"
                    // gives 1 + (1 << 6) = 65, which fits in a byte.
                    for (int w = 0; w < split1.length; w++) {
                        int pw = Integer.parseInt(split1[w]) << w;
                        result += pw;
                    }
                    execution[t+2] = result;
                    String[] split2 = list.get(i - 1).getTime().split(":");
                    // Byte.parseByte accepts leading zeros, so "08" and "30" give 8 and 30; the
                    // seconds byte is always sent as 0.
                    execution[t+3] = Byte.parseByte(split2[0]);//时
                    execution[t+4] = Byte.parseByte(split2[1]);//分
                    execution[t+5] = (byte)0;//秒
                }
                // The dialog stays up until the callback's onChange or onData dismisses it.
                showLoadingDialog("连接中...");
                // Type "171" uses the shorter frame built by rfChangeBindModel; every other type
                // uses changeBindModel.
                if ("171".equals(type)){
                    rfChangeBindModel(execution);
                }else {
                    changeBindModel(execution);
                }

                break;
        }
    }

    private void changeBindModel(final byte[] execution) {
        AppExecutors.getInstance().networkIO().execute(() ->{
            PackageModel packageModel = new PackageModel();
            packageModel.setDeviceId(hostId);
            packageModel.setUserId(SP_Utils.getString("usercode", ""));
            packageModel.setHeadType(0xC000);
            packageModel.setFrameType(0xA8);
            packageModel.setPort(8);
            packageModel.setDeviceAddress(0);
            packageModel.setDeviceType(80);

            // Only the first two bytes of each encoding are used below.
            byte[] bytes = PackageParse.convertInt2(Integer.parseInt(type));
            byte[] bytes1 = PackageParse.convertInt2(Integer.parseInt(deviceAddress));
            // The long address is the text before the first "_", split on ":", with each part read
            // as a decimal number and cut to a byte. For example, "12:34:56_x" fills the first
            // three bytes and leaves the other five at 0, while more than eight parts throws.
            String[] split = lonAddress.split("_");
            byte[] lonAddress = new byte[8];
            String[] split2 = split[0].split(":");
            for (int i = 0; i < split2.length; i++) {
                lonAddress[i] = (byte) Integer.parseInt(split2[i]);
            }
            // The local array shadows the field, so this.value is needed to reach the trigger
            // value string; inside a lambda, this still refers to the activity.
            byte[] value = PackageParse.convertInt2(Integer.parseInt(this.value));

            byte[] body = null;
            // For type "10" the last three body bytes are zero; for any other type they carry the
            // state index and the two bytes of the trigger value.
            if ("10".equals(type)) {//联动
                body = new byte[]{(byte) Integer.parseInt(bindPosition), (byte) Integer.parseInt(position), bytes[0], bytes[1], bytes1[0], bytes1[1],
                        lonAddress[0], lonAddress[1], lonAddress[2], lonAddress[3], lonAddress[4], lonAddress[5], lonAddress[6], lonAddress[7],
                        0, 0, 0};
            } else {
                body = new byte[]{(byte) Integer.parseInt(bindPosition), (byte) Integer.parseInt(position), bytes[0], bytes[1], bytes1[0], bytes1[1],
                        lonAddress[0], lonAddress[1], lonAddress[2], lonAddress[3], lonAddress[4], lonAddress[5], lonAddress[6], lonAddress[7],
                        (byte) Integer.parseInt(index), value[0], value[1]};
            }
            // The 17-byte body fills bytes 0 to 16 and the 21-byte schedule fills bytes 17 to 37,
            // exactly 38 bytes in all; a longer schedule would make arraycopy throw.
            byte[] data = new byte[38];
            System.arraycopy(body, 0, data, 0, body.length);
            System.arraycopy(execution, 0, data, 17, execution.length);
            packageModel.setData(data);
            // The frame is built and sent on the network executor; onData handles replies whose
            // frame type matches the 0xA8 set here.
            byte[] bytes2 = PackageParse.initPackageWithModel(packageModel);
            NettyClientManager.manager().sendMsg(bytes2,Constants.TCP_URL);
        });
    }

    private void rfChangeBindModel(byte[] data) {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel packageModel = new PackageModel();
                packageModel.setDeviceId(hostId);
                packageModel.setUserId(SP_Utils.getString("usercode", ""));
                packageModel.setHeadType(0xC000);
                packageModel.setFrameType(0xE4);
                packageModel.setPort(38);
                packageModel.setDeviceAddress(0);
                packageModel.setDeviceType(80);


                // Here the whole lonAddress string has to parse as a single byte, unlike the
                // colon-separated form read by changeBindModel; bindPosition must also fit in -128
                // to 127.
                byte[] body = new byte[]{Byte.parseByte(bindPosition), (byte) Integer.parseInt(position),
                        Byte.parseByte(lonAddress)};

                // Three header bytes plus the 21-byte schedule fill the 24 bytes exactly.
                byte[] transData = new byte[24];
                System.arraycopy(body, 0, transData, 0, body.length);
                System.arraycopy(data, 0, transData, 3, data.length);

                packageModel.setData(transData);
                byte[] bytes2 = PackageParse.initPackageWithModel(packageModel);
                NettyClientManager.manager().sendMsg(bytes2,Constants.TCP_URL);
            }
        });
    }



    /**
     * Renders each FixedModel as a weekday summary, a zero-padded time and an on/off label.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public SetSecurityExecutionActivity.MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            return new MyViewHolder(LayoutInflater.from(ct).inflate(R.layout.execution_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            FixedModel fixedModel = list.get(position);
            String[] split = fixedModel.getWeek().split(",");
            // The named patterns are checked first: all seven flags set shows every day, only
            // Sunday (flag 0) and Saturday (flag 6) shows weekend, and only flags 1 to 5 shows
            // workdays.
            if ("1".equals(split[0]) && "1".equals(split[1]) && "1".equals(split[2]) && "1".equals(split[3])
                    && "1".equals(split[4]) && "1".equals(split[5]) && "1".equals(split[6])) {
                holder.tv_week.setText("每天");
            } else if ("1".equals(split[0]) && "1".equals(split[6]) && "0".equals(split[1])
                    && "0".equals(split[2]) && "0".equals(split[3]) && "0".equals(split[4]) && "0".equals(split[5])) {
                holder.tv_week.setText("周末");
            } else if ("1".equals(split[1]) && "1".equals(split[2]) && "1".equals(split[3]) && "1".equals(split[4])
                    && "1".equals(split[5]) && "0".equals(split[0]) && "0".equals(split[6])) {
                holder.tv_week.setText("工作日");
            } else {
                // Otherwise j counts the set flags and h keeps the last set one. A single flag
                // shows that day's name, none shows the not-chosen label, and several show the
                // see-details label.
                int j = 0;
                int h = 0;
                for (int i = 0; i < split.length; i++) {
                    if ("1".equals(split[i])) {
                        j++;
                        h = i;
                    }
                }

                if (j == 0) {
                    holder.tv_week.setText("未选");
                } else if (j > 1) {
                    holder.tv_week.setText("点击查看详情");
                } else {
                    if (0 == h) {
                        holder.tv_week.setText("周日");
                    } else if (1 == h) {
                        holder.tv_week.setText("周一");
                    } else if (2 == h) {
                        holder.tv_week.setText("周二");
                    } else if (3 == h) {
                        holder.tv_week.setText("周三");
                    } else if (4 == h) {
                        holder.tv_week.setText("周四");
                    } else if (5 == h) {
                        holder.tv_week.setText("周五");
                    } else if (6 == h) {
                        holder.tv_week.setText("周六");
                    }

                }
            }
            // Pads a one-digit hour or minute, so "8:5" becomes "08:05".
            String[] split1 = fixedModel.getTime().split(":");
            String s = "";
            if(split1[0].length()==1){
                s+="0"+split1[0];
            }else {
                s += split1[0];
            }
            if(split1[1].length()==1){
                s+=":0"+split1[1];
            }else {
                s += ":"+split1[1];
            }
            holder.tv_time.setText(s);
            // State index 0 shows off in text_color; any other value shows on in home_bg_color.
            if(fixedModel.getIndex() == 0){
                holder.tv_open.setText("关");
                holder.tv_open.setTextColor(getResources().getColor(R.color.text_color));
            }else {
                holder.tv_open.setText("开");
                holder.tv_open.setTextColor(getResources().getColor(R.color.home_bg_color));
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_week;
            private TextView tv_time;
            private TextView tv_open;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_week = itemView.findViewById(R.id.tv_week);
                tv_time = itemView.findViewById(R.id.tv_time);

                tv_open = itemView.findViewById(R.id.tv_open);
            }
        }
    }

    /**
     * Opens the time editor with the row's fields, and its list position as a string, under
     * request code 2; onActivityResult uses that position to replace the row.
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            FixedModel fixedModel= list.get(position);
            startActivityForResult(new Intent(ct, SetExecutionTimeActivity.class)
                            .putExtra("week", fixedModel.getWeek())
                            .putExtra("time", fixedModel.getTime())
                            .putExtra("index", fixedModel.getIndex()+"")
                            .putExtra("where","change")
                            .putExtra("position",position+"")
                    , 2);
        }
    };

    /**
     * Adds space pixels below each row and sets no other offset.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit request (code 2) with RESULT_OK is handled. The editor is expected to
        // return time, week, index and position as string extras, since each one is trimmed
        // directly.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String time = extras.getString("time").trim();
            String week = extras.getString("week").trim();
            String index = extras.getString("index").trim();
            int posi = Integer.parseInt(extras.getString("position").trim());
            FixedModel fixedModel = new FixedModel(Integer.parseInt(index),week,time);
            // Replacing the row at posi and re-sorting can move it. notifyDataSetChanged then
            // redraws the whole list, so the row positions stay in step with list.
            list.set(posi,fixedModel);
            Collections.sort(list, new Comparator<FixedModel>() {
                @Override
                public int compare(FixedModel lhs, FixedModel rhs) {

                    if (toMinutes(lhs.getTime()) > toMinutes(rhs.getTime())) {
                        return 1;
                    } else if (toMinutes(lhs.getTime()) == toMinutes(rhs.getTime())) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One schedule row: a state index, a seven-flag weekday string in the form getWeek produces,
     * and "hour:minute" text.
     */
    class FixedModel{
        private int index;
        private String week;//定时设置的星期
        private String time;//定时设置的时间

        public FixedModel(int index, String week, String time) {
            this.index = index;
            this.week = week;
            this.time = time;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Each UI change from these callbacks is posted through runOnUiThread, so the callback thread
     * never touches views directly.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(final int type) {

            SetSecurityExecutionActivity.this.runOnUiThread(()->{
                        dismissLoadingDialog();
                        // Type 2 reports the gateway as offline; any other change type only closes
                        // the loading dialog.
                        if (type == 2) {
                            CustomToast.INSTANCE.showToast(ct,"网关不在线");
                        }
                    });
        }

        @Override
        public void onData(PackageModel model) {
            // Replies are told apart by frame type, matching the 0xA8 of changeBindModel and the
            // 0xE4 of rfChangeBindModel; other frames are ignored and leave the dialog up.
            if (model.getFrameType() == 0xA8) {

                // The first data byte is the status: -1 shows a failure and -16 a timeout. Any
                // other value counts as success, which returns RESULT_OK and closes the screen.
                final byte b = model.getData()[0];
                SetSecurityExecutionActivity.this.runOnUiThread(()->{
                            dismissLoadingDialog();
                            if (b == -1) {
                                CustomToast.INSTANCE.showToast(ct,"修改失败");
                            } else if (b == -16) {
                                CustomToast.INSTANCE.showToast(ct,"超时");
                            } else {
                                CustomToast.INSTANCE.showToast(ct,"修改成功");

                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                });
            }else if (model.getFrameType() == 0xE4) {
                // Uses the same status handling as the 0xA8 branch.
                final byte b = model.getData()[0];
                SetSecurityExecutionActivity.this.runOnUiThread(()->{
                    dismissLoadingDialog();
                    if (b == -1) {
                        CustomToast.INSTANCE.showToast(ct,"修改失败");
                    } else if (b == -16) {
                        CustomToast.INSTANCE.showToast(ct,"超时");
                    } else {
                        CustomToast.INSTANCE.showToast(ct,"修改成功");

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later replies from reaching this destroyed activity.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
