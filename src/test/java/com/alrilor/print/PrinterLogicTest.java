/*
 * Tests PrintLineByLinePicture, which scales a picture file or drawable resource to the given
 * print width, cuts it into strips of the given height and sends each strip through
 * dc_printPicture. SimulatedReader answers those calls and records each strip. The tests check the
 * strip count, the bytes per strip (width/8 per row), the bit pattern, and which negative code
 * comes back when decoding, the width or the printer reply fails.
 */
package com.alrilor.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alrilor.stubs.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterLogicTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final PrinterLogic printer = new PrinterLogic();

    /** A 768x100 white picture, dark where x < 384 and y < 60: half of it at print width 384. */
    private String pictureFile() throws IOException {
        // At width 384 the 768x100 picture is halved to 384x50, so its 384x60 dark block becomes x
        // < 192, y < 30.
        Bitmap picture = Bitmap.createBitmap(768, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(picture).drawRect(0, 0, 384, 60, black);
        File file = new File(context.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void printsAFileScaledToTheWidthInStrips() throws IOException {
        // Both strips succeed with this one "0000" reply.
        SimulatedReader.reply("dc_printPicture", "0000");
        assertEquals(0, printer.PrintLineByLinePicture(384, 32, pictureFile()));

        // Scaled to 384x50: strips of 32 and 18 rows, 48 bytes a row, dark in x < 192, y < 30.
        List<byte[]> strips = SimulatedReader.printedStrips();
        assertEquals(2, strips.size());
        // 384 pixels / 8 = 48 bytes per row; the 50 rows split as 32 + 18 at strip height 32.
        assertEquals(48 * 32, strips.get(0).length);
        assertEquals(48 * 18, strips.get(1).length);
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < strips.get(s).length; i++) {
                int row = s * 32 + i / 48;
                // Byte column 24 is pixel 192, so dark pixels come out as set bits: 0xFF in the
                // first 24 bytes of rows 0-29, 0 elsewhere.
                byte expected = (byte) (row < 30 && i % 48 < 24 ? 0xFF : 0);
                assertEquals("strip " + s + " byte " + i, expected, strips.get(s)[i]);
            }
        }
        assertTrue(SimulatedReader.sent().get(0).startsWith("dc_printPicture(48,99,1,0,0,"));
    }

    @Test
    public void printsADrawableResource() {
        // android.R.drawable.btn_star_big_on decodes to 30x32; at width 16 it is 16x17.
        SimulatedReader.reply("dc_printPicture", "0000");
        // 32 * 16 / 30 rounds to 17 rows of 2 bytes, cut at height 8 into 8 + 8 + 1 rows: 16, 16
        // and 2 bytes.
        assertEquals(0, printer.PrintLineByLinePicture(16, 8, context.getResources(),
                android.R.drawable.btn_star_big_on));

        List<byte[]> strips = SimulatedReader.printedStrips();
        assertEquals(3, strips.size());
        assertEquals(2 * 8, strips.get(0).length);
        assertEquals(2 * 8, strips.get(1).length);
        assertEquals(2, strips.get(2).length);
    }

    @Test
    public void aPictureThatCannotBeDecodedGivesMinusOne() throws IOException {
        File text = new File(context.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        assertEquals(-1, printer.PrintLineByLinePicture(384, 16, text.getPath()));
        // A null Resources fails like an undecodable file, with -1.
        assertEquals(-1, printer.PrintLineByLinePicture(384, 16, null, android.R.drawable.btn_star_big_on));
        assertEquals(-1, printer.PrintLineByLinePicture(384, 16, context.getResources(),
                android.R.drawable.list_selector_background));   // an XML drawable
        // None of the three failures reaches dc_printPicture.
        assertEquals(0, SimulatedReader.sent().size());
    }

    @Test
    public void stopsAtTheFirstFailedStripAndRefusesWideOrBadHeights() throws IOException {
        String path = pictureFile();   // 4 strips of at most 16 rows at width 384
        // Width 385 is refused with -4 before any strip is sent.
        assertEquals(-4, printer.PrintLineByLinePicture(385, 16, path));
        assertEquals(0, SimulatedReader.sent().size());

        // The second strip gets a null reply, so printing stops with -1 after two strips; the
        // shadow records a strip even when its reply fails.
        SimulatedReader.reply("dc_printPicture", "0000", null);
        assertEquals(-1, printer.PrintLineByLinePicture(384, 16, path));
        assertEquals(2, SimulatedReader.printedStrips().size());

        // Clears the recorded strips and queued replies so each case counts from zero.
        SimulatedReader.reset();
        SimulatedReader.reply("dc_printPicture", "");
        // An empty reply gives -2 at the first strip.
        assertEquals(-2, printer.PrintLineByLinePicture(384, 16, path));
        assertEquals(1, SimulatedReader.printedStrips().size());

        SimulatedReader.reset();
        SimulatedReader.reply("dc_printPicture", "0000", "0000", "0001|paper out");
        // A non-zero status in the third reply gives -3 after three strips.
        assertEquals(-3, printer.PrintLineByLinePicture(384, 16, path));
        assertEquals(3, SimulatedReader.printedStrips().size());

        // A height outside 1-255 cuts strips of 255 rows: the 50 rows go in one.
        SimulatedReader.reset();
        SimulatedReader.reply("dc_printPicture", "0000");
        assertEquals(0, printer.PrintLineByLinePicture(384, 0, path));
        assertEquals(1, SimulatedReader.printedStrips().size());
        assertEquals(48 * 50, SimulatedReader.printedStrips().get(0).length);
    }
}
