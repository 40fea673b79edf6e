package com.alrilor.BusinessLogic;

/**
 * What PbocPro.ReadPbocInfo(CardType) read from a bank card; fields not read are "" (ic55Data
 * null).
 */
public class PbocInfo {
    public String cardNo;
    public String expiredDate;
    public String icCardSeqNumber;
    /**
     * Bytes decoded from the hex of the reply's seventh part; set only by chip reads.
     */
    public byte[] ic55Data;
    public String track1Data;
    public String track2Data;
    public String track3Data;
}
