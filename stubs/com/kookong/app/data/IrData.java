/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls.
 */
package com.kookong.app.data;

import java.util.HashMap;

/** One remote's code library: its id, carrier frequency and its parameters. */
public class IrData {
    public int rid;
    public int fre;
    /** the remote's parameters; the stand-in keeps the wind-direction type under key 1 */
    public HashMap<Integer, String> exts = new HashMap<>();

    /** A key of a remote (not used by the air conditioner, whose codes are computed). */
    public static class IrKey {
    }
}
