/*
 * Stand-in for the Lechange open SDK's cloud API, which no registry serves. The Lechange cloud is
 * not rebuilt: a non-empty token reaches an account holding the demo home's Lechange cameras, one
 * channel (0) each, online. Answers carry code "0", or "TK1002" for a token that is not valid.
 */
package com.lechange.opensdk.api;

import com.lechange.opensdk.LCStandIn;
import com.lechange.opensdk.api.bean.DeviceList;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.zendavo.nulle.stub.Home;

public class LCOpenSDK_Api {
    public static final String CODE_OK = "0";
    private static final String CODE_TOKEN = "TK1002";

    public static DeviceList.Response deviceList(String token) {
        DeviceList.Response r = new DeviceList.Response();
        if (!LCStandIn.tokenValid(token)) {
            r.code = CODE_TOKEN;
            return r;
        }
        r.code = CODE_OK;
        for (Home.Dev d : LCStandIn.cameras()) {
            DeviceList.DevicesElement e = new DeviceList.DevicesElement();
            e.deviceId = d.longAddress;
            DeviceList.ChannelsElement c = new DeviceList.ChannelsElement();
            c.channelId = 0;
            e.channels.add(c);
            r.devices.add(e);
        }
        return r;
    }

    public static DeviceOnline.Response deviceOnline(String token, String deviceId) {
        DeviceOnline.Response r = new DeviceOnline.Response();
        if (!LCStandIn.tokenValid(token)) {
            r.code = CODE_TOKEN;
            return r;
        }
        r.code = CODE_OK;
        r.data = new DeviceOnline.ResponseData();
        r.data.onLine = LCStandIn.camera(deviceId) != null ? "1" : "0";
        return r;
    }
}
