/*
 * Runs an air-conditioner remote screen: it downloads the IR code set for the remote id passed in
 * the intent, restores that remote's last saved state, and turns each button tap into a change on
 * a KKACManagerV2 state followed by an IR send. Patterns are not emitted by the phone; sendPattern
 * packs the carrier frequency and the pattern into a PackageModel and sends it through the Netty
 * client to the device named by infraredCode. Power, mode up/down and temperature taps go through
 * the handler: each such tap cancels any pending message and schedules a new one a second later.
 * The state is saved per remote in onStop and read back after the code set loads, and gateway
 * results arrive through the registered callback.
 */
package com.zendavo.nulle.activity.infrared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.infrared.utils.TipsUtil;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;

import java.util.Arrays;
import java.util.List;

/**
 * 功能：空调遥控器控制界面
 * 1、获取空调遥控器红外码库
 * 2、切换空调模式
 * 3、上次控制空调状态
 */
public class AirActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AirActivity";
    private Vibrator vibrator;

    private ImageView iv_model, iv_speed, iv_wind;
    private TextView mTvModelName, mTvSpeedName, mTvWindName;
    private LinearLayout ll_model, ll_speed, ll_wind;
    private TextView tv_modelup, tv_modeldown;
    private RelativeLayout rl_onoff;
    private TextView tv_wenup, tv_wendown;
    private TextView tv_wen;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private String teleController;
    private String infraredCode;
    private String brand;

    /**
     * Handles the delayed messages queued by onClick: what 1 toggles power, 2 and 3 step the mode,
     * and any other value (the temperature taps use 4 and 5) changes nothing here because the
     * temperature was already changed on tap; every message then refreshes the panel and sends the
     * current state as IR.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read when the message runs, not when the button was tapped, so several quick taps
            // that cancel each other's messages move the mode only one step.
            int curModelType = mKKACManager.getCurModelType();//获取当前工作模式（制冷、制热等）
            switch (msg.what) {
                case 1:
                    mKKACManager.changePowerState();
                    break;
                // The up key cycles 0→3→2→4→1→0, e.g. cooling (0) goes to fan (3); a mode outside
                // 0–4 is left unchanged but is still sent.
                case 2://向上调节红外工作模式
                    if (curModelType == 0) {//制冷模式  按下加号时，向上调节到送风模式
                        mKKACManager.changeACTargetModel(3);
                    } else if (curModelType == 1) {//制热模式  按下加号时，向上调节到制冷模式
                        mKKACManager.changeACTargetModel(0);
                    } else if (curModelType == 4) {//除湿模式  按下加号时，向上调节到制热模式
                        mKKACManager.changeACTargetModel(1);
                    } else if (curModelType == 2) {//自动模式  按下加号时，向上调节到除湿模式
                        mKKACManager.changeACTargetModel(4);
                    } else if (curModelType == 3) {//送风模式  按下加号时，向上调节到自动模式
                        mKKACManager.changeACTargetModel(2);
                    }
                    break;
                // The down key walks the same cycle in reverse, 0→1→4→2→3→0, so one up followed
                // later by one down returns to the starting mode.
                case 3://向下调节红外工作模式
                    if (curModelType == 0) {//制冷模式  按下减号时，向下调节到制热模式
                        mKKACManager.changeACTargetModel(1);
                    } else if (curModelType == 1) {//制热模式  按下减号时，向下调节到除湿模式
                        mKKACManager.changeACTargetModel(4);
                    } else if (curModelType == 4) {//除湿模式  按下减号时，向下调节到自动模式
                        mKKACManager.changeACTargetModel(2);
                    } else if (curModelType == 2) {//自动模式  按下减号时，向下调节到送风模式
                        mKKACManager.changeACTargetModel(3);
                    } else if (curModelType == 3) {//送风模式  按下减号时，向下调节到制冷模式
                        mKKACManager.changeACTargetModel(0);
                    }
                    break;
                default:
                    break;
            }
            updatePanel();
            sendIr();
        }
    };
    /**
     * Holds the whole AC state (power, mode, temperature, speed, wind); every button reads and
     * changes it, and each IR pattern is generated from it.
     */
    private KKACManagerV2 mKKACManager = new KKACManagerV2();
    /**
     * Stays null until the code set download succeeds; onClick ignores taps while it is null.
     */
    private IrData mIrData;
    /**
     * Carrier frequency of the loaded code set, sent as the first four bytes of each payload.
     */
    private int fre;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_air);
        // Registered here and unregistered in onDestroy, so gateway results reach this screen only
        // while it exists.
        MyApplication.MyCallBack.getInstance().register(call);
        TitleUtils.setStatusTextColor(true, this);
        // infraredCode selects the device the packets are addressed to; teleController selects the
        // code set and is also the suffix of the key the state is saved under.
        infraredCode = getIntent().getStringExtra("infraredCode");//红外主机编码
        teleController = getIntent().getStringExtra("teleController");//红外码库值
        brand = getIntent().getStringExtra("brand");//品牌
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(brand);
        tv_wen = findViewById(R.id.tv_wen);
        ll_model = findViewById(R.id.ll_model);
        ll_speed = findViewById(R.id.ll_speed);
        ll_wind = findViewById(R.id.ll_wind);

        iv_model = findViewById(R.id.iv_model);
        iv_speed = findViewById(R.id.iv_speed);
        iv_wind = findViewById(R.id.iv_wind);

        tv_modelup = findViewById(R.id.tv_modelup);
        tv_modeldown = findViewById(R.id.tv_modeldown);

        rl_onoff = findViewById(R.id.rl_onoff);

        tv_wenup = findViewById(R.id.tv_wenup);
        tv_wendown = findViewById(R.id.tv_wendown);


        mTvModelName = findViewById(R.id.tv_model_name);
        mTvSpeedName = findViewById(R.id.tv_speed_name);
        mTvWindName = findViewById(R.id.tv_wind_name);
    }

    @Override
    public void initData() {
        // Back only closes the screen; the state is still saved by onStop on the way out.
        rl_back.setOnClickListener(view -> finish());
        ll_model.setOnClickListener(this);
        ll_speed.setOnClickListener(this);
        ll_wind.setOnClickListener(this);
        rl_onoff.setOnClickListener(this);
        tv_modelup.setOnClickListener(this);
        tv_modeldown.setOnClickListener(this);
        tv_wenup.setOnClickListener(this);
        tv_wendown.setOnClickListener(this);
        // Started after all listeners are attached; until it succeeds, taps only vibrate.
        searchACRemote();
    }

    /**
     * 获取空调遥控器红外码库并恢复之前的状态,如果没有就是初始状态
     */
    private void searchACRemote() {
        // The result arrives asynchronously; only the first entry of the returned list is used,
        // and its frequency, ids and extensions configure the manager before the saved state is
        // applied.
        KookongSDK.getIRDataById(teleController, 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String tag, IrDataList iRDataList) {
                List<IrData> insts = iRDataList.getIrDataList();
                mIrData = insts.get(0);
                fre = mIrData.fre;
                //初始化空调参数
                mKKACManager.initIRData(mIrData.rid, mIrData.exts, null);
                //读取之前存储的状态 (kept per remote, see onStop)
                String acState = DataStoreUtil.i().getString("AC_STATE" + teleController, "");
                mKKACManager.setACStateV2FromString(acState);
                //更新显示状态
                updatePanel();
            }

            @Override
            public void onFail(Integer code, String errorMsg) {
                // Codes -3 and -2 get local messages; any other code shows the SDK's own message
                // unchanged.
                if (code == -3) {
                    errorMsg = "下载的遥控器超过了套数限制";
                } else if (code == -2) {
                    errorMsg = "设备总数超过了授权的额度";
                }
                TipsUtil.toast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * Called after loading, at the end of every tap and after every handler message, so the views
     * follow the state.
     */
    private void updatePanel() {

        // Power state 1 is treated as off: only the temperature shows a placeholder, while the
        // mode, speed and wind views keep whatever they last showed.
        if (mKKACManager.getPowerState() == 1) {//关机状态
            tv_wen.setText("——℃");

        } else {
            updateTmp();
            updateModel();
            updateSpeed();
            updateWind();
        }

    }

    /**
     * 设置温度
     */
    private void updateTmp() {
        if (mKKACManager.isTempCanControl()) {
            tv_wen.setText(mKKACManager.getCurTemp() + "℃");
        } else {
            tv_wen.setText("NA");
        }
    }

    /**
     * 设置模式
     */
    private void updateModel() {
        switch (mKKACManager.getCurModelType()) {
            case 0:
                iv_model.setImageResource(R.drawable.mode_cold);
                mTvModelName.setText("制冷");
                break;
            case 1:
                iv_model.setImageResource(R.drawable.mode_hot);
                mTvModelName.setText("制热");
                break;
            case 2:
                iv_model.setImageResource(R.drawable.auto);
                mTvModelName.setText("自动");
                break;
            case 3:
                iv_model.setImageResource(R.drawable.mode_wind);
                mTvModelName.setText("送风");
                break;
            case 4:
                iv_model.setImageResource(R.drawable.mode_wet);
                mTvModelName.setText("除湿");
                break;
            default:
                break;
        }
    }

    /**
     * 设置风速
     */
    private void updateSpeed() {
        // When speed cannot be controlled in the current mode, the icon and label are left as they
        // were.
        if (mKKACManager.isWindSpeedCanControl()) {
            switch (mKKACManager.getCurWindSpeed()) {
                case 0:
                    iv_speed.setImageResource(R.drawable.auto);
                    mTvSpeedName.setText("风量自动");
                    break;
                case 1:
                    iv_speed.setImageResource(R.drawable.wind_1);
                    mTvSpeedName.setText("风量低");
                    break;
                case 2:
                    iv_speed.setImageResource(R.drawable.wind_2);
                    mTvSpeedName.setText("风量中");
                    break;
                case 3:
                    iv_speed.setImageResource(R.drawable.wind_3);
                    mTvSpeedName.setText("风量高");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置风向
     */
    private void updateWind() {
        ACStateV2.UDWindDirectType curUDDirectType = mKKACManager.getCurUDDirectType();

        // ONLY_SWING hides the wind block; ONLY_FIX, and FULL with direction 0, show it as swing;
        // FULL with any other direction shows the fixed icon.
        switch (curUDDirectType) {
            case UDDIRECT_ONLY_SWING:
                ll_wind.setVisibility(View.GONE);
                break;
            case UDDIRECT_ONLY_FIX:
                ll_wind.setVisibility(View.VISIBLE);
                iv_wind.setImageResource(R.drawable.auto);
                mTvWindName.setText("扫风");
                break;
            case UDDIRECT_FULL:
                if (mKKACManager.getCurUDDirect() == 0) {//风向自动
                    ll_wind.setVisibility(View.VISIBLE);
                    iv_wind.setImageResource(R.drawable.auto);
                    mTvWindName.setText("扫风");
                } else {
                    ll_wind.setVisibility(View.VISIBLE);
                    iv_wind.setImageResource(R.drawable.hand);
                    mTvWindName.setText("下");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Vibrates on every tap, even one that is then ignored.
        vibrator.vibrate(100);
        // No state is changed until both the AC state and the code set are available.
        if (mKKACManager.stateIsEmpty() || mIrData == null) {
            return;
        }

        switch (v.getId()) {
            // Mode, speed and wind taps change the state and send IR at once, without the
            // one-second delay used by the handler.
            case R.id.ll_model: //调整模式
                if (mKKACManager.getPowerState() == 1) {
                    //关机状态下不做处理
                    return;
                }
                mKKACManager.changeACModel();
                sendIr();
                break;
            case R.id.ll_speed: //调整风速
                if (mKKACManager.getPowerState() == 1) {
                    return;
                }
                if (!mKKACManager.isWindSpeedCanControl()) {
                    TipsUtil.toast(getApplicationContext(), "该模式下风速不能调节");
                    return;
                } else {
                    mKKACManager.changeWindSpeed();
                    sendIr();
                }
                break;
            case R.id.ll_wind: //调整风向
                if (mKKACManager.getPowerState() == 1) {
                    return;
                }
                // Swing is toggled only for type FULL; the two other types are rejected with a
                // toast.
                if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {//不可调节
                    TipsUtil.toast(ct, "没有风向可调节");
                    return;
                }
                if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {//不可调节
                    TipsUtil.toast(ct, "扫风键不可用");
                    return;
                }
                mKKACManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                sendIr();
                break;
            // Power is not toggled here but when the delayed message runs; clearing all pending
            // messages first means two taps within a second toggle only once, and it also drops
            // any pending mode or temperature send.
            case R.id.rl_onoff:
                handler.removeCallbacksAndMessages(null);
                Message mMsg = Message.obtain();
                mMsg.what = 1;
                handler.sendMessageDelayed(mMsg, 1000);
                break;
            case R.id.tv_modeldown:
                if (mKKACManager.getPowerState() == 1) {
                    return;
                } else {
                    handler.removeCallbacksAndMessages(null);
                    Message mMsg1 = Message.obtain();
                    mMsg1.what = 3;
                    handler.sendMessageDelayed(mMsg1, 1000);
                }
                break;
            case R.id.tv_modelup:
                if (mKKACManager.getPowerState() == 1) {
                    return;
                } else {
                    handler.removeCallbacksAndMessages(null);
                    Message mMsg2 = Message.obtain();
                    mMsg2.what = 2;
                    handler.sendMessageDelayed(mMsg2, 1000);
                }
                break;
            // The temperature changes on each tap so the display updates at once, while the IR
            // send waits a second after the last tap; three quick taps send one code carrying the
            // temperature after all three steps.
            case R.id.tv_wendown: //调整温度
                if (mKKACManager.getPowerState() == 1) {
                    return;
                }
                if (!mKKACManager.isTempCanControl()) {
                    TipsUtil.toast(getApplicationContext(), "在该模式下温度不能调节");
                    return;
                }
                mKKACManager.decreaseTmp();
                handler.removeCallbacksAndMessages(null);
                Message mMsg4 = Message.obtain();
                mMsg4.what = 5;
                handler.sendMessageDelayed(mMsg4, 1000);
                break;
            case R.id.tv_wenup:
                if (mKKACManager.getPowerState() == 1) {
                    return;
                }
                if (!mKKACManager.isTempCanControl()) {
                    TipsUtil.toast(getApplicationContext(), "在该模式下温度不能调节");
                    return;
                }
                mKKACManager.increaseTmp();
                handler.removeCallbacksAndMessages(null);
                Message mMsg3 = Message.obtain();
                mMsg3.what = 4;
                handler.sendMessageDelayed(mMsg3, 1000);
                break;
            default:
                break;
        }
        // Runs after each branch that did not return early, showing the state already changed
        // above.
        updatePanel();
    }

    /**
     * 发送红外码
     */
    private void sendIr() {
        // Generated from the manager's current state, so it reflects every change made before this
        // call.
        int[] ACIRPatternIntArray = mKKACManager.getACIRPatternIntArray();
        Log.d("IRPattern", Arrays.toString(ACIRPatternIntArray));
        sendPattern(ACIRPatternIntArray);
    }

    private void sendPattern(int[] ACIRPatternIntArray) {
        // Packing and sending run on the network executor, off the UI thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId(infraredCode);
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(49152);
            model.setFrameType(2);
            model.setPort(8);
            model.setDeviceAddress(0);
            model.setDeviceType(2561);
            //数据：先是载波频率，后面依次是红外码，每个值4字节
            int count = ACIRPatternIntArray.length;
            byte[] bytes = new byte[(count + 1) * 4];
            // Inside the lambda, this is the activity, so this.fre is the int field, while the
            // local fre holds its four bytes.
            byte[] fre = toByteArray(this.fre);
            System.arraycopy(fre, 0, bytes, 0, fre.length);
            for (int i = 0; i < count; i++) {
                byte[] bytedata = toByteArray(ACIRPatternIntArray[i]);
                System.arraycopy(bytedata, 0, bytes, (i + 1) * 4, bytedata.length);
            }
            model.setData(bytes);

            byte[] buffer = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(buffer, Constants.TCP_URL);
        });
    }

    /**
     * Big-endian, most significant byte first: 1000 (0x000003E8) becomes 00 00 03 E8; negative
     * values keep their two's-complement bytes.
     */
    private byte[] toByteArray(int value) {
        byte[] temp = new byte[4];
        temp[0] = (byte) ((value >> 24) & 0xFF);
        temp[1] = (byte) ((value >> 16) & 0xFF);
        temp[2] = (byte) ((value >> 8) & 0xFF);
        temp[3] = (byte) (value & 0xFF);
        return temp;
    }

    @Override
    protected void onPause() {
        // The manager is notified before the superclass call, both on pause and on resume.
        mKKACManager.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mKKACManager.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        //获取当前状态
        String acStateV2InString = mKKACManager.getACStateV2InString();
        //存储当前状态
        DataStoreUtil.i().putString("AC_STATE" + teleController, acStateV2InString);

        super.onStop();
    }

    /**
     * Receives gateway results: onData ignores packets, and onChange shows a toast for types 2, 3
     * and 4 only, ignoring any other type.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel msg) {

        }

        @Override
        public void onChange(int type) {
            // The toast is posted with runOnUiThread so it runs on the main thread whichever
            // thread calls onChange.
            runOnUiThread(() -> {
                switch (type) {
                    case 3:
                        CustomToast.INSTANCE.showToast(ct, "控制失败");
                        break;
                    case 4:
                        CustomToast.INSTANCE.showToast(ct, "控制成功");
                        break;
                    case 2:
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        break;
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the callback added in setContentLayout so the app-wide registry stops calling
        // into this finished activity.
        MyApplication.MyCallBack.getInstance().unRegister(call);
        super.onDestroy();
    }
}
