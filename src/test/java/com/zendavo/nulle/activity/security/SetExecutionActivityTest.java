/*
 * Exercises SetExecutionActivity, one gateway's arming schedule, and the SetExecutionTimeActivity
 * it opens, against the gateway state held by TestSupport. Each test opens the screen for
 * Home.HOST1 and waits until the list shows one row per schedule entry plus a trailing add row.
 * Edits go through editTime(), which runs the time screen with the intent the schedule started,
 * fills it in, saves it and feeds its result back. gateway gives the tests direct access to the
 * armed flag and the schedule entries the screen reads and writes.
 */
package com.zendavo.nulle.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.SecurityHandler;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The gateway's arming schedule (with SetExecutionTimeActivity) against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class SetExecutionActivityTest {
    private ActivityController<SetExecutionActivity> controller;
    private SetExecutionActivity activity;
    private SecurityHandler.Gateway gateway;

    @Before
    public void setUp() {
        TestSupport.home("12");
        // Kept so tests can seed entries before opening, and check the armed flag and schedule
        // afterwards.
        gateway = SecurityHandler.gateway(TestSupport.gateway.state, Home.HOST1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        MyApplication.getInstance().stopGatewayLink();
    }

    /** As SecurityActivity opens it for the only or the chosen gateway. */
    private void open(int rows) {
        // The hostId extra is the only input, as SecurityActivity sends it once a gateway is
        // chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetExecutionActivity.class).putExtra("hostId", Home.HOST1);
        controller = Robolectric.buildActivity(SetExecutionActivity.class, intent).setup();
        activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // rows + 1 counts the add row, so open(2) waits for 3 items.
        TestSupport.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows + 1);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Edits the entry in the time screen the row or the add button opened, and returns it. */
    private Intent editTime(int hour, int minute, int day, boolean on) {
        // Takes the intent that the add button or a row started for a result. The same intent is
        // both run and handed back to receiveResult.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity time = SecurityHome.run(intent);
        ((NumberPicker) time.findViewById(R.id.np_hour)).setValue(hour);
        ((NumberPicker) time.findViewById(R.id.np_minute)).setValue(minute);
        // Exactly one weekday box stays checked, the one at index day: day 1 shows as 周一 and day 6
        // as 周六 in the tests below.
        int[] days = {R.id.cb_week0, R.id.cb_week1, R.id.cb_week2, R.id.cb_week3, R.id.cb_week4, R.id.cb_week5, R.id.cb_week6};
        for (int i = 0; i < 7; i++) {
            ((CheckBox) time.findViewById(days[i])).setChecked(i == day);
        }
        ((CheckBox) time.findViewById(R.id.cb_open)).setChecked(on);
        time.findViewById(R.id.tv_save).performClick();
        // The time screen's result intent reaches the schedule as an OK result, as the system
        // would deliver it after the time screen finished.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        return intent;
    }

    @Test
    public void scheduleIsListed() {
        open(2);
        assertEquals("08:30", text(0, R.id.tv_time));
        assertEquals("工作日", text(0, R.id.tv_week));
        assertEquals("开", text(0, R.id.tv_open));
        assertEquals("22:00", text(1, R.id.tv_time));
        assertEquals("周末", text(1, R.id.tv_week));
        assertEquals("关", text(1, R.id.tv_open));
    }

    @Test
    public void masterSwitchTurnsArmingOff() {
        open(2);
        activity.findViewById(R.id.tv_off).performClick();
        TestSupport.toast("成功");
        // The switch's effect is checked on the gateway's armed flag, not only through the toast.
        assertTrue(!gateway.armed);
    }

    @Test
    public void entryIsAddedAndSaved() {
        open(2);
        activity.findViewById(R.id.ll_add).performClick();
        Intent sent = editTime(7, 5, 1, true);
        assertEquals("add", sent.getStringExtra("where"));
        // The intent from the add button carries where "add" and a week with all seven days off.
        // The row only shows 07:05 and 周一 after editTime returns the result.
        assertEquals("0,0,0,0,0,0,0", sent.getStringExtra("week"));
        assertEquals("07:05", text(0, R.id.tv_time));
        assertEquals("周一", text(0, R.id.tv_week));
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.toast("成功");
        assertTrue(activity.isFinishing());
        // Saving finishes the screen and writes the schedule to the gateway: two entries become
        // three, and the new entry is first.
        assertEquals(3, gateway.schedule.size());
        assertEquals("[1, 2, 7, 5, 0]", java.util.Arrays.toString(gateway.schedule.get(0)));
    }

    @Test
    public void entryIsEdited() {
        open(2);
        ((View) row(1).findViewById(R.id.tv_time).getParent().getParent()).performClick();
        // The tap before this went to the grandparent of tv_time, the view that takes the row's
        // click. Row 1 is the weekend entry, so its edit intent carries the boxes at indices 0 and
        // 6 set, plus position "1".
        Intent sent = editTime(23, 0, 6, true);
        assertEquals("change", sent.getStringExtra("where"));
        assertEquals("1,0,0,0,0,0,1", sent.getStringExtra("week"));
        assertEquals("1", sent.getStringExtra("position"));
        assertEquals("23:00", text(1, R.id.tv_time));
        assertEquals("周六", text(1, R.id.tv_week));
        assertEquals("开", text(1, R.id.tv_open));
    }

    @Test
    public void entryIsDeletedFromTheSwipeMenu() {
        open(2);
        // swipe the first row open and tap its menu
        ((SwipeMenuRecyclerView) activity.findViewById(R.id.recyclerView)).smoothOpenRightMenu(0, 1);
        SwipeMenuLayout swiped = (SwipeMenuLayout) row(0);
        // smoothOpenRightMenu only starts the animation. Idling the main looper for a second and
        // calling computeScroll carries it to the end before isMenuOpen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swiped.computeScroll();
        assertTrue(swiped.isMenuOpen());
        ((View) SecurityHome.find(swiped, "删除").getParent()).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Tapping the parent of the 删除 text leaves two items: the 22:00 entry, now at 0, and the
        // add row.
        TestSupport.waitFor("one row", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("22:00", text(0, R.id.tv_time));
    }

    @Test
    public void atMostEightEntries() {
        // Six entries on top of the two already there make eight. open(8) waits for 9 items.
        for (int i = 0; i < 6; i++) {
            gateway.schedule.add(new byte[]{1, 1, (byte) i, 0, 0});
        }
        open(8);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With nine items the add row sits at position 8 and may be off screen, so it is scrolled
        // in before ll_add is looked up.
        list.scrollToPosition(8);
        TestSupport.waitFor("the add row", () -> activity.findViewById(R.id.ll_add) != null);
        activity.findViewById(R.id.ll_add).performClick();
        TestSupport.toast("最多创建8个");
    }

    @Test
    public void offlineGatewayIsTold() {
        // The gateway is marked offline before the screen opens, so the first load must fail with
        // the toast and close its progress dialog.
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetExecutionActivity.class).putExtra("hostId", Home.HOST1);
        controller = Robolectric.buildActivity(SetExecutionActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.toast("网关不在线");
        TestSupport.waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
