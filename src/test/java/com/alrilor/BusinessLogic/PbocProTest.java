/*
 * Drives PbocPro's bank-card reads against SimulatedReader, which hands out canned replies per
 * command name and records every command text it is sent. The PbocInfo overloads are checked field
 * by field, and the code overloads are checked on the "code|message|fields" text they return. The
 * async reads report through a listener, and awaitResults pumps the main looper to deliver those
 * reports. Each check on the command text indexes sent() by call order.
 */
package com.alrilor.BusinessLogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrilor.stubs.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbocProTest {
    // dc_GetArqc's reply: card number padded with F, sequence number, name as GBK hex (张三),
    // text as hex ("12345"), expiry, track 2 with D, IC 55 data.
    private static final String ARQC = "6222021234567890123FFF|01|D5C5C8FD|3132333435|251231"
            + "|6222021234567890123D25122010000000000|9F2608A1B2C3D4E5F60718";
    /**
     * Expected text of the amount read: status 0000 and the success message, then the ARQC fields
     * decoded. The F padding is dropped ("...0123FFF" becomes "...0123"), the name and text fields
     * are turned from hex into text, and the D in track 2 becomes "=".
     */
    private static final String REBUILT = "0000|读数据成功|6222021234567890123|01|张三|12345|251231"
            + "|6222021234567890123=25122010000000000|9F2608A1B2C3D4E5F60718";

    private final PbocPro pboc = new PbocPro();
    /**
     * Each listener call is stored as "code|data|message", so one string comparison checks all
     * three.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Shared by the contact and contactless tests, since both parse the same ARQC reply; the IC 55
     * hex text must come back as its 11 bytes.
     */
    private void assertChipCard(PbocInfo info) {
        assertEquals("6222021234567890123", info.cardNo);
        assertEquals("01", info.icCardSeqNumber);
        assertEquals("251231", info.expiredDate);
        assertEquals("6222021234567890123=25122010000000000", info.track2Data);
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x26, 0x08, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3,
                (byte) 0xD4, (byte) 0xE5, (byte) 0xF6, 0x07, 0x18}, info.ic55Data);
    }

    /** Runs the main looper until the listener has had n results, for at most 5 s. */
    private void awaitResults(int n) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. Idling the main looper lets reports queued on it
        // reach the listener, and the sleep gives the read's own thread time to run.
        for (int i = 0; i < 500 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails on too many reports as well as too few.
        assertEquals(n, results.size());
    }

    @Test
    public void readPbocInfoWaitsForTheIcCardAndReadsIt() {
        // The first two status replies are not 0000, so the read keeps polling; the third lets it
        // go on, giving the three status commands counted below.
        SimulatedReader.reply("dc_card_status", "0001|", "0001|", "0000|");
        SimulatedReader.reply("dc_GetArqc", ARQC);

        assertChipCard(pboc.ReadPbocInfo(CardType.IC_CARD));
        assertEquals(3, SimulatedReader.sent().stream().filter("dc_card_status()"::equals).count());
    }

    @Test
    public void readPbocInfoReadsTheContactlessCard() {
        // With this card-exist reply the contactless read goes on to the ARQC; the reply used
        // later in the time-out test does not.
        SimulatedReader.reply("dc_card_exist", "0000|1010");
        SimulatedReader.reply("dc_GetArqc", ARQC);

        assertChipCard(pboc.ReadPbocInfo(CardType.RF_CARD));
        // Entry 0 is the card-exist poll. The ARQC's first argument is 2 here and 1 for the
        // contact slot.
        assertTrue(SimulatedReader.sent().get(1).startsWith("dc_GetArqc(2,P012000000000000Q012"));
    }

    @Test
    public void readPbocInfoReadsTheMagneticStripe() {
        SimulatedReader.reply("dc_readmagcardall", "0000|%B6222021234567890^ZHANG/SAN^2512?"
                + "|;6222021234567890=2512201?|;996222021234567890=1561560000?");

        PbocInfo info = pboc.ReadPbocInfo(CardType.MAG_CARD);
        assertEquals("6222021234567890", info.cardNo);
        assertEquals("%B6222021234567890^ZHANG/SAN^2512?", info.track1Data);
        assertEquals(";6222021234567890=2512201?", info.track2Data);
        assertEquals(";996222021234567890=1561560000?", info.track3Data);
        // A stripe read fills only the track fields and card number, and has no IC data.
        assertNull(info.ic55Data);

        // A stripe with no track 3 ends the reply with an empty part.
        SimulatedReader.reply("dc_readmagcardall", "0000|%B6222021234567890^ZHANG/SAN^2512?|;6222021234567890=2512201?|");
        info = pboc.ReadPbocInfo(CardType.MAG_CARD);
        assertEquals("6222021234567890", info.cardNo);
        assertEquals("", info.track3Data);
    }

    @Test
    public void readPbocInfoWithAmountRebuildsTheReply() {
        SimulatedReader.reply("dc_card_status", "0000|");
        SimulatedReader.reply("dc_GetArqc", ARQC);

        assertEquals(REBUILT, pboc.ReadPbocInfo(1, 150, 1));
        // Entry 0 is the status poll. The amount 150 is padded into the P field as 000000000150,
        // and the S and U fields are matched only by their digit counts.
        String arqc = SimulatedReader.sent().get(1);
        assertTrue(arqc, arqc.matches("dc_GetArqc\\(1,P012000000000150Q012000000000000R003156"
                + "S008\\d{8}T00201U006\\d{6}V0250{25},\\)"));
    }

    @Test
    public void readPbocInfoReportsTimeOutsWrongTypesAndBadReplies() {
        // With no status reply queued, the contact read ends with the time-out text.
        assertEquals("0002|操作超时", pboc.ReadPbocInfo(1, 1));
        SimulatedReader.reply("dc_card_exist", "0000|1001");
        assertEquals("0002|操作超时", pboc.ReadPbocInfo(2, 0));
        // Type 3 is refused outright with code 0004.
        assertEquals("0004|类型参数错误", pboc.ReadPbocInfo(3, 1));

        SimulatedReader.reply("dc_card_status", "0000|");
        // An empty reply and a reply with too few usable fields both give code 0001.
        SimulatedReader.reply("dc_GetArqc", "", "6222FFF|01|||2512");
        assertEquals("0001|读数据错误", pboc.ReadPbocInfo(1, 1));
        assertEquals("0001|读数据错误", pboc.ReadPbocInfo(1, 1));

        // Given replies it cannot use, the PbocInfo overloads leave every text field empty, not
        // null, and leave ic55Data null.
        PbocInfo ic = pboc.ReadPbocInfo(CardType.IC_CARD);
        PbocInfo mag = pboc.ReadPbocInfo(CardType.MAG_CARD);
        assertEquals("", ic.cardNo + ic.expiredDate + ic.icCardSeqNumber + ic.track2Data);
        assertNull(ic.ic55Data);
        assertEquals("", mag.cardNo + mag.track1Data + mag.track2Data + mag.track3Data);
    }

    @Test
    public void readPbocInfoAsynReportsTheRawReplyAndIgnoresASecondCall() throws Exception {
        SimulatedReader.reply("dc_card_status", "0000|");
        SimulatedReader.reply("dc_GetArqc", ARQC);
        pboc.setOnPbocReadInfoListener((code, data, message) -> results.add(code + "|" + data + "|" + message));

        pboc.ReadPbocInfoAsyn(1, 1);
        pboc.ReadPbocInfoAsyn(2, 1); // ignored: it would time out and report 2
        awaitResults(1);
        pboc.ReadPbocInfoAsyn(9, 1); // runs after any earlier task; an unknown type reports 0 with ""
        awaitResults(2);

        // On success the async read passes the raw ARQC reply as data, not the rebuilt text.
        assertEquals("0|" + ARQC + "|读数据成功", results.get(0));
        assertEquals("0||读数据成功", results.get(1));
        // Unlike the sync test, here every ARQC field is matched literally.
        String arqc = SimulatedReader.sent().get(1);
        assertTrue(arqc, arqc.matches("dc_GetArqc\\(1,P012000000000001Q012000000000000R003156"
                + "S008\\d{8}T00296U006115139V0250{25},\\)"));
    }

    @Test
    public void readPbocInfoAsynReportsTimeOutErrorAndCancel() throws Exception {
        pboc.setOnPbocReadInfoListener((code, data, message) -> results.add(code + "|" + data + "|" + message));
        // No status reply is queued, so this read times out and reports code 2.
        pboc.ReadPbocInfoAsyn(1, 1);
        awaitResults(1);
        SimulatedReader.reply("dc_card_status", "0000|");
        SimulatedReader.reply("dc_GetArqc", "");
        pboc.ReadPbocInfoAsyn(1, 1);
        awaitResults(2);

        SimulatedReader.reply("dc_card_exist", "0000|1001");
        pboc.ReadPbocInfoAsyn(2, 100000); // SystemClock.sleep is fake: it polls at full speed until cancelled
        // Waits until the poll has really started, so the cancel hits a running read.
        for (int i = 0; i < 500 && !SimulatedReader.sent().contains("dc_card_exist()"); i++) {
            Thread.sleep(10);
        }
        pboc.CancelOperation();
        // The cancel reports code 3 at once on the calling thread, before any looper idling.
        assertEquals(3, results.size());
        // The cancelled read then reports code 3 again, as the fourth result.
        awaitResults(4);

        assertEquals("2||操作超时", results.get(0));
        assertEquals("1||读数据错误", results.get(1));
        assertEquals("3||操作取消", results.get(2));
        assertEquals("3||操作取消", results.get(3));
    }
}
