/*
 * A screen for creating a radio-frequency device: the user sets a name through a dialog, an icon
 * through SelectRFIconActivity (request 1) and a gateway through SetHostActivity (request 2).
 * bt_study then checks these and sends a 20-byte creation packet over Netty on a background
 * thread. The reply comes back asynchronously through an application-wide callback, which is
 * registered in setContentLayout and unregistered in onDestroy. The fields icon and hostIndex link
 * the pickers to the sender, and -1 means a choice is not yet made.
 */
package com.zendavo.nulle.activity.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.sightmodel.SetHostActivity;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.view.AbnormalDialog1;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AddRadioFrequencyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private LinearLayout ll_name;
    private TextView tv_name, tv_host;
    private ImageView iv_add, iv_mp;
    private Button bt_study, bt_manager;

    /**
     * Rebuilt on each showDialog call, so each dialog starts from the current tv_name text.
     */
    private AbnormalDialog1.Builder dialogBuilder;

    /**
     * Indexed by the icon number that SelectRFIconActivity returns, so the valid values are 0 to
     * 2.
     */
    private int[] rfIcon1 = {R.drawable.euq_rfpbtn_white, R.drawable.euq_rfdoor_white, R.drawable.euq_rfsmock_white};

    /**
     * The same number also goes into byte 1 of the packet payload.
     */
    private int icon = -1; //-1表示没有设置图标
    /**
     * An index into hosts, which is set only from the SetHostActivity result.
     */
    private int hostIndex = -1; //-1表示没有设置网关

    private List<Host> hosts;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.addradiofrequency_activity);
        TitleUtils.setStatusTextColor(true, this);
        // The call field is initialized at construction, so it already exists when it is
        // registered here.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);

        ll_name = findViewById(R.id.ll_name);
        tv_name = findViewById(R.id.tv_name);

        tv_host = findViewById(R.id.tv_host);

        iv_add = findViewById(R.id.iv_add);
        iv_mp = findViewById(R.id.iv_mp);

        bt_study = findViewById(R.id.bt_study);
        bt_manager = findViewById(R.id.bt_manager);
    }

    @Override
    public void initData() {

        rl_back.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        tv_host.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_mp.setOnClickListener(this);
        bt_study.setOnClickListener(this);
        bt_manager.setOnClickListener(this);

        // Loaded once. hostIndex points into this list, so it must not be reloaded
        // between selection and sending.
        hosts = DataSupport.findAll(Host.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_name:
                showDialog();
                break;
            case R.id.tv_host:
                // Both tv_host and iv_mp open the same gateway picker, and this guard keeps it
                // from opening when there are no gateways to index.
                if (hosts.size() > 0) {
                    startActivityForResult(new Intent(ct, SetHostActivity.class), 2);
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }
                break;
            case R.id.iv_add:
                startActivityForResult(new Intent(ct, SelectRFIconActivity.class), 1);
                break;
            case R.id.iv_mp:
                if (hosts.size() > 0) {
                    startActivityForResult(new Intent(ct, SetHostActivity.class), 2);
                } else {
                    CustomToast.INSTANCE.showToast(ct, "请先添加网关");
                }
                break;
            case R.id.bt_study:
                // The checks run in this order: name present, at most six characters, icon chosen,
                // gateway chosen. The first one that fails shows a toast, and nothing is sent.
                String tag = tv_name.getText().toString().trim();
                if(TextUtils.isEmpty(tag)){
                    CustomToast.INSTANCE.showToast(ct, "请先设置名称");
                }else{
                    // Six characters keep the name within the 18-byte field in createRF. Under
                    // UTF-8, six CJK characters take 6 × 3 = 18 bytes.
                    if(tag.length()>6){
                        CustomToast.INSTANCE.showToast(ct, "射频名称过长");
                    }else{
                        if(icon == -1){
                            CustomToast.INSTANCE.showToast(ct, "请先选择图标");
                        }else{
                            if(hostIndex == -1){
                                CustomToast.INSTANCE.showToast(ct, "请先选择网关");
                            }else{
                                // The selected gateway's host_code becomes the packet's device id.
                                createRF(hosts.get(hostIndex).getHost_code(),tag);
                            }
                        }
                    }
                }
                break;
            case R.id.bt_manager:
                startActivity(new Intent(ct, RadioFrequencyActivity.class));
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        dialogBuilder = new AbnormalDialog1.Builder(ct);
        LinearLayout view = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
        final EditText editText = view.findViewById(R.id.input);
        // The input is pre-filled with the current name, and the cursor is placed at its end.
        editText.setText(tv_name.getText().toString().trim());
        editText.setSelection(tv_name.getText().toString().trim().length());
        dialogBuilder.setContentView(view);
        dialogBuilder.setSet("设置昵称");
        dialogBuilder.setTitle("设置设备昵称");
        // The positive button only closes the dialog; the name is applied only by the negative
        // button's listener below.
        dialogBuilder.setPositiveButton(getResources().getString(R.string.center),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = editText.getText().toString().trim();
                        // An empty entry keeps the previous name, and the dialog still closes.
                        if (TextUtils.isEmpty(str)) {
                            CustomToast.INSTANCE.showToast(ct, "请输入昵称");
                        } else {
                            tv_name.setText(str);
                        }
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    private void createRF(String code, String tag){
        // In this class the loading dialog is dismissed only in onData, when a 0xE0 frame arrives.
        showLoadingDialog();
        // Building and sending the packet run on the network executor, not the UI thread; icon is
        // read when the task runs.
        AppExecutors.getInstance().networkIO().execute(()->{
            PackageModel model = new PackageModel();
            model.setDeviceId(code);
            model.setUserId(SP_Utils.getString("usercode",""));
            model.setHeadType(0xC000);
            model.setFrameType(0xE0);
            model.setPort(0x08);
            model.setDeviceAddress(0);
            model.setDeviceType(80);
            // The payload layout is: byte 0 is 0xff, byte 1 is the icon, bytes 2 to 19 hold the
            // name padded with zeros. For example, icon 1 and the name "ab" give ff 01 61 62
            // followed by sixteen 00 bytes.
            byte[] send_data = new byte[20];
            send_data[0] = (byte)0xff;
            send_data[1] = (byte)icon;
            byte[] temp = {0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0};
            // getBytes() uses the platform default charset. Bytes beyond the name's length stay
            // zero from temp's initializer.
            System.arraycopy(tag.getBytes(),0, temp,0,tag.getBytes().length);
            System.arraycopy(temp,0,send_data,2,temp.length);
            model.setData(send_data);
            // PackageParse turns the header fields and payload into the frame bytes that are sent
            // to Constants.TCP_URL.
            byte[] send = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(send,Constants.TCP_URL);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // These request codes match the ones passed to startActivityForResult in onClick.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The icon arrives as a string extra and is parsed, so "2" selects rfIcon1[2].
                    icon = Integer.parseInt(intent.getExtras().getString("icon").trim());
                    iv_add.setImageResource(rfIcon1[icon]);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The position string is an index into the hosts list loaded in initData; for
                    // example, "0" picks its first gateway. After a choice, tv_host replaces iv_mp
                    // and shows that gateway's name, and tv_host stays clickable so the user can
                    // pick again.
                    hostIndex = Integer.parseInt(intent.getExtras().getString("position").trim());
                    iv_mp.setVisibility(View.GONE);
                    tv_host.setVisibility(View.VISIBLE);
                    tv_host.setText(hosts.get(hostIndex).getHost_name());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

    /**
     * Both handlers route their toasts through runOnUiThread, so they show on the main thread
     * whatever thread invokes the callback.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onChange(int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only type codes 2, 3 and 4 produce a toast; any other type is ignored.
                    switch (type) {
                        case 2:
                            CustomToast.INSTANCE.showToast(ct, "网关不在线");
                            break;
                        case 3:
                            CustomToast.INSTANCE.showToast(ct, "失败");
                            break;
                        case 4:
                            CustomToast.INSTANCE.showToast(ct, "成功");
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onData(PackageModel packageModel) {
            // Only 0xE0 frames, matching the request built in createRF, close the loading dialog.
            if (packageModel.getFrameType() == 0xE0) {
                dismissLoadingDialog();
                // The first data byte is read as a signed byte, so -1 is 0xFF and -16 is 0xF0; any
                // other value counts as success.
                byte result = packageModel.getData()[0];
                runOnUiThread(()->{
                    if(result == -1){
                        CustomToast.INSTANCE.showToast(ct, "添加失败");
                    }else if(result == -16){
                        CustomToast.INSTANCE.showToast(ct, "超时");
                    }else{
                        CustomToast.INSTANCE.showToast(ct, "添加成功");
                        // On success this opens the device list, the same screen bt_manager opens,
                        // without finishing this activity.
                        startActivity(new Intent(ct,RadioFrequencyActivity.class));
                    }
                });
            }
        }
    };
}
