package com.zendavo.nulle;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.utils.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends Appdate {
    public static String EZAppKey = "";
    private static MyApplication instance;
    /** true while the app runs; the gateway link reconnects only then */
    public boolean isActive;

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getInstance1() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isActive = true;
        Constants.load(this);
    }

    /**
     * Hands the gateway's replies to the screens that registered: onData for each frame,
     * onChange for a status (1 state changed, 2 gateway offline, 3 failed, 4 succeeded).
     */
    public static class MyCallBack {
        private static final MyCallBack INSTANCE = new MyCallBack();
        private final List<CallBack> callBacks = new CopyOnWriteArrayList<>();

        public static MyCallBack getInstance() {
            return INSTANCE;
        }

        public void register(CallBack callBack) {
            if (!callBacks.contains(callBack)) {
                callBacks.add(callBack);
            }
        }

        public void unRegister(CallBack callBack) {
            callBacks.remove(callBack);
        }

        public void onData(PackageModel data) {
            for (CallBack callBack : callBacks) {
                callBack.onData(data);
            }
        }

        public void onChange(int state) {
            for (CallBack callBack : callBacks) {
                callBack.onChange(state);
            }
        }

        public interface CallBack {
            void onChange(int state);

            void onData(PackageModel data);
        }
    }
}
