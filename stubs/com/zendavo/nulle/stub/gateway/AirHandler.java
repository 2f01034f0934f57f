/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gateway's answers for infrared frames of the air conditioner: frame 2 with deviceType 2561
 * to a gateway, data = carrier frequency then the pattern, each 4 bytes big-endian. A gateway
 * with an infrared hub (2561) sends it and answers SUCCEEDED; a gateway without one, or a
 * frequency outside 30-60 kHz or an empty pattern, gets FAILED. The frames sent are kept in order.
 */
public class AirHandler implements FrameHandler {
    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY || request.getFrameType() != 2
                || request.getDeviceType() != 2561) {
            return null;
        }
        byte[] data = request.getData();
        boolean hub = false;
        for (GatewayState.Device d : state.devices(request.getDeviceId())) {
            hub |= "2561".equals(d.dev.deviceType);
        }
        int fre = data.length >= 4 ? ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff) : 0;
        if (!hub || data.length < 8 || data.length % 4 != 0 || fre < 30000 || fre > 60000) {
            return Collections.singletonList(GatewayServer.status(request, GatewayServer.FAILED));
        }
        sent(state).add(data);
        return Collections.singletonList(GatewayServer.status(request, GatewayServer.SUCCEEDED));
    }

    /** The infrared frames the gateways sent since the last reset, oldest first. */
    public static List<byte[]> sent(GatewayState state) {
        return state.keep("air.sent", () -> Collections.synchronizedList(new ArrayList<>()));
    }
}
