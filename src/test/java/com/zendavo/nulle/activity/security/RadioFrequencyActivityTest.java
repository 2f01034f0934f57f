package com.zendavo.nulle.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.SecurityHandler;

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

import java.nio.charset.StandardCharsets;

/** A gateway's learned RF remotes, opened from the home add menu's 多控 and its 管理. */
@RunWith(RobolectricTestRunner.class)
public class RadioFrequencyActivityTest {
    private ActivityController<RadioFrequencyActivity> controller;
    private RadioFrequencyActivity activity;
    private GridView grid;
    private SecurityHandler.Gateway gateway;

    @Before
    public void setUp() {
        TestSupport.home("12");
        gateway = SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        MyApplication.getInstance().stopGatewayLink();
    }

    private void open(int slots) {
        Activity learn = SecurityHome.run(SecurityHome.fromAddMenu(2));
        learn.findViewById(R.id.bt_manager).performClick();
        controller = Robolectric.buildActivity(RadioFrequencyActivity.class, shadowOf(learn).getNextStartedActivity()).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.gridView);
        TestSupport.waitFor(slots + " remotes", () -> grid.getAdapter().getCount() == slots && grid.getChildCount() == slots);
    }

    private String name(int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_name)).getText().toString().replace("\u0000", "");
    }

    /** Long-press a remote and take the sheet's top (add to room) or bottom (delete) row. */
    private void sheet(int position, int row) {
        grid.getChildAt(position).performLongClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("" + position, sent.intent.getStringExtra("position"));
        Activity sheet = SecurityHome.run(sent.intent);
        sheet.findViewById(row).performClick();
        shadowOf(activity).receiveResult(sent.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }

    @Test
    public void remotesNotInTheHomeAreListed() {
        open(2);
        assertEquals("紧急按钮", name(0));
        assertEquals("烟雾报警", name(1));
    }

    @Test
    public void gatewayIsSwitched() {
        byte[] garage = new byte[19];
        System.arraycopy("车库".getBytes(StandardCharsets.UTF_8), 0, garage, 1, 6);
        SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST2).rfSlots.put(0, garage);
        open(2);
        activity.findViewById(R.id.rl_chenge).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("position", "1"));
        TestSupport.waitFor("the other gateway's remote", () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("车库", name(0));
    }

    @Test
    public void slotOfTheRoomsRemoteIsListedForTheOtherGateway() {
        // the room's 大门遥控 is slot 2 of the first gateway
        SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST2).rfSlots.put(2, new byte[19]);
        open(2);
        activity.findViewById(R.id.rl_chenge).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("position", "1"));
        TestSupport.waitFor("the other gateway's slot 2", () -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void remoteIsAddedToTheRoom() {
        open(2);
        sheet(1, R.id.rl_bianji);
        TestSupport.waitFor("the remote in the room", () -> DataSupport.where("long_address = ?", "1").findFirst(Device.class) != null);
        Device added = DataSupport.where("long_address = ?", "1").findFirst(Device.class);
        assertEquals("171", added.getDevice_type());
        // its icon, which the security grid shows
        assertEquals("2", added.getDevice_address());
        assertEquals("12", added.getRoom_id());
        TestSupport.waitFor("one remote left", () -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void remoteIsDeleted() {
        open(2);
        sheet(1, R.id.rl_shanchu);
        TestSupport.toast("成功");
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(!gateway.rfSlots.containsKey(1));
    }

    @Test
    public void remoteInAHighSlotIsDeleted() {
        gateway.rfSlots.put(130, new byte[19]);
        open(3);
        sheet(2, R.id.rl_shanchu);
        TestSupport.toast("成功");
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void deleteOnAnOfflineGatewayEndsTheWait() {
        open(2);
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        sheet(1, R.id.rl_shanchu);
        TestSupport.toast("网关不在线");
        TestSupport.waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addAnsweredWithAServerErrorIsShown() {
        TestSupport.cloud.state.failWith("device/deviceAddRoom", 500);
        open(2);
        sheet(1, R.id.rl_bianji);
        TestSupport.toast("操作失败");
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void boundRemoteIsKept() {
        byte[] binding = new byte[44];
        binding[22] = 1;
        gateway.rfBindings.put(0, binding);
        open(2);
        sheet(1, R.id.rl_shanchu);
        TestSupport.toast("请先解除联动绑定,再做删除");
        assertEquals(2, grid.getAdapter().getCount());
    }
}
