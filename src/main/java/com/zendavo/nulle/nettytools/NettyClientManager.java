/*
 * Process-wide registry of NettyClient instances keyed by their "host:port" url. connect() reuses
 * a mapped client or builds one, and disconnect() tears one down and unmaps it. sendMsg only
 * enqueues a Message on MessageQueue.msg, while sendRealMsg writes directly and replaces a client
 * whose connection flag has dropped. All public instance methods are synchronized on the manager.
 */
package com.zendavo.nulle.nettytools;

import com.zendavo.nulle.packageParse.Message;
import com.zendavo.nulle.packageParse.MessageQueue;

import java.util.HashMap;
import java.util.Map;

public class NettyClientManager {
    private  Map<String, NettyClient> map = new HashMap<>();
    private static NettyClientManager nettyClientManager;
    private NettyClient client;
    public  static NettyClientManager manager(){
        if(nettyClientManager==null) nettyClientManager = new NettyClientManager();
        return nettyClientManager;
    }

    /**
     * A new client connects inside its constructor, so the caller and every other manager call
     * wait while the connection is attempted.
     */
    public synchronized NettyClient connect(String url){
        NettyClient nettyClient = map.get(url);
        if(nettyClient == null){
            client = new NettyClient(url);
            map.put(url,client);
        }else {
            client = nettyClient;
            client.connect();
        }
        return client;
    }

    /**
     * Returns false when no client is mapped for the url.
     */
    public synchronized boolean disconnect(String url){
        NettyClient nettyClient = map.get(url);
        if(nettyClient!=null){
            if(nettyClient.disconnect()){
                map.remove(url);
                return true;
            }
        }
       return false;
    }


    public synchronized void sendMsg(byte[] data,String url){
         Message msg= new Message(url,data);
        MessageQueue.msg.add(msg);
    }


     //若连接被异动关闭，重新连接再发送
    public synchronized void sendRealMsg(byte[] data,String url){
        client = map.get(url);
        if(client==null||client.isInitiativeOff()) return ;
        if(!client.getConnectStatus()){
            client.disconnect();
            map.remove(url);
            client = new NettyClient(url);
            map.put(url,client);
        }
        if(client.channel!=null && client.channel.isOpen()){
            client.sendMsg(data);
        }

    }

    /**
     * Returns true when no client is mapped for the url.
     */
    public synchronized boolean isRegister(String url) {

        client = map.get(url);
        if (client != null) {
            return client.getRegStatus();
        }
        return true;
    }

    public synchronized void remove(String url){
        map.remove(url);
    }




}
