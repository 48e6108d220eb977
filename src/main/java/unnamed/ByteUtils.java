/*
 * Converts between an int and 4 big-endian bytes, e.g. 0x01020304 and {1,2,3,4}.
 */
package unnamed;

/**
 * The 4-byte big-endian integers of the meter's frames.
 */
public class ByteUtils {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] data, int offset) {
        // Masking with 0xff stops sign extension, so byte 0xFF adds 255, not -1. data needs four
        // bytes from offset.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
