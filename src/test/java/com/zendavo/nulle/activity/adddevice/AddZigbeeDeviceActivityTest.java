/*
 * Robolectric tests open the Zigbee join screen on a gateway, wait for the nodes that join to
 * appear in the screen's list az.list and its grid, and then act on those nodes. open() builds the
 * screen with a type extra, and join() taps start, waits for the success toast, then cycles pause
 * and resume so the screen polls at once until the expected count shows. started() reads the
 * screen's next started intent, and choose() runs the long-press panel and hands its answer back
 * through receiveResult. SceneHome.start and stop wrap each test, and results are checked against
 * az.list, the tiles, LitePal rows and TestSupport.gateway.
 */
package com.zendavo.nulle.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.SettingStateActivity;
import com.zendavo.nulle.activity.sightmodel.SceneHome;
import com.zendavo.nulle.activity.sightmodel.SetHostActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

@RunWith(RobolectricTestRunner.class)
public class AddZigbeeDeviceActivityTest {
    /**
     * Set by open(); the countdown test destroys the screen itself and sets this to null so
     * tearDown skips it.
     */
    private ActivityController<AddZigbeeDeviceActivity> controller;
    private AddZigbeeDeviceActivity az;

    @Before
    public void setUp() {
        SceneHome.start();
        // False hides the first-run guide; firstRunGuideShowsOnce sets it to true.
        SP_Utils.saveBoolean("not_sure_intro_3", false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SceneHome.stop();
    }

    private void open(String type) {
        // type 0 lists every kind of node found; with type 1 only the 778 node appears, as
        // theSecurityScreenSeesOnlySensors checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddZigbeeDeviceActivity.class).putExtra("type", type);
        controller = Robolectric.buildActivity(AddZigbeeDeviceActivity.class, intent).setup();
        az = controller.get();
    }

    /** Opens joining, then polls at once (as on coming back to the screen) until n nodes show. */
    private void join(int n) {
        az.findViewById(R.id.tv_start).performClick();
        // The success toast confirms that the gateway accepted the open request before polling
        // begins.
        SceneHome.toast("成功");
        controller.pause().resume();
        // The count must be exact, so a node found twice would make the wait time out.
        TestSupport.waitFor(n + " new nodes", () -> az.list.size() == n);
    }

    /** The grid's tile of node i, laid out. */
    private View tile(int i) {
        // Laid out by hand so the grid creates its tiles; getChildAt returns null for an index
        // past the last tile.
        az.gridView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        az.gridView.layout(0, 0, 1080, 2000);
        return az.gridView.getChildAt(i);
    }

    private int indexOf(String type) {
        // The position in az.list is also the tile's index in the grid.
        for (int i = 0; i < az.list.size(); i++) {
            if (type.equals(az.list.get(i).getDevice_type())) {
                return i;
            }
        }
        throw new AssertionError("no " + type);
    }

    private Intent started(Class<? extends Activity> cls) {
        Intent next = shadowOf(az).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Long-presses node i's tile, taps a row of its panel and hands the panel's answer back. */
    private AddDeviceToHomeActivity choose(int i, int row) {
        tile(i).performLongClick();
        Intent menu = started(AddDeviceToHomeActivity.class);
        // The panel is told which node it is working on through its list index, sent as a string.
        assertEquals("" + i, menu.getStringExtra("position"));
        AddDeviceToHomeActivity panel = Robolectric.buildActivity(AddDeviceToHomeActivity.class, menu).setup().get();
        panel.findViewById(row).performClick();
        // Handing the panel's result back makes the join screen apply the chosen row to node i.
        shadowOf(az).receiveResult(menu, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        return panel;
    }

    @Test
    public void joiningFindsTheNewNodes() {
        open("0");
        join(3);
        // While joining, the countdown replaces the start button and the gateway chooser stops
        // taking clicks.
        assertEquals(View.VISIBLE, az.findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, az.findViewById(R.id.tv_start).getVisibility());
        assertFalse(az.findViewById(R.id.rl_chenge).isClickable());
        assertEquals("门磁", ((TextView) tile(indexOf("778")).findViewById(R.id.tv_name)).getText().toString());
        // The countdown text ends in S once the first tick has run.
        TestSupport.waitFor("the countdown", () -> ((TextView) az.findViewById(R.id.tv_time)).getText().toString().endsWith("S"));
    }

    @Test
    public void theSecurityScreenSeesOnlySensors() {
        open("1");
        join(1);
        assertEquals("778", az.list.get(0).getDevice_type());
    }

    @Test
    public void stopsJoining() {
        open("0");
        join(3);
        // tv_center stops joining, and the start button returns once the gateway answers.
        az.findViewById(R.id.tv_center).performClick();
        TestSupport.waitFor("the start button", () -> az.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        assertTrue(az.findViewById(R.id.rl_chenge).isClickable());
    }

    @Test
    public void stoppingWhatIsNotOpenFails() {
        open("0");
        // Stopping when no joining is open makes the gateway's reply fail, which is shown as 失败.
        az.findViewById(R.id.tv_center).performClick();
        SceneHome.toast("失败");
    }

    @Test
    public void noGatewayNoJoining() {
        // With no Host rows there is no gateway to join on.
        DataSupport.deleteAll(Host.class);
        open("0");
        az.findViewById(R.id.tv_start).performClick();
        SceneHome.toast("请先添加网关");
    }

    @Test
    public void choosesTheGateway() {
        open("0");
        az.findViewById(R.id.rl_chenge).performClick();
        Intent pick = started(SetHostActivity.class);
        SetHostActivity host = Robolectric.buildActivity(SetHostActivity.class, pick).setup().get();
        // Row 1 of the gateway list picks HOST2.
        host.<android.widget.ListView>findViewById(R.id.listview).performItemClick(null, 1, 1);
        shadowOf(az).receiveResult(pick, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        // HOST2's node count is taken first so the test can require exactly three new nodes there.
        int before = TestSupport.gateway.state.devices(Home.HOST2).size();
        join(3);
        assertEquals(before + 3, TestSupport.gateway.state.devices(Home.HOST2).size());
        assertEquals(Home.HOST2, az.list.get(0).getHost_code());
    }

    @Test
    public void testDrivesAFoundSwitch() {
        open("0");
        join(3);
        Device sw = az.list.get(indexOf("259"));
        // A plain click on a tile sends a test command, which turns the 259 node on at the
        // gateway.
        tile(indexOf("259")).performClick();
        SceneHome.toast("成功");
        assertEquals("1", TestSupport.gateway.state.device(Home.HOST1, sw.getLong_address()).state);
    }

    @Test
    public void namesAFoundNodeIntoARoom() {
        open("0");
        join(3);
        int i = indexOf("778");
        AddDeviceToHomeActivity panel = choose(i, R.id.tv_room);
        // tv_mode is hidden in the panel for the 778 node.
        assertEquals(View.GONE, panel.findViewById(R.id.tv_mode).getVisibility());
        Intent info = started(AddZigbeeInfoActivity.class);
        String longAddress = info.getStringExtra("longAddress");
        AddZigbeeInfoActivity add = Robolectric.buildActivity(AddZigbeeInfoActivity.class, info).setup().get();
        // Saving before a name is typed is refused.
        add.findViewById(R.id.tv_save).performClick();
        SceneHome.toast("请输入设备名称");
        add.<EditText>findViewById(R.id.et_name).setText("大门");
        add.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor("the device added", add::isFinishing);
        List<Device> saved = DataSupport.where("long_address = ?", longAddress).find(Device.class);
        assertEquals("大门", saved.get(0).getNickname());
        assertEquals("11", saved.get(0).getRoom_id());
        shadowOf(az).receiveResult(info, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // After the add screen's result is handed back, the named node leaves the list, so the
        // count drops from 3 to 2.
        assertEquals(2, az.list.size());
    }

    @Test
    public void thePanelSwitchesAChannelIntoAPanelKeyAndOpensItsSettings() {
        open("0");
        join(3);
        int i = indexOf("259");
        Device sw = az.list.get(i);
        choose(i, R.id.tv_mode);
        // This is polled because the change goes through the gateway; the node's type moves from
        // 259 to 265 and the gateway marks it as a panel key.
        TestSupport.waitFor("the panel key", () -> "265".equals(az.list.get(i).getDevice_type()));
        assertTrue(TestSupport.gateway.state.device(Home.HOST1, sw.getLong_address()).panelKey);
        assertEquals("中级控制面板", ((TextView) tile(i).findViewById(R.id.tv_name)).getText().toString());
        // A second choice on the same node, now a panel key, opens its settings keyed by long
        // address.
        choose(i, R.id.tv_panel);
        assertEquals(sw.getLong_address(), started(SettingStateActivity.class).getStringExtra("longAddress"));
    }

    @Test
    public void firstRunGuideShowsOnce() {
        SP_Utils.saveBoolean("not_sure_intro_3", true);
        open("0");
        android.view.ViewGroup intro = az.findViewById(R.id.intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // A single tap on the second child closes this guide, where the home screen's guide takes
        // two.
        intro.getChildAt(1).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertFalse(SP_Utils.getBoolean("not_sure_intro_3", true));
    }

    private ScheduledFuture<?> countdown() {
        // countdownFuture is private, so reflection reads the current handle, which each start
        // replaces.
        return ReflectionHelpers.getField(az, "countdownFuture");
    }

    @Test
    public void theCountdownEndsAtZeroAndWithTheScreen() {
        open("0");
        join(3);
        // the stop sent at zero gets no answer from an offline gateway
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        // Setting time to 1 lets the next tick reach zero instead of running the full count.
        ReflectionHelpers.setField(az, "time", 1);
        TestSupport.waitFor("the countdown's end", () -> countdown().isDone());
        // The gateway comes back online so the new start can succeed.
        TestSupport.gateway.state.setOnline(Home.HOST1, true);
        ScheduledFuture<?> first = countdown();
        az.findViewById(R.id.tv_start).performClick();
        // A new start stores a new future, so a reference different from the first shows the
        // countdown was scheduled again.
        TestSupport.waitFor("a new countdown", () -> countdown() != first);
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the screen must end the running countdown.
        assertTrue(countdown().isDone());
    }
}
