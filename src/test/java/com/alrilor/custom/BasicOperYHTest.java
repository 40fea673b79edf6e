/*
 * Tests BasicOperYH's card reading and parsing against SimulatedReader, with cards built by text()
 * from the field-width tables below. dc_SamAReadCardInfoYH reads the card currently inserted, in a
 * numbered mode: mode 1 yields an IDCardRaw with its text fields decoded by card type, mode 3 also
 * fills extra data, and mode 2 or an empty reader yields null. dc_ParseTextInfoYH decodes a raw
 * text block without a reader. dc_ParsePhotoInfoYH writes the photo of the last read to a path, so
 * it depends on a prior read.
 */
package com.alrilor.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrilor.stubs.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BasicOperYHTest {
    /**
     * Field widths in bytes, in card order; each table sums to 256. For example,
     * 30+2+4+16+70+36+30+16+16+36 = 256 for the resident card.
     */
    private static final int[] RESIDENT = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
    private static final int[] FOREIGNER = {120, 2, 30, 6, 30, 16, 16, 16, 4, 8, 2, 6};
    private static final int[] HK_MO_TW = {30, 2, 4, 16, 70, 36, 30, 16, 16, 18, 4, 6, 2, 6};
    // An 11-character name and a 13-character office: more than 30 bytes in UTF-8.
    private static final byte[] RESIDENT_TEXT = text(RESIDENT, "阿卜杜热合曼·买买提明", "2", "08", "19900102",
            "新疆乌鲁木齐市天山区解放南路1号", "650102199001021234", "乌鲁木齐市公安局天山区分局",
            "20100101", "20300101", "R1");
    private static final byte[] PHOTO = {0x57, 0x4C, 0x66, 0x00, 1, 2, 3};

    /** The 256-byte card text: each field UCS-2LE in its byte width, padded with spaces. */
    private static byte[] text(int[] widths, String... fields) {
        byte[] text = new byte[256];
        // The offset advances by the width of the field just copied, so field i starts at the sum
        // of the widths before it.
        for (int i = 0, offset = 0; i < widths.length; offset += widths[i++]) {
            // Appending 120 spaces (15 repeated 8 times) makes every encoded field at least 240
            // bytes long. The copy then always has enough bytes for the widest field, 120, and
            // short values come out space-padded.
            byte[] field = (fields[i] + "               ".repeat(8)).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(field, 0, text, offset, widths[i]);
        }
        return text;
    }

    @Test
    public void readsAResidentCard() {
        // The third and fourth arguments come back as fingerprint data and, in mode 3, as extra
        // data.
        SimulatedReader.insertIdCard(RESIDENT_TEXT, PHOTO, new byte[]{9}, new byte[]{0x12, (byte) 0xAB});
        IDCardRaw card = BasicOperYH.dc_SamAReadCardInfoYH(1);
        // Type 0 is the resident card. The asserts pin the codes "2" to 女 and "08" to 壮, and mode
        // 1 keeps the birthday unformatted.
        assertEquals(0, card.getType());
        assertEquals("阿卜杜热合曼·买买提明", card.getName());
        assertEquals("女", card.getSex());
        assertEquals("壮", card.getNation());
        assertEquals("19900102", card.getBirthday());
        assertEquals("新疆乌鲁木齐市天山区解放南路1号", card.getAddress());
        assertEquals("650102199001021234", card.getId());
        assertEquals("乌鲁木齐市公安局天山区分局", card.getOffice());
        assertEquals("20100101", card.getStartTime());
        assertEquals("20300101", card.getEndTime());
        assertEquals("R1", card.getExtraData());
        // The raw text is returned unchanged alongside the decoded fields.
        assertArrayEquals(RESIDENT_TEXT, card.getTextRawData());
        // The photo comes back with a BMP "BM" header, not as the bytes that were inserted.
        assertEquals("BM", new String(card.getPhotoData(), 0, 2, StandardCharsets.US_ASCII));
        assertEquals(9, card.getFingerprintData()[0]);

        char[] zeros = new char[68 * 2];
        Arrays.fill(zeros, '0');
        // Mode 3 extra data is the fourth argument in uppercase hex, followed by 136 '0'
        // characters: 68 zero bytes, 70 bytes in all.
        assertEquals("12AB" + new String(zeros), BasicOperYH.dc_SamAReadCardInfoYH(3).getExtraData());
    }

    @Test
    public void foreignerAndHkMoTwCardsLandInTheirFields() {
        SimulatedReader.insertIdCard(text(FOREIGNER, "SMITH JOHN", "1", "USA110079010106", "USA", "史密斯",
                "20200101", "20300101", "19790101", "04", "1100", "I", "R"), PHOTO, null, null);
        IDCardRaw card = BasicOperYH.dc_SamAReadCardInfoYH(1);
        // Type 1 is the foreigner layout. Its twelve fields map in order onto the foreign_
        // getters, and "1" maps to 男.
        assertEquals(1, card.getType());
        assertEquals("SMITH JOHN|男|USA110079010106|USA|史密斯|20200101|20300101|19790101|04|1100|I|R",
                String.join("|", card.getForeign_name(), card.getForeign_sex(), card.getForeign_id(),
                        card.getForeign_citizenship(), card.getForeign_chinese_name(),
                        card.getForeign_expire_start_day(), card.getForeign_expire_end_day(),
                        card.getForeign_birth_day(), card.getForeign_version_number(),
                        card.getForeign_department_code(), card.getForeign_type_sign(), card.getForeign_reserved()));

        SimulatedReader.insertIdCard(text(HK_MO_TW, "陈大文", "1", "r1", "19800101", "香港九龙弥敦道1号",
                "810000198001010012", "公安部出入境管理局", "20190101", "20240101", "H01234567", "02", "r2", "J", "r3"),
                PHOTO, null, null);
        card = BasicOperYH.dc_SamAReadCardInfoYH(1);
        // Type 2 is the Hong Kong, Macao and Taiwan layout. Its reserved fields are the 3rd, 12th
        // and 14th in the text, so they appear last in the joined string.
        assertEquals(2, card.getType());
        assertEquals("陈大文|男|19800101|香港九龙弥敦道1号|810000198001010012|公安部出入境管理局|20190101|20240101|H01234567|02|r1|r2|r3",
                String.join("|", card.getHongkong_macao_taiwan_nameStr(), card.getHongkong_macao_taiwan_sexStr(),
                        card.getHongkong_macao_taiwan_birth_dayStr(), card.getHongkong_macao_taiwan_addressStr(),
                        card.getHongkong_macao_taiwan_idStr(), card.getHongkong_macao_taiwan_officeStr(),
                        card.getHongkong_macao_taiwan_expire_start_dayStr(),
                        card.getHongkong_macao_taiwan_expire_end_dayStr(),
                        card.getHongkong_macao_taiwan_traffic_permit_numStr(),
                        card.getHongkong_macao_taiwan_sign_issue_timeStr(), card.getHongkong_macao_taiwan_reserved1(),
                        card.getHongkong_macao_taiwan_reserved2(), card.getHongkong_macao_taiwan_reserved3()));
    }

    @Test
    public void modeTwoAndNoCardGiveNull() {
        assertNull(BasicOperYH.dc_SamAReadCardInfoYH(1));
        SimulatedReader.insertIdCard(RESIDENT_TEXT, PHOTO, null, null);
        assertNull(BasicOperYH.dc_SamAReadCardInfoYH(2));
    }

    @Test
    public void parseTextInfoSplitsTheBirthday() {
        IDCardRaw card = BasicOperYH.dc_ParseTextInfoYH(RESIDENT_TEXT);
        assertEquals("阿卜杜热合曼·买买提明", card.getName());
        // Unlike the mode 1 read, parsing formats the birthday with 年月日 and also splits it into
        // year, month and day.
        assertEquals("1990年01月02日", card.getBirthday());
        assertEquals("1990|01|02", card.getBirthday_year() + "|" + card.getBirthday_month() + "|" + card.getBirthday_day());
    }

    @Test
    public void parsePhotoInfoSavesThePhotoOfTheLastRead() throws Exception {
        SimulatedReader.insertIdCard(RESIDENT_TEXT, PHOTO, null, null);
        BasicOperYH.dc_SamAReadCardInfoYH(1);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.bmp");
        // Writes the photo from the read above and returns 0.
        assertEquals(0, BasicOperYH.dc_ParsePhotoInfoYH(file.getPath()));
        assertEquals("BM", new String(Files.readAllBytes(file.toPath()), 0, 2, StandardCharsets.US_ASCII));
        // The parent of this path is an existing file, so nothing can be written there and -1 is
        // returned.
        assertEquals(-1, BasicOperYH.dc_ParsePhotoInfoYH(new File(file, "no/dir.bmp").getPath()));
    }
}
