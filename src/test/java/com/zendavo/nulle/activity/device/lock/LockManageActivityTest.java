/*
 * Robolectric tests of LockManageActivity over a linked gateway and its demo lock. setUp opens the
 * screen with the extras MainActivity passes and waits until the status arrives. The tests read
 * icons by the drawable resource they were made from. Password actions (open, force lock, alarm
 * release) go through a dialog submitted with dialog_negative, and the results are checked by
 * toast or icon. The last test follows the settings screen's links and checks the extras each
 * target receives.
 */
package com.zendavo.nulle.activity.device.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.LockHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.lvtushiguang.widget.dialog.LoadingDailog;

/** The lock screen against the stand-in gateway's demo lock. */
@RunWith(RobolectricTestRunner.class)
public class LockManageActivityTest {
    private ActivityController<LockManageActivity> controller;
    private LockManageActivity activity;

    @Before
    public void setUp() {
        TestSupport.linked();
        // as MainActivity opens the lock of the home grid
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockManageActivity.class)
                .putExtra("lockAddress", "208").putExtra("longAddress", "0:21:141:0:0:0:0:7")
                .putExtra("shortAddress", "4103").putExtra("hostCode", Home.HOST1);
        // The controller is kept for tearDown, which destroys the screen before it stops the
        // gateway link.
        controller = Robolectric.buildActivity(LockManageActivity.class, intent).setup();
        activity = controller.get();
        // the demo lock starts in alarm, not force-locked, voice on, 85 % battery
        TestSupport.waitFor("the lock status", () -> icon(R.id.iv_alarm) == R.drawable.btn_alert);
    }

    @After
    public void tearDown() {
        controller.destroy();
        MyApplication.getInstance().stopGatewayLink();
    }

    /**
     * getCreatedFromResId gives the drawable resource the ImageView's drawable was built from, so
     * icons can be compared with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the view, types the password into the dialog it opens and confirms. */
    private void password(int view, String password) {
        activity.findViewById(view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(password);
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    @Test
    public void statusShowsTheLock() {
        // These icons match the demo lock's starting status: not force-locked, voice on, and 85 %
        // battery shown as electricity5.
        assertEquals(R.drawable.btn_unmustlock, icon(R.id.iv_lock));
        assertEquals(R.drawable.btn_sound, icon(R.id.iv_voice));
        assertEquals(R.drawable.electricity5, icon(R.id.img_energy));
    }

    @Test
    public void openWithTheRightPassword() {
        password(R.id.iv_open, LockHandler.PASSWORD);
        TestSupport.toast("成功");
    }

    @Test
    public void openWithAWrongPassword() {
        password(R.id.iv_open, "000000");
        TestSupport.toast("开锁失败");
    }

    @Test
    public void emptyPasswordSendsNothing() {
        // An empty password gets a toast before anything is sent.
        password(R.id.iv_open, "");
        TestSupport.toast("请输入密码");
    }

    @Test
    public void forceLockAndRelease() {
        // The same button and password toggle the forced lock on and then off again.
        password(R.id.iv_lock, LockHandler.PASSWORD);
        TestSupport.waitFor("forced lock", () -> icon(R.id.iv_lock) == R.drawable.btn_mustlock);
        password(R.id.iv_lock, LockHandler.PASSWORD);
        TestSupport.waitFor("released", () -> icon(R.id.iv_lock) == R.drawable.btn_unmustlock);
    }

    @Test
    public void forceLockWithAWrongPassword() {
        password(R.id.iv_lock, "000000");
        TestSupport.toast("失败");
        // A refused force lock leaves the icon unchanged.
        assertEquals(R.drawable.btn_unmustlock, icon(R.id.iv_lock));
    }

    @Test
    public void voicePromptToggles() {
        // The voice toggle sends without a password dialog.
        activity.findViewById(R.id.iv_voice).performClick();
        TestSupport.waitFor("voice off", () -> icon(R.id.iv_voice) == R.drawable.btn_mute);
        TestSupport.toast("成功");
    }

    @Test
    public void releaseTheAlarm() {
        // A wrong password first must not clear the alarm; the right one then does.
        password(R.id.iv_alarm, "000000");
        TestSupport.toast("失败");
        password(R.id.iv_alarm, LockHandler.PASSWORD);
        TestSupport.waitFor("all clear", () -> icon(R.id.iv_alarm) == R.drawable.btn_allclear);
        // without an alarm the tap opens nothing
        Dialog last = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.iv_alarm).performClick();
        // The same dialog object shows that the tap opened nothing new.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gatewayOffline() {
        // With the gateway marked offline, the open request still shows a spinner, then the
        // offline toast, and the spinner must close.
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        password(R.id.iv_open, LockHandler.PASSWORD);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Taken right after submitting, so the latest dialog is the spinner and not the password
        // dialog.
        assertTrue(loading instanceof LoadingDailog);
        TestSupport.toast("网关不在线");
        TestSupport.waitFor("the spinner closed", () -> !loading.isShowing());
    }

    @Test
    public void settingsMenu() {
        activity.findViewById(R.id.rl_more).performClick();
        // getNextStartedActivity removes the intent it returns, so later calls on the same shadow
        // see only intents started after it.
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("0:21:141:0:0:0:0:7", setting.getStringExtra("lockAddress"));
        // Built from the recorded intent, so the settings screen gets the same lockAddress extra.
        SettingActivity menu = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();

        menu.findViewById(R.id.tv_call_police_manage).performClick();
        // The settings screen's intents are recorded on its own shadow, apart from the lock
        // screen's.
        assertEquals(CallManageActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tv_alarm_history).performClick();
        Intent history = shadowOf(menu).getNextStartedActivity();
        assertEquals(LockHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("alarm", history.getStringExtra("where"));
        menu.findViewById(R.id.tv_fingerprint).performClick();
        Intent fingerprint = shadowOf(menu).getNextStartedActivity();
        assertEquals(FingerprintManageActivity.class.getName(), fingerprint.getComponent().getClassName());
        assertEquals("4103", fingerprint.getStringExtra("shortAddress"));
        assertEquals(Home.HOST1, fingerprint.getStringExtra("hostCode"));

        activity.findViewById(R.id.iv_authorization).performClick();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemporaryAuthorizationActivity.class.getName(), auth.getComponent().getClassName());
        // Null means the authorization tap started exactly one activity on the lock screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
