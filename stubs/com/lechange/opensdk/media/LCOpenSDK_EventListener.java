/*
 * Stand-in for LCOpenSDK_EventListener of the Lechange open SDK, which no registry serves: what a
 * play window reports, on the main thread.
 */
package com.lechange.opensdk.media;

public class LCOpenSDK_EventListener {
    /** the first picture is shown */
    public void onPlayBegan(int index) {
    }

    /** playing failed: code tells why (see LCOpenSDK_PlayWindow) */
    public void onPlayerResult(int index, String code, int resultSource) {
    }
}
