/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls.
 */
package com.hzy.tvmao.ir.ac;

/** The air conditioner's state types. */
public class ACStateV2 {
    /** What the remote can do with the up-down wind direction. */
    public enum UDWindDirectType {
        /** swing only: there is no key to change it */
        UDDIRECT_ONLY_SWING,
        /** fixed only: the swing key does nothing */
        UDDIRECT_ONLY_FIX,
        /** swing and fixed */
        UDDIRECT_FULL
    }

    /** The keys for the up-down wind direction. */
    public enum UDWindDirectKey {
        UDDIRECT_KEY_SWING
    }
}
