package com.zendavo.nulle.activity.device.ezviz.util;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class EZUtils {

    /** The device's camera at that index (0 = the first), or null when it has none there. */
    public static EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int cameraIndex) {
        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        return cameraIndex < cameras.size() ? cameras.get(cameraIndex) : null;
    }
}
