/*
 * Declares the cloud's endpoints as Retrofit POST calls and builds the client that runs them. Each
 * method takes one head object, and Gson writes that object's private fields as the JSON body.
 * Each method returns a Call that has not started yet; the caller enqueues it and reads code, and
 * any data, from the parsed answer. Callbacks are posted to the main looper, so onResponse can
 * touch views directly.
 */
package com.zendavo.nulle.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendavo.nulle.net.head.AddAirModelHead;
import com.zendavo.nulle.net.head.AddHostHeader;
import com.zendavo.nulle.net.head.AlarmNoticeHeader;
import com.zendavo.nulle.net.head.AppVersionHead;
import com.zendavo.nulle.net.head.DelAirModelHead;
import com.zendavo.nulle.net.head.DelDeviceHeader;
import com.zendavo.nulle.net.head.DelHostHeader;
import com.zendavo.nulle.net.head.DeviceAddRoomHeader;
import com.zendavo.nulle.net.head.FingerprintHeader;
import com.zendavo.nulle.net.head.FingerprintRecordsHeader;
import com.zendavo.nulle.net.head.GainUnReadCountHeader;
import com.zendavo.nulle.net.head.GetAirModelInfoHead;
import com.zendavo.nulle.net.head.GetHostListHeader;
import com.zendavo.nulle.net.head.LockHistoryHeader;
import com.zendavo.nulle.net.head.LoginHead;
import com.zendavo.nulle.net.head.MessageHead;
import com.zendavo.nulle.net.head.OpenLCServiceHeader;
import com.zendavo.nulle.net.head.PushHead;
import com.zendavo.nulle.net.head.RefreshTokenHead;
import com.zendavo.nulle.net.head.SmsCodeHeader;
import com.zendavo.nulle.net.head.TimeServiceHead;
import com.zendavo.nulle.net.head.UpdDeviceHeader;
import com.zendavo.nulle.net.head.UpdDeviceRoomHeader;
import com.zendavo.nulle.net.head.UpdHostHeader;
import com.zendavo.nulle.net.head.UpdataDataHeader;
import com.zendavo.nulle.net.head.ValidationVersionHeader;
import com.zendavo.nulle.net.response.AddAirModelEntity;
import com.zendavo.nulle.net.response.AddHostEntity;
import com.zendavo.nulle.net.response.AlarmNoticeEntity;
import com.zendavo.nulle.net.response.AppVersionEntity;
import com.zendavo.nulle.net.response.BaseEntity;
import com.zendavo.nulle.net.response.DelAirModelEntity;
import com.zendavo.nulle.net.response.DelDeviceEntity;
import com.zendavo.nulle.net.response.DelHostEntity;
import com.zendavo.nulle.net.response.DeviceAddRoomEntity;
import com.zendavo.nulle.net.response.FingerprintEntity;
import com.zendavo.nulle.net.response.FingerprintRecordsEntity;
import com.zendavo.nulle.net.response.GainUnReadCountEntity;
import com.zendavo.nulle.net.response.GetAirModelInfoEntity;
import com.zendavo.nulle.net.response.GetHostListEntity;
import com.zendavo.nulle.net.response.LockHistoryEntity;
import com.zendavo.nulle.net.response.LoginEntity;
import com.zendavo.nulle.net.response.MessageEntity;
import com.zendavo.nulle.net.response.OpenLCServiceEntity;
import com.zendavo.nulle.net.response.RefreshTokenEntity;
import com.zendavo.nulle.net.response.SmsCodeEntity;
import com.zendavo.nulle.net.response.TimeServiceEntity;
import com.zendavo.nulle.net.response.UpdDeviceEntity;
import com.zendavo.nulle.net.response.UpdHostEntity;
import com.zendavo.nulle.net.response.UpdataDataEntity;
import com.zendavo.nulle.net.response.VaildationVersionEntity;
import com.zendavo.nulle.utils.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The cloud's REST calls: each posts its head as JSON and gets the answer's JSON back. */
public interface ApiService {

    /**
     * Builds a new Retrofit client on every call rather than reusing one. Relative paths in the
     * annotations below resolve against Constants.BASE_URL, and Retrofit rejects a base URL that
     * does not end in a slash.
     */
    static ApiService newInstance(Context context) {
        // The method reference main::post serves as the Executor that Retrofit hands callbacks to.
        // The boolean that Handler.post returns is discarded, and the network work itself stays on
        // Retrofit's own threads.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // answers come on the main thread, as the screens expect
                .callbackExecutor(main::post)
                .build()
                .create(ApiService.class);
    }

    /**
     * Login is the only call here whose head does not extend BaseHead, so its body carries phone
     * and password but no usercode or token.
     */
    @POST("user/login")
    Call<LoginEntity> login(@Body LoginHead head);

