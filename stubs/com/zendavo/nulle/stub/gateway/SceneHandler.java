/*
 * Part of the stand-in gateway under stubs/ (not app code).
 */
package com.zendavo.nulle.stub.gateway;

import com.zendavo.nulle.packageParse.ModelDevice;
import com.zendavo.nulle.packageParse.PackageModel;
import com.zendavo.nulle.packageParse.ScenceHelper;
import com.zendavo.nulle.packageParse.ScenceModel;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.cloud.CloudServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The gateway's answers for zigbee and air-conditioner scenes. Each gateway keeps up to 32
 * zigbee scenes (slots 0-31) in the ScenceHelper format; data[0] of an answer is 0xFF for
 * failure.
 * <ul>
 * <li>0xA2 list: 20 bytes a scene, [0] slot [1] icon [2-13] name.</li>
 * <li>0xA3 delete [slot]: answers [slot]; 0xFE while a sensor's linkage is bound to it.</li>
 * <li>0xA4 run [slot]: sets its devices, answers [1], then the 0xB1 records of those devices and
 * STATE_CHANGED.</li>
 * <li>0xA5 save (a scene; slot 0xFF = a new one in the first free slot): answers [slot].</li>
 * <li>0xA7 read [slot]: the scene.</li>
 * <li>0xF1 air-conditioner scenes of the family (data = family id), kept by the stand-in cloud:
 * 29 bytes a scene, [0-9] position text NUL-padded [10] icon [11-22] name. 0xF2 run [position]:
 * [1].</li>
 * </ul>
 */
public class SceneHandler implements FrameHandler {
    private static final int SLOTS = 32;

    /** The scenes of every gateway and which of them linkages are bound to. */
    static final class Scenes {
        final Map<String, TreeMap<Integer, ScenceModel>> byHost = new java.util.HashMap<>();
        final Set<String> bound = new HashSet<>();

        Scenes() {
            TreeMap<Integer, ScenceModel> h1 = new TreeMap<>();
            h1.put(0, scene(0, 3, "回家", dev("0:21:141:0:0:0:0:1_0", "259", "4097", "1"), dev("0:21:141:0:0:0:0:1_1", "259", "4097", "1")));
            h1.put(1, scene(1, 4, "离家", dev("0:21:141:0:0:0:0:1_0", "259", "4097", "0"), dev("0:21:141:0:0:0:0:1_1", "259", "4097", "0")));
            h1.put(2, scene(2, 10, "睡眠", dev("0:21:141:0:0:0:0:2", "260", "4098", "0")));
            byHost.put(Home.HOST1, h1);
            TreeMap<Integer, ScenceModel> h2 = new TreeMap<>();
            h2.put(0, scene(0, 6, "起床", dev("0:21:141:0:0:0:1:1_0", "259", "8193", "1")));
            byHost.put(Home.HOST2, h2);
            // the door sensor's linkage runs 离家
            bound.add(Home.HOST1 + "/1");
        }

        TreeMap<Integer, ScenceModel> of(String host) {
            return byHost.computeIfAbsent(host, k -> new TreeMap<>());
        }

        private static ScenceModel scene(int index, int icon, String name, ModelDevice... devices) {
            return new ScenceModel("" + index, "" + icon, name, "0", "0", "0", new ArrayList<>(Arrays.asList(devices)));
        }

        private static ModelDevice dev(String longAddress, String type, String address, String state) {
            return new ModelDevice("0", address, longAddress, type, state, "", "");
        }
    }

    static Scenes scenes(GatewayState state) {
        return state.keep("scenes", Scenes::new);
    }

    /** Marks a zigbee scene as bound (or no longer bound) by a sensor's linkage: it can't be deleted then. */
    public static void bind(GatewayState state, String host, int slot, boolean bound) {
        synchronized (state) {
            if (bound) {
                scenes(state).bound.add(host + "/" + slot);
            } else {
                scenes(state).bound.remove(host + "/" + slot);
            }
        }
    }

