/*
 * Plays a camera's live stream in an EZUIKit player. onCreate reads the camera and device from the
 * intent, sets up the kit with the app key and the stored "ezToken", and gives the player an
 * ezopen URL. The player then calls onPrepared, where playback starts, and reports success or
 * failure to the state text. Playback stops in onStop, starts again in onRestart and is released
 * in onDestroy. The surface size is recomputed whenever the video size or the window size changes.
 */
package com.zendavo.nulle.activity.device.ezviz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.SP_Utils;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.Calendar;

/**
 * Full-screen live view of the EZVIZ camera in the extras "com.videogo.EXTRA_CAMERA_INFO" and
 * "com.videogo.EXTRA_DEVICE_INFO", with its password "cameraPwd" as the verify code.
 */
public class EZRealPlayActivity extends AppCompatActivity implements EZUIPlayer.EZUIPlayerCallBack,
        WindowSizeChangeNotifier.OnWindowSizeChangedListener {
    private EZUIPlayer mPlayer;
    private TextView mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ez_realplay_activity);
        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        EZDeviceInfo deviceInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
        String cameraPwd = getIntent().getStringExtra("cameraPwd");
        mPlayer = findViewById(R.id.player_ui);
        mState = findViewById(R.id.tv_state);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        // Without camera info no URL is set, so only the failure text shows.
        if (cameraInfo == null) {
            showState(getString(R.string.ez_play_failed));
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(cameraInfo.getCameraName());
        // Registers this activity for window size changes, such as a rotation, so setSurfaceSize
        // runs again.
        new WindowSizeChangeNotifier(this, this);
        // The kit gets its app key and access token before the player is given a URL.
        EZUIKit.initWithAppKey(getApplication(), MyApplication.EZAppKey);
        EZUIKit.setAccessToken(SP_Utils.getString("ezToken", ""));
        mPlayer.setCallBack(this);
        mPlayer.setUrl("ezopen://" + cameraPwd + "@open.ys7.com/" + deviceInfo.getDeviceSerial() + "/"
                + cameraInfo.getCameraNo() + ".hd.live");
    }

    private void showState(String text) {
        mState.setText(text);
        mState.setVisibility(View.VISIBLE);
    }

    private void setSurfaceSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width always fills the screen. The height is the screen height only in landscape and
        // 0 otherwise: 1080x1920 gives (1080, 0), and 1920x1080 gives (1920, 1080).
        mPlayer.setSurfaceSize(dm.widthPixels, dm.widthPixels > dm.heightPixels ? dm.heightPixels : 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onRestart rather than onStart, so the first start is left to onPrepared and
        // each later return to the screen restarts playback.
        mPlayer.stopPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPlayer.startPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.releasePlayer();
    }

    @Override
    public void onPrepared() {
        // Playback begins only once the player has prepared the URL.
        mPlayer.startPlay();
    }

    @Override
    public void onPlaySuccess() {
        mState.setVisibility(View.GONE);
    }

    @Override
    public void onPlayFail(EZUIError error) {
        showState(getString(R.string.ez_play_failed) + " " + error.getErrorString());
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        setSurfaceSize();
    }

    @Override
    public void onPlayTime(Calendar calendar) {
    }

    @Override
    public void onPlayFinish() {
    }

    @Override
    public void onWindowSizeChanged(int w, int h, int oldw, int oldh) {
        setSurfaceSize();
    }
}
