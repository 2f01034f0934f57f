/*
 * Keeps one Netty TCP connection to a "host:port" address and keeps it logged in to the server
 * with a registration frame and periodic heartbeats. The constructor parses the address and
 * connects at once. channelActive then sends the registration on the network executor, and a
 * positive 0xB001 reply starts a 30 s heartbeat loop whose frames go through NettyClientManager's
 * queue. The flags isConnectTcp, isRegSuccess and hasHeartBeat are written from the event loop and
 * the executor threads, and the manager reads them. When the channel unregisters without
 * disconnect() or a remote-login notice, a 10 s loop asks the manager to connect again;
 * disconnect() cancels both loops, closes the channel and shuts down the event loop group.
 */
package com.zendavo.nulle.nettytools;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.activity.login.LoginActivity;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;
import com.zendavo.nulle.utils.AppExecutors;
import com.zendavo.nulle.utils.AppManager;
import com.zendavo.nulle.utils.Constants;
import com.zendavo.nulle.utils.SP_Utils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NettyClient {

    /**
     * The full "host:port" string; only host and port, split from it in the constructor, are used
     * to connect.
     */
    private String ip;
    private int port;
    private String host;
    private EventLoopGroup group;
    public Channel channel;
    private final static String TAG = "NettyClient";
    private boolean isConnectTcp = false;//连接标识
    private boolean isRegSuccess = false;//注册标识

    /**
     * Set by registration success and by each 0xE001 reply, and cleared when a heartbeat is sent;
     * if it is still false at the next 30 s tick, heartBeat() closes the channel.
     */
    private boolean hasHeartBeat = false;  //tcp是否检测到心跳
    /**
     * Set only in disconnect() and never cleared, so once this instance is disconnected its
     * reconnect task stops asking the manager to connect.
     */
    private boolean isDisconnect = false;  //判断主动断开还是被动断开
    /**
     * Read by channelUnregistered to skip reconnecting, and by NettyClientManager.sendRealMsg to
     * refuse to send on this client.
     */
    private boolean isInitiativeOff = false;  //判断主动断开还是异地登录

    private TimerTask reconnectTask;
    private ScheduledFuture<?> reconnectFuture;

    private TimerTask heartBeatTask;
    private ScheduledFuture<?> heartBeatFuture;



    /**
     * Expects "host:port"; for example "example.com:9000" gives host "example.com" and port 9000.
     * A string without a colon throws ArrayIndexOutOfBoundsException at addr[1], and a non-numeric
     * port throws NumberFormatException. The calling thread blocks in connect() for up to the 8000
     * ms connect timeout.
     */
    public NettyClient(String ip) {
        this.ip = ip;
        String addr[] = ip.split(":");
        host = addr[0];
        port = Integer.valueOf(addr[1]);
        connect();
    }

    public boolean isInitiativeOff() {
        return isInitiativeOff;
    }

    //连接
    public void connect() {
        // The flag is set before the attempt and cleared again when the connect below fails, as
        // exceptionCaught and channelUnregistered clear it; while it is set later calls take the
        // else branch. The group of an earlier attempt or of a dropped channel is shut down here.
        if (!isConnectTcp) {
            Log.i(TAG, "connect: ------------------------------------");
            isConnectTcp = true;
            if (group != null) {
                group.shutdownGracefully();
            }
            group = new NioEventLoopGroup();
            // In the pipeline, NettyDecoder turns inbound bytes into PackageModel frames,
            // ByteArrayEncoder writes outbound byte[] as they are, and NettyTcpClientHandler
            // reacts to decoded frames and channel events.
            Bootstrap bootstrap = new Bootstrap().group(group)
                    .option(ChannelOption.SO_BACKLOG, 65535)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 8000)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) {
                            ChannelPipeline pipeline = socketChannel.pipeline();
                            pipeline.addLast("decoder", new NettyDecoder());
                            pipeline.addLast("encoder", new ByteArrayEncoder());
                            pipeline.addLast(new NettyTcpClientHandler());
                        }
                    });


            try {
                // sync() blocks the calling thread. On failure channel keeps its previous value and
                // the next call tries again.
                channel = bootstrap.connect(host, port).sync().channel();
            } catch (Exception e) {
                e.printStackTrace();
                isConnectTcp = false;
            }

        } else {
            // Reached while connected or while an attempt is running; the only work left is to
            // repeat the registration until a positive reply sets isRegSuccess.
            if (!isRegSuccess) {
                register();
            }
        }
    }

    /**
     * Always returns true, which is what lets the manager drop its map entry. The flags are set
     * first, so the channelUnregistered event raised by close() returns early instead of
     * scheduling a reconnect.
     */
    public boolean disconnect() {
        isDisconnect = true;
        isInitiativeOff = true;
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }

        if (heartBeatFuture != null) {
            heartBeatFuture.cancel(true);
        }

        if (reconnectTask != null) {
            reconnectTask.cancel();
        }
        if (reconnectFuture != null) {
            reconnectFuture.cancel(true);
        }
        if (channel != null) {
            channel.close();
        }

        // group is assigned by the connect() that the constructor calls, so it is set by the time
        // this runs.
        group.shutdownGracefully();
        Log.i(TAG, "disconnect: ------------------------------------");
        return true;
    }

    /**
     * Called by heartBeat() when a reply is missing; the unregister event that follows starts the
     * reconnect loop unless isInitiativeOff is set.
     */
    public void closeChannel() {
        channel.close();
    }

    //注册
    public void register() {
        Log.i(TAG, "register: -----------------------------");
        // Runs on the network executor because sendMsg blocks on sync() and the callers include
        // event-loop callbacks. With no stored user code nothing is sent, and isRegSuccess stays
        // false.
        AppExecutors.getInstance().networkIO().execute(() -> {
            PackageModel registerPackage = new PackageModel();
            String userId = SP_Utils.getString("usercode", "");
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            registerPackage.setDeviceId("");
            registerPackage.setUserId(userId);
            registerPackage.setHeadType(0xB000);
            byte[] msg = PackageParse.initPackageWithModel(registerPackage);
            sendMsg(msg);
        });
    }



    //发送心跳
    public void heartBeat() {

        // Runs on each 30 s tick. A reply to the previous beat must have arrived, or the
        // connection counts as dead.
        if (hasHeartBeat) {
            AppExecutors.getInstance().networkIO().execute(() -> {
                PackageModel heartBeatPackage = new PackageModel();
                String userId = SP_Utils.getString("usercode", "");
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                heartBeatPackage.setDeviceId("");
                heartBeatPackage.setUserId(userId);
                heartBeatPackage.setHeadType(0xE000);
                byte[] msg = PackageParse.initPackageWithModel(heartBeatPackage);
                // Cleared before sending, so a quick reply is not overwritten. Goes through the
                // manager's message queue rather than straight to this channel.
                hasHeartBeat = false;
                NettyClientManager.manager().sendMsg(msg, Constants.TCP_URL);
            });
        } else {
            // No 0xE001 reply came within one period, so the loop is stopped and the channel is
            // closed, which hands recovery to channelUnregistered.
            if (heartBeatTask != null) {
                heartBeatTask.cancel();
                heartBeatTask = null;
            }
            if (heartBeatFuture != null) {
                heartBeatFuture.cancel(true);
            }
            closeChannel();
        }


    }

    //发送消息
    public synchronized boolean sendMsg(byte[] msg) {

        // synchronized, so writes from different threads go out one at a time. sync() waits for
        // each write to complete. The frame is parsed back only to log its type. When there is no
        // open channel, the message is dropped and the method returns false.
        if (channel != null && channel.isOpen()) {
            try {
                channel.writeAndFlush(msg).sync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PackageModel parseResult = PackageParse.parsePackageWithData(msg);
            Log.i(TAG, "sendMsg: " + Integer.toHexString(parseResult.getFrameType()) + "-------------");
            return true;
        }
        return false;

    }

    /**
     * True from the start of a connect attempt until the attempt fails, an exception is caught or
     * the channel unregisters without being ended on purpose.
     */
    public boolean getConnectStatus(){
        return isConnectTcp;
    }
    //获取注册状态
    public boolean getRegStatus() {

        return isRegSuccess;
    }


    /**
     * Netty calls these methods on the channel's event loop thread. Decoded PackageModel frames
     * arrive in messageReceived.
     */
    class NettyTcpClientHandler extends SimpleChannelInboundHandler<PackageModel> {



        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            // TYPE_OPEN listeners are told before the flags and the channel field are updated.
            NettyService.getInstance().call(NettyService.TYPE_OPEN, null, ctx);
            isConnectTcp = true;
            // Set here already: the registration below may be sent before connect() returns.
            channel = ctx.channel();
            // A successful connect stops any pending reconnect loop, letting the attempt that
            // made it end without an interrupt.
            if (reconnectTask != null) {
                reconnectTask.cancel();
            }
            if (reconnectFuture != null) {
                reconnectFuture.cancel(false);
            }
            if(!isRegSuccess){
                register();
            }
        }



        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
        }

        @Override
        protected void messageReceived(ChannelHandlerContext ctx, PackageModel parseResult) throws Exception {
            // Dispatches on the frame's head type: 0xB001 is the registration reply, 0xE001 the
            // heartbeat reply and 0xF001 the remote-login notice, and every other type is passed
            // to listeners.
            int type = parseResult.getHeadType();
            if (type == 0xB001) { //注册回复
                byte[] extend = parseResult.getExtend();
                // A first extend byte of 1 means registration was accepted, and any other value
                // sends a new registration at once. An empty extend array is ignored.
                if (extend.length > 0) {
                    isRegSuccess = extend[0] == 1;
                    if (!isRegSuccess) {
                        register();
                    } else {
                        //注册成功后每一定时间发送心跳包
                        hasHeartBeat = true;
                        if (heartBeatTask != null) {
                            heartBeatTask.cancel();
                            heartBeatTask = null;
                        }

                        if (heartBeatFuture != null) {
                            heartBeatFuture.cancel(true);
                        }
                        //发送心跳包
                        heartBeatTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (channel != null && channel.isRegistered() && channel.isOpen()) {
                                    heartBeat();
                                }

                            }
                        };
                        // The initial delay of 0 sends the first beat at once, and it finds
                        // hasHeartBeat true because it was just set. Later beats follow 30000 ms
                        // after each run ends.
                        heartBeatFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(heartBeatTask, 0, 30000, TimeUnit.MILLISECONDS);
                    }

                }
            } else if (type == 0xE001) { //心跳回复
                hasHeartBeat = true;
            } else if (type == 0xF001) { //接收到异地登录通知重新回归到登录页
                // Set before the manager's disconnect so the close does not trigger a reconnect.
                // Clearing the stored user code makes register and heartBeat send nothing.
                // LoginActivity is opened with code 1 before the other activities are finished.
                isInitiativeOff = true;
                SP_Utils.saveString("usercode", "");
                NettyClientManager.manager().disconnect(Constants.TCP_URL);
                AppManager.getAppManager().currentActivity().startActivity(new Intent(AppManager.getAppManager().currentActivity(), LoginActivity.class).putExtra("code", 1));
                AppManager.getAppManager().finishAllActivity();
            } else {
                //接收到从后台推送的消息
                NettyService.getInstance().call(NettyService.TYPE_MESSAGE, parseResult, ctx);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The manager's disconnect sets isDisconnect and isInitiativeOff, so no reconnect loop
            // follows an exception; listeners get the cause wrapped in an Exception.
            super.exceptionCaught(ctx, cause);
            isConnectTcp = false;
            isRegSuccess = false;
            NettyClientManager.manager().disconnect(Constants.TCP_URL);
            NettyService.getInstance().call(NettyService.TYPE_ERROR, new Exception(cause), ctx);
        }

        /**
         * 当channel被关闭后调用、状态：表示连接不再可用
         */
        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
            // Reconnects only when the stored "is_login_out" flag is false (default true) and the
            // application reports itself active.
            super.channelUnregistered(ctx);
            if (isInitiativeOff) {
                return;
            }

            if (!SP_Utils.getBoolean("is_login_out", true) && MyApplication.getInstance().isActive) {
                isConnectTcp = false;
                isRegSuccess = false;
                if (reconnectTask != null) {
                    reconnectTask.cancel();
                }

                if (heartBeatTask != null) {
                    heartBeatTask.cancel();
                    heartBeatTask = null;
                }

                if (heartBeatFuture != null) {
                    heartBeatFuture.cancel(true);
                }
                //被动重连
                reconnectTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Tries until connected, unless disconnect() (the only place that sets
                        // isDisconnect) ended this client; the manager connects it again.
                        if (isConnectTcp == false && isDisconnect == false) {
                            NettyClientManager.manager().connect(Constants.TCP_URL);
                        }
                    }
                };
                // The task is built first but scheduled only when a user code is stored, so a
                // logged-out user is not reconnected.
                String userId = SP_Utils.getString("usercode", "");
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // The first run is immediate and later runs come every 10000 ms. The manager's
                // connect() calls connect() on this same instance while it is still mapped,
                // blocking the scheduler thread for up to the connect timeout; channelActive
                // cancels the loop once a connection succeeds.
                reconnectFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(reconnectTask, 0, 10000, TimeUnit.MILLISECONDS); //传入一个runnable对象，循环调用
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
        }
    }



}
