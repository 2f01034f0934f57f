/*
 * Robolectric tests drive MainActivity through its real views and check the outcome in three
 * places: the LitePal tables, the SP_Utils preferences, and the device state held by
 * TestSupport.cloud and TestSupport.gateway. Each test calls start(), which builds the activity
 * and waits for the room grid to fill. It then acts through helpers: cell() finds a grid child by
 * its tv_name text after a forced layout, tap() waits past the tap window before clicking, and
 * resume() cycles pause and resume so onResume reloads. Screens the activity starts are read from
 * its shadow's started-intent queues, and where their answer matters the test builds that screen
 * itself and feeds the result back with receiveResult.
 */
package com.zendavo.nulle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.adapter.MainDevice;
import com.zendavo.nulle.activity.adapter.MyAdapter;
import com.zendavo.nulle.activity.device.RecentActivity;
import com.zendavo.nulle.activity.room.NewRoomActivity;
import com.zendavo.nulle.activity.sightmodel.model.Model;
import com.zendavo.nulle.activity.user.SetHostActivity;
import com.zendavo.nulle.activity.user.UserActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Recent;
import com.zendavo.nulle.db.Room;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/** The home screen, signed in, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Long address of the 插座 device; gatewayState, uses and panelSettingsShowTheDevice all key on
     * it.
     */
    private static final String PLUG = "0:21:141:0:0:0:0:5";
    /**
     * Set by start(); tearDown destroys it unless a test has already done so and set it back to
     * null, as the curtain cooldown test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.linked();
        // False keeps the first-run guide hidden; firstRunGuideShowsOnce sets it to true before
        // start() so the guide appears.
        SP_Utils.saveBoolean("not_sure_intro_1", false);
        // False skips the update check; updateCheckOffersANewerVersion turns it back on.
        SP_Utils.saveBoolean("key_check_update", false);
        // Granted before any activity exists, so the screen starts with these permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Taking the activity through pause, stop and destroy lets each test begin with a new
            // screen.
            controller.pause().stop().destroy();
        }
        // The gateway link belongs to the application, which outlives the activity, so it is
        // stopped separately.
        MyApplication.getInstance().stopGatewayLink();
    }

    /** Opens the home screen; the first version check finds the phone stale and fills the tables. */
    private void start() {
        // setup() runs create, start and resume in a single call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The last cell is the add-device tile, so a count above one means at least one device has
        // loaded from the synced tables.
        TestSupport.waitFor("the room's grid", () -> grid().getAdapter().getItemCount() > 1);
    }

    /** Back to the screen after the tap window (300 ms), so onResume reloads. */
    private void resume() {
        pause();
        controller.pause().resume();
    }

    private static void pause() {
        try {
            // 350 ms is 50 ms past the 300 ms tap window, leaving a margin for real clock time
            // between calls.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of returning early, which would leave the next
            // action inside the window.
            throw new AssertionError(e);
        }
    }

    private RecyclerView grid() {
        // The screen reuses the recyclerView id for more than one list, so the grid is found
        // through rl_tz's parent rather than from the activity root.
        return ((View) activity.findViewById(R.id.rl_tz).getParent()).findViewById(R.id.recyclerView);
    }

    private RecyclerView laidOut(RecyclerView rv) {
        // Measuring and laying out at 1080 by 8000 px makes the list bind its children so they can
        // be searched; the large height keeps the cells these tests look for from falling off
        // screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private View cell(String name) {
        RecyclerView rv = laidOut(grid());
        // Only bound children are searched, so a device that belongs to another room is reported
        // as missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return rv.getChildAt(i);
            }
        }
        // Returning null instead of failing lets callers assert that a device is absent.
        return null;
    }

    private String name(int position) {
        // Fails with NullPointerException if no holder is bound at that position.
        return ((TextView) laidOut(grid()).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private void waitState(String name, String state) {
        TestSupport.waitFor(name + " " + state, () -> {
            View cell = cell(name);
            // This is polled because the state text changes only after a reply arrives; a missing
            // cell counts as not yet.
            return cell != null && state.contentEquals(((TextView) cell.findViewById(R.id.tv_state)).getText());
        });
    }

    private void tap(String name) {
        // Waiting first keeps two taps in a row from falling closer together than the tap window.
        pause();
        cell(name).performClick();
    }

    private String gatewayState(String longAddress) {
        // Reads the record kept for a HOST1 device, so it shows what reached the gateway, not what
        // the grid displays.
        return TestSupport.gateway.state.device(Home.HOST1, longAddress).state;
    }

    private String room() {
        return ((TextView) activity.findViewById(R.id.main_room_tv)).getText().toString();
    }

    /** Long press (edit mode), then tap: the item menu opens; answers it with result. */
    private void itemMenu(String name, String result) {
        cell(name).performLongClick();
        tap(name);
        // The menu is started for a result, so it is taken from the for-result queue and answered
        // with receiveResult without building the menu screen.
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetHostActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("设置面板", menu.getStringExtra("itemName"));
        // The result string picks the menu row: rename passes 1 and panelSettingsShowTheDevice
        // passes 2.
        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    private void rename(String name, String newName) {
        itemMenu(name, "1");
        // The rename dialog is the latest dialog shown after the menu's answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(newName);
        // renameDevice sees the new name saved after this click, so dialog_negative is the button
        // that applies the name.
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    /** Runs the room screen the home screen started, picks the room, and hands its answer back. */
    private void pickRoom(Intent started, int room) {
        // Built from the exact intent the home screen started, so it receives the same extras,
        // including deviceId when a device is being moved.
        NewRoomActivity rooms = Robolectric.buildActivity(NewRoomActivity.class, started).setup().get();
        ((ListView) rooms.findViewById(R.id.listView)).performItemClick(null, room, room);
        // The room screen answers by finishing, so its result is read only after isFinishing turns
        // true.
        TestSupport.waitFor("the room screen's answer", rooms::isFinishing);
        // The code and intent from the room screen's shadow reach the home screen the way
        // onActivityResult would receive them.
        shadowOf(activity).receiveResult(started, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
    }

    @Test
    public void gridShowsTheRoomAfterResync() {
        start();
        assertEquals("客厅", room());
        // A saved dataVersion equal to the cloud's shows that the sync ran to completion.
        assertEquals(TestSupport.cloud.state.dataVersion(), SP_Utils.getString("dataVersion", ""));
        // Each table's row count matches the Home lists, so the sync neither skipped rows nor
        // wrote them twice.
        assertEquals(Home.devices().size(), DataSupport.findAll(Device.class).size());
        assertEquals(Home.HOSTS.size(), DataSupport.findAll(Host.class).size());
        assertEquals(Home.FLOORS.size(), DataSupport.findAll(Floor.class).size());
        assertEquals(Home.ROOMS.size(), DataSupport.findAll(Room.class).size());
        // The third device is checked field by field: its short address is stored as
        // device_address and its state starts at 0.
        Home.Dev dimmer = Home.devices().get(2);
        Device row = DataSupport.where("long_address = ?", dimmer.longAddress).findFirst(Device.class);
        assertEquals(dimmer.shortAddress, row.getDevice_address());
        assertEquals(dimmer.nickname, row.getNickname());
        assertEquals("0", row.getState());
        // 插座 shows and 卧室灯 does not, so the grid holds only the shown room's devices.
        assertNotNull(cell("插座"));
        assertNull(cell("卧室灯"));
        // the trailing cell adds a device of any kind
        laidOut(grid()).findViewHolderForAdapterPosition(grid().getAdapter().getItemCount() - 1).itemView.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zendavo.nulle.activity.adddevice.AddZigbeeDeviceActivity", add.getComponent().getClassName());
        assertEquals("0", add.getStringExtra("type"));
    }

    @Test
    public void statePullRedrawsTheGrid() {
        // The state is set on the gateway before the screen opens, so 已开启 can only come from a
        // later pull.
        TestSupport.gateway.state.device(Home.HOST1, PLUG).state = "1";
        start();
        resume(); // asks the gateways known by now
        waitState("插座", "已开启");
    }

    @Test
    public void tapTogglesSwitches() {
        start();
        // A single tap takes each of the three names from 已关闭 to 已开启.
        for (String name : new String[]{"插座", "客厅灯2", "场景开关"}) {
            waitState(name, "已关闭");
            tap(name);
            waitState(name, "已开启");
        }
        // The _1 channel and the :6 device are on while the _0 channel of the same device stays
        // off, so each tap reached only its own channel.
        assertEquals("1", gatewayState("0:21:141:0:0:0:0:1_1"));
        assertEquals("0", gatewayState("0:21:141:0:0:0:0:1_0"));
        assertEquals("1", gatewayState("0:21:141:0:0:0:0:6"));
    }

    @Test
    public void barsSetDimmerCurtainAndPushWindow() {
        start();
        // Each row holds a name, the long address the gateway keys it by, and the level to drag
        // to.
        String[][] bars = {{"调光灯", "0:21:141:0:0:0:0:2", "60"}, {"窗帘", "0:21:141:0:0:0:0:3", "30"},
                {"推窗器", "0:21:141:0:0:0:0:4", "40"}};
        // Every level device shares one bar in the rl_card panel; tapping the device shows the
        // card.
        SeekBar bar = activity.findViewById(R.id.seek_light);
        for (String[] b : bars) {
            tap(b[0]);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_card).getVisibility());
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            // Start and stop tracking surround setProgress the way a user's drag would, so the
            // listener sees a complete drag.
            drag.onStartTrackingTouch(bar);
            bar.setProgress(Integer.parseInt(b[2]));
            drag.onStopTrackingTouch(bar);
            // The gateway must hold the level as the same string, for example 60 for the dimmer,
            // before the grid shows 60%.
            TestSupport.waitFor(b[0] + " level", () -> b[2].equals(gatewayState(b[1])));
            waitState(b[0], b[2] + "%");
        }
        // iv_delete closes the card.
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_card).getVisibility());
    }

    @Test
    public void sceneDrawerListsZigbeeAndAirScenesAndRunsOne() {
        Appdate.AppModel.clear(); // a fresh process: no scenes from an earlier screen
        start();
        resume(); // the gateways are known now, so their scenes are asked for
        // AppModel must hold both a zig scene and an air scene before the drawer is opened.
        TestSupport.waitFor("zigbee and air scenes", () -> scene("zig") != null && scene("air") != null);
        // iv_right opens the drawer and hides itself.
        activity.findViewById(R.id.iv_right).performClick();
        View drawer = (View) activity.findViewById(R.id.iv_jt).getParent();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_right).getVisibility());
        RecyclerView list = laidOut(drawer.findViewById(R.id.recyclerView));
        // The drawer's list shows each scene in AppModel as one item.
        assertEquals(Appdate.AppModel.size(), list.getAdapter().getItemCount());
        // The zig scene's index in AppModel is also its position in the drawer's list.
        list.findViewHolderForAdapterPosition(Appdate.AppModel.indexOf(scene("zig"))).itemView.performClick();
        TestSupport.toast("成功");
    }

    /**
     * Returns the first model of that type, or null while none has arrived, which the scene test's
     * wait relies on.
     */
    private static Model scene(String type) {
        for (Model m : Appdate.AppModel) {
            if (type.equals(m.getType())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void renameDevice() {
        start();
        rename("插座", "阳台插座");
        TestSupport.waitFor("the new name", () -> cell("阳台插座") != null);
        // device_id 206 is 插座's row, which the move and failed-reply tests also check.
        assertEquals("阳台插座", DataSupport.where("device_id = ?", "206").findFirst(Device.class).getNickname());
    }

    @Test
    public void renameWithEmptyNameAsksForOne() {
        start();
        // A name made only of a space is refused like an empty one.
        rename("插座", " ");
        TestSupport.toast("请输入设备名称");
    }

    @Test
    public void renameWithStaleDataVersionResyncsAndRetries() {
        start();
        // Bumping the cloud's version after start() means the rename goes out carrying a stale
        // version.
        TestSupport.cloud.state.bumpDataVersion();
        rename("插座", "阳台插座");
        // The name lands only after the resync and retry, so the test polls the row rather than
        // the grid.
        TestSupport.waitFor("the new name", () -> "阳台插座".equals(DataSupport.where("device_id = ?", "206").findFirst(Device.class).getNickname()));
        assertEquals(TestSupport.cloud.state.dataVersion(), SP_Utils.getString("dataVersion", ""));
    }

    @Test
    public void panelSettingsShowTheDevice() {
        start();
        itemMenu("插座", "2");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Here deviceId carries the gateway code HOST1, not the device row id that other screens
        // receive under that key.
        assertEquals("4101", settings.getStringExtra("deviceAddress"));
        assertEquals(Home.HOST1, settings.getStringExtra("deviceId"));
        SettingStateActivity screen = Robolectric.buildActivity(SettingStateActivity.class, settings).setup().get();
        String info = ((TextView) screen.findViewById(R.id.tv_info)).getText().toString();
        // Passing info as the message prints the whole text when any of the three parts is
        // missing.
        assertTrue(info, info.contains("插座") && info.contains("网关1") && info.contains(PLUG));
    }

    @Test
    public void reorderIsKept() {
        start();
        RecyclerView rv = laidOut(grid());
        // ItemCallback is an inner class, so it is created on this activity around the grid's own
        // adapter.
        MainActivity.ItemCallback drag = activity.new ItemCallback((MyAdapter) rv.getAdapter());
        // Moving position 0 onto 2 must be saved, because resume() reloads the grid and the new
        // order still shows.
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        resume();
        assertEquals("客厅灯2", name(0));
        assertEquals("客厅灯1", name(2));
    }

    @Test
    public void dragOffTheTopMovesTheDevice() {
        start();
        cell("插座").performLongClick();
        RecyclerView rv = laidOut(grid());
        MainActivity.ItemCallback drag = activity.new ItemCallback((MyAdapter) rv.getAdapter());
        // A scroll of -250 past the top edge marks the drag as leaving the grid upward; the room
        // picker is started once the drag is cleared.
        drag.interpolateOutOfBoundsScroll(rv, 200, -250, 1000, 100);
        drag.clearView(rv, rv.getChildViewHolder(cell("插座")));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker receives deviceId when a device is moving; a plain room switch sends none.
        assertEquals("206", started.getStringExtra("deviceId"));
        pickRoom(started, 1);
        // Choosing row 1 stores room_id 12 on the device and moves the screen to 卧室, where the
        // device now sits beside 卧室灯.
        assertEquals("12", DataSupport.where("device_id = ?", "206").findFirst(Device.class).getRoom_id());
        assertEquals("卧室", room());
        assertNotNull(cell("插座"));
        assertNotNull(cell("卧室灯"));
    }

    @Test
    public void switchRoom() {
        start();
        activity.findViewById(R.id.main_room_ll).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Without a deviceId the picker only changes the shown room.
        assertNull(started.getStringExtra("deviceId"));
        pickRoom(started, 1);
        assertEquals("卧室", room());
        assertNotNull(cell("卧室灯"));
        assertNull(cell("插座"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCheckRetried() {
        start();
        // The old token is kept to prove that the refresh replaced it.
        String token = SP_Utils.getString("accessToken", "");
        TestSupport.cloud.state.expireTokens();
        // With both changes the resumed check first fails on the expired token; the new version
        // can be stored only by a refreshed, retried check.
        TestSupport.cloud.state.bumpDataVersion();
        resume();
        TestSupport.waitFor("the retried check's resync", () -> TestSupport.cloud.state.dataVersion().equals(SP_Utils.getString("dataVersion", "")));
        assertFalse(token.equals(SP_Utils.getString("accessToken", "")));
    }

    @Test
    public void unreadMessagesShowTheDot() {
        start();
        // The dot depends on an unread count fetched after start, so it is polled.
        TestSupport.waitFor("the dot", () -> activity.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE);
        // The count is also saved to preferences as text.
        assertEquals("2", SP_Utils.getString("unReadMsg", ""));
    }

    @Test
    public void userCentreAndRecentDevicesMostUsedFirst() {
        start();
        activity.findViewById(R.id.main_mine).performClick();
        // The user centre is started for a result.
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap("客厅灯1");
        waitState("客厅灯1", "已开启");
        tap("插座");
        waitState("插座", "已开启");
        // each tap counts its use on a background thread: the second must find the first's row
        TestSupport.waitFor("one use", () -> uses(PLUG) == 1);
        tap("插座");
        waitState("插座", "已关闭");
        // Two plug uses and one light use give two Recent rows, one per device.
        TestSupport.waitFor("two uses and the light's", () -> uses(PLUG) == 2 && DataSupport.findAll(Recent.class).size() == 2);
        // rl_tz opens the recent-devices screen.
        activity.findViewById(R.id.rl_tz).performClick();
        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = recent.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The plug, used twice, comes ahead of the light, used once.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("插座"));
    }

    private static int uses(String longAddress) {
        // Gives 0 when the device has no Recent row yet.
        Recent r = DataSupport.where("long_address = ?", longAddress).findFirst(Recent.class);
        return r == null ? 0 : r.getCount();
    }

    @Test
    public void addMenuOpensTheNamedScreens() {
        start();
        // Each row pairs a menu label with the screen it opens, relative to
        // com.zendavo.nulle.activity.
        String[][] rows = {{"情景", "sightmodel.SightModeActivity"}, {"安防", "security.SecurityActivity"},
                {"多控", "security.AddRadioFrequencyActivity"}, {"监控", "camera.OpenLCServiceActivity"}};
        for (String[] row : rows) {
            // The menu is reopened for each row, and menuRow checks that it is showing.
            activity.findViewById(R.id.main_add_more).performClick();
            menuRow(row[0]).performClick();
            assertEquals("com.zendavo.nulle.activity." + row[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.main_add_more).performClick();
        menuRow("音箱").performClick();
        // The 音箱 row starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private View menuRow(String word) {
        // The application shadow's latest popup is the one main_add_more just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup rows = (ViewGroup) menu.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each child of the content view is cast to TextView, so a child of another kind fails
            // the test.
            if (word.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + word);
    }

    @Test
    public void updateCheckOffersANewerVersion() {
        SP_Utils.saveBoolean("key_check_update", true);
        // The cloud offers version code 2 named 2.0, and the dialog title must quote that name.
        TestSupport.cloud.state.setAppVersion(2, "2.0");
        start();
        // Two seconds of main-looper time let a delayed update check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void firstRunGuideShowsOnce() {
        SP_Utils.saveBoolean("not_sure_intro_1", true);
        start();
        ViewGroup intro = activity.findViewById(R.id.intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // The guide takes two taps on its second child to close.
        intro.getChildAt(1).performClick();
        intro.getChildAt(1).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        // The flag is cleared, so the guide stays hidden on later starts.
        assertFalse(SP_Utils.getBoolean("not_sure_intro_1", true));
    }

    @Test
    public void backTwiceExits() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and leaves the screen open; a second one right after
        // finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gatewayOfflineIsToldOnTap() {
        start();
        // The gateway goes offline after start(), so the grid is already loaded when the tap's
        // command is sent.
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        tap("插座");
        TestSupport.toast("网关不在线");
    }

    @Test
    public void failedReplyIsTold() {
        start();
        // the gateway no longer knows the plug's address
        ContentValues values = new ContentValues();
        values.put("long_address", "0:21:141:0:0:0:0:99");
        // Only the stored row changes; resume() reloads the grid so the tap sends the address the
        // gateway does not know.
        DataSupport.updateAll(Device.class, values, "device_id = ?", "206");
        resume();
        tap("插座");
        TestSupport.toast("失败");
    }

    @Test
    public void dragOffTheTopAfterMovingTakesTheDraggedDevice() {
        start();
        RecyclerView rv = laidOut(grid());
        // deviceList is read by reflection to learn which device sat at position 0 before the
        // move.
        List<MainDevice> devices = ReflectionHelpers.getField(activity, "deviceList");
        String dragged = devices.get(0).getDevice_id();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        holder.itemView.performLongClick();
        MainActivity.ItemCallback drag = activity.new ItemCallback((MyAdapter) rv.getAdapter());
        // After the move the dragged device sits at a new index, yet the room picker must still
        // receive its id.
        drag.onMove(rv, holder, rv.findViewHolderForAdapterPosition(2));
        drag.interpolateOutOfBoundsScroll(rv, 200, -250, 1000, 100);
        drag.clearView(rv, holder);
        assertEquals(dragged, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("deviceId"));
    }

    @Test
    public void curtainBarCooldownEndsAndEndsWithTheScreen() {
        start();
        SeekBar bar = activity.findViewById(R.id.seek_light);
        tap("窗帘");
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        // Lowering the counter lets the cooldown run out soon after it starts.
        ReflectionHelpers.setField(activity, "clSeekCount", 1); // not 8 s
        // The first cooldown must finish by itself before a second drag starts another.
        TestSupport.waitFor("the cooldown's end", () -> cooldown().isDone());
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        // Destroying the screen during the second cooldown must end it; controller is set to null
        // so tearDown does not destroy it twice.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(cooldown().isDone());
    }

    private ScheduledFuture<?> cooldown() {
        // scheduledFuture is private, so reflection reads the current handle, which each new drag
        // replaces.
        return ReflectionHelpers.getField(activity, "scheduledFuture");
    }
}
