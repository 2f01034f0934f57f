/*
 * Drives one lock device through a gateway: the addresses and host code come from the launching
 * intent, a status query goes out as soon as the screen starts, and taps build command frames.
 * Each frame is built and sent on the network executor through the Netty client, while replies
 * arrive asynchronously on the registered callback. The three flags isLock, isOpenVoice and
 * isOpenAlarm are shared state. The command builders read them to choose an opcode, and the reply
 * handler writes them along with the matching icons. Frame type 3 carries the status query and its
 * reply, and frame type 2 carries commands and their confirmations.
 */
package com.zendavo.nulle.activity.device.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.view.AbnormalDialog1;

public class LockManageActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private RelativeLayout rl_more;
    private ImageView iv_open;
    private ImageView iv_voice;
    private ImageView iv_alarm;
    private ImageView iv_authorization;
    private ImageView iv_lock;
    private ImageView img_energy;

    /**
     * Read from the "longAddress" extra but forwarded to the other lock screens under the
     * "lockAddress" key; it is set as the long address of every frame.
     */
    private String lockAddress;
    /**
     * Must hold a decimal integer string, because every frame builder passes it to
     * Integer.parseInt for the device address.
     */
    private String shortAddress;
    private String hostCode;

    /**
     * These defaults stand only until a frame type 3 status reply overwrites them. isLock picks
     * opcode 0x05 or 0x04 and the dialog label, isOpenVoice picks the on/off byte, and isOpenAlarm
     * decides whether the alarm button reacts at all.
     */
    private boolean isLock = true;
    private boolean isOpenVoice = false;
    private boolean isOpenAlarm = false;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock);
        TitleUtils.setStatusTextColor(true, this);
        // The callback is registered as the layout is set, before initData sends the status query,
        // so that query's reply can be delivered; it is paired with unRegister in onDestroy.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        rl_more = findViewById(R.id.rl_more);
        iv_open = findViewById(R.id.iv_open);
        iv_voice = findViewById(R.id.iv_voice);
        iv_alarm = findViewById(R.id.iv_alarm);
        iv_authorization = findViewById(R.id.iv_authorization);
        iv_lock = findViewById(R.id.iv_lock);
        img_energy = findViewById(R.id.img_energy);
        // getStringExtra returns null for a missing extra, and a null shortAddress makes parseInt
        // throw inside the network task, so no frame is sent.
        lockAddress = getIntent().getStringExtra("longAddress");
        shortAddress = getIntent().getStringExtra("shortAddress");
        hostCode = getIntent().getStringExtra("hostCode");
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        rl_more.setOnClickListener(this);
        iv_open.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_authorization.setOnClickListener(this);
        iv_lock.setOnClickListener(this);

        // Runs after the listeners are attached, so the icons and flags are refreshed from the
        // device's reply instead of staying at the field defaults.
        searchDeviceType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_more:
                startActivity(new Intent(ct, SettingActivity.class)
                        .putExtra("lockAddress", lockAddress)
                        .putExtra("hostCode", hostCode)
                        .putExtra("shortAddress", shortAddress)
                );
                break;
            case R.id.iv_open:
                showDialog("lock");
                break;
            case R.id.iv_voice:
                voice();
                break;
            case R.id.iv_alarm:
                // The tap does nothing unless a status reply has reported an active alarm (data[1]
                // non-zero), so the clear-alarm dialog is only offered while the alarm is on.
                if (isOpenAlarm) {
                    AbnormalDialog1.Builder builder = new AbnormalDialog1.Builder(ct);
                    LinearLayout edittext = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
                    EditText passwordInput = edittext.findViewById(R.id.input);
                    passwordInput.setHint("请输入密码");
                    builder.setContentView(edittext);
                    builder.setSet("解除警报");
                    builder.setTitle("");
                    builder.setPositiveButton(getResources().getString(R.string.center),
                            (dialog, which) -> dialog.dismiss());
                    // In this dialog the positive button only closes it; the negative button,
                    // labelled from R.string.ok, reads the password and sends the command.
                    builder.setNegativeButton(getResources().getString(R.string.ok),
                            (dialog, which) -> {
                                String newContent = passwordInput.getText().toString().trim();
                                // The input is trimmed first, so blank or whitespace-only input
                                // shows a toast and sends nothing; the dialog closes in both
                                // cases.
                                if (!TextUtils.isEmpty(newContent)) {
                                    alarm(newContent);
                                } else {
                                    CustomToast.INSTANCE.showToast(ct, "请输入密码");
                                }
                                dialog.dismiss();
                            });
                    builder.create().show();
                }
                break;
            case R.id.iv_authorization:
                startActivity(new Intent(ct, TemporaryAuthorizationActivity.class)
                        .putExtra("lockAddress", lockAddress)
                        .putExtra("hostCode", hostCode)
                        .putExtra("shortAddress", shortAddress)
                );
                break;
            case R.id.iv_lock:
                AbnormalDialog1.Builder builder = new AbnormalDialog1.Builder(ct);
                LinearLayout edittext = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
                EditText passwordInput = edittext.findViewById(R.id.input);
                passwordInput.setHint("请输入密码");
                builder.setContentView(edittext);
                // The label follows isLock so that it names the action switchForcedLock will
                // encode: 0x05 while locked, 0x04 while unlocked.
                builder.setSet(isLock?"解除锁定":"强制锁定");
                builder.setTitle("");
                builder.setPositiveButton(getResources().getString(R.string.center),
                        (dialog, which) -> dialog.dismiss());
                builder.setNegativeButton(getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            String newContent = passwordInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(newContent)) {
                                switchForcedLock(newContent);
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "请输入密码");
                            }
                            dialog.dismiss();
                        });
                builder.create().show();
                break;
        }
    }

    /**
     * Holds the builder from the latest showDialog call; each call replaces it.
     */
    private AbnormalDialog1.Builder abuilder;
    /**
     * A command is sent only when action is "lock". Any other value closes the dialog without
     * sending.
     */
    private void showDialog(String action) {
        abuilder = new AbnormalDialog1.Builder(ct);
        LinearLayout edittext = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
        EditText passwordInput = edittext.findViewById(R.id.input);
        passwordInput.setHint("请输入密码");
        abuilder.setContentView(edittext);
        abuilder.setSet("开启门锁");
        abuilder.setTitle("");
        abuilder.setPositiveButton(getResources().getString(R.string.center),
                (dialog, which) -> dialog.dismiss());
        abuilder.setNegativeButton(getResources().getString(R.string.ok),
                (dialog, which) -> {
                    String newContent = passwordInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(newContent)) {
                        if ("lock".equals(action)) {
                            openLock(newContent);
                        }
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "请输入密码");
                    }
                    dialog.dismiss();
                });
        abuilder.create().show();
    }

    private void searchDeviceType() {
        // The loading dialog is dismissed when a frame type 2 or 3 reply comes back to onData, or
        // a status (offline, failed, succeeded) to onChange.
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            // The two-zero-byte payload with frame type 3 is the status query; its reply is
            // decoded by the frameType 3 branch of onData.
            model.setFrameType(3);
            model.setData(new byte[]{0x00, 0x00});
            model.setPort(0x08);
            // The address is parsed on the executor thread, so a NumberFormatException ends the
            // task there and the loading dialog stays until some reply or status arrives.
            model.setDeviceAddress(Integer.parseInt(shortAddress));
            model.setLongAddress(lockAddress);
            model.setDeviceType(10);
            byte[] bytes = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(bytes, Constants.TCP_URL);
        });
    }

    /**
     * Sends the forced-lock toggle. Layout: opcode, one length byte, the password bytes from the
     * platform default charset, then a trailing 0x00. For example, password "1234" while isLock is
     * true gives {0x05, 0x04, '1', '2', '3', '4', 0x00}, seven bytes.
     */
    private void switchForcedLock(String content) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(2);
            byte[] bytes = content.getBytes();
            byte[] sendData = new byte[bytes.length + 3];
            sendData[0] = (byte) (isLock ? 0x05 : 0x04);
            // Only the low 8 bits of the byte count fit in this field, so the length byte agrees
            // with the array only for passwords of up to 255 bytes.
            sendData[1] = (byte) bytes.length;
            for (int i = 0; i < bytes.length; i++) {
                sendData[i + 2] = bytes[i];
            }
            // The new array is already zero-filled; this sets the terminator at index length+2,
            // just after the password.
            sendData[bytes.length+2] = 0x00;
            model.setData(sendData);
            model.setPort(0x08);
            model.setDeviceAddress(Integer.parseInt(shortAddress));
            model.setLongAddress(lockAddress);
            model.setDeviceType(10);
            byte[] result = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(result, Constants.TCP_URL);
        });
    }

    /**
     * Unlike the other password commands, this payload has a two-byte prefix, 0x00 then 0x01, and
     * no trailing zero. For example, "1234" gives {0x00, 0x01, 0x04, '1', '2', '3', '4'}. The
     * reply comes back with code 0x00, and its result is in data[2].
     */
    private void openLock(String content) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(2);
            byte[] bytes = content.getBytes();
            byte[] sendData = new byte[bytes.length + 3];
            sendData[0] = (byte) 0x00;
            sendData[1] = (byte) 0x01;
            sendData[2] = (byte) bytes.length;
            for (int i = 0; i < bytes.length; i++) {
                sendData[i + 3] = bytes[i];
            }
            model.setData(sendData);
            model.setPort(0x08);
            model.setDeviceAddress(Integer.parseInt(shortAddress));
            model.setLongAddress(lockAddress);
            model.setDeviceType(10);
            byte[] result = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(result, Constants.TCP_URL);
        });
    }

    private void voice() {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(2);
            // Asks for the opposite of the current voice state: with isOpenVoice false the payload
            // is {0x07, 0x01, 0}. The flag itself is only flipped when a confirming 0x07 reply
            // arrives.
            byte[] bytes = new byte[]{0x07, (byte) (!isOpenVoice ? 0x01 : 0x00), 0};
            model.setData(bytes);
            model.setPort(0x08);
            model.setDeviceAddress(Integer.parseInt(shortAddress));
            model.setLongAddress(lockAddress);
            model.setDeviceType(10);
            byte[] result = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(result, Constants.TCP_URL);
        });
    }

    private void alarm(String newContent) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(hostCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(2);
            // Same layout as the forced-lock payload, with fixed opcode 0x06. For example, "99"
            // gives {0x06, 0x02, '9', '9', 0x00}.
            byte[] bytes = newContent.getBytes();
            byte[] sendData = new byte[bytes.length + 3];
            sendData[0] = (byte) 0x06;
            sendData[1] = (byte) bytes.length;
            for (int i = 0; i < bytes.length; i++) {
                sendData[i + 2] = bytes[i];
            }
            sendData[bytes.length+2] = 0x00;
            model.setData(sendData);
            model.setPort(0x08);
            model.setDeviceAddress(Integer.parseInt(shortAddress));
            model.setLongAddress(lockAddress);
            model.setDeviceType(10);
            byte[] result = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(result, Constants.TCP_URL);
        });
    }

    /**
     * Receives gateway statuses through onChange and decoded frames through onData for as long as
     * it stays registered; both paths switch to the UI thread before touching views or toasts.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack(){
        @Override
        public void onChange(int result) {
            runOnUiThread(() -> {
                // Only results 2, 3 and 4 close the loading dialog, each with its own toast; any
                // other value leaves the dialog showing.
                switch (result) {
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
        @Override
        public void onData(PackageModel model) {
            final byte[] data = model.getData();
            // An empty payload is dropped before data[0] is read, which also leaves the loading
            // dialog open.
            if (data.length == 0) {
                return;
            }
            final byte code = data[0];
            if (model.getFrameType() == 2) {
                dismissLoadingDialog();
                runOnUiThread(() -> {
                    // Code 0x00 confirms the open-lock command. The result byte is data[2], and a
                    // reply shorter than three bytes closes the loading dialog without any toast.
                    if (code == 0x00) {
                        if (data.length >= 3) {
                            if (data[2] == 0x01) {
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "开锁失败");
                            }
                        }
                    } else if (code == 0x04) {
                        // Confirmations for codes 0x04, 0x05, 0x07 and 0x06 must be exactly two
                        // bytes, with data[1] == 0x01 meaning success; any other length gives no
                        // toast and no state change.
                        if (data.length == 2) {
                            if (data[1] == 0x01) {
                                // Code 0x04 (sent while unlocked) succeeding means the lock is now
                                // forced, so the flag and the icon switch to the locked state, and
                                // the next tap sends 0x05.
                                isLock = true;
                                iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.btn_mustlock));
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "失败");
                            }
                        }
                    } else if (code == 0x05) {
                        if (data.length == 2) {
                            if (data[1] == 0x01) {
                                isLock = false;
                                iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.btn_unmustlock));
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "失败");
                            }
                        }
                    } else if (code == 0x07) {
                        if (data.length == 2) {
                            if (data[1] == 0x01) {
                                // The device does not report the new voice state, so on success
                                // the local flag is inverted and the icon follows it.
                                isOpenVoice = !isOpenVoice;
                                if (isOpenVoice) {
                                    iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.btn_sound));
                                } else {
                                    iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.btn_mute));
                                }
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "失败");
                            }
                        }
                    } else if (code == 0x06) {
                        if (data.length == 2) {
                            if (data[1] == 0x01) {
                                // After a confirmed alarm clear the flag ends up false, so the
                                // branch below shows btn_allclear and later taps on the alarm
                                // button are ignored.
                                isOpenAlarm = false;
                                if (isOpenAlarm) {
                                    iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.btn_alert));
                                } else {
                                    iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.btn_allclear));
                                }
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "失败");
                            }
                        }
                    }
                });
            } else if (model.getFrameType() == 3) {
                dismissLoadingDialog();
                runOnUiThread(() -> {
                    if (code == 0x00) {
                        // The status reply uses five bytes: code 0x00, then alarm, lock and voice
                        // flags (zero means off), then the battery level. Any length that is not a
                        // multiple of 5 is ignored; a 10-byte reply passes, but only its first
                        // five bytes are read.
                        if (data.length % 5 != 0) {
                            return;
                        }
                        if (data[1] == 0x00) {
                            isOpenAlarm = false;
                            iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.btn_allclear));
                        } else {
                            isOpenAlarm = true;
                            iv_alarm.setImageDrawable(getResources().getDrawable(R.drawable.btn_alert));
                        }
                        if (data[2] == 0x00) {
                            isLock = false;
                            iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.btn_unmustlock));
                        } else {
                            isLock = true;
                            iv_lock.setImageDrawable(getResources().getDrawable(R.drawable.btn_mustlock));
                        }
                        if (data[3] == 0x00) {
                            isOpenVoice = false;
                            iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.btn_mute));
                        } else {
                            isOpenVoice = true;
                            iv_voice.setImageDrawable(getResources().getDrawable(R.drawable.btn_sound));
                        }

                        // The byte is signed, so values 128 to 255 arrive negative and fall into
                        // the lowest band. Bands: up to 10 gives electricity0, 35 gives
                        // electricity2, 100 gives electricity5. Values 101 to 127 match no band
                        // and leave the icon unchanged.
                        byte b = data[4];
                        if (b <= 10) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity0));
                        } else if (b > 10 && b <= 20) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity1));
                        } else if (b > 20 && b <= 40) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity2));
                        } else if (b > 40 && b <= 60) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity3));
                        } else if (b > 60 && b <= 80) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity4));
                        } else if (b > 80 && b <= 100) {
                            img_energy.setImageDrawable(getResources().getDrawable(R.drawable.electricity5));
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in setContentLayout, so later replies are
        // no longer passed to this callback.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }
}
