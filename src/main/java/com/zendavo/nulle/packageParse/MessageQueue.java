package com.zendavo.nulle.packageParse;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The frames the screens send (NettyClientManager.sendMsg), in order; MyApplication's send thread
 * takes them and writes them with NettyClientManager.sendRealMsg.
 */
public class MessageQueue {
    public static final LinkedBlockingQueue<Message> msg = new LinkedBlockingQueue<>();
}
