/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;

import java.util.List;

/** Serves one kind of frame that the app sends to the gateway. */
public interface FrameHandler {
    /**
     * The replies to one frame from the app, computed from the frame and the state this handler
     * (or the shared GatewayState) keeps; null when this handler does not serve that frame.
     */
    List<PackageModel> handle(GatewayState state, PackageModel request);
}
