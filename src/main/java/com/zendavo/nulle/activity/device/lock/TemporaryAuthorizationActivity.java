/*
 * Lets the user grant a lock temporary access by choosing a duration of 1 to 4 hours and an unlock
 * password, then sending a frame-type-2 packet to the gateway through the Netty client. initView
 * reads the short address, lock address and host code from the launching intent. onClick checks
 * the input and calls temporaryAccredit, which builds the payload on a network thread. Replies
 * reach the call callback, registered in setContentLayout and unregistered in onDestroy, which
 * closes the loading dialog and shows the result; setToken refreshes the access token and, on
 * success, repeats the send.
 */
package com.zendavo.nulle.activity.device.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.NumberUtils;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lvtushiguang.widget.dialog.RadioButtonDialog;

public class TemporaryAuthorizationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One shared 8-byte buffer behind longToBytes; every call writes into and returns this same
     * backing array.
     */
    private static ByteBuffer buffer = ByteBuffer.allocate(8);
    private RelativeLayout rl_back;
    private LinearLayout ll_time, ll_password;
    private TextView tv_his_auth, tv_time, tv_password, tv_next;
    /**
     * Filled from the launching intent in initView; shortAddress must parse as an int when
     * temporaryAccredit builds the packet.
     */
    private String shortAddress, lockAddress, hostCode;
    /**
     * Labels offered in the duration picker; temporaryAccredit reads the hour count from the first
     * character only, so "3 小时" yields 3.
     */
    private List<String> timeDatas = new ArrayList<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock_temporaryauthorization);
        TitleUtils.setStatusTextColor(true, this);
        // Registering here lets replies for this screen reach call; onDestroy removes the same
        // instance.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        ll_time = findViewById(R.id.ll_time);
        ll_password = findViewById(R.id.ll_password);
        tv_his_auth = findViewById(R.id.tv_his_auth);
        tv_time = findViewById(R.id.tv_time);
        tv_password = findViewById(R.id.tv_password);
        tv_next = findViewById(R.id.tv_next);
        shortAddress = getIntent().getStringExtra("shortAddress");
        lockAddress = getIntent().getStringExtra("lockAddress");
        hostCode = getIntent().getStringExtra("hostCode");
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_his_auth.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        timeDatas.add("1 小时");
        timeDatas.add("2 小时");
        timeDatas.add("3 小时");
        timeDatas.add("4 小时");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_his_auth:
                Intent intent = new Intent(ct, LockHistoryActivity.class);
                intent.putExtra("where", "temporary");
                intent.putExtra("lockAddress", lockAddress);
                startActivity(intent);
                break;
            case R.id.ll_time:
                // Preselects the entry whose text matches the one already shown, e.g. "3 小时" gives
                // index 2; with nothing chosen yet, or no match, index 0 is used.
                int select = 0;
                if (!TextUtils.isEmpty(tv_time.getText().toString())) {
                    for (int i = 0; i < timeDatas.size(); i++) {
                        if (timeDatas.get(i).equals(tv_time.getText().toString())) {
                            select = i;
                        }
                    }
                }
                new RadioButtonDialog(this).setData(timeDatas)
                        .setOnConfirmListener(data -> tv_time.setText(data))
                        .setSelectIndex(select)
                        .show();
                break;
            case R.id.tv_next:
                String time = tv_time.getText().toString().trim();
                String password = tv_password.getText().toString().trim();
                // Duration is checked before password, so when both are empty only the duration
                // prompt appears and nothing is sent.
                if (TextUtils.isEmpty(time)) {
                    CustomToast.INSTANCE.showToast(ct, "请选择有效时常");
                } else if (TextUtils.isEmpty(password)) {
                    CustomToast.INSTANCE.showToast(ct, "请输入开锁密码");
                } else {
                    temporaryAccredit(time, password);
                }
                break;
        }
    }

    /**
     * Builds the 22 + password-length byte payload and sends it; the result arrives later through
     * call, not as a return value.
     */
    private void temporaryAccredit(String time, String password) {
        showLoadingDialog();
        // Building and sending the frame runs off the UI thread; the loading dialog is closed when
        // a frame-type-2 reply or a status (offline, failed, succeeded) reaches the callback.
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel packageModel = new PackageModel();
            packageModel.setDeviceId(hostCode);
            packageModel.setUserId(SP_Utils.getString("usercode", ""));
            packageModel.setHeadType(0xC000);
            packageModel.setFrameType(2);
            byte[] pw = password.getBytes();
            // 0x16 is 22 bytes of fixed fields: flag (1), random digits (8), password length (1)
            // and three 4-byte times (12), so a 6-byte password gives a 28-byte array.
            int size = 0x16 + pw.length;
            byte[] bytes = new byte[size];
            bytes[0] = (byte) 2;

            // bytes[1-8]: 8 位随机数字
            StringBuilder str = new StringBuilder();
            SecureRandom random = new SecureRandom();
            // Each digit is 0-9 and encodes to one UTF-8 byte, so the eight characters fill
            // exactly bytes[1..8].
            for (int i = 0; i < 8; i++) {
                str.append(random.nextInt(10));
            }
            byte[] keys = null;
            try {
                keys = str.toString().getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int n = 0; n < 8; n++) {
                bytes[1 + n] = keys[n];
            }
            bytes[1 + 8] = (byte) pw.length;// 密码长度
            // Password bytes start at index 10, and every later offset shifts by pw.length; the
            // length byte keeps only the low 8 bits of pw.length.
            for (int n = 0; n < pw.length; n++) {
                bytes[10 + n] = pw[n];
            }

            Date curDate = new Date();
            // 当前时间（秒），连续写入两次
            long seconds = (curDate.getTime()) / 1000;
            byte[] times = NumberUtils.longToByte4re(seconds);
            // With a 6-byte password the start time fills indexes 16-19 and its copy 20-23.
            bytes[10 + pw.length] = times[0];
            bytes[11 + pw.length] = times[1];
            bytes[12 + pw.length] = times[2];
            bytes[13 + pw.length] = times[3];
            bytes[14 + pw.length] = times[0];
            bytes[15 + pw.length] = times[1];
            bytes[16 + pw.length] = times[2];
            bytes[17 + pw.length] = times[3];
            // 当前时间加上所选小时数（秒）
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            // Parsing the first character of "4 小时" adds 4 hours, so a start of 1,000,000 s gives
            // an end of 1,014,400 s.
            calendar.add(Calendar.HOUR, Integer.valueOf(time.substring(0, 1)));
            curDate = calendar.getTime();
            seconds = (curDate.getTime()) / 1000;
            byte[] times2 = NumberUtils.longToByte4re(seconds);

            // The end time fills the last four bytes, 24-27 for a 6-byte password, which is
            // exactly size - 4.
            bytes[18 + pw.length] = times2[0];
            bytes[19 + pw.length] = times2[1];
            bytes[20 + pw.length] = times2[2];
            bytes[21 + pw.length] = times2[3];

            packageModel.setData(bytes);
            packageModel.setPort(8);
            packageModel.setDeviceAddress(Integer.parseInt(shortAddress));
            packageModel.setLongAddress(lockAddress);
            packageModel.setDeviceType(0x0a);

            // PackageParse serializes the model into the outgoing frame, which is then sent to the
            // TCP endpoint in Constants.
            byte[] msgByte = PackageParse.initPackageWithModel(packageModel);
            NettyClientManager.manager().sendMsg(msgByte, Constants.TCP_URL);
        });
    }

    private void setToken(String time, String password) {
        // If the refresh succeeds, the send is repeated with the same time and password. If it
        // fails, the network error dialog is shown instead.
        RefreshTokenHelper tokenHelper = new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                temporaryAccredit(time, password);
            }

            @Override
            public void onFailed(int code) {
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        });
        tokenHelper.refreshAccessToken();
    }

    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel model) {
            byte[] bytes = model.getData();
            // An empty payload is ignored, so the loading dialog stays open until another reply or
            // status arrives.
            if (bytes.length == 0) {
                return;
            }
            int flag = bytes[0];
            // Any frame-type-2 reply closes the dialog, but a toast appears only for a two-byte
            // payload with flag 2; bytes[1] of 0x01 shows success, any other value failure.
            if (model.getFrameType() == 2) {
                dismissLoadingDialog();
                runOnUiThread(() -> {
                    if ((flag == 2) && bytes.length == 2) {
                        if (bytes[1] == 0x01) {
                            CustomToast.INSTANCE.showToast(ct, "成功");
                        } else {
                            CustomToast.INSTANCE.showToast(ct, "失败");
                        }
                    }
                });
            }
        }

        @Override
        public void onChange(int type) {
            runOnUiThread(() -> {
                // Status 2 (gateway offline), 3 (failure) and 4 (success) each close the dialog;
                // any other code leaves the screen unchanged.
                switch (type) {
                    case 2:
                        dismissLoadingDialog();
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        break;
                    case 3:
                        dismissLoadingDialog();
                        CustomToast.INSTANCE.showToast(ct, "失败");
                        break;
                    case 4:
                        dismissLoadingDialog();
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        break;
                }
            });
        }
    };


    /**
     * Writes x at index 0 in ByteBuffer's default big-endian order and returns the whole backing
     * array, so the next call overwrites an earlier result.
     */
    public static byte[] longToBytes(long x) {
        buffer.putLong(0, x);
        return buffer.array();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the application-wide callback list from calling into this activity
        // after it is destroyed.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
