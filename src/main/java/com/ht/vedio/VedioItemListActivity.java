/*
 * Connects to one P2P camera through NativeCaller and shows its connection state and live picture.
 * onCreate starts BridgeService, sets this screen as both its client and its play callback, and
 * then starts the connection on a network thread. BSMsgNotifyData turns each status into a text,
 * and on status 2 it asks for the live stream. callBaceVideoData then hands that camera's frames
 * to the render on the GLSurfaceView. onDestroy stops the stream and the connection and clears
 * both callbacks.
 */
package com.ht.vedio;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ipcamera.demo.BridgeService;
import com.ipcamera.demo.utils.MyRender;
import com.ipcamera.demo.utils.SystemValue;
import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.AppExecutors;

import vstc2.nativecaller.NativeCaller;

/**
 * Full view of the P2P camera chosen on the home screen (SystemValue.deviceId, user deviceName,
 * password devicePass): connects, shows the state and, once online, the live picture.
 */
public class VedioItemListActivity extends AppCompatActivity implements BridgeService.IpcamClientInterface, BridgeService.PlayInterface {
    private GLSurfaceView mSurface;
    private MyRender mRender;
    private TextView mState;
    /**
     * The camera this screen connected to. Every callback compares its did against this value and
     * drops events for other cameras.
     */
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio_item_list_activity);
        // The id is read once, so the callbacks and onDestroy keep using the camera this screen
        // connected to.
        did = SystemValue.deviceId;
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.vedio_title) + " " + did);
        mState = findViewById(R.id.tv_state);
        mSurface = findViewById(R.id.mysurfaceview);
        mRender = new MyRender(mSurface);
        mSurface.setRenderer(mRender);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());

        // Both callbacks are set before the connection is started below, so the status reports
        // that connection sends reach this screen.
        startService(new Intent(this, BridgeService.class));
        BridgeService.setIpcamClientInterface(this);
        BridgeService.setPlayInterface(this);
        mState.setText(R.string.pppp_status_connecting);
        final String user = SystemValue.deviceName;
        final String pwd = SystemValue.devicePass;
        // Init and StartPPPP run on AppExecutors' network pool, off the main thread; the last two
        // arguments are passed as they stand.
        AppExecutors.getInstance().networkIO().execute(() -> {
            NativeCaller.Init();
            NativeCaller.StartPPPP(did, user, pwd, 1, "");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView's own rendering thread has to be paused and resumed along with the
        // activity.
        mSurface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSurface.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stream is stopped before the connection. The callbacks are then cleared so that no
        // later report reaches this destroyed screen.
        NativeCaller.StopPPPPLivestream(did);
        NativeCaller.StopPPPP(did);
        BridgeService.setIpcamClientInterface(null);
        BridgeService.setPlayInterface(null);
    }

    /** The state text of a connection status code. */
    private int stateText(int param) {
        // For example, status 2 gives the online text, and any code outside 0 to 7 (say 9) gives
        // the unknown text.
        switch (param) {
            case 0:
                return R.string.pppp_status_connecting;
            case 1:
                return R.string.pppp_status_initialing;
            case 2:
                return R.string.pppp_status_online;
            case 3:
                return R.string.pppp_status_connect_failed;
            case 4:
                return R.string.pppp_status_disconnect;
            case 5:
                return R.string.pppp_status_invalid_id;
            case 6:
                return R.string.device_not_on_line;
            case 7:
                return R.string.pppp_status_connect_timeout;
            default:
                return R.string.pppp_status_unknown;
        }
    }

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // Only messages of type 0 about this camera are handled; all others are ignored.
        if (type != 0 || !did.equals(this.did)) {
            return;
        }
        // mState is a view, so the text change and the stream request run on the UI thread.
        runOnUiThread(() -> {
            mState.setText(stateText(param));
            if (param == 2) {
                // The live stream is asked for only once status 2 is reported; 10 and 1 are passed
                // as they stand.
                NativeCaller.StartPPPPLivestream(did, 10, 1);
            }
        });
    }

    @Override
    public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
        // Only frames whose h264Data is 1 and that come from this camera are drawn; writeSample
        // gets the frame's width and height along with the buffer.
        if (h264Data == 1 && did.equals(this.did)) {
            mRender.writeSample(videobuf, width, height);
        }
    }

    /**
     * This and the remaining callbacks are required by the two BridgeService interfaces and do
     * nothing here.
     */
    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
    }

    @Override
    public void CameraStatus(String did, int status) {
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
    }

    @Override
    public void callBackAudioData(byte[] pcm, int len) {
    }

    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {
    }
}
