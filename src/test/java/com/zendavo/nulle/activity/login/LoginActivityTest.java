/*
 * Exercises LoginActivity against the servers TestSupport.servers starts. A successful sign-in
 * stores the user code, token, family id and a false logged-out flag in SP_Utils, then opens the
 * home screen and finishes. Empty fields are refused with a toast, a stored sign-in skips straight
 * to home, and a "code" extra of 1 keeps the screen open with a tip. tearDown stops the gateway
 * link that signing in may start.
 */
package com.zendavo.nulle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept as a string and compared with the started component's class name.
     */
    private static final String MAIN = "com.zendavo.nulle.activity.MainActivity";

    @Before
    public void setUp() {
        TestSupport.servers();
    }

    @After
    public void tearDown() {
        MyApplication.getInstance().stopGatewayLink();
    }

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void signIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Both fields must be set before the click, which reads them.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherSignsInStoresTheUserAndOpensHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = open(launch);
        signIn(login, "13800000000", "123456");
        // Sign-in finishes asynchronously. peek leaves the intent in place, so
        // getNextStartedActivity below still returns it.
        TestSupport.waitFor("home opened", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MAIN, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SP_Utils.getString("usercode", "").isEmpty());
        assertFalse(SP_Utils.getString("accessToken", "").isEmpty());
        assertEquals(Home.FAMILY_ID, SP_Utils.getString("familyId", ""));
        // The default is true, so false proves the flag was written.
        assertFalse(SP_Utils.getBoolean("is_login_out", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = open(new Intent());
        signIn(login, "", "123456");
        TestSupport.toast("请输入手机号");
        signIn(login, "13800000000", "");
        TestSupport.toast("请输入密码");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused attempt must store nothing.
        assertEquals("", SP_Utils.getString("usercode", ""));
    }

    @Test
    public void signedInGoesStraightHome() {
        TestSupport.signIn();
        LoginActivity login = open(new Intent());
        assertEquals(MAIN, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedOutSaysSoAndStays() {
        TestSupport.signIn();
        // Only the user code is blanked, so together with code 1 the screen must show the tip
        // instead of going home.
        SP_Utils.saveString("usercode", "");
        LoginActivity login = open(new Intent().putExtra("code", 1));
        TextView tip = login.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("您的账号已在其他设备登录，请重新登录", tip.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
