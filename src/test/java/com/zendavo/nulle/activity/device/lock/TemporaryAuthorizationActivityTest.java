/*
 * Robolectric tests of TemporaryAuthorizationActivity over a linked gateway and its demo lock.
 * chooseHours picks a duration from the ll_time list dialog, and next() types the password and
 * submits. A grant is checked in the gateway's lock record and then in the LockHistoryActivity
 * opened with where "temporary". Other tests cover a wrong password, missing inputs and an offline
 * gateway.
 */
package com.zendavo.nulle.activity.device.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

/** Temporary authorization against the stand-in gateway's demo lock. */
@RunWith(RobolectricTestRunner.class)
public class TemporaryAuthorizationActivityTest {
    private ActivityController<TemporaryAuthorizationActivity> controller;
    private TemporaryAuthorizationActivity activity;

    @Before
    public void setUp() {
        TestSupport.linked();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemporaryAuthorizationActivity.class)
                .putExtra("lockAddress", "0:21:141:0:0:0:0:7").putExtra("hostCode", Home.HOST1)
                .putExtra("shortAddress", "4103");
        controller = Robolectric.buildActivity(TemporaryAuthorizationActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        MyApplication.getInstance().stopGatewayLink();
    }

    /** Picks the n-th duration in the dialog that ll_time opens. */
    private void chooseHours(int index) {
        activity.findViewById(R.id.ll_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next(String password) {
        ((TextView) activity.findViewById(R.id.tv_password)).setText(password);
        activity.findViewById(R.id.tv_next).performClick();
    }

    @Test
    public void authorizeForTwoHoursAndSeeTheHistory() {
        chooseHours(1);
        assertEquals("2 小时", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        next(LockHandler.PASSWORD);
        TestSupport.toast("成功");
        // The gateway's record of the lock; entry 0 of temporary is the grant just made.
        LockHandler.Lock lock = LockHandler.lock(TestSupport.gateway.state, Home.HOST1, "0:21:141:0:0:0:0:7");
        String[] granted = lock.temporary.get(0);
        // End minus start must be 7200, which shows fields 1 and 2 hold the times in seconds and
        // span the two hours chosen.
        assertEquals(2 * 3600, Long.parseLong(granted[2]) - Long.parseLong(granted[1]));
        activity.findViewById(R.id.tv_his_auth).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("temporary", history.getStringExtra("where"));
        LockHistoryActivity screen = Robolectric.buildActivity(LockHistoryActivity.class, history).setup().get();
        assertEquals("授权记录", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The history row is loaded later, so the test waits until tv_content exists before
        // reading it.
        TestSupport.waitFor("the history row", () -> screen.findViewById(R.id.tv_content) != null);
        assertEquals("临时授权 2 小时", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        // With a row present, the empty-state view stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void wrongPassword() {
        chooseHours(0);
        next("000000");
        TestSupport.toast("失败");
    }

    @Test
    public void timeAndPasswordAreNeeded() {
        // The missing duration is reported first, even with a valid password; only after a
        // duration is chosen is the empty password reported.
        next(LockHandler.PASSWORD);
        TestSupport.toast("请选择有效时常");
        chooseHours(0);
        next("");
        TestSupport.toast("请输入开锁密码");
    }

    @Test
    public void gatewayOfflineClosesTheSpinner() {
        // With the gateway offline, a valid request still shows a spinner, then the offline toast,
        // and the spinner must close.
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        chooseHours(0);
        next(LockHandler.PASSWORD);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDailog);
        TestSupport.toast("网关不在线");
        TestSupport.waitFor("the spinner closed", () -> !loading.isShowing());
    }
}
