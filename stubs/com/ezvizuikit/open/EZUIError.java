/*
 * Stand-in for EZUIError of the EZVIZ UIKit (com.ezvizuikit.open), which no registry serves:
 * why a play failed, as a code.
 */
package com.ezvizuikit.open;

public class EZUIError {
    /** no access token set */
    public static final String UE_TOKEN = "UE001";
    /** the URL is not an ezopen:// address */
    public static final String UE_URL = "UE002";
    /** the device is not in the account */
    public static final String UE_DEVICE = "UE105";
    /** the verify code (camera password) is wrong */
    public static final String UE_VERIFY = "UE106";

    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
