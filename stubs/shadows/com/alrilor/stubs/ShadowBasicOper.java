// Stands in for the natives of BasicOper in the reader's driver library libdc_mobile_mate.so
// (not had here): a Robolectric shadow answering from SimulatedReader.
package com.alrilor.stubs;

import android.content.Context;

import com.alrilor.NDKMethod.BasicOper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The device commands answer what the test set on {@link SimulatedReader} (replies in the
 * library's "status|data" text, parsed by BasicOper's own Java code); the raw ID card read copies
 * the inserted card; the parse functions do the driver's decoding of the card's fixed text layout
 * and stand in for its photo decoder. Natives not listed here answer null or 0.
 */
@Implements(BasicOper.class)
public class ShadowBasicOper {

    /** Field sizes in bytes of the 256-byte UCS-2LE card text, in card order. */
    private static final int[] RESIDENT = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
    private static final int[] FOREIGNER = {120, 2, 30, 6, 30, 16, 16, 16, 4, 8, 2, 6};
    private static final int[] HK_MO_TW = {30, 2, 4, 16, 70, 36, 30, 16, 16, 18, 4, 6, 2, 6};

    /**
     * The 56 nations of GB 3304 by code 01..56, named as the card face prints them, without the
     * 族 suffix (01 is 汉).
     */
    private static final String[] NATIONS = {
            "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
            "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
            "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
            "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /** Called by Robolectric after each test (see ReaderShadowProvider): a fresh reader. */
    @Resetter
    public static void reset() {
        SimulatedReader.reset();
    }

    // Connection and pass-through commands.

    @Implementation
    public static int dc_open(String portType, Context context, String type, int pram) {
        return SimulatedReader.answerInt("dc_open", 0, portType, context, type, pram);
    }

    @Implementation
    public static int dc_exit() {
        return SimulatedReader.answerInt("dc_exit", 0);
    }

    @Implementation
    public static String dc_getver() {
        return SimulatedReader.answer("dc_getver");
    }

    @Implementation
    public static String dc_beep(int time) {
        return SimulatedReader.answer("dc_beep", time);
    }

    @Implementation
    public static String dc_ctlled(int color, int mode) {
        return SimulatedReader.answer("dc_ctlled", color, mode);
    }

    @Implementation
    public static String dc_GetDeviceUid() {
        return SimulatedReader.answer("dc_GetDeviceUid");
    }

    // ID, health card and barcode reads.

    @Implementation
    protected static String dc_SamAReadCardInfoString(int mode) {
        return SimulatedReader.answer("dc_SamAReadCardInfoString", mode);
    }

    @Implementation
    public static String dc_get_i_d_raw_string() {
        return SimulatedReader.answer("dc_get_i_d_raw_string");
    }

    @Implementation
    public static String Read_Content(int mode) {
        return SimulatedReader.answer("Read_Content", mode);
    }

    @Implementation
    public static String dc_IdCardReadCardInfo(int type, int flag) {
        return SimulatedReader.answer("dc_IdCardReadCardInfo", type, flag);
    }

    @Implementation
    public static String ReadHealthCardInfo() {
        return SimulatedReader.answer("ReadHealthCardInfo");
    }

    @Implementation
    public static String dc_Scan2DBarcodeGetData() {
        return SimulatedReader.answer("dc_Scan2DBarcodeGetData");
    }

    // Contact and contactless cards.

    @Implementation
    public static String dc_setcpu(int cpu) {
        return SimulatedReader.answer("dc_setcpu", cpu);
    }

    @Implementation
    public static String dc_setcpupara(int cpu, int volt, int csd) {
        return SimulatedReader.answer("dc_setcpupara", cpu, volt, csd);
    }

    @Implementation
    public static String dc_card_status() {
        return SimulatedReader.answer("dc_card_status");
    }

    @Implementation
    public static String dc_card_exist() {
        return SimulatedReader.answer("dc_card_exist");
    }

    @Implementation
    public static String dc_cpureset_hex() {
        return SimulatedReader.answer("dc_cpureset_hex");
    }

    @Implementation
    public static String dc_cpuapduresponInt_hex(String command) {
        return SimulatedReader.answer("dc_cpuapduresponInt_hex", command);
    }

    @Implementation
    public static String dc_cpudown() {
        return SimulatedReader.answer("dc_cpudown");
    }

    @Implementation
    public static String dc_reset() {
        return SimulatedReader.answer("dc_reset");
    }

    @Implementation
    public static String dc_reset_close() {
        return SimulatedReader.answer("dc_reset_close");
    }

    @Implementation
    public static String dc_config_card(int cardType) {
        return SimulatedReader.answer("dc_config_card", cardType);
    }

    @Implementation
    public static String dc_card_n_hex(int mode) {
        return SimulatedReader.answer("dc_card_n_hex", mode);
    }

    @Implementation
    public static String dc_pro_resethex() {
        return SimulatedReader.answer("dc_pro_resethex");
    }

    @Implementation
    public static String dc_pro_commandhex(String command, int len) {
        return SimulatedReader.answer("dc_pro_commandhex", command, len);
    }

    @Implementation
    public static String dc_RfGetCardType() {
        return SimulatedReader.answer("dc_RfGetCardType");
    }

    @Implementation
    public static String dc_CheckCard() {
        return SimulatedReader.answer("dc_CheckCard");
    }

    @Implementation
    public static String dc_read_hex(int adr) {
        return SimulatedReader.answer("dc_read_hex", adr);
    }

    @Implementation
    public static String dc_GetArqc(int onOff, String amount, String data) {
        return SimulatedReader.answer("dc_GetArqc", onOff, amount, data);
    }

    @Implementation
    public static String dc_readmagcardall(int trackCount) {
        return SimulatedReader.answer("dc_readmagcardall", trackCount);
    }

    @Implementation
    public static String dc_printPicture(int picType, int orgWidth, int orgHeight, int pixWidth, int num, byte[] picData) {
        String reply = SimulatedReader.answer("dc_printPicture", picType, orgWidth, orgHeight, pixWidth, num, picData);
        SimulatedReader.printed(picData);
        return reply;
    }

    // The raw ID card read and the driver's decoding.

    /** Copies the inserted card's text, photo, finger and extra; see SimulatedReader.insertIdCard. */
    @Implementation
    public static short dc_SamAReadCardInfo(int mode, byte[] textLen, byte[] text, byte[] photoLen, byte[] photo,
                                            byte[] fingerLen, byte[] finger, byte[] extraLen, byte[] extra) {
        SimulatedReader.record("dc_SamAReadCardInfo", mode, textLen, text, photoLen, photo, fingerLen, finger, extraLen, extra);
        return SimulatedReader.readIdCard(new byte[][]{textLen, photoLen, fingerLen, extraLen},
                new byte[][]{text, photo, finger, extra});
    }

    /** Resident card: text is the third argument, the ten fields go to the buffers after it. */
    @Implementation
    public static short dc_ParseTextInfo(int type, int flag, byte[] text, byte[] o1, byte[] o2, byte[] o3,
                                         byte[] o4, byte[] o5, byte[] o6, byte[] o7, byte[] o8, byte[] o9, byte[] o10) {
        SimulatedReader.record("dc_ParseTextInfo", type, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10);
        return parseText(RESIDENT, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10);
    }

    @Implementation
    public static short dc_ParseTextInfoForForeigner(int type, int flag, byte[] text, byte[] o1, byte[] o2,
                                                     byte[] o3, byte[] o4, byte[] o5, byte[] o6, byte[] o7,
                                                     byte[] o8, byte[] o9, byte[] o10, byte[] o11, byte[] o12) {
        SimulatedReader.record("dc_ParseTextInfoForForeigner", type, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12);
        return parseText(FOREIGNER, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12);
    }

    @Implementation
    public static short dc_ParseTextInfoForHkMoTw(int type, int flag, byte[] text, byte[] o1, byte[] o2,
                                                  byte[] o3, byte[] o4, byte[] o5, byte[] o6, byte[] o7,
                                                  byte[] o8, byte[] o9, byte[] o10, byte[] o11, byte[] o12,
                                                  byte[] o13, byte[] o14) {
        SimulatedReader.record("dc_ParseTextInfoForHkMoTw", type, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14);
        return parseText(HK_MO_TW, flag, text, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14);
    }

    /**
     * Decodes the code in data (UTF-8, NULs and spaces trimmed) into out as UTF-8: flag 32 sex,
     * 33 nation (GB 3304, 01..56), 34 nationality (the code itself). -1 for an unknown flag or
     * code.
     */
    @Implementation
    public static short dc_ParseOtherInfo(int flag, byte[] data, byte[] out) {
        SimulatedReader.record("dc_ParseOtherInfo", flag, data, out);
        String code = data == null ? "" : new String(data, StandardCharsets.UTF_8).trim();
        String value = null;
        if (flag == 32) {
            value = code.equals("0") ? "未知" : code.equals("1") ? "男" : code.equals("2") ? "女"
                    : code.equals("9") ? "未说明" : null;
        } else if (flag == 33 && code.matches("\\d{1,2}")) {
            int n = Integer.parseInt(code);
            value = n >= 1 && n <= NATIONS.length ? NATIONS[n - 1] : null;
        } else if (flag == 34 && !code.isEmpty()) {
            value = code;
        }
        if (value == null || out == null) {
            return -1;
        }
        putText(value, out);
        return 0;
    }

    /**
     * Stands in for the photo decoder: whatever the encoded photo (front, flag bytes long), the
     * photo is a plain 102x126 24-bit BMP of one light colour. Mode 1 (type 1) writes it into
     * photo and its length, four bytes least significant first, into back; mode 0 writes it to
     * the file whose path bytes are in photo. Non-zero with no encoded photo, a small buffer or
     * a file that can't be written.
     */
    @Implementation
    public static short dc_ParsePhotoInfo(int type, int flag, byte[] front, byte[] back, byte[] photo) {
        SimulatedReader.record("dc_ParsePhotoInfo", type, flag, front, back, photo);
        if (front == null || flag <= 0 || photo == null) {
            return -1;
        }
        byte[] bmp = photoBmp();
        if (type == 1) {
            if (photo.length < bmp.length) {
                return -2;
            }
            SimulatedReader.put(bmp, photo);
            if (back != null && back.length >= 4) {
                ByteBuffer.wrap(back).order(ByteOrder.LITTLE_ENDIAN).putInt(bmp.length);
            }
            return 0;
        }
        if (type == 0) {
            String path = new String(photo, StandardCharsets.UTF_8);
            if (path.indexOf('\0') >= 0) {
                path = path.substring(0, path.indexOf('\0'));
            }
            try (FileOutputStream file = new FileOutputStream(path)) {
                file.write(bmp);
                return 0;
            } catch (IOException e) {
                return -3;
            }
        }
        return -4;
    }

    /** Splits text into its fields and writes each, trimmed, as UTF-8 into the next out buffer. */
    private static short parseText(int[] sizes, int length, byte[] text, byte[]... outs) {
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        if (text == null || text.length < total || length < total) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; i < sizes.length; i++) {
            putText(new String(text, offset, sizes[i], StandardCharsets.UTF_16LE).trim(), outs[i]);
            offset += sizes[i];
        }
        return 0;
    }

    /** Writes value as UTF-8 into out, cut to its size without splitting a character. */
    private static void putText(String value, byte[] out) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int n = out == null ? 0 : Math.min(bytes.length, out.length);
        while (n > 0 && n < bytes.length && (bytes[n] & 0xC0) == 0x80) {
            n--;
        }
        SimulatedReader.put(Arrays.copyOf(bytes, n), out);
    }

    private static byte[] photoBmp() {
        int width = 102, height = 126, row = (width * 3 + 3) & ~3, size = 54 + row * height;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bmp.put((byte) 0xF5).put((byte) 0xE8).put((byte) 0xDC); // blue, green, red
            }
            bmp.position(bmp.position() + row - width * 3);
        }
        return bmp.array();
    }
}
