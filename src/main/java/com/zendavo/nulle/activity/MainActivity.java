/*
 * Runs the home screen. It lists the chosen room's devices in a two-column grid and turns taps and
 * seek-bar drags into command packets that NettyClientManager sends to the gateway. It also lists
 * scenes in a slide-out left panel and shows camera video through three different players. Gateway
 * replies reach the `call` callback: onData writes device states into the LitePal Device table or
 * scenes into modelList, then setState copies the stored states into deviceList and redraws the
 * grid. onResume checks the family data version with the server, which may rebuild the local
 * tables through updataData, and outside the 300 ms tap window it re-queries every gateway.
 * initView must run before initData, because setData writes into views that initView looks up.
 */
package com.zendavo.nulle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.ht.vedio.Appdate;
import com.ht.vedio.VedioItemListActivity;
import com.ht.vedio.VedioListAdapter;
import com.ht.video.dao.Video;
import com.ipcamera.demo.BridgeService;
import com.ipcamera.demo.adapter.SearchListAdapter;
import com.ipcamera.demo.utils.MyRender;
import com.ipcamera.demo.utils.SystemValue;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.adapter.MainDevice;
import com.zendavo.nulle.activity.adapter.MyAdapter;
import com.zendavo.nulle.activity.adddevice.MenuPopwindow;
import com.zendavo.nulle.activity.device.RecentActivity;
import com.zendavo.nulle.activity.device.ezviz.EZRealPlayActivity;
import com.zendavo.nulle.activity.device.ezviz.WindowSizeChangeNotifier;
import com.zendavo.nulle.activity.device.ezviz.util.EZUtils;
import com.zendavo.nulle.activity.device.lccamera.MediaPlayFragment1;
import com.zendavo.nulle.activity.device.lccamera.MediaPlayOnlineFragment1;
import com.zendavo.nulle.activity.device.lccamera.business.Business;
import com.zendavo.nulle.activity.device.lccamera.business.entity.ChannelInfo;
import com.zendavo.nulle.activity.device.lock.LockManageActivity;
import com.zendavo.nulle.activity.infrared.InfraredModelActivity;
import com.zendavo.nulle.activity.room.NewRoomActivity;
import com.zendavo.nulle.activity.sightmodel.model.Model;
import com.zendavo.nulle.activity.user.SetHostActivity;
import com.zendavo.nulle.activity.user.UserActivity;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Floor;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.db.Recent;
import com.zendavo.nulle.db.Room;
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.GainUnReadCountHeader;
import com.zendavo.nulle.net.head.PushHead;
import com.zendavo.nulle.net.head.UpdDeviceHeader;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.head.ValidationVersionHeader;
import com.zendavo.nulle.net.response.BaseEntity;
import com.zendavo.nulle.net.response.GainUnReadCountEntity;
import com.zendavo.nulle.net.response.UpdDeviceEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.net.response.VaildationVersionEntity;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AnimUtils;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.AppManager;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.CustomToast;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.PermissionUtils;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.utils.SortHelper;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.UpdateManager;
import com.zendavo.nulle.view.AbnormalDialog;
import com.zendavo.nulle.view.EdgeSlipLayout;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.lvtushiguang.widget.intro.SlipPageIntroView;
import net.lvtushiguang.widget.utils.DoubleClickExitHelper;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vstc2.nativecaller.NativeCaller;

public class MainActivity extends BaseActivity implements View.OnClickListener, WindowSizeChangeNotifier.OnWindowSizeChangedListener, EZUIPlayer.EZUIPlayerCallBack, BridgeService.AddCameraInterface, AdapterView.OnItemSelectedListener, BridgeService.IpcamClientInterface, BridgeService.CallBackMessageInterface, BridgeService.PlayInterface, MediaPlayFragment1.BackHandlerInterface {
    private static final String TAG = "MainActivity";
    /**
     * The device grid. setData gives it a two-column staggered layout and the MyAdapter. initView
     * declares a local with the same name for the scene list in the left panel, so code inside
     * initView must pick the right one.
     */
    private RecyclerView xRecyclerView;
    /**
     * Device whose tile was tapped while in the selected (edit) state. onActivityResult reads it
     * back for request code 2, either to rename it or to open its state settings.
     */
    private MainDevice mDevice;
    /**
     * Grid index of mDevice, passed to showRenameDialog and from there to updDevice as a string.
     */
    private int mEditPosition;
    /**
     * Grid adapter, created once in setData. Its null test there tells the first call (build the
     * layout, touch helper and listeners) apart from later calls, which only notify. setState and
     * updDevice redraw through it.
     */
    private MyAdapter adapter;
    private RelativeLayout main_mine;
    private LinearLayout main_room_ll;
    private RelativeLayout main_add_more;
    private RelativeLayout rl_tz;
    /**
     * Guide overlay, shown until the user taps through it once.
     */
    private SlipPageIntroView mIntro;
    private TextView main_room_tv;
    ImageView iv_jt;
    /**
     * Container whose left view is the scene panel inflated in initView.
     */
    private EdgeSlipLayout slipLayout;
    private DoubleClickExitHelper mDoubleClickExit;
    /**
     * Adapter of the left-panel scene list, backed by modelList. The frame handlers in onData and
     * onResume call notifyDataSetChanged on it.
     */
    ItemAdapter itemAdapter;
    /**
     * One seek bar shared by the dimmer, curtain and window cards. Each tile tap installs a new
     * listener for the chosen device type, replacing the one installed before.
     */
    private SeekBar seekBar;

    /**
     * Button that opens the left panel.
     */
    private Button iv_right;
    /**
     * Parent of mEZUIPlayer. stopPlay removes the player from it and play adds it back when
     * missing, so indexOfChild is how attachment is tested.
     */
    private RelativeLayout rl_camera;
    /**
     * Host of the camera fragment used for device type "4". Its visibility is how the tile
     * handlers tell whether that player is open.
     */
    private FrameLayout frame_content;
    /**
     * Icon on the card: off art at progress 0, on art otherwise.
     */
    private ImageView light_off;
    /**
     * Control card for dimmer, curtain and window tiles. The state callback moves the seek bar
     * only while this card is visible.
     */
    private RelativeLayout rl_card;
    private ImageView iv_delete;
    private ImageView main_sun;
    /**
     * Camera player for device type "5". onStop stops it, onResume restarts it through
     * isResumePlay, and onDestroy releases it.
     */
    private EZUIPlayer mEZUIPlayer;
    private EZOpenSDK msdk;

    /**
     * 乐橙设备
     */
    //保存接口返回的video数据
    private ArrayList<ChannelInfo> resp;
    /**
     * Token read from preference "lcToken" in initView and handed to Business before
     * loadChannelList can use it.
     */
    public static String LcToken;
    /**
     * Read again from preference "ezToken" on every onResume, before getYSCameraList and any later
     * preparePlay use it.
     */
    public static String EzToken;

    /**
     * Unread-message dot, visible whenever the stored count string is not "0".
     */
    private ImageView dotIv;
    /**
     * Family id from preferences. It is sent with the unread-count, full-sync and rename requests,
     * and onResume reloads it.
     */
    private String familyId;
    /**
     * Created anew by play, which disables the previous one first. onResume and onPause enable and
     * disable it, and setSurfaceSize reads the screen shape through it, so setSurfaceSize needs
     * play to have run once.
     */
    private MyOrientationDetector mOrientationDetector;

    private AbnormalDialog.Builder abuilder;
    private boolean isPTZPrompt;
    /**
     * Mirror flags written by deviceParamsHandler from the parameter type the camera reports.
     */
    private boolean m_bUpDownMirror;
    private boolean m_bLeftRightMirror;
    private ImageView videoViewPortrait;
    /**
     * Camera fragment that registered itself through setSelectedFragment. The back key is offered
     * to it first.
     */
    private MediaPlayFragment1 mMediaPlayFragment;
    /**
     * Last stream URL built by preparePlay for the EZ player.
     */
    public static String PLAY_URL;
    /**
     * Grid source. setData rebuilds it from the Device table, setState refreshes its states, and
     * ItemCallback.onMove reorders it and saves the order through SortHelper. Worker runnables
     * read it by the tapped position.
     */
    private List<MainDevice> deviceList = new ArrayList<>();
    /**
     * Scene entries for the left panel. initView swaps in the Appdate.AppModel list, so this field
     * and that static list are one object and entries added here persist there.
     */
    private List<Model> modelList = new ArrayList<>();
    private String uuid = "";
    /**
     * Set by onStop when the player status was not 2. onResume then restarts playback once and
     * clears the flag.
     */
    private boolean isResumePlay = false;
    /**
     * Device shown on the control card. setSeekbar and the seek-bar send runnables read its
     * address fields, so each tile tap sets it before calling setSeekbar.
     */
    private MainDevice selectDevice;
    /**
     * Curtain cooldown ticks. After a drag the task runs at once and then every 1000 ms: it counts
     * 8 down to 0 on its first eight runs and resyncs on the ninth, so the bar ignores gateway
     * states for about 8 s.
     */
    private int clSeekCount = 8;
    /**
     * Dimmer cooldown ticks. With a 500 ms period the count goes from 6 to 0 in six runs, and the
     * seventh run, about 3 s after release, resyncs the bar.
     */
    private int lightSeekCount = 6;
    /**
     * Cooldown task of the current drag. Starting a new drag cancels it together with
     * scheduledFuture, so at most one cooldown runs at a time.
     */
    private TimerTask timerTask;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * True when gateway state reports may move the seek bar. A drag sets it false, and the
     * cooldown task sets it true again just before calling setSeekbar.
     */
    private boolean change = true;
    private final int BRIGHT = 1;
    private final int CONTRAST = 2;
    int disPlaywidth;
    private int postion;
    private int isSet = 0;