    @Override
    public List<PackageModel> handle(GatewayState state, PackageModel request) {
        if (request.getHeadType() != GatewayServer.HEAD_TO_GATEWAY) {
            return null;
        }
        int frame = request.getFrameType();
        byte[] data = request.getData();
        if (frame == 0xF1) {
            return one(request, airList(new String(data, StandardCharsets.UTF_8)));
        }
        if (frame == 0xF2) {
            String position = new String(data, StandardCharsets.UTF_8).replace("\0", "").trim();
            boolean found = false;
            for (String[] scene : airScenes()) {
                found |= scene[0].equals(position);
            }
            return one(request, new byte[]{(byte) (found ? 1 : 0xFF)});
        }
        if (frame < 0xA2 || frame > 0xA7 || frame == 0xA6) {
            return null;
        }
        synchronized (state) {
            Scenes all = scenes(state);
            TreeMap<Integer, ScenceModel> scenes = all.of(request.getDeviceId());
            if (frame == 0xA2) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (ScenceModel s : scenes.values()) {
                    out.write(ScenceHelper.initSceneData(s), 0, 20);
                }
                // only the head's slot, icon and name are listed
                byte[] list = out.toByteArray();
                for (int i = 0; i < list.length; i += 20) {
                    Arrays.fill(list, i + 14, i + 20, (byte) 0);
                }
                return one(request, list);
            }
            if (frame == 0xA5) {
                return one(request, new byte[]{(byte) save(scenes, data)});
            }
            int slot = data.length > 0 ? data[0] & 0xff : -1;
            ScenceModel scene = scenes.get(slot);
            if (scene == null) {
                return one(request, new byte[]{(byte) 0xFF});
            }
            if (frame == 0xA3) {
                if (all.bound.contains(request.getDeviceId() + "/" + slot)) {
                    return one(request, new byte[]{(byte) 0xFE});
                }
                scenes.remove(slot);
                return one(request, new byte[]{(byte) slot});
            }
            if (frame == 0xA7) {
                return one(request, ScenceHelper.initSceneData(scene));
            }
            if (frame == 0xA4) {
                return run(state, request, scene);
            }
        }
        return null;
    }

    /** Stores a scene; its slot, or 0xFF when the data is not a scene, the slot is unknown or all are used. */
    private int save(TreeMap<Integer, ScenceModel> scenes, byte[] data) {
        if (data.length < ScenceHelper.HEAD || (data.length - ScenceHelper.HEAD) % ScenceHelper.ENTRY != 0) {
            return 0xFF;
        }
        ScenceModel s = ScenceHelper.praseSceneData(data);
        int slot = Integer.parseInt(s.getIndex());
        if (slot == 0xFF) {
            slot = 0;
            while (scenes.containsKey(slot)) {
                slot++;
            }
        } else if (!scenes.containsKey(slot)) {
            return 0xFF;
        }
        if (slot >= SLOTS || s.getName().isEmpty()) {
            return 0xFF;
        }
        scenes.put(slot, new ScenceModel("" + slot, s.getIcon(), s.getName(), s.getWeek(), s.getHour(), s.getMinutes(), s.getList()));
        return slot;
    }

    private List<PackageModel> run(GatewayState state, PackageModel request, ScenceModel scene) {
        List<GatewayState.Device> changed = new ArrayList<>();
        for (ModelDevice md : scene.getList()) {
            GatewayState.Device d = state.device(request.getDeviceId(), md.getLong_address());
            if (d != null) {
                d.state = md.getState();
                changed.add(d);
            }
        }
        List<PackageModel> replies = new ArrayList<>();
        replies.add(GatewayServer.reply(request, 0xA4, new byte[]{1}));
        if (!changed.isEmpty()) {
            replies.add(GatewayServer.reply(request, 0xB1, DeviceHandler.records(changed)));
            replies.add(GatewayServer.status(request, GatewayServer.STATE_CHANGED));
        }
        return replies;
    }

    /** The family's air-conditioner scenes {position, icon, name}, as the cloud keeps them. */
    private static List<String[]> airScenes() {
        CloudServer cloud = CloudServer.running();
        return cloud == null ? Collections.<String[]>emptyList() : cloud.state.airModels();
    }

    private static byte[] airList(String familyId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!Home.FAMILY_ID.equals(familyId)) {
            return out.toByteArray();
        }
        for (String[] scene : airScenes()) {
            byte[] r = new byte[29];
            byte[] position = scene[0].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(position, 0, r, 0, Math.min(position.length, 10));
            r[10] = (byte) Integer.parseInt(scene[1]);
            byte[] name = scene[2].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, r, 11, Math.min(name.length, 12));
            out.write(r, 0, 29);
        }
        return out.toByteArray();
    }

    private static List<PackageModel> one(PackageModel request, byte[] data) {
        return Collections.singletonList(GatewayServer.reply(request, request.getFrameType(), data));
    }
}
