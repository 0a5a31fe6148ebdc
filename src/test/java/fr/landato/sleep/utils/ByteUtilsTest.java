/*
 * Checks ByteUtils.hexStr2ByteArray: each pair of hex digits becomes one byte, first pair first,
 * and a one-digit string, which Integer.toHexString gives for values below 16, yields an empty
 * array.
 */
package fr.landato.sleep.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ByteUtilsTest {

    @Test
    public void hexPairsAreReadBigEndianAndALoneDigitGivesNothing() {
        // HomniMonitorFragment sends the four bytes of an epoch second; the seek bars fall back
        // to a plain cast when a value below 16 gives no byte.
        assertArrayEquals(new byte[]{0x5a, 0x1b, 0x2c, 0x3d}, ByteUtils.hexStr2ByteArray(Long.toHexString(0x5a1b2c3dL)));
        assertArrayEquals(new byte[]{(byte) 0xff}, ByteUtils.hexStr2ByteArray(Integer.toHexString(255)));
        assertEquals(0, ByteUtils.hexStr2ByteArray(Integer.toHexString(9)).length);
    }
}
