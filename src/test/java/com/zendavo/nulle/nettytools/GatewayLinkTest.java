/*
 * Drives the app's TCP gateway link end to end against a simulated gateway server. setUp registers
 * a callback that records each decoded frame and each state code into thread-safe lists, then
 * links the client. tearDown unregisters and stops the link, so no connection carries into the
 * next test. send() writes a built PackageModel through NettyClientManager, while the server's
 * push and pushBytes feed frames or raw bytes into the client's decoder. Tests poll the recorded
 * lists, because frames arrive on Netty threads.
 */
package com.zendavo.nulle.nettytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.activity.login.LoginActivity;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.GatewayServer;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The gateway link through NettyClientManager and the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {
    /**
     * Copy-on-write lists, because callbacks append from network threads while the test thread
     * iterates and polls them.
     */
    private final List<PackageModel> data = new CopyOnWriteArrayList<>();
    private final List<Integer> changes = new CopyOnWriteArrayList<>();
    private final MyApplication.MyCallBack.CallBack callBack = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(int state) {
            changes.add(state);
        }

        @Override
        public void onData(PackageModel model) {
            data.add(model);
        }
    };
    private String user;

    @Before
    public void setUp() {
        MyApplication.MyCallBack.getInstance().register(callBack);
        TestSupport.linked();
        // The user code saved by linking, used to ask the server about registration and
        // heartbeats.
        user = SP_Utils.getString("usercode", "");
    }

    @After
    public void tearDown() {
        MyApplication.MyCallBack.getInstance().unRegister(callBack);
        MyApplication.getInstance().stopGatewayLink();
    }

    private static void send(String host, int frameType, int port, String longAddress, int deviceType, byte[] bytes) {
        PackageModel model = new PackageModel();
        model.setDeviceId(host);
        model.setUserId(SP_Utils.getString("usercode", ""));
        // Head type, device address and user id are fixed; the caller picks frame type, port, long
        // address, device type and payload.
        model.setHeadType(0xC000);
        model.setFrameType(frameType);
        model.setPort(port);
        model.setDeviceAddress(4097);
        model.setLongAddress(longAddress);
        model.setDeviceType(deviceType);
        model.setData(bytes);
        NettyClientManager.manager().sendMsg(PackageParse.initPackageWithModel(model), Constants.TCP_URL);
    }

    /** The 0xB1 record of the switch 0:21:141:0:0:0:0:1 as the latest 0xB1 frame reports it. */
    private byte[] switchRecord() {
        PackageModel last = null;
        // Keeps the last 0xB1 frame, so a pull made after a control reads the newest state;
        // callers wait for a 0xB1 frame first, since last stays null otherwise.
        for (PackageModel m : data) {
            if (m.getFrameType() == 0xB1) {
                last = m;
            }
        }
        // The switch is read as the first 16-byte record of the payload.
        return Arrays.copyOfRange(last.getData(), 0, 16);
    }

    @Test
    public void registersAndKeepsTheHeartbeat() {
        assertTrue(TestSupport.gateway.state.isRegistered(user));
        TestSupport.waitFor("a heartbeat", () -> TestSupport.gateway.state.heartbeats(user) > 0);
        assertTrue(NettyClientManager.manager().isRegister(Constants.TCP_URL));
        // Registration and heartbeats alone reach neither recorded list.
        assertTrue(data.isEmpty());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void controlFrameChangesTheStateThatTheNextPullReports() {
        // A 0xB1 pull with a one-byte payload; the answer holds 16-byte records, so its length is
        // a multiple of 16.
        send(Home.HOST1, 0xB1, 38, "0:0:0:0:0:0:0:0", 80, new byte[]{0});
        TestSupport.waitFor("0xB1", () -> !data.isEmpty());
        assertEquals(Home.HOST1, data.get(0).getDeviceId());
        assertEquals(0, data.get(0).getData().length % 16);
        assertEquals(0, switchRecord()[13]);

        // Frame type 2 to the switch's long address with payload {0, 1}; the callback then reports
        // 4 followed by 1, and the next pull reads 2 at bytes 12 and 13.
        send(Home.HOST1, 2, 18, "0:21:141:0:0:0:0:1", 259, new byte[]{0, 1});
        TestSupport.waitFor("succeeded, state changed", () -> changes.equals(Arrays.asList(4, 1)));
        // Clearing first makes the next wait see only the new pull's answer.
        data.clear();
        send(Home.HOST1, 0xB1, 38, "0:0:0:0:0:0:0:0", 80, new byte[]{0});
        TestSupport.waitFor("0xB1", () -> !data.isEmpty());
        byte[] record = switchRecord();
        assertEquals(2, record[12]);
        assertEquals(2, record[13]);
    }

    @Test
    public void frameForAnOfflineGatewayAnswersOffline() {
        // With HOST2 marked offline, a frame for it yields state 2 and no data.
        TestSupport.gateway.state.setOnline(Home.HOST2, false);
        send(Home.HOST2, 0xB1, 38, "0:0:0:0:0:0:0:0", 80, new byte[]{0});
        TestSupport.waitFor("gateway offline", () -> changes.contains(2));
        assertTrue(data.isEmpty());
    }

    @Test
    public void signedInElsewhereEndsOnLoginWithCode1() {
        SP_Utils.saveBoolean("is_login_out", true); // the sign-in screen stays open
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PackageModel elsewhere = new PackageModel();
        // A frame with the elsewhere head type for this user makes the app start LoginActivity
        // with code 1, finish the open screen and clear usercode to empty.
        elsewhere.setHeadType(GatewayServer.HEAD_ELSEWHERE);
        elsewhere.setUserId(user);
        TestSupport.gateway.push(elsewhere);
        TestSupport.waitFor("login", () -> shadowOf(screen).peekNextStartedActivity() != null && screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("code", 0));
        assertTrue(screen.isFinishing());
        assertEquals("", SP_Utils.getString("usercode", null));
    }

    /**
     * A frame pushed from the gateway side; device type 0x1234 and a zero-filled payload let
     * reported() tell it apart from real answers.
     */
    private static byte[] reportFrame() {
        return reportFrame(16);
    }

    private static byte[] reportFrame(int size) {
        PackageModel model = new PackageModel();
        model.setHeadType(GatewayServer.HEAD_FROM_GATEWAY);
        model.setFrameType(0xB1);
        model.setDeviceId(Home.HOST2);
        model.setDeviceType(0x1234);
        model.setData(new byte[size]);
        return PackageParse.initPackageWithModel(model);
    }

    private boolean reported() {
        return reported(16) > 0;
    }

    /**
     * Counts frames with that device type, HOST2 and a zero payload of exactly size bytes, so
     * 16-byte and 3200-byte frames are counted apart.
     */
    private int reported(int size) {
        int n = 0;
        for (PackageModel m : data) {
            if (m.getDeviceType() == 0x1234 && Home.HOST2.equals(m.getDeviceId()) && Arrays.equals(new byte[size], m.getData())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void decoderSkipsGarbageBeforeTheMarker() {
        byte[] frame = reportFrame();
        // Five bytes that are not part of the frame come first; the decoder must find the frame's
        // start and drop what precedes it.
        byte[] bytes = new byte[5 + frame.length];
        bytes[0] = 0x11;
        bytes[1] = 0x5E;
        bytes[2] = 0x00;
        System.arraycopy(frame, 0, bytes, 5, frame.length);
        TestSupport.gateway.pushBytes(bytes);
        TestSupport.waitFor("the frame", this::reported);
    }

    @Test
    public void decoderJoinsAFrameSplitAcrossReads() throws Exception {
        // no other frame may come between the halves: the heartbeat's answer is in before this reply
        TestSupport.waitFor("a heartbeat", () -> TestSupport.gateway.state.heartbeats(user) > 0);
        send(Home.HOST1, 0xB1, 38, "0:0:0:0:0:0:0:0", 80, new byte[]{0});
        TestSupport.waitFor("0xB1", () -> !data.isEmpty());
        byte[] frame = reportFrame();
        // The first 80 bytes alone must not yield a frame; the 300 ms pause gives the decoder time
        // to emit one too early before the rest arrives.
        TestSupport.gateway.pushBytes(Arrays.copyOfRange(frame, 0, 80));
        Thread.sleep(300);
        assertFalse(reported());
        TestSupport.gateway.pushBytes(Arrays.copyOfRange(frame, 80, frame.length));
        TestSupport.waitFor("the frame", this::reported);
    }

    @Test
    public void decoderKeepsEachFrameOfABurstAndALargeFrame() {
        byte[] small = reportFrame();
        // 16 * 200 gives a 3200-byte payload.
        byte[] large = reportFrame(16 * 200); // a state pull of 200 devices
        // Small, large, small in one write; the decoder must split them into two small frames and
        // one large one.
        byte[] bytes = new byte[2 * small.length + large.length];
        System.arraycopy(small, 0, bytes, 0, small.length);
        System.arraycopy(large, 0, bytes, small.length, large.length);
        System.arraycopy(small, 0, bytes, small.length + large.length, small.length);
        TestSupport.gateway.pushBytes(bytes);
        TestSupport.waitFor("the three frames", () -> reported(16) == 2 && reported(16 * 200) == 1);
    }

    @Test
    public void reconnectsAndRegistersAfterTheChannelDrops() {
        // closed as the heartbeat closes it when no answer came
        NettyClient client = NettyClientManager.manager().connect(Constants.TCP_URL);
        // The old channel is kept so the wait can tell a new connection from it.
        Channel dropped = client.channel;
        client.closeChannel();
        // Success needs both a replaced channel and a fresh registration.
        TestSupport.waitFor("the link again", () -> client.channel != dropped && client.getRegStatus());
    }

    @Test
    public void closesOnPurposeAfterADropWithoutUserCode() {
        NettyClient client = NettyClientManager.manager().connect(Constants.TCP_URL);
        // With usercode cleared before the drop, the client does not come back: its connect status
        // turns false and disconnect returns true.
        SP_Utils.saveString("usercode", "");
        client.closeChannel();
        TestSupport.waitFor("the drop", () -> !client.getConnectStatus());
        assertTrue(NettyClientManager.manager().disconnect(Constants.TCP_URL));
    }
}
