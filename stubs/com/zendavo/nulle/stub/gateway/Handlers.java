/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import java.util.Arrays;
import java.util.List;

/** Every frame handler, asked in this order; each server gets its own. */
final class Handlers {
    static List<FrameHandler> all() {
        return Arrays.asList(new LockHandler(), new AirHandler(), new SecurityHandler(), new SceneHandler(),
                new ZigbeeHandler(), new DeviceHandler());
    }

    private Handlers() {
    }
}
