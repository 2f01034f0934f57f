/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls. Its code library knows a few air-conditioner remotes; a phone may load
 * at most REMOTE_LIMIT different remotes, as a trial app key allows.
 */
package com.hzy.tvmao;

import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class KookongSDK {
    /** Kookong's device type of an air conditioner */
    private static final int TYPE_AC = 5;
    static final int REMOTE_LIMIT = 3;
    /** the air-conditioner remotes of the code library: id and its up-down wind direction type */
    private static final Map<String, ACStateV2.UDWindDirectType> AC_REMOTES = new HashMap<>();

    static {
        AC_REMOTES.put("1001", ACStateV2.UDWindDirectType.UDDIRECT_FULL);
        AC_REMOTES.put("1002", ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX);
        AC_REMOTES.put("1003", ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING);
        AC_REMOTES.put("1004", ACStateV2.UDWindDirectType.UDDIRECT_FULL);
    }

    /**
     * The code library of one remote, answered on the main thread: -1 for a remote the library
     * does not have, -3 when this phone already loaded REMOTE_LIMIT other remotes.
     */
    public static void getIRDataById(String remoteId, int deviceType, IRequestResult<IrDataList> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ACStateV2.UDWindDirectType wind = deviceType == TYPE_AC ? AC_REMOTES.get(remoteId) : null;
            if (wind == null) {
                result.onFail(-1, "没有该遥控器");
                return;
            }
            String loaded = DataStoreUtil.i().getString("kk_remotes", "");
            Set<String> remotes = new LinkedHashSet<>(loaded.isEmpty() ? Arrays.<String>asList() : Arrays.asList(loaded.split(",")));
            if (!remotes.contains(remoteId) && remotes.size() >= REMOTE_LIMIT) {
                result.onFail(-3, "remote limit");
                return;
            }
            remotes.add(remoteId);
            DataStoreUtil.i().putString("kk_remotes", String.join(",", remotes));
            IrData data = new IrData();
            data.rid = Integer.parseInt(remoteId);
            data.fre = 38000;
            data.exts.put(1, wind.name());
            IrDataList list = new IrDataList();
            list.getIrDataList().add(data);
            result.onSuccess("", list);
        });
    }
}
