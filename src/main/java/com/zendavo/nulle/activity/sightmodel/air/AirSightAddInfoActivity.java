/*
 * Builds or edits an air-conditioner scene that the cloud keeps. rows and checked are parallel
 * lists: first the scene's existing actions, all checked, then one unchecked row per infrared hub
 * not yet in the scene. Save turns the checked rows into ActionBeans and posts them with
 * addAirModel through Retrofit. A -2 reply refreshes the access token and then runs save again.
 */
package com.zendavo.nulle.activity.sightmodel.air;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.activity.sightmodel.SightAddInfoActivity;
import com.zendavo.nulle.activity.sightmodel.model.AirModel;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.AddAirModelHead;
import com.zendavo.nulle.net.response.AddAirModelEntity;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加/编辑空调情景, kept by the cloud: name, icon (a tap takes the next one) and which air
 * conditioners (by the long address of their infrared hub) it switches on or off. Edit ("where" "edit", "index" = the
 * scene's position) starts from the extras and Appdate.airDevices; save is addAirModel.
 */
public class AirSightAddInfoActivity extends BaseActivity {
    private EditText et_name;
    private ImageView iv_icon;
    /**
     * "" for a new scene; in edit mode, the scene's position from the "index" extra, sent back as
     * is.
     */
    private String position;
    private int icon;
    private String week;
    private String hour;
    private String minutes;
    /** one row per action of the scene, then one per infrared hub not in it yet */
    private final List<AirModel> rows = new ArrayList<>();
    /**
     * checked.get(i) tells whether rows.get(i) goes into the saved scene; both lists always grow
     * together.
     */
    private final List<Boolean> checked = new ArrayList<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.sight_add_info_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        et_name = findViewById(R.id.et_name);
        iv_icon = findViewById(R.id.iv_icon);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        iv_icon.setOnClickListener(v -> {
            icon = (icon + 1) % SightAddInfoActivity.ICONS.length;
            iv_icon.setImageResource(SightAddInfoActivity.ICONS[icon]);
        });
    }

    @Override
    public void initData() {
        boolean edit = "edit".equals(getIntent().getStringExtra("where"));
        ((TextView) findViewById(R.id.tv_title)).setText(edit ? R.string.scene_edit_title : R.string.scene_add_title);
        position = edit ? getIntent().getStringExtra("index") : "";
        icon = Integer.parseInt(extra("icon", "0")) % SightAddInfoActivity.ICONS.length;
        week = extra("week", "0");
        // Defaults to "00" because save joins hour and minutes as "hour:minutes"; for example,
        // "07" and "30" give "07:30".
        hour = extra("hour", "00");
        minutes = extra("minutes", "00");
        et_name.setText(extra("name", ""));
        iv_icon.setImageResource(SightAddInfoActivity.ICONS[icon]);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.scene_time, hour, minutes, week));
        // Every existing action starts checked, so saving without changes sends them all back.
        for (AirModel airModel : Appdate.airDevices) {
            rows.add(airModel);
            checked.add(true);
        }
        for (Device device : DataSupport.findAll(Device.class)) {
            // Only hubs of type "2561" with no action in the scene get an extra row, so a hub
            // already in the scene is never listed twice.
            if ("2561".equals(device.getDevice_type()) && !inScene(device.getLong_address())) {
                // A new row carries the hub's long address as hiId, state "1" so its switch shows
                // on, executeTime "0", frequency "38000", the hub's nickname, and empty ids and
                // code package.
                rows.add(new AirModel("", "", device.getLong_address(), "2561", "", "1", "0", "", "38000", device.getNickname()));
                checked.add(false);
            }
        }
        ((ListView) findViewById(R.id.listview)).setAdapter(new ActionAdapter());
    }

    /**
     * Linear match on hiId against the scene's actions in Appdate.airDevices.
     */
    private boolean inScene(String hiId) {
        for (AirModel airModel : Appdate.airDevices) {
            if (hiId.equals(airModel.getHiId())) {
                return true;
            }
        }
        return false;
    }

    private String extra(String key, String def) {
        String value = getIntent().getStringExtra(key);
        return value == null ? def : value;
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.INSTANCE.showToast(ct, "请输入情景名称");
            return;
        }
        List<AddAirModelHead.ActionBean> action = new ArrayList<>();
        // Walks the rows in order and sends only the checked ones; the row's id is not part of an
        // ActionBean.
        for (int i = 0; i < rows.size(); i++) {
            if (checked.get(i)) {
                AirModel a = rows.get(i);
                action.add(new AddAirModelHead.ActionBean(a.getTelecontrollerId(), a.getHiId(), a.getDeviceType(), a.getViceType(),
                        a.getState(), a.getExecuteTime(), a.getCodePackage(), a.getFrequency(), a.getDeviceName()));
            }
        }
        showLoadingDialog();
        // position is "" for a new scene; the time goes out as "hour:minutes".
        ApiService.newInstance(ct).addAirModel(new AddAirModelHead(ct, position, name, "" + icon, hour + ":" + minutes, week, action))
                .enqueue(new Callback<AddAirModelEntity>() {
                    @Override
                    public void onResponse(Call<AddAirModelEntity> call, Response<AddAirModelEntity> response) {
                        dismissLoadingDialog();
                        AddAirModelEntity entity = response.body();
                        // A response without a parsed body counts as a failure.
                        if (entity == null) {
                            CustomToast.INSTANCE.showToast(ct, "保存失败");
                        } else if (1 == entity.getCode()) {
                            CustomToast.INSTANCE.showToast(ct, "保存成功");
                            finish();
                        } else if (-2 == entity.getCode()) {
                            // Code -2 refreshes the token, then calls save again, which rereads
                            // the name field and rows.
                            new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    save();
                                }

                                @Override
                                public void onFailed(int responseCode) {
                                    TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
                                }
                            }).refreshAccessToken();
                        } else {
                            // Any other code is shown through MsgType.showMsg.
                            MsgType.showMsg(ct, entity.getCode());
                        }
                    }

                    @Override
                    public void onFailure(Call<AddAirModelEntity> call, Throwable t) {
                        dismissLoadingDialog();
                        CustomToast.INSTANCE.showToast(ct, "保存失败");
                    }
                });
    }

    /**
     * One row per entry in rows; the check box writes to checked and the switch replaces the row's
     * AirModel.
     */
    class ActionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ct).inflate(R.layout.sight_add_info_item, parent, false);
            }
            AirModel a = rows.get(i);
            CheckBox cb_add = view.findViewById(R.id.cb_add);
            Switch sw_state = view.findViewById(R.id.sw_state);
            // Listeners are cleared before setChecked, so a recycled view does not write the
            // previous row's index.
            cb_add.setOnCheckedChangeListener(null);
            sw_state.setOnCheckedChangeListener(null);
            cb_add.setText(a.getDeviceName());
            cb_add.setChecked(checked.get(i));
            sw_state.setChecked(!"0".equals(a.getState()));
            cb_add.setOnCheckedChangeListener((b, on) -> checked.set(i, on));
            // AirModel has no setters, so the switch stores a copy of the bound row with state "1"
            // or "0".
            sw_state.setOnCheckedChangeListener((b, on) -> rows.set(i, new AirModel(a.getId(), a.getTelecontrollerId(), a.getHiId(),
                    a.getDeviceType(), a.getViceType(), on ? "1" : "0", a.getExecuteTime(), a.getCodePackage(), a.getFrequency(),
                    a.getDeviceName())));
            return view;
        }
    }
}