    /**
     * RefreshTokenHelper uses this call after another call answers -2. Its head sends the stored
     * refresh token along with the current usercode and access token.
     */
    @POST("user/refreshToken")
    Call<RefreshTokenEntity> refreshToken(@Body RefreshTokenHead head);

    /**
     * The answer is a bare BaseEntity, so only its code is read back.
     */
    @POST("user/push")
    Call<BaseEntity> push(@Body PushHead head);

    @POST("app/version")
    Call<AppVersionEntity> appVersion(@Body AppVersionHead head);

    /**
     * Sends only family_id on top of the shared user and token. UpdataDataEntity carries the
     * family's data back.
     */
    @POST("family/updataData")
    Call<UpdataDataEntity> updataData(@Body UpdataDataHeader head);

    /**
     * Sends the app's data_version for the family. The BaseEntity doc gives 10010 as the code for
     * stale family data.
     */
    @POST("family/validationVersion")
    Call<VaildationVersionEntity> validationVersion(@Body ValidationVersionHeader head);

    /**
     * Each device and host edit from here to delHost sends the app's current data_version along
     * with the ids it changes.
     */
    @POST("device/updDevice")
    Call<UpdDeviceEntity> updDevice(@Body UpdDeviceHeader head);

    /**
     * The answer carries the family's data_version after the deletion, so the caller can store it
     * for its next edit.
     */
    @POST("device/delDevice")
    Call<DelDeviceEntity> delDevice(@Body DelDeviceHeader head);

    /**
     * Moving a device between rooms reuses UpdDeviceEntity, the same answer type as renaming it.
     */
    @POST("device/updDeviceRoom")
    Call<UpdDeviceEntity> updDeviceRoom(@Body UpdDeviceRoomHeader head);

    /**
     * The answer returns the added device's gateway code, types, short and long addresses and id,
     * plus the new data_version.
     */
    @POST("device/deviceAddRoom")
    Call<DeviceAddRoomEntity> deviceAddRoom(@Body DeviceAddRoomHeader head);

    /**
     * Lists the family's gateways, one row each, with a device count given as a string.
     */
    @POST("host/getHostList")
    Call<GetHostListEntity> getHostList(@Body GetHostListHeader head);

    @POST("host/addHost")
    Call<AddHostEntity> addHost(@Body AddHostHeader head);

    @POST("host/updHost")
    Call<UpdHostEntity> updHost(@Body UpdHostHeader head);

    @POST("host/delHost")
    Call<DelHostEntity> delHost(@Body DelHostHeader head);

    /**
     * The body names only the gateway by host_code and carries no time value of its own.
     */
    @POST("host/timeService")
    Call<TimeServiceEntity> timeService(@Body TimeServiceHead head);

    /**
     * The unread count comes back as a string inside data.
     */
    @POST("message/gainUnReadCount")
    Call<GainUnReadCountEntity> gainUnReadCount(@Body GainUnReadCountHeader head);

    /**
     * page and rows both go as strings, and the head has no family id.
     */
    @POST("message/messageList")
    Call<MessageEntity> messageList(@Body MessageHead head);

    @POST("lock/voiceNotice")
    Call<AlarmNoticeEntity> voiceNotice(@Body AlarmNoticeHeader head);

    /**
     * fingerprintRecords only reads the names. fingerprint below names one index and answers with
     * the same index-name list shape.
     */
    @POST("lock/fingerprintRecords")
    Call<FingerprintRecordsEntity> fingerprintRecords(@Body FingerprintRecordsHeader head);

    @POST("lock/fingerprint")
    Call<FingerprintEntity> fingerprint(@Body FingerprintHeader head);

    /**
     * The head's where value picks which kind of history the server returns.
     */
    @POST("lock/lockHistory")
    Call<LockHistoryEntity> lockHistory(@Body LockHistoryHeader head);

    /**
     * smsLCCode sends the SMS code that openLCService then needs, so the two are called in that
     * order.
     */
    @POST("lechange/smsLCCode")
    Call<SmsCodeEntity> smsLCCode(@Body SmsCodeHeader head);

    @POST("lechange/openLCService")
    Call<OpenLCServiceEntity> openLCService(@Body OpenLCServiceHeader head);

    /**
     * The three air calls key a scene by position: addAirModel saves a scene, getAirModelInfo
     * reads it and delAirModel removes it.
     */
    @POST("air/addAirModel")
    Call<AddAirModelEntity> addAirModel(@Body AddAirModelHead head);

    @POST("air/getAirModelInfo")
    Call<GetAirModelInfoEntity> getAirModelInfo(@Body GetAirModelInfoHead head);

    @POST("air/delAirModel")
    Call<DelAirModelEntity> delAirModel(@Body DelAirModelHead head);
}
