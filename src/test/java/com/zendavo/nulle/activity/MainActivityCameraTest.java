/*
 * Tests the camera items of MainActivity's home grid under Robolectric. Each test builds the
 * activity signed in, finds a grid item by its shown name and taps it. It then checks the player
 * that opens, a second tap or back closing it, a double tap starting the full-screen activity, or
 * the message shown for a refused connection or a missing channel. Readiness is judged by polling
 * with TestSupport.waitFor. Two private fields of MainActivity, resp and ezList, are read by
 * reflection for that.
 */
package com.zendavo.nulle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIPlayer;
import com.ht.vedio.VedioItemListActivity;
import com.ipcamera.demo.utils.SystemValue;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.device.ezviz.EZRealPlayActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The three camera players of the home grid: Lechange (4), EZVIZ (5) and P2P (6), with the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCameraTest {
    /**
     * Kept so tearDown() can run the activity through pause, stop and destroy after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
        // the Lechange token, as the camera service screen keeps it
        SP_Utils.saveString("lcToken", "lc0123456789abcdef0123456789abcdef");
        // Written before any test builds MainActivity, so the screen reads false for both keys
        // from its first start.
        SP_Utils.saveBoolean("key_check_update", false);
        SP_Utils.saveBoolean("not_sure_intro_1", false);
    }

    @After
    public void tearDown() {
        // Null if the test stopped before open() ran.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        // setup() runs create, start and resume and makes the window visible. The grid then fills
        // from answers that only arrive while waitFor runs the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
    }

    /** the grid item showing that name, laid out on screen */
    private View itemOf(String name) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // RecyclerView only creates holders for items in view. So the grid scrolls to each
        // position and is measured and laid out on a fixed 1080 by 1920 box before that position's
        // holder is looked up. A name that never shows returns null, and tap() then fails with a
        // NullPointerException.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView tv = holder == null ? null : holder.itemView.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** taps come 300 ms apart at least, or the grid ignores them */
    private void tap(String name) {
        pause();
        itemOf(name).performClick();
        // Runs what the click posted to the main thread, so the checks after tap() see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            // Real time and looper time both move 350 ms, so the gap holds whichever clock the
            // grid reads.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            // Both taps reuse one timestamp at point (10, 10) and are sent straight through
            // dispatchTouchEvent, with no looper run between them.
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
            view.dispatchTouchEvent(down);
            MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0);
            view.dispatchTouchEvent(up);
        }
    }

    /** Waits for the screen's own channel list, which the Lechange tap reads (it returns without a player until then). */
    private void channelList() {
        // Reads the private field by name, so renaming it in MainActivity breaks this wait.
        TestSupport.waitFor("the channel list", () -> ReflectionHelpers.getField(activity, "resp") != null);
    }

    /** Opens the Lechange camera from the grid and waits for its live picture. */
    private View playLechange() {
        open();
        channelList();
        tap("乐橙摄像头");
        View frame = activity.findViewById(R.id.frame_content);
        assertEquals(View.VISIBLE, frame.getVisibility());
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        ViewGroup window = f.getView().findViewById(R.id.live_window);
        // The picture counts as live when the first child of live_window turns visible.
        TestSupport.waitFor("the live picture", () -> window.getChildAt(0).getVisibility() == View.VISIBLE);
        return frame;
    }

    /** Opens the EZVIZ camera from the grid and waits until it plays. */
    private EZUIPlayer playEzviz() {
        open();
        tap("萤石摄像头");
        EZUIPlayer player = activity.findViewById(R.id.player_ui);
        // Waits for the player's own status rather than for any view change.
        TestSupport.waitFor("playing", () -> player.getStatus() == EZUIPlayer.STATUS_PLAY);
        assertEquals(View.VISIBLE, player.getVisibility());
        return player;
    }

    @Test
    public void lechangeCameraOpensAndClosesFromTheGrid() {
        View frame = playLechange();
        tap("乐橙摄像头");
        // A second tap on the same item closes the player frame again.
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void backClosesThePlayingLechangeCameraFirst() {
        View frame = playLechange();
        activity.onBackPressed();
        assertEquals(View.GONE, frame.getVisibility());
        // Back is used up by closing the player, so the activity does not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ezvizCameraPlaysAndDoubleTapOpensTheFullView() {
        EZUIPlayer player = playEzviz();
        // the double tap looks the camera up in the screen's own EZVIZ device list
        TestSupport.waitFor("the EZVIZ device list", () -> !((List<?>) ReflectionHelpers.getField(activity, "ezList")).isEmpty());
        doubleTap(player);
        // The double tap starts the full view, and the intent carries the camera's EZDeviceInfo
        // under the EZVIZ extra key.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(EZRealPlayActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("EZ0000000001", ((EZDeviceInfo) full.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        assertEquals(View.GONE, player.getVisibility());
        // Built from the recorded intent, since Robolectric does not launch it.
        EZRealPlayActivity real = Robolectric.buildActivity(EZRealPlayActivity.class, full).setup().get();
        EZUIPlayer fullPlayer = real.findViewById(R.id.player_ui);
        TestSupport.waitFor("the full view playing", () -> fullPlayer.getStatus() == EZUIPlayer.STATUS_PLAY);
    }

    @Test
    public void ezvizCameraClosesOnASecondTap() {
        EZUIPlayer player = playEzviz();
        tap("萤石摄像头");
        assertEquals(View.GONE, player.getVisibility());
        // Closing also stops playback, not just hides the player.
        assertEquals(EZUIPlayer.STATUS_STOP, player.getStatus());
    }

    @Test
    public void p2pCameraGoesOnlineAndDoubleTapOpensTheVideoList() {
        open();
        tap("网络摄像头");
        View surface = activity.findViewById(R.id.mysurfaceview);
        assertEquals(View.VISIBLE, surface.getVisibility());
        String online = activity.getString(R.string.pppp_status_online);
        MyApplication app = MyApplication.getInstance();
        // Polls the state of the first entry in the application's camera list.
        TestSupport.waitFor("online", () -> online.equals(app.arrayList.get(0).getState()));
        doubleTap(surface);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(VedioItemListActivity.class.getName(), list.getComponent().getClassName());
        // The double tap stores the camera id in the static SystemValue.deviceId.
        assertEquals("VSTC000001ABCDE", SystemValue.deviceId);
        VedioItemListActivity full = Robolectric.buildActivity(VedioItemListActivity.class, list).setup().get();
        TextView state = full.findViewById(R.id.tv_state);
        TestSupport.waitFor("the full view online", () -> online.equals(state.getText().toString()));
    }

    @Test
    public void p2pCameraClosesOnASecondTap() {
        open();
        tap("网络摄像头");
        // The second tap comes after tap()'s own pause, so it is not dropped as a repeat.
        tap("网络摄像头");
        assertEquals(View.GONE, activity.findViewById(R.id.mysurfaceview).getVisibility());
    }

    @Test
    public void p2pCameraNotConnectedSaysSo() {
        open();
        // a wrong password: the camera refuses the connection
        ContentValues values = new ContentValues();
        values.put("camera_pwd", "000000");
        // Every device row of type 6 gets the wrong password in the database.
        DataSupport.updateAll(Device.class, values, "device_type = ?", "6");
        pause();
        // Pausing and resuming after the change makes the activity run onResume again with the
        // edited row in place.
        controller.pause().resume();
        tap("网络摄像头");
        String failed = activity.getString(R.string.pppp_status_connect_failed);
        MyApplication app = MyApplication.getInstance();
        TestSupport.waitFor("refused", () -> failed.equals(app.arrayList.get(0).getState()));
        doubleTap(activity.findViewById(R.id.mysurfaceview));
        // Checked right after the double tap with no wait, so the toast must come from that call
        // itself.
        assertEquals("摄像头未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lechangeCameraWithoutAChannelSaysSo() {
        open();
        // a camera the Lechange account does not hold
        ContentValues values = new ContentValues();
        values.put("long_address", "LC0000000099");
        // Changes the long_address column of every type 4 row.
        DataSupport.updateAll(Device.class, values, "device_type = ?", "4");
        pause();
        controller.pause().resume();
        // The channel list is awaited again after the resume and before the tap.
        channelList();
        tap("乐橙摄像头");
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        TextView state = f.getView().findViewById(R.id.live_state);
        // The fragment still opens, and its state line carries the no-channel text instead of a
        // picture.
        assertEquals(activity.getString(R.string.lc_no_channel), state.getText().toString());
    }
}
