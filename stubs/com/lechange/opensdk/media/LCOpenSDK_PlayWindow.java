/*
 * Stand-in for LCOpenSDK_PlayWindow of the Lechange open SDK, which no registry serves. The camera
 * and the cloud stream are not rebuilt: a demo-home Lechange camera reached with a valid token
 * plays a blank (black) picture in the window; the listener hears onPlayBegan, or onPlayerResult
 * with a code.
 */
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.opensdk.LCStandIn;

public class LCOpenSDK_PlayWindow {
    /** the token is not valid */
    private static final String CODE_TOKEN = "TK1002";
    /** no such device or channel */
    private static final String CODE_DEVICE = "DV1002";

    private final Handler main = new Handler(Looper.getMainLooper());
    private View picture;
    private LCOpenSDK_EventListener listener;
    private int session;

    public void initPlayWindow(Context context, ViewGroup parent) {
        picture = new View(context);
        picture.setBackgroundColor(Color.BLACK);
        picture.setVisibility(View.GONE);
        parent.addView(picture, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    public int playRtspReal(String token, String deviceId, int channelId, int bateMode) {
        final int mine = ++session;
        final String code = !LCStandIn.tokenValid(token) ? CODE_TOKEN
                : (LCStandIn.camera(deviceId) == null || channelId != 0 ? CODE_DEVICE : null);
        main.post(() -> {
            if (mine != session || listener == null) {
                return;
            }
            if (code == null) {
                picture.setVisibility(View.VISIBLE);
                listener.onPlayBegan(0);
            } else {
                listener.onPlayerResult(0, code, 0);
            }
        });
        return 0;
    }

    public int stopRtspReal() {
        session++;
        if (picture != null) {
            picture.setVisibility(View.GONE);
        }
        return 0;
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        listener = null;
    }
}
