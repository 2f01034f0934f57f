/*
 * Saves new scenes through two screens. SightAddInfoActivity puts a zigbee scene on the gateway
 * named by hostId, and AirSightAddInfoActivity puts an air scene in the cloud. Both go through
 * fillAndSave(), which ticks the first device row, names the scene 看书 and taps save. Each test
 * then looks for that name where its kind of scene is kept.
 */
package com.zendavo.nulle.activity.sightmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.sightmodel.air.AirSightAddInfoActivity;
import com.zendavo.nulle.activity.sightmodel.model.Model;
import com.zendavo.nulle.stub.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SightAddInfoActivityTest {
    @Before
    public void setUp() {
        SceneHome.start();
        // These lists are static fields, so they are emptied to keep rows from an earlier test out
        // of the add screens.
        Appdate.modelDevices.clear();
        Appdate.airDevices.clear();
    }

    @After
    public void tearDown() {
        SceneHome.stop();
    }

    /** Names the scene, takes the first row of the list into it and saves. */
    private void fillAndSave(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        // The ListView only creates row views once laid out, so it is measured and laid out at
        // 1080 by 2000 before child 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).<CheckBox>findViewById(R.id.cb_add).performClick();
        screen.<EditText>findViewById(R.id.et_name).setText("看书");
        screen.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void savesANewZigbeeSceneOnItsGateway() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SightAddInfoActivity.class)
                .putExtra("where", "add").putExtra("hostId", Home.HOST2);
        SightAddInfoActivity add = Robolectric.buildActivity(SightAddInfoActivity.class, intent).setup().get();
        // Saving with no name is refused first. The same screen is then filled in and saved.
        add.findViewById(R.id.tv_save).performClick();
        SceneHome.toast("请输入情景名称");
        fillAndSave(add);
        SceneHome.toast("保存成功");
        TestSupport.waitFor("the screen closed", add::isFinishing);
        // A fresh SightModeActivity reloads the scene list. The wait passes only when a scene
        // named 看书 belongs to Home.HOST2, the gateway passed in.
        ActivityController<SightModeActivity> list = Robolectric.buildActivity(SightModeActivity.class).setup();
        TestSupport.waitFor("the new scene listed", () -> {
            for (Model m : new ArrayList<>(Appdate.AppModel)) {
                if ("看书".equals(m.getName()) && Home.HOST2.equals(m.getDeviceId())) {
                    return true;
                }
            }
            return false;
        });
        // Takes the list screen through pause, stop and destroy, so it does not outlive the test.
        list.pause().stop().destroy();
    }

    @Test
    public void savesANewAirSceneInTheCloud() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirSightAddInfoActivity.class).putExtra("where", "add");
        AirSightAddInfoActivity add = Robolectric.buildActivity(AirSightAddInfoActivity.class, intent).setup().get();
        fillAndSave(add);
        SceneHome.toast("保存成功");
        boolean saved = false;
        // Compares element 2 of each stored air scene with the name; any match counts as saved.
        for (String[] scene : TestSupport.cloud.state.airModels()) {
            saved |= "看书".equals(scene[2]);
        }
        assertTrue(saved);
        assertEquals(true, add.isFinishing());
    }
}
