package com.zendavo.nulle.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.SP_Utils;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Signed in, the family's data stored as the app stores it after sign-in (updataData), the
 * bedroom (room 12, where the demo sensors are) chosen and the gateway link up.
 */
final class SecurityHome {
    static void start() {
        TestSupport.servers();
        TestSupport.signIn();
        Context app = RuntimeEnvironment.getApplication();
        String familyId = SP_Utils.getString("familyId", "");
        UpdataDataEntity body;
        try {
            body = ApiService.newInstance(app).updataData(new UpdataDataHeader(app, familyId)).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        DataSupport.deleteAll(Host.class);
        DataSupport.deleteAll(Floor.class);
        DataSupport.deleteAll(Room.class);
        DataSupport.deleteAll(Device.class);
        for (UpdataDataEntity.MsgBean h : body.getMsg()) {
            new Host(familyId, h.getHost_code(), h.getHost_name(), h.getHost_type()).save();
        }
        for (UpdataDataEntity.DataBean f : body.getData()) {
            new Floor(familyId, f.getFloor_id(), f.getFloor_name()).save();
            for (UpdataDataEntity.DataBean.RoomInfoBean r : f.getRoomInfo()) {
                new Room(familyId, r.getFloor_id(), r.getRoom_id(), r.getRoom_name(), r.getRoom_ico()).save();
                for (UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean d : r.getDeviceInfo()) {
                    new Device(familyId, d.getHost_code(), d.getNickname(), d.getDevice_type(), d.getDevice_small_type(),
                            d.getShort_address(), d.getDevice_address(), d.getDevice_id(), f.getFloor_id(), r.getRoom_id(),
                            d.getCamera_pwd(), "0").save();
                }
            }
        }
        SP_Utils.saveString("dataVersion", body.getFamily_data_version());
        SP_Utils.saveString("roomId", "12");
        MyApplication.getInstance().startGatewayLink();
        String user = SP_Utils.getString("usercode", "");
        TestSupport.waitFor("the gateway link", () -> TestSupport.gateway.state.isRegistered(user)
                && NettyClientManager.manager().isRegister(Constants.TCP_URL));
    }

    /** Starts the screen another screen asked for, with the intent it sent. */
    static Activity run(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void toast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void stop() {
        MyApplication.getInstance().stopGatewayLink();
    }

    private SecurityHome() {
    }
}
