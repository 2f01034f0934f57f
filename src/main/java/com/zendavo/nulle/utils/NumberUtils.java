package com.zendavo.nulle.utils;

public class NumberUtils {

    /** The low 4 bytes of a number, lowest byte first (reversed), e.g. for seconds since 1970. */
    public static byte[] longToByte4re(long value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
