package com.zendavo.nulle.packageParse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of a zigbee scene frame (0xA7 reply, 0xA5 save): a 20-byte head and one 17-byte entry
 * per device.
 * <pre>
 * head   [0] index (0xFF = none)  [1] icon  [2-13] name UTF-8, NUL-padded  [14] week bits
 *        [15] hour  [16] minutes  [17-19] 0
 * entry  [0-1] device type LE  [2-3] short address LE  [4-11] long address  [12] port
 *        (8/18/28 = channel 0/1/2)  [13] state (on/off or level)  [14] 0  [15-16] delay s LE
 * </pre>
 * Devices of the multi-channel types 259, 264, 265 and 266 get their channel as "_k" after the
 * long address, as the app stores them.
 */
public class ScenceHelper {
    public static final int HEAD = 20;
    public static final int ENTRY = 17;

    public static ScenceModel praseSceneData(byte[] data) {
        byte[] name = new byte[12];
        System.arraycopy(data, 2, name, 0, 12);
        List<ModelDevice> devices = new ArrayList<>();
        for (int i = HEAD; i + ENTRY <= data.length; i += ENTRY) {
            int type = toInt(data[i], data[i + 1]);
            int address = toInt(data[i + 2], data[i + 3]);
            StringBuilder longAddress = new StringBuilder();
            for (int m = 0; m < 8; m++) {
                longAddress.append(m == 0 ? "" : ":").append(data[i + 4 + m] & 0xff);
            }
            if (hasChannels("" + type)) {
                int port = data[i + 12] & 0xff;
                longAddress.append("_").append(port == 8 ? 0 : port == 18 ? 1 : port == 28 ? 2 : port);
            }
            devices.add(new ModelDevice("" + toInt(data[i + 15], data[i + 16]), "" + address, longAddress.toString(),
                    "" + type, "" + (data[i + 13] & 0xff), "", ""));
        }
        return new ScenceModel("" + (data[0] & 0xff), "" + (data[1] & 0xff), new String(name, StandardCharsets.UTF_8).replace("\0", ""),
                "" + (data[14] & 0xff), "" + (data[15] & 0xff), "" + (data[16] & 0xff), devices);
    }

    /** The frame data of a scene, as praseSceneData reads it back. */
    public static byte[] initSceneData(ScenceModel scene) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[HEAD];
        head[0] = (byte) Integer.parseInt(scene.getIndex());
        head[1] = (byte) Integer.parseInt(scene.getIcon());
        byte[] name = scene.getName().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, head, 2, Math.min(name.length, 12));
        head[14] = (byte) Integer.parseInt(scene.getWeek());
        head[15] = (byte) Integer.parseInt(scene.getHour());
        head[16] = (byte) Integer.parseInt(scene.getMinutes());
        out.write(head, 0, HEAD);
        for (ModelDevice device : scene.getList()) {
            byte[] e = new byte[ENTRY];
            int type = Integer.parseInt(device.getDevice_type());
            int address = Integer.parseInt(device.getDevice_address());
            e[0] = (byte) type;
            e[1] = (byte) (type >> 8);
            e[2] = (byte) address;
            e[3] = (byte) (address >> 8);
            String[] parts = device.getLong_address().split("_");
            String[] bytes = parts[0].split(":");
            for (int m = 0; m < 8 && m < bytes.length; m++) {
                e[4 + m] = (byte) Integer.parseInt(bytes[m]);
            }
            int channel = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            e[12] = (byte) (channel == 0 ? 8 : channel == 1 ? 18 : channel == 2 ? 28 : channel);
            e[13] = (byte) Integer.parseInt(device.getState());
            int time = Integer.parseInt(device.getTime());
            e[15] = (byte) time;
            e[16] = (byte) (time >> 8);
            out.write(e, 0, ENTRY);
        }
        return out.toByteArray();
    }

    /** Types whose stored long address carries the channel. */
    public static boolean hasChannels(String type) {
        return "259".equals(type) || "264".equals(type) || "265".equals(type) || "266".equals(type);
    }

    private static int toInt(byte low, byte high) {
        return (low & 0xff) | ((high & 0xff) << 8);
    }
}
