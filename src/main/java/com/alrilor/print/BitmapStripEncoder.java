package com.alrilor.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * Encodes a picture for the thermal printer: strips of at most stripHeight rows, each a 1-bit
 * raster of width/8 bytes a row, most significant bit first, a set bit for a dark pixel.
 */
public class BitmapStripEncoder {

    /**
     * stripHeight must be positive. With 0 the outer loop never advances.
     */
    public static ArrayList<byte[]> encode(Bitmap bitmap, int stripHeight) {
        ArrayList<byte[]> strips = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The last width % 8 columns are dropped. A 390-px-wide image gives 48 bytes per row
        // covering 384 px.
        int rowBytes = width / 8;
        int[] pixels = new int[width];
        for (int top = 0; top < height; top += stripHeight) {
            // The last strip may be shorter. A height of 600 with strips of 255 gives strips of
            // 255, 255 and 90 rows.
            int rows = Math.min(stripHeight, height - top);
            byte[] strip = new byte[rowBytes * rows];
            for (int y = 0; y < rows; y++) {
                bitmap.getPixels(pixels, 0, width, 0, top + y, width, 1);
                for (int x = 0; x < rowBytes * 8; x++) {
                    if (isDark(pixels[x])) {
                        strip[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            strips.add(strip);
        }
        return strips;
    }

    // Transparent counts as white (paper).
    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Integer luma with weights 0.299, 0.587 and 0.114, in the range 0 to 255.
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
