/*
 * Drives SecurityActivity under Robolectric on the home that TestSupport.home prepares. It checks
 * the grid of room device tiles, the room and gateway pickers, drag reordering, deletion,
 * renaming, and the screens a tile or its sheet opens. Each test calls open(), which starts the
 * screen with the exact intent the home add menu sends. Tiles are reached through tile(), which
 * scrolls and waits, because the RecyclerView only holds view holders for laid-out positions. The
 * grid holds six device tiles plus a trailing add tile, so its count of 7 drops to 6 after one
 * delete.
 */
package com.zendavo.nulle.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room's security devices, opened from the home add menu's 安防. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
    private ActivityController<SecurityActivity> controller;
    private SecurityActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        TestSupport.home("12");
    }

    @After
    public void tearDown() {
        // Only destroys a screen that open() actually built, so a test that fails before opening
        // still tears down.
        if (controller != null) {
            controller.destroy();
        }
        MyApplication.getInstance().stopGatewayLink();
    }

    /** The home screen's add menu, 安防. */
    private void open() {
        // setup() runs the activity through to visible, so the grid is filled before the first
        // lookup. The intent comes from the add menu's second row, index 1.
        controller = Robolectric.buildActivity(SecurityActivity.class, SecurityHome.fromAddMenu(1)).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.sight_left_recycler);
    }

    private View tile(int position) {
        // Scrolling first gets the position laid out. The holder is looked up again after the wait
        // rather than kept, since a holder found earlier may have been recycled for another
        // position.
        grid.scrollToPosition(position);
        TestSupport.waitFor("tile " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) tile(position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Long-press selects the tile, a tap opens its sheet, the row with this text is tapped. */
    private void sheet(int position, String row) {
        // Each step calls tile() again because a press may rebind the grid. The row is searched in
        // the newest dialog's view tree, so a label that is not there makes find return null and
        // the click throws.
        tile(position).performLongClick();
        tile(position).performClick();
        SecurityHome.find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), row).performClick();
    }

    @Test
    public void roomSensorsAreShown() {
        open();
        // Seven items: six device tiles at positions 0 to 5 and the add tile at 6, which is the
        // one checked for rl_add.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("温湿度", name(0));
        assertEquals("大门遥控", name(5));
        assertTrue(tile(6).findViewById(R.id.rl_add) != null);
    }

    @Test
    public void roomIsSwitched() {
        open();
        activity.findViewById(R.id.rl_chenge).performClick();
        // The room picker is started for a result with where set to "security". The test then runs
        // that picker itself with the same intent, taps its first row and feeds the result intent
        // back, as the system would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("security", pick.intent.getStringExtra("where"));
        Activity rooms = SecurityHome.run(pick.intent);
        ListView list = rooms.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("11", shadowOf(rooms).getResultIntent().getStringExtra("roomCode"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
        // After switching to room "11", the grid reloads to three items, with 插座 and 门锁 first.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("插座", name(0));
        assertEquals("门锁", name(1));
    }

    @Test
    public void noGatewayNoRoomNorSchedule() {
        // With every Host row gone, both header buttons refuse. The room button shows the toast,
        // and the schedule button starts nothing, so the next started activity is null.
        DataSupport.deleteAll(Host.class);
        open();
        activity.findViewById(R.id.rl_chenge).performClick();
        TestSupport.toast("请先添加网关");
        activity.findViewById(R.id.rl_tz).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scheduleOfTheChosenGateway() {
        open();
        activity.findViewById(R.id.rl_tz).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gateway picker is started with request code 2. Answering it with position "1" makes
        // the screen open SetExecutionActivity for Home.HOST2.
        assertEquals(2, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("position", "1"));
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetExecutionActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(Home.HOST2, schedule.getStringExtra("hostId"));
    }

    @Test
    public void addTileOpensTheSensorsToAdd() {
        open();
        tile(6).findViewById(R.id.rl_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zendavo.nulle.activity.adddevice.AddZigbeeDeviceActivity", add.getComponent().getClassName());
        // The add tile hands the add screen type "1".
        assertEquals("1", add.getStringExtra("type"));
    }

    @Test
    public void tilesAreReordered() {
        open();
        // Calls the drag callback directly instead of simulating touches: onMove from position 0
        // to 2, then clearView, which ends the drag.
        SecurityActivity.ItemCallback drag = activity.new ItemCallback();
        RecyclerView.ViewHolder held = grid.findViewHolderForAdapterPosition(0);
        drag.onMove(grid, held, grid.findViewHolderForAdapterPosition(2));
        drag.clearView(grid, held);
        // Moving 0 to 2 takes 温湿度 out and shifts the next two up, giving 人体感应, 门磁, 温湿度.
        TestSupport.waitFor("the move", () -> "人体感应".equals(name(0)));
        assertEquals("门磁", name(1));
        assertEquals("温湿度", name(2));
        // The long-press afterwards must select the tile now at 0, shown by its iv_del turning
        // visible.
        tile(0).performLongClick();
        TestSupport.waitFor("the moved tile selected", () -> tile(0).findViewById(R.id.iv_del).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tileDraggedWhileSelectedDeletesItsOwnDevice() {
        open();
        // Selects 温湿度 before dragging it. The delete then pressed on its new position 2 must
        // remove that same device, device_id 214 (the one renamed through tile 0 in
        // deviceIsRenamed), and leave 人体感应 at 0.
        tile(0).performLongClick();
        TestSupport.waitFor("the tile selected", () -> tile(0).findViewById(R.id.iv_del).getVisibility() == View.VISIBLE);
        SecurityActivity.ItemCallback drag = activity.new ItemCallback();
        RecyclerView.ViewHolder held = grid.findViewHolderForAdapterPosition(0);
        drag.onMove(grid, held, grid.findViewHolderForAdapterPosition(2));
        drag.clearView(grid, held);
        TestSupport.waitFor("the move", () -> "温湿度".equals(name(2)));
        tile(2).findViewById(R.id.iv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("one tile less", () -> grid.getAdapter().getItemCount() == 6);
        assertEquals(null, DataSupport.where("device_id = ?", "214").findFirst(Device.class));
        assertEquals("人体感应", name(0));
    }

    private void delete(int position) {
        // Clears earlier toasts, so the check below only sees what this delete shows.
        ShadowToast.reset();
        tile(position).performLongClick();
        tile(position).findViewById(R.id.iv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.toast("操作失败");
    }

    @Test
    public void serverErrorsAreShown() {
        open();
        // a stale data version makes the delete reload the family first
        SP_Utils.saveString("dataVersion", "0");
        // Each failing endpoint is set just before the action it should break: first the family
        // reload, then the device delete, then the rename. Afterwards the grid must still hold all
        // 7 items and the original name.
        TestSupport.cloud.state.failWith("family/updataData", 500);
        delete(1);
        TestSupport.cloud.state.failWith("device/delDevice", 500);
        delete(1);
        // Reset here, as delete() does, so the rename's toast is not mixed up with the two before
        // it.
        ShadowToast.reset();
        TestSupport.cloud.state.failWith("device/updDevice", 500);
        sheet(0, "修改名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("客厅温湿度");
        // dialog_negative is the button that submits the typed name, as deviceIsRenamed also
        // shows.
        rename.findViewById(R.id.dialog_negative).performClick();
        TestSupport.toast("操作失败");
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("温湿度", name(0));
    }

    @Test
    public void deviceIsRenamed() {
        open();
        sheet(0, "修改名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("客厅温湿度");
        rename.findViewById(R.id.dialog_negative).performClick();
        TestSupport.waitFor("the new name", () -> "客厅温湿度".equals(name(0)));
        // The new nickname is checked in the LitePal store as well as on the tile, with tile 0
        // matched by device_id 214.
        assertEquals("客厅温湿度", DataSupport.where("device_id = ?", "214").findFirst(Device.class).getNickname());
    }

    @Test
    public void emptyNameIsRefused() {
        open();
        sheet(0, "修改名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText(" ");
        // A single space counts as no name and is refused with the toast.
        rename.findViewById(R.id.dialog_negative).performClick();
        TestSupport.toast("请输入设备名称");
    }

    @Test
    public void deviceIsDeleted() {
        open();
        tile(1).performLongClick();
        tile(1).findViewById(R.id.iv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("one tile less", () -> grid.getAdapter().getItemCount() == 6);
        assertEquals("门磁", name(1));
        // Tile 1 is the device with this long address. Once it is gone, 门磁 moves up to position 1
        // and the row is gone from the store.
        assertEquals(null, DataSupport.where("long_address = ?", "0:21:141:0:0:0:0:11").findFirst(Device.class));
    }

    @Test
    public void panelSettingsOpen() {
        open();
        sheet(3, "设置面板");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zendavo.nulle.activity.SettingStateActivity", settings.getComponent().getClassName());
        assertEquals("4109", settings.getStringExtra("deviceAddress"));
        assertEquals("0:21:141:0:0:0:0:13_0", settings.getStringExtra("longAddress"));
        // The deviceId extra must equal Home.HOST1, and longAddress carries a "_0" suffix.
        assertEquals(Home.HOST1, settings.getStringExtra("deviceId"));
        assertEquals("2", settings.getStringExtra("type"));
        assertEquals("264", settings.getStringExtra("deviceType"));
    }

    @Test
    public void tileOpensItsDetail() {
        open();
        tile(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddSecurityActivity.class.getName(), detail.getComponent().getClassName());
        // Extras are checked under the keys the screen uses, including "lonAddress" as spelled.
        assertEquals("776", detail.getStringExtra("type"));
        assertEquals("4106", detail.getStringExtra("deviceAddress"));
        assertEquals("0:21:141:0:0:0:0:10", detail.getStringExtra("lonAddress"));
        tile(4).performClick();
        // Tile 4 opens the wifi screen, which is run with the intent it was given, so its shown
        // name and address can be checked.
        Activity wifi = SecurityHome.run(shadowOf(activity).getNextStartedActivity());
        assertEquals(AddWifiSecurityActivity.class, wifi.getClass());
        assertEquals("空气盒子", ((TextView) wifi.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("AIR000000001", ((TextView) wifi.findViewById(R.id.tv_address)).getText().toString());
    }
}
