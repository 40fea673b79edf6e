/*
 * Decodes a picture from an app resource, a file or an in-memory bitmap, shrinks it to at most
 * maxWidth pixels wide while keeping its aspect ratio, and passes it to BitmapStripEncoder.encode
 * with stripHeight to get a list of strips. The working bitmap is recycled once it is encoded.
 * Each entry point returns null when the picture can't be decoded or memory runs out. splitFile
 * decodes the file and then reuses splitBitmap, while splitResource first decodes with sampling
 * and then applies the same exact scaling.
 */
package com.alrilor.print;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.ArrayList;

public class PrintBitmapSplitter {
    // 默认分段的高度
    private int stripHeight = 255;
    /**
     * A width of 0 or less turns scaling off, because every scaling step requires a positive
     * target.
     */
    public int 	maxWidth = 160;

    public PrintBitmapSplitter() {
        this(255);
    }

    /**
     * 输入要裁剪的高度
     * @param stripHeight 1-255
     */
    public PrintBitmapSplitter(int stripHeight){
        this(stripHeight,160);
    }


    /**
     * 输入要裁剪的高度
     * @param stripHeight 1-255
     * @param width
     */
    public PrintBitmapSplitter(int stripHeight, int width) {
        // Out-of-range heights fall back to 255 instead of failing: 0 or 300 both give 255, while
        // 100 is kept.
        if (stripHeight <= 0 || stripHeight > 255) {
            this.stripHeight = 255;
        } else {
            this.stripHeight = stripHeight;
        }
        maxWidth = width;
    }

    public ArrayList splitResource(Resources res, int id){
        Bitmap bm = decodeScaled(res, id, getMaxWidth());
        if (bm == null) {
            return null;
        }
        ArrayList list = BitmapStripEncoder.encode(bm, stripHeight);
        bm.recycle();
        return list;
    }

    //获取图片的设置最大值
    public int getMaxWidth() {
        return maxWidth;
    }


    private Bitmap decodeScaled(Resources res, int id, int targetWidth){
        if (res == null) {
            return null;
        }

        // 仅仅解码边界尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, opts);
        // This must be reset before the real decode, because while it is true decodeResource
        // returns no bitmap.
        opts.inJustDecodeBounds = false;

        // 计算缩放比
        if (targetWidth > 0 && opts.outWidth > targetWidth) {
            // inSampleSize uses the floored ratio. For a 1000-px-wide image and a 384 limit,
            // sampleSize = 2 decodes at 500 px, and the matrix below then brings it to 384.
            int sampleSize = (int) Math.floor((double) opts.outWidth / targetWidth);
            // A floored ratio of 1, for example a 500-px-wide image with a 384 limit, leaves
            // sampling off and relies on the matrix scaling alone.
            if (sampleSize > 1) {
                opts.inSampleSize = sampleSize;
            }
        }

        // Decode the resource for real, with the new options.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
            if (bitmap == null) {
                return null;
            }

            // 检查bitmap是否还比我们想要的要大
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            if (targetWidth > 0 && imgWidth > targetWidth) {
                float ratio = (float) targetWidth/imgWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                // The matrix keeps the aspect ratio: a 500x300 bitmap with a 384 target uses ratio
                // 0.768 and becomes about 384x230.
                Bitmap fitsize = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
                bitmap.recycle();
                bitmap = fitsize;
            }
            return bitmap;
        }
        // 内存溢出
        catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Once scaling succeeds, the passed bitmap is recycled. scaleBitmap either recycles it after
     * making a narrower copy, or returns it unchanged and it is recycled here after encoding.
     * Callers must not use it afterwards.
     */
    public ArrayList splitBitmap(Bitmap bitmap){
        Bitmap scaled = this.scaleBitmap(bitmap, this.getMaxWidth());
        if (scaled == null) {
            return null;
        }
        ArrayList list = BitmapStripEncoder.encode(scaled,stripHeight);

        scaled.recycle();
        return list;

    }
    private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        try {
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            if (targetWidth > 0 && imgWidth > targetWidth) {
                float ratio = (float) targetWidth/imgWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                Bitmap fitsize = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
                bitmap.recycle();
                bitmap = fitsize;
            }
            return bitmap;
        }
        // 内存溢出
        catch (OutOfMemoryError e) {
            return null;
        }
    }

    public ArrayList splitFile(String filename) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filename, opts);

            // A missing or undecodable file leaves non-positive sizes, so it is rejected before
            // the full decode.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }

            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(filename, opts);
        }
        // 内存溢出
        catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;

        }
        // If decodeFile still returns null, splitBitmap returns null for it.
        return this.splitBitmap(bitmap);
    }
}
