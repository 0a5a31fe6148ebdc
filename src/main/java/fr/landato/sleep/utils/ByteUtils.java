/*
 * Turns hex text into bytes.
 */
package fr.landato.sleep.utils;

public class ByteUtils {

    /**
     * Reads the text two hex digits at a time, big-endian: "5a1b2c3d" gives 5A 1B 2C 3D. A trailing
     * odd digit is dropped, so a one-digit text gives an empty array.
     */
    public static byte[] hexStr2ByteArray(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so "ff" becomes -1, and a non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
