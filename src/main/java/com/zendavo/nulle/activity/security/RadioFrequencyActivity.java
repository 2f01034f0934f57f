/*
 * Lists the radio-frequency slots reported by the selected gateway in a grid, and lets the user
 * either bind a slot to a room or delete it. On each resume it sends a type-226 query frame
 * through NettyClientManager for the gateway at hostIndex. The reply arrives through the callback
 * registered with MyApplication.MyCallBack, is split into 20-byte records, filtered by hasDevice
 * and appended to list, which MyAdapter renders. A long press opens AddDeviceToHomeActivity, and
 * its result either sends a type-225 delete frame or asks the server to bind the slot to a room.
 * When the server asks for it, that request refreshes the token or the whole local home data and
 * then retries. list and hostIndex are the state shared by all these paths, and the positions
 * passed between them are indexes into list.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.os.Bundle;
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
import com.zendavo.nulle.activity.sightmodel.SetHostActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.DeviceAddRoomHeader;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.response.DeviceAddRoomEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 射频界面
 */
public class RadioFrequencyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RadioFrequencyActivity";
    private RelativeLayout rl_back;
    private RelativeLayout rl_chenge;
    private GridView gridView;
    /**
     * Gateways are read from the local database once, in setContentLayout. hostIndex indexes this
     * list, so it must be non-empty before any frame is built.
     */
    private List<Host> hosts;
    private MyAdapter adapter;
    /**
     * Slots now shown in the grid, in arrival order. A grid index, as passed back from
     * AddDeviceToHomeActivity, is an index into this list.
     */
    private List<RFDevice> list = new ArrayList<>();
    /**
     * Index into hosts of the gateway being queried. It is set from SetHostActivity's result and
     * stays 0 until the user picks another gateway.
     */
    private int hostIndex = 0;
    /**
     * Icon codes from the gateway index this array: 0, 1 and 2 map to these drawables in order,
     * the same order SelectRFIconActivity offers.
     */
    private int[] rfIcon = new int[]{R.drawable.euq_rfpbtn,
            R.drawable.euq_rfdoor,
            R.drawable.euq_rfsmock,
    };

    /**
     * 将byte数组按小端顺序转换为int
     */
    public int toInt(byte[] bs) {
        int ret = 0;
        for (int i = 0; i < bs.length; i++) {
            // Each byte is masked to 0..255 before shifting. So a single byte 0xC8 gives 200, not
            // -56, and {0x01, 0x02} gives 1 + (2 << 8) = 513.
            ret += (bs[i] & 0xFF) << (8 * i);
        }
        return ret;
    }

    /**
     * Returns true when the record should be skipped. That happens when it is already stored
     * locally, already shown in the grid, or came from a gateway other than the one selected by
     * hostIndex.
     */
    private boolean hasDevice(RFDevice rf) {
        // The table is read afresh for each record, so rows saved by deviceAddRoom or updataData
        // are seen at once.
        List<Device> clientDevice = DataSupport.findAll(Device.class);
        // 本地
        for(int i = 0; i < clientDevice.size(); i ++) {
            // A local device counts as present when its long address equals the slot number
            // written as a decimal string, such as "5", and it belongs to the same gateway.
            if ((""+rf.getPosition()).equals(clientDevice.get(i).getLong_address())
                    && rf.getDeviceId().equals(clientDevice.get(i).getHost_code())) {
                return true;
            }
        }

        // 搜索到的
        for (int i = 0; i < list.size(); i ++) {
            // Only the slot number is compared. A second reply from the same gateway therefore
            // adds nothing, as when onActivityResult and onResume both query.
            if (rf.getPosition() == list.get(i).getPosition()) {
                return true;
            }
        }

        // 网关
        if (!rf.getDeviceId().equals(hosts.get(hostIndex).getHost_code())) {
            return true;
        }

        return false;
    }

    /**
     * One slot reported by a gateway. position is the slot number and is also the address sent in
     * a delete frame. icon indexes rfIcon, and deviceId is the gateway's host code.
     */
    private class RFDevice {
        private int position;
        private int icon;
        private String name;
        private String deviceId;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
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

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_radiofrequency);

        TitleUtils.setStatusTextColor(true, this);

        // Registered here and removed in onDestroy, so gateway frames and status codes reach call
        // only while this activity exists.
        MyApplication.MyCallBack.getInstance().register(call);

        hosts = DataSupport.findAll(Host.class);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        rl_chenge = findViewById(R.id.rl_chenge);
        gridView = findViewById(R.id.gridView);

    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        rl_chenge.setOnClickListener(this);

        // The adapter reads list directly, so every change to list must be followed by
        // notifyDataSetChanged.
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_chenge:
                if (hosts.size() > 0) {
                    // Request code 1 is handled in onActivityResult, which takes the chosen
                    // gateway index from the result.
                    Intent intent = new Intent(ct, SetHostActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    CustomToast.INSTANCE.showToast(ct,"请先添加网关");
                }
                break;
        }
    }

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
            view = LayoutInflater.from(ct).inflate(R.layout.equipmentgridview_item, null);
            final RFDevice device = list.get(i);
            // The grid index, not the slot number, is sent as the position extra; onActivityResult
            // uses it to index list.
            final int position = i;
            ImageView iv_image = view.findViewById(R.id.iv_image);
            TextView tv_name = view.findViewById(R.id.tv_name);
            final TextView tv_address = view.findViewById(R.id.tv_address);
            int icon = device.getIcon();
            // Icon codes outside 0..2 leave the layout's default image in place.
            if (icon >= 0 && icon < rfIcon.length) {
                iv_image.setImageResource(rfIcon[icon]);
            }
            tv_name.setText(device.getName());

            view.setOnLongClickListener(view1 -> {
                // The request code 2 result carries back the same position string, plus a code
                // that decides between add and delete.
                startActivityForResult(new Intent(ct, AddDeviceToHomeActivity.class)
                        .putExtra("position", ""+ position), 2);

                return false;
            });

            return view;
        }
    }

    private void findDevice() {
        // Without gateways hostIndex has nothing to index, so no query is sent.
        if (null == hosts || 0 == hosts.size()) {
            return;
        }

        // Frame building and sending run on the network executor, off the main thread.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel packageModel = new PackageModel();
                packageModel.setDeviceId(hosts.get(hostIndex).getHost_code());
                packageModel.setUserId(SP_Utils.getString("usercode", ""));
                // The header, port, address and device type are the same as in delDevice; only the
                // frame type and the one data byte differ.
                packageModel.setHeadType(49152);
                // Frame type 226 is the query, and onData parses replies of the same type.
                packageModel.setFrameType(226);
                packageModel.setPort(38);
                packageModel.setDeviceAddress(0);
                packageModel.setDeviceType(80);

                // The query carries a single data byte of 0.
                byte[] pageNum = new byte[1];
                pageNum[0] = (byte) 0;
                packageModel.setData(pageNum);

                byte[] bytes = PackageParse.initPackageWithModel(packageModel);
                NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
            }
        });
    }

    /**
     * i is an index into list, taken from the grid position returned by AddDeviceToHomeActivity.
     */
    private void delDevice(int i) {
        if (null == hosts || 0 == hosts.size()) {
            return;
        }

        // The dialog is closed when a 225 reply, or an offline or failed status, arrives.
        showLoadingDialog("正在删除");
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel packageModel = new PackageModel();
                packageModel.setDeviceId(hosts.get(hostIndex).getHost_code());
                packageModel.setUserId(SP_Utils.getString("usercode", ""));
                packageModel.setHeadType(49152);
                // Frame type 225 matches the delete reply handled in onData.
                packageModel.setFrameType(225);
                packageModel.setPort(38);
                packageModel.setDeviceAddress(0);
                packageModel.setDeviceType(80);


                byte[] address = new byte[1];
                // Slot numbers come from one unsigned byte, 0..255, so casting back to byte keeps
                // the same bits: slot 200 is sent as 0xC8.
                address[0] = (byte) list.get(i).getPosition();
                packageModel.setData(address);

                byte[] bytes = PackageParse.initPackageWithModel(packageModel);
                NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from SetHostActivity or
        // AddDeviceToHomeActivity. hasDevice keeps the repeated replies from adding duplicates.
        findDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

    /**
     * Removes the first entry with slot number p and returns at once, so the for-each loop never
     * goes on over the changed list. An unknown p changes nothing.
     */
    private void delItemByDevicePosition(int p) {
        for (RFDevice rfDevice : list) {
            if (rfDevice.getPosition() == p) {
                list.remove(rfDevice);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Receives both status codes and decoded frames from MyApplication.MyCallBack, and posts each
     * UI change with runOnUiThread.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(final int code) {
            runOnUiThread(() -> {
                // Codes 2 and 3 close the loading dialog opened by delDevice. Code 4 only shows a
                // success toast and leaves any dialog open.
                switch (code){
                    case 2:
                        CustomToast.INSTANCE.showToast(ct,"网关不在线");
                        dismissLoadingDialog();
                        break;
                    case 3:
                        CustomToast.INSTANCE.showToast(ct,"失败");
                        dismissLoadingDialog();
                        break;
                    case 4:
                        CustomToast.INSTANCE.showToast(ct,"成功");
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onData(PackageModel packageModel) {
            // Only frame types 226 and 225 are handled; any other frame is ignored.
            if (packageModel.getFrameType() == 226) {
                byte[] bytes = packageModel.getData();
                // A reply whose length is not a multiple of 20 is dropped whole. So a 45-byte
                // payload adds nothing, while a 40-byte one gives two records, at offsets 0 and
                // 20.
                if (bytes.length % 20 != 0) {
                    return;
                }
                // 每条记录20字节：位置、图标、18字节名称
                for (int i = 0; i < bytes.length; i += 20) {
                    // A record whose first byte is 0xFF (-1 as a signed byte) is skipped.
                    if (-1 == bytes[i]) {
                        continue;
                    }
                    RFDevice rfDevice = new RFDevice();
                    byte[] p = new byte[]{bytes[i]};
                    rfDevice.setPosition(toInt(p));
                    byte[] index = new byte[]{bytes[i + 1]};
                    rfDevice.setIcon(toInt(index));
                    // The name is bytes i + 2 through i + 19 of the record, decoded as UTF-8.
                    byte[] name = new byte[18];
                    for (int j = 0; j < 18; j++) {
                        name[j] = bytes[j + i + 2];
                    }
                    try {
                        rfDevice.setName(new String(name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The gateway code is taken from the frame, not from hosts, so hasDevice can
                    // compare it with the selected gateway.
                    rfDevice.setDeviceId(packageModel.getDeviceId());

                    if (!hasDevice(rfDevice)) {
                        // Gateway frames are handed to the main thread (MyApplication), so list is
                        // changed on the thread the adapter reads it from.
                        list.add(rfDevice);
                    }
                }
                // Posted even when no record was added, in which case it just redraws the same
                // list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (packageModel.getFrameType() == 225) {
                byte[] datas = packageModel.getData();
                // -1 means the delete failed, and -2 means the slot is still bound in a linkage.
                // Any other value is taken as the deleted slot number, read unsigned like the
                // slots in the 226 reply.
                byte b = datas[0];

                // Handled on the main thread because it changes list, the adapter and the loading
                // dialog.
                RadioFrequencyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (b == -1) {
                            CustomToast.INSTANCE.showToast(ct,"删除失败");
                        } else if (b == -2) {
                            CustomToast.INSTANCE.showToast(ct,"请先解除联动绑定,再做删除");
                        } else {
                            // Masked to 0..255 so it matches positions stored by toInt; for
                            // example byte -56 removes slot 200.
                            delItemByDevicePosition(b & 0xff);
                            CustomToast.INSTANCE.showToast(ct,"成功");
                        }
                        // The dialog is closed in every branch of this reply.
                        dismissLoadingDialog();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // data is read without a null check, so SetHostActivity must return an Intent
                    // with a "position" string. That string becomes the new hostIndex.
                    Bundle extras = data.getExtras();
                    String position = extras.getString("position");
                    hostIndex = Integer.parseInt(position.trim());
                    // The grid is emptied so the old gateway's slots go. The findDevice below and
                    // the one from onResume then both query the new gateway.
                    list.clear();
                    findDevice();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // position is the grid index sent with the long press. code "1" binds that
                    // slot to a room, and any other code deletes it.
                    int position = Integer.parseInt(extras.getString("position").trim());
                    String code = extras.getString("code");
                    if ("1".equals(code.trim())) {
                        deviceAddRoom(position);
                    } else {
                        delDevice(position);
                    }
                }
                break;
        }
    }

    private void deviceAddRoom(final int position) {
        // All three values are read at call time, so a retry after updataData sends the refreshed
        // dataVersion.
        String dataVersion = SP_Utils.getString("dataVersion", "");
        String roomId = SP_Utils.getString("roomId", "");
        String familyId = SP_Utils.getString("familyId", "");
        String deviceType = "171";// 射频

        ApiService apiService = ApiService.newInstance(ct);
        // The slot is looked up by index on each call, so a retry uses whichever entry sits at
        // that index then.
        RFDevice rfDevice = list.get(position);
        // The slot number and icon code are sent as decimal strings; for example slot 5 with icon
        // 1 is sent as "5" and "1".
        DeviceAddRoomHeader header = new DeviceAddRoomHeader(ct, familyId, rfDevice.getDeviceId(), rfDevice.getPosition()+"", rfDevice.getIcon()+"", deviceType, "", roomId, rfDevice.getName(), dataVersion);
        apiService.deviceAddRoom(header).enqueue(new Callback<DeviceAddRoomEntity>() {
            @Override
            public void onResponse(Call<DeviceAddRoomEntity> call, Response<DeviceAddRoomEntity> response) {
                DeviceAddRoomEntity entity = response.body();
                // A body that could not be read shows the generic message for code 0.
                if (entity == null) {
                    MsgType.showMsg(ct, 0);
                } else if (1 == entity.getCode()) {
                    DeviceAddRoomEntity.DataBean data = entity.getData();


                    // Looks up the floor of the chosen room. If several rows match, the last one
                    // wins, and no match leaves fId empty.
                    List<Room> rooms = DataSupport.findAll(Room.class);
                    String fId = "";
                    for(int i = 0 ; i < rooms.size(); i ++){
                        String rId = rooms.get(i).getRoom_id();
                        if(roomId.equals(rId)){
                            fId = rooms.get(i).getFloor_id();
                        }
                    }


                    Device localDevice = new Device(familyId,
                            data.getHost_code(),
                            rfDevice.getName(),
                            data.getDevice_type(),
                            data.getDevice_small_type(),
                            data.getShort_address(),
                            data.getDevice_address(),
                            data.getDevice_id(),
                            fId,
                            roomId,
                            "",
                            "0");
                    // The saved row takes the server's ids, the chosen room and that room's floor.
                    localDevice.save();

                    SP_Utils.saveString("dataVersion", data.getData_version());

                    // The slot leaves the grid once bound. Retrofit delivers this callback on the
                    // Android main thread, so the adapter can be notified here.
                    list.remove(rfDevice);
                    adapter.notifyDataSetChanged();
                } else if (-2 == entity.getCode()) {
                    // Code -2 refreshes the token and, through setToken type 2, repeats this call.
                    setToken(position, 2);
                } else if (10010 == entity.getCode()) {
                    // Code 10010 reloads the home data, which then repeats this call with the same
                    // position.
                    updataData(position);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(Call<DeviceAddRoomEntity> call, Throwable t) {
                CustomToast.INSTANCE.showToast(ct,"添加失败");
            }
        });
    }

    /**
     * Downloads the family's floors, rooms, devices and gateways, replaces the local tables with
     * them, then retries deviceAddRoom.
     */
    private void updataData(final int position) {
        ApiService apiService = ApiService.newInstance(ct);
        final String familyId = SP_Utils.getString("familyId", "");
        UpdataDataHeader header = new UpdataDataHeader(ct, familyId);

        apiService.updataData(header).enqueue(new Callback<UpdataDataEntity>() {
            @Override
            public void onResponse(Call<UpdataDataEntity> call, Response<UpdataDataEntity> response) {
                UpdataDataEntity entity = response.body();

                if (entity == null) {
                    MsgType.showMsg(ct, 0);
                } else if (1 == entity.getCode()) {
                    List<UpdataDataEntity.DataBean> data1 = entity.getData();
                    List<Floor> floors = new ArrayList<>();
                    List<Room> rooms = new ArrayList<>();
                    List<Device> devices = new ArrayList<>();

                    // Each floor carries its rooms and each room its devices, and every device
                    // takes its floor and room ids from its parents.
                    for (int i = 0; i < data1.size(); i++) {
                        UpdataDataEntity.DataBean dataBean = data1.get(i);
                        Floor floor = new Floor(familyId, dataBean.getFloor_id(), dataBean.getFloor_name());
                        floors.add(floor);

                        List<UpdataDataEntity.DataBean.RoomInfoBean> roomInfo = dataBean.getRoomInfo();
                        for (int j = 0; j < roomInfo.size(); j++) {
                            UpdataDataEntity.DataBean.RoomInfoBean roomInfoBean = roomInfo.get(j);

                            Room room = new Room(familyId, roomInfoBean.getFloor_id(), roomInfoBean.getRoom_id(), roomInfoBean.getRoom_name(), roomInfoBean.getRoom_ico());
                            rooms.add(room);

                            List<UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean> deviceInfo = roomInfoBean.getDeviceInfo();
                            for (int k = 0; k < deviceInfo.size(); k++) {
                                UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean deviceInfoBean = deviceInfo.get(k);

                                Device device = new Device(familyId,
                                        deviceInfoBean.getHost_code(),
                                        deviceInfoBean.getNickname(),
                                        deviceInfoBean.getDevice_type(),
                                        deviceInfoBean.getDevice_small_type(),
                                        deviceInfoBean.getShort_address(),
                                        deviceInfoBean.getDevice_address(),
                                        deviceInfoBean.getDevice_id(),
                                        dataBean.getFloor_id(),
                                        roomInfoBean.getRoom_id(),
                                        deviceInfoBean.getCamera_pwd(),
                                        "0");

                                devices.add(device);
                            }
                        }
                    }

                    List<UpdataDataEntity.MsgBean> msg = entity.getMsg();
                    // This local list shadows the field hosts, so the field and hostIndex keep the
                    // gateways read in setContentLayout.
                    List<Host> hosts = new ArrayList<Host>();
                    for (int i = 0; i < msg.size(); i++) {
                        UpdataDataEntity.MsgBean msgBean = msg.get(i);
                        Host host = new Host(familyId, msgBean.getHost_code(), msgBean.getHost_name(), msgBean.getHost_type());
                        hosts.add(host);
                    }

                    // All four tables are emptied, whatever the family, before the new rows are
                    // saved. Rows the server no longer returns therefore disappear locally.
                    DataSupport.deleteAll(Host.class);
                    DataSupport.deleteAll(Floor.class);
                    DataSupport.deleteAll(Room.class);
                    DataSupport.deleteAll(Device.class);

                    DataSupport.saveAll(hosts);
                    DataSupport.saveAll(floors);
                    DataSupport.saveAll(rooms);
                    DataSupport.saveAll(devices);

                    // Stored before the retry so that deviceAddRoom reads the new version.
                    SP_Utils.saveString("dataVersion", entity.getFamily_data_version());

                    deviceAddRoom(position);
                } else if (-2 == entity.getCode()) {
                    // Code -2 refreshes the token and retries this sync through setToken type 3.
                    setToken(position, 3);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            // On a network failure the add is not retried; the user is told it failed.
            @Override
            public void onFailure(Call<UpdataDataEntity> call, Throwable t) {
                CustomToast.INSTANCE.showToast(ct,"添加失败");
            }
        });
    }

    /**
     * type selects what to repeat after a refreshed token: 2 repeats deviceAddRoom and 3 repeats
     * updataData. Any other value repeats nothing.
     */
    private void setToken(int position, int type) {
        RefreshTokenHelper refreshTokenHelper = new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                //重新走之前的步骤
                switch (type) {
                    case 2:
                        deviceAddRoom(position);
                        break;
                    case 3:
                        updataData(position);
                        break;
                }
            }

            @Override
            public void onFailed(int code) {
                // On failure nothing is retried, and a network error dialog is shown.
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        });
        refreshTokenHelper.refreshAccessToken();//第一步，刷新
    }
}
