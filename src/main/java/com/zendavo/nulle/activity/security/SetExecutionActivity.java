/*
 * Shows and edits a list of up to eight timed entries for one host, plus an on/off switch, and
 * talks to that host by sending framed packets through NettyClientManager. Four frame types are
 * used: 0x00c7 reads the switch state, 0x00c6 reads the entries, 0x00c4 sets the switch and 0x00c5
 * writes the whole entry list back. Every reply arrives asynchronously in the registered callback
 * `call`, which updates the shared `list` and `isOpen` and refreshes the UI on the main thread.
 * Entries are added or edited in SetExecutionTimeActivity and come back through onActivityResult.
 * Swipe-delete only changes the local list; nothing reaches the host until Save serializes `list`
 * into 5-byte records.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lvtushiguang.widget.intro.SlipPageIntroView;

public class SetExecutionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_save, tv_on, tv_off;
    private SwipeMenuRecyclerView recyclerView;
    private SlipPageIntroView mIntro;
    private MyAdapter adapter;
    private View foot;
    /**
     * Read from the launching intent in initView and written as the device id of every outgoing
     * frame.
     */
    private String hostId;

    /**
     * Entries in display order, each holding an index, a 7-field "0/1" week string and an unpadded
     * "H:M" time. The adapter renders it, Save serializes it, and swipe-delete removes from it.
     */
    private List<FixedModel> list = new ArrayList<>();

    /**
     * Mirrors the host's switch: set from the 0x00c7 reply, flipped after a successful 0x00c4
     * reply, and rendered by setState.
     */
    private boolean isOpen = true;//默认打开


    @Override public void setContentLayout() {
        setContentView(R.layout.setexecution_acticity);
        TitleUtils.setStatusTextColor(true, this);
        // Replies to every frame this screen sends are delivered to `call`, so it is registered
        // here and removed again in onDestroy.
        MyApplication.MyCallBack.getInstance().register(call);
    }


    @Override public void initView() {
        hostId = getIntent().getStringExtra("hostId");
        rl_back = findViewById(R.id.rl_back);
        tv_save = findViewById(R.id.tv_save);

        tv_on = findViewById(R.id.tv_on);
        tv_off = findViewById(R.id.tv_off);

        recyclerView = findViewById(R.id.recyclerView);

        mIntro = findViewById(R.id.intro);
        // The guide is hidden by default and shown only while the "not_sure_intro_6" preference is
        // still true. Tapping next hides it and stores false, so it appears once.
        mIntro.setDate(new int[] { R.drawable.guide_security_longpress, R.drawable.guide_sensor_edit });
        mIntro.setOnClickNextListener(v -> {
            mIntro.setVisibility(View.GONE);
            SP_Utils.saveBoolean("not_sure_intro_6", false);
        });
        if (SP_Utils.getBoolean("not_sure_intro_6", true)) {
            mIntro.setVisibility(View.VISIBLE);
        }
    }

    @Override public void initData() {

        rl_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        tv_on.setOnClickListener(this);
        tv_off.setOnClickListener(this);


        LinearLayoutManager manager = new LinearLayoutManager(ct);
        recyclerView.setLayoutManager(manager);

        // The footer holds the add row; its ll_add click is wired below and handled in onClick.
        foot = getLayoutInflater().inflate(R.layout.execution_item_add, recyclerView, false);
        recyclerView.addFooterView(foot);

        recyclerView.addItemDecoration(new SpacesItemDecoration(20));
        recyclerView.setSwipeItemClickListener(mItemClickListener);

        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        foot.findViewById(R.id.ll_add).setOnClickListener(this);
        // Both requests run on a background executor. Only getExecutionList shows the loading
        // dialog, which the 0x00c6 reply dismisses.
        getState();
        getExecutionList();
    }

    /**
     * Dispatches on frame type. Each branch reads the payload on the calling thread and moves
     * widget work onto the UI thread.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override public void onData(PackageModel model) {

            if (model.getFrameType() == 0x00c4) {
                dismissLoadingDialog();
                // First payload byte is the result flag: zero means failure, any other value means
                // success.
                byte b = model.getData()[0];
                runOnUiThread(() -> {
                    if (b == (byte) 0x00) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        // Flipping instead of setting is enough because tv_on and tv_off only send
                        // a request when the wanted state differs from isOpen. A success therefore
                        // always means the opposite state.
                        isOpen = !isOpen;
                        setState();
                    }
                });
            } else if (model.getFrameType() == 0x00c5) {
                // Reply to the frame sent by saveExecutionList(); the screen closes only when the
                // first data byte is non-zero.
                dismissLoadingDialog();
                byte b = model.getData()[0];
                runOnUiThread(() -> {
                    if (b == (byte) 0x00) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        finish();
                    }
                });

            } else if (model.getFrameType() == 0x00c6) {
                dismissLoadingDialog();
                byte[] data = model.getData();
                // Payload must be a non-empty multiple of 5 bytes, one record per entry. Otherwise
                // it is ignored, and the dialog is already dismissed.
                if (data.length % 5 != 0 || data.length == 0) {
                    return;
                }
                for (int i = 0; i < data.length; i += 5) {
                    // A first byte of 0xff marks an unused record, which is skipped. The fifth
                    // byte of each record is never read.
                    if (data[i] != (byte) 0xff) {
                        // Example record 01 41 07 1E 00 gives index 1, week 0x41 = 65 decoded to
                        // "1,0,0,0,0,0,1", and time "7:30". Hour and minute are kept unpadded.
                        int index = data[i] & 0xff;
                        String week = getWeek(data[i + 1]);
                        String hour = "" + (data[i + 2] & 0xff);
                        String minute = "" + (data[i + 3] & 0xff);
                        // Entries are appended to whatever list already holds; the list is sorted
                        // and redrawn in the UI-thread block.
                        list.add(new FixedModel(index, week, hour + ":" + minute));
                    }
                }
                runOnUiThread(() -> {
                    // Sorts by minutes since midnight via toMinutes, so "7:5" (425) sorts before
                    // "10:0" (600). Collections.sort is stable, so equal times keep their order.
                    Collections.sort(list, (o1, o2) -> {
                        if (toMinutes(o1.getTime()) > toMinutes(o2.getTime())) {
                            return 1;
                        } else if (toMinutes(o1.getTime()) == toMinutes(o2.getTime())) {
                            return 0;
                        } else {
                            return -1;
                        }
                    });
                    adapter.notifyDataSetChanged();
                });
            } else if (model.getFrameType() == 0x00c7) {
                // Any non-zero first byte counts as on. No loading dialog is shown for this
                // request, so none is dismissed.
                if (model.getData()[0] == (byte) 0x00) {
                    isOpen = false;//不触发
                } else {
                    isOpen = true;//触发
                }
                runOnUiThread(() -> setState());
            }
        }

        // Only code 2 is handled: it reports the gateway offline and closes any pending loading
        // dialog. Other codes do nothing.
        @Override public void onChange(int code) {
            runOnUiThread(() -> {
                switch (code) {
                    case 2:
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        dismissLoadingDialog();
                        break;
                }
            });
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Packs each entry into 5 bytes: index, week bitmask, hour, minute and a zero
                // reserved byte. This is the same layout the 0x00c6 reply is parsed from. An empty
                // list sends a zero-length payload.
                byte[] data = new byte[list.size() * 5];
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        data[5 * i] = (byte) list.get(i).getIndex();
                        String[] s = list.get(i)
                                .getWeek()
                                .split(",");
                        int temp = 0;
                        for (int i1 = 0; i1 < s.length; i1++) {
                            // Field i of the week string becomes bit i, so "1,0,0,0,0,0,1" gives 1
                            // + 64 = 65, which getWeek turns back into the same string.
                            temp += Integer.parseInt(s[i1]) << i1;
                        }
                        data[5 * i + 1] = (byte) temp;//bit已经转化完成
                        String[] split = list.get(i)
                                .getTime()
                                .split(":");
                        // Byte.parseByte throws NumberFormatException for values outside -128..127
                        // or for non-numeric text. Hours 0..23 and minutes 0..59 fit.
                        data[5 * i + 2] =  Byte.parseByte(split[0]);//时
                        data[5 * i + 3] = Byte.parseByte(split[1]);//分
                        data[5 * i + 4] = (byte) 0x00;//预留
                    }
                }
                saveExecutionList(data);
                break;
            case R.id.ll_add:
                // The cap of 8 applies only to adding. The list read from the host is not limited
                // here.
                if (list.size() >= 8) {
                    CustomToast.INSTANCE.showToast(ct, "最多创建8个");
                    return;
                }
                // A new entry starts with no days, time "0:0" and index "0", and returns under
                // request code 1.
                startActivityForResult(new Intent(ct, SetExecutionTimeActivity.class).putExtra("week", "0,0,0,0,0,0,0")
                                               .putExtra("time", "0:0")
                                               .putExtra("index", "0")
                                               .putExtra("where", "add"), 1);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_off:
                if (isOpen) {
                    control(0);
                }
                break;
            case R.id.tv_on:
                if (!isOpen) {
                    control(1);
                }
                break;
        }
    }

    /**
     * Sends 0x00c4 with a single payload byte, 0 for off or 1 for on. The reply is handled in
     * `call`, which dismisses the dialog shown here.
     */
    private void control(int state) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override public void run() {
                // The header fields are the same in all four senders; only the frame type and the
                // payload differ.
                PackageModel model = new PackageModel();
                model.setDeviceId(hostId);
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xc000);
                model.setFrameType(0x00c4);
                model.setPort(8);
                model.setDeviceAddress(0x00);
                model.setDeviceType(0xffe0);
                model.setData(new byte[] { (byte) state });
                byte[] datas = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(datas, Constants.TCP_URL);
            }
        });
    }

    /**
     * Requests the switch state with an empty payload. The 0x00c7 reply sets isOpen and recolours
     * the buttons.
     */
    private void getState() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostId);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(0xc000);
            model.setFrameType(0x00c7);
            model.setPort(8);
            model.setDeviceAddress(0x00);
            model.setDeviceType(0xffe0);
            model.setData(new byte[0]);
            byte[] datas = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(datas, Constants.TCP_URL);
        });
    }

    private void saveExecutionList(byte[] data) {
        showLoadingDialog();
        // The send runs on the scheduled executor after a 200 ms delay instead of at once on
        // networkIO. The loading dialog stays up until the 0x00c5 reply or an offline notice.
        AppExecutors.getInstance().scheduledExecutor().schedule(new Runnable() {
            @Override public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hostId);
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xc000);
                model.setFrameType(0x00c5);
                model.setPort(8);
                model.setDeviceAddress(0x00);
                model.setDeviceType(0xffe0);
                model.setData(data);
                byte[] datas = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(datas, Constants.TCP_URL);
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Requests the stored entries with an empty payload. The records come back in the 0x00c6
     * reply.
     */
    private void getExecutionList() {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(hostId);
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xc000);
                model.setFrameType(0x00c6);
                model.setPort(8);
                model.setDeviceAddress(0x00);
                model.setDeviceType(0xffe0);
                model.setData(new byte[0]);
                byte[] datas = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(datas, Constants.TCP_URL);
            }
        });
    }

    /**
     * Both request codes read week, time and index as strings from the result extras and re-sort
     * by time. Code 1 appends an entry; code 2 replaces the one at the returned position.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String week = bundle.getString("week")
                            .trim();
                    String time = bundle.getString("time")
                            .trim();
                    String index = bundle.getString("index")
                            .trim();
                    // Index arrives as a string and must parse as an int, otherwise
                    // Integer.parseInt throws.
                    list.add(new FixedModel(Integer.parseInt(index), week, time));
                    Collections.sort(list, new Comparator<FixedModel>() {
                        @Override public int compare(FixedModel o1, FixedModel o2) {
                            if (toMinutes(o1.getTime()) > toMinutes(o2.getTime())) {
                                return 1;
                            } else if (toMinutes(o1.getTime()) == toMinutes(o2.getTime())) {
                                return 0;
                            } else {
                                return -1;
                            }

                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String week = bundle.getString("week")
                            .trim();
                    String time = bundle.getString("time")
                            .trim();
                    String index = bundle.getString("index")
                            .trim();
                    String position = bundle.getString("position")
                            .trim();
                    // The position is the list slot that was tapped, echoed back by the editor. It
                    // is replaced before sorting, so the entry may then move.
                    list.set(Integer.parseInt(position), new FixedModel(Integer.parseInt(index), week, time));
                    Collections.sort(list, new Comparator<FixedModel>() {
                        @Override public int compare(FixedModel o1, FixedModel o2) {
                            if (toMinutes(o1.getTime()) > toMinutes(o2.getTime())) {
                                return 1;
                            } else if (toMinutes(o1.getTime()) == toMinutes(o2.getTime())) {
                                return 0;
                            } else {
                                return -1;
                            }

                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Builds the 7-field week string from bits 0..6 of b, bit 0 first; bit 7 is not read. For
     * example 0x3E (62) gives "0,1,1,1,1,1,0", which the adapter shows as 工作日.
     */
    private String getWeek(Byte b) {
        String str = "";
        str += (b & 0b00000001) == 1 ? 1 : 0;
        str += ",";
        str += (b & 0b00000010) == 2 ? 1 : 0;
        str += ",";
        str += (b & 0b00000100) == 4 ? 1 : 0;
        str += ",";
        str += (b & 0b00001000) == 8 ? 1 : 0;
        str += ",";
        str += (b & 0b00010000) == 16 ? 1 : 0;
        str += ",";
        str += (b & 0b00100000) == 32 ? 1 : 0;
        str += ",";
        str += (b & 0b01000000) == 64 ? 1 : 0;
        return str;
    }

    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        /**
         * item的Click事件。
         *
         * @param itemView item的View。
         * @param position item的position。
         */
        @Override public void onItemClick(View itemView, int position) {
            // Opens the editor with the entry's current values and its list position, under
            // request code 2 ("change").
            FixedModel m = list.get(position);
            startActivityForResult(new Intent(ct, SetExecutionTimeActivity.class).putExtra("week", m.getWeek())
                                           .putExtra("time", m.getTime())
                                           .putExtra("index", "" + m.getIndex())
                                           .putExtra("where", "change")
                                           .putExtra("position", "" + position), 2);
        }
    };


    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        // Gives every item the same right-side delete action, a red button g70 wide and the full
        // item height.
        @Override public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.g70);
            SwipeMenuItem deleteItem = new SwipeMenuItem(ct).setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
        }
    };


    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override public void onItemClick(SwipeMenuBridge menuBridge) {
            // Removes the swiped entry from the local list only; the host keeps its copy until
            // Save sends the whole list again.
            menuBridge.closeMenu();
            int pos = menuBridge.getAdapterPosition();
            list.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    };

    /**
     * One schedule entry as held in `list`. The adapter shows index 0 as 关 and any other index as
     * 开, and Save writes it as the first byte of the record.
     */
    class FixedModel {
        private int index;
        private String week;
        private String time;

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
     * Renders `list` directly, one row per entry; the add row is the footer added in initData.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ct)
                    .inflate(R.layout.execution_item, parent, false));
        }

        @Override public void onBindViewHolder(MyViewHolder holder, int position) {
            FixedModel m = list.get(position);
            String[] split = m.getWeek()
                    .split(",");

            // Week strings need at least 7 comma-separated fields, otherwise split[6] throws.
            // Field 0 is Sunday and field 6 Saturday, matching the names used below.
            if ("1".equals(split[0]) && "1".equals(split[1]) && "1".equals(split[2]) && "1".equals(split[3]) && "1".equals(split[4]) && "1".equals(split[5]) && "1".equals(split[6])) {
                holder.tv_week.setText("每天");
            } else if ("1".equals(split[0]) && "1".equals(split[6]) && "0".equals(split[1]) && "0".equals(split[2]) && "0".equals(split[3]) && "0".equals(split[4]) && "0".equals(split[5])) {
                holder.tv_week.setText("周末");
            } else if ("1".equals(split[1]) && "1".equals(split[2]) && "1".equals(split[3]) && "1".equals(split[4]) && "1".equals(split[5]) && "0".equals(split[0]) && "0".equals(split[6])) {
                holder.tv_week.setText("工作日");
            } else {
                // Outside the three named patterns: no days gives 未选择, several days give a prompt
                // to open details, and exactly one day shows that day's name via lastIndex.
                int count = 0;
                int lastIndex = 0;
                for (int i = 0; i < split.length; i++) {
                    if ("1".equals(split[i])) {
                        count++;
                        lastIndex = i;
                    }
                }
                if (count == 0) {
                    holder.tv_week.setText("未选择");
                } else if (count > 1) {
                    holder.tv_week.setText("点击查看详情");
                } else if (lastIndex == 0) {
                    holder.tv_week.setText("周日");
                } else if (1 == lastIndex) {
                    holder.tv_week.setText("周一");
                } else if (2 == lastIndex) {
                    holder.tv_week.setText("周二");
                } else if (3 == lastIndex) {
                    holder.tv_week.setText("周三");
                } else if (4 == lastIndex) {
                    holder.tv_week.setText("周四");
                } else if (5 == lastIndex) {
                    holder.tv_week.setText("周五");
                } else if (6 == lastIndex) {
                    holder.tv_week.setText("周六");
                }
            }
            // Pads each part of the stored "H:M" to two digits, so "7:5" is shown as "07:05" while
            // the stored value stays unpadded.
            String[] s1 = m.getTime()
                    .split(":");
            String h = "";
            if (s1[0].length() == 1) {
                h = "0" + s1[0];
            } else {
                h += s1[0];
            }
            String m1 = "";
            if (s1[1].length() == 1) {
                m1 = h + ":0" + s1[1];
            } else {
                m1 = h + ":" + s1[1];
            }
            holder.tv_time.setText(m1);
            if (m.getIndex() == 0) {
                holder.tv_open.setText("关");
                holder.tv_open.setTextColor(getResources().getColor(R.color.text_color));
            } else {
                holder.tv_open.setText("开");
                holder.tv_open.setTextColor(getResources().getColor(R.color.home_bg_color));
            }
        }

        @Override public int getItemCount() {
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
     * Converts "H:M" to minutes since midnight, e.g. "23:59" gives 23*60 + 59 = 1439. This is the
     * key used by every sort here, and it throws on text without a colon or with non-numeric
     * parts.
     */
    private int toMinutes(String s1) {
        String[] split = s1.split(":");
        return Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
    }

    /**
     * Unregisters the callback so later replies no longer reach this finished screen.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

    /**
     * Highlights whichever button matches the current state in home_bg_color and dims the other to
     * text_color.
     */
    private void setState() {
        if (isOpen) {
            tv_on.setTextColor(getResources().getColor(R.color.home_bg_color));
            tv_off.setTextColor(getResources().getColor(R.color.text_color));
        } else {
            tv_off.setTextColor(getResources().getColor(R.color.home_bg_color));
            tv_on.setTextColor(getResources().getColor(R.color.text_color));
        }
    }


    /**
     * Adds `space` pixels below each child view and no other offset; initData uses 20.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
