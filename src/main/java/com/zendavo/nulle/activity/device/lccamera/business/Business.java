package com.zendavo.nulle.activity.device.lccamera.business;

import android.os.Handler;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.api.bean.DeviceList;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.media.DeviceInitInfo;
import com.lechange.opensdk.media.LCOpenSDK_DeviceInit;
import com.zendavo.nulle.activity.device.lccamera.business.entity.ChannelInfo;
import com.zendavo.nulle.utils.AppExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Lechange calls of the app, run off the main thread; each answers through the given Handler
 * (what 0 = success, a negative what = failure).
 */
public class Business {
    private static final Business INSTANCE = new Business();
    private String token = "";
    /** the channels of the last list, by uuid */
    private final Map<String, ChannelInfo> channels = new HashMap<>();

    /** A reply: resp is the call's result (null when it failed). */
    public static class RetObject {
        public Object resp;
    }

    public static Business getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public ChannelInfo getChannel(String uuid) {
        synchronized (channels) {
            return channels.get(uuid);
        }
    }

    /** The account's channels: what 0 with resp = ArrayList<ChannelInfo>, else what -1 and resp null. */
    public void getChannelList(final Handler handler) {
        final String t = token;
        AppExecutors.getInstance().networkIO().execute(() -> {
            DeviceList.Response r = LCOpenSDK_Api.deviceList(t);
            RetObject ret = new RetObject();
            if (!LCOpenSDK_Api.CODE_OK.equals(r.code)) {
                handler.obtainMessage(-1, ret).sendToTarget();
                return;
            }
            ArrayList<ChannelInfo> list = new ArrayList<>();
            for (DeviceList.DevicesElement d : r.devices) {
                for (DeviceList.ChannelsElement c : d.channels) {
                    ChannelInfo info = new ChannelInfo();
                    info.setUuid(d.deviceId + "-" + c.channelId);
                    info.setDeviceCode(d.deviceId);
                    info.setIndex(c.channelId);
                    list.add(info);
                }
            }
            synchronized (channels) {
                channels.clear();
                for (ChannelInfo info : list) {
                    channels.put(info.getUuid(), info);
                }
            }
            ret.resp = list;
            handler.obtainMessage(0, ret).sendToTarget();
        });
    }

    /** Looks for the device on the LAN: what 0 with obj DeviceInitInfo, or what -2 when not found. */
    public void searchDevice(final String deviceId, final int timeout, final Handler handler) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            DeviceInitInfo info = LCOpenSDK_DeviceInit.searchDeviceInitInfo(deviceId, timeout);
            if (info == null) {
                handler.obtainMessage(-2).sendToTarget();
            } else {
                handler.obtainMessage(0, info).sendToTarget();
            }
        });
    }

    /** Sets the device's key: what 0 on success, else the SDK's code; obj is the message to show. */
    public void initDevice(final String mac, final String ip, final String key, final Handler handler) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            int ret = LCOpenSDK_DeviceInit.initDevice(mac, ip, key);
            handler.obtainMessage(ret, ret == 0 ? "设备初始化成功" : "设备初始化失败").sendToTarget();
        });
    }

    /** Asks the cloud whether the device is online: what 0 with obj RetObject (resp DeviceOnline.Response), else -1. */
    public void checkOnline(final String deviceId, final Handler handler) {
        final String t = token;
        AppExecutors.getInstance().networkIO().execute(() -> {
            DeviceOnline.Response r = LCOpenSDK_Api.deviceOnline(t, deviceId);
            RetObject ret = new RetObject();
            ret.resp = r;
            if (LCOpenSDK_Api.CODE_OK.equals(r.code)) {
                handler.obtainMessage(0, ret).sendToTarget();
            } else {
                handler.obtainMessage(-1, ret).sendToTarget();
            }
        });
    }
}
