/*
 * Robolectric tests of the lock's alarm phone on CallManageActivity. Before each test, 13800000000
 * is stored through ApiService, and the screen is opened and awaited until its opening query shows
 * that number. Tests enter a number through the tv_alarm dialog and check that a valid one is
 * shown and can be queried back. Malformed numbers and an HTTP 500 must leave 13800000000 in
 * place.
 */
package com.zendavo.nulle.activity.device.lock;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.head.AlarmNoticeHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The lock's alarm phone against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CallManageActivityTest {
    /**
     * The lock's long address, passed both as the lockAddress extra and in the notice header, so
     * the screen and the seeding call address the same lock.
     */
    private static final String LOCK = "0:21:141:0:0:0:0:7";
    private CallManageActivity activity;
    private TextView alarm;

    @Before
    public void setUp() throws IOException {
        TestSupport.servers();
        TestSupport.signIn();
        // a number the cloud keeps already, so that the screen shows when its opening query is answered
        Context app = RuntimeEnvironment.getApplication();
        // execute() runs the call synchronously, so the number is stored before the screen opens;
        // an IOException fails the setup.
        ApiService.newInstance(app).voiceNotice(new AlarmNoticeHeader(app, LOCK, "13800000000", "")).execute();
        activity = open();
        alarm = activity.findViewById(R.id.tv_alarm);
        // Waiting here keeps tests from racing the opening query, which could otherwise overwrite
        // a number set by the test.
        TestSupport.waitFor("the number kept", () -> "13800000000".equals(alarm.getText().toString()));
    }

    private static CallManageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallManageActivity.class)
                .putExtra("lockAddress", LOCK);
        return Robolectric.buildActivity(CallManageActivity.class, intent).setup().get();
    }

    /**
     * Taps the number, types into the dialog's input and submits with dialog_negative, which is
     * the button these tests use to send the input.
     */
    private void enter(String phone) {
        alarm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(phone);
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    @Test
    public void setTheAlarmPhoneAndQueryItBack() {
        enter("13912345678");
        TestSupport.waitFor("the number set", () -> "13912345678".equals(alarm.getText().toString()));
        // opening the screen again queries the number the cloud keeps
        TextView again = open().findViewById(R.id.tv_alarm);
        TestSupport.waitFor("the number queried", () -> "13912345678".equals(again.getText().toString()));
    }

    @Test
    public void onlyElevenDigitsStartingWithOne() {
        // Ten digits is one too few.
        enter("1391234567");
        TestSupport.toast("请输入正确的手机号");
        // Clears the recorded toasts so the next check cannot be satisfied by the toast already
        // shown.
        ShadowToast.reset();
        // Eleven digits but starting with 2, so it is rejected as well.
        enter("23912345678");
        TestSupport.toast("请输入正确的手机号");
        assertEquals("13800000000", alarm.getText().toString());
    }

    @Test
    public void anHttpErrorIsAFailure() {
        // From here the cloud answers lock/voiceNotice with HTTP 500, so the set request fails and
        // the seeded number stays.
        TestSupport.cloud.state.failWith("lock/voiceNotice", 500);
        enter("13912345678");
        TestSupport.toast("获取失败");
        assertEquals("13800000000", alarm.getText().toString());
    }
}
