/*
 * Declares JNI entry points for a reader device: opening and closing a port, beeping, reading and
 * writing card information, reading card numbers, scanning a 2D barcode and reading an ID card.
 * Every call binds to a native library, which must be loaded first, or UnsatisfiedLinkError is
 * thrown.
 */
package com.alrilor.custom;

public class XaYlk {

    //打开
    public static native int OpenPort(byte[] devpath);
    //关闭
    public static native int ClosePort(int icdev, byte[] comName);
    //读卡信息
    public static native int ReadCardInfo(int fd, byte[] AA, byte[] BB, byte[] CC, byte[] DD, byte[] EE, byte[] FF, byte[] GG, byte[] II, byte[] JJ, byte[] KK, byte[] LL, byte[] MM, byte[] NN, byte[] OO, byte[] PP);
    //蜂鸣
    public static native int Reader_Beep(int fd, byte[] icdev);
    //读CARDNO
    public static native int GetCardNO(int fd, byte[] iCardNO, byte[] card);
    //读CARDNM
    public static native int GetCardNM(int fd, byte[] iCardNO, byte[] card);
    //写卡信息
    public static native int WriteCardInfo(int fd, byte[] AA, byte[] BB, byte[] CC, byte[] DD, byte[] EE, byte[] FF, byte[] GG, byte[] II, byte[] JJ, byte[] KK, byte[] LL, byte[] MM, byte[] NN, byte[] OO, byte[] PP);

    public native static long iScan2DBarcodeExt(int S2H, int OP_MODEL, byte[] data, byte[] serialbuf);

    public static native long iReadIdCard(int S2H, int iType, byte[] IDinfo, byte[] iIDPhoto_Len);

}
