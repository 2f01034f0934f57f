/*
 * Stand-in for BridgeService of the P2P camera library (com.ipcamera.demo), which no registry serves.
 * The library's native layer reports through this service's static interfaces; here the stand-in
 * NativeCaller (vstc2.nativecaller) calls the report methods below from its own threads.
 */
package com.ipcamera.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {

    private static AddCameraInterface addCameraInterface;
    private static IpcamClientInterface ipcamClientInterface;
    private static PlayInterface playInterface;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setAddCameraInterface(AddCameraInterface face) {
        addCameraInterface = face;
    }

    public static void setIpcamClientInterface(IpcamClientInterface face) {
        ipcamClientInterface = face;
    }

    public static void setPlayInterface(PlayInterface face) {
        playInterface = face;
    }

    /** a camera found by the LAN search */
    public static void searchResult(int cameraType, String mac, String name, String did, String ip, int port) {
        AddCameraInterface face = addCameraInterface;
        if (face != null) {
            face.callBackSearchResultData(cameraType, mac, name, did, ip, port);
        }
    }

    /** a connection message: type 0 is the connection status, param its code */
    public static void msgNotify(String did, int type, int param) {
        IpcamClientInterface face = ipcamClientInterface;
        if (face != null) {
            face.BSMsgNotifyData(did, type, param);
        }
    }

    /** one picture of the live stream: h264Data 1 = a YUV420 frame */
    public static void videoData(String did, byte[] buf, int h264Data, int len, int width, int height) {
        PlayInterface face = playInterface;
        if (face != null) {
            face.callBaceVideoData(did, buf, h264Data, len, width, height);
        }
    }

    /** the camera's picture settings */
    public static void cameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
        PlayInterface face = playInterface;
        if (face != null) {
            face.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation, flip);
        }
    }

    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
    }

    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip);

        void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height);

        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int len);

        void callBackH264Data(byte[] h264, int type, int size);
    }
}
