package com.alrilor.NDKMethod;

/**
 * The reader's success status, the keys of the usage counts, and the PBOC commands dc_readIc sends.
 */
public class Constants {
    /**
     * The reader reports success with this exact four-character string, so a status matches only
     * when it is identical.
     */
    public static final String SUCCESS_CODE = "0000";

    /**
     * The string values, not the field names, are the keys of the usage counts. Each value must
     * stay distinct, or two counts would share one entry.
     */
    public static final String BEEPCOUNT = "beepcount";
    public static final String BEEPTIME = "beeptime";
    public static final String SCANCOUNT = "scancount";
    public static final String SCANSUCCESSCOUNT = "scansuccesscount";
    public static final String RFCARDIDENTIFYCOUNT = "rfcardidentifycount";
    public static final String RFCARDIDENTIFYSUCCESSCOUNT = "rfcardidentifysuccesscount";
    public static final String RFCARDCPUCOUNT = "rfcardcpucount";
    public static final String IDCARDCOUNT = "idcardcount";
    public static final String M1CARDCOUNT = "m1cardcount";
    public static final String CARDCPUCOUNT = "cardcpucount";
    public static final String CARDOTHERCOUNT = "cardothercount";
    public static final String RFOPENTIME = "rfopentime";
    public static final String SAMCARDCOUNT = "samcardcount";
    public static final String INSERTCARDTIMES = "insertcardtimes";

    // SELECT of the payment system environment 1PAY.SYS.DDF01
    public static final String SELECTPSEAPDU = "00A404000E315041592E5359532E444446303100";
    // SELECT of the PBOC debit application A000000333010101
    public static final String SELECTAPPAPDU = "00A4040008A00000033301010100";
    // GET PROCESSING OPTIONS with an empty PDOL
    public static final String SELECTGOP = "80A8000002830000";
    // READ RECORD 1 of SFI 1, the record holding tag 57 (track 2 equivalent data)
    public static final String SELECTAPPDATAAPDU = "00B2010C00";
    // READ RECORD 1 of SFI 2, the record holding tag 5A (the PAN)
    public static final String SELECTSECONDFILES = "00B2011400";
}