    /**
     * Static map from camera DID to a one-entry map of resolution name to flag. addReslution
     * replaces a DID's entry, and mHandler calls getReslution when an entry exists. Being static,
     * it outlives any one activity instance.
     */
    public static Map<String, Map<Object, Object>> reslutionlist = new HashMap<String, Map<Object, Object>>();
    /**
     * Listener registered with MyApplication.MyCallBack in initView and removed in onDestroy.
     * onChange reports the outcome of commands and onData delivers parsed gateway frames.
     */
    MyApplication.MyCallBack.CallBack call = new MyApplication.MyCallBack.CallBack() {
        // Maps state codes to the UI. 1 redraws grid states and also the seek bar, when the card
        // is visible and no drag or cooldown is running. 2 reports the gateway offline. 3 reports
        // failure and redraws. 4 reports success.
        @Override
        public void onChange(int state) {
            // runOnUiThread runs the block at once when already on the main thread and posts it
            // there otherwise, so views are always touched on the main thread.
            runOnUiThread(() -> {
                switch (state) {
                    case 1: {
                        setState();
                        if (rl_card.getVisibility() == View.VISIBLE && change) {
                            setSeekbar();
                        }
                        break;
                    }
                    case 2:
                        CustomToast.INSTANCE.showToast(ct, "网关不在线");
                        break;
                    case 3:
                        CustomToast.INSTANCE.showToast(ct, "失败");
                        setState();
                        break;
                    case 4:
                        CustomToast.INSTANCE.showToast(ct, "成功");
                        break;
                }
            });
        }

        // Dispatches on frame type: 0xB1 device states, 0xA2 gateway scenes, 0xA4 scene result,
        // 0xf1 air scenes, 0xf2 air scene result. Other types are ignored.
        @Override
        public void onData(PackageModel data) {
            if (data.getFrameType() == 0xB1) {
                byte[] bb = data.getData();
                // Records are 16 bytes each: type (2 bytes), short address (2), long address (8),
                // then 4 type-specific bytes. A frame whose length is not a multiple of 16 is
                // dropped whole.
                if (bb.length % 16 != 0) return;
                // One read of the Device table serves every record. A match only updates stored
                // rows, so devices missing from the table are never inserted here.
                List<Device> list = DataSupport.findAll(Device.class);
                for (int i = 0; i < bb.length; i += 16) {
                    // Two-byte fields are little-endian. Bytes 0x03 0x01 give 0x0103 = 259, the
                    // type the "259" tile branch in setData toggles.
                    int device_type = toInt(new byte[]{bb[i], bb[i + 1]});
                    int device_address = toInt(new byte[]{bb[i + 2], bb[i + 3]});
                    byte[] lx = new byte[8];
                    System.arraycopy(bb, i + 4, lx, 0, 8);
                    // The long address is kept as the eight byte values in decimal, joined by
                    // colons. For example, bytes 0x0A, 0xFF, ... give "10:255:...", the same form
                    // stored in Device.long_address.
                    String long_address = "";
                    for (int j = 0; j < lx.length; j++) {
                        if (j == 0) {
                            long_address += (lx[j] & 0xff) + "";
                        } else {
                            long_address += ":" + (lx[j] & 0xff);
                        }
                    }
                    // Multi-gang switch. Byte 12 is the gang count, byte 13 a bit mask of gang
                    // states and byte 14 the small type. Each gang is a separate row whose long
                    // address carries "_" and the gang index.
                    if (device_type == 0x0103) {
                        int ganghao = toInt(new byte[]{bb[i + 12]});
                        byte state = bb[i + 13];
                        int device_small_type = toInt(new byte[]{bb[i + 14]});
                        // Bits 0, 1 and 2 give gangs 0, 1 and 2. A mask of 0b101 with three gangs
                        // stores states 1, 0 and 1 for "_0", "_1" and "_2". Any gang past the
                        // third stays 0.
                        for (int k = 0; k < ganghao; k++) {
                            int zhuangtai = 0;
                            if (k == 0) {
                                zhuangtai = ((state & 1) == 1) ? 1 : 0;
                            } else if (k == 1) {
                                zhuangtai = ((state & 2) == 2) ? 1 : 0;
                            } else if (k == 2) {
                                zhuangtai = ((state & 4) == 4) ? 1 : 0;
                            }
                            Device device = new Device();
                            device.setDevice_type(device_type + "");
                            device.setDevice_address(device_address + "");
                            device.setLong_address(long_address + "_" + k);
                            device.setHost_code(data.getDeviceId());
                            device.setState(zhuangtai + "");
                            device.setDevice_small_type(device_small_type + "");
                            // Matching uses the suffixed long address, and updateAll runs once per
                            // matching row, each time over every row with that address.
                            for (int m = 0; m < list.size(); m++) {
                                if (device.getLong_address().equals(list.get(m).getLong_address())) {
                                    ContentValues values = new ContentValues();
                                    values.put("state", device.getState());
                                    DataSupport.updateAll(Device.class, values, "long_address = ?", device.getLong_address());
                                }
                            }
                        }
                    } else if (device_type == 0x0108) {
                        int ganghao = toInt(new byte[]{bb[i + 12]});
                        int device_small_type = toInt(new byte[]{bb[i + 14]});
                        for (int k = 0; k < ganghao; k++) {
                            Device device = new Device();
                            device.setDevice_type(device_type + "");
                            device.setDevice_address(device_address + "");
                            device.setLong_address(long_address + "_" + k);
                            device.setHost_code(data.getDeviceId());
                            device.setState(ganghao + "");
                            device.setDevice_small_type(device_small_type + "");
                            for (int m = 0; m < list.size(); m++) {
                                if (device.getDevice_address().equals(list.get(m).getDevice_address())) {
                                    ContentValues values = new ContentValues();
                                    values.put("state", device.getState());
                                    DataSupport.updateAll(Device.class, values, "long_address = ?", device.getLong_address());
                                }
                            }
                        }
                    } else if (device_type == 0x0308) {
                        int j1 = toInt(new byte[]{bb[i + 12], bb[i + 13]});
                        int j2 = toInt(new byte[]{bb[i + 14], bb[i + 15]});
                        Device device = new Device();
                        device.setDevice_type(device_type + "");
                        device.setDevice_address(device_address + "");
                        device.setLong_address(long_address);
                        device.setHost_code(data.getDeviceId());
                        device.setState(j1 + "_" + j2);
                        device.setDevice_small_type("0");
                        for (int m = 0; m < list.size(); m++) {
                            if (device.getDevice_address().equals(list.get(m).getDevice_address())) {
                                ContentValues values = new ContentValues();
                                values.put("state", device.getState());
                                DataSupport.updateAll(Device.class, values, "long_address = ?", device.getLong_address());
                            }
                        }
                    } else {
                        int zhuangtai = toInt(new byte[]{bb[i + 12]});
                        int device_small_type = toInt(new byte[]{bb[i + 14]});
                        Device device = new Device();
                        device.setDevice_type(device_type + "");
                        device.setDevice_address(device_address + "");
                        device.setLong_address(long_address);
                        device.setHost_code(data.getDeviceId());
                        device.setState(zhuangtai + "");
                        device.setDevice_small_type(device_small_type + "");
                        for (int m = 0; m < list.size(); m++) {
                            if (device.getDevice_address().equals(list.get(m).getDevice_address())) {
                                ContentValues values = new ContentValues();
                                values.put("state", device.getState());
                                DataSupport.updateAll(Device.class, values, "long_address = ?", device.getLong_address());
                            }
                        }
                    }
                }
                // The grid is redrawn once per frame, after all records are written, not once per
                // record.
                runOnUiThread(() -> setState());
            } else if (data.getFrameType() == 0xA2) {
                byte[] bb = data.getData();
                // Scene records are 20 bytes: slot, icon index into sight, and 12 name bytes.
                // Bytes 14-19 of each record are not read.
                if (bb.length % 20 != 0) return;
                for (int i = 0; i < bb.length; i += 20) {
                    // A slot byte of 0xff marks an empty slot, which is skipped.
                    if (((byte) 0xff != bb[i])) {
                        Model model = new Model();
                        model.setPosition(toInt(new byte[]{bb[i]}) + "");
                        model.setIcon(toInt(new byte[]{bb[i + 1]}));

                        byte[] name = new byte[12];
                        for (int j = 0; j < 12; j++) {
                            name[j] = bb[j + i + 2];
                        }
                        // Zero bytes are removed wherever they occur before UTF-8 decoding, so a
                        // zero-padded name "AB" followed by ten zeros becomes "AB".
                        byte[] newarr = getNewArray(name, getLenght(name));
                        try {
                            model.setName(new String(newarr, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        model.setDeviceId(data.getDeviceId());
                        model.setSelect(false);
                        model.setType("zig");
                        // hasModel updates an existing entry in place, so repeated queries to the
                        // same gateway refresh names and icons instead of adding duplicates.
                        if (!hasModel(model)) {
                            modelList.add(model);
                        }
                    }
                }
                // Frames arrive on the main thread (MyApplication posts them there), so modelList
                // changes on the thread that draws it.
                runOnUiThread(() -> itemAdapter.notifyDataSetChanged());
            } else if (data.getFrameType() == 0xA4) {
                // Only the first byte of a scene-execution reply is read: 0xff means failure, any
                // other value success.
                byte tt = data.getData()[0];
                runOnUiThread(() -> {
                    if (tt == (byte) 0xff) {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    }
                });
            } else if (data.getFrameType() == 0xf1) {
                byte[] bb = data.getData();
                // Air scene records are 29 bytes: a 10-byte code used as the position, an icon
                // byte, 12 name bytes, and six bytes that are not read.
                if (bb.length % 29 != 0) return;
                for (int i = 0; i < bb.length; i += 29) {
                    Model model = new Model();
                    byte[] code = new byte[10];
                    for (int j = 0; j < 10; j++) {
                        code[j] = bb[j + i];
                    }
                    try {
                        // The ten code bytes are decoded as they are, zeros included. controlAir
                        // later sends this string back through getBytes when the scene is run.
                        model.setPosition(new String(code, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    model.setIcon(toInt(new byte[]{bb[i + 10]}));
                    byte[] name = new byte[12];
                    for (int j = 0; j < 12; j++) {
                        name[j] = bb[j + i + 11];
                    }
                    byte[] newarr = getNewArray(name, getLenght(name));
                    try {
                        model.setName(new String(newarr, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    model.setDeviceId(data.getDeviceId());
                    model.setType("air");
                    model.setSelect(false);
                    // Air entries are merged by position alone; the device id is not compared.
                    if (!hasAirModel(model)) {
                        modelList.add(model);
                    }
                }
                runOnUiThread(() -> itemAdapter.notifyDataSetChanged());
            } else if (data.getFrameType() == 0xf2) {
                // Air scene reply: a first byte of 0x01 means success, any other value failure.
                byte tt = data.getData()[0];
                runOnUiThread(() -> {
                    if (tt == 0x01) {
                        CustomToast.INSTANCE.showToast(ct, "成功");
                    } else {
                        CustomToast.INSTANCE.showToast(ct, "失败");
                    }
                });
            }
        }
    };

    /**
     * @param arr 需要去除0x00 的数组
     * @return 去除后的数组
     */
    private byte[] getNewArray(byte[] arr, int len) {
        // Copies the non-zero bytes of arr, in order, into an array of len bytes, so len must
        // equal getLenght(arr). For example, {0x41, 0, 0x42, 0} with len 2 gives {0x41, 0x42}. A
        // larger len leaves trailing zeros, and a smaller one runs past the end of the result.
        byte[] resultarr = new byte[len];
        int index = 0;
        for (int i = 0; i < arr.length; i++) {
            if ((arr[i] & 0xff) != 0) {
                resultarr[index] = arr[i];
                index++;
            }
        }
        return resultarr;
    }

    public int getLenght(byte[] arr) {
        // Counts the non-zero bytes, which is the size getNewArray needs. An all-zero name gives 0
        // and so decodes to an empty string.
        int length = 0;
        for (int i = 0; i < arr.length; i++) {
            if ((arr[i] & 0xff) != 0) {
                length++;
            }
        }
        return length;
    }

    /**
     * A match needs the same position and the same device id. On a match the stored entry takes
     * the new icon and name, and true tells the caller not to add it.
     */
    private boolean hasModel(Model model) {
        for (Model model1 : modelList) {
            if (model.getPosition().equals(model1.getPosition()) && model.getDeviceId().equals(model1.getDeviceId())) {
                model1.setIcon(model.getIcon());
                model1.setName(model.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Same merge as hasModel, except that only positions are compared.
     */
    private boolean hasAirModel(Model model) {
        for (Model model1 : modelList) {
            if (model.getPosition().equals(model1.getPosition())) {
                model1.setIcon(model.getIcon());
                model1.setName(model.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Little-endian decode: byte i is masked to 0..255 and shifted left by 8*i. So {0x08, 0x03}
     * gives 0x0308 = 776, and {0xFF} gives 255 rather than -1. Callers pass one or two bytes; four
     * or more would overflow int.
     */
    public int toInt(byte[] data) {
        int a = 0;
        for (int i = 0; i < data.length; i++) {
            a += ((data[i]) & 0xff) << (8 * i);
        }
        return a;
    }

    @Override
    public void setContentLayout() {
        // register() runs right after the layout is set, so the gateway registration is queued
        // before the status and scene queries issued from onResume.
        setContentView(R.layout.main_acticity);
        TitleUtils.setStatusTextColor(true, this);
        register();

    }

    @Override
    public void initView() {
        // On a double back press the helper's listener closes the whole app through AppManager and
        // then finishes this activity.
        mDoubleClickExit = new DoubleClickExitHelper(this);
        mDoubleClickExit.setDoubleClickExitListener(() -> {
            AppManager.getAppManager().AppExit(MainActivity.this);
            finish();
        });
        mIntro = findViewById(R.id.intro);
        // Two guide images. The "not_sure_intro_1" flag defaults to true, so the guide shows until
        // "next" is tapped once, which stores false.
        mIntro.setDate(new int[]{R.drawable.guide_diningroom_3fuc, R.drawable.guide_diningroom_longpress});
        mIntro.setOnClickNextListener(view1 -> {
            mIntro.setVisibility(View.GONE);
            SP_Utils.saveBoolean("not_sure_intro_1", false);
        });
        if (SP_Utils.getBoolean("not_sure_intro_1", true)) {
            mIntro.setVisibility(View.VISIBLE);
        }

        slipLayout = findViewById(R.id.edg);
        xRecyclerView = findViewById(R.id.recyclerView);
        main_mine = findViewById(R.id.main_mine);
        main_room_ll = findViewById(R.id.main_room_ll);
        main_add_more = findViewById(R.id.main_add_more);
        rl_tz = findViewById(R.id.rl_tz);
        rl_camera = findViewById(R.id.rl_camera);
        rl_card = findViewById(R.id.rl_card);
        iv_delete = findViewById(R.id.iv_delete);
        light_off = findViewById(R.id.light_off);
        main_sun = findViewById(R.id.main_sun);
        main_room_tv = findViewById(R.id.main_room_tv);
        seekBar = findViewById(R.id.seek_light);

        iv_right = findViewById(R.id.iv_right);
        dotIv = findViewById(R.id.iv_dot);
        mEZUIPlayer = findViewById(R.id.player_ui);
        frame_content = findViewById(R.id.frame_content);
        appdate = MyApplication.getInstance();
        LcToken = SP_Utils.getString("lcToken", "");

        // findView fills surfaceViews and renders, which getVedioList, stopPlay and the tile
        // handlers index at 0, so it must run before any of them.
        findView();
        appdate.Activity = 2;

        listAdapter = new SearchListAdapter(ct);
        // From here on, gateway frames and command outcomes reach `call`; the matching unRegister
        // is in onDestroy.
        MyApplication.MyCallBack.getInstance().register(call);

        View view = LayoutInflater.from(ct).inflate(R.layout.main_leftview, null);
        view.setClickable(true);
        slipLayout.setLeftView(view);
        // iv_right is hidden while the panel shows or is being swiped, and shown again when the
        // panel hides.
        slipLayout.setVisibleCallBack(new EdgeSlipLayout.CallBack() {
            @Override
            public void onShow(EdgeSlipLayout layout) {
                iv_right.setVisibility(View.GONE);
            }

            @Override
            public void onHint(EdgeSlipLayout layout) {
                iv_right.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipe(EdgeSlipLayout layout) {
                iv_right.setVisibility(View.GONE);
            }
        });
        // List for the scenes in the left panel; inside initView it shadows the grid field of the
        // same name.
        RecyclerView xRecyclerView = view.findViewById(R.id.recyclerView);
        iv_jt = view.findViewById(R.id.iv_jt);
        xRecyclerView.setHorizontalScrollBarEnabled(true);
        LinearLayoutManager layoutManger = new LinearLayoutManager(ct);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManger);
        // The panel shows the shared Appdate.AppModel list, so scenes parsed by onData also land
        // in that static list.
        modelList = Appdate.AppModel;
        // Adds 20 px on every side of each scene item, so neighbouring items end up 40 px apart.
        xRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
        itemAdapter = new ItemAdapter();
        xRecyclerView.setAdapter(itemAdapter);
        xRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // True when the last scroll step moved down (dy > 0).
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // SCROLL_STATE_IDLE 是当屏幕停止滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The arrow hides only when scrolling stops with the last item fully visible
                    // after a downward move; a stop after scrolling up shows it again.
                    // getItemCount and setData also set this arrow.
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount()-1 && isSlidingToLast ) {
                        iv_jt.setVisibility(View.GONE);
                    } else {
                        iv_jt.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy>0) {
                    isSlidingToLast= true;
                } else {
                    isSlidingToLast= false;
                }
            }
        }) ;

        // A stored push client id is bound to the account on each start; the reply is not read.
        String cid = SP_Utils.getString("cid","");
        if (!TextUtils.isEmpty(cid)){
            pushCid(cid);
        }
        // Business gets the stored token here, ahead of any channel request from loadChannelList.
        Business.getInstance().setToken(LcToken);
        checkUpdate();
    }
    private void checkUpdate() {
        // Preference "key_check_update" (default true) turns the check off when false. Otherwise
        // UpdateManager runs 2000 ms later on the main thread.
        if (!SP_Utils.getBoolean("key_check_update", true)) {
            return;
        }
        new Handler().postDelayed(() -> new UpdateManager(this, false).checkUpdate(), 2000);
    }

    @Override
    public void initData() {
        // Requests runtime permissions through PermissionUtils. The grant callback is empty, so
        // nothing waits on the answer.
        showCamera();
        main_mine.setOnClickListener(this);
        main_room_ll.setOnClickListener(this);
        main_add_more.setOnClickListener(this);
        rl_tz.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        rl_card.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        // familyId must be read before getUnreadMsg, whose request header carries it.
        familyId = SP_Utils.getString("familyId", "");
        // Opens the LitePal database, creating it when needed, before setData queries it.
        Connector.getDatabase();
        getUnreadMsg();
        setData();

    }

    private void getUnreadMsg() {
        // Stores the count string under "unReadMsg", which onResume reads back to set the dot. A
        // failed call leaves the previous value.
        ApiService.newInstance(this).gainUnReadCount(new GainUnReadCountHeader(this, familyId)).enqueue(new Callback<GainUnReadCountEntity>() {
            @Override
            public void onResponse(@NonNull Call<GainUnReadCountEntity> call, @NonNull Response<GainUnReadCountEntity> response) {
                if (response.isSuccessful()) {
                    String unReadMsg = response.body().getData().getUnReadCount();
                    SP_Utils.saveString("unReadMsg", unReadMsg);
                    if (!unReadMsg.equals("0")) {
                        dotIv.setVisibility(View.VISIBLE);
                    } else {
                        dotIv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GainUnReadCountEntity> call, @NonNull Throwable t) {

            }
        });
    }

    private void setData() {
        // Picks the room. With no stored "roomId", the first Room in the table becomes the room
        // and its id is saved; with one stored, its name is looked up. Either way the grid is
        // rebuilt from that room's Device rows, leaving out types 264, 777, 778, 265, 516 and 171
        // and dropping duplicate long addresses. Only the stored-room branch reorders the result
        // through SortHelper.
        String room_id = SP_Utils.getString("roomId", "");
        if (TextUtils.isEmpty(room_id)) {
            Room r = DataSupport.findFirst(Room.class);
            if (r != null) {
                SP_Utils.saveString("roomId", r.getRoom_id());
                List<Device> list = DataSupport.findAll(Device.class);
                deviceList.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (!"264".equals(list.get(i).getDevice_type()) && !"777".equals(list.get(i).getDevice_type()) && !"778".equals(list.get(i).getDevice_type()) && !"265".equals(list.get(i).getDevice_type()) && !"516".equals(list.get(i).getDevice_type())) {
                        if (!"171".equals(list.get(i).getDevice_type())) {
                            if (list.get(i).getRoom_id().equals(r.getRoom_id())) {
                                Device device = list.get(i);
                                MainDevice md = new MainDevice();
                                md.setCamera_pwd(device.getCamera_pwd());
                                md.setDevice_address(device.getDevice_address());
                                md.setLong_address(device.getLong_address());
                                md.setDevice_id(device.getDevice_id());
                                md.setDevice_small_type(device.getDevice_small_type());
                                md.setDevice_type(device.getDevice_type());
                                md.setFamily_id(device.getFamily_id());
                                md.setFloor_id(device.getFloor_id());
                                md.setHost_code(device.getHost_code());
                                md.setNickname(device.getNickname());
                                md.setRoom_id(device.getRoom_id());
                                md.setState(device.getState());
                                md.setSelect(false);
                                if (!hasDevice(md)) {
                                    deviceList.add(md);
                                }
                            }
                        }
                    }
                }
                main_room_tv.setText(r.getRoom_name());
                iv_jt.setVisibility(View.VISIBLE);
            } else {
                main_room_tv.setText("");
                iv_jt.setVisibility(View.GONE);
            }
        } else {
            List<Room> roomList = DataSupport.findAll(Room.class);
            // If no room matches the stored id, the title keeps its previous text.
            for (Room room : roomList) {
                if (room_id.equals(room.getRoom_id())) {
                    main_room_tv.setText(room.getRoom_name());
                    iv_jt.setVisibility(View.VISIBLE);
                }
            }
            List<Device> list = DataSupport.findAll(Device.class);
            deviceList.clear();
            for (int i = 0; i < list.size(); i++) {
                if (!"264".equals(list.get(i).getDevice_type()) && !"777".equals(list.get(i).getDevice_type()) && !"778".equals(list.get(i).getDevice_type()) && !"265".equals(list.get(i).getDevice_type()) && !"516".equals(list.get(i).getDevice_type())) {
                    if (!"171".equals(list.get(i).getDevice_type())) {
                        if (list.get(i).getRoom_id().equals(room_id)) {
                            Device device = list.get(i);
                            MainDevice md = new MainDevice();
                            md.setCamera_pwd(device.getCamera_pwd());
                            md.setDevice_address(device.getDevice_address());
                            md.setLong_address(device.getLong_address());
                            md.setDevice_id(device.getDevice_id());
                            md.setDevice_small_type(device.getDevice_small_type());
                            md.setDevice_type(device.getDevice_type());
                            md.setFamily_id(device.getFamily_id());
                            md.setFloor_id(device.getFloor_id());
                            md.setHost_code(device.getHost_code());
                            md.setNickname(device.getNickname());
                            md.setRoom_id(device.getRoom_id());
                            md.setState(device.getState());
                            md.setSelect(false);
                            if (!hasDevice(md)) {
                                deviceList.add(md);
                            }
                        }
                    }
                }
            }
            // SortHelper returns the list in the order ItemCallback.onMove saved for this room,
            // and deviceList now refers to that returned list.
            deviceList = SortHelper.getDeviceList(getApplicationContext(), deviceList, room_id);
        }
        // On the first call only, this builds the two-column staggered layout, the adapter over
        // deviceList, the drag helper, and the click and touch listeners. Later calls just notify
        // the adapter.
        if (null == adapter) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            xRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            xRecyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new MyAdapter(ct, deviceList);
            xRecyclerView.setAdapter(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemCallback(adapter));
            itemTouchHelper.attachToRecyclerView(xRecyclerView);
            adapter.setOnItemClickLitener(new MyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps within 300 ms of the previous tap or of onResume are ignored, because
                    // isDoubleClick shares its timer with onResume.
                    if (isDoubleClick()) {
                        return;
                    }
                    MainDevice device = deviceList.get(position);
                    String device_type = device.getDevice_type();
                    // A tile in the selected state opens the settings chooser with request code 2.
                    // onActivityResult then renames mDevice or opens its state settings.
                    if (device.isSelect()) {
                        Intent intent = new Intent(ct, SetHostActivity.class);
                        intent.putExtra("bindId", "");
                        intent.putExtra("itemName", "设置面板");
                        intent.putExtra("deviceType", device.getDevice_type());
                        startActivityForResult(intent, 2);
                        mDevice = device;
                        mEditPosition = position;
                    } else {
                        // Tapping while another tile is selected only clears the selection,
                        // redraws the last cleared tile and returns, so the first tap after
                        // editing never sends a command.
                        int count = -1;
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).isSelect()) {
                                deviceList.get(i).setSelect(false);
                                count = i;
                            }
                        }
                        if (-1 != count) {
                            adapter.notifyItemChanged(count);
                            return;
                        }
                        AnimUtils.animZoom(view);

                        // "259" toggles one gang. The state is flipped (0 becomes 1, anything else
                        // 0) and sent as {0x00, newState}. The long address "base_k" splits into
                        // the base sent to the gateway and gang k, mapped to port 8, 18 or 28;
                        // "..._1" goes to port 18. A gang index above 2 is sent as the port
                        // unchanged.
                        if ("259".equals(device_type)) {
                            // The packet is built on a network worker, which reads deviceList at
                            // the tapped position from that thread.
                            AppExecutors.getInstance().networkIO().execute(() -> {
                                PackageModel model = new PackageModel();
                                model.setDeviceId(deviceList.get(position).getHost_code());
                                model.setUserId(SP_Utils.getString("usercode", ""));
                                model.setHeadType(0xC000);
                                model.setFrameType(2);
                                int state = Integer.parseInt(deviceList.get(position).getState());
                                model.setData(new byte[]{0x00, (byte) (state == 0 ? 1 : 0)});
                                String longAddr = deviceList.get(position).getLong_address();
                                String[] split = longAddr.split("_");
                                int port = Integer.parseInt(split[1]);
                                if (port == 0) {
                                    port = 8;
                                } else if (port == 1) {
                                    port = 18;
                                } else if (port == 2) {
                                    port = 28;
                                }
                                String address = split[0];
                                model.setPort(port);
                                model.setDeviceAddress(Integer.parseInt(deviceList.get(position).getDevice_address()));
                                model.setLongAddress(address);
                                model.setDeviceType(Integer.parseInt(deviceList.get(position).getDevice_type()));
                                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                // The usage count is kept under the full suffixed address, so each
                                // gang is counted separately.
                                saveRecent(longAddr);
                            });
                        } else if ("260".equals(device_type)) {
                            if (rl_card.getVisibility() == View.GONE) {
                                rl_card.setVisibility(View.VISIBLE);
                            }
                            main_sun.setImageResource(R.drawable.equ_light_remote);
                            selectDevice = deviceList.get(position);
                            setSeekbar();
                           seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    // Touching the bar stops gateway states from moving it and
                                    // cancels any running cooldown.
                                    lightSeekCount = 6;
                                    change = false;
                                    if (null != timerTask) {
                                        timerTask.cancel();
                                    }
                                    if (null != scheduledFuture) {
                                        scheduledFuture.cancel(true);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    lightSeekCount = 6;
                                    // Cooldown: after six 500 ms ticks, `change` returns to true
                                    // and setSeekbar shows whatever state the gateway reported
                                    // meanwhile.
                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (lightSeekCount != 0) {
                                                lightSeekCount--;
                                            } else {
                                                change = true;
                                                if (null != timerTask) {
                                                    timerTask.cancel();
                                                }
                                                if (null != scheduledFuture) {
                                                    scheduledFuture.cancel(true);
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setSeekbar();
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    scheduledFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(timerTask, 0, 500, TimeUnit.MILLISECONDS);
                                    // The level is captured on the main thread, and the runnable
                                    // below sends this value, not a later bar position.
                                    int finalState = seekBar.getProgress();
                                    if (finalState == 0) {
                                        light_off.setBackgroundResource(R.drawable.main_off);
                                    } else {
                                        light_off.setBackgroundResource(R.drawable.main_on);
                                    }
                                    seekBar.setProgress(finalState);
                                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            PackageModel model = new PackageModel();
                                            model.setDeviceId(selectDevice.getHost_code());
                                            model.setUserId(SP_Utils.getString("usercode", ""));
                                            model.setHeadType(0xC000);
                                            model.setFrameType(2);
                                            model.setData(new byte[]{(byte) finalState, 0x00});
                                            model.setPort(8);
                                            model.setDeviceAddress(Integer.parseInt(selectDevice.getDevice_address()));
                                            model.setLongAddress(selectDevice.getLong_address());
                                            model.setDeviceType(Integer.parseInt(selectDevice.getDevice_type()));
                                            byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                            NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                            saveRecent(selectDevice.getLong_address());
                                        }
                                    });
                                }
                            });
                        } else if ("512".equals(device_type)) {
                            if (rl_card.getVisibility() == View.GONE) {
                                rl_card.setVisibility(View.VISIBLE);
                            }
                            main_sun.setImageResource(R.drawable.equ_curtain);
                            selectDevice = deviceList.get(position);
                            setSeekbar();
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    clSeekCount = 8;
                                    change = false;
                                    if (null != timerTask) {
                                        timerTask.cancel();
                                    }
                                    if (null != scheduledFuture) {
                                        scheduledFuture.cancel(true);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    clSeekCount = 8;
                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (clSeekCount != 0) {
                                                clSeekCount--;
                                            } else {
                                                change = true;
                                                timerTask.cancel();
                                                if (null != scheduledFuture) {
                                                    scheduledFuture.cancel(true);
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setSeekbar();
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    scheduledFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
                                    int progress = seekBar.getProgress();
                                    if (progress == 0) {
                                        light_off.setBackgroundResource(R.drawable.main_off);
                                    } else {
                                        light_off.setBackgroundResource(R.drawable.main_on);
                                    }
                                    seekBar.setProgress(progress);
                                    AppExecutors.getInstance().networkIO().execute(() -> {
                                        PackageModel model = new PackageModel();
                                        model.setDeviceId(selectDevice.getHost_code());
                                        model.setUserId(SP_Utils.getString("usercode", ""));
                                        model.setHeadType(0xC000);
                                        model.setFrameType(2);
                                        model.setData(new byte[]{(byte) progress, 0x00});
                                        model.setPort(18);
                                        model.setDeviceAddress(Integer.parseInt(selectDevice.getDevice_address()));
                                        model.setLongAddress(selectDevice.getLong_address());
                                        model.setDeviceType(Integer.parseInt(selectDevice.getDevice_type()));
                                        byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                        NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                        saveRecent(selectDevice.getLong_address());

                                    });
                                }

                            });
                        } else if ("514".equals(device_type)) {
                            if (rl_card.getVisibility() == View.GONE) {
                                rl_card.setVisibility(View.VISIBLE);
                            }
                            main_sun.setImageResource(R.drawable.euq_pus_window);
                            selectDevice = deviceList.get(position);
                            setSeekbar();
                           seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    int progress = seekBar.getProgress();
                                    if (progress == 0) {
                                        light_off.setBackgroundResource(R.drawable.main_off);
                                    } else {
                                        light_off.setBackgroundResource(R.drawable.main_on);
                                    }
                                    int level = progress;
                                    // Values strictly between 50 and 100 are sent as 50. So 75
                                    // sends 50, while 30, 50 and 100 are sent unchanged.
                                    if (progress > 50 && progress < 100) {
                                        level = 50;
                                    }
                                    int finalLevel = level;
                                    AppExecutors.getInstance().networkIO().execute(() -> {
                                        PackageModel model = new PackageModel();
                                        model.setDeviceId(selectDevice.getHost_code());
                                        model.setUserId(SP_Utils.getString("usercode", ""));
                                        model.setHeadType(0xC000);
                                        model.setFrameType(2);
                                        model.setData(new byte[]{(byte) finalLevel, 0x00});
                                        model.setPort(18);
                                        model.setDeviceAddress(Integer.parseInt(selectDevice.getDevice_address()));
                                        model.setLongAddress(selectDevice.getLong_address());
                                        model.setDeviceType(Integer.parseInt(selectDevice.getDevice_type()));
                                        byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                        NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                        saveRecent(selectDevice.getLong_address());
                                    });
                                }
                            });

                        } else if ("4".equals(device_type)) {
                            if (mEZUIPlayer.getVisibility() != View.GONE) {
                                stopPlay();
                            } else {
                                if (frame_content.getVisibility() == View.GONE) {
                                    frame_content.setVisibility(View.VISIBLE);
                                    surfaceViews.get(0).setVisibility(View.GONE);
                                    mEZUIPlayer.setVisibility(View.GONE);
                                    mEZUIPlayer.stopPlay();
                                    MediaPlayFragment1 fragment = new MediaPlayOnlineFragment1();
                                    Bundle bundle = new Bundle();
                                    uuid = "";
                                    // With no channel list yet, the tap ends here with
                                    // frame_content shown but empty. The next tap on this tile
                                    // closes it through stopPlay.
                                    if (resp == null) {
                                        return;
                                    }
                                    for (int i = 0; i < resp.size(); i++) {
                                        if (device.getLong_address().equals(resp.get(i).getDeviceCode())) {
                                            uuid = resp.get(i).getUuid();
                                        }
                                    }
                                    bundle.putString("RESID", uuid);
                                    fragment.setArguments(bundle);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commitAllowingStateLoss();
                                } else {
                                    stopPlay();
                                }
                            }

                        } else if ("5".equals(device_type)) {
                            if (frame_content.getVisibility() != View.GONE) {
                                stopPlay();
                            } else {
                                if (mEZUIPlayer.getVisibility() == View.GONE) {
                                    surfaceViews.get(0).setVisibility(View.GONE);
                                    frame_content.setVisibility(View.GONE);
                                    frame_content.removeAllViews();
                                    mEZUIPlayer.setVisibility(View.VISIBLE);
                                    play(deviceList.get(position));
                                } else {
                                    stopPlay();
                                }
                            }
                        } else if ("6".equals(device_type)) {
                            if (surfaceViews.get(0).getVisibility() == View.GONE) {
                                frame_content.setVisibility(View.GONE);
                                frame_content.removeAllViews();
                                mEZUIPlayer.setVisibility(View.GONE);
                                mEZUIPlayer.stopPlay();
                                showSP(true,deviceList.get(position));
                            }else {
                                stopPlay();
                            }
                        } else if ("10".equals(device_type)) {

                            startActivity(new Intent(ct, LockManageActivity.class).putExtra("lockAddress", deviceList.get(position).getDevice_id()).putExtra("longAddress", deviceList.get(position).getLong_address()).putExtra("shortAddress", deviceList.get(position).getDevice_address()).putExtra("hostCode", deviceList.get(position).getHost_code()));
                            stopPlay();
                        } else if ("2561".equals(device_type)) {
                            startActivity(new Intent(ct, InfraredModelActivity.class).putExtra("infraredCode",device.getLong_address()));
                            stopPlay();
                        } else if ("781".equals(device_type)) {
                            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    PackageModel model = new PackageModel();
                                    model.setDeviceId(deviceList.get(position).getHost_code());
                                    model.setUserId(SP_Utils.getString("usercode", ""));
                                    model.setHeadType(0xC000);
                                    model.setFrameType(2);
                                    int state = Integer.parseInt(deviceList.get(position).getState());
                                    model.setData(new byte[]{0x00, (byte) (state == 0 ? 1 : 0)});
                                    model.setPort(8);
                                    model.setDeviceAddress(Integer.parseInt(deviceList.get(position).getDevice_address()));
                                    model.setLongAddress(deviceList.get(position).getLong_address());
                                    model.setDeviceType(Integer.parseInt(deviceList.get(position).getDevice_type()));
                                    byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                    NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                    saveRecent(deviceList.get(position).getLong_address());
                                }
                            });
                        } else if ("266".equals(device_type)) {
                            AppExecutors.getInstance().networkIO().execute(() -> {
                                PackageModel model = new PackageModel();
                                model.setDeviceId(deviceList.get(position).getHost_code());
                                model.setUserId(SP_Utils.getString("usercode", ""));
                                model.setHeadType(0xC000);
                                model.setFrameType(2);
                                int state = Integer.parseInt(deviceList.get(position).getState());
                                model.setData(new byte[]{0x00, (byte) (state == 0 ? 1 : 0)});
                                String longAddr = deviceList.get(position).getLong_address();
                                String[] split = longAddr.split("_");
                                int port = 8;
                                String address = split[0];
                                model.setPort(port);
                                model.setDeviceAddress(Integer.parseInt(deviceList.get(position).getDevice_address()));
                                model.setLongAddress(address);
                                model.setDeviceType(Integer.parseInt(deviceList.get(position).getDevice_type()));
                                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
                                saveRecent(longAddr);
                            });
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    selectPosition = position;
                }

                @Override
                public void onItemAnimLongClick(RecyclerView.ViewHolder holder) {

                }
            });
            xRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                    // ACTION_UP on empty grid space clears any tile selection, and ACTION_UP on a
                    // tile cancels the adapter's running animator. Returning false never takes the
                    // gesture away from the grid.
                    View itemView = view.findChildViewUnder(event.getX(), event.getY());
                    if (itemView == null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            int count = -1;
                            for (int i = 0; i < deviceList.size(); i++) {
                                if (deviceList.get(i).isSelect()) {
                                    deviceList.get(i).setSelect(false);
                                    count = i;
                                }
                            }
                            if (-1 != count) {
                                adapter.notifyItemChanged(count);
                            }
                        }
                    }
                    if (null != itemView) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (adapter.objectAnimator != null) {
                                adapter.objectAnimator.cancel();
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView view, MotionEvent event) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

        } else {
            adapter.notifyDataSetChanged();
        }

    }
    private void saveRecent(String longAddr) {
        // Increments the usage count of a stored Recent row, or inserts one with count 1 for
        // familyId. Callers run it on network workers.
        Recent r = DataSupport.where("long_address = ?", longAddr).findFirst(Recent.class);
        if (null != r) {
            int count = r.getCount();
            ContentValues values = new ContentValues();
            values.put("count", count + 1);
            DataSupport.updateAll(Recent.class, values, "long_address = ?", longAddr);
        } else {
            new Recent(familyId, longAddr, 1).save();
        }
    }

