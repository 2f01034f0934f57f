package com.zendavo.nulle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.head.LoginHead;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.response.LoginEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.MessageQueue;
import com.zendavo.nulle.stub.cloud.CloudServer;
import com.zendavo.nulle.stub.gateway.GatewayServer;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.SP_Utils;

import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins once, on the addresses the app's setting names, and resets them per test. */
public final class TestSupport {
    public static CloudServer cloud;
    public static GatewayServer gateway;

    /** The stand-ins, running and back at the demo home. Call first in each test's @Before. */
    public static synchronized void servers() {
        Constants.load(RuntimeEnvironment.getApplication());
        if (cloud == null) {
            cloud = CloudServer.start(Integer.parseInt(Constants.BASE_URL.replaceAll(".*:(\\d+)/?$", "$1")));
            gateway = GatewayServer.start(Integer.parseInt(Constants.TCP_URL.replaceAll(".*:", "")));
        }
        cloud.state.reset();
        gateway.state.reset();
    }

    /**
     * Signs in through the stand-in cloud and stores what LoginActivity stores from the answer
     * (usercode, familyId, accessToken, refreshToken, is_login_out=false). Call after servers().
     */
    public static void signIn() {
        try {
            LoginEntity entity = ApiService.newInstance(RuntimeEnvironment.getApplication())
                    .login(new LoginHead(RuntimeEnvironment.getApplication(), "13800000000", "123456")).execute().body();
            SP_Utils.saveString("usercode", entity.getData().getUsercode());
            SP_Utils.saveString("familyId", entity.getData().getFamily_id());
            SP_Utils.saveString("accessToken", entity.getData().getAccess_token());
            SP_Utils.saveString("refreshToken", entity.getData().getRefresh_token());
            SP_Utils.saveString("ezToken", entity.getData().getEz_token());
            SP_Utils.saveBoolean("is_login_out", false);
        } catch (IOException e) {
            throw new AssertionError("sign-in at the stand-in cloud failed", e);
        }
    }

    /** Signed in (servers(), signIn()) with the gateway link up, as the app is once the home screen opened. */
    public static void linked() {
        servers();
        signIn();
        // frames an earlier test's screens queued (e.g. a register frame with that test's user code)
        MessageQueue.msg.clear();
        MyApplication.getInstance().startGatewayLink();
        String user = SP_Utils.getString("usercode", "");
        waitFor("the gateway link", () -> gateway.state.isRegistered(user)
                && NettyClientManager.manager().isRegister(Constants.TCP_URL));
    }

    /** linked(), the family's data stored as the app's resync stores it (updataData) and the room chosen. */
    public static void home(String roomId) {
        servers();
        signIn();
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
        SP_Utils.saveString("roomId", roomId);
        linked();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the latest toast says text. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private TestSupport() {
    }
}
