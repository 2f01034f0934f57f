/*
 * Part of the stand-in cloud under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.cloud;

/** What the stand-in cloud keeps: the family (from Home), users, tokens, messages and the rest. */
public class CloudState {
    /** Back to the demo home as it starts. */
    public synchronized void reset() {
    }
}
