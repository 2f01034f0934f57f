package com.zendavo.nulle.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.GatewayServer;
import com.zendavo.nulle.stub.gateway.SecurityHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A sensor's detail and its scene bindings against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AddSecurityActivityTest {
    private static final String DOOR = "0:21:141:0:0:0:0:12";
    private ActivityController<AddSecurityActivity> controller;
    private AddSecurityActivity activity;

    @Before
    public void setUp() {
        TestSupport.home("12");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        MyApplication.getInstance().stopGatewayLink();
    }

    /** As SecurityActivity opens a tile. */
    private void open(String type, String name, String address, String longAddress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSecurityActivity.class)
                .putExtra("type", type).putExtra("name", name).putExtra("hostId", Home.HOST1)
                .putExtra("deviceAddress", address).putExtra("lonAddress", longAddress);
        controller = Robolectric.buildActivity(AddSecurityActivity.class, intent).setup();
        activity = controller.get();
    }

    private View row(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString().replace("\u0000", "");
    }

    private void openDoor() {
        open("778", "门磁", "4108", DOOR);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the door sensor's binding", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void climateIsShownAndFollowsTheGateway() {
        ContentValues values = new ContentValues();
        values.put("state", "15000_4500");
        DataSupport.updateAll(Device.class, values, "device_type = ?", "776");
        open("776", "温湿度", "4106", "0:21:141:0:0:0:0:10");
        assertEquals("22℃", ((TextView) activity.findViewById(R.id.tv_wen)).getText().toString());
        assertEquals("45%", ((TextView) activity.findViewById(R.id.tv_sd)).getText().toString());
        values.put("state", "14000_5000");
        DataSupport.updateAll(Device.class, values, "device_type = ?", "776");
        PackageModel changed = new PackageModel();
        changed.setHeadType(GatewayServer.HEAD_FROM_GATEWAY);
        changed.setDeviceId(Home.HOST1);
        changed.setExtend(new byte[]{GatewayServer.STATE_CHANGED});
        TestSupport.gateway.push(changed);
        TestSupport.waitFor("the new reading", () -> "12℃".equals(((TextView) activity.findViewById(R.id.tv_wen)).getText().toString()));
        assertEquals("50%", ((TextView) activity.findViewById(R.id.tv_sd)).getText().toString());
    }

    @Test
    public void bindingsLoadFromTheGateway() {
        openDoor();
        assertEquals("离家", text(0, R.id.tv_qj));
        assertEquals("开启", text(0, R.id.tv_cf));
        assertEquals(View.GONE, ((View) row(1, R.id.ll_add).getParent().getParent()).getVisibility());
    }

    @Test
    public void triggerIsPickedBeforeBinding() {
        open("776", "温湿度", "4106", "0:21:141:0:0:0:0:10");
        row(0, R.id.ll_add).performClick();
        TestSupport.toast("请先选择触发方式");
        row(0, R.id.ll_cf).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("0", pick.getStringExtra("position"));
        Activity parameter = SecurityHome.run(pick);
        parameter.findViewById(R.id.tv_back).performClick();
        Intent result = shadowOf(parameter).getResultIntent();
        assertEquals("1", result.getStringExtra("requestIndex"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("温度高于-20℃", text(0, R.id.tv_cf));
        row(0, R.id.ll_add).performClick();
        Intent bind = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("add", bind.getStringExtra("where"));
        assertEquals("1", bind.getStringExtra("index"));
        assertEquals("-20", bind.getStringExtra("value"));
        pickScene(bind, 2);
        TestSupport.waitFor("the new binding", () -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals("睡眠", text(0, R.id.tv_qj));
        assertEquals("温度高于-20℃", text(0, R.id.tv_cf));
    }

    /** Picks the scene in the list SightModelListActivity shows and hands its result back. */
    private void pickScene(Intent intent, int scene) {
        Activity scenes = SecurityHome.run(intent);
        ListView list = scenes.findViewById(R.id.listView);
        TestSupport.waitFor("the gateway's scenes", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(scene, null, list), scene, scene);
        TestSupport.toast("绑定成功");
        assertEquals(Activity.RESULT_OK, shadowOf(scenes).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void sceneIsBoundToASensor() {
        open("777", "人体感应", "4107", "0:21:141:0:0:0:0:11");
        row(0, R.id.ll_add).performClick();
        pickScene(shadowOf(activity).getNextStartedActivityForResult().intent, 0);
        TestSupport.waitFor("the new binding", () -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals("回家", text(0, R.id.tv_qj));
        assertEquals("有人经过", text(0, R.id.tv_cf));
    }

    @Test
    public void boundSceneIsChanged() {
        openDoor();
        row(0, R.id.ll_add).performClick();
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("change", change.getStringExtra("where"));
        assertEquals("1", change.getStringExtra("position"));
        pickScene(change, 0);
        TestSupport.waitFor("the changed binding", () -> "回家".equals(text(0, R.id.tv_qj)));
        assertEquals(1, SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1).bindings.size());
    }

    @Test
    public void sceneIsBoundToARemote() {
        open("171", "大门遥控", "1", "2");
        assertEquals("射频", text(0, R.id.tv_cf));
        row(0, R.id.ll_add).performClick();
        pickScene(shadowOf(activity).getNextStartedActivityForResult().intent, 1);
        TestSupport.waitFor("the remote's binding", () -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals("离家", text(0, R.id.tv_qj));
    }

    @Test
    public void executionIsEditedOnTheGateway() {
        openDoor();
        row(0, R.id.ll_set).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("0", edit.getStringExtra("bindPosition"));
        Activity execution = SecurityHome.run(edit);
        RecyclerView rows = execution.findViewById(R.id.recyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        execution.findViewById(R.id.tv_off).performClick();
        execution.findViewById(R.id.tv_save).performClick();
        TestSupport.toast("修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(execution).getResultCode());
        assertEquals(0, SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1).bindings.get(0)[37]);
    }

    @Test
    public void executionOfAGoneBindingFails() {
        openDoor();
        row(0, R.id.ll_set).performClick();
        Activity execution = SecurityHome.run(shadowOf(activity).getNextStartedActivityForResult().intent);
        SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1).bindings.clear();
        execution.findViewById(R.id.tv_save).performClick();
        TestSupport.toast("修改失败");
        assertTrue(!execution.isFinishing());
    }

    @Test
    public void deleteOnAnOfflineGatewayEndsTheWait() {
        openDoor();
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        ((View) row(0, R.id.ll_add).getParent().getParent()).performLongClick();
        row(0, R.id.iv_del).performClick();
        TestSupport.toast("网关不在线");
        TestSupport.waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowsThatReuseTheHiddenAddRowAreShown() {
        SecurityHandler.Gateway g = SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1);
        for (int i = 1; i < 12; i++) {
            byte[] r = g.bindings.get(0).clone();
            r[20] = (byte) i;
            g.bindings.put(i, r);
        }
        open("778", "门磁", "4108", DOOR);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("12 bindings", () -> list.getAdapter().getItemCount() == 13);
        for (int p : new int[]{12, 6, 0, 12}) {
            list.scrollToPosition(p);
            row(p, R.id.tv_qj);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                assertEquals(list.getChildAdapterPosition(v) == 12 ? View.GONE : View.VISIBLE, v.getVisibility());
            }
        }
    }

    @Test
    public void bindingIsDeleted() {
        openDoor();
        ((View) row(0, R.id.ll_add).getParent().getParent()).performLongClick();
        row(0, R.id.iv_del).performClick();
        TestSupport.toast("删除成功");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the empty list", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("点击添加", text(0, R.id.tv_qj));
        assertTrue(SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1).bindings.isEmpty());
    }
}
