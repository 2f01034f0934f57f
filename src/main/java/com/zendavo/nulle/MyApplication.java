package com.zendavo.nulle;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.nettytools.NettyClient;
import com.zendavo.nulle.nettytools.NettyClientManager;
import com.zendavo.nulle.nettytools.NettyService;
import com.zendavo.nulle.packageParse.Message;
import com.zendavo.nulle.packageParse.MessageQueue;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.Constants;

import io.netty.channel.ChannelHandlerContext;

import org.litepal.LitePal;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isActive = true;
        Constants.load(this);
        LitePal.initialize(this);
    }

    private static Thread sendThread;

    /**
     * Starts the link to the gateway relay once signed in (SP usercode set): connects
     * NettyClientManager to Constants.TCP_URL on a background thread (NettyClient then registers and
     * keeps the heartbeat), and, once per process, routes the gateway's frames to MyCallBack and
     * starts the thread that writes MessageQueue to the link. Called again while linked, it
     * registers the stored user code again.
     */
    public void startGatewayLink() {
        synchronized (MyApplication.class) {
            if (sendThread == null) {
                NettyService.getInstance().registerSocketListener(new GatewayListener());
                sendThread = new Thread(MyApplication::drainMessageQueue, "gateway-send");
                sendThread.setDaemon(true);
                sendThread.start();
            }
        }
        String url = Constants.TCP_URL;
        AppExecutors.getInstance().networkIO().execute(() -> {
            NettyClient client = NettyClientManager.manager().connect(url);
            // A link that was up already registers the user code signed in now.
            if (client.getRegStatus()) {
                client.register();
            }
            // The gateway may not be reached or answer at once: ask again each second until
            // registered, or until this link is closed on purpose (its loop would hold a networkIO
            // thread that register() needs).
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                if (client.isInitiativeOff() || NettyClientManager.manager().isRegister(url)) {
                    return;
                }
                NettyClientManager.manager().connect(url);
            }
        });
    }

    /** Closes the link on purpose (sign-out; tests call it after each test). */
    public void stopGatewayLink() {
        NettyClientManager.manager().disconnect(Constants.TCP_URL);
    }

    /** Writes the queued frames to the link, in order, for the life of the process. */
    private static void drainMessageQueue() {
        while (true) {
            Message message;
            try {
                message = MessageQueue.msg.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                NettyClientManager.manager().sendRealMsg(message.getData(), message.getUrl());
            } catch (Exception e) {
                // e.g. the channel closed during the write (Netty rethrows that undeclared)
                Log.e("MyApplication", "send failed", e);
            }
        }
    }

    /**
     * The gateway's frames to the screens: a frame whose extend[0] holds a status (1 state changed,
     * 2 gateway offline, 3 failed, 4 succeeded) goes to onChange, any other to onData.
     */
    private static class GatewayListener implements NettyService.SocketCallBack {
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
        }

        private final Handler main = new Handler(Looper.getMainLooper());

        /** Delivered on the main thread, where the screens keep their lists (Appdate.AppModel too). */
        @Override
        public void onMessage(PackageModel msg, ChannelHandlerContext ctx) {
            byte[] extend = msg.getExtend();
            int status = extend != null && extend.length > 0 ? extend[0] & 0xff : 0;
            main.post(() -> {
                if (status != 0) {
                    MyCallBack.getInstance().onChange(status);
                } else {
                    MyCallBack.getInstance().onData(msg);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            Log.e("MyApplication", "gateway link", e);
        }

        @Override
        public void onFail(PackageModel msg) {
        }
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
