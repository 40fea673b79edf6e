/*
 * Covers BasicOper's static wrappers over the native reader link, with SimulatedReader answering
 * each command and recording its text. The tests open readers over USB, BLE, an accessory and
 * Bluetooth, ask for USB permission and list serial ports. They also parse ID-card, health-card
 * and barcode replies and read card numbers by APDU on either slot. The _system variants are
 * checked for the usage counts they keep. Replies are "status|field|..." strings, and queued
 * replies are used up in call order.
 */
package com.alrilor.NDKMethod;

import static com.alrilor.NDKMethod.BasicOper.*;
import static com.alrilor.NDKMethod.Constants.*;
import static com.alrilor.stubs.SimulatedReader.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.hardware.usb.*;
import android.os.Looper;

import com.alrilor.entitys.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BasicOperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** "0000|type|v2|...|vLast" then tail: each field names its index. */
    private static String card(String type, int last, String tail) {
        // For example, card("0", 10, "|FFD8A1|0102") gives "0000|0|v2|v3|...|v10|FFD8A1|0102". A
        // parsed field then shows which reply position it came from.
        StringBuilder s = new StringBuilder("0000|" + type);
        for (int i = 2; i <= last; i++) s.append("|v").append(i);
        return s + tail;
    }

    private static String hex(byte[] bytes) {
        // Read as a positive number, leading zero bytes vanish: {0x01, 0x02} prints as "102", as
        // the fingerprint check below expects.
        return new BigInteger(1, bytes).toString(16);
    }

    private static String str(Object... parts) {
        // Prints as "[a, b]", with null as "null", so one comparison covers several getters.
        return Arrays.toString(parts);
    }

    /** The photo's hex text, then its bytes as hex: the two must agree. */
    private static String photo(IDCard c) {
        return c.getPhotoDataHexStr() + "=" + hex(c.getPhotoData());
    }

    @Test
    public void opensAndExitsThroughTheNativeLinkAndInitIsRefused() {
        // Both open entry points pass their arguments to the native dc_open unchanged and return
        // its result.
        replyInt("dc_open", 3);
        assertEquals(3, dc_open_device("USB", context, "", 0));
        assertEquals(3, DcOpen("BLE", context, "AA", 1));
        assertEquals(0, dc_exit_device());
        assertEquals(asList("dc_open(USB,context,,0)", "dc_open(BLE,context,AA,1)", "dc_exit()"), sent());
        // dc_init leaves the handle at 0, even though it was -1 beforehand.
        mHandle = -1;
        dc_init(context, "app");
        assertEquals(0, mHandle);
    }

    @Test
    public void aoaOpensTheAccessoryAndExitClosesThatReader() throws Exception {
        UsbManager usb = context.getSystemService(UsbManager.class);
        UsbAccessory accessory = new UsbAccessory("maker", "reader", "AOA", "1.0", "uri", "SN1");
        // Robolectric's UsbManager reports this accessory as attached and already permitted.
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        assertEquals(0, dc_open_device("AOA", context, "", 0));
        // The broadcast receiver is registered after the open returns, so this waits for it while
        // idling the main looper.
        for (int i = 0; i < 500 && shadowOf(context).getRegisteredReceivers().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(context).getRegisteredReceivers().size());
        // Closing the accessory reader unregisters its receiver and sends no native dc_exit.
        assertEquals(0, dc_exit_device());
        assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());
        assertTrue(sent().isEmpty());
        // Once no accessory reader is open, exit falls through to the native link.
        dc_exit_device();
        assertEquals(asList("dc_exit()"), sent());
    }

    @Test
    public void openBluetoothOpensTheBondedReaderByName() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Order of refusals: no bonded device gives -3, and a bonded device with a different name
        // gives -2. The matching device is opened by its address, and no Bluetooth support at all
        // gives -1.
        assertEquals(-3, dc_openBluetooth("BT", context, "DC", 0));
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(reader).setName("DC");
        adapter.setBondedDevices(Collections.singleton(reader));
        assertEquals(-2, dc_openBluetooth("BT", context, "DC2", 0));
        replyInt("dc_open", 7);
        assertEquals(7, dc_openBluetooth("BT", context, "DC", 2));
        assertEquals(asList("dc_open(BT,context,00:11:22:33:44:02,2)"), sent());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(-1, dc_openBluetooth("BT", context, "DC", 0));
    }

    @Test
    public void usbPermissionIsAskedForAReaderAmongTheDevices() {
        UsbManager usb = context.getSystemService(UsbManager.class);
        List<Integer> asked = new ArrayList<>();
        // Replaces the manager's service with a proxy that records the product id of every device
        // passed to it, so permission requests can be counted without a dialog.
        ReflectionHelpers.setField(usb, "mService", Proxy.newProxyInstance(IUsbManager.class.getClassLoader(),
                new Class<?>[]{IUsbManager.class}, (proxy, method, args) -> {
                    asked.add(((UsbDevice) args[0]).getProductId()); // requestDevicePermission
                    return null;
                }));
        // With no attached device, both overloads return -2 and ask for nothing.
        assertEquals(-2, dc_AUSB_ReqPermission(context));
        assertEquals(-2, dc_AUSB_ReqPermission(context, "app.usb"));
        // A device with this vendor and product pair is the one both overloads ask permission for.
        shadowOf(usb).addOrUpdateUsbDevice(device(9595, 12305), false);
        assertEquals(0, dc_AUSB_ReqPermission(context));
        assertEquals(0, dc_AUSB_ReqPermission(context, "app.usb"));
        assertEquals(asList(12305, 12305), asked);
    }

    private static UsbDevice device(int vid, int pid) {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void serialPortPathsAreThisMachinesSerialDevices() throws Exception {
        List<String> expected = new ArrayList<>();
        // On this host, each /proc/tty/drivers line has its device path prefix in the second
        // column, and serial drivers end in " serial". Every /dev entry under such a prefix is
        // expected, in listFiles order.
        for (String line : Files.readAllLines(Paths.get("/proc/tty/drivers"))) {
            String root = line.split(" +")[1];
            if (line.endsWith(" serial")) {
                for (File f : new File("/dev").listFiles()) if (f.getPath().startsWith(root)) expected.add(f.getPath());
            }
        }
        assertEquals(expected, asList(dc_getSerialPortPaths()));
    }

    @Test
    public void readsAResidentIdCard() {
        // Type 0 takes v2 to v10 for its text fields, then the photo and fingerprint hex; the
        // extra data stays null.
        reply("dc_SamAReadCardInfoString", card("0", 10, "|FFD8A1|0102"));
        IDCard c = dc_SamAReadCardInfo(1);
        assertEquals("0 v2 v3 v4 v5 v6 v7 v8 v9 v10 FFD8A1=ffd8a1 102 null", String.join(" ", "" + c.getType(),
                c.getName(), c.getSex(), c.getNation(), c.getBirthday(), c.getAddress(), c.getId(), c.getOffice(),
                c.getStartTime(), c.getEndTime(), photo(c), hex(c.getFingerprintData()), c.getExtraData()));
    }

    @Test
    public void readsEachIdCardTypeAndMode() {
        // Replies are used in call order. In the type-3 reply, field 3 is set to "2", which comes
        // back as 女. "0000|EX" answers the mode-2 call with extra data only, and "0001|" makes the
        // read return null.
        reply("dc_SamAReadCardInfoString", card("1", 13, "|AB|01"),
                card("2", 11, "|AB|01|EX"), card("3", 15, "").replace("|v3|", "|2|"), "0000|EX", "0001|");
        IDCard c = dc_SamAReadCardInfo(1);
        assertEquals("[1, v2, v13, AB=ab]", str(c.getType(), c.getForeign_name(), c.getForeign_reserved(), photo(c)));
        c = dc_SamAReadCardInfo(3);
        assertEquals("[2, v11, AB=ab, EX]", str(c.getType(), c.getHongkong_macao_taiwan_sign_issue_timeStr(), photo(c),
                c.getExtraData()));
        c = dc_SamAReadCardInfo(1);
        assertEquals("[3, v2, 女, v15]", str(c.getType(), c.getForeign_new_nameStr(), c.getForeign_new_sexStr(),
                c.getForgin_new_oldIdNumber()));
        c = dc_SamAReadCardInfo(2);
        assertEquals("[EX, null]", str(c.getExtraData(), c.getName()));
        assertNull(dc_SamAReadCardInfo(1));
    }

    @Test
    public void readsIdCardsThroughTheOtherReads() {
        // The second reply holds only a photo, for the call that sends "2,2".
        reply("dc_IdCardReadCardInfo", card("2", 11, "|AB|01"), "0000|CD");
        assertEquals("v2", dc_IdCardReadCardInfo(1).getHongkong_macao_taiwan_nameStr());
        assertEquals("CD=cd", photo(dc_IdCardReadCardInfo(2)));
        assertEquals("dc_IdCardReadCardInfo(2,2)", sent().get(1));

        reply("dc_get_i_d_raw_string", card("v1", 9, "|AB"));
        IDCard c = dc_get_i_d_raw_info();
        assertEquals("[v1, v9, AB=ab]", str(c.getName(), c.getEndTime(), photo(c)));

        // Read_Content replies carry no status prefix, so substring(5) strips "0000|". Mode 3 adds
        // photo, fingerprint and extra data, mode 2 reads no photo, and an empty reply gives null.
        reply("Read_Content", card("v1", 9, "|AB|01|EX").substring(5), card("v1", 9, ""), "");
        c = Read_Content_Info(3);
        assertEquals("[v1, v9, AB=ab, EX]", str(c.getName(), c.getEndTime(), photo(c), c.getExtraData()));
        c = Read_Content_Info(2);
        assertEquals("[v1, v9, null]", str(c.getName(), c.getEndTime(), c.getPhotoData()));
        assertNull(Read_Content_Info(1));
    }

    @Test
    public void readsAHealthCard() {
        // The second reply's last field is a single space, which leaves the photo null; "0001|"
        // makes the whole read null.
        reply("ReadHealthCardInfo", "0000|张三|男|汉|19900101|北京|110101|H1|R1|AB", "0000|a|b|c|d|e|f|g|h| ", "0001|");
        HealthCard c = ReadHealthCard();
        assertEquals("张三 110101 H1 R1 ab", String.join(" ", c.getName(), c.getId(), c.getHealthCardNum(),
                c.getRecordNum(), hex(c.getPhotoData())));
        assertNull(ReadHealthCard().getPhotoData());
        assertNull(ReadHealthCard());
    }

    @Test
    public void scansBarcodes() {
        String other = "0000|" + hex("6901".getBytes());
        // Reply data is hex of the scanned text. Text with this marker comes back decoded with its
        // trailing spaces trimmed, and other replies come back unchanged.
        reply("dc_Scan2DBarcodeGetData", "0000|" + hex("YHQRCODE42  ".getBytes()), other);
        assertEquals("0000|YHQRCODE42", dc_Scan2DBarcodeGetData_YuHang());
        assertEquals(other, dc_Scan2DBarcodeGetData_YuHang());

        List<String> received = new ArrayList<>();
        dc_SetBarcodeCallback(received::add);
        scanBarcode("条码1");
        // A null callback stops delivery, so only the first scan arrives.
        dc_SetBarcodeCallback(null);
        scanBarcode("2");
        assertEquals(asList("条码1"), received);
    }

    @Test
    public void readsCardNumbersThroughTheContactSlot() {
        for (String ok : new String[]{"dc_setcpu", "dc_card_status", "dc_cpureset_hex"}) reply(ok, "0000|");
        // APDU replies are chosen by the command sent. The number is the 5 bytes after the tag
        // 5A05, and the trailing 9000 is not part of it.
        replyTo("dc_cpuapduresponInt_hex", "00B207000B", "0000|5A05123456789A9000");
        replyTo("dc_cpuapduresponInt_hex", SELECTAPPDATAAPDU, "0000|7011570F6225758012345678D261220100001F9000");
        replyTo("dc_cpuapduresponInt_hex", SELECTSECONDFILES, "0000|70085A066212345678909000");
        assertEquals("0000|123456789A", dc_SSCard_Serial_Number(0));
        // The card number comes from the 5A value of the second select, and the track text from
        // the 57 value of the application data.
        assertEquals("0000|621234567890|6225758012345678D261220100001F", dc_readIc(0));
    }

    @Test
    public void readsCardNumbersThroughTheContactlessSlotAndFails() {
        for (String ok : new String[]{"dc_reset", "dc_card_n_hex", "dc_pro_resethex"}) reply(ok, "0000|");
        reply("dc_RfGetCardType", "0000|11");
        replyTo("dc_pro_commandhex", "00B207000B", "0000|5A0212349000");
        replyTo("dc_pro_commandhex", SELECTAPPDATAAPDU, "0000|5701AB");
        assertEquals("0000|1234", dc_SSCard_Serial_Number(1));
        // With no answer to the second select, the card number is empty and the code 0001, yet the
        // 57 value AB is still returned.
        assertEquals("0001||AB", dc_readIc(1));

        // Clears queued replies and the recorded commands.
        reset();
        reply("dc_setcpu", "0000|");
        assertEquals("0001|操作失败", dc_SSCard_Serial_Number(0));
        // After the status poll goes unanswered, the failed read still powers the card down with
        // dc_cpudown.
        assertEquals(asList("dc_setcpu(0)", "dc_card_status()", "dc_cpudown()"), sent());
        assertEquals("0001|操作失败", dc_SSCard_Serial_Number(2));
        assertEquals("0001||", dc_readIc(1));
    }

    @Test
    public void countsUsageWhileOpenForMonitoring() {
        assertEquals(0, dc_open_system("USB", context, "", 0));
        reply("dc_beep", "0000|");
        dc_beep_system(5);
        dc_beep_system(5);
        // Two beeps of 5 add 100 to BEEPTIME, 50 each, and BEEPCOUNT counts the calls.
        assertEquals(100, getOperaCountMonitorLong(BEEPTIME));
        assertEquals("2", getDataMonitorString(BEEPCOUNT));
        assertEquals(0, dc_exit_system());
        assertEquals(asList("dc_open(USB,context,,0)", "dc_beep(5)", "dc_beep(5)", "dc_exit()"), sent());
    }

    @Test
    public void eachSystemCallCountsAsItsCommentSays() {
        dc_open_system("USB", context, "", 0);
        reply("dc_Scan2DBarcodeGetData", "0001|", "0000|AB");
        reply("dc_RfGetCardType", "0001|", "0000|11");
        // Of each pair of scan and card-type replies, only the second succeeds; the dc_CheckCard
        // pair is answered with two different values.
        reply("dc_CheckCard", "0000|001E", "0000|0010");
        for (int i = 0; i < 2; i++) {
            dc_Scan2DBarcodeGetData_system();
            dc_RfGetCardType_system();
            dc_otherCpu_count_system();
        }
        dc_SamAReadCardInfo_system(1);
        reply("dc_reset", "0000|");
        dc_reset_system();
        assertEquals(1, getOperaCountMonitorLong(RFOPENTIME));
        reply("dc_reset_close", "0000|");
        dc_reset_close_system();
        assertEquals("0001|SAM卡卡座选择错误", dc_SAMReset_system(1, 0, 0));
        reply("dc_setcpu", "0000|");
        reply("dc_setcpupara", "0000|");
        reply("dc_cpureset_hex", "0000|3B");
        assertEquals("0000|3B", dc_SAMReset_system(2, 0, 0));
        String counts = "";
        for (String key : new String[]{SCANCOUNT, SCANSUCCESSCOUNT, RFCARDIDENTIFYCOUNT, RFCARDIDENTIFYSUCCESSCOUNT,
                CARDOTHERCOUNT, IDCARDCOUNT, RFOPENTIME, SAMCARDCOUNT}) counts += getDataMonitorString(key);
        // Digit by digit: 2 scans, 1 successful; 2 card-type reads, 1 successful; 1 other-CPU
        // count from two checks; 1 ID read; 2 for RFOPENTIME; and 1 for the two SAM resets.
        assertEquals("21211121", counts);
        dc_exit_system();
    }

    @Test
    public void passThroughCommandsAnswerTheReader() {
        reply("dc_getver", "0000|V2.1");
        assertEquals("0000|V2.1", dc_getver());
    }
}
