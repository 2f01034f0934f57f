package com.zendavo.nulle.activity.device.lock;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock's alarm phone (J7) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CallManageActivityTest {
    private CallManageActivity activity;
    private TextView alarm;

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
        activity = open();
        alarm = activity.findViewById(R.id.tv_alarm);
    }

    private static CallManageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallManageActivity.class)
                .putExtra("lockAddress", "0:21:141:0:0:0:0:7");
        return Robolectric.buildActivity(CallManageActivity.class, intent).setup().get();
    }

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
        enter("1391234567");
        TestSupport.toast("请输入正确的手机号");
        ShadowToast.reset();
        enter("23912345678");
        TestSupport.toast("请输入正确的手机号");
        assertEquals("", alarm.getText().toString());
    }
}
