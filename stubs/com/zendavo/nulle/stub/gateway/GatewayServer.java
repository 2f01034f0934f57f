/*
 * Stand-in for the gateway relay server and the home gateways behind it, not app code: a TCP
 * server on 127.0.0.1 that answers the app's frames from the state it keeps.
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.PackageParse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in gateway. It answers register 0xB000 with 0xB001 (extend[0] = 1 when the user code
 * is accepted), heartbeat 0xE000 with 0xE001, and every other frame with what the first handler of
 * Handlers.all() that serves it returns: a frame for a gateway that is not online gets the status
 * answer OFFLINE, one that no handler serves gets FAILED. Frames from the app are handled one at
 * a time. Tests push frames of their own to the app with push() / pushBytes().
 */
public class GatewayServer {
    public static final int HEAD_REGISTER = 0xB000;
    public static final int HEAD_REGISTER_ANSWER = 0xB001;
    public static final int HEAD_HEARTBEAT = 0xE000;
    public static final int HEAD_HEARTBEAT_ANSWER = 0xE001;
    /** pushed when the user signed in elsewhere: the app signs out */
    public static final int HEAD_ELSEWHERE = 0xF001;
    public static final int HEAD_TO_GATEWAY = 0xC000;
    public static final int HEAD_FROM_GATEWAY = 0xC001;

    /** status answers, in extend[0] of a frame from the gateway (MyCallBack.onChange) */
    public static final int STATE_CHANGED = 1;
    public static final int OFFLINE = 2;
    public static final int FAILED = 3;
    public static final int SUCCEEDED = 4;

    public final GatewayState state = new GatewayState();
    private final List<FrameHandler> handlers = Handlers.all();
    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    private GatewayServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "gateway-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts serving on 127.0.0.1:port. */
    public static GatewayServer start(int port) {
        try {
            return new GatewayServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("gateway stand-in cannot listen on " + port, e);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    /** Sends a frame to every app connected now (e.g. headType 0xF001, signed in elsewhere). */
    public void push(PackageModel frame) {
        pushBytes(PackageParse.initPackageWithModel(frame));
    }

    /** Writes raw bytes to every app connected now (garbage, half frames...). */
    public void pushBytes(byte[] bytes) {
        for (Connection c : connections) {
            c.write(bytes);
        }
    }

    /** How many apps are connected now. */
    public int connections() {
        return connections.size();
    }

    /** A frame from the gateway answering request, with the request's addresses. */
    public static PackageModel reply(PackageModel request, int frameType, byte[] data) {
        PackageModel m = new PackageModel();
        m.setHeadType(HEAD_FROM_GATEWAY);
        m.setFrameType(frameType);
        m.setDeviceId(request.getDeviceId());
        m.setUserId(request.getUserId());
        m.setPort(request.getPort());
        m.setDeviceAddress(request.getDeviceAddress());
        m.setLongAddress(request.getLongAddress());
        m.setDeviceType(request.getDeviceType());
        m.setData(data);
        return m;
    }

    /** A status answer (STATE_CHANGED, OFFLINE, FAILED, SUCCEEDED) to request. */
    public static PackageModel status(PackageModel request, int code) {
        PackageModel m = reply(request, request.getFrameType(), new byte[0]);
        m.setExtend(new byte[]{(byte) code});
        return m;
    }

    /** The answers to one frame from the app. */
    synchronized List<PackageModel> answer(PackageModel request) {
        int head = request.getHeadType();
        if (head == HEAD_REGISTER) {
            PackageModel m = reply(request, 0, new byte[0]);
            m.setHeadType(HEAD_REGISTER_ANSWER);
            m.setExtend(new byte[]{(byte) (state.register(request.getUserId()) ? 1 : 0)});
            return Collections.singletonList(m);
        }
        if (head == HEAD_HEARTBEAT) {
            state.heartbeat(request.getUserId());
            PackageModel m = reply(request, 0, new byte[0]);
            m.setHeadType(HEAD_HEARTBEAT_ANSWER);
            return Collections.singletonList(m);
        }
        if (!request.getDeviceId().isEmpty() && !state.isOnline(request.getDeviceId())) {
            return Collections.singletonList(status(request, OFFLINE));
        }
        for (FrameHandler handler : handlers) {
            List<PackageModel> replies = handler.handle(state, request);
            if (replies != null) {
                return replies;
            }
        }
        return Collections.singletonList(status(request, FAILED));
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Connection c = new Connection(server.accept());
                connections.add(c);
                Thread t = new Thread(c::readLoop, "gateway-stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Connection {
        private final Socket socket;
        private final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // skip to the marker 0x5E 0x01
                    int b = in.readUnsignedByte();
                    if (b != 0x5E) {
                        continue;
                    }
                    if (in.readUnsignedByte() != 0x01) {
                        continue;
                    }
                    byte[] head = new byte[PackageParse.BASE_LENGTH];
                    head[0] = 0x5E;
                    head[1] = 0x01;
                    in.readFully(head, 2, head.length - 2);
                    int length = (head[4] & 0xff) | ((head[5] & 0xff) << 8);
                    byte[] frame = new byte[head.length + length];
                    System.arraycopy(head, 0, frame, 0, head.length);
                    in.readFully(frame, head.length, length);
                    for (PackageModel reply : answer(PackageParse.parsePackageWithData(frame))) {
                        write(PackageParse.initPackageWithModel(reply));
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        synchronized void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
