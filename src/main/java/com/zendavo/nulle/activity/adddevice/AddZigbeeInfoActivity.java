/*
 * Collects a name and a room for a device whose addresses and types arrive in the intent. It sends
 * them, with the family id and the stored data version, to the cloud's deviceAddRoom call. On code
 * 1 it saves a local Device row and the new data version, then returns RESULT_OK. initData reads
 * the room list once from the local Room table, and save() indexes that same list with the checked
 * row, so the list order must match the adapter order. A -2 reply refreshes the access token and
 * calls save() again, which rereads the name and room from the screen.
 */
package com.zendavo.nulle.activity.adddevice;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.DeviceAddRoomHeader;
import com.zendavo.nulle.net.response.DeviceAddRoomEntity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import org.litepal.crud.DataSupport;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备信息: names a found zigbee device and puts it into a room through the cloud (deviceAddRoom,
 * position = its long address, icon = its short address), stores it and returns "longAddress" and
 * "where" = "add".
 */
public class AddZigbeeInfoActivity extends BaseActivity {
    private EditText et_name;
    private ListView listView;
    private List<Room> rooms;
    /**
     * All five are read from the launching intent in initData and passed to the request as they
     * are; a missing extra stays null.
     */
    private String hostCode, longAddress, deviceAddress, deviceType, deviceSmallType;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_addzigbeeinfo);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        et_name = findViewById(R.id.et_name);
        listView = findViewById(R.id.listview);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        hostCode = intent.getStringExtra("hostCode");
        longAddress = intent.getStringExtra("longAddress");
        deviceAddress = intent.getStringExtra("deviceAddress");
        deviceType = intent.getStringExtra("deviceType");
        deviceSmallType = intent.getStringExtra("deviceSmallType");
        // Row i of the list shows rooms.get(i); save() relies on that index match to find the
        // picked room.
        rooms = DataSupport.findAll(Room.class);
        String[] names = new String[rooms.size()];
        // The room stored under "roomId" is pre-checked; with an empty or unknown id no row is
        // checked, and save() then asks the user to pick one.
        String roomId = SP_Utils.getString("roomId", "");
        for (int i = 0; i < names.length; i++) {
            names[i] = rooms.get(i).getRoom_name();
        }
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < names.length; i++) {
            if (rooms.get(i).getRoom_id().equals(roomId)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        // getCheckedItemPosition gives -1 when no row is checked, which the check below catches.
        int checked = listView.getCheckedItemPosition();
        if (TextUtils.isEmpty(name)) {
            CustomToast.INSTANCE.showToast(ct, "请输入设备名称");
            return;
        }
        if (checked < 0) {
            CustomToast.INSTANCE.showToast(ct, "请选择房间");
            return;
        }
        Room room = rooms.get(checked);
        // The same familyId goes into the request and into the local Device row, so both copies
        // name the same family.
        String familyId = SP_Utils.getString("familyId", "");
        // Both callbacks dismiss the dialog before they handle any outcome.
        showLoadingDialog();
        ApiService.newInstance(ct).deviceAddRoom(new DeviceAddRoomHeader(ct, familyId, hostCode, longAddress, deviceAddress, deviceType,
                deviceSmallType, room.getRoom_id(), name, SP_Utils.getString("dataVersion", ""))).enqueue(new Callback<DeviceAddRoomEntity>() {
            @Override
            public void onResponse(Call<DeviceAddRoomEntity> call, Response<DeviceAddRoomEntity> response) {
                dismissLoadingDialog();
                // A null body is reported like a network failure.
                DeviceAddRoomEntity entity = response.body();
                if (entity == null) {
                    CustomToast.INSTANCE.showToast(ct, "添加失败");
                } else if (1 == entity.getCode()) {
                    // The local row takes the device_id from the cloud's reply and the floor and
                    // room ids of the picked room, so it matches the cloud record.
                    new Device(familyId, hostCode, name, deviceType, deviceSmallType, deviceAddress, longAddress,
                            entity.getData().getDevice_id(), room.getFloor_id(), room.getRoom_id(), "", "0").save();
                    // Keeps this reply's data version so the next request sends the current one.
                    SP_Utils.saveString("dataVersion", entity.getData().getData_version());
                    CustomToast.INSTANCE.showToast(ct, "添加成功");
                    setResult(RESULT_OK, new Intent().putExtra("longAddress", longAddress).putExtra("where", "add"));
                    finish();
                } else if (-2 == entity.getCode()) {
                    // On -2 the access token is refreshed and save() runs again from the start,
                    // showing the dialog and rereading the inputs; a failed refresh only shows the
                    // network error dialog.
                    new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            save();
                        }

                        @Override
                        public void onFailed(int responseCode) {
                            TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
                        }
                    }).refreshAccessToken();
                } else {
                    // MsgType turns any other code into a message.
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(Call<DeviceAddRoomEntity> call, Throwable t) {
                dismissLoadingDialog();
                CustomToast.INSTANCE.showToast(ct, "添加失败");
            }
        });
    }
}
