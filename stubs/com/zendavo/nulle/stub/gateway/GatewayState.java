/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.stub.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * What the stand-in gateway keeps between frames: the demo home's devices per host with their
 * states, which hosts are online, the users that registered and the heartbeats they sent. The
 * handlers share it; reset() puts everything back to the demo home.
 */
public class GatewayState {
    /** One device (one channel of a multi-channel switch) behind a gateway, with its state. */
    public static class Device {
        public final Home.Dev dev;
        /** "0"/"1" on-off, "0".."100" level or position, "j1_j2" for sensors of type 776 */
        public volatile String state = "0";
        /** a switch channel (259) turned into a panel key (265) by frame 6 */
        public volatile boolean panelKey;

        Device(Home.Dev dev) {
            this.dev = dev;
        }

        /** the channel after "_" of the long address, 0 when there is none */
        public int channel() {
            int i = dev.longAddress.indexOf('_');
            return i < 0 ? 0 : Integer.parseInt(dev.longAddress.substring(i + 1));
        }

        /** zigbee devices have a "d:d:d:d:d:d:d:d" long address (cameras have none) */
        public boolean isZigbee() {
            return dev.longAddress.contains(":");
        }
    }

    private final List<Device> devices = new ArrayList<>();
    private final Set<String> offline = new HashSet<>();
    private final Set<String> users = new HashSet<>();
    private final Map<String, Integer> heartbeats = new HashMap<>();
    private final Map<String, Object> kept = new HashMap<>();

    public GatewayState() {
        reset();
    }

    /** Back to the demo home as it starts. */
    public synchronized void reset() {
        devices.clear();
        for (Home.Dev dev : Home.devices()) {
            devices.add(new Device(dev));
        }
        offline.clear();
        users.clear();
        heartbeats.clear();
        kept.clear();
    }

    /** The devices behind one gateway, in Home's order. */
    public synchronized List<Device> devices(String hostCode) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (d.dev.hostCode.equals(hostCode)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The device of a host by its long address (a "_k" suffix names the channel), or null. */
    public synchronized Device device(String hostCode, String longAddress) {
        for (Device d : devices) {
            if (d.dev.hostCode.equals(hostCode) && d.dev.longAddress.equals(longAddress)) {
                return d;
            }
        }
        return null;
    }

    /** Adds a device behind a gateway (e.g. one that was just paired). */
    public synchronized Device add(Home.Dev dev) {
        Device d = new Device(dev);
        devices.add(d);
        return d;
    }

    /** A host of the demo home that is not switched off. */
    public synchronized boolean isOnline(String hostCode) {
        if (offline.contains(hostCode)) {
            return false;
        }
        for (String[] host : Home.HOSTS) {
            if (host[0].equals(hostCode)) {
                return true;
            }
        }
        return false;
    }

    /** Takes a gateway off the relay or back: frames for it then get the answer "gateway offline". */
    public synchronized void setOnline(String hostCode, boolean online) {
        if (online) {
            offline.remove(hostCode);
        } else {
            offline.add(hostCode);
        }
    }

    /** The relay accepts every user code that is not empty. */
    public synchronized boolean register(String userCode) {
        if (userCode == null || userCode.isEmpty()) {
            return false;
        }
        users.add(userCode);
        return true;
    }

    public synchronized boolean isRegistered(String userCode) {
        return users.contains(userCode);
    }

    synchronized void heartbeat(String userCode) {
        heartbeats.merge(userCode, 1, Integer::sum);
    }

    /** How many heartbeats the user's app sent since the last reset. */
    public synchronized int heartbeats(String userCode) {
        return heartbeats.getOrDefault(userCode, 0);
    }

    /**
     * A handler's own state object, made by fresh the first time after each reset(); handlers keep
     * what must go back to the demo home per test here (e.g. state.keep("locks", Locks::new)).
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T keep(String name, Supplier<T> fresh) {
        Object value = kept.get(name);
        if (value == null) {
            value = fresh.get();
            kept.put(name, value);
        }
        return (T) value;
    }
}
