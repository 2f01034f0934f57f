/*
 * Stand-in for EZOpenSDK of the EZVIZ open SDK (com.videogo), which no registry serves. The EZVIZ
 * cloud is not rebuilt: an account reached with a (non-empty) access token holds the demo home's
 * EZVIZ cameras (device type 5; the long address is the serial), each with one camera (number 1).
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.zendavo.nulle.stub.Home;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {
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
            throw new BaseException("accessToken invalid");
        }
        List<EZDeviceInfo> all = new ArrayList<>();
        for (Home.Dev d : Home.devices()) {
            if ("5".equals(d.deviceType)) {
                EZDeviceInfo info = new EZDeviceInfo();
                info.setDeviceSerial(d.longAddress);
                EZCameraInfo camera = new EZCameraInfo();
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
