/*
 * Drives AirActivity under Robolectric inside the SceneHome setup. Each test writes the last saved
 * air-conditioner state into DataStoreUtil under "AC_STATE" plus the remote id. It then launches
 * the screen with gateway, remote and brand extras and waits until the temperature label is
 * filled. Keys are clicked, and for debounced keys the main looper is advanced one second. The
 * frames the gateway received are read back through AirHandler.sent. setUp starts SceneHome, and
 * tearDown destroys every opened controller before stopping it, so one test can open several
 * screens.
 */
package com.zendavo.nulle.activity.infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hzy.tvmao.utils.DataStoreUtil;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.sightmodel.SceneHome;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.AirHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirActivityTest {
    /** on, cool, 26 ℃, wind auto, swing */
    private static final String ON = "0,0,26,0,0";
    /**
     * Every controller that open builds is kept here so tearDown can pause, stop and destroy it.
     * stateIsKeptAcrossScreens removes the first one itself so it is not destroyed twice.
     */
    private final List<ActivityController<AirActivity>> opened = new ArrayList<>();
    /**
     * Always the most recently opened screen. text, press and the click calls in tests act on it,
     * so after a second open the earlier screen is no longer reached.
     */
    private AirActivity air;

    @Before
    public void setUp() {
        SceneHome.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<AirActivity> c : opened) {
            c.pause().stop().destroy();
        }
        SceneHome.stop();
    }

    private void open(String remote, String lastState) {
        // Written before the activity is built because the screen reads it during setup. An empty
        // string leaves the air conditioner off, shown as "——℃".
        DataStoreUtil.i().putString("AC_STATE" + remote, lastState);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirActivity.class)
                .putExtra("infraredCode", Home.HOST1).putExtra("teleController", remote).putExtra("brand", "格力");
        ActivityController<AirActivity> c = Robolectric.buildActivity(AirActivity.class, intent).setup();
        opened.add(c);
        air = c.get();
        // The remote loads asynchronously, so a non-empty temperature label marks the screen as
        // ready; no assertion may run before this.
        TestSupport.waitFor("the remote", () -> text(R.id.tv_wen).length() > 0);
    }

    private String text(int id) {
        return ((TextView) air.findViewById(id)).getText().toString();
    }

    /** Taps a key and lets the 1 s debounce of power, mode and temperature pass. */
    private void press(int id) {
        air.findViewById(id).performClick();
        // Runs every main-looper task due within one second, so the debounced send goes out before
        // the next key or check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private List<byte[]> sent() {
        // Read from the shared gateway state, so the list counts frames from every screen opened
        // in the test.
        return AirHandler.sent(TestSupport.gateway.state);
    }

    private void sentCount(int n) {
        // Frames arrive off the main thread, so this polls until the list holds exactly n.
        TestSupport.waitFor(n + " IR frames", () -> sent().size() == n);
    }

    @Test
    public void loadsTheRemoteAndRestoresTheLastState() {
        // Traced with the field order in ON's comment: mode 1 shows 制热, 20 shows 20℃, wind 2 shows
        // 风量中 and swing 0 shows 扫风.
        open("1001", "0,1,20,2,0");
        assertEquals("格力", text(R.id.tv_title));
        assertEquals("20℃", text(R.id.tv_wen));
        assertEquals("制热", text(R.id.tv_model_name));
        assertEquals("风量中", text(R.id.tv_speed_name));
        assertEquals("扫风", text(R.id.tv_wind_name));
    }

    @Test
    public void brandListOpensTheRemoteOfTheHubsGateway() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredModelActivity.class)
                .putExtra("infraredCode", "0:21:141:0:0:0:0:8");
        InfraredModelActivity pick = Robolectric.buildActivity(InfraredModelActivity.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.listview);
        // The first brand row; the assertions below expect it to hand over HOST1 and remote
        // "1001", not the address the list was opened with.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(AirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Home.HOST1, next.getStringExtra("infraredCode"));
        assertEquals("1001", next.getStringExtra("teleController"));
        assertEquals("格力", next.getStringExtra("brand"));
    }

    @Test
    public void powerKeySwitchesOnAndSends() {
        open("1001", "");
        assertEquals("——℃", text(R.id.tv_wen));
        // With no saved state, power-on starts at 26℃ and sends exactly one frame.
        press(R.id.rl_onoff);
        assertEquals("26℃", text(R.id.tv_wen));
        sentCount(1);
        SceneHome.toast("控制成功");
    }

    @Test
    public void modeUpAndDown() {
        open("1001", ON);
        // From cool, up gives 送风 and down comes back to 制冷; each press sends, so there are two
        // frames and they differ.
        press(R.id.tv_modelup);
        assertEquals("送风", text(R.id.tv_model_name));
        press(R.id.tv_modeldown);
        assertEquals("制冷", text(R.id.tv_model_name));
        sentCount(2);
        assertFalse(Arrays.equals(sent().get(0), sent().get(1)));
    }

    @Test
    public void temperatureUpAndDown() {
        open("1001", ON);
        // 26 goes up to 27, then down twice to 25, giving three presses and three frames.
        press(R.id.tv_wenup);
        assertEquals("27℃", text(R.id.tv_wen));
        press(R.id.tv_wendown);
        press(R.id.tv_wendown);
        assertEquals("25℃", text(R.id.tv_wen));
        sentCount(3);
    }

    @Test
    public void modeSpeedAndWindKeysSendAtOnce() {
        open("1001", ON);
        // These rows are clicked without idling, yet three frames are expected, so they skip the
        // debounce. Mode goes cool to heat, speed auto to low, and wind swing to 下.
        air.findViewById(R.id.ll_model).performClick();
        assertEquals("制热", text(R.id.tv_model_name));
        air.findViewById(R.id.ll_speed).performClick();
        assertEquals("风量低", text(R.id.tv_speed_name));
        air.findViewById(R.id.ll_wind).performClick();
        assertEquals("下", text(R.id.tv_wind_name));
        sentCount(3);
        assertFalse(Arrays.equals(sent().get(1), sent().get(2)));
    }

    @Test
    public void keysDoNothingWhileOff() {
        open("1001", "");
        // Both the debounced and the immediate keys are tried while off; none may change the label
        // or send.
        for (int id : new int[]{R.id.ll_model, R.id.ll_speed, R.id.ll_wind, R.id.tv_modelup, R.id.tv_wenup}) {
            press(id);
        }
        assertEquals("——℃", text(R.id.tv_wen));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void fanModeRefusesTemperatureAndDryModeRefusesSpeed() {
        // Mode field 3 shows "NA" for the temperature. The next mode after it is 除湿, where the
        // speed key is refused.
        open("1001", "0,3,26,0,0");
        assertEquals("NA", text(R.id.tv_wen));
        press(R.id.tv_wenup);
        SceneHome.toast("在该模式下温度不能调节");
        air.findViewById(R.id.ll_model).performClick();
        assertEquals("除湿", text(R.id.tv_model_name));
        air.findViewById(R.id.ll_speed).performClick();
        SceneHome.toast("该模式下风速不能调节");
    }

    @Test
    public void remotesWithoutSwingKeyRefuseTheWindKey() {
        // Remote 1003 hides the wind row, and a click on it still answers with a toast. Remote
        // 1002 keeps the row but refuses swing.
        open("1003", ON);
        assertEquals(View.GONE, air.findViewById(R.id.ll_wind).getVisibility());
        air.findViewById(R.id.ll_wind).performClick();
        SceneHome.toast("没有风向可调节");
        open("1002", ON);
        air.findViewById(R.id.ll_wind).performClick();
        SceneHome.toast("扫风键不可用");
    }

    @Test
    public void stateIsKeptAcrossScreens() {
        open("1001", "");
        press(R.id.rl_onoff);
        press(R.id.tv_wenup);
        // The first screen is closed before reopening so the state saved after power-on and one
        // step up (27℃) is read back from DataStoreUtil.
        opened.remove(0).pause().stop().destroy();
        open("1001", DataStoreUtil.i().getString("AC_STATE1001", ""));
        assertEquals("27℃", text(R.id.tv_wen));
    }

    @Test
    public void offlineGatewayIsTold() {
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        open("1001", ON);
        air.findViewById(R.id.ll_model).performClick();
        SceneHome.toast("网关不在线");
    }

    @Test
    public void unknownRemoteShowsTheSdksMessage() {
        // Built without open because the temperature label would never fill for an unknown remote.
        DataStoreUtil.i().putString("AC_STATE9999", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirActivity.class)
                .putExtra("infraredCode", Home.HOST1).putExtra("teleController", "9999").putExtra("brand", "");
        opened.add(Robolectric.buildActivity(AirActivity.class, intent).setup());
        SceneHome.toast("没有该遥控器");
    }

    @Test
    public void remoteLimitIsTold() {
        // Three remotes load. A fourth, opened next, is refused with the limit message.
        for (String remote : new String[]{"1001", "1002", "1003"}) {
            open(remote, "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirActivity.class)
                .putExtra("infraredCode", Home.HOST1).putExtra("teleController", "1004").putExtra("brand", "");
        opened.add(Robolectric.buildActivity(AirActivity.class, intent).setup());
        SceneHome.toast("下载的遥控器超过了套数限制");
    }
}
