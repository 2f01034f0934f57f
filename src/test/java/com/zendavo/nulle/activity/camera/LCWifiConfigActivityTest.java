/*
 * Robolectric tests of LCWifiConfigActivity, which each open with a camera serial in the "serial"
 * extra. They cover a Wi-Fi send that leads to the init-key dialog and then closes the screen, a
 * search for a serial no camera answers, a send left to time out, and a search whose answer
 * arrives only after the screen is destroyed. The tests wait for results that arrive later with
 * TestSupport.waitFor or by moving the paused main looper's clock forward. They read dialogs
 * through ShadowDialog.getLatestDialog.
 */
package com.zendavo.nulle.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.utils.AppExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Wi-Fi setup of a Lechange camera, then its search and key init with the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LCWifiConfigActivityTest {

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
    }

    /**
     * setup() drives the activity through create, start and resume, so the returned screen is live
     * and its buttons can be clicked at once.
     */
    private static LCWifiConfigActivity open(String serial) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCWifiConfigActivity.class).putExtra("serial", serial);
        return Robolectric.buildActivity(LCWifiConfigActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first EditText met in pre-order, or null when the tree
     * holds none; the test can then reach the dialog's input without knowing its id.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wifiSetupFindsTheCameraAndInitsItWithAKey() {
        // LC0000000001 is the serial these tests expect a camera to answer for; LC9999999999 is
        // used where none should.
        LCWifiConfigActivity activity = open("LC0000000001");
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("wifi-pass");
        activity.findViewById(R.id.btn_send).performClick();
        // the camera joins, the screen searches it and asks for the key to init it
        TestSupport.waitFor("the key dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText key = editTextIn(dialog.getWindow().getDecorView());
        // Checking the hint confirms that the latest AlertDialog is the init-key prompt and not
        // some other alert.
        assertEquals(activity.getString(R.string.toast_adddevice_input_device_key_to_init), key.getHint().toString());
        key.setText("Key12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the main looper's clock five seconds ahead so delayed posts queued after the key
        // is confirmed run before the test waits for the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor("the screen to finish", activity::isFinishing);
    }

    @Test
    public void aSerialNoCameraAnswersIsNotFound() {
        LCWifiConfigActivity activity = open("LC9999999999");
        activity.findViewById(R.id.btn_search).performClick();
        // The search for a serial no camera answers ends in a toast, and the screen stays open.
        TestSupport.toast("未找到设备");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wifiSetupTimesOutAfterAMinute() {
        LCWifiConfigActivity activity = open("LC9999999999");
        // No Wi-Fi password is typed; the send still shows a dialog, which is taken as the loading
        // spinner before the clock moves.
        activity.findViewById(R.id.btn_send).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Sixty seconds of looper time reach the one-minute timeout, after which the timeout toast
        // shows and the spinner is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.toast("超时配置失败");
        assertFalse(loading.isShowing());
    }

    @Test
    public void aSearchAnsweredAfterLeavingShowsNoDialog() throws InterruptedException {
        // the network threads held, so that the search answers only once the screen is gone
        CountDownLatch hold = new CountDownLatch(1);
        // Three blocking tasks are queued on networkIO first, so the search started later cannot
        // answer until the latch opens.
        for (int i = 0; i < 3; i++) {
            AppExecutors.getInstance().networkIO().execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than swallowing the interrupt.
                    Thread.currentThread().interrupt();
                }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCWifiConfigActivity.class).putExtra("serial", "LC0000000001");
        ActivityController<LCWifiConfigActivity> controller = Robolectric.buildActivity(LCWifiConfigActivity.class, intent).setup();
        controller.get().findViewById(R.id.btn_search).performClick();
        controller.get().findViewById(R.id.iv_back).performClick();
        // The screen is fully destroyed before the latch opens, so the search's answer can only
        // land on a dead screen.
        controller.pause().stop().destroy();
        hold.countDown();
        // the search's answer reaches the screen's handler
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms, for up to 10 seconds, until a message is queued on the main looper;
        // isIdle stays true while nothing is pending.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Fails when no answer is posted within 10 seconds, so the last assertion cannot pass just
        // because the search never replied.
        assertFalse("the search's answer", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the queued answer must show no AlertDialog on the destroyed screen; instanceof
        // is also false when no dialog exists at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
