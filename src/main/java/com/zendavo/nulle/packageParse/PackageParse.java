package com.zendavo.nulle.packageParse;

import java.nio.charset.StandardCharsets;

/**
 * Builds and reads the frames of the gateway link. A frame is a fixed 76-byte part followed by
 * the payload; every number of two bytes is little-endian (as NettyDecoder reads the length):
 * <pre>
 * offset size field
 *  0      2   marker 0x5E 0x01
 *  2      2   headType (0xB000 register, 0xB001 its answer, 0xE000/0xE001 heartbeat,
 *             0xF001 signed in elsewhere, 0xC000 app to gateway, 0xC001 gateway to app)
 *  4      2   payload length N
 *  6      1   frameType (0x02 control, 0xB1 state pull, 0xA2 scenes ...)
 *  7     24   deviceId: the gateway's host code, text, NUL-padded ("" for none)
 * 31     24   userId: the user code, text, NUL-padded
 * 55      1   port (endpoint on the device: 8, 18, 28, 38)
 * 56      2   deviceAddress (the device's short address)
 * 58      8   longAddress: "d:d:d:d:d:d:d:d" one byte per number (the part before "_";
 *             fewer numbers leave the rest 0)
 * 66      2   deviceType
 * 68      8   extend: register answer extend[0] = 1 accepted; gateway answer extend[0] = 0 data
 *             frame, 1 state changed, 2 gateway offline, 3 failed, 4 succeeded
 * 76      N   data
 * </pre>
 */
public class PackageParse {
    public static final int BASE_LENGTH = 76;
    private static final int ID_LENGTH = 24;
    private static final int EXTEND_LENGTH = 8;

    public static byte[] initPackageWithModel(PackageModel model) {
        byte[] data = model.getData() == null ? new byte[0] : model.getData();
        byte[] buf = new byte[BASE_LENGTH + data.length];
        buf[0] = 0x5E;
        buf[1] = 0x01;
        putInt2(buf, 2, model.getHeadType());
        putInt2(buf, 4, data.length);
        buf[6] = (byte) model.getFrameType();
        putText(buf, 7, model.getDeviceId());
        putText(buf, 31, model.getUserId());
        buf[55] = (byte) model.getPort();
        putInt2(buf, 56, model.getDeviceAddress());
        String longAddress = model.getLongAddress() == null ? "" : model.getLongAddress().split("_")[0];
        String[] parts = longAddress.split(":");
        for (int i = 0; i < parts.length && i < 8; i++) {
            if (!parts[i].isEmpty()) {
                buf[58 + i] = (byte) Integer.parseInt(parts[i].trim());
            }
        }
        putInt2(buf, 66, model.getDeviceType());
        byte[] extend = model.getExtend() == null ? new byte[0] : model.getExtend();
        System.arraycopy(extend, 0, buf, 68, Math.min(extend.length, EXTEND_LENGTH));
        System.arraycopy(data, 0, buf, BASE_LENGTH, data.length);
        return buf;
    }

    /** Reads one whole frame (from the marker on), as NettyDecoder cuts it. */
    public static PackageModel parsePackageWithData(byte[] buf) {
        PackageModel model = new PackageModel();
        model.setHeadType(getInt2(buf, 2));
        int length = Math.min(getInt2(buf, 4), buf.length - BASE_LENGTH);
        model.setFrameType(buf[6] & 0xff);
        model.setDeviceId(getText(buf, 7));
        model.setUserId(getText(buf, 31));
        model.setPort(buf[55] & 0xff);
        model.setDeviceAddress(getInt2(buf, 56));
        StringBuilder longAddress = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                longAddress.append(':');
            }
            longAddress.append(buf[58 + i] & 0xff);
        }
        model.setLongAddress(longAddress.toString());
        model.setDeviceType(getInt2(buf, 66));
        byte[] extend = new byte[EXTEND_LENGTH];
        System.arraycopy(buf, 68, extend, 0, EXTEND_LENGTH);
        model.setExtend(extend);
        byte[] data = new byte[Math.max(length, 0)];
        System.arraycopy(buf, BASE_LENGTH, data, 0, data.length);
        model.setData(data);
        return model;
    }

    /** The low two bytes of value, little-endian. */
    public static byte[] convertInt2(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    private static void putInt2(byte[] buf, int at, int value) {
        buf[at] = (byte) value;
        buf[at + 1] = (byte) (value >> 8);
    }

    private static int getInt2(byte[] buf, int at) {
        return (buf[at] & 0xff) | ((buf[at + 1] & 0xff) << 8);
    }

    private static void putText(byte[] buf, int at, String text) {
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, buf, at, Math.min(bytes.length, ID_LENGTH));
    }

    private static String getText(byte[] buf, int at) {
        int end = at;
        while (end < at + ID_LENGTH && buf[end] != 0) {
            end++;
        }
        return new String(buf, at, end - at, StandardCharsets.UTF_8);
    }
}
