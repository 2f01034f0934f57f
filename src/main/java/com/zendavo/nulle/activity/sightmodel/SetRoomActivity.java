/*
 * Lets the user pick one room of the family and returns that room's id to the caller. Rooms and
 * floors are read from the local database, and each row is labelled with its floor name and then
 * the room name. The row position maps back into the same rooms list to find the id. The "where"
 * extra changes only the title.
 */
package com.zendavo.nulle.activity.sightmodel;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.utils.TitleUtils;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择房间: lists the family's rooms (floor name and room name); a tap returns RESULT_OK with the
 * room's id as "roomCode". Extra "where" names the caller ("security" switches the security room).
 */
public class SetRoomActivity extends BaseActivity {
    private ListView listView;
    /**
     * Kept as a field so the click listener can map a list position back to its room; names is
     * built in the same order.
     */
    private List<Room> rooms;
    private String where;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.set_room_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        where = getIntent().getStringExtra("where");
        listView = findViewById(R.id.listView);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        // Any other value of "where", including none, keeps the layout's own title.
        if ("security".equals(where)) {
            ((TextView) findViewById(R.id.tv_title)).setText("切换房间");
        }
    }

    @Override
    public void initData() {
        // Reads every room and floor row from the database without filtering, so the list shows
        // whatever the database holds.
        rooms = DataSupport.findAll(Room.class);
        List<Floor> floors = DataSupport.findAll(Floor.class);
        List<String> names = new ArrayList<>();
        for (Room room : rooms) {
            String floorName = "";
            // A room with no matching floor gets no prefix; if several floors match, the last one
            // wins.
            for (Floor floor : floors) {
                if (floor.getFloor_id().equals(room.getFloor_id())) {
                    floorName = floor.getFloor_name() + " ";
                }
            }
            // For example, floor "1F" and room "Kitchen" give the label "1F Kitchen".
            names.add(floorName + room.getRoom_name());
        }
        listView.setAdapter(new ArrayAdapter<>(ct, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes rooms directly, which works because names was filled in the
            // same order.
            setResult(RESULT_OK, new Intent().putExtra("roomCode", rooms.get(position).getRoom_id()));
            finish();
        });
    }
}
