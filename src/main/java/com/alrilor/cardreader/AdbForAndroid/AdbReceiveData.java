package com.alrilor.cardreader.AdbForAndroid;

/**
 * One read from the ADB client: the bytes read and how many of them are valid.
 */
public class AdbReceiveData {
    /**
     * Only the first dataLen bytes of data are valid; the array can be longer than that.
     */
    private int dataLen;
    private byte[] data;

    public AdbReceiveData(int dataLen, byte[] data) {
        this.dataLen = dataLen;
        this.data = data;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
