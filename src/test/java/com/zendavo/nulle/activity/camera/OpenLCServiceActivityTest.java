/*
 * Robolectric tests of opening the Lechange service and adding a camera. The SMS-code request and
 * the open request are checked through the title of the latest dialog. A successful open starts
 * AddLCCameraActivity with the token that the Business singleton holds. AddLCCameraActivity then
 * sends the typed serial on to LCWifiConfigActivity and stores its lcToken extra in SP_Utils.
 */
package com.zendavo.nulle.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.device.lccamera.business.Business;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opening the Lechange service with the stand-in cloud, then adding a camera by its serial. */
@RunWith(RobolectricTestRunner.class)
public class OpenLCServiceActivityTest {
    private OpenLCServiceActivity activity;

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
        // A fresh OpenLCServiceActivity is built for each test after the servers and sign-in are
        // set up.
        activity = Robolectric.buildActivity(OpenLCServiceActivity.class).setup().get();
    }

    /**
     * Returns false when no dialog exists, when it is hidden or when it has no dialog_title view,
     * so it can serve as a waitFor condition before the dialog appears.
     */
    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_title) != null
                && text.equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void smsCodeThenOpenGoesOnToAddACamera() {
        activity.findViewById(R.id.tv_getmsm).performClick();
        TestSupport.waitFor("sent", () -> dialogSays("发送成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ((EditText) activity.findViewById(R.id.et_yzm)).setText(TestSupport.cloud.state.lastSmsCode());
        activity.findViewById(R.id.tv_open).performClick();
        TestSupport.waitFor("opened", () -> dialogSays("开通成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // getNextStartedActivity returns the intent the shadow recorded; the next screen is not
        // actually launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLCCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Business.getInstance().getToken(), next.getStringExtra("lcToken"));
        // Together with the line above, this rules out a match where the Business token and the
        // extra are both empty strings.
        assertEquals(true, next.getStringExtra("lcToken").length() > 0);
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        // No code is typed; the check runs without waitFor, so the prompt dialog must show during
        // the click itself.
        activity.findViewById(R.id.tv_open).performClick();
        assertEquals(true, dialogSays("请输入验证码"));
    }

    @Test
    public void theCameraSerialGoesOnToWifiSetup() {
        // Built directly with lcToken "lc1", without going through the open flow first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLCCameraActivity.class).putExtra("lcToken", "lc1");
        AddLCCameraActivity add = Robolectric.buildActivity(AddLCCameraActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_serial)).setText("LC0000000001");
        add.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(LCWifiConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LC0000000001", next.getStringExtra("serial"));
        // The token from the extra is read back from SP_Utils; "" is the default returned when
        // nothing is stored under lcToken.
        assertEquals("lc1", SP_Utils.getString("lcToken", ""));
    }
}
