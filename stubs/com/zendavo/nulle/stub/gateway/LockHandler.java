/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.stub.cloud.CloudServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The gateway's answers for door locks (device type 10, head 0xC000), from the state each lock
 * keeps. Frame 3 queries: {0x00,..} status -> [0x00, alarm, forced lock, voice, battery];
 * {0x01,..} fingerprint users -> [0x01, count, index...]. Frame 2 commands, each answered with
 * its own code first: 0x00 open [0x00,0x01,len,pw] -> [0x00,0x01,ok]; 0x04 forced lock and 0x05
 * its release [code,len,pw,0] -> [code,ok]; 0x06 alarm release [0x06,len,pw,0] -> [0x06,ok];
 * 0x07 voice prompt [0x07,on,0] -> [0x07,1]; 0x01 fingerprint delete
 * [0x01,0x01,0x01,index,len,pw] -> [0x01,0x01,0x01,ok]; 0x02 temporary authorization
 * [0x02, 8 digits, len, pw, start(4), start(4), end(4), times little-endian seconds] -> [0x02,ok].
 * An alarm release and a granted authorization go into the lock's history at the stand-in cloud.
 */
public class LockHandler implements FrameHandler {
    public static final int DEVICE_TYPE = 10;
    /** the demo locks' admin password */
    public static final String PASSWORD = "123456";

    /** One lock's state. */
    public static class Lock {
        public String password = PASSWORD;
        /** the lock is in alarm (after wrong tries), as it starts in the demo */
        public boolean alarm = true;
        public boolean forced = false;
        public boolean voice = true;
        public int battery = 85;
        public final TreeSet<Integer> fingerprints = new TreeSet<>(java.util.Arrays.asList(1, 2, 3));
        /** granted temporary codes: {code, start, end} */
        public final List<String[]> temporary = new ArrayList<>();
    }

    /** The lock behind a host by its long address (made at first use after each reset). */
    public static Lock lock(GatewayState state, String hostCode, String longAddress) {
        Map<String, Lock> locks = state.keep("locks", HashMap::new);
        synchronized (locks) {
            return locks.computeIfAbsent(hostCode + "/" + longAddress, k -> new Lock());
        }
    }

    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY || request.getDeviceType() != DEVICE_TYPE) {
            return null;
        }
        GatewayState.Device device = state.device(request.getDeviceId(), request.getLongAddress());
        byte[] d = request.getData();
        if (device == null || !String.valueOf(DEVICE_TYPE).equals(device.dev.deviceType) || d.length == 0) {
            return null;
        }
        Lock lock = lock(state, request.getDeviceId(), request.getLongAddress());
        byte[] answer;
        synchronized (lock) {
            answer = request.getFrameType() == 3 ? query(lock, d)
                    : request.getFrameType() == 2 ? command(lock, d, request.getLongAddress()) : null;
        }
        return answer == null ? null
                : Collections.singletonList(GatewayServer.reply(request, request.getFrameType(), answer));
    }

    private static byte[] query(Lock lock, byte[] d) {
        if (d[0] == 0x00) {
            return new byte[]{0x00, flag(lock.alarm), flag(lock.forced), flag(lock.voice), (byte) lock.battery};
        }
        if (d[0] == 0x01) {
            byte[] answer = new byte[2 + lock.fingerprints.size()];
            answer[0] = 0x01;
            answer[1] = (byte) lock.fingerprints.size();
            int i = 2;
            for (int index : lock.fingerprints) {
                answer[i++] = (byte) index;
            }
            return answer;
        }
        return null;
    }

    private static byte[] command(Lock lock, byte[] d, String lockAddress) {
        switch (d[0]) {
            case 0x00: {
                boolean ok = d.length >= 3 && lock.password.equals(text(d, 3, d[2]));
                return new byte[]{0x00, 0x01, flag(ok)};
            }
            case 0x04:
            case 0x05: {
                boolean ok = d.length >= 2 && lock.password.equals(text(d, 2, d[1]));
                if (ok) {
                    lock.forced = d[0] == 0x04;
                }
                return new byte[]{d[0], flag(ok)};
            }
            case 0x06: {
                boolean ok = d.length >= 2 && lock.password.equals(text(d, 2, d[1]));
                if (ok) {
                    lock.alarm = false;
                    record(lockAddress, "alarm", "报警已解除");
                }
                return new byte[]{0x06, flag(ok)};
            }
            case 0x07:
                if (d.length < 2) {
                    return new byte[]{0x07, 0x00};
                }
                lock.voice = d[1] != 0;
                return new byte[]{0x07, 0x01};
            case 0x01: {
                boolean ok = d.length >= 5 && d[1] == 0x01 && d[2] == 0x01
                        && lock.password.equals(text(d, 5, d[4])) && lock.fingerprints.remove(d[3] & 0xff);
                return new byte[]{0x01, 0x01, 0x01, flag(ok)};
            }
            case 0x02: {
                boolean ok = false;
                if (d.length >= 10) {
                    int n = d[9] & 0xff;
                    if (d.length == 22 + n && lock.password.equals(text(d, 10, n))) {
                        long start = seconds(d, 10 + n);
                        long end = seconds(d, 18 + n);
                        if (start == seconds(d, 14 + n) && end > start) {
                            lock.temporary.add(new String[]{text(d, 1, 8), String.valueOf(start), String.valueOf(end)});
                            ok = true;
                            record(lockAddress, "temporary", "临时授权 " + (end - start) / 3600 + " 小时");
                        }
                    }
                }
                return new byte[]{0x02, flag(ok)};
            }
            default:
                return null;
        }
    }

    /** A row of the lock's history at the running stand-in cloud. */
    private static void record(String lockAddress, String kind, String content) {
        CloudServer cloud = CloudServer.running();
        if (cloud != null) {
            cloud.state.addLockRecord(lockAddress, kind, content);
        }
    }

    private static byte flag(boolean on) {
        return (byte) (on ? 1 : 0);
    }

    /** length bytes of text from at, or null when the frame is shorter */
    private static String text(byte[] d, int at, int length) {
        if (length < 0 || at + length > d.length) {
            return null;
        }
        return new String(d, at, length, StandardCharsets.UTF_8);
    }

    private static long seconds(byte[] d, int at) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (d[at + i] & 0xff);
        }
        return value;
    }
}
