/*
 * The library's one short example: what an app does with the SDK, run under Robolectric as the
 * Android host. The reader is the stand-in of stubs/shadows, holding a sample ID card and bank card.
 * Run it with: mvn -q -Pexample test
 */
package com.alrilor.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alrilor.BusinessLogic.CardType;
import com.alrilor.BusinessLogic.PbocInfo;
import com.alrilor.BusinessLogic.PbocPro;
import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.custom.BasicOperYH;
import com.alrilor.custom.IDCardRaw;
import com.alrilor.driver.utils.HexDump;
import com.alrilor.print.PrinterLogic;
import com.alrilor.stubs.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric runs the test on the JVM with the Android framework classes present, so Context,
 * Bitmap and Canvas work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    @Test
    public void run() throws Exception {
        // The Robolectric application is the Context that dc_open_device receives.
        Context context = RuntimeEnvironment.getApplication();
        // The cards and canned replies must be in place before the device is opened, because the
        // calls below are answered from them.
        setUpReader();

        // Each step prints its result as returned and does not stop on a failure code, so later
        // steps still run.
        System.out.println("open reader: " + BasicOper.dc_open_device("USB", context, "", 0));

        // The fields printed come from the 256-byte text that cardText built in setUpReader.
        IDCardRaw idCard = BasicOperYH.dc_SamAReadCardInfoYH(1);
        System.out.println("ID card: " + idCard.getName() + ", " + idCard.getSex() + ", " + idCard.getNation()
                + ", born " + idCard.getBirthday() + ", " + idCard.getId() + ", " + idCard.getAddress()
                + ", valid " + idCard.getStartTime() + "-" + idCard.getEndTime());

        PbocInfo bankCard = new PbocPro().ReadPbocInfo(CardType.IC_CARD);
        System.out.println("bank card: " + bankCard.cardNo + ", expires " + bankCard.expiredDate
                + ", track 2 " + bankCard.track2Data);

        // PrintLineByLinePicture takes a file path, so the picture is written to a temporary PNG
        // first.
        File picture = File.createTempFile("receipt", ".png");
        // A 96 by 40 white bitmap with a black rectangle from (8, 8) to (88, 32), leaving an
        // 8-pixel white margin on every side.
        Bitmap bitmap = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        new Canvas(bitmap).drawRect(8, 8, 88, 32, ink);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The width passed, 96, matches the bitmap's width. The printed line shows the call's
        // result next to the number of strips the simulated reader collected.
        int printed = new PrinterLogic().PrintLineByLinePicture(96, 16, picture.getPath());
        System.out.println("print picture: " + printed + " (" + SimulatedReader.printedStrips().size() + " strips sent)");

        // The reader is closed only after the ID card, bank card and print steps.
        System.out.println("close reader: " + BasicOper.dc_exit_device());
    }

    // The device's part: the cards in the simulated reader and its answers.
    private static void setUpReader() {
        // The ID card gets the nine sample text fields in cardText's order, a four-byte second
        // buffer and two empty buffers.
        SimulatedReader.insertIdCard(cardText("张三", "1", "01", "19900101", "北京市东城区长安街1号",
                "110101199001011234", "北京市公安局", "20200101", "20400101"), new byte[]{1, 2, 3, 4}, new byte[0], new byte[0]);
        // "0000" equals Constants.SUCCESS_CODE; the text after the bar is the rest of the status
        // reply.
        SimulatedReader.reply("dc_card_status", "0000|1");
        // The reply's fields are separated by bars. The holder's name is given as the hex of its
        // GBK bytes and the ID number as the hex of its ASCII bytes, so both travel as hex digits.
        SimulatedReader.reply("dc_GetArqc", "6222021234567890123F|01|"
                + HexDump.toHexString("张三".getBytes(Charset.forName("GBK"))) + "|"
                + HexDump.toHexString("110101199001011234".getBytes(StandardCharsets.US_ASCII))
                + "|301231|6222021234567890123D30122011234|9F2608A1B2C3D4E5F60718");
        // Printing is answered with the success code.
        SimulatedReader.reply("dc_printPicture", "0000");
    }

    // A resident ID card's 256-byte text: its fields in UCS-2LE, space padded to their widths.
    private static byte[] cardText(String... fields) {
        // The ten widths are byte counts and add up to the buffer's 256:
        // 30+2+4+16+70+36+30+16+16+36 = 256.
        int[] widths = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
        byte[] text = new byte[256];
        int offset = 0;
        for (int i = 0; i < widths.length; i++) {
            // A field not passed becomes all spaces; with nine values given, the tenth is padded
            // from empty.
            StringBuilder field = new StringBuilder(i < fields.length ? fields[i] : "");
            // Each UTF-16LE char is two bytes, so spaces are added until chars × 2 reaches the
            // width. For example, the two-char name becomes 15 chars, which is 30 bytes.
            while (field.length() * 2 < widths[i]) {
                field.append(' ');
            }
            // Exactly widths[i] bytes are copied, so a value longer than its width is cut off at
            // the width.
            System.arraycopy(field.toString().getBytes(StandardCharsets.UTF_16LE), 0, text, offset, widths[i]);
            offset += widths[i];
        }
        return text;
    }
}
