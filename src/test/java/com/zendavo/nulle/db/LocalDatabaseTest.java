package com.zendavo.nulle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    @Before
    public void setUp() {
        TestSupport.servers();
    }

    @After
    public void tearDown() {
        MyApplication.getInstance().stopGatewayLink();
    }

    /** The app's start: launcher, sign-in, home; home finds its data stale and fills the tables. */
    @Test
    public void startCreatesTheTablesAndTheResyncFillsThem() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("home opened", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home)
                .setup();

        List<String> tables = new ArrayList<>();
        try (Cursor c = Connector.getDatabase().rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String t : new String[]{"device", "host", "floor", "room", "recent"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }

        TestSupport.waitFor("the family's devices stored",
                () -> DataSupport.findAll(Device.class).size() == Home.devices().size());
        assertEquals(TestSupport.cloud.state.dataVersion(), SP_Utils.getString("dataVersion", ""));
        assertEquals(Home.HOSTS.size(), DataSupport.findAll(Host.class).size());
        assertEquals(Home.ROOMS.size(), DataSupport.findAll(Room.class).size());
        Home.Dev dimmer = Home.devices().get(2);
        Device row = DataSupport.where("long_address = ?", dimmer.longAddress).findFirst(Device.class);
        assertEquals(dimmer.shortAddress, row.getDevice_address());
        assertEquals(dimmer.nickname, row.getNickname());
        assertEquals("0", row.getState());
    }
}
