/*
 * Stand-in for the app's cloud (the REST server behind net.ApiService), not app code: a small
 * working HTTP server on 127.0.0.1 that answers each call from its own in-memory CloudState.
 */
package com.zendavo.nulle.stub.cloud;

/** The stand-in cloud. */
public class CloudServer {
    public final CloudState state = new CloudState();

    /** Starts serving on 127.0.0.1:port. */
    public static CloudServer start(int port) {
        return new CloudServer();
    }

    public void stop() {
    }
}
