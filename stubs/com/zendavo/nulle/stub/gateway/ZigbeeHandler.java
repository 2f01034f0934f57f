/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.stub.Home;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The gateway's answers for adding zigbee devices (the node list itself is the 0xB1 answer of
 * DeviceHandler, which lists every node of the gateway, paired in the cloud or not).
 * <ul>
 * <li>0xB0 open joining: the nodes waiting near the gateway join it (a door sensor 778 and a
 * two-channel switch 259, new long addresses each time); answers [0].</li>
 * <li>0xB2 close joining: answers [0], or [0xFF] when joining was not open.</li>
 * <li>frame 6 on a switch channel ({0,1} panel key 265, {0,0} switch 259): keeps the mode and
 * answers {0, 0}, or {0, 0xFF} for a channel that is no switch of the gateway.</li>
 * <li>frame 2 to a panel (264, 265, 516): it flashes; SUCCEEDED, or FAILED for an unknown one.</li>
 * </ul>
 */
public class ZigbeeHandler implements FrameHandler {
    private static final List<Integer> PANELS = Arrays.asList(264, 265, 516);

    /** Which gateways are open for joining, and how many nodes joined. */
    static final class Joining {
        final Set<String> open = new HashSet<>();
        int joined;
    }

    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY) {
            return null;
        }
        int frame = request.getFrameType();
        String host = request.getDeviceId();
        synchronized (state) {
            Joining joining = state.keep("zigbee", Joining::new);
            if (frame == 0xB0) {
                joining.open.add(host);
                int n = ++joining.joined;
                int address = 0x3000 + n * 2;
                String base = "0:21:141:0:0:2:" + n + ":";
                state.add(new Home.Dev(host, "", "778", "0", "" + address, base + "1", "", "", ""));
                state.add(new Home.Dev(host, "", "259", "1", "" + (address + 1), base + "2_0", "", "", ""));
                state.add(new Home.Dev(host, "", "259", "1", "" + (address + 1), base + "2_1", "", "", ""));
                return answer(request, new byte[]{0});
            }
            if (frame == 0xB2) {
                return answer(request, new byte[]{(byte) (joining.open.remove(host) ? 0 : 0xFF)});
            }
            if (frame == 6) {
                GatewayState.Device d = channel(state, request);
                boolean ok = d != null && "259".equals(d.dev.deviceType) && request.getData().length > 1;
                if (ok) {
                    d.panelKey = request.getData()[1] == 1;
                }
                return answer(request, new byte[]{0, (byte) (ok ? 0 : 0xFF)});
            }
            if (frame == 2 && PANELS.contains(request.getDeviceType())) {
                boolean known = false;
                for (GatewayState.Device d : state.devices(host)) {
                    known |= d.dev.baseAddress().equals(request.getLongAddress());
                }
                return Collections.singletonList(GatewayServer.status(request, known ? GatewayServer.SUCCEEDED : GatewayServer.FAILED));
            }
        }
        return null;
    }

    /** The channel a frame names: long address and the port 8/18/28 for channel 0/1/2. */
    private static GatewayState.Device channel(GatewayState state, PackageModel request) {
        int port = request.getPort();
        int channel = port == 8 ? 0 : port == 18 ? 1 : port == 28 ? 2 : port;
        for (GatewayState.Device d : state.devices(request.getDeviceId())) {
            if (d.dev.baseAddress().equals(request.getLongAddress()) && d.channel() == channel) {
                return d;
            }
        }
        return null;
    }

    private static List<PackageModel> answer(PackageModel request, byte[] data) {
        return Collections.singletonList(GatewayServer.reply(request, request.getFrameType(), data));
    }
}
