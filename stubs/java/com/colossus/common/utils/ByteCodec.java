// Stand-in for the company library com.colossus.common: hex encoding of stored bytes.
package com.colossus.common.utils;

public class ByteCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = (byte) HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = (byte) HEX[data[i] & 0xf];
        }
        return out;
    }

    public static byte[] decode(byte[] hex) {
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(hex[2 * i], 16) << 4) | Character.digit(hex[2 * i + 1], 16));
        }
        return out;
    }
}
