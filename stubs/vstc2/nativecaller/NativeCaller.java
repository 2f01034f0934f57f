/*
 * Stand-in for the P2P camera library's native caller (vstc2.nativecaller, a .so that no registry
 * serves). The cameras and their P2P relay are not rebuilt: a camera of the demo home (device type 6,
 * its long address as DID, user "admin", its camera_pwd) answers; others are unknown ids. It reports
 * through BridgeService: the connection status on the main thread, after the call that started it
 * has returned (type 0: 0 connecting, 1 initialising, 2 online, 3 connect failed, 5 invalid id),
 * then, while streaming, from its own thread, a blank (black) YUV420 frame where a picture would be.
 */
package vstc2.nativecaller;

import android.os.Handler;
import android.os.Looper;

import com.ipcamera.demo.BridgeService;
import com.zendavo.nulle.stub.Home;

import java.util.HashMap;
import java.util.Map;

public class NativeCaller {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final String USER = "admin";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialised;
    private static volatile boolean searching;
    /** did -> the session of a connected camera */
    private static final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        volatile boolean online;
        volatile boolean streaming;
        volatile boolean closed;
    }

    /** The P2P layer's key; the stand-in needs none. */
    public static void PPPPInitial(String key) {
    }

    public static int PPPPNetworkDetect() {
        return 0;
    }

    public static synchronized void Init() {
        initialised = true;
    }

    public static synchronized void Free() {
        for (Session s : sessions.values()) {
            s.closed = true;
        }
        sessions.clear();
        initialised = false;
        searching = false;
    }

    /** Starts connecting; the status comes through BridgeService. -1 when Init was not called. */
    public static synchronized int StartPPPP(String did, String user, String pwd, int p2pType, String server) {
        if (!initialised || did == null) {
            return -1;
        }
        Session old = sessions.remove(did);
        if (old != null) {
            old.closed = true;
        }
        final Session s = new Session();
        sessions.put(did, s);
        final int result = answer(did, user, pwd);
        new Thread(() -> {
            // reaching the camera through the P2P relay takes a while
            pause(500);
            report(s, did, 0);
            pause(200);
            report(s, did, 1);
            pause(200);
            if (result == 2) {
                s.online = true;
            }
            report(s, did, result);
        }, "pppp-" + did).start();
        return 0;
    }

    /** 2 online, 3 connect failed (user or password refused), 5 invalid id */
    private static int answer(String did, String user, String pwd) {
        for (Home.Dev d : Home.devices()) {
            if ("6".equals(d.deviceType) && d.longAddress.equals(did)) {
                return USER.equals(user) && d.cameraPwd.equals(pwd) ? 2 : 3;
            }
        }
        return 5;
    }

    /** Status reports reach the app on its main thread, after the call that started them has returned. */
    private static void report(Session s, String did, int status) {
        MAIN.post(() -> {
            if (!s.closed) {
                BridgeService.msgNotify(did, 0, status);
            }
        });
    }

    public static synchronized int StopPPPP(String did) {
        Session s = sessions.remove(did);
        if (s != null) {
            s.closed = true;
        }
        return 0;
    }

    /** Sends a blank frame every 200 ms while the camera is online and the stream is on. */
    public static synchronized int StartPPPPLivestream(String did, int resolution, int stream) {
        final Session s = sessions.get(did);
        if (s == null || !s.online || s.streaming) {
            return -1;
        }
        s.streaming = true;
        new Thread(() -> {
            byte[] frame = blankFrame();
            while (s.streaming && !s.closed) {
                BridgeService.videoData(did, frame, 1, frame.length, WIDTH, HEIGHT);
                pause(200);
            }
        }, "stream-" + did).start();
        return 0;
    }

    public static synchronized int StopPPPPLivestream(String did) {
        Session s = sessions.get(did);
        if (s != null) {
            s.streaming = false;
        }
        return 0;
    }

    /** Answers with the camera's picture settings (vga, mid brightness and contrast, not mirrored). */
    public static synchronized int PPPPGetSystemParams(String did, int paramType) {
        Session s = sessions.get(did);
        if (s == null || !s.online) {
            return -1;
        }
        new Thread(() -> BridgeService.cameraParams(did, 1, 128, 128, 128, 128, 0), "params-" + did).start();
        return 0;
    }

    /** Finds the demo home's P2P cameras on the LAN. */
    public static void StartSearch() {
        searching = true;
        new Thread(() -> {
            int n = 0;
            for (Home.Dev d : Home.devices()) {
                if (searching && "6".equals(d.deviceType)) {
                    n++;
                    BridgeService.searchResult(0, String.format("00:0C:29:00:00:%02X", n), d.nickname,
                            d.longAddress, "192.168.1." + (100 + n), 81);
                }
            }
        }, "pppp-search").start();
    }

    public static void StopSearch() {
        searching = false;
    }

    /** YUV420 planar to RGB565 (little-endian, 2 bytes a pixel). */
    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                int uv = (j / 2) * (width / 2) + i / 2;
                int u = (yuv[frame + uv] & 0xff) - 128;
                int v = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (j * width + i) * 2;
                rgb[o] = (byte) p;
                rgb[o + 1] = (byte) (p >> 8);
            }
        }
        return 0;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    private static byte[] blankFrame() {
        int frame = WIDTH * HEIGHT;
        byte[] yuv = new byte[frame * 3 / 2];
        java.util.Arrays.fill(yuv, 0, frame, (byte) 16);
        java.util.Arrays.fill(yuv, frame, yuv.length, (byte) 128);
        return yuv;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
