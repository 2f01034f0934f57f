package com.zendavo.nulle.activity.device.lock;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.SP_Utils;

/** Signed in with the gateway link up, as the app is when the home grid opens a lock. */
final class LockLink {
    static void start() {
        TestSupport.servers();
        TestSupport.signIn();
        MyApplication.getInstance().startGatewayLink();
        String user = SP_Utils.getString("usercode", "");
        TestSupport.waitFor("the gateway link", () -> TestSupport.gateway.state.isRegistered(user)
                && NettyClientManager.manager().isRegister(Constants.TCP_URL));
    }

    static void stop() {
        MyApplication.getInstance().stopGatewayLink();
    }

    private LockLink() {
    }
}
