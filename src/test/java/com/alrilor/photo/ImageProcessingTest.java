/*
 * Tests ImageProcessing.CreateIDPhoto, which saves a front and a back picture to dc/ in external
 * storage, and BmpToJpg. create() passes fixed card fields, with only the photo path and sex
 * varying. saved() loads the pictures in save order, and drawnIn checks for dark pixels in a
 * region to tell whether text or the photo was drawn there. The storage state must be set to
 * mounted before any picture is saved.
 */
package com.alrilor.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ImageProcessing processing = new ImageProcessing();

    private int create(String imgPath, String sex) {
        return processing.CreateIDPhoto(context, imgPath, "张三丰", sex, "汉", "19900101",
                "北京市东城区景山前街四号院故宫博物院", "110101199001011234", "北京市公安局",
                "2010.01.01-2030.01.01", "北京市公安局东城分局", "2010.01.01-2030.01.01");
    }

    private String photoFile() throws IOException {
        // A 102 by 126 picture filled with dark grey, so every pasted pixel counts as dark.
        Bitmap photo = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        File file = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The saved pictures in dc/, oldest first (their names are the save times). */
    private static Bitmap[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "dc").listFiles();
        if (files == null) {
            return new Bitmap[0];
        }
        // Names are save times, so sorting by name places the front before the back.
        Arrays.sort(files);
        Bitmap[] pictures = new Bitmap[files.length];
        for (int i = 0; i < files.length; i++) {
            pictures[i] = BitmapFactory.decodeFile(files[i].getPath());
        }
        return pictures;
    }

    /** Whether the region holds dark (drawn text) pixels; the templates are plain and light. */
    private static boolean drawnIn(Bitmap picture, int left, int top, int right, int bottom) {
        int dark = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = picture.getPixel(x, y);
                // A pixel counts as dark when its red, green and blue sum below 300. A region
                // counts as drawn when it holds more than 20 such pixels.
                if (Color.red(p) + Color.green(p) + Color.blue(p) < 300) {
                    dark++;
                }
            }
        }
        return dark > 20;
    }

    @Test
    public void createIDPhotoFromAPhotoFileSavesFrontAndBack() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(0, create(photoFile(), "男"));
        Bitmap[] pictures = saved();
        assertEquals(2, pictures.length);
        assertEquals(1000, pictures[0].getWidth());
        // The photo is scaled 3 times to 306 by 378 and placed at (630,100), so it covers 630 to
        // 936 by 100 to 478, which contains this region.
        assertTrue(drawnIn(pictures[0], 640, 110, 920, 460)); // the photo, 3x at (630,100)
        assertEquals(1000, pictures[1].getWidth());
    }

    @Test
    public void createIDPhotoFromTheTemplatesDrawsTheFieldsOnTheCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(0, create("", "男"));
        Bitmap[] pictures = saved();
        assertEquals(2, pictures.length);
        Bitmap front = pictures[0];
        Bitmap back = pictures[1];
        // The top-left corner of the card stays blank on both the front and the back.
        assertFalse(drawnIn(front, 20, 20, 180, 90));
        assertTrue(drawnIn(front, 200, 97, 300, 130));    // name
        assertTrue(drawnIn(front, 200, 175, 240, 208));   // sex
        assertFalse(drawnIn(front, 640, 110, 920, 460));  // no photo
        assertTrue(drawnIn(front, 200, 255, 270, 283));   // birth year
        // The 18-character address wraps after 12 characters. The second line ends before x 420,
        // so the region to its right stays blank.
        assertTrue(drawnIn(front, 520, 340, 615, 368));   // address, 12 characters
        assertTrue(drawnIn(front, 200, 375, 400, 403));   // and the other 6 below
        assertFalse(drawnIn(front, 420, 375, 615, 403));
        assertTrue(drawnIn(front, 330, 535, 800, 573));   // number
        assertFalse(drawnIn(back, 20, 20, 180, 90));
        assertTrue(drawnIn(back, 400, 460, 600, 498));    // organTip
        assertTrue(drawnIn(back, 400, 542, 600, 580));    // expiryTip
    }

    @Test
    public void createIDPhotoReportsAnUnreadablePhotoAndUnmountedStorage() throws IOException {
        String photo = photoFile();
        // Storage is not mounted yet, so creation fails and nothing is saved.
        assertEquals(-1, create(photo, "男"));
        assertEquals(0, saved().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(-1, create(photo + ".missing", "男"));
        // With storage mounted but the photo missing, creation still fails, yet the back has
        // already been saved.
        assertEquals(1, saved().length); // the back only
    }

    @Test
    public void bmpToJpgReencodesTheBmpAsJpeg() throws IOException {
        File bmp = new File(context.getFilesDir(), "A.bmp");
        // BmpToJpg takes file paths, so the asset is first copied to a file.
        try (InputStream in = context.getAssets().open("A.bmp")) {
            Files.copy(in, bmp.toPath());
        }
        File jpg = new File(context.getFilesDir(), "A.jpg");
        processing.BmpToJpg(bmp.getPath(), jpg.getPath());

        byte[] jpeg = Files.readAllBytes(jpg.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1000, picture.getWidth());
        // The re-encoded picture keeps the 1000 by 630 size and has no dark region.
        assertEquals(630, picture.getHeight());
        assertFalse(drawnIn(picture, 0, 0, 1000, 630));
    }
}
