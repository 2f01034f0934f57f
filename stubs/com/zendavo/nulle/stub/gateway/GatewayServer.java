/*
 * Stand-in for the gateway relay server and the home gateways behind it, not app code: a TCP
 * server on 127.0.0.1 that answers the app's frames from the state it keeps.
 */
package com.zendavo.nulle.stub.gateway;

/** The stand-in gateway. */
public class GatewayServer {
    public final GatewayState state = new GatewayState();

    /** Starts serving on 127.0.0.1:port. */
    public static GatewayServer start(int port) {
        return new GatewayServer();
    }

    public void stop() {
    }
}
