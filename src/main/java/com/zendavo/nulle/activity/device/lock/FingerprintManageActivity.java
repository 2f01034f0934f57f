/*
 * Lists the fingerprints enrolled on one lock and lets the user name or delete them. The count and
 * indexes come from the lock over the Netty TCP channel: getTCPFingerprintRecords sends a query
 * frame, and the registered callback `call` parses the reply into `list`, the adapter's only data
 * source. It then asks the server through getFingerprintRecords for names to merge in. Renaming
 * goes to the HTTP API, while deleting sends a TCP frame with the admin password, and a success
 * reply triggers a fresh query. HTTP answers of -2 are resent through setToken after a token
 * refresh.
 */
package com.zendavo.nulle.activity.device.lock;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.FingerprintHeader;
import com.zendavo.nulle.net.head.FingerprintRecordsHeader;
import com.zendavo.nulle.net.response.FingerprintEntity;
import com.zendavo.nulle.net.response.FingerprintRecordsEntity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.HeAES;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;
import com.zendavo.nulle.view.AbnormalDialog1;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FingerprintManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FingerprintManageActivi";
    private RelativeLayout rl_back;

    /**
     * Intent extras that identify the lock: lockAddress goes to HTTP calls and to TCP frames as
     * the long address, hostCode becomes the frame's device id, and shortAddress must parse as an
     * int to serve as the frame's device address.
     */
    private String lockAddress;
    private String hostCode;
    private String shortAddress;

    private SwipeMenuRecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Shared by the TCP callback, the HTTP callbacks and the adapter. It is changed only inside
     * runOnUiThread blocks and Retrofit callbacks, which Retrofit delivers on the main thread on
     * Android.
     */
    private List<FingerprintRecordsEntity.DataBean> list = new ArrayList<>();


    /**
     * Receives frames routed through MyApplication.MyCallBack while registered. Empty payloads are
     * dropped, and frame types other than 0x03 and 0x02 are ignored.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        @Override
        public void onData(PackageModel pm) {
            final byte[] data = pm.getData();
            if (data.length == 0) {
                return;
            }
            runOnUiThread(() -> {
                // data[0] is the result code, and 0x01 is the only value acted on for either frame
                // type.
                int resultCode = data[0];
                if (pm.getFrameType() == 0x03) {  // 查询指纹
                    dismissLoadingDialog();
                    if (resultCode == 0x01) {
                        if (data.length >= 2) {
                            list.clear();
                            // data[1] gives the number of indexes that follow, capped by the bytes
                            // actually present; e.g. data {0x01, 3, 5, 7} gives count min(3, 2) =
                            // 2 and entries for indexes 5 and 7.
                            int count = Math.min(data[1], data.length - 2);
                            for (int i = 0; i < count; i++) {
                                FingerprintRecordsEntity.DataBean bean = new FingerprintRecordsEntity.DataBean();
                                // Each index byte becomes its decimal string passed through
                                // HeAES.encrypt, the form later compared with server indexes.
                                // Names start as the encrypted empty string until the server fills
                                // them.
                                bean.setIndex(HeAES.encrypt(String.valueOf(data[i + 2])));
                                bean.setName(HeAES.encrypt(""));
                                list.add(bean);
                            }
                            // The list is replaced even when it ends up empty, so a lock that
                            // reports zero fingerprints clears the view and skips the server
                            // lookup.
                            adapter.notifyDataSetChanged();
                            if (list.size() > 0) {
                                // 从服务器获取名字
                                getFingerprintRecords();
                            }
                        }
                    }
                } else if (pm.getFrameType() == 0x02) {  // 删除指纹
                    dismissLoadingDialog();
                    if (resultCode == 0x01) {
                        // Only a four-byte reply is handled, and data[3] is the delete outcome. On
                        // 0x01 the list is queried again over TCP rather than edited locally.
                        if (data.length == 4) {
                            if (data[3] == 0x01) {
                                getTCPFingerprintRecords();
                                CustomToast.INSTANCE.showToast(ct, "成功");
                            } else {
                                CustomToast.INSTANCE.showToast(ct, "失败");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onChange(int state) {
            runOnUiThread(() -> {
                // Only states 2, 3 and 4 close the loading dialog and show a toast. Other states
                // are ignored.
                switch (state) {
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

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock_fingerprint);
        TitleUtils.setStatusTextColor(true, this);
        // Registration lasts until onDestroy, so lock replies that arrive while this screen exists
        // reach `call`.
        MyApplication.MyCallBack.getInstance().register(call);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        recyclerView = findViewById(R.id.recyclerView);
        lockAddress = getIntent().getStringExtra("lockAddress");
        hostCode = getIntent().getStringExtra("hostCode");
        shortAddress = getIntent().getStringExtra("shortAddress");
        // Starts the TCP query; its reply handler fills the list and then asks the server for
        // names.
        getTCPFingerprintRecords();  // TCP获取指纹数量
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ct);
        recyclerView.setLayoutManager(layoutManager);// 布局管理器。
        // Adds a 50-pixel gap below every row.
        recyclerView.addItemDecoration(new SpacesItemDecoration(50));
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);// 添加Adapter。
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ct)
                    .inflate(R.layout.fingerprint_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // tv_user shows the stored index string and tv_name the stored name, as set by the TCP
            // and HTTP handlers.
            holder.tv_user.setText(list.get(position).getIndex());
            holder.tv_name.setText(list.get(position).getName());

            // position is captured at bind time. Tapping the name opens a dialog prefilled with
            // the current name, and a non-empty entry is sent for that row by setFingerprintName.
            holder.tv_name.setOnClickListener(v -> {
                AbnormalDialog1.Builder builder = new AbnormalDialog1.Builder(ct);
                LinearLayout customView = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);

                final EditText input = customView.findViewById(R.id.input);
                input.setHint("请输入昵称");
                input.setText(list.get(position).getName());
                builder.setContentView(customView);
                builder.setSet("设置昵称");
                builder.setTitle("");
                builder.setPositiveButton(getResources().getString(R.string.center),
                        (dialog, which) -> dialog.dismiss());
                builder.setNegativeButton(getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            String name = input.getText().toString().trim();
                            if (TextUtils.isEmpty(name)) {
                                CustomToast.INSTANCE.showToast(ct, "请输入昵称");
                            } else {
                                setFingerprintName(name, position);
                            }
                            dialog.dismiss();
                        });
                builder.create().show();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_user;
            private TextView tv_name;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_user = itemView.findViewById(R.id.tv_user);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    //设置item间距
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so this decoration adds no top or side spacing.
            outRect.bottom = space;
        }
    }

    /**
     * Gives every row the same right-side swipe menu with a single delete image item, so the click
     * listener does not check which menu item was hit.
     */
    private SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
        //1.在Item右侧添加一个菜单。
        SwipeMenuItem deleteItem = new SwipeMenuItem(ct)
                .setImage(R.drawable.zhiwen_delete)
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRightMenu.addMenuItem(deleteItem);
    };

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            // Captured before the dialog opens, and used later by delFingerprint to pick the
            // fingerprint from list.
            int adapterPosition = menuBridge.getAdapterPosition();// RecyclerView的Item的position。

            AbnormalDialog1.Builder builder = new AbnormalDialog1.Builder(ct);
            LinearLayout customView = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);

            final EditText input = customView.findViewById(R.id.input);
            input.setHint("请输入密码");
            builder.setContentView(customView);
            builder.setSet("请输入管理员密码");
            builder.setTitle("");
            builder.setPositiveButton(getResources().getString(R.string.center),
                    (dialog, which) -> dialog.dismiss());
            builder.setNegativeButton(getResources().getString(R.string.ok),
                    (dialog, which) -> {
                        String password = input.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            CustomToast.INSTANCE.showToast(ct, "请输入密码");
                        } else {
                            // The password is not checked here; the lock's reply decides the
                            // outcome.
                            delFingerprint(password, adapterPosition);
                        }
                        dialog.dismiss();
                    });
            builder.create().show();
        }
    };

    /**
     * Runs on the network executor so the socket write stays off the main thread. The loading
     * dialog shown here is closed by the 0x03 reply, or by state 2, 3 or 4 in `call`.
     */
    private void getTCPFingerprintRecords() {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel pl = new PackageModel();
            pl.setDeviceId(hostCode);
            pl.setUserId(SP_Utils.getString("usercode", ""));
            pl.setHeadType(0xc000); // 包头
            pl.setFrameType(0x03); // 帧类型
            // Query payload for frame type 0x03; the reply arrives asynchronously in call.onData.
            byte[] send_data = new byte[]{0x01, 0x00};
            pl.setData(send_data);
            pl.setPort(0x08);
            // Integer.parseInt throws NumberFormatException on the executor thread if the
            // shortAddress extra is missing or not numeric.
            pl.setDeviceAddress(Integer.parseInt(shortAddress));
            pl.setLongAddress(lockAddress);
            pl.setDeviceType(0x0a);

            byte[] pack = PackageParse.initPackageWithModel(pl);
            NettyClientManager.manager().sendMsg(pack, Constants.TCP_URL);
        });
    }

    /**
     * Fetches the names stored on the server and merges each into the row whose index string
     * equals the server's. Server entries with no matching row are skipped.
     */
    private void getFingerprintRecords() {
        showLoadingDialog();
        ApiService.newInstance(this)
                .fingerprintRecords(new FingerprintRecordsHeader(ct, lockAddress))
                .enqueue(new retrofit2.Callback<FingerprintRecordsEntity>() {
                    @Override
                    public void onResponse(Call<FingerprintRecordsEntity> call, Response<FingerprintRecordsEntity> response) {
                        if (response.isSuccessful()) {
                            FingerprintRecordsEntity entity = response.body();
                            if (1 == entity.getCode()) {
                                // Names are passed through HeAES.encrypt before storing, as the
                                // TCP handler does for indexes, and each matched row is refreshed
                                // on its own.
                                for (FingerprintRecordsEntity.DataBean data : entity.getData()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (data.getIndex().equals(list.get(i).getIndex())) {
                                            list.get(i).setName(HeAES.encrypt(data.getName()));
                                            adapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                                dismissLoadingDialog();
                            } else if (-2 == entity.getCode()) {
                                // The loading dialog stays up during the refresh; the retry shows
                                // it again, and setToken closes it if the refresh fails.
                                setToken(() -> getFingerprintRecords());
                            } else {
                                MsgType.showMsg(ct, entity.getCode());
                                dismissLoadingDialog();
                            }
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                    @Override
                    public void onFailure(Call<FingerprintRecordsEntity> call, Throwable t) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * index is a position in list. The request carries that row's stored index string and the new
     * name, and on code 1 the returned entries are merged as in getFingerprintRecords.
     */
    private void setFingerprintName(final String name, int index) {
        showLoadingDialog();
        ApiService.newInstance(this)
                .fingerprint(new FingerprintHeader(ct, lockAddress, list.get(index).getIndex(), name))
                .enqueue(new retrofit2.Callback<FingerprintEntity>() {
                    @Override
                    public void onResponse(Call<FingerprintEntity> call, Response<FingerprintEntity> response) {
                        if (response.isSuccessful()) {
                            FingerprintEntity entity = response.body();
                            if (1 == entity.getCode()) {
                                for (FingerprintEntity.DataBean data : entity.getData()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (data.getIndex().equals(list.get(i).getIndex())) {
                                            list.get(i).setName(HeAES.encrypt(data.getName()));
                                            adapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                                dismissLoadingDialog();
                            } else if (-2 == entity.getCode()) {
                                // After a token refresh, setToken sends the rename again.
                                setToken(() -> setFingerprintName(name, index));
                            } else {
                                MsgType.showMsg(ct, entity.getCode());
                                dismissLoadingDialog();
                            }
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                    @Override
                    public void onFailure(Call<FingerprintEntity> call, Throwable t) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Builds the delete frame: three fixed bytes, the fingerprint number, the password length,
     * then the password bytes. For password "1234" the payload is 9 bytes: 0x01, 0x01, 0x01, the
     * number, 4, then the four character codes.
     */
    private void delFingerprint(final String password, int position) {
        showLoadingDialog();
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel pl = new PackageModel();
            pl.setDeviceId(hostCode);
            pl.setUserId(SP_Utils.getString("usercode", ""));
            pl.setHeadType(0xc000); // 包头
            pl.setFrameType(0x02); // 帧类型
            byte[] pd = password.getBytes();
            byte[] send_data = new byte[pd.length + 5];
            send_data[0] = 0x01;
            send_data[1] = 0x01;
            send_data[2] = 0x01;  // 删除指纹
            // The stored index string is parsed as an int and narrowed to its low 8 bits by
            // byteValue.
            send_data[3] = Integer.valueOf(list.get(position).getIndex()).byteValue();  // 指纹用户编号
            // The cast keeps only the low 8 bits, so this byte holds a length from 0 to 255.
            send_data[4] = (byte) pd.length;
            for (int i = 0; i < pd.length; i++) {
                send_data[5 + i] = pd[i];
            }
            pl.setData(send_data);
            pl.setPort(0x08);
            pl.setDeviceAddress(Integer.parseInt(shortAddress));
            pl.setLongAddress(lockAddress);
            pl.setDeviceType(0x0a);

            byte[] pack = PackageParse.initPackageWithModel(pl);
            NettyClientManager.manager().sendMsg(pack, Constants.TCP_URL);
        });
    }

    // 刷新access_token, then resend the request
    private void setToken(Runnable resend) {
        // The runnable carries the original arguments. On failure, the loading dialog is closed
        // and a network error dialog is shown, with no resend.
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                resend.run();
            }

            @Override
            public void onFailed(int errCode) {
                dismissLoadingDialog();
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        }).refreshAccessToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps later lock frames from touching this destroyed activity's list and
        // views.
        MyApplication.MyCallBack.getInstance().unRegister(call);
    }

}
