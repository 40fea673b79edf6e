// Stands in for the natives of XaYlk in the reader's driver library libdc_mobile_mate.so (not had
// here): a Robolectric shadow answering from SimulatedReader.
package com.alrilor.stubs;

import com.alrilor.custom.XaYlk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OpenPort answers handle 3, ClosePort and Reader_Beep 0 (SimulatedReader.replyInt changes them).
 * WriteCardInfo keeps its 15 buffers on the reader and ReadCardInfo copies them back (-1 before
 * any write). GetCardNO and GetCardNM copy the UTF-8 bytes of the reply set for them into their
 * first buffer (iCardNO); iScan2DBarcodeExt into data and iReadIdCard into IDinfo: 0, or -1 when
 * no reply is set.
 */
@Implements(XaYlk.class)
public class ShadowXaYlk {

    @Implementation
    public static int OpenPort(byte[] devpath) {
        return SimulatedReader.answerInt("OpenPort", 3, devpath);
    }

    @Implementation
    public static int ClosePort(int icdev, byte[] comName) {
        return SimulatedReader.answerInt("ClosePort", 0, icdev, comName);
    }

    @Implementation
    public static int Reader_Beep(int fd, byte[] icdev) {
        return SimulatedReader.answerInt("Reader_Beep", 0, fd, icdev);
    }

    @Implementation
    public static int WriteCardInfo(int fd, byte[] AA, byte[] BB, byte[] CC, byte[] DD, byte[] EE, byte[] FF, byte[] GG,
                                    byte[] II, byte[] JJ, byte[] KK, byte[] LL, byte[] MM, byte[] NN, byte[] OO, byte[] PP) {
        int status = SimulatedReader.answerInt("WriteCardInfo", 0, fd, AA, BB, CC, DD, EE, FF, GG, II, JJ, KK, LL, MM, NN, OO, PP);
        SimulatedReader.writeCardInfo(new byte[][]{AA, BB, CC, DD, EE, FF, GG, II, JJ, KK, LL, MM, NN, OO, PP});
        return status;
    }

    @Implementation
    public static int ReadCardInfo(int fd, byte[] AA, byte[] BB, byte[] CC, byte[] DD, byte[] EE, byte[] FF, byte[] GG,
                                   byte[] II, byte[] JJ, byte[] KK, byte[] LL, byte[] MM, byte[] NN, byte[] OO, byte[] PP) {
        SimulatedReader.record("ReadCardInfo", fd, AA, BB, CC, DD, EE, FF, GG, II, JJ, KK, LL, MM, NN, OO, PP);
        return SimulatedReader.readCardInfo(new byte[][]{AA, BB, CC, DD, EE, FF, GG, II, JJ, KK, LL, MM, NN, OO, PP});
    }

    @Implementation
    public static int GetCardNO(int fd, byte[] iCardNO, byte[] card) {
        return SimulatedReader.answerInto("GetCardNO", iCardNO, fd, iCardNO, card);
    }

    @Implementation
    public static int GetCardNM(int fd, byte[] iCardNO, byte[] card) {
        return SimulatedReader.answerInto("GetCardNM", iCardNO, fd, iCardNO, card);
    }

    @Implementation
    public static long iScan2DBarcodeExt(int S2H, int OP_MODEL, byte[] data, byte[] serialbuf) {
        return SimulatedReader.answerInto("iScan2DBarcodeExt", data, S2H, OP_MODEL, data, serialbuf);
    }

    @Implementation
    public static long iReadIdCard(int S2H, int iType, byte[] IDinfo, byte[] iIDPhoto_Len) {
        return SimulatedReader.answerInto("iReadIdCard", IDinfo, S2H, iType, IDinfo, iIDPhoto_Len);
    }
}
