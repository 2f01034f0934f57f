/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway's answers for switches, dimmers, curtains and push windows: state pull 0xB1 and
 * control frame 2.
 * <ul>
 * <li>0xB1: one 16-byte record per device of the host: [0-1] type, [2-3] short address (both
 * little-endian), [4-11] long address, then for a switch 259 [12] channel count, [13] bit k = channel
 * k on, [14] small type, [15] bit k = channel k a panel key (265); 264 [12] channel count, [14]
 * small type; 776 [12-13] and [14-15] the two readings; any other [12] state, [14] small type.</li>
 * <li>frame 2 for 259/781/266 (data {0, 0 off | 1 on | 2 toggle}, the port 8/18/28 picks channel
 * 0/1/2 of a 259), 260/512/514 (data {level 0-100, 0}): sets the device's state and answers
 * SUCCEEDED, a 0xB1 with that device's record and STATE_CHANGED; FAILED for an unknown device.</li>
 * </ul>
 */
public class DeviceHandler implements FrameHandler {
    private static final List<Integer> ON_OFF = Arrays.asList(259, 781, 266);
    private static final List<Integer> LEVEL = Arrays.asList(260, 512, 514);

    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY) {
            return null;
        }
        if (request.getFrameType() == 0xB1) {
            List<PackageModel> replies = new ArrayList<>();
            replies.add(GatewayServer.reply(request, 0xB1, records(state.devices(request.getDeviceId()))));
            return replies;
        }
        int type = request.getDeviceType();
        if (request.getFrameType() != 2 || !(ON_OFF.contains(type) || LEVEL.contains(type))) {
            return null;
        }
        List<PackageModel> replies = new ArrayList<>();
        byte[] data = request.getData();
        GatewayState.Device device = find(state, request);
        if (device == null || data.length < 2) {
            replies.add(GatewayServer.status(request, GatewayServer.FAILED));
            return replies;
        }
        if (ON_OFF.contains(type)) {
            int on = data[1] & 0xff;
            device.state = on == 2 ? ("1".equals(device.state) ? "0" : "1") : (on == 0 ? "0" : "1");
        } else {
            device.state = String.valueOf(Math.min(data[0] & 0xff, 100));
        }
        List<GatewayState.Device> same = new ArrayList<>();
        for (GatewayState.Device d : state.devices(request.getDeviceId())) {
            if (d.dev.baseAddress().equals(device.dev.baseAddress())) {
                same.add(d);
            }
        }
        replies.add(GatewayServer.status(request, GatewayServer.SUCCEEDED));
        replies.add(GatewayServer.reply(request, 0xB1, records(same)));
        replies.add(GatewayServer.status(request, GatewayServer.STATE_CHANGED));
        return replies;
    }

    /** The device a control frame names: host, long address and, for a 259, the channel by port. */
    private GatewayState.Device find(GatewayState state, PackageModel request) {
        int port = request.getPort();
        int channel = port == 8 ? 0 : port == 18 ? 1 : port == 28 ? 2 : port;
        for (GatewayState.Device d : state.devices(request.getDeviceId())) {
            if (d.dev.baseAddress().equals(request.getLongAddress())
                    && String.valueOf(request.getDeviceType()).equals(d.dev.deviceType)
                    && (request.getDeviceType() != 259 || d.channel() == channel)) {
                return d;
            }
        }
        return null;
    }

    /** The 0xB1 records of these devices, one per long address (the channels of a switch together). */
    static byte[] records(List<GatewayState.Device> devices) {
        Map<String, List<GatewayState.Device>> byAddress = new LinkedHashMap<>();
        for (GatewayState.Device d : devices) {
            if (d.isZigbee()) {
                byAddress.computeIfAbsent(d.dev.baseAddress(), k -> new ArrayList<>()).add(d);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, List<GatewayState.Device>> e : byAddress.entrySet()) {
            GatewayState.Device first = e.getValue().get(0);
            int type = Integer.parseInt(first.dev.deviceType);
            int shortAddress = Integer.parseInt(first.dev.shortAddress);
            byte[] r = new byte[16];
            r[0] = (byte) type;
            r[1] = (byte) (type >> 8);
            r[2] = (byte) shortAddress;
            r[3] = (byte) (shortAddress >> 8);
            String[] parts = e.getKey().split(":");
            for (int i = 0; i < 8 && i < parts.length; i++) {
                r[4 + i] = (byte) Integer.parseInt(parts[i]);
            }
            int smallType = Integer.parseInt(first.dev.smallType);
            if (type == 0x0103 || type == 0x0108) {
                int mask = 0;
                int keys = 0;
                for (GatewayState.Device d : e.getValue()) {
                    if ("1".equals(d.state)) {
                        mask |= 1 << d.channel();
                    }
                    if (d.panelKey) {
                        keys |= 1 << d.channel();
                    }
                }
                r[12] = (byte) e.getValue().size();
                r[13] = type == 0x0103 ? (byte) mask : 0;
                r[14] = (byte) smallType;
                r[15] = (byte) keys;
            } else if (type == 0x0308) {
                String[] j = first.state.split("_");
                int j1 = Integer.parseInt(j[0]);
                int j2 = j.length > 1 ? Integer.parseInt(j[1]) : 0;
                r[12] = (byte) j1;
                r[13] = (byte) (j1 >> 8);
                r[14] = (byte) j2;
                r[15] = (byte) (j2 >> 8);
            } else {
                r[12] = (byte) Integer.parseInt(first.state);
                r[14] = (byte) smallType;
            }
            out.write(r, 0, 16);
        }
        return out.toByteArray();
    }
}
