/*
 * Stand-in for EZOpenSDK of the EZVIZ open SDK (com.videogo), which no registry serves. The EZVIZ
 * cloud is not rebuilt: an account reached with a (non-empty) access token holds the demo home's
 * EZVIZ cameras (device type 5; the long address is the serial), each online with one camera.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.zendavo.nulle.stub.Home;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {
    /** the cloud's answer to a call without a valid token */
    public static final int ERROR_TOKEN = 10002;
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** One page of the account's devices; page counts from 0. */
    public List<EZDeviceInfo> getDeviceList(int page, int pageSize) throws BaseException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new BaseException("accessToken invalid", ERROR_TOKEN);
        }
        List<EZDeviceInfo> all = new ArrayList<>();
        for (Home.Dev d : Home.devices()) {
            if ("5".equals(d.deviceType)) {
                EZDeviceInfo info = new EZDeviceInfo();
                info.setDeviceSerial(d.longAddress);
                info.setDeviceName(d.nickname);
                info.setStatus(1);
                EZCameraInfo camera = new EZCameraInfo();
                camera.setDeviceSerial(d.longAddress);
                camera.setCameraNo(1);
                camera.setCameraName(d.nickname);
                info.getCameraInfoList().add(camera);
                all.add(info);
            }
        }
        int from = Math.min(page * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }
}
