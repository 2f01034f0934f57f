/*
 * Covers the room list's failure paths. setUp starts the servers, signs in, copies the cloud's
 * data version into SP_Utils and saves two rooms through LitePal. move opens NewRoomActivity for
 * device "206", picks the second row and waits until the screen finishes, which both paths end in.
 * A stale version returns RESULT_OK with "isChange" and a toast. An expired token is refreshed and
 * the move retried.
 */
package com.zendavo.nulle.activity.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The room list's error paths; choosing and moving run in MainActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class NewRoomActivityTest {

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
        // Matching versions mean only bumpDataVersion can make the move stale.
        SP_Utils.saveString("dataVersion", TestSupport.cloud.state.dataVersion());
        // The second room carries "12", which the token test expects as the stored roomId after
        // move picks position 1.
        DataSupport.saveAll(Arrays.asList(new Room("1001", "1", "11", "客厅", "1"), new Room("1001", "1", "12", "卧室", "2")));
    }

    private NewRoomActivity move() {
        Intent intent = new Intent().putExtra("deviceId", "206");
        NewRoomActivity screen = Robolectric.buildActivity(NewRoomActivity.class, intent).setup().get();
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Polls until the screen finishes, since the cloud answers asynchronously.
        TestSupport.waitFor("the answer", screen::isFinishing);
        return screen;
    }

    @Test
    public void staleDataVersionAsksTheHomeScreenToResync() {
        TestSupport.cloud.state.bumpDataVersion();
        NewRoomActivity screen = move();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isChange", false));
        assertEquals("数据已更新，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheMoveRetried() {
        TestSupport.cloud.state.expireTokens();
        move();
        assertEquals("12", SP_Utils.getString("roomId", ""));
        assertEquals(TestSupport.cloud.state.dataVersion(), SP_Utils.getString("dataVersion", ""));
    }
}
