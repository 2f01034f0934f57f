/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.stub.Home;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The gateway's answers for security sensors, their bindings and schedules, and RF devices (head
 * 0xC000), from what each gateway keeps. A status answer is one byte: the position concerned (or 1)
 * on success, -1 (0xFF) failed, -2 (0xFE) still bound, -16 (0xF0) timeout.
 * <ul>
 * <li>Arming (device type 0xFFE0): 0xC7 query -> [armed]; 0xC4 [on] -> [1]; 0xC6 query -> the
 * schedule, 5 bytes an entry [on, week mask (bit 0 Sunday), hour, minute, 0]; 0xC5 the whole
 * schedule (at most 8 entries) -> [1], [0] when it is not valid.</li>
 * <li>Sensor bindings: a binding is a 58-byte record = the scene's 20-byte record [position, icon,
 * name (12), 0 (6)] + [bindPosition, scene position, type (2), address (2), long address (8),
 * trigger index, trigger value (2), 21 execution bytes]. 0xA9 the record (bindPosition 0xFF = new)
 * -> [bindPosition]; 0xAA [type (2), address (2), long address (8)] -> the device's records;
 * 0xA8 the record without the scene part -> [bindPosition]; 0xA6 [bindPosition] with the device's
 * long address -> [bindPosition].</li>
 * <li>RF: slots [slot, icon, name (18)]. 0xE0 learn [0xFF, icon, name (18)] -> [new slot] (-16 when
 * no remote answers, see {@link Gateway#rfSignal}); 0xE2 [page] -> 10 slots a page; 0xE1 [slot]
 * -> [slot], -2 while the slot is bound. RF bindings are 44-byte records = scene (20) +
 * [bindPosition, scene position, slot, 21 execution bytes]: 0xE3 the record -> [bindPosition];
 * 0xE6 [slot] -> the slot's records; 0xE4 the record without the scene part -> [bindPosition];
 * 0xE5 [bindPosition] with the slot as long address -> [bindPosition].</li>
 * </ul>
 * The scenes a binding runs are marked bound in SceneHandler (a bound scene is not deleted).
 */
public class SecurityHandler implements FrameHandler {
    public static final int MAX_BINDINGS = 16;
    public static final int MAX_RF_SLOTS = 16;
    public static final int MAX_SCHEDULE = 8;
    private static final byte FAILED = (byte) 0xFF;
    private static final byte BOUND = (byte) 0xFE;
    private static final byte TIMEOUT = (byte) 0xF0;

    /** What one gateway keeps. */
    public static class Gateway {
        public boolean armed = true;
        /** 5-byte entries */
        public final List<byte[]> schedule = new ArrayList<>();
        /** bindPosition -> 58-byte record */
        public final TreeMap<Integer, byte[]> bindings = new TreeMap<>();
        /** slot -> [icon, name (18)] */
        public final TreeMap<Integer, byte[]> rfSlots = new TreeMap<>();
        /** bindPosition -> 44-byte record */
        public final TreeMap<Integer, byte[]> rfBindings = new TreeMap<>();
        /** false: no remote sends while the gateway learns, so learning times out */
        public boolean rfSignal = true;
    }

    /** One gateway's security state (the demo home's after each reset). */
    public static Gateway gateway(GatewayState state, String hostCode) {
        Map<String, Gateway> all = state.keep("security", SecurityHandler::demo);
        synchronized (all) {
            return all.computeIfAbsent(hostCode, k -> new Gateway());
        }
    }

    /** Tells SceneHandler whether a sensor or RF binding of the gateway still runs each scene. */
    private static void markScenes(GatewayState state, String host, Gateway g, int... scenes) {
        for (int scene : scenes) {
            boolean bound = false;
            for (byte[] r : g.bindings.values()) {
                bound |= (r[0] & 0xff) == scene;
            }
            for (byte[] r : g.rfBindings.values()) {
                bound |= (r[0] & 0xff) == scene;
            }
            SceneHandler.bind(state, host, scene, bound);
        }
    }

    private static Map<String, Gateway> demo() {
        Map<String, Gateway> all = new HashMap<>();
        for (String[] host : Home.HOSTS) {
            all.put(host[0], new Gateway());
        }
        Gateway g = all.get(Home.HOST1);
        g.schedule.add(new byte[]{1, 0x3E, 8, 30, 0});
        g.schedule.add(new byte[]{0, 0x41, 22, 0, 0});
        // remotes learned but not placed in a room yet
        g.rfSlots.put(0, slot(0, "紧急按钮"));
        g.rfSlots.put(1, slot(2, "烟雾报警"));
        for (Home.Dev dev : Home.devices()) {
            Gateway h = all.get(dev.hostCode);
            if ("171".equals(dev.deviceType) && h != null) {
                h.rfSlots.put(Integer.parseInt(dev.longAddress), slot(Integer.parseInt(dev.shortAddress), dev.nickname));
            } else if ("778".equals(dev.deviceType) && h != null && h.bindings.isEmpty()) {
                // the door sensor runs scene 1 "离家" every day from 8:00
                byte[] r = new byte[58];
                System.arraycopy(scene(1, 4, "离家"), 0, r, 0, 20);
                r[21] = 1;
                put2(r, 22, Integer.parseInt(dev.deviceType));
                put2(r, 24, Integer.parseInt(dev.shortAddress));
                System.arraycopy(longAddress(dev.baseAddress()), 0, r, 26, 8);
                byte[] exec = {1, 1, 0x7F, 8, 0, 0};
                System.arraycopy(exec, 0, r, 37, exec.length);
                h.bindings.put(0, r);
            }
        }
        return all;
    }

    private static byte[] slot(int icon, String name) {
        byte[] s = new byte[19];
        s[0] = (byte) icon;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, s, 1, Math.min(n.length, 18));
        return s;
    }

    private static byte[] scene(int position, int icon, String name) {
        byte[] s = new byte[20];
        s[0] = (byte) position;
        s[1] = (byte) icon;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, s, 2, Math.min(n.length, 12));
        return s;
    }

    private static void put2(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static int get2(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static byte[] longAddress(String text) {
        byte[] b = new byte[8];
        String[] parts = text.split(":");
        for (int i = 0; i < parts.length && i < 8; i++) {
            b[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        return b;
    }

    /** The gateway's zigbee device with this type and long address (8 bytes at b[at]). */
    private static boolean hasSensor(GatewayState state, String host, int type, byte[] b, int at) {
        byte[] address = Arrays.copyOfRange(b, at, at + 8);
        for (GatewayState.Device d : state.devices(host)) {
            if (d.isZigbee() && String.valueOf(type).equals(d.dev.deviceType)
                    && Arrays.equals(longAddress(d.dev.baseAddress()), address)) {
                return true;
            }
        }
        return false;
    }

    private static int free(TreeMap<Integer, byte[]> table, int max) {
        for (int i = 0; i < max; i++) {
            if (!table.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY) {
            return null;
        }
        int frame = request.getFrameType();
        boolean arming = frame >= 0xC4 && frame <= 0xC7 && request.getDeviceType() == 0xFFE0;
        boolean sensors = frame == 0xA9 || frame == 0xA6 || frame == 0xA8 || frame == 0xAA;
        boolean rf = frame >= 0xE0 && frame <= 0xE6;
        if (!arming && !sensors && !rf) {
            return null;
        }
        Gateway g = gateway(state, request.getDeviceId());
        byte[] d = request.getData();
        byte[] answer;
        synchronized (g) {
            if (arming) {
                answer = arming(g, frame, d);
            } else if (sensors) {
                answer = sensors(state, g, request, frame, d);
            } else {
                answer = rf(state, g, request, frame, d);
            }
        }
        return Collections.singletonList(GatewayServer.reply(request, frame, answer));
    }

    private static byte[] arming(Gateway g, int frame, byte[] d) {
        switch (frame) {
            case 0xC7:
                return new byte[]{(byte) (g.armed ? 1 : 0)};
            case 0xC4:
                if (d.length != 1) {
                    return new byte[]{0};
                }
                g.armed = d[0] != 0;
                return new byte[]{1};
            case 0xC6:
                return concat(g.schedule);
            default: // 0xC5
                if (d.length % 5 != 0 || d.length / 5 > MAX_SCHEDULE) {
                    return new byte[]{0};
                }
                List<byte[]> entries = new ArrayList<>();
                for (int i = 0; i < d.length; i += 5) {
                    if ((d[i + 2] & 0xff) > 23 || (d[i + 3] & 0xff) > 59) {
                        return new byte[]{0};
                    }
                    entries.add(Arrays.copyOfRange(d, i, i + 5));
                }
                g.schedule.clear();
                g.schedule.addAll(entries);
                return new byte[]{1};
        }
    }

    private static byte[] concat(Iterable<byte[]> records) {
        List<byte[]> list = new ArrayList<>();
        int n = 0;
        for (byte[] r : records) {
            list.add(r);
            n += r.length;
        }
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] r : list) {
            System.arraycopy(r, 0, out, at, r.length);
            at += r.length;
        }
        return out;
    }

    private static byte[] sensors(GatewayState state, Gateway g, PackageModel request, int frame, byte[] d) {
        String host = request.getDeviceId();
        switch (frame) {
            case 0xAA: {
                List<byte[]> found = new ArrayList<>();
                if (d.length == 12) {
                    for (byte[] r : g.bindings.values()) {
                        if (get2(r, 22) == get2(d, 0) && Arrays.equals(Arrays.copyOfRange(r, 26, 34), Arrays.copyOfRange(d, 4, 12))) {
                            found.add(r);
                        }
                    }
                }
                return concat(found);
            }
            case 0xA9: {
                if (d.length != 58 || (d[0] & 0xff) == 0xff || !hasSensor(state, host, get2(d, 22), d, 26)) {
                    return new byte[]{FAILED};
                }
                int bind = d[20] & 0xff;
                if (bind == 0xff) {
                    bind = free(g.bindings, MAX_BINDINGS);
                } else if (!sameSensor(g.bindings.get(bind), d, 20)) {
                    bind = -1;
                }
                if (bind < 0) {
                    return new byte[]{FAILED};
                }
                byte[] r = d.clone();
                r[20] = (byte) bind;
                byte[] old = g.bindings.put(bind, r);
                markScenes(state, host, g, r[0] & 0xff, old == null ? r[0] & 0xff : old[0] & 0xff);
                return new byte[]{(byte) bind};
            }
            case 0xA8: {
                byte[] r = d.length == 38 ? g.bindings.get(d[0] & 0xff) : null;
                if (r == null || !sameSensor(r, d, 0)) {
                    return new byte[]{FAILED};
                }
                System.arraycopy(d, 0, r, 20, 38);
                return new byte[]{d[0]};
            }
            default: { // 0xA6
                byte[] r = d.length == 1 ? g.bindings.get(d[0] & 0xff) : null;
                if (r == null || !Arrays.equals(Arrays.copyOfRange(r, 26, 34), longAddress(request.getLongAddress()))) {
                    return new byte[]{FAILED};
                }
                g.bindings.remove(d[0] & 0xff);
                markScenes(state, host, g, r[0] & 0xff);
                return new byte[]{d[0]};
            }
        }
    }

    /** A stored record r is for the same sensor as the binding body starting at b[at]. */
    private static boolean sameSensor(byte[] r, byte[] b, int at) {
        return r != null && get2(r, 22) == get2(b, at + 2)
                && Arrays.equals(Arrays.copyOfRange(r, 26, 34), Arrays.copyOfRange(b, at + 6, at + 14));
    }

    private static byte[] rf(GatewayState state, Gateway g, PackageModel request, int frame, byte[] d) {
        String host = request.getDeviceId();
        switch (frame) {
            case 0xE0: {
                if (d.length != 20 || (d[1] & 0xff) > 2) {
                    return new byte[]{FAILED};
                }
                if (!g.rfSignal) {
                    return new byte[]{TIMEOUT};
                }
                int slot = free(g.rfSlots, MAX_RF_SLOTS);
                if (slot < 0) {
                    return new byte[]{FAILED};
                }
                g.rfSlots.put(slot, Arrays.copyOfRange(d, 1, 20));
                return new byte[]{(byte) slot};
            }
            case 0xE2: {
                int page = d.length > 0 ? d[0] & 0xff : 0;
                List<byte[]> found = new ArrayList<>();
                int i = 0;
                for (Map.Entry<Integer, byte[]> e : g.rfSlots.entrySet()) {
                    if (i / 10 == page) {
                        byte[] r = new byte[20];
                        r[0] = (byte) (int) e.getKey();
                        System.arraycopy(e.getValue(), 0, r, 1, 19);
                        found.add(r);
                    }
                    i++;
                }
                return concat(found);
            }
            case 0xE1: {
                int slot = d.length == 1 ? d[0] & 0xff : -1;
                if (!g.rfSlots.containsKey(slot)) {
                    return new byte[]{FAILED};
                }
                for (byte[] r : g.rfBindings.values()) {
                    if ((r[22] & 0xff) == slot) {
                        return new byte[]{BOUND};
                    }
                }
                g.rfSlots.remove(slot);
                return new byte[]{(byte) slot};
            }
            case 0xE3: {
                if (d.length != 44 || (d[0] & 0xff) == 0xff || !g.rfSlots.containsKey(d[22] & 0xff)) {
                    return new byte[]{FAILED};
                }
                int bind = d[20] & 0xff;
                if (bind == 0xff) {
                    bind = free(g.rfBindings, MAX_BINDINGS);
                } else if (g.rfBindings.get(bind) == null || g.rfBindings.get(bind)[22] != d[22]) {
                    bind = -1;
                }
                if (bind < 0) {
                    return new byte[]{FAILED};
                }
                byte[] r = d.clone();
                r[20] = (byte) bind;
                byte[] old = g.rfBindings.put(bind, r);
                markScenes(state, host, g, r[0] & 0xff, old == null ? r[0] & 0xff : old[0] & 0xff);
                return new byte[]{(byte) bind};
            }
            case 0xE4: {
                byte[] r = d.length == 24 ? g.rfBindings.get(d[0] & 0xff) : null;
                if (r == null || r[22] != d[2]) {
                    return new byte[]{FAILED};
                }
                System.arraycopy(d, 0, r, 20, 24);
                return new byte[]{d[0]};
            }
            case 0xE5: {
                byte[] r = d.length == 1 ? g.rfBindings.get(d[0] & 0xff) : null;
                if (r == null || r[22] != longAddress(request.getLongAddress())[0]) {
                    return new byte[]{FAILED};
                }
                g.rfBindings.remove(d[0] & 0xff);
                markScenes(state, host, g, r[0] & 0xff);
                return new byte[]{d[0]};
            }
            default: { // 0xE6
                List<byte[]> found = new ArrayList<>();
                for (byte[] r : g.rfBindings.values()) {
                    if (d.length == 1 && r[22] == d[0]) {
                        found.add(r);
                    }
                }
                return concat(found);
            }
        }
    }
}
