/*
 * Stand-in for EZUIPlayer of the EZVIZ UIKit (com.ezvizuikit.open), which no registry serves.
 * The camera and the EZVIZ cloud are not rebuilt: a URL "ezopen://<verify code>@open.ys7.com/
 * <serial>/<camera>.hd.live" is prepared when the token is set, the serial is in the account
 * (EZOpenSDK) and the verify code is that camera's password (the demo home's camera_pwd); playing
 * shows a blank (black) picture. Callbacks come on the main thread: onPrepared, then on startPlay
 * onVideoSizeChange and onPlaySuccess; onPlayFail with an EZUIError otherwise.
 */
package com.ezvizuikit.open;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.zendavo.nulle.stub.Home;

import java.util.Calendar;
import java.util.List;

public class EZUIPlayer extends RelativeLayout {
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_STOP = 2;
    private static final int STATUS_RELEASE = 3;
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View picture;
    private View loadingView;
    private EZUIPlayerCallBack callBack;
    private String url;
    private boolean prepared;
    private int status;

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new View(context);
        picture.setBackgroundColor(Color.BLACK);
        picture.setVisibility(View.GONE);
        addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            addView(view);
        }
    }

    /** Width and height of the picture; height 0 keeps 16:9. */
    public void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height == 0 ? width * HEIGHT / WIDTH : height;
        setLayoutParams(lp);
    }

    public void setUrl(String url) {
        this.url = url;
        prepared = false;
        showLoading(true);
        final String error = check(url);
        main.post(() -> {
            if (url == null || !url.equals(this.url)) {
                return;
            }
            if (error == null) {
                prepared = true;
                if (callBack != null) {
                    callBack.onPrepared();
                }
            } else {
                fail(error);
            }
        });
    }

    /** null when the URL can be played, else the error code */
    private static String check(String url) {
        if (EZUIKit.accessToken == null || EZUIKit.accessToken.isEmpty()) {
            return EZUIError.UE_TOKEN;
        }
        if (url == null || !url.startsWith("ezopen://") || !url.contains("@")) {
            return EZUIError.UE_URL;
        }
        String rest = url.substring("ezopen://".length());
        String verifyCode = rest.substring(0, rest.indexOf('@'));
        String[] path = rest.substring(rest.indexOf('@') + 1).split("/");
        if (path.length < 3) {
            return EZUIError.UE_URL;
        }
        String serial = path[1];
        boolean inAccount = false;
        try {
            List<EZDeviceInfo> list = EZOpenSDK.getInstance().getDeviceList(0, 100);
            for (EZDeviceInfo info : list) {
                inAccount |= serial.equals(info.getDeviceSerial());
            }
        } catch (BaseException e) {
            return EZUIError.UE_TOKEN;
        }
        if (!inAccount) {
            return EZUIError.UE_DEVICE;
        }
        for (Home.Dev d : Home.devices()) {
            if (serial.equals(d.longAddress) && !d.cameraPwd.equals(verifyCode)) {
                return EZUIError.UE_VERIFY;
            }
        }
        return null;
    }

    public void startPlay() {
        if (!prepared || status == STATUS_RELEASE) {
            return;
        }
        status = STATUS_PLAY;
        showLoading(false);
        picture.setVisibility(View.VISIBLE);
        main.post(() -> {
            if (status == STATUS_PLAY && callBack != null) {
                callBack.onVideoSizeChange(WIDTH, HEIGHT);
                callBack.onPlaySuccess();
                callBack.onPlayTime(Calendar.getInstance());
            }
        });
    }

    public void stopPlay() {
        if (status != STATUS_RELEASE) {
            status = STATUS_STOP;
        }
        picture.setVisibility(View.GONE);
    }

    public void releasePlayer() {
        stopPlay();
        status = STATUS_RELEASE;
        callBack = null;
    }

    public int getStatus() {
        return status;
    }

    private void fail(String code) {
        showLoading(false);
        if (callBack != null) {
            callBack.onPlayFail(new EZUIError(code));
        }
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }
}
