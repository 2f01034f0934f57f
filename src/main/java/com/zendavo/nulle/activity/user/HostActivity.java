/*
 * Lists the family's hosts fetched from the cloud, with a trailing row for adding one by QR scan
 * or by typed code and name. Add, rename and delete each send the stored data version to the
 * server. Rename and delete are chosen in SetHostActivity after a long press on a row. On success
 * the activity downloads the family's whole floor, room, device and host data again into the local
 * LitePal tables, then fetches the host list again. A response code of -2 makes setToken refresh
 * the access token and repeat the same call, and a guide overlay shows until its next button is
 * tapped once.
 */
package com.zendavo.nulle.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.AddHostHeader;
import com.zendavo.nulle.net.head.DelHostHeader;
import com.zendavo.nulle.net.head.GetHostListHeader;
import com.zendavo.nulle.net.head.TimeServiceHead;
import com.zendavo.nulle.net.head.UpdHostHeader;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.response.AddHostEntity;
import com.zendavo.nulle.net.response.DelHostEntity;
import com.zendavo.nulle.net.response.GetHostListEntity;
import com.zendavo.nulle.net.response.TimeServiceEntity;
import com.zendavo.nulle.net.response.UpdHostEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;
import com.zendavo.nulle.view.AbnormalDialog;
import com.zendavo.nulle.view.AbnormalDialog1;
import com.zendavo.nulle.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import net.lvtushiguang.widget.intro.SlipPageIntroView;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "HostActivity";
    ListView listview;
    RelativeLayout rl_back;
    MyAdapter adapter;
    /**
     * Read once in initView, with an empty string when nothing is stored. Every request and every
     * saved Floor, Room, Device and Host row carries it.
     */
    String familyId;
    private AbnormalDialog.Builder abuilders;
    private AbnormalDialog1.Builder abuilder;

    /**
     * Replaced as a whole by each successful getHostList. MyAdapter reads this field directly, so
     * the replacement must be followed by binding an adapter. No adapter is set until that first
     * response arrives.
     */
    List<GetHostListEntity.DataBean> list = new ArrayList<>();
    private SlipPageIntroView mIntro;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.host_activity);
        TitleUtils.setStatusTextColor(true,this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        listview = findViewById(R.id.listview);
        familyId = SP_Utils.getString("familyId", "");
        mIntro = findViewById(R.id.intro);
        // Single-page guide. Tapping next hides it and stores false under its flag, so the check
        // below keeps it hidden on later launches.
        mIntro.setDate(new int[]{R.drawable.guide_gateway_time});
        mIntro.setOnClickNextListener(v -> {
            mIntro.setVisibility(View.GONE);
            SP_Utils.saveBoolean("not_sure_intro_7",false);
        });

        // The default of true means the overlay shows whenever the flag has never been saved.
        if (SP_Utils.getBoolean("not_sure_intro_7",true)){
            mIntro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

        rl_back.setOnClickListener(this);

        // The only load at startup; the ListView gets its adapter inside this call's response.
        getHostList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * Maps rows to list, plus one add row at the end. For example, three hosts give positions 0–2
     * as hosts and position 3 as the add row. Every call inflates a new view, and convertView is
     * ignored.
     */
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The +1 is the add row, so an empty host list still shows a single row for adding.
            return list.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The position just past the last host selects the add row.
            if (position==list.size()){
                view = LayoutInflater.from(ct).inflate(R.layout.hostlist_item_add,null);
                view.findViewById(R.id.ll_scan).setOnClickListener(v->{
                    Intent intent = new Intent();
                    // The scanner's text returns through onActivityResult under request code 100,
                    // where it becomes the host code.
                    intent.putExtra("type","1");
                    intent.setClass(ct.getApplicationContext(),CaptureActivity.class);
                    startActivityForResult(intent,100);
                });
                view.findViewById(R.id.ll_text).setOnClickListener(v->{
                    // The typed path checks name and code lengths before calling addHost.
                    showAddHostDialog();
                });

            }else {
                view = LayoutInflater.from(ct).inflate(R.layout.hostlist_item,null);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_count = view.findViewById(R.id.tv_count);
                View timeService = view.findViewById(R.id.timeService);
                GetHostListEntity.DataBean dataBean = list.get(position);
                String host_id = dataBean.getHost_id();
                tv_name.setText(dataBean.getHost_name());
                tv_count.setText(dataBean.getDevice_count());
                view.setOnLongClickListener(v->{
                    // The host_id is sent under the extra key "bindId", and SetHostActivity hands
                    // it back under the same key. showRenameHostDialog and delHost both treat that
                    // value as a host id.
                    startActivityForResult(new Intent(ct,SetHostActivity.class).putExtra("bindId",host_id),1);
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                });
                timeService.setOnClickListener(v -> {
                    // Shown on the UI thread before the database read moves to the network
                    // executor. Every later branch dismisses it: the out-of-range guard,
                    // onResponse and onFailure.
                    showLoadingDialog();
                    AppExecutors.getInstance().networkIO().execute(() -> {
                        // The host code sent for time sync is read from the stored Host row at the
                        // clicked row's position (the list's beans carry no host code). The stored
                        // rows come from the same cloud list, in the same order.
                        List<Host> hosts = DataSupport.findAll(Host.class);
                        // If the local table holds fewer rows than the clicked position, for
                        // example before updataData has saved anything, a failure toast shows and
                        // no request is sent. That toast is posted to the UI thread because this
                        // code runs on the executor.
                        if (position >= hosts.size()) {
                            runOnUiThread(() -> {
                                Toast.makeText(ct,"授时失败",Toast.LENGTH_SHORT).show();
                                dismissLoadingDialog();
                            });
                            return;
                        }
                        Host host = hosts.get(position);
                        ApiService.newInstance(ct.getApplicationContext())
                                .timeService(new TimeServiceHead(ct,host.getHost_code()))
                                .enqueue(new retrofit2.Callback<TimeServiceEntity>() {
                                    @Override
                                    public void onResponse(Call<TimeServiceEntity> call, Response<TimeServiceEntity> response) {
                                        if (response.isSuccessful()){
                                            // Only code 1 gives the success toast, and any other
                                            // code gives the failure toast. A non-2xx HTTP
                                            // response shows no toast but still dismisses the
                                            // loading dialog.
                                            if (response.body().getCode() == 1) {
                                                Toast.makeText(ct,"授时成功",Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(ct,"授时失败",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        dismissLoadingDialog();
                                    }
                                    @Override
                                    public void onFailure(Call<TimeServiceEntity> call, Throwable t) {
                                        dismissLoadingDialog();
                                    }
                                });
                    });
                });
            }

            return view;
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes come back here: 100 from CaptureActivity with the scanned text, and 1
        // from SetHostActivity with the chosen action.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        // The trimmed scan text is shown in the dialog title and sent as the host
                        // code.
                        showAddScannedHostDialog(result.trim());
                    }else {
                        CustomToast.INSTANCE.showToast(ct,"错误的二维码");
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // result "1" opens the rename dialog and "2" deletes the host. Any other value
                    // does nothing.
                    String result = bundle.getString("result").trim();
                    String bindId = bundle.getString("bindId").trim();
                    if ("1".equals(result)){
                        showRenameHostDialog(bindId);
                    }else if ("2".equals(result)){
                        delHost(bindId);
                    }
                }
                break;
        }
    }
    /**
     * Add dialog for a scanned code. The title shows the code, and the typed name is sent without
     * the length checks used in showAddHostDialog.
     */
    private void showAddScannedHostDialog(String result){

        // The shared builder field is reassigned for each dialog, so it refers to whichever dialog
        // was built last.
        abuilder = new AbnormalDialog1.Builder(ct);
        LinearLayout layout = (LinearLayout) View.inflate(ct, R.layout.edittext1,null);
        final EditText et_name = layout.findViewById(R.id.input);
        et_name.setHint(R.string.hostnames);
        abuilder.setContentView(layout);
        abuilder.setSet(R.string.addhost);
        abuilder.setTitle(getResources().getString(R.string.hostnumber) + ": "+result);
        // The builder's positive slot carries the cancel label, and its negative slot carries the
        // confirm action.
        abuilder.setPositiveButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //设置你的操作事项   取消
                dialog.dismiss();
            }
        });
        abuilder.setNegativeButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = et_name.getText().toString().trim();
                addHost(name,result);
                //确定
                dialog.dismiss();

            }
        });
        abuilder.create().show();
    }
    /**
     * result is a host id. The loop fills the field with the matching host's current name and puts
     * the cursor at its end. If no host in list matches, the field stays empty.
     */
    private void showRenameHostDialog(String result){

        abuilder = new AbnormalDialog1.Builder(ct);
        LinearLayout layout = (LinearLayout) View.inflate(ct, R.layout.edittext1,null);
        final EditText et_name = layout.findViewById(R.id.input);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getHost_id().equals(result)){
                et_name.setText(list.get(i).getHost_name());
                et_name.setSelection(list.get(i).getHost_name().length());
            }
        }
        abuilder.setContentView(layout);
        abuilder.setSet(R.string.addhost);
        abuilder.setTitle(getResources().getString(R.string.hostnumber) + ": "+result);
        abuilder.setPositiveButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //设置你的操作事项   取消
                dialog.dismiss();
            }
        });
        abuilder.setNegativeButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = et_name.getText().toString().trim();
                // The trimmed name must be non-empty and at most 5 characters: a 5-character name
                // passes, while a 6-character or blank one shows the toast. The dialog closes
                // either way.
                if (!TextUtils.isEmpty(name) && name.length()<=5){
                    // The id goes first and the new name second, the same order updHost declares.
                    updHost(result,name);
                }else {
                    CustomToast.INSTANCE.showToast(ct,"网关名不规范");
                }
                //确定
                dialog.dismiss();

            }
        });
        abuilder.create().show();
    }
    private void showAddHostDialog(){

        // Uses AbnormalDialog rather than AbnormalDialog1, with two fields: name and host code.
        abuilders = new AbnormalDialog.Builder(ct);
        LinearLayout layout = (LinearLayout) View.inflate(ct, R.layout.edittext,null);
        final EditText et_name = layout.findViewById(R.id.name);
        final EditText et_code = layout.findViewById(R.id.input);

        abuilders.setSet(getResources().getString(R.string.addhost));
        abuilders.setTitle("");
        abuilders.setContentView(layout);
        abuilders.setPositiveButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //设置你的操作事项   取消
                dialog.dismiss();
            }
        });
        abuilders.setNegativeButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = et_name.getText().toString().trim();
                String result = et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(name) && name.length()<=5){
                    // The code must be exactly 24 characters after trimming. The name is checked
                    // first, so when both are wrong only the name error shows.
                    if (!TextUtils.isEmpty(result) && result.length()==24){
                        addHost(name,result);
                    }else {
                        CustomToast.INSTANCE.showToast(ct,"网关编号错误");
                    }
                }else {
                    CustomToast.INSTANCE.showToast(ct,"网关名不规范");
                }
                //确定
                dialog.dismiss();

            }
        });
        abuilders.create().show();
    }

    /**
     * Code 1 replaces list and binds a new adapter. Code -2 refreshes the token and repeats this
     * call through request 1, whose strings are ignored. Other codes go to MsgType.showMsg. A
     * non-2xx response or a network failure leaves the list unchanged.
     */
    private void getHostList() {
        ApiService.newInstance(ct)
                .getHostList(new GetHostListHeader(ct,familyId))
                .enqueue(new Callback<GetHostListEntity>() {
                    @Override
                    public void onResponse(Call<GetHostListEntity> call, Response<GetHostListEntity> response) {
                        if (response.isSuccessful()){
                            GetHostListEntity getHostListEntity = response.body();
                            if (1==getHostListEntity.getCode()) {
                                list = getHostListEntity.getData();
                                adapter = new MyAdapter();
                                listview.setAdapter(adapter);

                            }else if (-2==getHostListEntity.getCode()){
                                setToken("","",1);
                            }else {
                                MsgType.showMsg(ct,getHostListEntity.getCode());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<GetHostListEntity> call, Throwable t) {

                    }
                });

    }

    /**
     * Downloads the family's nested tree of floors, rooms and devices plus its hosts, and flattens
     * them into four row lists. It then rewrites the local tables and stores the returned data
     * version for the next add, rename or delete.
     */
    private void updataData() {
        ApiService.newInstance(ct)
                .updataData(new UpdataDataHeader(ct,familyId))
                .enqueue(new Callback<UpdataDataEntity>() {
                    @Override
                    public void onResponse(Call<UpdataDataEntity> call, Response<UpdataDataEntity> response) {
                        if (response.isSuccessful()){
                            UpdataDataEntity updataDataEntity = response.body();
                            if (1==updataDataEntity.getCode()) {
                                List<UpdataDataEntity.DataBean> data = updataDataEntity.getData();
                                List<Floor> listf = new ArrayList<>();
                                List<Room> listr = new ArrayList<>();
                                List<Device> listd = new ArrayList<>();
                                // The tree is flattened, so 2 floors with 3 rooms each, each room
                                // holding 4 devices, give 2 Floor, 6 Room and 24 Device rows. A
                                // Device takes its floor id from the outer floor bean and its room
                                // id from the room bean.
                                for (int i = 0; i < data.size(); i++) {
                                    UpdataDataEntity.DataBean dataBean = data.get(i);
                                    listf.add(new Floor(familyId,dataBean.getFloor_id(),dataBean.getFloor_name()));
                                    List<UpdataDataEntity.DataBean.RoomInfoBean> roomInfo = dataBean.getRoomInfo();
                                    for (int j = 0; j < roomInfo.size(); j++) {
                                        UpdataDataEntity.DataBean.RoomInfoBean roomInfoBean = roomInfo.get(j);
                                        listr.add(new Room(familyId,roomInfoBean.getFloor_id(),roomInfoBean.getRoom_id(),roomInfoBean.getRoom_name(),roomInfoBean.getRoom_ico()));
                                        List<UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean> deviceInfo = roomInfoBean.getDeviceInfo();
                                        for (int k = 0; k < deviceInfo.size(); k++) {
                                            UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean deviceInfoBean = deviceInfo.get(k);
                                            listd.add(new Device(familyId,deviceInfoBean.getHost_code(),deviceInfoBean.getNickname(),deviceInfoBean.getDevice_type(),deviceInfoBean.getDevice_small_type(),deviceInfoBean.getShort_address(),deviceInfoBean.getDevice_address(),deviceInfoBean.getDevice_id(),dataBean.getFloor_id(),roomInfoBean.getRoom_id(),deviceInfoBean.getCamera_pwd(),"0"));
                                        }
                                    }


                                }
                                List<Host> listh = new ArrayList<>();
                                // Host rows are built from the msg list in the order the server
                                // sends them.
                                List<UpdataDataEntity.MsgBean> msg = updataDataEntity.getMsg();
                                for (int i = 0; i < msg.size(); i++) {
                                    UpdataDataEntity.MsgBean msgBean = msg.get(i);
                                    listh.add(new Host(familyId,msgBean.getHost_code(),msgBean.getHost_name(),msgBean.getHost_type()));
                                }

                                // All four tables are emptied before saving, so the new data
                                // replaces the old rather than merging with it. deleteAll without
                                // conditions also removes rows stored under any other family id.
                                DataSupport.deleteAll(Host.class);
                                DataSupport.deleteAll(Floor.class);
                                DataSupport.deleteAll(Room.class);
                                DataSupport.deleteAll(Device.class);
                                DataSupport.saveAll(listh);
                                DataSupport.saveAll(listf);
                                DataSupport.saveAll(listr);
                                DataSupport.saveAll(listd);
                                // Saved only after the tables are rewritten, so the version stays
                                // unchanged when the response code is not 1.
                                SP_Utils.saveString("dataVersion",updataDataEntity.getFamily_data_version());

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdataDataEntity> call, Throwable t) {

                    }
                });

    }


    private void addHost(String addHostName,String hostCode){
        // The empty default is sent when no version has been saved yet.
        String dataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct)
                .addHost(new AddHostHeader(ct,familyId,addHostName,hostCode,dataVersion))
                .enqueue(new Callback<AddHostEntity>() {
                    @Override
                    public void onResponse(Call<AddHostEntity> call, Response<AddHostEntity> response) {

                        if (response.isSuccessful()){
                            AddHostEntity addHostEntity = response.body();

                            if (1==addHostEntity.getCode()) {
                                // The two calls are separate asynchronous requests, and neither
                                // waits for the other to finish.
                                updataData();
                                getHostList();
                            }else if (-2==addHostEntity.getCode()){
                                // The arguments keep addHost's order, and the code-2 branch of
                                // setToken passes them back unchanged.
                                setToken(addHostName,hostCode,2);
                            }else {
                                MsgType.showMsg(ct,addHostEntity.getCode());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddHostEntity> call, Throwable t) {
                        CustomToast.INSTANCE.showToast(ct,getString(R.string.net_err));
                    }
                });
    }

    /**
     * Uses the same flow as addHost, and on success also downloads the data again and fetches the
     * list again.
     */
    private void updHost(String hostCode, String hostNewName) {
        String dataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct)
                .updHost(new UpdHostHeader(ct,familyId,hostCode,hostNewName,dataVersion))
                .enqueue(new Callback<UpdHostEntity>() {
                    @Override
                    public void onResponse(Call<UpdHostEntity> call, Response<UpdHostEntity> response) {

                        if (response.isSuccessful()){
                            UpdHostEntity updHostEntity = response.body();

                            if (1==updHostEntity.getCode()) {
                                updataData();
                                getHostList();
                            }else if (-2==updHostEntity.getCode()){
                                // Request 3 calls updHost(result, hostCode), which restores the
                                // original hostCode and hostNewName order.
                                setToken(hostCode,hostNewName,3);
                            }else {
                                MsgType.showMsg(ct,updHostEntity.getCode());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdHostEntity> call, Throwable t) {
                        CustomToast.INSTANCE.showToast(ct,getString(R.string.net_err));
                    }
                });
    }

    /**
     * hostCode here is the id returned by SetHostActivity.
     */
    private void delHost(String hostCode) {
        String dataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct)
                .delHost(new DelHostHeader(ct,familyId,hostCode,dataVersion))
                .enqueue(new Callback<DelHostEntity>() {
                    @Override
                    public void onResponse(Call<DelHostEntity> call, Response<DelHostEntity> response) {

                        if (response.isSuccessful()){
                            DelHostEntity delHostEntity = response.body();

                            if (1==delHostEntity.getCode()) {
                                updataData();
                                getHostList();

                            }else if (-2==delHostEntity.getCode()){
                                // Request 4 passes only the first string back to delHost.
                                setToken(hostCode,"",4);
                            }else {
                                MsgType.showMsg(ct,delHostEntity.getCode());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<DelHostEntity> call, Throwable t) {
                        CustomToast.INSTANCE.showToast(ct,getString(R.string.net_err));
                    }
                });
    }

    /**
     * Refreshes the access token, then repeats the call that request picks. result and hostCode
     * are positional: their meaning depends on which call filled them. Any unknown request does
     * nothing after a refresh.
     */
    private void setToken(String result, String hostCode,int request) {
         new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
             @Override
             public void onSuccess() {
                 // A refresh that succeeds repeats the matching call only once here. If that call
                 // gets -2 again, it calls setToken again.
                 switch (request){
                     case 1:
                         getHostList();
                         break;
                     case 2:
                         addHost(result,hostCode);
                         break;
                     case 3:
                         updHost(result,hostCode);
                         break;
                     case 4:
                         delHost(result);
                         break;
                 }


             }

             @Override
             public void onFailed(int code) {
                 // A failed refresh shows the network-error dialog, and the original call is not
                 // repeated.
                 TongDialog.showDialog(getResources().getString(R.string.net_err),ct);
             }
         }).refreshAccessToken();

    }


}
