package com.alrilor.driver.utils;

public class Bytes {

    public static class IntReader {
        /**
         * A little-endian int from the bytes present from offset on, at most four.
         */
        public static int toInt(byte[] data, int offset) {
            int value = 0;
            // Bytes past the end count as zero. {0x01, 0x02} at offset 0 gives 0x0201. An offset
            // at or past the end gives 0.
            int count = Math.min(4, data.length - offset);
            for (int i = 0; i < count; i++) {
                value |= (data[offset + i] & 0xFF) << (8 * i);
            }
            return value;
        }
    }
}