    private void setSeekbar() {
        // Reads the stored state of selectDevice by long address and shows it: 0 or less gives the
        // off icon, more than 0 the on icon, and the same number becomes the progress. If no row
        // is stored, the card is left unchanged.
        List<Device> list = DataSupport.where("long_address = ?", selectDevice.getLong_address()).find(Device.class);
        if (list.size() == 0) return;
        Device device = list.get(0);
        if (Integer.parseInt(device.getState()) > 0) {
            light_off.setBackgroundResource(R.drawable.main_on);
        } else {
            light_off.setBackgroundResource(R.drawable.main_off);
        }
        seekBar.setProgress(Integer.parseInt(device.getState()));
    }

    /**
     * The anonymous Handler is bound to the calling thread's looper, which is the main thread when
     * onResume calls this. It replaces resp with each reply's channel list.
     */
    @SuppressLint("HandlerLeak")
    private void loadChannelList() {
        Handler handler = new Handler(){
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message message) {
                Business.RetObject ret = (Business.RetObject) message.obj;
                resp = (ArrayList<ChannelInfo>)ret.resp;
            }
        };
        Business.getInstance().getChannelList(handler);
    }

    /**
     * Window in milliseconds within which isDoubleClick treats two calls as one.
     */
    private int delaySecond = 300;

    /**
     * 设备接收状态变化
     */
    private void setState() {
        // Copies stored states into every grid entry through isStateChange, then redraws the whole
        // grid.
        for (MainDevice device : deviceList) {
            isStateChange(device);
        }
        adapter.notifyDataSetChanged();
    }

    private void isStateChange(MainDevice device) {
        // Each call reads the whole Device table and keeps the rows of the stored room, so a grid
        // of n devices costs n full table reads per setState.
        String room_id = SP_Utils.getString("roomId", "");
        List<Device> all = DataSupport.findAll(Device.class);
        List<Device> list = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (room_id.equals(all.get(i).getRoom_id())) {
                list.add(all.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (device.getLong_address().equals(list.get(i).getLong_address())) {
                // States are compared as strings and written only when they differ; every row with
                // the same long address is checked.
                if (!device.getState().equals(list.get(i).getState())) {
                    device.setState(list.get(i).getState());
                }
            }
        }
    }

    private boolean hasDevice(MainDevice md) {
        // Grid entries are identified by long address, so gang rows with different "_k" suffixes
        // stay separate.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getLong_address().equals(md.getLong_address())) {
                return true;
            }
        }
        return false;
    }

    private long preTime;

    private boolean isDoubleClick() {
        // Every call moves preTime, so a call reports true when the previous call from any caller
        // was under 300 ms earlier. For example, onResume at t and a tap at t + 200 ms.
        long curTime = System.currentTimeMillis();
        boolean isDouble = (curTime - preTime) < delaySecond;
        preTime = curTime;
        return isDouble;
    }

    public void register() {
        // Only when NettyClientManager has no registration for TCP_URL, a worker sends a packet
        // with head 0xB000, the user code and an empty device id. Without a stored user code
        // nothing is sent.
        if (!NettyClientManager.manager().isRegister(Constants.TCP_URL)) {
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    PackageModel model = new PackageModel();
                    String usercode = SP_Utils.getString("usercode", "");
                    if (TextUtils.isEmpty(usercode)) return;
                    model.setDeviceId("");
                    model.setUserId(usercode);
                    model.setHeadType(0xB000);
                    byte[] registerBuf = PackageParse.initPackageWithModel(model);
                    NettyClientManager.manager().sendMsg(registerBuf, Constants.TCP_URL);
                }
            });
        }
    }

    private void findDevice() {
        // Asks each gateway in the Host table for device states (frame 0xB1, port 38, type 80),
        // answered through onData. An empty table is read once more after 2 s, which lets a
        // running full sync save its hosts first.
        AppExecutors.getInstance().networkIO().execute(() -> {
            List<Host> list = DataSupport.findAll(Host.class);
            if (list.size() == 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                list = DataSupport.findAll(Host.class);
            }
            String usercode = SP_Utils.getString("usercode", "");
            for (int i = 0; i < list.size(); i++) {
                PackageModel model = new PackageModel();
                model.setDeviceId(list.get(i).getHost_code());
                model.setUserId(usercode);
                model.setHeadType(0xC000);
                model.setFrameType(0xB1);
                model.setPort(38);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{0x00});
                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
            }
        });
    }

    private void findModel() {
        // Asks each gateway for its scene list (frame 0xA2), answered through onData. An empty
        // Host table is not retried.
        AppExecutors.getInstance().networkIO().execute(() -> {
            List<Host> list = DataSupport.findAll(Host.class);
            for (int i = 0; i < list.size(); i++) {
                PackageModel model = new PackageModel();
                model.setDeviceId(list.get(i).getHost_code());
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xC000);
                model.setFrameType(0xA2);
                model.setPort(8);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{0x00});
                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
            }
        });
    }

    private void findAirModel() {
        // Sends one request for air scenes (frame 0xF1) with an empty device id and the family
        // id's bytes as payload.
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel model = new PackageModel();
            model.setDeviceId("");
            model.setUserId(SP_Utils.getString("usercode", ""));
            model.setHeadType(0xC000);
            model.setFrameType(0xF1);
            model.setPort(8);
            model.setDeviceAddress(0);
            model.setDeviceType(80);
            model.setData(SP_Utils.getString("familyId", "").getBytes());
            byte[] sendBuf = PackageParse.initPackageWithModel(model);
            NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
        });
    }

    private void controlAir(String position) {
        // Runs an air scene by sending its code string as the payload (frame 0xF2). The outcome
        // comes back as frame 0xf2 in onData.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId("");
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xC000);
                model.setFrameType(0xF2);
                model.setPort(8);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(position.getBytes());
                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
            }
        });
    }

    private void control(String deviceId, int position) {
        // Runs a gateway scene (frame 0xA4) on the given gateway. The slot is sent as one byte, so
        // values above 255 wrap, and the outcome comes back as frame 0xA4.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PackageModel model = new PackageModel();
                model.setDeviceId(deviceId);
                model.setUserId(SP_Utils.getString("usercode", ""));
                model.setHeadType(0xC000);
                model.setFrameType(0xA4);
                model.setPort(8);
                model.setDeviceAddress(0);
                model.setDeviceType(80);
                model.setData(new byte[]{(byte) position});
                byte[] sendBuf = PackageParse.initPackageWithModel(model);
                NettyClientManager.manager().sendMsg(sendBuf, Constants.TCP_URL);
            }
        });
    }

    //绑定cid
    private void pushCid(String cid) {
        // Binds the push client id to the account; both outcomes are ignored.
        ApiService.newInstance(ct).push(new PushHead(ct, cid)).enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(@NonNull Call<BaseEntity> call, @NonNull Response<BaseEntity> response) {

            }

            @Override
            public void onFailure(@NonNull Call<BaseEntity> call, @NonNull Throwable t) {

            }
        });

    }

    //修改设备名字
    private void showRenameDialog(String oldname, int position) {
        // The positive button, labelled from R.string.center, only closes the dialog. The negative
        // one, labelled R.string.ok, sends a non-empty trimmed name through updDevice and
        // otherwise asks for a name. The dialog closes either way.
        abuilder = new AbnormalDialog.Builder(ct);
        LinearLayout linearLayout = (LinearLayout) View.inflate(ct, R.layout.edittext1, null);
        EditText editText = linearLayout.findViewById(R.id.input);
        editText.setText(oldname);
        // Puts the cursor at the end of the old name.
        editText.setSelection(oldname.length());
        abuilder.setContentView(linearLayout);
        abuilder.setSet("请输入设备名称");
        abuilder.setTitle("");
        abuilder.setPositiveButton(getResources().getString(R.string.center), (dialogInterface, i) -> dialogInterface.dismiss());

        abuilder.setNegativeButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
            String name = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
               updDevice(name, position + "");
            } else {
                CustomToast.INSTANCE.showToast(ct, "请输入设备名称");
            }
            dialogInterface.dismiss();
        });
        abuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; when it handles it, the activity does nothing
        // more.
        if (mMediaPlayFragment != null && mMediaPlayFragment.onBackPressed()) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(MediaPlayFragment1 mediaPlayFragment) {
        this.mMediaPlayFragment = mediaPlayFragment;
    }

    @Override
    public void onClick(View view) {
        // Handles card close, panel open and the add-device menu. It also opens the user screen
        // (request 10010), the room chooser (request 1, answered in onActivityResult) and the
        // recent-devices screen, stopping all players whenever it leaves.
        switch (view.getId()) {
            case R.id.iv_delete:
                rl_card.setVisibility(View.GONE);
                break;
            case R.id.iv_right:
                slipLayout.showLeftView();
                break;
            case R.id.main_add_more:
                // Menu entries: scene, security, multi-control, monitoring, speaker.
                String[] name = new String[]{"情景", "安防","多控","监控","音箱"};
                List<String> sList = new ArrayList<>();
                for (int i = 0; i < name.length; i++) {
                    sList.add(name[i]);
                }
                new MenuPopwindow(this, sList).showPopupWindow(main_add_more);
                break;
            case R.id.main_mine:
                startActivityForResult(new Intent(ct, UserActivity.class), 10010);
                stopPlay();
                break;
            case R.id.main_room_ll:
                rl_card.setVisibility(View.GONE);
                startActivityForResult(new Intent(ct, NewRoomActivity.class), 1);
                stopPlay();
                break;
            case R.id.rl_tz:
                startActivity(new Intent(ct, RecentActivity.class));
                stopPlay();
                break;

            default:
                break;
        }
    }

    private int selectPosition;

    public void stopPlay() {
        // Hides all three players, empties frame_content, stops the EZ stream and detaches the EZ
        // player from rl_camera; play reattaches it. Callers run this before switching screens.
        surfaceViews.get(0).setVisibility(View.GONE);
        frame_content.setVisibility(View.GONE);
        frame_content.removeAllViews();
        mEZUIPlayer.setVisibility(View.GONE);
        mEZUIPlayer.stopPlay();
        rl_camera.removeView(mEZUIPlayer);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 (room chooser): if a change is reported, a server resync starts, then the grid
        // reloads from the stored roomId. Request 2 (settings chooser): "1" renames mDevice and
        // "2" opens its state settings; other results do nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    boolean isChange = data.getBooleanExtra("isChange", false);
                    if (isChange) {
                        updataData();
                    }
                    setData();
                    stopPlay();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("result");
                    int type = -1;
                    switch (name) {
                        case "1":
                            type = 0;
                            break;
                        case "2":
                            type = 1;
                            break;
                    }
                    switch (type) {
                        case 0:
                            showRenameDialog(mDevice.getNickname(), mEditPosition);
                            break;
                        case 1:
                            SettingStateActivity.start(this, Integer.parseInt(mDevice.getDevice_address()), mDevice.getLong_address(), mDevice.getHost_code(), mDevice.getDevice_small_type(), mDevice.getDevice_type());
                            break;
                    }
                }
                break;
        }
    }

    private void play(MainDevice device) {
        // stopPlay removes the player from rl_camera, so it is added back first, with its own
        // layout parameters.
        if (rl_camera.indexOfChild(mEZUIPlayer) == -1) {
            rl_camera.addView(mEZUIPlayer, mEZUIPlayer.getLayoutParams());
        }
        Log.i(TAG, "play: "+device.toString());
        // Only one orientation detector is kept; the old one is disabled before it is replaced.
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
        }
        mOrientationDetector = new MyOrientationDetector(this);
        // 用来监听画面旋转事件
        new WindowSizeChangeNotifier(MainActivity.this, this);
        // Each play gets a fresh spinner, centred in the player.
        mEZUIPlayer.setLoadingView(initProgressBar());
        preparePlay(device);
        // The surface size is set after preparePlay, using the detector created above.
        setSurfaceSize();
    }

    /**
     * 显示摄像头
     */
    public void showSP(boolean state,MainDevice device) {
        // getVedioList replaces appdate.arrayList with one entry for this device and sets strDID.
        // When state is true, the listed sessions are stopped, the GL surface is shown and resumed
        // only if the entry's state text equals the online string, and connectCameras runs on a
        // worker. When false, the sessions are stopped and every surface is hidden.
        getVedioList(device);
        if (state){
            for (Video v : appdate.arrayList) {
                NativeCaller.StopPPPPLivestream(v.getUid());
                NativeCaller.StopPPPP(v.getUid());
            }
            if (appdate.arrayList.size() != 0) {
                surfaceViews.get(0).setVisibility(View.VISIBLE);
                String state2 = ct.getResources().getString(R.string.pppp_status_online);
                String state1 = appdate.arrayList.get(0).getState();
                if (state2.equals(state1)) {
                    surfaceViews.get(0).onResume();
                } else {
                    surfaceViews.get(0).onPause();
                }
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        connectCameras();
                    }
                });
            }
            setVedioListAdapter();
            //更新视频列表
            vedioListAdapter.notifyDataSetChanged();
            // onStop sets this flag false only when myWifiThread is non-null. Both BridgeService
            // interfaces point at this activity, so search and snapshot callbacks arrive here.
            wifiThreadRunning = true;
            manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            InitParams();
            appdate.itme.add(this);
            BridgeService.setAddCameraInterface(this);
            // The "drop" broadcast intent must exist before BSMsgNotifyData receives a status
            // message of type 0, which adds "ifdrop" to it.
            intentbrod = new Intent("drop");
            BridgeService.setPlayInterface(this);
        }else {
            for (Video v : appdate.arrayList) {
                NativeCaller.StopPPPPLivestream(v.getUid());
                NativeCaller.StopPPPP(v.getUid());
            }
            for (int i = 0; i < surfaceViews.size(); i++) {
                surfaceViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    private ProgressBar initProgressBar() {
        // Indeterminate spinner centred in the player's RelativeLayout, used as its loading view.
        ProgressBar mProgressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(
                getResources().getDrawable(R.drawable.progress));
        mProgressBar.setLayoutParams(params);
        return mProgressBar;
    }

    private void preparePlay(MainDevice device) {
        // The kit is initialised with the app key and the current EzToken on every play.
        // onPrepared then starts the stream.
        EZUIKit.setDebug(false);
        EZUIKit.initWithAppKey(getApplication(), MyApplication.EZAppKey);
        EZUIKit.setAccessToken(EzToken);
        mEZUIPlayer.setCallBack(this);
        // The stream URL combines camera_pwd and long_address, requesting channel 1 as an HD live
        // stream.
        PLAY_URL = "ezopen://" + device.getCamera_pwd() + "@open.ys7.com/" +
                device.getLong_address() + "/1.hd.live";
        mEZUIPlayer.setUrl(PLAY_URL);
        mEZUIPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Double-tap detection: the first ACTION_DOWN stores firstClick, and a second
                // within 500 ms opens EZRealPlayActivity for the EZDeviceInfo whose serial equals
                // the long address. Downs 300 ms apart open it; downs 700 ms apart restart the
                // count. The counters are shared with the GL surface listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 两次点击间隔超过500毫秒则重新计数
                    if (firstClick != 0 && System.currentTimeMillis() - firstClick > 500) {
                        count = 0;
                    }
                    count++;
                    if (count == 1) {
                        firstClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        lastClick = System.currentTimeMillis();
                        // 两次点击小于500ms 也就是连续点击
                        if (lastClick - firstClick < 500) {
                            if (ezList != null) {
                                EZDeviceInfo info = null;
                                for (int i = 0; i < ezList.size(); i++) {
                                    EZDeviceInfo info0 = ezList.get(i);
                                    if (device.getLong_address().equals(info0.getDeviceSerial())) {
                                        info = info0;
                                    }
                                }
                                // If ezList holds no matching device, nothing opens and the player
                                // keeps running.
                                if (info!=null){
                                    EZCameraInfo ezCameraInfo = EZUtils.getCameraInfoFromDevice(info, 0);
                                    Intent intent = new Intent(ct, EZRealPlayActivity.class);
                                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", ezCameraInfo);
                                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", info);
                                    intent.putExtra("cameraPwd",device.getCamera_pwd());
                                    startActivity(intent);
                                    stopPlay();
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;

    /**
     * EZ device list, filled on a worker by getYSCameraList and read from the main thread by the
     * double-tap handler.
     */
    private List<EZDeviceInfo> ezList = new ArrayList<>();
    //获取萤石设备列表
    public void getYSCameraList() {
        // Sets the SDK token, then fetches the first page of up to 20 devices on a worker. A
        // failure keeps the previous list.
        msdk = EZOpenSDK.getInstance();
        msdk.setAccessToken(MainActivity.EzToken);
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                ezList = msdk.getDeviceList(0, 20);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tokens and the family id are reread here, so changes made on other screens take effect
        // on return.
        EzToken = SP_Utils.getString("ezToken", "");
        getYSCameraList();
        familyId = SP_Utils.getString("familyId", "");
        if (!SP_Utils.getString("unReadMsg", "0").equals("0")) {
            dotIv.setVisibility(View.VISIBLE);
        } else {
            dotIv.setVisibility(View.GONE);
        }
        // The version check runs only for a real family: the id is not empty and not "no_family".
        if (!(TextUtils.isEmpty(familyId)) && !"no_family".equals(familyId)) {
            //FamilyId不为空  版本校验
            validationVersion();
        }
        if (mOrientationDetector != null) {
            mOrientationDetector.enable();
        }
        // Restarts the EZ playback that onStop stopped.
        if (isResumePlay) {
            isResumePlay = false;
            mEZUIPlayer.startPlay();
        }
        itemAdapter.notifyDataSetChanged();

        // Skipped when within 300 ms of the last tile tap or resume. Otherwise the grid reloads,
        // each gateway is asked for states, scenes and air scenes, and the channel list is
        // refreshed.
        if (!isDoubleClick()) {
            setData();
            findDevice();
            findModel();
            findAirModel();
            loadChannelList();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOrientationDetector != null) {
            mOrientationDetector.disable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any status other than 2 marks playback for restart in onResume; the player is stopped
        // either way.
        if (mEZUIPlayer.getStatus() != 2) {
            isResumePlay = true;
        }
        mEZUIPlayer.stopPlay();
        if (myWifiThread != null) {
            wifiThreadRunning = false;
        }
        // Stops any running P2P device search.
        NativeCaller.StopSearch();
    }

    @Override
    protected void onDestroy() {
        // Ends the P2P sessions of every listed camera and then frees the native library. It also
        // removes `call` so frames stop arriving, and resets tag.
        super.onDestroy();
        mEZUIPlayer.releasePlayer();
        for (Video v : appdate.arrayList) {
            NativeCaller.StopPPPPLivestream(v.getUid());
            NativeCaller.StopPPPP(v.getUid());
        }
        NativeCaller.Free();
        // A bar's cooldown must not outlive the screen.
        if (null != scheduledFuture) {
            scheduledFuture.cancel(true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.isRecycled();
            bitmap = null;
        }
        MyApplication.MyCallBack.getInstance().unRegister(call);
        System.gc();
        tag = 0;
    }

    @Override
    public void onPlayFail(EZUIError error) {
        // Only "UE108" gives feedback, the missing-record-file toast; "UE104" and every other
        // error pass silently.
        if (error.getErrorString().equals("UE104")) {

        } else if (error.getErrorString().equalsIgnoreCase("UE108")) {
            Toast.makeText(this, getString(R.string.string_not_found_recordfile),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPrepared() {
        // Playback starts as soon as the player reports it is prepared.
        mEZUIPlayer.startPlay();
    }

    @Override
    public void onPlaySuccess() {

    }

    @Override
    public void onPlayTime(Calendar calendar) {
    }

    @Override
    public void onPlayFinish() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSurfaceSize();
    }

    private void setSurfaceSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (!mOrientationDetector.isWideScrren()) {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, 0);
        } else {
            mEZUIPlayer.setSurfaceSize(dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    public void onWindowSizeChanged(int w, int h, int oldw, int oldh) {
        if (mEZUIPlayer != null) {
            setSurfaceSize();
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int mode, int flip, final int paramType) {
        nBrightness = brightness;
        nContrast = contrast;
         nResolution = resolution;
        bInitCameraParam = true;
        deviceParamsHandler.sendEmptyMessage(paramType);
    }

    @Override
    public void callBaceVideoData(String did, byte[] bytes, int h264Data, int length, int width, int height) {

        // Frame gate: until mHandler has finished the previous frame, new frames are dropped.
        // videodata keeps a reference to the buffer; it is not a copy.
        if (bDisplayFinished == false) {
            return;
        }
        bDisplayFinished = false;
        videodata = bytes;
        videoDataLen = length;
        Message msg = new Message();
        msg.obj = did;
        // h264Data 0x01 marks a decoded YUV frame with its size. Anything else is an encoded image
        // that mHandler decodes with BitmapFactory.
        if (h264Data == 0x01) //是h264数据
        {
            nVideoWidths = width;
            nVideoHeights = height;
            if (isTakepic) {
                isTakepic = false;
                // RGB565 uses 2 bytes per pixel, so a 640 × 480 frame needs 614400 bytes.
                byte[] newbyte = new byte[nVideoWidths * nVideoHeights * 2];
                NativeCaller.YUV4202RGB565(bytes, newbyte, nVideoWidths, nVideoHeights);
                ByteBuffer buffer = ByteBuffer.wrap(newbyte);
                mBmp = Bitmap
                        .createBitmap(nVideoWidths, nVideoHeights, Bitmap.Config.RGB_565);
                mBmp.copyPixelsFromBuffer(buffer);
            }

            isH264 = true;
            msg.what = 0x01;
        } else {
            msg.what = 0x02;
        }
        mHandler.sendMessage(msg);

    }

    @Override
    public void CallBackGetStatus(String s, String s1, int i) {

    }

    @Override
    public void CameraStatus(String s, int i) {

    }

    @Override
    public void callBackUserParams(String s, String s1, String s2, String s3, String s4, String s5, String s6) {

    }

    @Override
    public void callBackAudioData(byte[] bytes, int i) {

    }

    @Override
    public void callBackH264Data(byte[] bytes, int i, int i1) {

    }

    @Override
    public void callBackMessageNotify(String s, int i, int i1) {

    }

    private void StartCameraPPPP() {

        for (Video v : appdate.arrayList) {
            int result = NativeCaller.StartPPPP(v.getUid(), v.getVedioName(), v.getPassword(), 1, "");
            System.out.println("StartPPPP result:" + result);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void startSearch() {
        // Clears old results and runs the native search on a worker. After 3000 ms, updateThread
        // stops the search and posts the result message.
        listAdapter.ClearAll();
        AppExecutors.getInstance().networkIO().execute(new SearchThread());
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(100);
                StartCameraPPPP();
            } catch (Exception e) {

            }
        }
    }

    class MyWifiThread extends Thread {
        @Override
        public void run() {
            // Keeps posting messages to updateListHandler for as long as wifiThreadRunning stays
            // true.
            while (wifiThreadRunning) {
                super.run();
                updateListHandler.sendEmptyMessage(0x186a0);
            }
        }
    }

    private class SearchThread implements Runnable {
        @Override
        public void run() {
            NativeCaller.StartSearch();
        }
    }

    /**
     * Latest snapshot decoded by BSSnapshotNotify; onDestroy drops the reference.
     */
    Bitmap bitmap;
    private Bitmap mBmp;
    private VedioListAdapter vedioListAdapter;
    private static final int SEARCH_TIME = 3000;
    private Appdate appdate;
    Message msg;
    /**
     * Set true by showSP(true); it controls the MyWifiThread loop.
     */
    private boolean wifiThreadRunning = false;
    private WifiManager manager = null;
    private MyWifiThread myWifiThread = null;
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    private Intent intentbrod = null;
    /**
     * Index of the camera entry that PPPPMsgHandler updates. This class never assigns it, so it
     * stays 0.
     */
    private int postion2;
    /**
     * Connection tag written by PPPPMsgHandler (2 while connecting, 1 online, 0 after a failure)
     * and reset to 0 in onDestroy.
     */
    private int tag = 0;

    /**
     * String resource of the last connection status, written to the camera entry by
     * PPPPMsgHandler.
     */
    private int resid = 0;
    private boolean isSearched;
    private SearchListAdapter listAdapter = null;
    private byte[] videodata = null;
    private int videoDataLen = 0;
    public int nVideoWidths = 0;
    public int nVideoHeights = 0;
    private int nResolution = 0;
    private int nBrightness = 0;
    private int nContrast = 0;
    private boolean bInitCameraParam = false;
    /**
     * UID of the current P2P camera, set by getVedioList. It keys reslutionlist and the parameter
     * requests.
     */
    private String strDID = null;
    /**
     * True when mHandler is ready for the next frame. callBaceVideoData sets it false on accepting
     * a frame, and mHandler sets it true after drawing or after a failed decode.
     */
    private boolean bDisplayFinished = true;
    public boolean isH264 = false;
    private String stqvga = "qvga";
    private String stvga = "vga";
    private String stqvga1 = "qvga1";
    private String stvga1 = "vga1";
    private String stp720 = "p720";
    private String sthigh = "high";
    private String stmiddle = "middle";
    private String stmax = "max";
    private boolean ismax = false;
    private boolean ishigh = false;
    private boolean isp720 = false;
    private boolean ismiddle = false;
    private boolean isqvga1 = false;
    private boolean isvga1 = false;
    private boolean isqvga = false;
    private boolean isvga = false;
    private boolean isTakepic = false;
    /**
     * Icon table for scene entries, indexed by the icon byte from frames 0xA2 and 0xf1, so valid
     * icons run from 0 to 14.
     */
    private int[] sight = {R.drawable.scene_pet, R.drawable.scene_film,R.drawable.scene_work,R.drawable.scene_back,R.drawable.scene_leave,R.drawable.scene_romance,R.drawable.scene_getup,R.drawable.scene_clean,R.drawable.scene_lightsoff,R.drawable.scene_lightson,R.drawable.scene_sleep,R.drawable.scene_baby,R.drawable.scene_read,R.drawable.scene_happy,R.drawable.scene_game};

    /**
     * Shows the camera search result once the search has ended
     */
    @SuppressLint("HandlerLeak")
    Handler updateListHandler = new Handler() {
        // Message 1 ends a search. With results, they are shown in a dialog whose refresh button
        // searches again; with none, a toast shows and isSearched is cleared.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ct);
                    dialog.setTitle(getResources().getString(R.string.add_search_result));
                    dialog.setPositiveButton(getResources().getString(R.string.refresh),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    startSearch();
                                }
                            });
                    dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
                    dialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The tapped row's name and id are read out; nothing further is done
                            // with them.
                            Map<String, Object> mapItem = listAdapter.getItemContent(which);
                            if (mapItem == null) {
                                return;
                            }
                            String cameraName = (String) mapItem.get("camera_name");
                            String cameraId = (String) mapItem.get("cameraid");
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(ct, getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG).show();
                    isSearched = false;
                }
            }
        }
    };

    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            NativeCaller.StopSearch();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler deviceParamsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Parameter type to mirror flags: 0 none, 1 up-down, 2 left-right, 3 both. Other
            // values leave the flags as they were.
            switch (msg.what) {
                case 0:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    break;
                case 1:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    break;
                case 2:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    break;
                case 3:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handle infomation callback from jni or sdk server
     */
    @SuppressLint("HandlerLeak")
    private Handler PPPPMsgHandler = new Handler() {
        // For status messages (msgId 0), maps the parameter to a status string and tag: 2 for
        // connecting or initialising, 1 for online, 0 for failed, disconnected, offline or timed
        // out. Online starts the live stream and requests system parameters, and codes 3, 5, 6 and
        // 7 stop the session.
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgId = msg.what;
            String did = bd.getString(STR_DID);
            if (msgId == 0) {
                switch (msgParam) {
                    case 0:
                        resid = R.string.pppp_status_connecting;
                        tag = 2;
                        break;
                    case 1:
                        resid = R.string.pppp_status_initialing;
                        tag = 2;
                        break;
                    case 3:
                        resid = R.string.pppp_status_connect_failed;
                        tag = 0;
                        break;
                    case 4:
                        resid = R.string.pppp_status_disconnect;
                        tag = 0;
                        break;
                    case 5:
                        resid = R.string.pppp_status_invalid_id;

                        break;
                    case 2:
                        resid = R.string.pppp_status_online;
                        tag = 1;
                        NativeCaller.StartPPPPLivestream(did, 10, 1);
                        break;
                    case 6:
                        resid = R.string.device_not_on_line;
                        tag = 0;
                        break;
                    case 7:
                        resid = R.string.pppp_status_connect_timeout;
                        tag = 0;
                        break;
                    default:
                        resid = R.string.pppp_status_unknown;
                        break;
                }


                if (msgParam == 2) {
                    NativeCaller.PPPPGetSystemParams(did, 4);
                }
                if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7) {
                    NativeCaller.StopPPPP(did);
                }


            }
            // Messages with another id reuse the last resid. The online text stored here is what
            // showSP and the surface double-tap compare against.
            if (appdate.arrayList.size() > 0) {
                appdate.arrayList.get(postion2).setState(getString(resid));
                surfaceViews.get(postion2).onResume();
            }
            // Setting the adapter again redraws the camera list with the new state.
            vedioListView.setAdapter(vedioListAdapter);


        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Handles the frame messages posted by callBaceVideoData. Each one requests camera
        // parameters for strDID, records the resolution, then draws: 0x01 feeds the render whose
        // camera uid equals the message's DID, and 0x02 decodes the image. Finishing opens the
        // frame gate again.
        @Override
        public void handleMessage(final Message msg) {

            if (msg.what == 0x01 || msg.what == 0x02) {
                setViewVisible();
            }
            if (!isPTZPrompt) {
                isPTZPrompt = true;
            }
            switch (msg.what) {
                case 0x01:
                    String did;
                    // H.264 resolution codes: 0 max, 1 high, 2 middle, 3 p720, 4 vga1, 5 qvga1.
                    // The six matching flags are set so only the code's flag is true, and that one
                    // is stored. A DID already in the map restores its stored flag instead, and
                    // other codes store nothing.
                    if (reslutionlist.size() == 0) {
                        if (nResolution == 0) {
                            ismax = true;
                            ismiddle = false;
                            ishigh = false;
                            isp720 = false;
                            isqvga1 = false;
                            isvga1 = false;
                            addReslution(stmax, ismax);
                        } else if (nResolution == 1) {
                            ismax = false;
                            ismiddle = false;
                            ishigh = true;
                            isp720 = false;
                            isqvga1 = false;
                            isvga1 = false;
                            addReslution(sthigh, ishigh);
                        } else if (nResolution == 2) {
                            ismax = false;
                            ismiddle = true;
                            ishigh = false;
                            isp720 = false;
                            isqvga1 = false;
                            isvga1 = false;
                            addReslution(stmiddle, ismiddle);
                        } else if (nResolution == 3) {
                            ismax = false;
                            ismiddle = false;
                            ishigh = false;
                            isp720 = true;
                            isqvga1 = false;
                            isvga1 = false;
                            addReslution(stp720, isp720);
                            nResolution = 3;
                        } else if (nResolution == 4) {
                            ismax = false;
                            ismiddle = false;
                            ishigh = false;
                            isp720 = false;
                            isqvga1 = false;
                            isvga1 = true;
                            addReslution(stvga1, isvga1);
                        } else if (nResolution == 5) {
                            ismax = false;
                            ismiddle = false;
                            ishigh = false;
                            isp720 = false;
                            isqvga1 = true;
                            isvga1 = false;
                            addReslution(stqvga1, isqvga1);
                        }

                    } else {
                        did = strDID;
                        if (reslutionlist.containsKey(did)) {
                            getReslution();
                        } else {
                            if (nResolution == 0) {
                                ismax = true;
                                ismiddle = false;
                                ishigh = false;
                                isp720 = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stmax, ismax);
                            } else if (nResolution == 1) {
                                ismax = false;
                                ismiddle = false;
                                ishigh = true;
                                isp720 = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(sthigh, ishigh);
                            } else if (nResolution == 2) {
                                ismax = false;
                                ismiddle = true;
                                ishigh = false;
                                isp720 = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stmiddle, ismiddle);
                            } else if (nResolution == 3) {
                                ismax = false;
                                ismiddle = false;
                                ishigh = false;
                                isp720 = true;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stp720, isp720);
                                nResolution = 3;
                            } else if (nResolution == 4) {
                                ismax = false;
                                ismiddle = false;
                                ishigh = false;
                                isp720 = false;
                                isqvga1 = false;
                                isvga1 = true;
                                addReslution(stvga1, isvga1);
                            } else if (nResolution == 5) {
                                ismax = false;
                                ismiddle = false;
                                ishigh = false;
                                isp720 = false;
                                isqvga1 = true;
                                isvga1 = false;
                                addReslution(stqvga1, isqvga1);
                            }
                        }
                    }
                    did = (String) msg.obj;

                    for (int i = 0; i < appdate.arrayList.size(); i++) {
                        if (appdate.arrayList.get(i).getUid().equals(did)) {
                            // renders and surfaceViews are parallel lists, so camera i draws into
                            // surface i.
                            renders.get(i).writeSample(videodata, nVideoWidths, nVideoHeights);
                        }

                    }
                    break;
                case 0x02:
                    String did0;
                    // Image frames know two codes: 1 is vga and 0 is qvga.
                    if (reslutionlist.size() == 0) {
                        if (nResolution == 1) {
                            isvga = true;
                            isqvga = false;
                            addReslution(stvga, isvga);
                        } else if (nResolution == 0) {
                            isqvga = true;
                            isvga = false;
                            addReslution(stqvga, isqvga);
                        }

                    } else {
                        did0 = strDID;
                        if (reslutionlist.containsKey(did0)) {
                            getReslution();
                        } else {
                            if (nResolution == 1) {
                                isvga = true;
                                isqvga = false;
                                addReslution(stvga, isvga);
                            } else if (nResolution == 0) {
                                isqvga = true;
                                isvga = false;
                                addReslution(stqvga, isqvga);
                            }
                        }
                    }
                    mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);


                    // An undecodable image opens the gate and ends here, so the next frame is
                    // still accepted.
                    if (mBmp == null) {
                        bDisplayFinished = true;
                        return;
                    }
                    nVideoWidths = mBmp.getWidth();
                    nVideoHeights = mBmp.getHeight();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (msg.what == 0x01 || msg.what == 0x02) {
                bDisplayFinished = true;
            }
        }
    };

    private void clear() {
        // Resets the shared double-tap counters.
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    /**
     * Parallel lists: renders.get(i) draws into surfaceViews.get(i). findView fills one pair from
     * the layout.
     */
    private List<GLSurfaceView> surfaceViews = new ArrayList<>();
    private List<MyRender> renders = new ArrayList<>();

    private void findView() {
        // Clearing first means a repeated findView still leaves exactly one pair.
        renders.clear();
        surfaceViews.clear();
        vedioListView = findViewById(R.id.listView1);
        GLSurfaceView surfaceView = findViewById(R.id.mysurfaceview);
        MyRender myRender = new MyRender(surfaceView);
        surfaceView.setRenderer(myRender);
        renders.add(myRender);
        surfaceViews.add(surfaceView);
    }

    public void setVedioListAdapter() {
        // Creates a new adapter over the current appdate.arrayList and sets it on the camera list
        // view.
        vedioListAdapter = new VedioListAdapter(ct, appdate.arrayList);
        vedioListView.setAdapter(vedioListAdapter);
    }

    private void connectCameras() {
        // Routes camera status and video callbacks here, starts the bridge service and P2P setup,
        // initialises the native library, and starts the sessions on another worker. The P2P setup
        // and the session start are spaced only by the 100 ms sleeps, not by waiting for
        // completion.
        BridgeService.setIpcamClientInterface(this);
        InitParams();

        NativeCaller.Init();
        AppExecutors.getInstance().networkIO().execute(new StartPPPPThread());
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void getVedioList(MainDevice device) {

        // Builds one Video from the device (uid = long address, password = camera password, user
        // "admin"), replaces appdate.arrayList with a new list holding it, and sets strDID to its
        // uid.
        appdate.arrayList.clear();
        List<Video> arrayList = new ArrayList<>();
            Video video =  new Video();
            video.setUid(device.getLong_address());
            video.setPassword(device.getCamera_pwd());
            video.setRoonName("");
        video.setVedioName("admin");
            video.setDeviceName(device.getNickname());
            video.setId(device.getDevice_id());
            video.setRoomId(device.getRoom_id());
            video.setDeviceType(device.getDevice_type());

            arrayList.add(video);

        appdate.arrayList=(ArrayList<Video>) arrayList;
        if (appdate.arrayList.size() > 0) {
            strDID = appdate.arrayList.get(0).getUid();
        }
        // Adds one touch listener per entry; with a single surface the list must hold at most one
        // entry, which is always the case here.
        for (int i = 0; i < appdate.arrayList.size(); i++) {
            int u = i;

            surfaceViews.get(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On a double tap of the surface, if the entry's state text is the online
                    // string, its name, uid and password go to SystemValue, every session is
                    // stopped, the library is freed, states are cleared and VedioItemListActivity
                    // opens. Otherwise a "camera not connected" toast shows.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 两次点击间隔超过500毫秒则重新计数
                        if (firstClick != 0 && System.currentTimeMillis() - firstClick > 500) {
                            count = 0;
                        }
                        count++;
                        if (count == 1) {
                            firstClick = System.currentTimeMillis();
                        } else if (count == 2) {
                            lastClick = System.currentTimeMillis();
                            // 两次点击小于500ms 也就是连续点击
                            if (lastClick - firstClick < 500) {
                                String s = ct.getResources().getString(R.string.pppp_status_online);
                                String s1 = appdate.arrayList.get(u).getState();
                                if (s.equals(s1)) {
                                    SystemValue.deviceName = appdate.arrayList.get(u).getVedioName();
                                    SystemValue.deviceId = appdate.arrayList.get(u).getUid();
                                    SystemValue.devicePass = appdate.arrayList.get(u).getPassword();
                                    for (int j = 0; j < appdate.arrayList.size(); j++) {
                                        NativeCaller.StopPPPPLivestream(appdate.arrayList.get(j).getUid());
                                        NativeCaller.StopPPPP(appdate.arrayList.get(j).getUid());
                                        NativeCaller.Free();
                                        appdate.arrayList.get(j).setState("");
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(ct, VedioItemListActivity.class);
                                    startActivity(intent);
                                    stopPlay();
                                } else {
                                    Toast.makeText(ct, "摄像头未连接", Toast.LENGTH_SHORT).show();
                                }


                            }
                            clear();
                        }

                    }
                    return false;
                }
            });
        }
    }

    private void InitParams() {
        // Starts BridgeService, then runs the P2P initialisation and network detection on a
        // worker, swallowing any exception. Each call repeats both steps.
        Intent bridgeService = new Intent();
        bridgeService.setClass(ct, BridgeService.class);
        startService(bridgeService);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    String p2pkey = "EFGBFFBJKDJBGNJBEBGMFOEIHPNFHGNOGHFBBOCPAJJOLDLNDBAHCOOPGJLMJGLKAOMPLMDIOLMFAFCJJPNEIGAM";
                    NativeCaller.PPPPInitial(p2pkey);
                    NativeCaller.PPPPNetworkDetect();
                } catch (Exception e) {

                }
            }
        });
    }

    private ListView vedioListView;
    private WifiInfo info = null;

    @Override
    public void callBackSearchResultData(int i, String s, String s1, String s2, String s3, int i1) {
        listAdapter.AddCamera(s, s1, s2);
    }

    @Override
    public void BSMsgNotifyData(String did, int msgType, final int param) {
        Bundle bd = new Bundle();
        msg = PPPPMsgHandler.obtainMessage();
        msg.what = msgType;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
        if (msgType == 0) {
            intentbrod.putExtra("ifdrop", param);
            ct.sendBroadcast(intentbrod);

        }

    }

    @Override
    public void BSSnapshotNotify(String did, byte[] imgData, int len) {
        // Decodes the snapshot and copies it through an identity scale (1, 1). It stores the copy
        // on the first camera entry and builds a new adapter, which PPPPMsgHandler later sets on
        // the list view.
        bitmap = BitmapFactory.decodeByteArray(imgData, 0, len);
        Matrix matrix = new Matrix(); // Creates a Matrix object
        matrix.postScale(1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix,
                true);
        appdate.arrayList.get(0).setCameBitmap(bitmap);
        vedioListAdapter = new VedioListAdapter(ct, appdate.arrayList);
    }

    private void setViewVisible() {

        getCameraParams();
    }

    private void getCameraParams() {

        NativeCaller.PPPPGetSystemParams(strDID, 2);
    }


    private void addReslution(String reslution, boolean b) {
        // Replaces the DID's entry with a single mapping; for example, strDID "X" with "p720"
        // becomes {"X" → {"p720" → true}}.
        if (reslutionlist.size() != 0) {
            if (reslutionlist.containsKey(strDID)) {
                reslutionlist.remove(strDID);

            }
        }
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put(reslution, b);
        reslutionlist.put(strDID, map);
    }

    private void getReslution() {
        // Sets the flag named by the stored key, checking qvga, vga, qvga1, vga1, p720, high,
        // middle and max in that order. Other flags keep their values.
        if (reslutionlist.containsKey(strDID)) {
            Map<Object, Object> map = reslutionlist.get(strDID);
            if (map.containsKey("qvga")) {
                isqvga = true;
            } else if (map.containsKey("vga")) {
                isvga = true;
            } else if (map.containsKey("qvga1")) {
                isqvga1 = true;

            } else if (map.containsKey("vga1")) {
                isvga1 = true;

            } else if (map.containsKey("p720")) {
                isp720 = true;
            } else if (map.containsKey("high")) {
                ishigh = true;
            } else if (map.containsKey("middle")) {
                ismiddle = true;
            } else if (map.containsKey("max")) {
                ismax = true;

            }
        }
    }

    private void validationVersion() {
        // Sends the family id and the stored data version. Code 1 means the data is current and
        // nothing happens. -2 refreshes the token and reruns this check, 10010 triggers a full
        // resync, and other codes show their message. A missing body or a failed call is ignored.
        String family_id = SP_Utils.getString("familyId", "");
        String dataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct).validationVersion(new ValidationVersionHeader(ct, family_id, dataVersion)).enqueue(new Callback<VaildationVersionEntity>() {
            @Override
            public void onResponse(@NonNull Call<VaildationVersionEntity> call, @NonNull Response<VaildationVersionEntity> response) {
                VaildationVersionEntity entity = response.body();
                if (entity == null) return;
                if (1 != entity.getCode()) {
                    if (-2 == entity.getCode()) {
                        setToken(1);
                    } else if (10010 == entity.getCode()) {
                        updataData();
                    } else {
                        MsgType.showMsg(ct, entity.getCode());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<VaildationVersionEntity> call, @NonNull Throwable t) {

            }
        });
    }

    private void updataData() {
        // Rebuilds floors, rooms and devices from the nested floor → room → device reply, and
        // hosts from the msg list, with every device starting at state "0". The four tables are
        // emptied and refilled, and the grid is reloaded. A -2 reply refreshes the token and
        // retries.
        ApiService.newInstance(ct).updataData(new UpdataDataHeader(ct, familyId)).enqueue(new Callback<UpdataDataEntity>() {
            @Override
            public void onResponse(@NonNull Call<UpdataDataEntity> call, @NonNull Response<UpdataDataEntity> response) {
                UpdataDataEntity entity = response.body();
                if (entity == null) return;
                if (1 == entity.getCode()) {
                    List<UpdataDataEntity.DataBean> data = entity.getData();
                    List<Floor> floorList = new ArrayList<>();
                    List<Room> roomList = new ArrayList<>();
                    List<Device> devices = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        UpdataDataEntity.DataBean floorBean = data.get(i);
                        floorList.add(new Floor(familyId, floorBean.getFloor_id(), floorBean.getFloor_name()));
                        List<UpdataDataEntity.DataBean.RoomInfoBean> roomInfo = floorBean.getRoomInfo();
                        for (int j = 0; j < roomInfo.size(); j++) {
                            UpdataDataEntity.DataBean.RoomInfoBean roomBean = roomInfo.get(j);
                            roomList.add(new Room(familyId, roomBean.getFloor_id(), roomBean.getRoom_id(), roomBean.getRoom_name(), roomBean.getRoom_ico()));
                            List<UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean> deviceInfo = roomBean.getDeviceInfo();
                            for (int k = 0; k < deviceInfo.size(); k++) {
                                UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean deviceBean = deviceInfo.get(k);
                                devices.add(new Device(familyId, deviceBean.getHost_code(), deviceBean.getNickname(), deviceBean.getDevice_type(), deviceBean.getDevice_small_type(), deviceBean.getShort_address(), deviceBean.getDevice_address(), deviceBean.getDevice_id(), floorBean.getFloor_id(), roomBean.getRoom_id(), deviceBean.getCamera_pwd(), "0"));
                            }
                        }
                    }
                    List<Host> hostList = new ArrayList<>();
                    List<UpdataDataEntity.MsgBean> msgList = entity.getMsg();
                    for (int i = 0; i < msgList.size(); i++) {
                        UpdataDataEntity.MsgBean hostBean = msgList.get(i);
                        hostList.add(new Host(familyId, hostBean.getHost_code(), hostBean.getHost_name(), hostBean.getHost_type()));
                    }
                    DataSupport.deleteAll(Host.class);
                    DataSupport.deleteAll(Floor.class);
                    DataSupport.deleteAll(Room.class);
                    DataSupport.deleteAll(Device.class);
                    DataSupport.saveAll(hostList);
                    DataSupport.saveAll(floorList);
                    DataSupport.saveAll(roomList);
                    DataSupport.saveAll(devices);
                    // The new version is stored only after the saves, so the next check compares
                    // against the data now held.
                    SP_Utils.saveString("dataVersion", entity.getFamily_data_version());
                    setData();
                } else if (-2 == entity.getCode()) {
                    setToken(2);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdataDataEntity> call, @NonNull Throwable t) {

            }
        });
    }

    private void updDevice(String deviceName, String position) {
        // position is the grid index as a string; the device id at that index is sent with the new
        // name and data version. Code 1 writes the name to the Device rows, the stored version and
        // the grid entry, and clears its selection. -2 refreshes the token and retries, and 10010
        // resyncs before retrying.
        String dataVersion = SP_Utils.getString("dataVersion", "");
        ApiService.newInstance(ct).updDevice(new UpdDeviceHeader(ct, familyId, deviceList.get(Integer.parseInt(position)).getDevice_id(), dataVersion, deviceName)).enqueue(new Callback<UpdDeviceEntity>() {
            @Override
            public void onResponse(@NonNull Call<UpdDeviceEntity> call, @NonNull Response<UpdDeviceEntity> response) {
                UpdDeviceEntity entity = response.body();
                if (entity == null) return;
                if (1 == entity.getCode()) {
                    UpdDeviceEntity.DataBean data = entity.getData();
                    ContentValues values = new ContentValues();
                    values.put("nickname", deviceName);
                    DataSupport.updateAll(Device.class, values, "device_id = ?", deviceList.get(Integer.parseInt(position)).getDevice_id());
                    SP_Utils.saveString("dataVersion", data.getData_version());
                    deviceList.get(Integer.parseInt(position)).setNickname(deviceName);
                    deviceList.get(Integer.parseInt(position)).setSelect(false);
                    adapter.notifyDataSetChanged();
                } else if (-2 == entity.getCode()) {
                    setTokenForRename(deviceName, position, 1);
                } else if (10010 == entity.getCode()) {
                    updataDataForRename(deviceName, position);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdDeviceEntity> call, @NonNull Throwable t) {

            }
        });
    }

    private void updataDataForRename(String deviceName, String position) {
        // Same resync as updataData, after which the rename is sent again. A -2 reply refreshes
        // the token and repeats this resync.
        ApiService.newInstance(ct).updataData(new UpdataDataHeader(ct, familyId)).enqueue(new Callback<UpdataDataEntity>() {
            @Override
            public void onResponse(@NonNull Call<UpdataDataEntity> call, @NonNull Response<UpdataDataEntity> response) {
                UpdataDataEntity entity = response.body();
                if (entity == null) return;
                if (1 == entity.getCode()) {
                    List<UpdataDataEntity.DataBean> data = entity.getData();
                    List<Floor> floorList = new ArrayList<>();
                    List<Room> roomList = new ArrayList<>();
                    List<Device> devices = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        UpdataDataEntity.DataBean floorBean = data.get(i);
                        floorList.add(new Floor(familyId, floorBean.getFloor_id(), floorBean.getFloor_name()));
                        List<UpdataDataEntity.DataBean.RoomInfoBean> roomInfo = floorBean.getRoomInfo();
                        for (int j = 0; j < roomInfo.size(); j++) {
                            UpdataDataEntity.DataBean.RoomInfoBean roomBean = roomInfo.get(j);
                            roomList.add(new Room(familyId, roomBean.getFloor_id(), roomBean.getRoom_id(), roomBean.getRoom_name(), roomBean.getRoom_ico()));
                            List<UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean> deviceInfo = roomBean.getDeviceInfo();
                            for (int k = 0; k < deviceInfo.size(); k++) {
                                UpdataDataEntity.DataBean.RoomInfoBean.DeviceInfoBean deviceBean = deviceInfo.get(k);
                                devices.add(new Device(familyId, deviceBean.getHost_code(), deviceBean.getNickname(), deviceBean.getDevice_type(), deviceBean.getDevice_small_type(), deviceBean.getShort_address(), deviceBean.getDevice_address(), deviceBean.getDevice_id(), floorBean.getFloor_id(), roomBean.getRoom_id(), deviceBean.getCamera_pwd(), "0"));
                            }
                        }
                    }
                    List<Host> hostList = new ArrayList<>();
                    List<UpdataDataEntity.MsgBean> msgList = entity.getMsg();
                    for (int i = 0; i < msgList.size(); i++) {
                        UpdataDataEntity.MsgBean hostBean = msgList.get(i);
                        hostList.add(new Host(familyId, hostBean.getHost_code(), hostBean.getHost_name(), hostBean.getHost_type()));
                    }
                    DataSupport.deleteAll(Host.class);
                    DataSupport.deleteAll(Floor.class);
                    DataSupport.deleteAll(Room.class);
                    DataSupport.deleteAll(Device.class);
                    DataSupport.saveAll(hostList);
                    DataSupport.saveAll(floorList);
                    DataSupport.saveAll(roomList);
                    DataSupport.saveAll(devices);
                    SP_Utils.saveString("dataVersion", entity.getFamily_data_version());
                    // setData runs before the retry, and the retry uses the same index into the
                    // reloaded grid.
                    setData();
                    updDevice(deviceName, position);
                } else if (-2 == entity.getCode()) {
                    setTokenForRename(deviceName, position, 2);
                } else {
                    MsgType.showMsg(ct, entity.getCode());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdataDataEntity> call, @NonNull Throwable t) {

            }
        });
    }

    private void setToken(int count) {
        // After a successful token refresh, 1 reruns validationVersion and 2 reruns updataData. A
        // failed refresh ends the chain.
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                switch (count) {
                    case 1:
                        validationVersion();
                        break;
                    case 2:
                        updataData();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int code) {

            }
        }).refreshAccessToken();
    }

    /**
     * The same scheme for the rename path: 1 retries updDevice and 2 retries updataDataForRename.
     */
    private void setTokenForRename(String deviceName, String position, int count) {
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                switch (count) {
                    case 1:
                        updDevice(deviceName, position);
                        break;
                    case 2:
                        updataDataForRename(deviceName, position);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int code) {

            }
        }).refreshAccessToken();
    }

    /**
     * Left-panel scene list: each row shows a name and a sight icon. Tapping a "zig" entry runs
     * the gateway scene for its device id and slot; tapping any other entry sends its code as an
     * air scene.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ct).inflate(R.layout.main_leftview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_name.setText(modelList.get(position).getName());
            // The icon byte indexes sight directly.
            holder.iv_icon.setImageResource(sight[modelList.get(position).getIcon()]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is looked up at click time, by the bound position.
                    Model model = modelList.get(position);
                    if ("zig".equals(model.getType())) {
                        control(model.getDeviceId(),Integer.parseInt(model.getPosition()));
                    }else {
                        controlAir(model.getPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Also sets the scroll arrow each time the list asks for the count: hidden with four
            // entries or fewer, shown with more.
            if (modelList.size()<=4) {
                iv_jt.setVisibility(View.GONE);
            } else {
                iv_jt.setVisibility(View.VISIBLE);
            }
            return modelList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name;
            ImageView iv_icon;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_icon = itemView.findViewById(R.id.iv_icon);
            }
        }
    }

    /**
     * Adds the same margin on all four sides of each item.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space=space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            outRect.top=space;
            outRect.bottom=space;
        }
    }

    /**
     * Watches the sensor angle. When the quantised angle changes while the activity is fixed to
     * portrait or landscape, orientation is handed back to the sensor so the screen follows the
     * device.
     */
    public class MyOrientationDetector extends OrientationEventListener {
        private WindowManager mWindowManager;
        private int mLastOrientation = 0;

        public MyOrientationDetector(Context context) {
            super(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Compares the default display's current size; wider than tall counts as wide.
         */
        public boolean isWideScrren() {
            Display display = mWindowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            return point.x > point.y;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int curOrientationEx = getCurentOrientationEx(orientation);
            // Changes within one quadrant are ignored, so only crossing 45, 135, 225 or 315
            // degrees has any effect.
            if (curOrientationEx != mLastOrientation) {
                mLastOrientation = curOrientationEx;
                int flag = getRequestedOrientation();
                if (flag == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || flag == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        // -------判断朝向
        private int getCurentOrientationEx(int orientation) {
            // Quantises the angle to quarters: 350 and 10 give 0, 100 gives 90, 200 gives 180, 300
            // gives 270. The unknown value -1 passes the first test (below 45) and gives 0.
            if (orientation >= 315 || orientation < 45) {
                return 0;
            } else if (orientation >= 45 && orientation < 135) {
                return 90;
            } else if (orientation >= 135 && orientation < 225) {
                return 180;
            } else if (orientation >= 225 && orientation < 315) {
                return 270;
            } else
                return 0;
        }
    }

    public void showCamera(){
        PermissionUtils.requestMultiPermissions(this,  mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results back to PermissionUtils with the same empty grant callback.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Drag reordering of the grid. Dragging a tile far above the list also opens the room screen
     * for the long-pressed device when the drag ends.
     */
    public class ItemCallback extends ItemTouchHelper.Callback {

        boolean outOfBoundsTop = false;
        private MyAdapter adapter;

        public ItemCallback(MyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Position deviceList.size() lies past the last device; it never moves and never
            // accepts a drop.
            if (target.getAdapterPosition() == deviceList.size()) {
                return false;
            }
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // The item moves by adjacent swaps. From 1 to 4 the swaps are (1,2), (2,3), (3,4), so
            // it lands at 4 and the items that were at 2 to 4 shift up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(deviceList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(deviceList, i, i - 1);
                }
            }
            String room_id = SP_Utils.getString("roomId", "");
            // Saves the new order for the current room; setData reads it back through
            // SortHelper.getDeviceList.
            SortHelper.saveDeviceList(getApplicationContext(), deviceList, room_id);
            // The long-pressed device is the one dragged, so its index follows it.
            selectPosition = toPosition;
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows dragging in all four directions and no swiping; the position past the last
            // device gets no movement.
            if (viewHolder.getAdapterPosition() == deviceList.size()) {
                return makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, 0);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        /**
         * 重写拖拽可用
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        /**
         * 选中Item的时候
         *
         * @param viewHolder 选中的ViewHolder
         * @param actionState 状态
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // When a drag starts, the adapter's animation runs unless one is already running.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (!adapter.isStartAmin()) {
                    adapter.amin(viewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The test below passes unless the list is both scrolling and computing layout; the
            // full redraw then runs 500 ms later.
            adapter.cancleAnimator();
            // 当前recyclerview 不含有动画执行的时候再改变position
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            }
            // A drag that ended more than 200 px above the top opens the room screen with the
            // long-pressed device's id under request 1; the flag is reset either way.
            if (outOfBoundsTop) {
                Intent intent = new Intent(ct, NewRoomActivity.class);
                intent.putExtra("deviceId", deviceList.get(selectPosition).getDevice_id());
                startActivityForResult(intent, 1);
                stopPlay();
            }
            outOfBoundsTop = false;

        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {

            // A negative viewSizeOutOfBounds means the dragged view is past the top edge; beyond
            // 200 px this arms the room screen for clearView. The flag follows the latest scroll
            // call, so moving back under the threshold disarms it.
            if (viewSizeOutOfBounds < -200) {
                outOfBoundsTop = true;
            } else {
                outOfBoundsTop = false;
            }
            return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes first to the camera fragment shown (as in onBackPressed), then to the exit
        // helper, so leaving needs two presses; the helper leaves other keys to the default
        // handling. stopPlay hides frame_content and detaches the fragment's view.
        if (keyCode == KeyEvent.KEYCODE_BACK && frame_content.getVisibility() == View.VISIBLE
                && mMediaPlayFragment != null && mMediaPlayFragment.onBackPressed()) {
            return true;
        }
        return mDoubleClickExit.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
