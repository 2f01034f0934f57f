/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

/** What the stand-in gateway keeps between frames. */
public class GatewayState {
    /** Back to the demo home as it starts. */
    public synchronized void reset() {
    }
}
