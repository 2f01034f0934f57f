/*
 * Forwards connection events from NettyClient's handler to listeners registered by the app. The
 * singleton is created when the class loads. call() picks the callback from the type, casts data
 * to PackageModel for TYPE_MESSAGE and TYPE_FAIL and to Exception for TYPE_ERROR, and ignores any
 * other type. Listeners are called in the order they were registered.
 */
package com.zendavo.nulle.nettytools;

import com.zendavo.nulle.packageParse.PackageModel;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

public class NettyService {

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_FAIL = 4;
    private static NettyService nettyService = new NettyService();

    /**
     * A plain ArrayList, iterated directly by call() on the caller's thread.
     */
    List<SocketCallBack> list = new ArrayList<>();

    public static NettyService getInstance(){
        return  nettyService;
    }




    /**
     * Package-private, so only classes in this package raise events. Data of the wrong type throws
     * ClassCastException at the cast, and TYPE_OPEN is raised with null data.
     */
    void  call(int type, Object data, ChannelHandlerContext ctx) {
        switch (type){
            case TYPE_OPEN:
                for (SocketCallBack socketCallBack : list) {
                    socketCallBack.onOpen();
                }
                break;
            case TYPE_CLOSE:  //关闭

                for (SocketCallBack socketCallBack : list) {
                    socketCallBack.onClose();
                }
                break;
            case TYPE_MESSAGE: //收到消息
                for (SocketCallBack socketCallBack : list) {
                        socketCallBack.onMessage((PackageModel) data,ctx);
                }
                break;
            case TYPE_ERROR:
                for (SocketCallBack socketCallBack : list) {
                    socketCallBack.onError((Exception) data);
                }
                break;
            case TYPE_FAIL:
                for (SocketCallBack socketCallBack : list) {
                    socketCallBack.onFail((PackageModel) data);
                }
                break;
        }
    }


    public void registerSocketListener(SocketCallBack socketCallBack){
        list.add(socketCallBack);
    }


    public void unRegisterSocketListener(SocketCallBack socketCallBack){
        // Removes the first listener equal to the argument; nothing happens if it was never
        // registered.
        list.remove(socketCallBack);
    }

    public interface SocketCallBack {
        public void onOpen();

        public void onClose();

        public void onMessage(PackageModel msg,ChannelHandlerContext ctx);
        public void onError(Exception e);

        void onFail(PackageModel msg);
    }


}
