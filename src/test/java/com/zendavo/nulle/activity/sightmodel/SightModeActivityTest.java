/*
 * Drives SightModeActivity, the scene grid that mixes zigbee scenes on the gateways with air
 * scenes in the cloud, on the home SceneHome.start() prepares. open() waits until all five known
 * scenes are in the shared Appdate.AppModel list. names() reads that list, and tests seed it with
 * stale entries before opening. Cells are found by name in a grid laid out tall enough to hold
 * them all. A tap runs a scene, while a long-press selects it, after which a tap opens it for
 * editing. Started screens are matched by class through started(), and picker results are fed back
 * with receiveResult.
 */
package com.zendavo.nulle.activity.sightmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.sightmodel.air.AirSightAddInfoActivity;
import com.zendavo.nulle.activity.sightmodel.air.SetAirSightModelActivity;
import com.zendavo.nulle.activity.sightmodel.model.Model;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightModeActivityTest {
    private ActivityController<SightModeActivity> controller;
    private SightModeActivity sm;

    @Before
    public void setUp() {
        SceneHome.start();
        // Clears the first-run guide flag so its overlay stays hidden; only firstRunGuideShowsOnce
        // sets it.
        SP_Utils.saveBoolean("not_sure_intro_4", false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the screen through pause and stop before destroy.
            controller.pause().stop().destroy();
        }
        SceneHome.stop();
    }

    /** Opens the screen and waits for both scene lists (4 zigbee scenes on the two gateways, 1 air scene). */
    private void open() {
        controller = Robolectric.buildActivity(SightModeActivity.class).setup();
        sm = controller.get();
        // Four zigbee scenes and one air scene, 制冷; open() returns only once all five names are
        // listed.
        TestSupport.waitFor("the scenes", () -> names().containsAll(java.util.Arrays.asList("回家", "离家", "睡眠", "起床", "制冷")));
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Copies AppModel before walking it, so the loop does not iterate the shared list
        // directly.
        for (Model m : new ArrayList<>(Appdate.AppModel)) {
            names.add(m.getName());
        }
        return names;
    }

    private RecyclerView grid() {
        RecyclerView rv = sm.findViewById(R.id.sight_left_recycler);
        // Measures and lays out the grid at 1080 by 4000 on every call, so each cell, including
        // the trailing add cell, is a child view that getChildAt can reach.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private Intent tapAdd() {
        RecyclerView rv = grid();
        // The add cell is the last child. Tapping it starts SetAirSightModelActivity, whose result
        // picks a kind (model) and a gateway (position).
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.rl_add).performClick();
        return started(SetAirSightModelActivity.class);
    }

    /** The grid cell showing this scene. */
    private View cell(String name) {
        RecyclerView rv = grid();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        // Fails the test when no laid-out cell shows the name.
        throw new AssertionError("no cell " + name);
    }

    private void select(String name) {
        cell(name).performLongClick();
    }

    private void delete(String name) {
        select(name);
        View del = cell(name).findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Intent started(Class<? extends Activity> cls) {
        TestSupport.waitFor(cls.getSimpleName(), () -> {
            // peek leaves the queue untouched while waiting. The matching intent is only taken off
            // afterwards, by getNextStartedActivity, which relies on it still being first.
            Intent next = shadowOf(sm).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(sm).getNextStartedActivity();
    }

    private static Model stale(String type, String position) {
        Model m = new Model();
        m.setType(type);
        m.setPosition(position);
        // A zigbee scene is tied to Home.HOST1 and an air scene to no gateway. The name is 旧
        // followed by the position, so stale("zig", "9") shows as 旧9.
        m.setDeviceId("zig".equals(type) ? Home.HOST1 : "");
        m.setName("旧" + position);
        return m;
    }

    @Test
    public void listsTheZigbeeAndAirScenes() {
        open();
        // Five scenes plus the add cell make 6.
        assertEquals(6, grid().getAdapter().getItemCount());
        cell("制冷");
    }

    @Test
    public void runsAZigbeeScene() {
        open();
        cell("回家").performClick();
        SceneHome.toast("成功");
        // Running 回家 must set this device on Home.HOST1 to state "1".
        assertEquals("1", TestSupport.gateway.state.device(Home.HOST1, "0:21:141:0:0:0:0:1_1").state);
    }

    @Test
    public void runsAnAirScene() {
        open();
        cell("制冷").performClick();
        SceneHome.toast("成功");
    }

    @Test
    public void deletesAZigbeeScene() {
        open();
        delete("睡眠");
        SceneHome.toast("删除成功");
        assertFalse(names().contains("睡眠"));
    }

    @Test
    public void aBoundSceneIsNotDeleted() {
        open();
        delete("离家");
        // The delete is refused with this toast, and 离家 stays listed.
        SceneHome.toast("请先解除联动绑定,再做删除");
        assertTrue(names().contains("离家"));
    }

    @Test
    public void deletesAnAirSceneAfterRefreshingTheToken() {
        open();
        // With expired tokens the delete must still succeed, and the screen then finishes.
        TestSupport.cloud.state.expireTokens();
        delete("制冷");
        SceneHome.toast("删除成功");
        assertFalse(names().contains("制冷"));
        assertTrue(sm.isFinishing());
    }

    @Test
    public void editsAZigbeeScene() {
        open();
        select("回家");
        cell("回家").performClick();
        Intent edit = started(SightAddInfoActivity.class);
        assertEquals("edit", edit.getStringExtra("where"));
        // The edit intent carries index "0", the scene's name and its gateway, and two devices of
        // the scene are loaded into Appdate.modelDevices.
        assertEquals("0", edit.getStringExtra("index"));
        assertEquals("回家", edit.getStringExtra("name"));
        assertEquals(Home.HOST1, edit.getStringExtra("hostId"));
        assertEquals(2, Appdate.modelDevices.size());
    }

    @Test
    public void editsAnAirScene() {
        open();
        select("制冷");
        cell("制冷").performClick();
        Intent edit = started(AirSightAddInfoActivity.class);
        assertEquals("制冷", edit.getStringExtra("name"));
        assertEquals("08", edit.getStringExtra("hour"));
        assertEquals("30", edit.getStringExtra("minutes"));
        // The air scene's time arrives as hour "08" and minutes "30", with its one device in
        // Appdate.airDevices.
        assertEquals(1, Appdate.airDevices.size());
    }

    @Test
    public void addsAZigbeeOrAnAirScene() {
        open();
        Intent kind = tapAdd();
        // The same picker intent is answered twice. Model "0" with position "1" opens a zigbee
        // scene on Home.HOST2, and model "1" opens a new air scene.
        shadowOf(sm).receiveResult(kind, Activity.RESULT_OK, new Intent().putExtra("model", "0").putExtra("position", "1"));
        assertEquals(Home.HOST2, started(SightAddInfoActivity.class).getStringExtra("hostId"));
        shadowOf(sm).receiveResult(kind, Activity.RESULT_OK, new Intent().putExtra("model", "1").putExtra("position", "0"));
        assertEquals("add", started(AirSightAddInfoActivity.class).getStringExtra("where"));
    }

    @Test
    public void aFullGatewayTakesNoMoreScenes() {
        // Adds 28 zigbee scenes on Home.HOST1, positions 10 to 37, so choosing position "0" below
        // is refused with the limit toast.
        for (int i = 10; i < 38; i++) {
            Appdate.AppModel.add(stale("zig", "" + i));
        }
        open();
        shadowOf(sm).receiveResult(tapAdd(), Activity.RESULT_OK,
                new Intent().putExtra("model", "0").putExtra("position", "0"));
        SceneHome.toast("该主机下情景已达上限");
    }

    @Test
    public void noGatewayNoNewScene() {
        open();
        // The hosts are removed after the screen has loaded, so only the add tap finds no gateway.
        DataSupport.deleteAll(Host.class);
        RecyclerView rv = grid();
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.rl_add).performClick();
        SceneHome.toast("请先添加网关");
    }

    @Test
    public void reorderIsKept() {
        open();
        RecyclerView rv = grid();
        String first = names().get(0);
        // Swaps the first two scenes through the drag callback, and AppModel changes at once.
        // After the screen is destroyed and the list emptied, reopening must bring back the moved
        // order.
        sm.new ItemCallback().onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        assertEquals(first, names().get(1));
        controller.pause().stop().destroy();
        Appdate.AppModel.clear();
        open();
        TestSupport.waitFor("the saved order", () -> first.equals(names().get(1)));
    }

    @Test
    public void fixedModesOpen() {
        open();
        sm.findViewById(R.id.tv_model).performClick();
        started(FixedModelActivity.class);
    }

    @Test
    public void firstRunGuideShowsOnce() {
        // With the flag set the guide shows. Two taps on its second child close it and store the
        // flag as false.
        SP_Utils.saveBoolean("not_sure_intro_4", true);
        open();
        ViewGroup intro = sm.findViewById(R.id.intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        intro.getChildAt(1).performClick();
        intro.getChildAt(1).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertFalse(SP_Utils.getBoolean("not_sure_intro_4", true));
    }

    @Test
    public void offlineGatewayIsTold() {
        open();
        TestSupport.gateway.state.setOnline(Home.HOST1, false);
        cell("回家").performClick();
        SceneHome.toast("网关不在线");
    }

    @Test
    public void aSceneTheGatewayLostFailsToRunAndToOpen() {
        // Adds a scene only to AppModel, at position 9 on Home.HOST1. Running it toasts 失败, and
        // opening it for editing toasts 获取失败.
        Appdate.AppModel.add(stale("zig", "9"));
        open();
        cell("旧9").performClick();
        SceneHome.toast("失败");
        select("旧9");
        cell("旧9").performClick();
        SceneHome.toast("获取失败");
    }

    @Test
    public void anAirSceneTheCloudLostIsTold() {
        // Likewise adds an air scene only to AppModel; opening it for editing toasts 情景不存在.
        Appdate.AppModel.add(stale("air", "7"));
        open();
        select("旧7");
        cell("旧7").performClick();
        SceneHome.toast("情景不存在");
    }

    @Test
    public void aLongPressAfterADeleteSelectsThePressedScene() {
        open();
        List<String> before = names();
        // Remembers the scene listed right after 睡眠. Once 睡眠 is gone that scene moves up a place,
        // and the long-press on it must mark that same model as selected.
        String next = before.get(before.indexOf("睡眠") + 1);
        delete("睡眠");
        TestSupport.waitFor("the scene removed", () -> !names().contains("睡眠"));
        // the cell below moved up without being bound again
        select(next);
        assertTrue(Appdate.AppModel.get(names().indexOf(next)).isSelect());
    }

    @Test
    public void anHttpErrorOnDeletingOrOpeningAnAirSceneIsTold() {
        open();
        // Each endpoint fails with HTTP 500 before the action that uses it, and the scene must
        // survive both failures.
        TestSupport.cloud.state.failWith("air/delAirModel", 500);
        delete("制冷");
        SceneHome.toast("删除失败");
        TestSupport.cloud.state.failWith("air/getAirModelInfo", 500);
        select("制冷");
        cell("制冷").performClick();
        SceneHome.toast("获取失败");
        assertTrue(names().contains("制冷"));
    }
}
