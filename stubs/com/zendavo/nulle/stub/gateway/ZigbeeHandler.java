/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;

import java.util.List;

/** The gateway's answers for adding zigbee devices. */
public class ZigbeeHandler implements FrameHandler {
    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        return null;
    }
}
