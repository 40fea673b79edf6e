package com.alrilor.driver.utils;

/**
 * Converts between bytes and hex text, as the reader's replies carry binary data.
 */
public class HexDump {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte; "" for null, since callers log before checking.
     */
    public static String toHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        char[] buf = new char[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            // The mask undoes sign extension: 0xF0 is -16, and -16 >> 4 is -1, which masks to
            // 0x0F, 'F'.
            buf[i * 2] = HEX_DIGITS[(array[i] >> 4) & 0x0F];
            buf[i * 2 + 1] = HEX_DIGITS[array[i] & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Reads hex digits of either case, two a byte; "" gives an empty array.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int length = hexString.length();
        // An odd length drops the last digit: "ABC" gives one byte, 0xAB.
        byte[] buffer = new byte[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            // Input must be hex digits only. Character.digit gives -1 for any other character, and
            // no exception follows.
            buffer[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    | Character.digit(hexString.charAt(i + 1), 16));
        }
        return buffer;
    }
}
