/*
 * Tests learning an RF remote. setUp builds a home with room "12" and takes the SecurityHandler
 * gateway for HOST1, whose rfSlots and rfSignal the tests read and set. open starts
 * AddRadioFrequencyActivity from the add menu's entry 2. name fills the naming dialog, icon runs
 * the icon picker and feeds its result back, and host answers the gateway picker with position 0.
 * The study button checks name, name length, icon and gateway in that order, and only then asks
 * the gateway to learn.
 */
package com.zendavo.nulle.activity.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Host;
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

/** Learning a new RF remote (with SelectRFIconActivity), opened from the home add menu's 多控. */
@RunWith(RobolectricTestRunner.class)
public class AddRadioFrequencyActivityTest {
    /**
     * tearDown destroys it unconditionally, so each test calls open.
     */
    private ActivityController<AddRadioFrequencyActivity> controller;
    private AddRadioFrequencyActivity activity;
    private SecurityHandler.Gateway gateway;

    @Before
    public void setUp() {
        TestSupport.home("12");
        gateway = SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1);
    }

    @After
    public void tearDown() {
        controller.destroy();
        MyApplication.getInstance().stopGatewayLink();
    }

    private void open() {
        controller = Robolectric.buildActivity(AddRadioFrequencyActivity.class, SecurityHome.fromAddMenu(2)).setup();
        activity = controller.get();
    }

    private void name(String name) {
        activity.findViewById(R.id.ll_name).performClick();
        // The latest dialog is the naming one. The name reaches the screen through
        // dialog_negative, as remoteIsLearned confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    /** Picks the icon in SelectRFIconActivity. */
    private void icon(int icon) {
        activity.findViewById(R.id.iv_add).performClick();
        // sent.intent both starts the picker and keys the result handed back.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        Activity icons = SecurityHome.run(sent.intent);
        assertEquals("设置射频图标", ((TextView) icons.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = icons.findViewById(R.id.select_sight_recycler);
        // Rows bind asynchronously, so this waits for the chosen position.
        TestSupport.waitFor("the icons", () -> list.findViewHolderForAdapterPosition(icon) != null);
        list.findViewHolderForAdapterPosition(icon).itemView.findViewById(R.id.select_item_iv).performClick();
        // Passes the picker's own result code and intent, as a real return would.
        shadowOf(activity).receiveResult(sent.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
    }

    /** The gateway picker answers with the first gateway. */
    private void host() {
        activity.findViewById(R.id.iv_mp).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The position goes back as a string; "0" selects the first gateway, shown as 网关1.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("position", "0"));
        assertEquals("网关1", ((TextView) activity.findViewById(R.id.tv_host)).getText().toString());
    }

    @Test
    public void remoteIsLearned() {
        open();
        name("车库门");
        icon(1);
        host();
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("添加成功");
        assertEquals(RadioFrequencyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The remote lands in slot 3. Byte 0 holds the picked icon (1), and bytes 1 to 9 hold the
        // name, since 车库门 is 3 characters of 3 UTF-8 bytes each.
        byte[] learned = gateway.rfSlots.get(3);
        assertEquals(1, learned[0]);
        assertEquals("车库门", new String(learned, 1, 9, StandardCharsets.UTF_8));
    }

    @Test
    public void learningNeedsNameIconAndGateway() {
        open();
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("请先设置名称");
        // Seven characters are refused as too long, while the three-character name passes.
        name("一二三四五六七");
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("射频名称过长");
        name("车库门");
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("请先选择图标");
        icon(0);
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("请先选择网关");
    }

    @Test
    public void learningTimesOutOrFails() {
        open();
        name("车库门");
        icon(2);
        host();
        // With no signal, learning ends with a timeout toast.
        gateway.rfSignal = false;
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("超时");
        gateway.rfSignal = true;
        // Slots 3 up to MAX_RF_SLOTS are filled, so no free slot remains and learning fails.
        for (int slot = 3; slot < SecurityHandler.MAX_RF_SLOTS; slot++) {
            gateway.rfSlots.put(slot, new byte[19]);
        }
        activity.findViewById(R.id.bt_study).performClick();
        TestSupport.toast("添加失败");
    }

    @Test
    public void noGatewayToChoose() {
        // With no hosts stored, the gateway picker refuses to open.
        DataSupport.deleteAll(Host.class);
        open();
        activity.findViewById(R.id.iv_mp).performClick();
        TestSupport.toast("请先添加网关");
    }
}
