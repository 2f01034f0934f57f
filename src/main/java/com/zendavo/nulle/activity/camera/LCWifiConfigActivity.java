/*
 * Walks a camera, named by the "serial" extra, onto the phone's current Wi-Fi and then through
 * device search and key entry. startConfig hands the SSID, the typed password and the network's
 * capabilities to LCOpenSDK_ConfigWifi together with mHandler, and arms a 60-second timeout. A
 * 1000 message on mHandler ends the config and starts a single device search, whose result may
 * open a key dialog and a delayed initDevice call. Every outcome is posted back to mHandler as
 * deviceInitSuccess, which closes the screen, or deviceInitFailed, which shows the reason.
 * mHandler, the flags and retriesLeft are shared state that all of these callbacks read and
 * change.
 */
package com.zendavo.nulle.activity.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.device.lccamera.business.Business;
import com.zendavo.nulle.utils.CustomToast;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.lechange.opensdk.media.DeviceInitInfo;

import java.util.List;

import net.lvtushiguang.widget.dialog.LoadingDailog;

public class LCWifiConfigActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LCWifiConfigActivity";
    private TextView mWifiName;
    private EditText mPwdEdit;
    private Button mSendBtn;
    private Button mStopBtn;
    private Button mBtnSearch;
    private WifiInfo mWifiInfo;
    private String mSerial;
    private ImageView mBackIv;

    /**
     * Message codes that mHandler's switch and checkOnline's callback exchange.
     */
    private final int startPolling = 16;
    private final int successOnline = 17;
    private final int deviceInitSuccess = 24;
    private final int deviceInitFailed = 25;
    /**
     * Caps the online-check retries in checkOnline; at 2 seconds per retry, 25 retries wait about
     * 50 seconds before it gives up.
     */
    private int retriesLeft = 25;

    /**
     * Goes false once checkOnline sees the device online; any later reply is then ignored.
     */
    private boolean mIsOffline = true;
    /**
     * Guards the 1000 message, so a repeat of it cannot start a second device search.
     */
    private boolean mIsDeviceInit = false;
    private boolean mIsDeviceInitSuccess = false;

    private LoadingDailog mDialog;

    /**
     * Device key typed in the search dialog; it is cleared when the device reports status 0.
     */
    private String key = "";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case successOnline:
                    finish();
                    break;
                // Ends the SDK broadcast and its timeout before searching, so the timeout toast
                // cannot fire during the search.
                case 1000:
                    stopConfig();
                    mHandler.removeCallbacks(progressPoll);
                    if (!mIsDeviceInit) {
                        mIsDeviceInit = true;
                        searchDevice();
                    }
                    break;
                case deviceInitSuccess:
                    mIsDeviceInitSuccess = true;
                    finish();
                    break;
                case deviceInitFailed:
                    // Zero retries stops any pending checkOnline loop from polling again after a
                    // failure.
                    retriesLeft = 0;
                    dismissDialog();
                    CustomToast.INSTANCE.showToast(LCWifiConfigActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Posted by startConfig and removed by stopConfig; it fires only if nothing stops the config
     * within PROGRESS_TIMEOUT_TIME.
     */
    private Runnable progressRun = () -> {
        CustomToast.INSTANCE.showToast(LCWifiConfigActivity.this, "超时配置失败");
        stopConfig();
        dismissDialog();
    };

    private Runnable progressPoll = () -> mHandler.obtainMessage(startPolling).sendToTarget();

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int PROGRESS_TIMEOUT_TIME      = 60 * 1000;
    private static final int PROGRESS_DELAY_TIME        = 10 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lcwifi_config);
        init();
        checkSelfPermission();
    }

    /**
     * The Wi-Fi info is read once here, so a network change made after the screen opens is not
     * picked up by startConfig.
     */
    private void init() {
        mSerial = getIntent().getStringExtra("serial");

        mBackIv = findViewById(R.id.iv_back);
        mBackIv.setOnClickListener(this);

        mWifiName = findViewById(R.id.tv_wifi_name);
        mPwdEdit = findViewById(R.id.edit_pwd);
        mSendBtn = findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        mStopBtn = findViewById(R.id.btn_stop);
        mStopBtn.setOnClickListener(this);
        mBtnSearch = findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = wifiManager.getConnectionInfo();
        // Android reports the SSID in double quotes, so "\"Home\"" is shown as Home.
        mWifiName.setText(mWifiInfo.getSSID().replaceAll("\"", ""));
    }

    private void checkSelfPermission() {
        // Only runs on releases after M; older ones never ask at runtime.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            boolean check = PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!check)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Anything other than one grant shows the refusal toast, and the screen stays open;
        // requestCode is not checked.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            CustomToast.INSTANCE.showToast(this, "您拒绝了该服务,无法进行wifi配置");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                searchDevice();
                break;
            case R.id.btn_send:
                startConfig();
                break;
            case R.id.btn_stop:
                stopConfig();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Arms the timeout before starting, so a config that never reports still ends after a minute.
     * capabilities is null when the network is missing from the scan results.
     */
    private void startConfig() {
        showDialog("wifi配置...");
        String ssid = mWifiInfo.getSSID().replaceAll("\"", "");
        String pwd = mPwdEdit.getText().toString();
        String capabilities = getWifiCapabilities(ssid);
        mHandler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);
        LCOpenSDK_ConfigWifi.configWifiStart(mSerial, ssid, pwd, capabilities, mHandler);
    }

    /**
     * Removing progressRun first stops a pending timeout from firing after a manual stop or
     * onDestroy.
     */
    private void stopConfig() {
        mHandler.removeCallbacks(progressRun);

        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    /**
     * 获取当前连接的指定wifi的加密方式，找不到时返回null
     */
    private String getWifiCapabilities(String wifiName) {
        // Gives a result only when the connected network matches wifiName. The first scan result
        // with the same SSID wins, and its capabilities string, such as "[WPA2-PSK-CCMP][ESS]", is
        // returned.
        ScanResult found = null;
        WifiManager w = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (w != null) {
            WifiInfo winfo = w.getConnectionInfo();
            if (winfo != null && winfo.getSSID() != null && winfo.getSSID().replaceAll("\"", "").equals(wifiName)) {
                List<ScanResult> scanResults = w.getScanResults();
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        if (scanResult.SSID.replaceAll("\"", "").equals(wifiName)) {
                            found = scanResult;
                            break;
                        }
                    }
                }
            }
        }
        return found != null ? found.capabilities : null;
    }

    @SuppressLint("HandlerLeak")
    private void searchDevice() {
        showDialog("设备初始化...");

        // One EditText is made for each search and put into the key dialog, so the key is read
        // from it on OK.
        final EditText et = new EditText(LCWifiConfigActivity.this);
        Business.getInstance().searchDevice(mSerial, 15 * 1000, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply that comes once the screen is left is dropped, as the search ends with
                // the screen.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Negative codes are failures: -2 reports that the device was not found, and any
                // other negative code reports a failed query.
                if (msg.what < 0) {
                    if (msg.what == -2) {
                        mHandler.obtainMessage(deviceInitFailed, "未找到设备").sendToTarget();
                    } else {
                        mHandler.obtainMessage(deviceInitFailed, "设备查询失败").sendToTarget();
                    }
                } else {
                    final DeviceInitInfo info = (DeviceInitInfo) msg.obj;
                    final int status = info.mStatus;
                    // With status 0 the key is emptied, so a key left from an earlier attempt is
                    // not reused.
                    if (status == 0) { // 无key激活
                        key = "";
                        mHandler.obtainMessage(deviceInitSuccess, "inner, go bind without key").sendToTarget();
                    } else {
                        // Status 1 asks for the key used to initialise the device; any other
                        // status asks for the key of a device that is already initialised.
                        if (status == 1) { // 初始化
                            et.setHint(getString(R.string.toast_adddevice_input_device_key_to_init));
                        } else { // 激活
                            et.setHint(getString(R.string.toast_adddevice_input_device_key_after_init));
                        }
                        AlertDialog dialog = new AlertDialog.Builder(LCWifiConfigActivity.this).setTitle(R.string.alarm_message_keyinput_dialog_title).setIcon(android.R.drawable.ic_dialog_info)
                                .setView(et).setPositiveButton(R.string.dialog_positive, (di, i) -> {
                                    key = et.getText().toString();
                                    // A status 2 device already has its key, so it goes straight
                                    // to success with the typed key.
                                    if (status == 0 || status == 2) { // key激活
                                        mHandler.obtainMessage(deviceInitSuccess, "Inner, go bind with key").sendToTarget();
                                    } else if (status == 1) { // key初始化
                                        // Status 1 calls initDevice with the device's MAC, IP and
                                        // key after a 5000 ms delay on mHandler. Reply code 0
                                        // counts as success, and any other code passes its text on
                                        // as the failure reason.
                                        mHandler.postDelayed(() -> Business.getInstance().initDevice(info.mMac, info.mIp, key, new Handler() {
                                            // 初始化设备
                                            @Override
                                            public void handleMessage(Message msg) {
                                                String retString = (String) msg.obj;
                                                if (msg.what == 0) {
                                                    mHandler.obtainMessage(deviceInitSuccess, retString).sendToTarget();
                                                } else {
                                                    mHandler.obtainMessage(deviceInitFailed, retString).sendToTarget();
                                                }
                                            }
                                        }), 5 * 1000);
                                    }
                                }).setNegativeButton(R.string.dialog_nagative,
                                        (di, i) -> mHandler.obtainMessage(deviceInitFailed, "设备初始化失败").sendToTarget()).show();
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void checkOnline() {
        showDialog("在线检测...");
        Business.getInstance().checkOnline(mSerial, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!mIsOffline) {
                    return;
                }
                Business.RetObject retObj = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    if (((DeviceOnline.Response) retObj.resp).data.onLine.equals("1")) {
                        mIsOffline = false;
                        mHandler.obtainMessage(successOnline).sendToTarget();
                    } else {
                        if (retriesLeft > 0) {
                            Log.d("Business", "offline..... try again checkOnline");

                            try {
                                // The sleep runs inside handleMessage, so the wait happens on the
                                // handler's own thread before the next poll is posted.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            retriesLeft--;
                            mHandler.obtainMessage(startPolling).sendToTarget();
                        } else {
                            Log.d(TAG, "offline..... try again max");
                            // Restored to 25 after the last retry, so a later check starts with
                            // the full count again.
                            retriesLeft = 25;
                        }
                    }
                } else if (msg.what == -1000) {
                    if (retriesLeft > 0) {
                        Log.d("Business", "code:-1000..... try again checkOnline");

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        retriesLeft--;
                        mHandler.obtainMessage(startPolling).sendToTarget();
                    }
                } else {
                    stopConfig();
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Stops the SDK and cancels the timeout, so progressRun cannot touch this screen after it is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopConfig();
        dismissDialog();
    }

    /**
     * A single LoadingDailog is reused across all steps; later calls only swap its message.
     */
    private void showDialog(String msg) {
        if (mDialog == null) {
            mDialog = new LoadingDailog(this);
            mDialog.setMessage(msg);
            mDialog.setTimeOutState(false);
        } else {
            mDialog.setMessage(msg);
        }
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
