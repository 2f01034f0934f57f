/*
 * Lists the rooms from the local Room table. A tap either just records the choice or first asks
 * the cloud to move a device there. The tap handler picks the path by whether "deviceId" came in.
 * moveDevice sends familyId, deviceId, the room and the stored dataVersion, and each reply leads
 * to back, a repeated request or a message. rooms is filled once in initView and has the same
 * order as the list rows, so a row position indexes it directly.
 */
package com.zendavo.nulle.activity.room;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.UpdDeviceRoomHeader;
import com.zendavo.nulle.net.response.UpdDeviceEntity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The family's rooms. The chosen room becomes SP roomId; with extra "deviceId" the device is first
 * moved there, in the cloud and in the Device table. Returns RESULT_OK with "isChange": true when
 * the cloud's data is newer than the phone's (code 10010), so the caller resyncs.
 */
public class NewRoomActivity extends BaseActivity {
    private List<Room> rooms;
    private String deviceId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.room_new_activity);
    }

    @Override
    public void initView() {
        deviceId = getIntent().getStringExtra("deviceId");
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        rooms = DataSupport.findAll(Room.class);
        List<String> names = new ArrayList<>();
        for (Room room : rooms) {
            names.add(room.getRoom_name());
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (TextUtils.isEmpty(deviceId)) {
                back(rooms.get(position), false);
            } else {
                moveDevice(rooms.get(position));
            }
        });
    }

    /**
     * A null room leaves SP roomId untouched, which is how the out-of-date reply returns without
     * choosing a room.
     */
    private void back(Room room, boolean isChange) {
        if (room != null) {
            SP_Utils.saveString("roomId", room.getRoom_id());
        }
        setResult(RESULT_OK, new Intent().putExtra("isChange", isChange));
        finish();
    }

    private void moveDevice(Room room) {
        String familyId = SP_Utils.getString("familyId", "");
        // This stored version goes with the request; the out-of-date case comes back as code 10010
        // instead of a move.
        String dataVersion = SP_Utils.getString("dataVersion", "");
        showLoadingDialog();
        ApiService.newInstance(ct).updDeviceRoom(new UpdDeviceRoomHeader(ct, familyId, deviceId, room.getRoom_id(), dataVersion)).enqueue(new Callback<UpdDeviceEntity>() {
            @Override
            public void onResponse(Call<UpdDeviceEntity> call, Response<UpdDeviceEntity> response) {
                dismissLoadingDialog();
                UpdDeviceEntity entity = response.body();
                if (entity == null) {
                    MsgType.showMsg(ct, 0);
                } else if (1 == entity.getCode()) {
                    // The local Device row is changed only after the cloud accepts the move, and
                    // it takes both room and floor so the two stay consistent.
                    ContentValues values = new ContentValues();
                    values.put("room_id", room.getRoom_id());
                    values.put("floor_id", room.getFloor_id());
                    DataSupport.updateAll(Device.class, values, "device_id = ?", deviceId);
                    // Storing the version from the reply means the next change request carries the
                    // version the cloud now holds.
                    SP_Utils.saveString("dataVersion", entity.getData().getData_version());
                    back(room, false);
                } else if (-2 == entity.getCode()) {
                    // Code -2 is answered by refreshing the access token; on success the same move
                    // is sent again for the same room, and a failed refresh only shows its code.
                    new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            moveDevice(room);
                        }

                        @Override
                        public void onFailed(int code) {
                            MsgType.showMsg(ct, code);
                        }
                    }).refreshAccessToken();
                } else if (10010 == entity.getCode()) {
                    MsgType.showMsg(ct, entity.getCode());
                    // The screen closes with isChange true and no room saved, so the caller can
                    // reload from the cloud before anything else is tried.
                    back(null, true);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(Call<UpdDeviceEntity> call, Throwable t) {
                // A transport failure leaves the Device table and SP as they were, and the screen
                // stays open.
                dismissLoadingDialog();
                CustomToast.INSTANCE.showToast(ct, getString(R.string.net_err));
            }
        });
    }
}
